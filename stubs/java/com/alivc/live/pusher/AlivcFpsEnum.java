/*
 * Stand-in for the Alivc live pusher's AlivcFpsEnum (com.alivc.live.pusher): the frame rates the app names.
 */
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_12, FPS_20
}
