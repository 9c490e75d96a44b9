/*
 * Stand-in for the city picker's OnCityItemClickListener
 * (com.lljjcoder.Interface.OnCityItemClickListener): what CityPickerView tells the app when a
 * province, city and district are picked, or the picker is cancelled.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
