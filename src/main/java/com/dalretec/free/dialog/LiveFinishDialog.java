/*
 * Shows the live_finish_host layout in a dialog window with a transparent background, then runs
 * initview() on the inflated view.
 */
package com.dalretec.free.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalretec.free.R;

public class LiveFinishDialog extends DialogFragment{
    /**
     * Kept so that initview() can reach the inflated layout's child views.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.live_finish_host, container, false);
        initview();
        return view;
    }

    private void initview(){

    }
}
