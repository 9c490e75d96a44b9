/*
 * Shows a full-screen picker for the user's star sign as a wheel list, then saves the chosen
 * sign's position to the server. setMyXinzuo must be called before the view is created for the
 * wheel to start on the current sign. A successful save reports the sign's text to the listener
 * set through setOnRefreshListener and closes the dialog; a failed save shows the server's message
 * in MyAlertDialog.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditConstellationDialog extends DialogFragment {

    private View view;
    protected ImageView mBackBtn;
    protected TextView mTitleTxt;
    protected Button mRightBtn;
    private WheelView mYearWheelView;
    private TextView mConstellationTxt;
    private LiveEvent.OnRefreshListener onRefreshListener;
    /**
     * Default list; onCreateView replaces it with the R.array.xingzuo resource before the wheel is
     * built, and save sends positions in that resource array.
     */
    private String xinzuo[] = {"保密", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天枰座", "天蝎座", "射手座", "魔蝎座", "水瓶座", "双鱼座"};
    /**
     * Sign that the wheel starts on; it stays at the first entry's text unless setMyXinzuo is
     * called earlier.
     */
    private String myXinzuo = "保密";
    private int index = 0;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setMyXinzuo(String myXinzuo) {
        this.myXinzuo = myXinzuo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same view
        // without reloading the array or running initView again.
        if (view == null) {
            xinzuo = getResources().getStringArray(R.array.xingzuo);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            view = inflater.inflate(R.layout.dialog_edit_constellation, container, false);
            initView();
        }
        return view;
    }

    /**
     * Linear search for the first exact match; unknown text, including an empty string, maps to
     * index 0.
     */
    private int searchXinzuoIndex(String xinzuo1) {
        for (int i = 0; i < xinzuo.length; i++) {
            if (xinzuo[i].equals(xinzuo1)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds the wheel data from xinzuo and picks the starting index. If myXinzuo matches no
     * entry, index keeps its earlier value, which is 0 on first use.
     */
    private void initView() {
        List xinzuoList = new ArrayList();
        for (int i = 0; i < xinzuo.length; i++) {
            if (xinzuo[i].equals(myXinzuo)) {
                index = i;
            }
            xinzuoList.add(xinzuo[i]);
        }

        mBackBtn = (ImageView) view.findViewById(R.id.back);
        mTitleTxt = (TextView) view.findViewById(R.id.title);
        mRightBtn = (Button) view.findViewById(R.id.rbtn);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.save);
        // Back calls onDismiss with a null dialog instead of dismiss().
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss(null);
            }
        });
        mTitleTxt.setText(R.string.my_consellection);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        mYearWheelView = (WheelView) view.findViewById(R.id.year);
        mConstellationTxt = (TextView) view.findViewById(R.id.constellation);
        // Each wheel change copies the item's text into mConstellationTxt, which save later reads
        // and converts back to an index.
        mYearWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                String xz = (String) xinzuoList.get(position);
                mConstellationTxt.setText(xz);
            }
        });

        // The adapter gets the application context, not the activity.
        mYearWheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity().getApplicationContext())); // 文本数据源

        mYearWheelView.setSkin(WheelView.Skin.Holo);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        mYearWheelView.setWheelSize(5);
        style.holoBorderColor = getResources().getColor(R.color.inke_color_1);
        style.textColor = getResources().getColor(R.color.inke_color_104);
        style.backgroundColor = getResources().getColor(R.color.transparent);
        style.selectedTextColor = getResources().getColor(R.color.primary_black_text_color);
        mYearWheelView.setStyle(style);

        // Data is set before setSelection so that the starting index refers to entries already in
        // the wheel.
        mYearWheelView.setWheelData(xinzuoList); // 数据集合
        mYearWheelView.setSelection(index);
    }

    /**
     * Sends type=constellation with the shown sign's position in xinzuo. For example, if the text
     * matches the third entry, data=2 is sent; text that matches nothing sends 0.
     */
    private void save() {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute("http://server.example/index/mobileapp/saveuserinfo", "type=constellation&data=" + searchXinzuoIndex(mConstellationTxt.getText().toString()) + "&r=" + Math.random());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject jsonObject = new JSONObject(code.trim());
                    int status = jsonObject.getInt("status");
                    // The listener gets the sign's text, not the index that was sent, under the
                    // key refresh_data_constellation.
                    if (status == 1) {
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh("refresh_data_constellation", mConstellationTxt.getText().toString());
                        }
                        dismiss();
                    } else {
                        // Any status other than 1 shows the server's message field in a shared
                        // alert using mode 1; a response without that field throws JSONException
                        // and is ignored.
                        String msg = jsonObject.getString("message");
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), msg, 1);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    /**
     * Shows the window full screen, anchored left, with no padding or dimming and the same window
     * animation style as the recharge dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);
    }

    /**
     * The shared MyAlertDialog that save may have shown is released before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
