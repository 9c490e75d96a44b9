/*
 * Adds empty space around every RecyclerView item, with the sides chosen by a mode fixed at
 * construction; each item gets the same offset whatever its position.
 */
package com.dalretec.free.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceMessageItemDecoration extends RecyclerView.ItemDecoration{
    private int space;
    /**
     * Mode 0 pads only below the item, and the one-argument constructor keeps it.
     */
    private int type = 0;
    public SpaceMessageItemDecoration(int space) {
        this.space = space;
    }
    public SpaceMessageItemDecoration(int space,int type) {
        this.space = space;
        this.type = type;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // A type outside 0 to 4 leaves outRect untouched, so items get no offset.
        if(type == 0) {
            outRect.bottom = space;

        }else if(type == 1) {
            outRect.right = space;

        }else if(type == 2) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = space;
        }else if(type == 3) {
            outRect.left = space;
            outRect.top = space;
        }else if(type == 4) {
            outRect.top = space;
        }
    }
}
