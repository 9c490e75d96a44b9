/*
 * Stand-in for the Tao beauty filter of the Alivc beauty package
 * (com.alivc.live.filter.TaoBeautyFilter): takes its values and switch, and hands each frame's
 * texture back unchanged.
 */
package com.alivc.live.filter;

import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class TaoBeautyFilter implements AlivcLivePushCustomFilter {

    @Override
    public void customFilterCreate() {
    }

    @Override
    public void customFilterUpdateParam(float white, float buffing, float ruddy, float thinFace,
                                        float bigEye, float shortenFace, float cheekPink) {
    }

    @Override
    public void customFilterSwitch(boolean on) {
    }

    @Override
    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        return inputTexture;
    }

    @Override
    public void customFilterDestroy() {
    }
}
