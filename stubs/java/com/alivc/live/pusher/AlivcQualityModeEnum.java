/*
 * Stand-in for the Alivc live pusher's AlivcQualityModeEnum (com.alivc.live.pusher): the quality modes the app names.
 */
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_RESOLUTION_FIRST, QM_FLUENCY_FIRST
}
