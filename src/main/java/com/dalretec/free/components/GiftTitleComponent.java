/*
 * Tab title with an underline: mSetSelected sets the text's selected state, shows the line and
 * enlarges the text to 16sp. Unselected tabs get 14sp, and their line is hidden but still takes up
 * space.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;

public class GiftTitleComponent extends LinearLayout{

    private TextView titleTxt;
    private View mLineView;
    /**
     * Kept separate from the View id; it is set and read only through setID and getID.
     */
    private int id;

    public void setID(int i){
        this.id = i;
    }

    public int getID() {
        return this.id;
    }

    public GiftTitleComponent(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.gift_title_text_btn,this,true);
        titleTxt = findViewById(R.id.title_txt);
        mLineView = findViewById(R.id.v_line);
    }

    /**
     * selected is unboxed, so it must not be null.
     */
    public void mSetSelected(Boolean selected){
        titleTxt.setSelected(selected);
        mLineView.setVisibility(selected?VISIBLE:INVISIBLE);
        if (selected) {
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }else{
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }
    }

    public void setTitleTxt(String txt){
        titleTxt.setText(txt);
    }
}
