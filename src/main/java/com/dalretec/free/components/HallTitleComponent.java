/*
 * Tab view for one room category: setRoomCategory stores the category and inflates the tab layout
 * that shows its name, and setSelected or clearSelected switch between the highlighted and plain
 * looks.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.data.RoomCategory;

public class HallTitleComponent extends LinearLayout {
    /**
     * Must be called before setSelected or clearSelected, which use the views found in init; each
     * call inflates and adds another child.
     */
    public void setRoomCategory(RoomCategory roomCategory) {
        this.roomCategory = roomCategory;
        init();
    }
    private RoomCategory roomCategory;
    private TextView mNameTxt;
    private View mLineView;
    /**
     * Position set by the owner; the click listener uses it to find the matching tab and page.
     */
    public int index;
    public HallTitleComponent(Context context) {
        super(context);
    }
    private void init(){
        View view = View.inflate(getContext(), R.layout.layout_item_mian_hall_title,null);
        addView(view);
        mNameTxt = (TextView)view.findViewById(R.id.tv_category_name);
        mLineView = view.findViewById(R.id.v_line);
        mNameTxt.setText(roomCategory.categoryName);
    }
    /**
     * A no-argument overload, separate from View.setSelected(boolean); it sets the selected state
     * only on the name text.
     */
    public void setSelected(){
        mNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        mNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mNameTxt.setSelected(true);
        mLineView.setVisibility(View.VISIBLE);
    }
    public void clearSelected(){
        mNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        mNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mNameTxt.setSelected(false);
        mLineView.setVisibility(View.GONE);
    }

    public RoomCategory getRoomCategory() {
        return roomCategory;
    }
}
