package com.dalretec.free.jiekou;

import org.json.JSONObject;

/**
 * Callback used when a red packet item is shown or clicked; hongbaoid is its id.
 */
public interface HongbaoCaiInterface {
    //红包显示
     void onclick(JSONObject object,int hongbaoid);
}
