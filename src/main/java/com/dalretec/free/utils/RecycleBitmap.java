/*
 * Releases an ImageView's picture by having Glide clear its request first and then removing the
 * drawable from the view.
 */
package com.dalretec.free.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class RecycleBitmap {

    /**
     * 释放 ImageView 的图片：Glide 加载的图片交还 Glide 的图片池，再清空 ImageView
     */
    public static void recycleImageView(ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
        imageView.setImageDrawable(null);
    }
}
