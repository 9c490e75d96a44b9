/*
 * Stand-in for the Alivc live pusher's AlivcPreviewDisplayMode (com.alivc.live.pusher): the preview display modes the app names.
 */
package com.alivc.live.pusher;

public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
}
