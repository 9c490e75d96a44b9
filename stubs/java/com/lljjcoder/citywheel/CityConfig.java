/*
 * Stand-in for the city picker's CityConfig (com.lljjcoder.citywheel.CityConfig): the province,
 * city and district CityPickerView shows first. It reads them when it is shown, so they may be
 * set after setConfig.
 */
package com.lljjcoder.citywheel;

public class CityConfig {

    private String defaultProvinceName;
    private String defaultCityName;
    private String defaultDistrict;

    private CityConfig() {
    }

    public void setDefaultProvinceName(String name) {
        defaultProvinceName = name;
    }

    public void setDefaultCityName(String name) {
        defaultCityName = name;
    }

    public void setDefaultDistrict(String name) {
        defaultDistrict = name;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public String getDefaultDistrict() {
        return defaultDistrict;
    }

    public static class Builder {

        public CityConfig build() {
            return new CityConfig();
        }
    }
}
