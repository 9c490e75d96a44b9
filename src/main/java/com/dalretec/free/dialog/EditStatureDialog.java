/*
 * Lets the user pick a stature entry on a wheel and saves the chosen index to the saveuserinfo
 * endpoint. initView loads the entries from the statures string-array resource. It starts the
 * wheel at the entry equal to the value from setMystature and shows the selected entry's text in a
 * label as the wheel moves. Saving sends the wheel position as the data value. On status 1 the
 * listener receives the entry text for that position rather than the number.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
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

public class EditStatureDialog extends BaseFragmentDialog {
    private Button saveBtn;
    private WheelView mWheelView;
    private TextView mStatureTxt;
    private String mystature;
    /**
     * initView replaces these entries with the statures resource array, and save indexes that
     * resource version.
     */
    private String[] statures ={"苗条", "丰满", "丰硕", "富态"};
    private LiveEvent.OnRefreshListener onRefreshListener;

    public EditStatureDialog(){
        setLayoutID(R.layout.dialog_edit_stature);
    }

    public void setMystature(String mystature) {
        this.mystature = mystature;
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void initView() {
        statures = getResources().getStringArray(R.array.statures);
        List<String> statureList = new ArrayList<String>();
        // Falls back to position 0 when mystature is null or matches no entry. With duplicate
        // entries the last match wins, because the loop keeps going.
        int default_item = 0;
        for (int i = 0; i < statures.length; i++) {
            if (statures[i].equals(mystature)) {
                default_item = i;
            }
            statureList.add(statures[i]);
        }

        setTitle(R.string.modify_stature);
        mWheelView = (WheelView) view.findViewById(R.id.stature_wheel_view);
        mStatureTxt = (TextView) view.findViewById(R.id.stature_txt);

        saveBtn = (Button) view.findViewById(R.id.rbtn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position as text, for example "2" for the third entry, rather than the
                // entry itself.
                save("stature", mWheelView.getCurrentPosition() + "", "refresh_data_stature");
            }
        });
        //设置选择事件
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // The wheel's positions line up with "statureList" because that same list is set as the
                // wheel's data below.
                String stature = statureList.get(position);
                mStatureTxt.setText(stature);
            }
        });
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity().getApplicationContext())); // 文本数据源
        mWheelView.setSkin(WheelView.Skin.Holo); // Holo皮肤
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        mWheelView.setWheelSize(3);
        style.holoBorderColor = getResources().getColor(R.color.inke_color_1);
        style.textColor = getResources().getColor(R.color.inke_color_104);
        style.backgroundColor = getResources().getColor(R.color.transparent);
        style.selectedTextColor = getResources().getColor(R.color.primary_black_text_color);
        mWheelView.setStyle(style);
        // setSelection comes after setWheelData, so the start index refers to the loaded list.
        mWheelView.setWheelData(statureList);  // 数据集合
        //设置初始位置
        mWheelView.setSelection(default_item);
    }

    private void save(final String type, final String value, final String action) {
        final GetHttpTask task = new GetHttpTask(getContext());
        // Type and data go in unencoded; here both are plain ASCII, a fixed word and a position
        // number.
        task.execute("http://api.example/index/mobileapp/saveuserinfo", "type=" + type + "&data=" + value + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json = new JSONObject(code.trim());
                    // A non-JSON reply or a missing status field is swallowed, and the dialog
                    // stays open.
                    if(json.getInt("status") == 1){
                        if(onRefreshListener != null){
                            // Turns the sent position back into its text, for example "1" into
                            // statures[1], so the listener gets text as it does from the text
                            // dialogs.
                            onRefreshListener.onRefresh(action,statures[Integer.parseInt(value)]);
                        }
                        dismiss();
                    }else{
                        String msg = json.getString("message");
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
    public void onDestroy() {
        // Releases the alert dialog a failed save may have shown, before the base fragment tears
        // down.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
