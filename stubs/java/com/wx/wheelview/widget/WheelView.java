/*
 * Stand-in for WheelView (com.wx.wheelview.widget.WheelView): a small wheel picker built on a
 * ListView. It shows wheelSize rows with the picked item in the middle row; when a scroll comes
 * to rest it snaps to the nearest item and picks it, a tap picks the tapped item, and each new
 * pick is told to the OnWheelItemSelectedListener. The Holo skin draws a line above and below
 * the middle row.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Pads the data with half() blank rows above and below, so the list position of the top row equals
 * the data index in the middle row, and measures exactly mItemHeight times mWheelSize tall.
 * setWheelAdapter must come before setWheelData, because setWheelData reads mAdapter without a
 * null check. When scrolling stops, snap rounds to the nearest row: with 40px rows, a top of -25
 * passes the 20px halfway mark and moves on one row. setSelection then scrolls and calls pick.
 * pick ignores indexes that are out of range or already picked, records mCurrent, recolours the
 * rows on screen and tells the listener.
 */
public class WheelView<T> extends ListView {

    public enum Skin {
        Holo
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int holoBorderColor = Color.LTGRAY;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private final int mItemHeight;
    private final Paint mBorderPaint = new Paint();
    private int mWheelSize = 3;
    private Skin mSkin;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private ArrayWheelAdapter<T> mAdapter;
    private OnWheelItemSelectedListener<T> mListener;
    private int mCurrent = -1;

    /** The wheel's rows: blank rows above and below the data, so every item can reach the middle. */
    private final BaseAdapter mRows = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataCount() + 2 * half();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int data = position - half();
            return data >= 0 && data < dataCount() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int data = position - half();
            View row;
            if (getItemViewType(position) == 0) {
                row = mAdapter.getView(data, convertView, parent);
                if (row instanceof TextView) {
                    ((TextView) row).setTextColor(data == mCurrent ? mStyle.selectedTextColor : mStyle.textColor);
                }
            } else {
                row = convertView != null ? convertView : new View(getContext());
            }
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            return row;
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        mBorderPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        super.setAdapter(mRows);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int data = position - half();
                if (data >= 0 && data < dataCount()) {
                    setSelection(data);
                }
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        mRows.notifyDataSetChanged();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        mBorderPaint.setColor(style.holoBorderColor);
        setBackgroundColor(style.backgroundColor);
        mRows.notifyDataSetChanged();
    }

    /** How many rows show at once; an odd number keeps one row in the middle. */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        mRows.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelData(List<T> data) {
        mAdapter.setData(data);
        mCurrent = -1;
        mRows.notifyDataSetChanged();
        if (!data.isEmpty()) {
            setSelection(0);
        }
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /** Puts item position in the middle row and picks it. */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        pick(position);
    }

    public int getCurrentPosition() {
        return mCurrent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            float top = half() * mItemHeight;
            canvas.drawLine(0, top, getWidth(), top, mBorderPaint);
            canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mBorderPaint);
        }
    }

    /** The top row is row position, so item position sits in the middle row. */
    private void snap() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        if (-first.getTop() > mItemHeight / 2) {
            position++;
        }
        position = Math.max(0, Math.min(position, dataCount() - 1));
        if (first.getTop() != 0 || position != getFirstVisiblePosition()) {
            setSelection(position);
        } else {
            pick(position);
        }
    }

    private void pick(int position) {
        if (position < 0 || position >= dataCount() || position == mCurrent) {
            return;
        }
        mCurrent = position;
        recolor();
        if (mListener != null) {
            mListener.onItemSelected(position, mAdapter.getItem(position));
        }
    }

    /** Colours the rows on screen for the new pick; a data change here would undo a pending selection. */
    private void recolor() {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof TextView) {
                int data = getFirstVisiblePosition() + i - half();
                ((TextView) row).setTextColor(data == mCurrent ? mStyle.selectedTextColor : mStyle.textColor);
            }
        }
    }

    private int half() {
        return mWheelSize / 2;
    }

    private int dataCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }
}
