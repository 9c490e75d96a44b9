/*
 * Stand-in for the city picker's DistrictBean (com.lljjcoder.bean.DistrictBean): a district of
 * the region data file.
 */
package com.lljjcoder.bean;

public class DistrictBean {

    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
