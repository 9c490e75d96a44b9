/*
 * Derives a stable device id by hashing the ANDROID_ID setting into a name-based UUID.
 */
package com.dalretec.free.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

    private Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }

    /**
     * 设备唯一标识（由 ANDROID_ID 生成的 uuid）
     */
    public String getPhoneSign() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null id into "null", so a UUID is still returned.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }
}
