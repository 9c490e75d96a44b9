/*
 * Declares one callback that reports a result code with the hongbao id and name.
 */
package com.dalretec.free.jiekou;

//打开红包，并且抢到红包的时候回调
//打开红包的界面点击“拆红包”执行回调
public interface OpenHongbaoInterface {
    void finish(int code, Long hongbaoid, String hongbaoName);
}
