/*
 * Stand-in for the Tao face detect filter of the Alivc beauty package
 * (com.alivc.live.detect.TaoFaceFilter): finds no faces and hands each frame back unchanged.
 */
package com.alivc.live.detect;

import android.content.Context;

import com.alivc.component.custom.AlivcLivePushCustomDetect;

public class TaoFaceFilter implements AlivcLivePushCustomDetect {

    public TaoFaceFilter(Context context) {
    }

    @Override
    public void customDetectCreate() {
    }

    @Override
    public long customDetectProcess(long data, int width, int height, int rotation, int format, long extra) {
        return data;
    }

    @Override
    public void customDetectDestroy() {
    }
}
