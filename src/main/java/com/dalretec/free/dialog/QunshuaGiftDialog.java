/*
 * Lets the user send one chosen gift to many room users at once. setData filters incoming users
 * into mUsers, and initView hands that same list to QunshuaAdapter, whose index-keyed selection
 * map records which rows are picked. The three role checkboxes rewrite that map, and jisuanRenshu
 * recounts it into the label. Tapping the gift text opens a reusable SelectedGiftDialog; when it
 * closes, the gift name is shown and sending is enabled. Send collects the selected user ids,
 * parses the count from the EditText and passes gift, ids and count to OnQunshuaInterface, while
 * setQunfaFlag and a 3 second window throttle repeated rounds.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.adapter.QunshuaAdapter;
import com.dalretec.free.data.Gift;
import com.dalretec.free.data.UserinfoData;

import java.util.ArrayList;
import java.util.Map;

public class QunshuaGiftDialog extends BaseFragmentDialog implements View.OnClickListener{
    private RelativeLayout mRootView;                   //阴影部分
    private RecyclerView mRecyclerView;                 //用户列表
    private CheckBox mHostressCheckbox;
    private CheckBox mAdminChcekbox;
    private CheckBox mVipCheckbox;
    private TextView mSelectedGiftTxt;                  //选择的礼物名称
    private TextView mSelectUsernumTxt;                 //选中人数
    private Spinner mGiftNumSpinner;                    //数量选择
    /**
     * Row i of the adapter corresponds to mUsers.get(i), because the send handler looks up the
     * selection map with the same index it uses on this list.
     */
    private ArrayList<UserinfoData> mUsers = new ArrayList<>();
    private QunshuaAdapter qunshuaAdapter;
    private Button mSendGiftBtn;

    private SelectedGiftDialog mSelectedGiftDialog;          //选择的礼物

    /**
     * Options shown in the count spinner by displayGiftNum; the first entry, 1, is selected
     * initially.
     */
    private String[] giftNumData = {"1","8","11","50","99","100","300","520","999","1314","3344","5566","9999"};
    private String[] shapes = {"none","none","none","v","xin","xiaolian","love","v520","x","v1314","v3344","v3344","v3344"};

    /**
     * The send gate blocks only when this is false and fewer than 3000 ms have passed since
     * jiangeTime. For example, with the flag false and a send at t, a click at t+2000 shows the
     * wait toast, while a click at t+3500 goes through.
     */
    private Boolean qunshuaFlag = true;                 //true表示上一次刷完了，可以触发新一轮刷，false表示上一次没刷完，不能触发
    private EditText et;
    /**
     * Must be set before setData, which uses it to leave the current user out; otherwise the
     * filter compares against 0.
     */
    public int myuserid = 0;

    /**
     * Time in milliseconds when a send click last passed the gate. It is updated even if no gift
     * has been picked yet or the count later fails to parse.
     */
    private long jiangeTime = 0;


    /**
     * Implemented by the caller, which performs the actual sending. It receives the picked gift,
     * the ids of the selected users in list order, and the parsed count.
     */
    public interface OnQunshuaInterface{
        void start(Gift gift, ArrayList<Integer> userlist, int num);
    }
    private OnQunshuaInterface onQunshuaListener;               //设置监听
    public void setOnQunshuaListener(OnQunshuaInterface listener){
        this.onQunshuaListener = listener;
    }

    @Override
    public void initView() {
        mRootView = (RelativeLayout)view.findViewById(R.id.rootview);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        mHostressCheckbox = (CheckBox)view.findViewById(R.id.cb_hostress);
        mAdminChcekbox = (CheckBox)view.findViewById(R.id.cb_admin);
        mVipCheckbox = (CheckBox)view.findViewById(R.id.cb_vip);
        mSelectedGiftTxt = (TextView)view.findViewById(R.id.select_gift);
        mGiftNumSpinner = (Spinner)view.findViewById(R.id.gift_num);
        mSelectUsernumTxt = (TextView)view.findViewById(R.id.select_usernum);

        mVipCheckbox.setOnClickListener(this);
        mAdminChcekbox.setOnClickListener(this);
        mHostressCheckbox.setOnClickListener(this);
        mSelectedGiftTxt.setClickable(true);
        mSelectedGiftTxt.setOnClickListener(this);
        mRootView.setOnClickListener(this);

        // The adapter calls jishuRenshu back, so per-row toggles keep the selected-count label
        // current, just as the checkbox handlers do.
        qunshuaAdapter = new QunshuaAdapter(getContext(),mUsers);
        qunshuaAdapter.setOnQunshuaListener(new QunshuaAdapter.onQunshuaListener() {
            @Override
            public void jishuRenshu() {
                jisuanRenshu();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(qunshuaAdapter);

        mSendGiftBtn = (Button)view.findViewById(R.id.btn_gift_send);
        mSendGiftBtn.setOnClickListener(this);

        et = (EditText)view.findViewById(R.id.et_ceshi);

        ImageView iv = (ImageView)view.findViewById(R.id.iv_value);
        // The popup is anchored to the text field, and a picked menu title is written into it;
        // that field, not the spinner, is what the send handler parses.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), et);
                //将菜单资源加载到popup菜单中
                popupMenu.getMenuInflater().inflate(R.menu.gift_num,popupMenu.getMenu());
                //为popup菜单的菜单项单击事件绑定事件监听器
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        et.setText(item.getTitle());
                        return false;
                    }
                });
                //显示
                popupMenu.show();
            }
        });

        displayGiftNum();
    }

    /**
     * Appends to mUsers without clearing it, so a second call adds duplicates. Users with
     * userLevel 50 or -1 and the user whose id equals myuserid are skipped.
     */
    public void setData(ArrayList<UserinfoData> userData){
        for(int i = 0; i < userData.size(); i ++){
            UserinfoData _Data = userData.get(i);
            if(_Data.userLevel != 50 && _Data.userLevel != -1 && _Data.userid != myuserid)
                mUsers.add(_Data);
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The three role checkboxes act as mutually exclusive. Checking VIP selects exactly
            // the users with redVIP or yellowVIP above 0 and deselects everyone else; unchecking
            // it deselects every row.
            case R.id.cb_vip:           //选中VIP
                mHostressCheckbox.setChecked(false);
                mAdminChcekbox.setChecked(false);

                for(int i = 0; i < mUsers.size(); i ++){
                    UserinfoData _Data = mUsers.get(i);
                    if(_Data.redVIP > 0 || _Data.yellowVIP > 0){//选中vip用户
                        if(mVipCheckbox.isChecked() == true){
                            qunshuaAdapter.setSelectItem(i,true);
                        }else{
                            qunshuaAdapter.setSelectItem(i,false);
                        }
                    }else{
                        qunshuaAdapter.setSelectItem(i,false);
                    }
                }
                jisuanRenshu();

                break;
            // Same pattern for users whose ishostress equals 1.
            case R.id.cb_hostress://选中主播
                //取消选中VIP和管理
                mVipCheckbox.setChecked(false);
                mAdminChcekbox.setChecked(false);
                for(int i = 0; i < mUsers.size(); i ++){
                    UserinfoData _Data = mUsers.get(i);
                    if(_Data.ishostress == 1){//选中主播
                        if(mHostressCheckbox.isChecked() == true){
                            qunshuaAdapter.setSelectItem(i,true);
                        }else{
                            qunshuaAdapter.setSelectItem(i,false);
                        }
                    }else{
                        qunshuaAdapter.setSelectItem(i,false);
                    }
                }
                jisuanRenshu();
                break;
            // Same pattern for users whose isadmin is above 0.
            case R.id.cb_admin://选中管理
                mHostressCheckbox.setChecked(false);
                mVipCheckbox.setChecked(false);
                for(int i = 0; i < mUsers.size(); i ++){
                    UserinfoData _Data = mUsers.get(i);
                    if(_Data.isadmin > 0){//管理
                        if(mAdminChcekbox.isChecked() == true){
                            qunshuaAdapter.setSelectItem(i,true);
                        }else{
                            qunshuaAdapter.setSelectItem(i,false);
                        }
                    }else{
                        qunshuaAdapter.setSelectItem(i,false);
                    }
                }
                jisuanRenshu();
                break;
            case R.id.select_gift://选择礼物
                // The picker is created once and reused on later taps, so its listener and its
                // roomtype and userid settings, both 1, are applied only on the first tap.
                if(mSelectedGiftDialog == null){
                    mSelectedGiftDialog = new SelectedGiftDialog();
                    mSelectedGiftDialog.roomtype = 1;
                    mSelectedGiftDialog.userid = 1;
                    mSelectedGiftDialog.displayChatting();
                    mSelectedGiftDialog.setOnDismissListener(new SelectedGiftDialog.OnDismissListener() {
                        @Override
                        public void onDialogDismiss() {//dialog消失后调用
                            // Runs each time the picker closes; it shows the picked gift's name
                            // and enables the send button.
                            mSelectedGiftTxt.setText(mSelectedGiftDialog.mSelectedGift.name);
                            mSendGiftBtn.setEnabled(true);
                        }
                    });
                }
                mSelectedGiftDialog.show(getFragmentManager(),"df");
                break;
            case R.id.rootview:
                dismiss();
                break;
            case R.id.btn_gift_send://群刷
                if(qunshuaFlag == false && System.currentTimeMillis() - jiangeTime < 3000){
                    Toast.makeText(getContext(),"等待上一轮刷完", Toast.LENGTH_LONG).show();
                    return;
                }
                jiangeTime = System.currentTimeMillis();
                // Until the gift picker has been opened at least once, a send click does nothing
                // beyond updating jiangeTime.
                if(mSelectedGiftDialog != null){
                    ArrayList<Integer> useridList = new ArrayList<>();
                    for(int i = 0; i < mUsers.size(); i ++){
                        if(qunshuaAdapter.getMap() != null){
                            // A missing map entry counts as not selected, so only rows explicitly
                            // marked true are sent.
                            if(qunshuaAdapter.getMap().get(i) != null && qunshuaAdapter.getMap().get(i) ){
                                useridList.add(mUsers.get(i).userid);
                            }
                        }
                    }

                        // The count comes from the free-text field, not from the spinner; an empty
                        // or non-numeric entry sends nothing, and no range is enforced here.
                        int giftnum;
                        try {
                            giftnum = Integer.parseInt(et.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // With no listener registered, the collected ids and count are dropped
                        // silently.
                        if(onQunshuaListener != null){
                            onQunshuaListener.start(mSelectedGiftDialog.mSelectedGift,useridList,giftnum);
                        }
                }
                break;
        }
    }
    /**
     * 设置上一次任务的状态
     * @param flag
     */
    public void setQunfaFlag(Boolean flag){
        qunshuaFlag = flag;
    }
    /**
     * 礼物数量
     */
    private void displayGiftNum() {
        //数据数据适配器
        ArrayAdapter<String > arr_adapter= new ArrayAdapter<>(getContext(), R.layout.spinner_adapter, giftNumData);
        //为适配器设置下拉列表下拉时的菜单样式。
        arr_adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        //为spinner绑定我们定义好的数据适配器
        mGiftNumSpinner.setAdapter(arr_adapter);
        mGiftNumSpinner.setSelection(0);
    }
    /**
     * 计算人数
     */
    public void jisuanRenshu(){
        if(qunshuaAdapter != null) {
            int count = 0;
            for (Map.Entry<Integer, Boolean> entry : qunshuaAdapter.getMap().entrySet()) {
                if (entry.getValue()) {
                    count++;
                }
            }
            mSelectUsernumTxt.setText("您已选中：" + count + "人");
        }
    }

}
