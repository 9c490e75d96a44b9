/*
 * Stand-in for the Alivc live pusher's AlivcBeautyLevelEnum (com.alivc.live.pusher): the beauty level the app names.
 */
package com.alivc.live.pusher;

public enum AlivcBeautyLevelEnum {
    BEAUTY_Professional
}
