/*
 * Stand-in for the Alivc live pusher's AlivcLivePushBGMListener (com.alivc.live.pusher): the
 * background music events the pusher stand-in reports.
 */
package com.alivc.live.pusher;

public interface AlivcLivePushBGMListener {

    void onStarted();

    void onStoped();

    void onPaused();

    void onResumed();

    void onProgress(long progress, long duration);

    void onCompleted();

    void onDownloadTimeout();

    void onOpenFailed();
}
