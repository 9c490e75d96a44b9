/*
 * Stand-in for the city picker's CityPickerView (com.lljjcoder.style.citypickerview.CityPickerView):
 * a pop-up at the bottom of the activity with three wheels, province, city and district, over
 * the region data that CityListLoader reads. It opens on the config's defaults where they are
 * found, changing the province or city refills the wheels after it, "确定" hands the picked
 * three to onSelected and "取消" calls onCancel.
 */
package com.lljjcoder.style.citypickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.utils.CityListLoader;

import java.util.List;

public class CityPickerView {

    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private PopupWindow mPopup;
    private NumberPicker mProvinceWheel;
    private NumberPicker mCityWheel;
    private NumberPicker mDistrictWheel;

    public void init(Context context) {
        mContext = context;
        CityListLoader.getInstance().loadProData(context);
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker() {
        if (mPopup != null && mPopup.isShowing()) {
            return;
        }
        final List<ProvinceBean> provinces = CityListLoader.getInstance().getProListData();

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setBackgroundColor(0xFFEEEEEE);
        TextView cancel = button("取消", 0xFF666666);
        TextView confirm = button("确定", 0xFF1E88E5);
        View space = new View(mContext);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Plain NumberPicker wheels are used here, whereas the real picker draws its own wheel
        // widget.
        LinearLayout wheels = new LinearLayout(mContext);
        mProvinceWheel = wheel(wheels);
        mCityWheel = wheel(wheels);
        mDistrictWheel = wheel(wheels);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        fill(mProvinceWheel, names, mConfig.getDefaultProvinceName());
        fillCities(provinces.get(mProvinceWheel.getValue()), mConfig.getDefaultCityName(), mConfig.getDefaultDistrict());

        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(provinces.get(newVal), null, null);
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(provinces.get(mProvinceWheel.getValue()).getCityList().get(newVal), null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
                ProvinceBean province = provinces.get(mProvinceWheel.getValue());
                CityBean city = province.getCityList().get(mCityWheel.getValue());
                DistrictBean district = city.getDistrictList().get(mDistrictWheel.getValue());
                if (mListener != null) {
                    mListener.onSelected(province, city, district);
                }
            }
        });

        mPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void fillCities(ProvinceBean province, String defaultCity, String defaultDistrict) {
        List<CityBean> cities = province.getCityList();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        fill(mCityWheel, names, defaultCity);
        fillDistricts(cities.get(mCityWheel.getValue()), defaultDistrict);
    }

    private void fillDistricts(CityBean city, String defaultDistrict) {
        List<DistrictBean> districts = city.getDistrictList();
        String[] names = new String[districts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = districts.get(i).getName();
        }
        fill(mDistrictWheel, names, defaultDistrict);
    }

    /** Shows names on the wheel, on the one equal to selected if there is one, else the first. */
    private static void fill(NumberPicker wheel, String[] names, String selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(false);
        int value = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(selected)) {
                value = i;
            }
        }
        wheel.setValue(value);
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(mContext);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics()));
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }
}
