/*
 * Stand-in for the Alivc live pusher's AlivcLivePushErrorListener (com.alivc.live.pusher). The
 * pusher stand-in has no device or system to fail, so it never reports here.
 */
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {

    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
