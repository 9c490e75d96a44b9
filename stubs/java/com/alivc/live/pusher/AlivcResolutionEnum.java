/*
 * Stand-in for the Alivc live pusher's AlivcResolutionEnum (com.alivc.live.pusher): the resolutions the app names.
 */
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_360P, RESOLUTION_720P
}
