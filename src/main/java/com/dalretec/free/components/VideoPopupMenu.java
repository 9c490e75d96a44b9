/*
 * A PopupMenu that also carries the long-pressed user and a type, so one menu instance can serve
 * either video surface.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.dalretec.free.data.UserinfoData;

public class VideoPopupMenu extends PopupMenu {
   public UserinfoData userinfoData;
    public int type=1;  //1 主播；2 连麦
    public VideoPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
