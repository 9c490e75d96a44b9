/*
 * Stand-in for the Alivc live pusher's AlivcLivePushStatsInfo (com.alivc.live.pusher): the app
 * only declares a field of this type and never fills it.
 */
package com.alivc.live.pusher;

public class AlivcLivePushStatsInfo {
}
