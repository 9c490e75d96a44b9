/*
 * Declares one callback that delivers every hongbao send parameter at once.
 */
package com.dalretec.free.jiekou;

//点击房间弹窗里的发红包按钮时调用
public interface HongbaoInterface {
    void finish(long hongbaoid, int hongbaoType, String gesture, int count, int secondLater, String remark,Long rid);
}
