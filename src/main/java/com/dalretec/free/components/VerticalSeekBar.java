/*
 * A SeekBar that is drawn and used vertically. The superclass gets the size with width and height
 * swapped, and drawing is rotated so the track runs from bottom to top. Touches turn vertical
 * position into progress, with the top as the maximum.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context,AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
        super(context, attrs, defStyle,defStyleRes);
    }

    // Width and height are swapped so the horizontal bar is laid out along the vertical axis
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and then shifting by the height puts the start of the track at the
        // bottom edge and its end at the top.
        canvas.rotate(-90);

        canvas.translate(-getHeight(),0);

        super.onDraw(canvas);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Re-applies the swapped size after every progress change, so the superclass lays out the
        // bar again with the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // For example, with height 200 and max 100, a touch at y 50 gives 100 - 25 = 75. A y
            // outside 0..height gives a value outside 0..max, which setProgress clamps.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Top of the view is the maximum, bottom is zero
                setProgress(getMax() -  (int) (getMax() * event.getY() / getHeight()));
                break;

            // A cancelled gesture keeps the last progress; every event is consumed by returning
            // true.
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

}
