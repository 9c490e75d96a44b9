/*
 * Shows a province-city-district picker over this screen and returns the choice to the caller as
 * an "address" extra. A pick returns "province-city-district" with result code 101. Cancelling, or
 * touching the root view, returns the unchanged location from the starting intent with 102. The
 * picker opens 50 ms after onStart and preselects the passed location when it has three parts.
 */
package com.dalretec.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

public class HomePageEditActivity extends Activity{

    /**
     * Initialised with this activity in onCreate before the layout is set, then configured and
     * shown in showHomeTown.
     */
    private CityPickerView mPicker=new CityPickerView();
    private  ConstraintLayout rootview;
    /**
     * Both values are passed to setResult as result codes, not as request codes: 101 for a new
     * pick and 102 for keeping the old value.
     */
    public final static int requestCode = 101;
    public final static int requestCode2 = 102;

    private String location = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicker.init(this);
        setContentView(R.layout.activity_home_page_edit);
        initView();
        location = getIntent().getStringExtra("location");
    }
    private void initView() {
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                String p = province.getName();
                String c = city.getName();
                String d = district.getName();
                String address = p+"-"+c+"-"+d;
                Intent intent = new Intent();
                intent.putExtra("address", address);
                setResult(requestCode, intent);
                finish();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                Intent intent = new Intent();
                intent.putExtra("address", location);
                setResult(requestCode2, intent);
                finish();
            }
        });

        rootview = findViewById(R.id.rootview);
        // Any touch on the root ends the screen with the original location; returning false leaves
        // the event unconsumed.
        rootview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent();
                intent.putExtra("address", location);
                setResult(requestCode2, intent);
                finish();
                return false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Handler h = new Handler();
        // Opens the picker 50 ms later through a new Handler rather than inside onStart itself.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHomeTown();
            }
        }, 50);
    }

    private void showHomeTown() {
        CityConfig cityConfig = new CityConfig.Builder().build();
        mPicker.setConfig(cityConfig);
        // Example: "A-B-C" splits into three parts, and all three become defaults; "A-B" has only
        // two, so no defaults are set.
        String[] address = location.split("-");
        if (address.length > 2) {
            cityConfig.setDefaultProvinceName(address[0]);
            cityConfig.setDefaultCityName(address[1]);
            cityConfig.setDefaultDistrict(address[2]);
        }
        mPicker.showCityPicker();
    }
}
