/*
 * Lets the viewer toggle five room display options. initView checks each box from its static
 * Config field and then attaches this dialog as the listener. Each later toggle updates that
 * Config field at once and writes the new value, encrypted, under the field's own name in the
 * roomconfig preferences.
 */
package com.dalretec.free.room;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalretec.free.Config;
import com.dalretec.free.R;
import com.dalretec.free.dialog.BaseFragmentDialog;
import com.dalretec.free.security.SecuritySharedPreferences;

/**
 * 房间设置：屏蔽座驾特效、幸运礼物消息、礼物特效、中奖消息，以及是否显示连击按钮。
 * 设置即时写入 Config，并保存到 roomconfig，Splash 启动时再从那里读回。
 */
public class RoomSettingDialog extends BaseFragmentDialog implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mPingbiCarCheckbox;            //屏蔽座驾特效
    private CheckBox mPingbiXingyunCheckbox;        //屏蔽幸运礼物消息
    private CheckBox mPingbiGiftCheckbox;           //屏蔽礼物特效
    private CheckBox mPingbiZhongjiangCheckbox;     //屏蔽中奖消息
    private CheckBox mLianjiCheckbox;               //显示连击按钮

    public RoomSettingDialog() {
        setLayoutID(R.layout.dialog_room_setting);
    }

    @Override
    public void initView() {
        setTitle(R.string.room_setting);
        mPingbiCarCheckbox = (CheckBox) view.findViewById(R.id.cb_pingbi_car);
        mPingbiXingyunCheckbox = (CheckBox) view.findViewById(R.id.cb_pingbi_xingyun);
        mPingbiGiftCheckbox = (CheckBox) view.findViewById(R.id.cb_pingbi_gift);
        mPingbiZhongjiangCheckbox = (CheckBox) view.findViewById(R.id.cb_pingbi_zhongjiang);
        mLianjiCheckbox = (CheckBox) view.findViewById(R.id.cb_display_lianji);

        // Boxes are checked before listeners are attached, so setting the initial state writes
        // nothing back to storage.
        mPingbiCarCheckbox.setChecked(Config.pingbiCarTexiao);
        mPingbiXingyunCheckbox.setChecked(Config.pingbiXingyunGift);
        mPingbiGiftCheckbox.setChecked(Config.pingbiGiftTexiao);
        mPingbiZhongjiangCheckbox.setChecked(Config.pingbiZhongjiang);
        mLianjiCheckbox.setChecked(Config.isdisplayLianji);

        mPingbiCarCheckbox.setOnCheckedChangeListener(this);
        mPingbiXingyunCheckbox.setOnCheckedChangeListener(this);
        mPingbiGiftCheckbox.setOnCheckedChangeListener(this);
        mPingbiZhongjiangCheckbox.setOnCheckedChangeListener(this);
        mLianjiCheckbox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key;
        // Each box maps to one Config field and one storage key; the key strings must stay equal
        // to the names read back at start, or saved choices are lost.
        switch (buttonView.getId()) {
            case R.id.cb_pingbi_car:
                Config.pingbiCarTexiao = isChecked;
                key = "pingbiCarTexiao";
                break;
            case R.id.cb_pingbi_xingyun:
                Config.pingbiXingyunGift = isChecked;
                key = "pingbiXingyunGift";
                break;
            case R.id.cb_pingbi_gift:
                Config.pingbiGiftTexiao = isChecked;
                key = "pingbiGiftTexiao";
                break;
            case R.id.cb_pingbi_zhongjiang:
                Config.pingbiZhongjiang = isChecked;
                key = "pingbiZhongjiang";
                break;
            case R.id.cb_display_lianji:
                Config.isdisplayLianji = isChecked;
                key = "isdisplayLianji";
                break;
            // An unknown view id returns before anything is saved.
            default:
                return;
        }
        // A new SecuritySharedPreferences is opened on every toggle, and each derives the same
        // key, so values written here decrypt wherever roomconfig is read through this class.
        SecuritySharedPreferences cfgsp = new SecuritySharedPreferences(getContext().getApplicationContext(), "roomconfig", Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = cfgsp.edit();
        //getBoolean 读出的是保存的文字 "true"/"false"
        editor.putString(key, String.valueOf(isChecked));
        // apply writes in the background and reports no failure; Config already holds the new
        // value, so the room reacts before the write lands.
        editor.apply();
    }
}
