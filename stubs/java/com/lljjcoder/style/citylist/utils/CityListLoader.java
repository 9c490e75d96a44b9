/*
 * Stand-in for the city picker's CityListLoader (com.lljjcoder.style.citylist.utils.CityListLoader):
 * loads the provinces, cities and districts once from the small region data file on the class
 * path (com/lljjcoder/region.json) and keeps them for CityPickerView.
 */
package com.lljjcoder.style.citylist.utils;

import android.content.Context;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityListLoader {

    private static final String REGION_DATA = "/com/lljjcoder/region.json";

    private static final CityListLoader INSTANCE = new CityListLoader();

    private List<ProvinceBean> mProvinces;

    public static CityListLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The context is unused here and the data comes from the class path, whereas the real loader
     * reads its bundled data file through the context.
     */
    public synchronized void loadProData(Context context) {
        if (mProvinces != null) {
            return;
        }
        try {
            JSONArray provinces = new JSONArray(read());
            List<ProvinceBean> result = new ArrayList<>();
            for (int p = 0; p < provinces.length(); p++) {
                JSONObject province = provinces.getJSONObject(p);
                JSONArray cities = province.getJSONArray("city");
                List<CityBean> cityList = new ArrayList<>();
                for (int c = 0; c < cities.length(); c++) {
                    JSONObject city = cities.getJSONObject(c);
                    JSONArray areas = city.getJSONArray("area");
                    List<DistrictBean> districtList = new ArrayList<>();
                    for (int d = 0; d < areas.length(); d++) {
                        districtList.add(new DistrictBean(areas.getString(d)));
                    }
                    cityList.add(new CityBean(city.getString("name"), districtList));
                }
                result.add(new ProvinceBean(province.getString("name"), cityList));
            }
            mProvinces = result;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the region data " + REGION_DATA, e);
        }
    }

    public synchronized List<ProvinceBean> getProListData() {
        return mProvinces;
    }

    private static String read() throws IOException {
        InputStream in = CityListLoader.class.getResourceAsStream(REGION_DATA);
        if (in == null) {
            throw new IOException("not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
