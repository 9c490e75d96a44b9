/*
 * Holds session state shared across the app: a user id, a show id, a car list and a cookie string,
 * each set and read through plain accessors with no synchronization.
 */
package com.dalretec.free;

import android.app.Application;

import com.dalretec.free.data.Car;

import java.util.ArrayList;
import java.util.List;

public class YChatApplication extends Application {

    private int userid;
    private int showid;
    private List<Car> cars = new ArrayList<Car>();
    //登录应答的 cookie，由 GetHttpTask 保存
    private String cookies = "";

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getShowid() {
        return showid;
    }

    public void setShowid(int showid) {
        this.showid = showid;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    /**
     * Returns the first car whose id matches, or null if none does; the list starts empty until
     * setCars replaces it.
     */
    public Car getCar(int id) {
        for (Car car : cars) {
            if (car.id == id) {
                return car;
            }
        }
        return null;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }
}
