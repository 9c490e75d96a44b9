package com.dalretec.free.jiekou;

import org.json.JSONObject;

/**
 * Callback used when a red packet item is shown or clicked; p is its position.
 */
public interface HongbaoCaiInterface {
    //红包显示
     void onclick(JSONObject object,int p);
}
