/*
 * Shared alert helper that keeps one cached instance per Context. Callers chain the listener
 * setters and then call show with a type code that picks the button layout; show builds a new
 * AlertDialog each time and styles it once it is on screen. The static disposeAlertDialog and
 * hideAlertDialog close the current dialog and clear the cache, so the next getInstance builds a
 * fresh helper.
 */
package com.dalretec.free.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalretec.free.R;

import java.lang.reflect.Field;

public class MyAlertDialog {
    /**
     * Cached helper; getInstance replaces it when a different Context asks.
     */
    private static MyAlertDialog instance = null;

    private Context mContext;
    private AlertDialog dialog;

    /**
     * Listeners stay on the instance between show calls, so a reused instance keeps listeners set
     * by an earlier caller unless they are set again.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnClickListener mOnCancelButtonListener;

    public MyAlertDialog(Context context) {
        this.mContext = context;
    }

    public MyAlertDialog setmOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        return this;
    }

    public MyAlertDialog setmOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
        return this;
    }

    public MyAlertDialog setmOnCancelButtonListener(DialogInterface.OnClickListener onCancelButtonListener) {
        this.mOnCancelButtonListener = onCancelButtonListener;
        return this;
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void hide() {
        if (dialog != null)
            dialog.hide();
    }

    /**
     * type 1 shows only a no-op confirm button; 3 shows one confirm-labelled negative button bound
     * to mOnClickListener; 4 shows cancel and confirm and cannot be cancelled; any other value
     * shows a no-op cancel and a confirm.
     */
    public void show(String title, String message, int type) {
        if (type == 1) {
            // 仅仅显示确定按钮
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(this.mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
        } else if (type == 3) {
            // The single button is the negative slot with the confirm label, so it takes the
            // negative button's grey styling below.
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setOnCancelListener(mOnCancelListener)
                    .setNegativeButton(this.mContext.getString(R.string.sure), mOnClickListener)
                    .create();
        }else if(type==4){
            // setCancelable(false) means the back key and outside taps do not close it; only the
            // two buttons do.
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setOnCancelListener(mOnCancelListener)
                    .setNegativeButton(this.mContext.getString(R.string.ucancel), mOnCancelButtonListener)
                    .setPositiveButton(this.mContext.getString(R.string.sure), mOnClickListener)
                    .setCancelable(false)
                    .create();
        }
        else {
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(this.mContext.getString(R.string.ucancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(this.mContext.getString(R.string.sure), mOnClickListener)
                    .create();
        }
        // The window background is set before show so the dialog appears with the custom shape.
        dialog.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.charge_btn_view_shape));
        dialog.show();
        // The message view and buttons are styled after show() because the AlertDialog creates its
        // content views when it is shown.
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setTextSize(14);
        messageText.setTextColor(Color.parseColor("#4E4E4E"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00D8C9"));
        try {
            // The title view is not public, so it is read through the private fields mAlert and
            // mTitleView; if either lookup fails, the error is printed and the title keeps its
            // default style.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField(
                    "mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            if (mTitleView != null) {
                //修改字体颜色、大小
                mTitleView.setTextSize(16);
                mTitleView.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MyAlertDialog getInstance(Context context) {
        // Compares by reference: the same Context gets the cached helper, and any other Context
        // replaces it.
        if (instance == null || instance.mContext != context) {
            instance = new MyAlertDialog(context);
        }
        return instance;
    }

    /**
     * 消除dialog弹出框
     */
    public static void disposeAlertDialog() {
        if (instance != null) {
            instance.dismiss();
            // Clearing the cache makes the next getInstance build a new helper with no listeners.
            instance = null;
        }
    }

    /**
     * 隐藏dialog弹出框
     */
    public static void hideAlertDialog() {
        if (instance != null) {
            instance.hide();
            // Hides rather than dismisses, and also clears the cache.
            instance = null;
        }
    }
}
