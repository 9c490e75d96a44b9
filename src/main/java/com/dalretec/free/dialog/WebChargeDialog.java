/*
 * Subclass of ChargeDialog that adds public url and title fields and a ChargeInterface callback
 * type whose finish method receives a string.
 */
package com.dalretec.free.dialog;

/**
 * 充值页面：支付宝/微信充值由 ChargeDialog 完成（金额和渠道来自服务器，支付后查询订单）。
 */
public class WebChargeDialog extends ChargeDialog {

    public String url;
    public String title;

    //充值成功后回调新的余额
    public interface ChargeInterface {
        void finish(String midou);
    }
}
