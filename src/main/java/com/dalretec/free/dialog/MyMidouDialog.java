/*
 * Shows the user's midou balance with today's and cumulative shouyi in a dialog, and leads on to
 * exchange or withdrawal. The constructor picks the layout. initView binds the three text views
 * and two buttons, then calls getData, which fetches the figures over HTTP and fills the text
 * views when the reply has status 1. The duihuan button opens ExchangeDialog seeded with the
 * displayed xiudou count and passes its exchange result both to the balance text and to this
 * dialog's own refresh listener. The tixian button starts WithdrawalsActivity.
 */
package com.dalretec.free.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.WithdrawalsActivity;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMidouDialog extends BaseFragmentDialog implements View.OnClickListener{
    private TextView mMidouTxt, mJinriShouyiTxt, mLeijiShouyiTxt;
    private Button mTixianBtn, mDuihuanBtn;
    private String nickname = "";

    /**
     * Optional outer listener that is called only from the ExchangeDialog callback in onClick,
     * always with code "exchange".
     */
    private LiveEvent.OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener Listener) {
        this.onRefreshListener = Listener;
    }

    public MyMidouDialog() {
        setLayoutID(R.layout.dialog_my_midou);
    }

    @Override
    public void initView() {
        setTitle("我的蜜豆");

        mMidouTxt = view.findViewById(R.id.mymidou_txt);
        mJinriShouyiTxt = view.findViewById(R.id.txt_jinrishouyi);
        mLeijiShouyiTxt = view.findViewById(R.id.txt_leijishouyi);
        mTixianBtn = view.findViewById(R.id.btn_tixian);
        mDuihuanBtn = view.findViewById(R.id.btn_duihuan);

        mTixianBtn.setOnClickListener(this);
        mDuihuanBtn.setOnClickListener(this);

        getData();
    }

    private void getData() {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        String url = "https://api.server.example/index/mobileapp/getmymidoudata";

        // Random query value, e.g. "r=0.7391…", so every request's query string differs.
        String code = "r="+Math.random();

        getHttpTask.execute(url, code);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bm) {

            }
            @Override
            public void onGetCode(String code)
            {
                try {
                    // The reply must be a JSON object, and the fields are shown only when status
                    // is exactly 1. A malformed body or missing key throws JSONException, which is
                    // swallowed, so the updates stop at that point and the remaining text views
                    // keep their previous values.
                    JSONObject result = new JSONObject(code.trim());
                    int status = result.getInt("status");
                    if (status ==1) {
                        mMidouTxt.setText(result.getString("xiudou"));
                        mJinriShouyiTxt.setText(result.getString("jinrishouyi"));
                        mLeijiShouyiTxt.setText(result.getString("leijishouyi"));
                    }
                }catch (JSONException e) {

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_duihuan:
            {
                Log.i("midou:","111111111111");
                ExchangeDialog exchangeDialog = new ExchangeDialog();
                Log.i("midou:","2222");
                // Long.parseLong needs the balance text to be a plain integer such as "250". Any
                // other text, for example before getData has filled it, throws
                // NumberFormatException.
                exchangeDialog.xiudou = Long.parseLong(mMidouTxt.getText().toString());
                Log.i("midou:","33333333333");
                exchangeDialog.show(getFragmentManager(), "MyMidou");
                Log.i("midou:","444444444444");
                exchangeDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String code, Object extra) {
                        if (code.equals("exchange")){
                            try {
                                JSONObject result = (JSONObject) extra;
                                // The value is not used, but reading it makes a reply without
                                // xiubi throw, so the balance updates only when both xiubi and
                                // xiudou are present.
                                result.getString("xiubi");
                                String xiudou = result.getString("xiudou");
                                mMidouTxt.setText(xiudou);

                                // The same extra object is forwarded so that outer screens can
                                // refresh as well.
                                if (onRefreshListener != null) {
                                    onRefreshListener.onRefresh("exchange", extra);
                                }

                            }catch (JSONException e) {}
                        }
                    }
                });

                break;
            }
            case R.id.btn_tixian:
            {
                Intent intent = new Intent(getContext(), WithdrawalsActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
