/*
 * Adds spacing around the cells of a grid: every cell gets leading space, and the last line of
 * cells also gets a trailing gap. The cast below means it must only be attached to a RecyclerView
 * that uses GridLayoutManager.
 */
package com.dalretec.free.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int count = manager.getItemCount();
        //一行的列数
        int spanCount = manager.getSpanCount();
        // delt is the number of cells in an incomplete last line. With 7 items and 3 spans, delt
        // is 1 and only index 6 passes index > 7-1-1; with 6 items, delt is 0 and indices 3 to 5
        // pass index > 6-3-1.
        int delt = count%spanCount;
        int index = parent.getChildAdapterPosition(view);
        if(manager.getOrientation() == GridLayoutManager.VERTICAL){
            //设置上下左右的间距

            if (delt==0) {
                if (index>count-spanCount-1) {
                    outRect.bottom = space;
                }
            } else {
                if(index>count-delt-1) {
                    outRect.bottom = space;
                }
            }
            outRect.right = space/2;
            outRect.top = space;
            outRect.left = space/2;
        }else {
            //设置上下左右的间距

            if (delt==0) {
                if (index>count-spanCount-1) {
                    outRect.right = space;
                }
            } else {
                if(index>count-delt-1) {
                    outRect.right = space;
                }
            }

            // In a horizontal grid the spans run down each column, so this picks the last cell of
            // each column, such as indices 2, 5 and 8 with 3 spans.
            if ((index + 1) % spanCount == 0) {
                outRect.bottom = space;
            }
            outRect.top = space;
            outRect.left = space ;
        }

    }
}
