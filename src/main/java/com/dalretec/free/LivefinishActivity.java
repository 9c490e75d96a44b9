/*
 * Shows the summary screen after a live show ends. onCreate reads the user id and viewer count
 * from the launching intent's extras, then getData sends the user id to the server. When the
 * response arrives, its time and midou values fill two text views and the viewer count from the
 * intent fills the third. One button closes the screen. The other opens a share panel whose link
 * ends with the application's show id.
 */
package com.dalretec.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivefinishActivity extends AppCompatActivity  implements  View.OnClickListener{
    /**
     * Stays 0 until onCreate overwrites it from the extras, which happens before getData sends it.
     */
    private int userid=0;
    private int guanzhongNum;
    private LinearLayout mGotoHomeBtn;
    private LinearLayout mLiveSharedBtn;
    private TextView mUsernumTxt;
    private TextView mTimeTxt;
    private TextView mMidouTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livefinish);
        mGotoHomeBtn=findViewById(R.id.btn_new_goto_home);
        mLiveSharedBtn=findViewById(R.id.btn_live_end_share);
        mUsernumTxt=findViewById(R.id.txt_users_num);
        mTimeTxt=findViewById(R.id.txt_my_time);
        mMidouTxt=findViewById(R.id.txt_my_midou);
        mGotoHomeBtn.setOnClickListener(this);
        mLiveSharedBtn.setOnClickListener(this);

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The launching intent must carry extras; getInt yields 0 for a missing key.
        userid=bundle.getInt("userid");
        guanzhongNum=bundle.getInt("guanzhongNum");
        getData();
    }

    private void getData() {
        GetHttpTask task =new GetHttpTask(this);
        // The random r value makes each query string differ, e.g. "userid=7&r=0.4831…".
        String params="userid="+userid +"&r="+Math.random();
        task.execute(new String[]{"http://app.example/index/Updater/livefinish",params});
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    // Both numbers are read before any view is touched, so a missing key or bad
                    // JSON lands in the empty catch and leaves all three views unchanged.
                    JSONObject jsonObject = new JSONObject(result.trim());
                    int time=jsonObject.getInt("time");
                    int midou=jsonObject.getInt("midou");
                    mMidouTxt.setText(midou+"");
                    mTimeTxt.setText(time+"");
                    // The viewer count is not part of the response; it is the value passed in by
                    // the launching intent.
                    mUsernumTxt.setText(guanzhongNum+"");
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap result) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_goto_home:
                finish();
                break;
            case R.id.btn_live_end_share:
                showShare();
                break;

        }
    }
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.app_name));
        YChatApplication application = (YChatApplication) getApplicationContext();

        // The same show-id link serves as both the title link and the shared URL.
        oks.setTitleUrl("http://app.example/"+application.getShowid());
        // The string resource is a format with one placeholder, filled with "我"; the same text is
        // reused as the share comment below.
        oks .setText(String.format(getResources().getString(R.string.nwozaizhibokuailaikan), "我"));
        oks.setImageUrl("http://app.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");
        oks.setUrl("http://app.example/"+application.getShowid());
        oks.setComment(String.format(getResources().getString(R.string.nwozaizhibokuailaikan), "我"));
// 启动分享GUI
        oks.show(this);
    }
}
