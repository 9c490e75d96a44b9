/*
 * Wraps the inflated layout_new_message_tip view in a RelativeLayout and exposes setText to change
 * the text of its tv_tiaoshu TextView; both constructors build the same content.
 */
package com.dalretec.free.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;

public class NewMessageTipLayout extends RelativeLayout {
    private static final String TAG = "NewMessageTipLayout";
    private TextView mTextContentView;
    

    public NewMessageTipLayout(Context context) {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the XML root's layout params are not applied; addView
        // below attaches it with default params.
        View v = mInflater.inflate(R.layout.layout_new_message_tip, null);
        mTextContentView = (TextView)v.findViewById(R.id.tv_tiaoshu);
        this.addView(v);
    }

    public NewMessageTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.layout_new_message_tip, null);
        mTextContentView = (TextView)v.findViewById(R.id.tv_tiaoshu);
        this.addView(v);
    }

    /**
     * Writes straight to the inner TextView found during construction.
     */
    public void setText(String text) {
        mTextContentView.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
