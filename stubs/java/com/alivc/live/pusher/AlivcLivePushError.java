/*
 * Stand-in for the Alivc live pusher's AlivcLivePushError (com.alivc.live.pusher): the error the
 * error listener would carry. The pusher stand-in reports none.
 */
package com.alivc.live.pusher;

public class AlivcLivePushError {
}
