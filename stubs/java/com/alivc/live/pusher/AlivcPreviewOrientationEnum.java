/*
 * Stand-in for the Alivc live pusher's AlivcPreviewOrientationEnum (com.alivc.live.pusher): the preview orientations the app names.
 */
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_PORTRAIT
}
