/*
 * Runs a ping check against one fixed host off the main thread and appends the result text to a
 * TextView. onCreate shows a waiting message and starts a worker thread that calls PingNet.ping,
 * which blocks. The worker then passes the result's buffer text to mHandler. mHandler runs on the
 * main thread and appends any string payload to the TextView.
 */
package com.dalretec.free;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dalretec.free.net.PingNet;
import com.dalretec.free.net.PingNetEntity;

public class PingActivity extends AppCompatActivity {

    private TextView mPingTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        mPingTv = (TextView) findViewById(R.id.ping_tv);
        // Shown first so the screen says something while the worker thread blocks on the ping.
        mPingTv.append("开始检测服务器，请稍后...");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The ping runs on this worker thread; the text shown comes from the
                        // entity's result buffer, not from a return value.
                        PingNetEntity netEntitySx = PingNet.ping(new PingNetEntity("www.ping-server.example", 3, 5, new StringBuffer()));
                        // This empty message has no obj, so handleMessage's null check skips it.
                        mHandler.sendEmptyMessage(0);
                        // A new Message has what == 0 by default, so the handler accepts this one
                        // and appends its string.
                        Message msg = new Message();
                        msg.obj = netEntitySx.getResultBuffer().toString();
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });


    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update mPingTv.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && msg.obj != null) {
                String str = (String) msg.obj;
                mPingTv.append(str);
            }
        }
    };
}
