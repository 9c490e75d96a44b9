/*
 * Shows a currency exchange form: the first amount field starts with the caller-supplied xiudou
 * balance, and the second shows that amount multiplied by the 0.9 rate with the fraction dropped.
 * The second field updates on every edit of the first. Tapping the exchange button sends the
 * entered amount to the exchange endpoint through GetHttpTask and handles the JSON reply. A reply
 * with status 1 shows a toast, notifies the refresh listener and closes the dialog, and any other
 * status shows the message in a MyAlertDialog.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDialog extends BaseFragmentDialog implements View.OnClickListener{

    private EditText mMidouTxt;

    private EditText mZuanshiTxt;

    private String nickname = "";

    /**
     * The conversion rate; for example, 25 becomes 22.5 and is truncated by longValue to 22.
     */
    private Double lilv = 0.9;

    /**
     * Public so the caller can set the starting amount before the dialog's view is built; initView
     * reads it once.
     */
    public Long xiudou = 0L;

    private Button mDuihuanBtn;

    public ExchangeDialog(){
        // Hands the layout to BaseFragmentDialog, whose inflated view initView reads from.
        setLayoutID(R.layout.layout_exchange);
    }

    private LiveEvent.OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void initView() {

        setTitle("蜜豆兑换");

        mMidouTxt = (EditText) view.findViewById(R.id.edit_midou);
        mZuanshiTxt = (EditText) view.findViewById(R.id.edit_zuanshi);

        mDuihuanBtn = (Button) view.findViewById(R.id.btn_duihuan);
        mDuihuanBtn.setOnClickListener(this);

        // The text is set before the watcher is attached, so it causes no conversion; the first
        // conversion is done explicitly at the end of initView.
        mMidouTxt.setText(xiudou.toString());

        mMidouTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("ddse", mMidouTxt.getText().toString());
                Log.d("ddse", mMidouTxt.getText().toString());
                Long midou;
                // Text that is empty or not a whole number returns early, leaving the second field
                // at its last computed value.
                try {
                    midou = Long.valueOf(mMidouTxt.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                Double dou = midou * lilv;
                Long zuanshi = dou.longValue();
                mZuanshiTxt.setText(zuanshi.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Double dou = xiudou * lilv;
        Long zuanshi = dou.longValue();
        mZuanshiTxt.setText(zuanshi.toString());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_duihuan){
            Long pwealth;
            try {
                // Text that does not parse sends nothing and gives no feedback.
                pwealth = Long.parseLong(mMidouTxt.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            exchange(pwealth);
        }
    }

    private void exchange(Long pwealth){
        GetHttpTask httpTask = new GetHttpTask(getContext());
        String url = "http://web.live.example/index/mobileapp/exchange";
        // The amount goes in as pwealth, together with a random number r.
        String parmas = "pwealth=" + pwealth + "&r=" + Math.random();
        httpTask.execute(url,parmas);
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                Log.i("duihuan:", code);
                try{
                    JSONObject jsonObject = new JSONObject(code.trim());
                    // The listener gets the tag "exchange" and the full reply object, and the
                    // dialog closes after the callback returns.
                    if(jsonObject.getInt("status") == 1){
                        String message = jsonObject.getString("message");
                        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
                        toast.show();
                        if(onRefreshListener != null) {
                            onRefreshListener.onRefresh("exchange", jsonObject);
                        }

                        dismiss();
                    } else {
                        String message = jsonObject.getString("message");
                        MyAlertDialog myAlertDialog = MyAlertDialog.getInstance(getContext());
                        myAlertDialog.show(getString(R.string.tip), message,1);
                    }
                } catch (JSONException ex){

                }
            }

            @Override
            public void onGetBitmap(Bitmap codeBitmap) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the alert dialog instance that the failure path got from
        // MyAlertDialog.getInstance.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
