/*
 * Stand-in for the Alivc live pusher's custom detect hook
 * (com.alivc.component.custom.AlivcLivePushCustomDetect): the pusher stand-in creates it when
 * preview starts, runs the first frame through it and destroys it when preview stops.
 */
package com.alivc.component.custom;

public interface AlivcLivePushCustomDetect {

    void customDetectCreate();

    long customDetectProcess(long data, int width, int height, int rotation, int format, long extra);

    void customDetectDestroy();
}
