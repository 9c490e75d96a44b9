/*
 * Full-screen dialog for opening a hongbao, optionally guarded by a kouling. Callers set
 * hongbaoid, type, nickname, tishi and koulingTishi before showing it, because initView reads them
 * once when the view is first created. A 30-second Handler timer dismisses the dialog unless the
 * user starts typing in the kouling box, and dismissal also cancels the timer. The open button
 * sends a signed request, reports the outcome through OpenHongbaoInterface.finish and then closes
 * the dialog. The dismiss listener is told about every dismissal.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.jiekou.OpenHongbaoInterface;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenHongbaoDialog extends DialogFragment implements View.OnClickListener {
    private View mView;
    private RelativeLayout mOpenGuardLayout, mKaiHongbaoBtn;

    public int hongbaoid = 0;
    /**
     * 1 hides the kouling hint and input box. Any other value shows koulingTishi as the hint.
     */
    public int type = 1;

    private final String TAG = "openhongbao";

    private ImageView mCloseBtn;

    public String nickname = "";
    public String tishi = "";
    public String koulingTishi = "";

    private TextView mNicknameTextView;
    private TextView mShowidTextView;
    private TextView mKoulingTextView;
    private EditText mKoulingEditText;

    /**
     * 抢红包接口
     */
    private OpenHongbaoInterface openHongbaoInterface;

    public void setOnOpenHongbaoInterface(OpenHongbaoInterface openHongbaoInterface) {
        this.openHongbaoInterface = openHongbaoInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.dialog_fullscreen_kai_hongbao, container, false);

        // Only the first created view is bound, so the auto-close timer is started once per
        // instance.
        if (mView == null) {
            mView = rootView;
            initView();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width and height both fill the screen, and the window is not dimmed.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }

    private void initView() {

        //关闭按钮
        mCloseBtn = (ImageView) mView.findViewById(R.id.iv_close);
        mNicknameTextView = (TextView) mView.findViewById(R.id.tv_nickname);
        mShowidTextView = (TextView) mView.findViewById(R.id.tv_showid);
        mKoulingEditText = (EditText) mView.findViewById(R.id.edit_kouling);
        mKoulingTextView = (TextView) mView.findViewById(R.id.tv_kouling);
        mKaiHongbaoBtn = (RelativeLayout)mView.findViewById(R.id.btn_kaihongbao);
        mKaiHongbaoBtn.setOnClickListener(this);

        mNicknameTextView.setText(nickname);
        mShowidTextView.setText(tishi);

        mCloseBtn = (ImageView) mView.findViewById(R.id.iv_close);
        mCloseBtn.setOnClickListener(this);

        // 如何红包类型为非口令类型
        if (type == 1) {
            //非口令红包不显示口令提示和输入框
            mKoulingTextView.setVisibility(View.INVISIBLE);
            mKoulingEditText.setVisibility(View.INVISIBLE);
        } else {
            mKoulingTextView.setText(koulingTishi);
        }

        // The first edit cancels the auto-close timer and drops both the Handler and the Runnable.
        // Later edits find mhandle null and do nothing, and onDismiss checks for that null as
        // well.
        mKoulingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mhandle != null) {
                    mhandle.removeCallbacks(timeRunable);
                    mhandle = null;
                    timeRunable = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //开始倒计时
        mhandle.postDelayed(timeRunable, 30 * 1000);
    }

    /**
     * Shared by initView, the text watcher and onDismiss. It is bound to the looper of the thread
     * that creates the fragment, so timeRunable runs there.
     */
    private Handler mhandle = new Handler();
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_kaihongbao: {
                openHongbao();
                // The button stays hidden while the request is pending, which blocks a second tap.
                // The reply handler makes it visible again.
                mKaiHongbaoBtn.setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.iv_close: {
                dismiss();
            }
            break;
            default:
                break;
        }

    }


    //开红包
    private void openHongbao() {

        // Read once before the request, so the same kouling is both sent and passed to finish on
        // success. For type 1 the box is hidden.
        final String kouling = mKoulingEditText.getText().toString();

        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        String url = "http://api.server.example/index/hongbao/openHongbao";

        String r = Math.random()+"";
        // The token is the MD5 of hongbaoid, the random string and a fixed salt, joined by "|".
        // For example, hongbaoid 8 with r "0.31" hashes "8|0.31|" followed by the salt.
        String token = Md5Util.encrypt(hongbaoid+"|"+r+"|"+"YOUR_TOKEN_SALT");
        String code = "hongbaoid=" + hongbaoid +"&r="+ r + "&token=" + token + "&kouling=" + kouling;

        getHttpTask.execute(url, code);

        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bm) {

            }

            @Override
            public void onGetCode(String code) {
                try {
                    // Made visible before parsing, so after a reply that is not valid JSON the
                    // user can tap again. In that case the exception is swallowed and the dialog
                    // stays open.
                    mKaiHongbaoBtn.setVisibility(View.VISIBLE);
                    JSONObject result = new JSONObject(code.trim());
                    int status = result.getInt("status");
                    //红包获取成功
                    if (status == 1) {
                        // Taken from the reply, and it shadows the field of the same name.
                        int hongbaoid = result.getInt("hongbaoid");
                        long xiubi = result.getLong("xiubi");

                        // 如果全局接口存在，调用
                        if (openHongbaoInterface != null) {
                            openHongbaoInterface.finish(hongbaoid, xiubi, kouling);
                        }
                    } else {
                        // Any status other than 1 reports zero xiubi and an empty kouling, but the
                        // reply still needs hongbaoid. Without it, the JSONException skips both
                        // the callback and dismiss.
                        int hongbaoid = result.getInt("hongbaoid");
                        if (openHongbaoInterface != null) {
                            openHongbaoInterface.finish(hongbaoid, 0L, "");
                        }
                    }
                    dismiss();
                } catch (JSONException e) {

                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mDismissListener != null) {
            mDismissListener.onDialogDismiss();
        }
        // Removing the pending Runnable keeps the timer from calling dismiss after the dialog has
        // already gone. Nulling both lets the text watcher see that the timer is finished.
        if (mhandle != null) {
            mhandle.removeCallbacks(timeRunable);
            timeRunable = null;
            mhandle = null;
        }
    }

    // 外部调用
    public void setOnDismissListener(GiftDialog.OnDismissListener onDismissListener) {
        this.mDismissListener = onDismissListener;
    }

    private GiftDialog.OnDismissListener mDismissListener;


    public interface OnDismissListener {
        void onDialogDismiss();
    }

}
