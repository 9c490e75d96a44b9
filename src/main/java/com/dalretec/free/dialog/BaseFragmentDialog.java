/*
 * Serves as the base for full-screen, frameless dialogs that inflate a caller-chosen layout.
 * onCreate sets the style, onCreateView inflates layoutid, optionally wires a back button and
 * title, then calls the initView hook for subclasses, and onStart stretches the window and removes
 * dimming. setLayoutID and flag must be set before the dialog is shown, because both are read
 * during onCreateView.
 */
package com.dalretec.free.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.free.R;

public class BaseFragmentDialog extends DialogFragment {

	private int layoutid;
	protected ImageView mBackBtn;
	protected TextView mTitleTxt;
	/**
	 * Public so subclasses find their child views. It is assigned before initView runs.
	 */
	public View view;
	/**
	 * When true, the layout must contain R.id.back and R.id.title, otherwise findViewById returns
	 * null and the listener call fails.
	 */
	public boolean flag = true;
	protected ImageView mRightBtn;

	public void setLayoutID(int layoutid) {
		this.layoutid = layoutid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			// A transparent window background lets the layout's own drawing show through.
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
		view = inflater.inflate(layoutid, container, false);

		if (flag) {
			mBackBtn = (ImageView) view.findViewById(R.id.back);
			mTitleTxt = (TextView) view.findViewById(R.id.title);

			mBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseFragmentDialog.this.dismiss();
				}
			});
		}

		// Called last, so subclasses see view and the header already set up.
		initView();
		return view;
	}
	
	/**
	 * Works only after onCreateView has run with flag true, since mTitleTxt is assigned there.
	 */
	public void setTitle(int title){
		mTitleTxt.setText(title);
	}
	
	public void setTitle(String title){
		mTitleTxt.setText(title);
	}

	protected void initView() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only affects a dialog created afterwards, so it runs in onCreate, before the
		// dialog exists.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
	}

	@Override
	public void onStart() {
		// The window exists by onStart, so the layout settings below can be applied. They are
		// reapplied on every start.
		super.onStart();
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();

		window.setGravity(Gravity.LEFT);
		window.setWindowAnimations(R.style.dialog_charge_show);
		
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		// Zero dim keeps the content behind the dialog at full brightness.
		lp.dimAmount = 0;
		dialog.getWindow().setAttributes(lp);
	}
}
