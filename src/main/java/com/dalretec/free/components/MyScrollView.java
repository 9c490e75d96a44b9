package com.dalretec.free.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes through its own listener, independent of
 * View.OnScrollChangeListener, which needs API 23.
 */
public class MyScrollView extends ScrollView {

    private OnScrollChangeListener mOnScrollChangeListener;

    /**
     * Holds one listener. A new one replaces the old, and null stops callbacks.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's scroll state is already updated when the listener is
        // called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener!=null){
            mOnScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener{
        /**
         * Called when the scroll view scrolls.
         *
         * @param view the scroll view
         * @param scrollX the new scroll X along the X axis of the view
         * @param scrollY the new scroll Y along the Y axis of the view
         * @param oldScrollX the previous scroll X along the X axis of the view
         * @param oldScrollY the previous scroll Y along the Y axis of the view
         */
        void onScrollChanged(MyScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
