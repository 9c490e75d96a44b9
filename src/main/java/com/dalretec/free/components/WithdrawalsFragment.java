/*
 * Runs a withdrawal screen. getData fetches the user's xiudou balance and recharge_ratio. On
 * status 1 it prefills the whole balance, shows the derived RMB amount and formatted tips, and
 * then attaches an input watcher and the button listener. Any other status shows the server
 * message in a dialog that finishes the activity when clicked or cancelled. Pressing the button
 * sends the entered amount as wealth_gold and shows the returned message. onDestroy cancels the
 * initial request if it is still running and disposes the dialog.
 */
package com.dalretec.free.components;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.math.BigInteger;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawalsFragment extends Fragment implements View.OnClickListener{

    private View mview;
    private EditText xiudouEditTxt;
    private EditText rmbEditTxt;
    private TextView tipTxt;
    private TextView titleTxt;
    private Button mTixianBtn;

    private LiveEvent.OnRefreshListener onRefreshListener;

    private RecyclerView mRecyclerView;

    /**
     * Kept so onDestroy can detach and cancel the initial load; the withdrawal request made in
     * onClick is not stored.
     */
    private GetHttpTask initHttpTask;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mview==null){
            mview = inflater.inflate(R.layout.fragment_withdrawals,container,false);
            xiudouEditTxt = (EditText) mview.findViewById(R.id.edit_tixian_jine);
            // Puts the field in numeric mode, because the watcher parses its text with BigInteger
            // and Long.parseLong.
            xiudouEditTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
            rmbEditTxt = (EditText)mview.findViewById(R.id.edit_tixian_xiubi);
            // The RMB field is never edited by the user; it is written only from the xiudou value.
            rmbEditTxt.setEnabled(false);
            tipTxt = (TextView)mview.findViewById(R.id.tip_tv);
            titleTxt = (TextView)mview.findViewById(R.id.title_tv);

            mTixianBtn = (Button) mview.findViewById(R.id.btn_tixian);
            // Data is loaded only when the view is first inflated, not each time an existing view
            // is returned.
            getData();
        }
        return mview;
    }

    public void getData(){
        initHttpTask = new GetHttpTask(getContext());
        initHttpTask.execute("http://web.liveshow.example/index/mobileapp/getwithdrawalsdata",
                ""
        );
        initHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject data = new JSONObject(code.trim());
                    if(data.getInt("status") ==1){
                        final int recharge_ratio = data.getInt("recharge_ratio");
                        final long xiudou = data.getLong("xiudou");

                        // Example: xiudou 1050 and recharge_ratio 100 give 10.5, which the "0.00"
                        // pattern formats as "10.50".
                        float jine = (float)xiudou / recharge_ratio;
                        DecimalFormat df = new DecimalFormat("0.00");
                        String rmb = df.format(jine);
                        // 默认填写全部
                        xiudouEditTxt.setText(""+xiudou);
                        rmbEditTxt.setText(rmb);
                        // The two-argument Html.fromHtml exists only from API 24; older devices
                        // use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tipTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_rmb_tishi),rmb), Html.FROM_HTML_MODE_LEGACY));
                            titleTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_tip),recharge_ratio), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            tipTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_rmb_tishi),rmb)));
                            titleTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_tip),recharge_ratio)));
                        }

                        // Attached only after a successful load, because it needs the final xiudou
                        // and recharge_ratio values captured above.
                        xiudouEditTxt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // 输入框被清空时按 0 计算
                                if (xiudouEditTxt.getText().toString().isEmpty()) {
                                    rmbEditTxt.setText(new DecimalFormat("0.00").format(0));
                                    return;
                                }
                                // Compares as BigInteger, so a digit string too long for a long is
                                // still caught. setText re-enters this watcher with the clamped
                                // text. Example: with a balance of 500, typing 9999 resets the
                                // field to 500.
                                if(new BigInteger(xiudouEditTxt.getText().toString()).compareTo(BigInteger.valueOf(xiudou))>0){
                                    xiudouEditTxt.setText(""+ xiudou);
                                }
                                // Reads the field again rather than s, so after clamping the
                                // amount reflects the balance, not the typed value.
                                float jine = (float)Long.parseLong(xiudouEditTxt.getText().toString()) / recharge_ratio;

                                DecimalFormat df = new DecimalFormat("0.00");
                                String rmb = df.format(jine);

                                rmbEditTxt.setText(rmb);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {}
                        });
                        // Withdrawal is only possible after a successful load; before that, the
                        // button has no listener.
                        mTixianBtn.setOnClickListener(WithdrawalsFragment.this);
                    }else{
                        String tip = data.getString("message");
                        // Skips the dialog when the activity is gone or finishing; either dialog
                        // action ends the activity.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            MyAlertDialog.getInstance(getContext())
                                    .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            getActivity().finish();
                                        }
                                    }).setmOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).show(getString(R.string.tip), tip, 3);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (initHttpTask != null) {
            Log.i("dd",initHttpTask.getStatus().toString());
        }
        // Only a task that has not finished is touched. Its listener is cleared before cancelling,
        // so the task keeps no callback into this fragment.
        if (initHttpTask != null && !initHttpTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            initHttpTask.setOnImageCodeListener(null);
            initHttpTask.cancel(true);
            initHttpTask = null;
        }
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // This task is not tracked or cancelled in onDestroy, which is why its callback checks
        // getContext before using it.
        GetHttpTask task = new GetHttpTask(getContext());
        task.execute("https://web.liveshow.example/index/mobileapp/processwithdrawals",
                "wealth_gold="+xiudouEditTxt.getText().toString() + "&r="+Math.random()
        );
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(code.trim());
                    // The status value is not used, but it must be present as an int: otherwise
                    // the JSONException skips the dialog.
                    data.getInt("status");
                    String msg = data.getString("message");
                    // Success and failure are shown the same way, with only the server's message
                    // text differing.
                    MyAlertDialog.getInstance(getContext())
                            .show(getString(R.string.tip), msg, 1);
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }


}
