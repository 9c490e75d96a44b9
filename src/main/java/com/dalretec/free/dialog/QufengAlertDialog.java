/*
 * Full-screen confirm/cancel alert that carries a userid and reports which button was tapped. The
 * text can be set through the content field before the view exists, or through setContent at any
 * time. initView copies a non-empty value into the view. Both buttons call the matching listener
 * method with userid and then dismiss.
 */
package com.dalretec.free.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalretec.free.R;

public class QufengAlertDialog extends DialogFragment implements View.OnClickListener {
    private Button mSureBtn, mCancelBtn;
    private TextView mContentView;
    private View view;
    /**
     * Passed back unchanged to both listener methods. It defaults to 0 when never assigned.
     */
    public int userid;
    public String content = "";

    private OnAlertListener onAlertListener;
    public void setOnAlertListener(OnAlertListener listener) {
        this.onAlertListener = listener;
    }

    public interface OnAlertListener{
        void onFinish(int userid);
        void onCancel(int userid);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            view = inflater.inflate(R.layout.dialog_alert, container, false);
            initView();
        }
        return view;
    }


    private void initView() {
        mSureBtn = (Button) view.findViewById(R.id.btn_sure);
        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);

        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mContentView = (TextView) view.findViewById(R.id.tv_content);
        // An empty content keeps whatever text the layout defines.
        if (!content.isEmpty()) {
            mContentView.setText(content);
        }
    }

    /**
     * Works before or after the view exists. It always stores the text and also shows it once
     * mContentView is bound.
     */
    public void setContent(String content) {
        this.content = content;
        if (mContentView != null) {
            mContentView.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The listener is called before dismiss(), and nothing happens beyond dismissal when
            // no listener is set.
            case R.id.btn_sure: {
                if (onAlertListener != null) {
                    onAlertListener.onFinish(userid);
                }
                dismiss();
            }

            break;
            case R.id.btn_cancel: {
                if (onAlertListener != null) {
                    onAlertListener.onCancel(userid);
                }
                dismiss();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the MyDialog theme, applied in onCreate before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    /**
     * 设置dialog的显示位置，以及动画效果
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Same window setup as the password dialog: left gravity, full screen, the charge-show
        // animation and no dimming.
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }

}
