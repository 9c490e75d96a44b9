/*
 * Stand-in for the Alivc live pusher's custom filter hook
 * (com.alivc.component.custom.AlivcLivePushCustomFilter): the pusher stand-in creates it when
 * preview starts, gives it the beauty values, runs the first frame through it and destroys it
 * when preview stops.
 */
package com.alivc.component.custom;

public interface AlivcLivePushCustomFilter {

    void customFilterCreate();

    void customFilterUpdateParam(float white, float buffing, float ruddy, float thinFace,
                                 float bigEye, float shortenFace, float cheekPink);

    void customFilterSwitch(boolean on);

    int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra);

    void customFilterDestroy();
}
