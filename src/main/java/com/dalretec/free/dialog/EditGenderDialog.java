/*
 * Shows a two-choice gender picker that marks the current value as pressed, reports a new choice
 * to the refresh listener, then closes. Nothing is sent to a server here. The caller's listener
 * receives the "refresh_data_gender" action with 1 or 2, so setGender and setOnRefreshListener
 * must be called before the views are built.
 */
package com.dalretec.free.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.dalretec.free.R;
import com.dalretec.free.events.LiveEvent;

public class EditGenderDialog extends BaseFragmentDialog implements View.OnClickListener {
    private LinearLayout mChoiceMale;
    private LinearLayout mChoiceFemale;
    /**
     * Starts at 0, which initView handles like any value other than 1: female is shown pressed and
     * only the male choice gets a click listener.
     */
    private int gender = 0;
    private LiveEvent.OnRefreshListener onRefreshListener;

    public EditGenderDialog(){
        setLayoutID(R.layout.dialog_edit_gender);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void initView() {
        mChoiceMale = (LinearLayout) view.findViewById(R.id.choice_male);
        mChoiceFemale = (LinearLayout) view.findViewById(R.id.choice_femal);
        // 1 = male, 2 = female
        if (gender == 1) {
            mChoiceMale.setPressed(true);
            // Only the choice that isn't current is wired up, so tapping the already-pressed
            // choice does nothing.
            mChoiceFemale.setOnClickListener(this);
        }else{
            mChoiceFemale.setPressed(true);
            mChoiceMale.setOnClickListener(this);
        }
        setTitle(R.string.modify_gender);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.choice_femal:
                // With no listener set, the tap is ignored and the dialog stays open. The gender
                // check also skips reporting a value that hasn't changed.
                if(onRefreshListener != null && gender != 2){
                    onRefreshListener.onRefresh("refresh_data_gender",2);
                    dismiss();
                }
                break;
            case R.id.choice_male:
                if(onRefreshListener != null && gender != 1){
                    onRefreshListener.onRefresh("refresh_data_gender",1);
                    dismiss();
                }
                break;
        }
    }
}
