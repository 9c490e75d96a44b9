/*
 * Declares the callback pair through which a request delivers either a text result or a bitmap.
 */
package com.dalretec.free.task;

import android.graphics.Bitmap;

public class GetImageCodeTask {

    public interface OnImageCodeListener {
        void onGetCode(String code);

        void onGetBitmap(Bitmap bitmap);
    }
}
