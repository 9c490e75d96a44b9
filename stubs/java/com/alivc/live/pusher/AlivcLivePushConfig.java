/*
 * Stand-in for the Alivc live pusher's AlivcLivePushConfig (com.alivc.live.pusher): the settings
 * the app hands to AlivcLivePusher.init. The pusher stand-in starts from the beauty values kept
 * here; the stream and camera settings have no encoder or camera to go to and are taken as given.
 */
package com.alivc.live.pusher;

import android.content.Intent;

public class AlivcLivePushConfig {

    boolean beautyOn;
    int beautyWhite;
    int beautyBuffing;
    int beautyRuddy;
    int beautyThinFace;
    int beautyBigEye;
    int beautyShortenFace;
    int beautyCheekPink;

    public static void setMediaProjectionPermissionResultData(Intent data) {
    }

    /**
     * This and the other setters with empty bodies drop the stream, camera and screen-capture
     * settings, where the real config keeps them for the pusher.
     */
    public void setResolution(AlivcResolutionEnum resolution) {
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
    }

    public void setFps(AlivcFpsEnum fps) {
    }

    public void setMinFps(AlivcFpsEnum minFps) {
    }

    public void setAudioProfile(AlivcAudioAACProfileEnum audioProfile) {
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) {
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode mode) {
    }

    public void setTargetVideoBitrate(int bitrate) {
    }

    public void setMinVideoBitrate(int bitrate) {
    }

    public void setInitialVideoBitrate(int bitrate) {
    }

    public void setEnableBitrateControl(boolean enable) {
    }

    public void setEnableAutoResolution(boolean enable) {
    }

    public void setFocusBySensor(boolean focusBySensor) {
    }

    public void setBeautyLevel(AlivcBeautyLevelEnum level) {
    }

    /** Brightness is not among the values the beauty filter takes. */
    public void setBeautyBrightness(int value) {
    }

    public void setBeautyOn(boolean beautyOn) { this.beautyOn = beautyOn; }

    public void setBeautyWhite(int value) { this.beautyWhite = value; }

    public void setBeautyBuffing(int value) { this.beautyBuffing = value; }

    public void setBeautyRuddy(int value) { this.beautyRuddy = value; }

    public void setBeautyThinFace(int value) { this.beautyThinFace = value; }

    public void setBeautyBigEye(int value) { this.beautyBigEye = value; }

    public void setBeautyShortenFace(int value) { this.beautyShortenFace = value; }

    public void setBeautyCheekPink(int value) { this.beautyCheekPink = value; }
}
