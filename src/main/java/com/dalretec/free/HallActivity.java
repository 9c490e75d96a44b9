/*
 * Hosts the main screen: four bottom buttons switch between fragments kept in one container, and
 * the status bar style follows the chosen tab. On creation it shows the first tab and runs a
 * version check. It also starts two background requests through GetHttpTask: one loads the car
 * list into YChatApplication, the other fetches the user's host flags and showid. If any
 * permission in permissionManifest is missing, it asks for them. Every tab switch goes through
 * selectTab, which hides all created fragments and clears every button's selection, then adds or
 * shows the chosen fragment in one transaction. Back must be pressed twice within two seconds to
 * leave.
 */
package com.dalretec.free;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalretec.free.components.HallFollowFragment;
import com.dalretec.free.components.HallFragment;
import com.dalretec.free.components.MineFragment;
import com.dalretec.free.components.RankFragment;
import com.dalretec.free.data.Car;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.StatusBarUtil;
import com.dalretec.free.utils.VersionCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "HallActivity";
    /**
     * These four fields start at their defaults and are filled by the getHostressData reply.
     * ifLiveQuanxian reads ishostress and userstatus, so until the reply arrives it sees 0 for
     * both.
     */
    private int ishostress = 0;
    private int userstatus = 0;
    private int showid = 0;
    private String nickname = "";
    private LinearLayout mIndexBtn;
    private LinearLayout mFujinBtn;

    private LinearLayout mFollowBtn;

    private LinearLayout mMineBtn;
    private FrameLayout mFragmentContainer;
    /**
     * Index into permissionManifest of a denied permission; permissionCheck sets it, and it picks
     * the matching message from noPermissionTip.
     */
    private int mNoPermissionIndex = 0;

    private HallFollowFragment hallFollowFragment;
    private Fragment hallFragment;
    private Fragment mineFragment;
    private RankFragment rankFragment;

    /**
     * Request code passed with requestPermissions, which the permission result carries back.
     */
    private final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Parallel to noPermissionTip: entry i of one array pairs with entry i of the other, and each
     * holds nine entries. Adding or reordering a permission needs the same change in both arrays.
     */
    private final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
    };

    private final int[] noPermissionTip = {
            R.string.no_camera_permission,
            R.string.no_record_audio_permission,
            R.string.no_access_coarse_location,
            R.string.no_read_phone_state,
            R.string.noc_write_external_storage,
            R.string.no_read_external_storage,
            R.string.no_internet,
            R.string.no_MODIFY_AUDIO_SETTINGS,
            R.string.no_request_install_packages,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall);

        StatusBarUtil.StatusBarLightMode(this);

        // Views must be found before listeners are set and before initdata selects the first tab,
        // because selectTab uses the button fields.
        this.initview();
        this.initEvents();
        this.initdata();
        // Both requests run asynchronously, and their callbacks later write into this activity's
        // fields and the application object.
        loadCars();
        getHostressData();

        checkUpdate();

        // Runtime permission requests exist only from Android 6.0 (M). Below that, permissions are
        // granted at install, so a missing one can only be reported with a toast for the entry at
        // mNoPermissionIndex.
        if (!permissionCheck()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissionManifest,
                        PERMISSION_REQUEST_CODE);
            } else {
                showNoPermissionTip(getString(noPermissionTip[mNoPermissionIndex]));
            }
        }

    }


    /**
     * Checks every permission without stopping early, so when several are denied
     * mNoPermissionIndex ends at the last one. Example: with CAMERA (0) and INTERNET (6) denied,
     * the index becomes 6 and the result is false. With none denied, the index stays untouched and
     * the result is true.
     */
    private boolean permissionCheck() {

        int hasRequest = 0;

        for (int i = 0; i < permissionManifest.length; i++) {
            String permission = permissionManifest[i];
            if (PermissionChecker.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                mNoPermissionIndex = i;
                hasRequest = -1;
            }
        }

        return hasRequest == 0 ? true : false;
    }

    private void showNoPermissionTip(String permissionTxt) {

        Toast.makeText(this, permissionTxt, Toast.LENGTH_LONG).show();
    }

    private void initview() {
        mIndexBtn = (LinearLayout) this.findViewById(R.id.index_btn);
        mFujinBtn = (LinearLayout) this.findViewById(R.id.fujin_btn);
        mFollowBtn = (LinearLayout) this.findViewById(R.id.follow_btn);
        mMineBtn = this.findViewById(R.id.mine_btn);
        mFragmentContainer = this.findViewById(R.id.fragment_container);
    }

    private void initEvents() {
        mIndexBtn.setOnClickListener(this);
        mFujinBtn.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mMineBtn.setOnClickListener(this);
    }

    /**
     * Shows the hall tab first; this runs during onCreate, before any click can arrive.
     */
    private void initdata() {
        selectTab(0);
    }


    @Override
    public void onClick(View v) {
        // Buttons map to tabs as follows: index_btn to 0 (hall), fujin_btn to 3 (rank), follow_btn
        // to 2 (follow), mine_btn to 1 (mine). Every tab except mine restores a white light status
        // bar, and the colour check skips the work when the bar is already white. These calls run
        // only above LOLLIPOP, that is on API 22 or later.
        switch (v.getId()) {
            case R.id.index_btn:
                selectTab(0);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (getWindow().getStatusBarColor() != Color.WHITE) {
                        getWindow().setStatusBarColor(Color.WHITE);
                        StatusBarUtil.StatusBarLightMode(this);
                    }
                }
                break;
            case R.id.fujin_btn:
                selectTab(3);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (getWindow().getStatusBarColor() != Color.WHITE) {
                        getWindow().setStatusBarColor(Color.WHITE);
                        StatusBarUtil.StatusBarLightMode(this);
                    }
                }
                break;
            case R.id.follow_btn:
                selectTab(2);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (getWindow().getStatusBarColor() != Color.WHITE) {
                        getWindow().setStatusBarColor(Color.WHITE);
                        StatusBarUtil.StatusBarLightMode(this);
                    }
                }
                break;
            // The mine tab switches to a transparent bar with its own colour, which is why the
            // other tabs test for white before resetting it.
            case R.id.mine_btn:
                selectTab(1);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    StatusBarUtil.transparencyBar(this);
                    getWindow().setStatusBarColor(0xff554a5b);
                }
                break;
        }
    }

    /**
     * Builds a single transaction. hideFragments first clears every button's selected state and
     * hides each fragment already created. The chosen tab's button is then selected, and its
     * fragment is added on first use or shown afterwards. Fragments are hidden rather than
     * removed, so each keeps its state between switches. An unknown tab value leaves every
     * fragment hidden and no button selected.
     */
    private void selectTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        hideFragments(ft);
        switch (tab) {
            case 0:
                mIndexBtn.setSelected(true);
                if (hallFragment == null) {
                    hallFragment = new HallFragment();
                    ft.add(R.id.fragment_container, hallFragment);
                } else {
                    ft.show(hallFragment);
                }
                break;
            case 1:
                mMineBtn.setSelected(true);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.fragment_container, mineFragment);
                } else {
                    ft.show(mineFragment);
                }
                break;
            case 2:
                mFollowBtn.setSelected(true);
                if (hallFollowFragment == null) {
                    hallFollowFragment = new HallFollowFragment();
                    // Registered once, when the follow fragment is first created; when that
                    // fragment reports hall_live_tuijian, the activity switches to the hall tab.
                    hallFollowFragment.setmOnLiveListener(new LiveEvent.OnLiveListener() {
                        @Override
                        public void onLive(String s) {
                            if (s == "hall_live_tuijian") {
                                selectTab(0);
                            }
                        }
                    });
                    ft.add(R.id.fragment_container, hallFollowFragment);
                } else {
                    ft.show(hallFollowFragment);
                }
                break;
            case 3:
                mFujinBtn.setSelected(true);
                if (rankFragment == null) {
                    rankFragment = new RankFragment();
                    ft.add(R.id.fragment_container, rankFragment);
                } else {
                    ft.show(rankFragment);
                }
                break;
        }
        ft.commit();
    }

    /**
     * The null checks cover tabs never opened, whose fragments do not exist yet.
     */
    private void hideFragments(FragmentTransaction ft) {
        mMineBtn.setSelected(false);
        mIndexBtn.setSelected(false);
        mFollowBtn.setSelected(false);
        mFujinBtn.setSelected(false);
        if (hallFragment != null) {
            ft.hide(hallFragment);
        }

        if (mineFragment != null) {
            ft.hide(mineFragment);
        }

        if (hallFollowFragment != null) {
            ft.hide(hallFollowFragment);
        }

        if (rankFragment != null) {
            ft.hide(rankFragment);
        }
    }

    /**
     * Routes by the host data. A host (ishostress 1) goes straight to LiveActivity. Otherwise
     * userstatus picks the dialog: 0 and 2 open PerfechBackcardActivity through the dialog's click
     * listener, while 1 and 3 only show a tip. Any other status shows nothing.
     */
    private void ifLiveQuanxian() {
        if (ishostress == 1) {
            Intent i = new Intent(HallActivity.this, LiveActivity.class);
            startActivity(i);
            return;
        }
        if (userstatus == 0 || userstatus == 2) {//0:申请 1审核 2审核失败 3审核成功
            String msg = getString(R.string.mobile_show_apply_dialog_sub_title);
            if (userstatus == 2) {
                msg = getString(R.string.mobile_show_apply_shenhe_fail);
            }
            MyAlertDialog.getInstance(this)
                    .setmOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(HallActivity.this, PerfechBackcardActivity.class);
                            HallActivity.this.startActivity(i);
                        }
                    })
                    .show(getString(R.string.tip), msg, 2);
        } else if (userstatus == 1) {
            MyAlertDialog.getInstance(this).show(getString(R.string.tip), getString(R.string.mobile_show_appling),
                    1);
        } else if (userstatus == 3) {
            MyAlertDialog.getInstance(this).show(getString(R.string.tip), getString(R.string.yishi_zhubo),
                    1);
        }
    }

    /**
     * Requests the car list with an empty parameter string and stores the result in the
     * application whatever the reply holds.
     */
    private void loadCars() {
        GetHttpTask task = new GetHttpTask(this);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                List<Car> cs = new ArrayList<Car>();
                try {
                    // Each array element needs carID, carName and carSwf. A missing key or a
                    // non-array reply ends parsing, but the cars read so far are still stored, so
                    // a reply that is not an array stores an empty list.
                    JSONArray array = new JSONArray(code);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Car car = new Car();
                        car.id = jsonObject.getInt("carID");
                        car.name = jsonObject.getString("carName");
                        car.image = jsonObject.getString("carSwf");
                        // String.replace swaps every occurrence: "gift/car.swf" becomes
                        // "gift/car.svga", and a path containing swf elsewhere changes there too.
                        car.image = car.image.replace("swf", "svga");
                        cs.add(car);
                    }
                } catch (JSONException ignored) {

                }
                ((YChatApplication) getApplicationContext()).setCars(cs);
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }

        });
        task.execute(new String[]{"http://web.service.example/index/show/getcars", ""});
    }

    private void checkUpdate() {
        VersionCheck vc = new VersionCheck(this);
        vc.checkUpdate(0);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long firstPressedTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast and records that time. A second press 1500 ms
        // later is under 2000 and exits. A press at 2500 ms only shows the toast again and
        // restarts the window.
        if (firstPressedTime != 0 && System.currentTimeMillis() - firstPressedTime < 2000)
            super.onBackPressed();
        else {
            Toast.makeText(this, getString(R.string.zaianyicituichu), Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        }
    }

    private void getHostressData() {
        YChatApplication application = (YChatApplication) getApplication();

        // The stored user id is the only parameter sent.
        String p = "userid=" + application.getUserid();
        GetHttpTask task = new GetHttpTask(this);
        task.execute("http://web.service.example/index/Updater/ishostress", p);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // Keys are read in order, so a missing key stops the rest. For example,
                    // without showid, ishostress and userstatus are already updated, but showid
                    // and nickname keep their old values and the application is not updated.
                    JSONObject jsonObject = new JSONObject(code);
                    ishostress = jsonObject.getInt("ishostress");
                    userstatus = jsonObject.getInt("status");
                    showid = jsonObject.getInt("showid");
                    nickname = jsonObject.getString("nickname");
                    ((YChatApplication) getApplicationContext()).setShowid(showid);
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
        // Releases the dialog instance obtained through MyAlertDialog.getInstance before the base
        // class is destroyed.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
