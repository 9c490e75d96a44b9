/*
 * Builds the create-room screen for a live broadcast, where the user names the room, picks a room
 * type and optionally a password, then starts, switches camera, shares or closes. Camera switching
 * uses an AlivcLivePusher that the host must supply through setAlivcLivePusher. Outcomes go back
 * to the host as strings through the LiveEvent.OnLiveListener given to setOnLiveListener. Starting
 * sends a createroom request through GetHttpTask with the chosen room type and the last known
 * location, which is read once when the view is first built. A reply containing status=1 triggers
 * create_room_finish.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alivc.live.pusher.AlivcLivePusher;
import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class CreateLiveFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached root view: onCreateView inflates and wires it only the first time, and later calls
     * return the same view without binding listeners again.
     */
    private View mview;

    private ImageView mImgClose;
    private LinearLayout mCameraSwitch;
    private LinearLayout mSecretSelect;
    private LinearLayout mTopicPosition;

    private EditText mEditRoomname;
    private RadioGroup mRoomProperty;
    private Button mStartLiveBtn;
    private EditText mRoomPassword;
    private LinearLayout mSharedBtn;

    private LiveEvent.OnLiveListener mOnLiveListener;
    private AlivcLivePusher mAlivcLivePusher;
    /**
     * Room type sent as pro in createLive. It starts at 1, the value for gongkai_room, until the
     * radio group reports a change.
     */
    private int property = 1;
    /**
     * Stays null if no provider is enabled or the lookup throws, in which case createLive sends
     * 0,0.
     */
    private Location myLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(mview == null){
            mview = inflater.inflate(R.layout.create_room, container, false);
            initView();
            initEvent();
        }
        return mview;
    }

    /**
     * 绑定aliPusher实例
     * @param alivcLivePusher
     */
    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher){
        this.mAlivcLivePusher = alivcLivePusher;
    }

    private void initView(){
        mTopicPosition = (LinearLayout) mview.findViewById(R.id.topic_position);
        mSecretSelect = (LinearLayout) mview.findViewById(R.id.secret_select);
        mCameraSwitch = (LinearLayout) mview.findViewById(R.id.camera_switch);

        mImgClose = (ImageView) mview.findViewById(R.id.img_close);

        mEditRoomname = (EditText) mview.findViewById(R.id.edit_roomname);
        mRoomProperty = (RadioGroup) mview.findViewById(R.id.room_property);
        mStartLiveBtn = (Button) mview.findViewById(R.id.btn_start_live);
        mRoomPassword = (EditText) mview.findViewById(R.id.room_password);
        mSharedBtn = (LinearLayout) mview.findViewById(R.id.shared_btn);


        // The GPS provider is preferred over the network one when both are enabled. With neither
        // enabled, the method returns and myLocation stays null.
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        String locationProvider = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是网络
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }

        try {
            // Only a cached fix is read and no updates are requested, so the value may be old or
            // null.
            myLocation = mLocationManager.getLastKnownLocation(locationProvider);
        }catch (SecurityException e){
            // Without location permission a SecurityException is raised here. It is swallowed, and
            // the room is later created with the 0,0 position.
            return;
        }
    }

    private void initEvent(){
        mStartLiveBtn.setOnClickListener(this);
        mCameraSwitch.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mRoomProperty.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The password field is hidden on every change and shown again only for
                // siyou_room, so moving from that type to any other hides it.
                mRoomPassword.setVisibility(View.INVISIBLE);
                // Each radio id maps to a fixed pro value: gongkai 1, siyou 0, shoufei 2,
                // jifuguankan 3, anshi 4, dashang 5. Any other id leaves property unchanged.
                switch (checkedId){
                    case R.id.gongkai_room:
                        property = 1;
                        break;
                    case R.id.siyou_room:
                        property = 0;
                        mRoomPassword.setVisibility(View.VISIBLE);
                        break;
                    case R.id.shoufei_room:
                        property = 2;
                        break;

                    case R.id.jifuguankan_room:
                        property = 3;
                        break;
                    case R.id.anshi_room:
                        property = 4;
                        break;
                    case R.id.dashang_room:
                        property = 5;
                        break;
                }
            }
        });

        mSharedBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_switch:
                //切换摄像头
                mAlivcLivePusher.switchCamera();
                break;
            case R.id.btn_start_live:

                createLive();
                break;
            case R.id.img_close:
                if(mOnLiveListener!=null){
                    // Closing tears nothing down here; it only notifies the host, and does nothing
                    // when no listener is set.
                    mOnLiveListener.onLive("exit_create_live_room");
                }
                break;

            case R.id.shared_btn:
                showShare();
                break;
        }
    }

    public void setOnLiveListener(LiveEvent.OnLiveListener onLiveListener){
        this.mOnLiveListener = onLiveListener;
    }

    private void createLive(){
        GetHttpTask task = new GetHttpTask(getContext());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String json) {
                // The reply is matched as plain text, so any occurrence of status=1 counts as
                // success. No other reply is reported to the host.
                if(json.trim().lastIndexOf("status=1")!=-1){
                    if(mOnLiveListener!=null){
                        mOnLiveListener.onLive("create_room_finish");
                    }
                }

            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

        // Sent as longitude then latitude, separated by a comma; 0,0 is used when no fix was
        // obtained.
        String location = "0,0";
        if(myLocation!=null){
            location = myLocation.getLongitude()+","+myLocation.getLatitude();
        }

        // The password is sent for every room type, even while the field is hidden. It is empty if
        // nothing was typed.
        String password = mRoomPassword.getText().toString();

        // Title and password pass through Uri.encode so that characters like & or = typed by the
        // user cannot split the query, while the location is appended as is. The trailing random
        // value makes each request string differ from the last.
        task.execute(
                "http://web.app.example/index/show/createroom",
                "action=start&title="+Uri.encode(mEditRoomname.getText().toString())+"&pro="+property+
                        "&pwd="+Uri.encode(password)+"&videoLevel=2&msktime=300&mskcredit=500&livetype=1&siroom=&zbmode=1&locationinfo="+
                        location+"&r="+Math.random());

    }

    private void showShare() {

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(getContext().getString(R.string.app_name));


        YChatApplication mApplication = (YChatApplication) getContext().getApplicationContext();
        // 标题链接
        oks.setTitleUrl("http://web.app.example/"+ mApplication.getShowid());
        // 分享文本
        oks.setText(String.format(getContext().getResources().getString(R.string.nwozaizhibokuailaikan),"我"));
        // 图片的网络路径
        oks.setImageUrl("http://web.app.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");

        oks.setUrl("http://web.app.example/"+ mApplication.getShowid());
        // 评论
        oks.setComment(String.format(getContext().getResources().getString(R.string.nwozaizhibokuailaikan),"我"));

        oks.show(getContext());
    }

}
