/*
 * Shows the room's users in a bottom-anchored dialog with four swipeable tabs: all viewers, VIP
 * members, hosts, and a separately supplied private-mic ("私麦") list. The caller must first call
 * setUserinfoDataList, which splits the full list into the VIP and host lists and sorts all three.
 * Then, in onCreateView, display() builds the tabs and one UserListPageFragment per tab over a
 * ViewPager. The click and long-press listeners are copied into the pages at that point, so they
 * must be set before the view is created. onStart then sizes and positions the dialog window.
 */
package com.dalretec.free.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.UserListPageFragment;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//用户列表弹窗
public class UserListDialog extends DialogFragment implements View.OnClickListener{

    private ViewPager mViewPager;//用户列表选项卡
    private TabLayout mTabLayout;
    /**
     * Holds the four page fragments in tab order. display() clears it before refilling, so a
     * repeated call does not append a second set.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private GiftfragmentPagerAdapter pagerAdapter;

    private UserListPageFragment guanzhongUserListPageFragment;
    private UserListPageFragment huiyuanUserListPageFragment;
    private UserListPageFragment zhuboUserListPageFragment;
    private UserListPageFragment simaiUserListPageFragment;
    /**
     * These three listeners are read only inside display(), so one assigned after the view exists
     * never reaches the pages.
     */
    private RoomItemEvent.OnMessageClickListener myOnItemClickListener;
    private RoomItemEvent.OnMessageClickListener mOnViewSimaiListener;
    private RoomItemEvent.OnLongUserListener onLongUserListener = null;


    /**
     * Stored by reference and sorted in place by paixu(), so the caller's own list object is
     * reordered too.
     */
    private ArrayList<UserinfoData> mUserinfoDataList;
    //VIP 会员
    private ArrayList<UserinfoData> mVipDataList;
    //主持
    private ArrayList<UserinfoData> mHostressDataList;
    /**
     * Kept exactly as passed, with no filtering or sorting. display() calls size() on it, so it
     * must not be null.
     */
    private ArrayList<UserinfoData> mSimaiDataList;

    public void setOnCItemClickListener(RoomItemEvent.OnMessageClickListener listener){
        myOnItemClickListener = listener;
    }

    public void setOnViewSimaiListener(RoomItemEvent.OnMessageClickListener listener){
        mOnViewSimaiListener = listener;
    }

    public void setOnLongUserListener(RoomItemEvent.OnLongUserListener listener){
        onLongUserListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(R.layout.dialog_user_list, container, false);

        mViewPager = (ViewPager) root.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) root.findViewById(R.id.tabs);
        // Restored by the system (a recreate), the dialog has no lists to show: it closes.
        if (mUserinfoDataList == null) {
            dismiss();
            return root;
        }
        display();
       return root;
    }

    /**
     * Must run before the view is created, and list must be non-null. One user can land in both
     * derived lists. For example, a user with redVIP 0, yellowVIP 2 and ishostress 1 is added to
     * the VIP list and to the host list.
     */
    public void setUserinfoDataList(ArrayList<UserinfoData> list,ArrayList<UserinfoData> ViewSimaiDataList) {
        this.mUserinfoDataList = list;
        mVipDataList = new ArrayList<>();
        mHostressDataList = new ArrayList<>();
        this.mSimaiDataList = ViewSimaiDataList;
        //VIP ID  主持筛选
        for (int i = 0; i < mUserinfoDataList.size(); i++){
            if (mUserinfoDataList.get(i).redVIP > 0 || mUserinfoDataList.get(i).yellowVIP > 0){
                mVipDataList.add(mUserinfoDataList.get(i));
            }
            if (mUserinfoDataList.get(i).ishostress == 1){
                mHostressDataList.add(mUserinfoDataList.get(i));
            }
        }
        paixu();
    }

    /**
     * Sorts the three lists in place. Each sort is stable, so users that compare equal keep their
     * incoming order.
     */
    private void paixu() {
        //全部列表
        Collections.sort(mUserinfoDataList, new Comparator<UserinfoData>(){
            public int compare(UserinfoData data1, UserinfoData data2) {
                // Orders by descending vlevel. For users with vlevel 3 and 5, compare(three, five)
                // gives 5 - 3 = 2, which is above zero, so the level-5 user comes first.
                return data2.vlevel - data1.vlevel;
            }
        });
        //VIP列表
        Collections.sort(mVipDataList, new Comparator<UserinfoData>(){
            public int compare(UserinfoData data1, UserinfoData data2) {
                // Users with redVIP above zero are moved ahead of yellow-only users; users of the
                // same kind keep their order.
                if ((data1.redVIP > 0) == (data2.redVIP > 0)) return 0;
                if (data1.redVIP > 0) return -1;
                if (data2.redVIP > 0) return 1;
                return 0;
            }
        });

        //主持列表
        Collections.sort(mHostressDataList, new Comparator<UserinfoData>(){
            public int compare(UserinfoData data1, UserinfoData data2) {
                // Orders by descending zlevel, in the same way as the vlevel sort above.
                return data2.zlevel - data1.zlevel;
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog object is created, for the frameless style to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so the layout changes below are applied here
        // rather than in onCreate.
        Window win = getDialog().getWindow();
        //设置位置
        win.setGravity(Gravity.BOTTOM);
        //设置动画
        win.setWindowAnimations(R.style.dialog_down_show);
        //设置边距
        win.getDecorView().setPadding(0, 0, 0, 0);
        //获取窗口属性
        WindowManager.LayoutParams lp = win.getAttributes();
        //设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Gives the window a fixed height of 280 dp, converted to pixels. The dimAmount of 0
        // leaves the screen behind the dialog undimmed.
        lp.height = Utils.dip2px(getContext(),280);
        lp.dimAmount = 0;
        win.setAttributes(lp);

    }


    private void display(){
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabIndicatorFullWidth(false);
        mTabLayout.setSelectedTabIndicatorColor(0xFFFC3131);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.userlistdialog_tab_color1),getResources().getColor(R.color.userlistdialog_tab_color2));
        // Each tab label shows its list's size, for example "观众/12" for twelve users.
        // setupWithViewPager later rebuilds the tabs from the adapter, so the titles list below
        // must stay in the same order as these tabs.
        mTabLayout.addTab(mTabLayout.newTab().setText("观众/"+mUserinfoDataList.size()));
        mTabLayout.addTab(mTabLayout.newTab().setText("会员/"+mVipDataList.size()));
        mTabLayout.addTab(mTabLayout.newTab().setText("主播/"+mHostressDataList.size()));
        mTabLayout.addTab(mTabLayout.newTab().setText("私麦/"+mSimaiDataList.size()));

        mFragments.clear();
        guanzhongUserListPageFragment = new UserListPageFragment();
        // The same list objects are handed to the pages rather than copies. Re-sorting them later
        // would reorder what the pages hold.
        guanzhongUserListPageFragment.setData(mUserinfoDataList);
        //点击事件
        guanzhongUserListPageFragment.setOnCItemClickListener(myOnItemClickListener);
        //长按事件
        guanzhongUserListPageFragment.setOnLongUserListener(onLongUserListener);
        mFragments.add(guanzhongUserListPageFragment);

        huiyuanUserListPageFragment = new UserListPageFragment();
        huiyuanUserListPageFragment.setData(mVipDataList);
        //点击事件
        huiyuanUserListPageFragment.setOnCItemClickListener(myOnItemClickListener);
        //长按事件
        huiyuanUserListPageFragment.setOnLongUserListener(onLongUserListener);
        mFragments.add(huiyuanUserListPageFragment);

        zhuboUserListPageFragment = new UserListPageFragment();
        zhuboUserListPageFragment.setData(mHostressDataList);
        //点击事件
        zhuboUserListPageFragment.setOnCItemClickListener(myOnItemClickListener);
        //长按事件
        zhuboUserListPageFragment.setOnLongUserListener(onLongUserListener);
        mFragments.add(zhuboUserListPageFragment);


        simaiUserListPageFragment = new UserListPageFragment();
        simaiUserListPageFragment.setData(mSimaiDataList);
        // Only this page is flagged as the private-mic view. It is also the only page that
        // receives mOnViewSimaiListener.
        simaiUserListPageFragment.isViewSimai = true;
        //点击事件
        simaiUserListPageFragment.setOnCItemClickListener(myOnItemClickListener);
        //私麦的点击事件
        simaiUserListPageFragment.setOnViewSimaiListener(mOnViewSimaiListener);
        //长按事件
        simaiUserListPageFragment.setOnLongUserListener(onLongUserListener);
        mFragments.add(simaiUserListPageFragment);

        // Uses the child fragment manager, so the pages belong to this dialog rather than to its
        // host.
        pagerAdapter = new GiftfragmentPagerAdapter(this.getChildFragmentManager(),mFragments);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("观众/"+mUserinfoDataList.size());
        titles.add("会员/"+mVipDataList.size());
        titles.add("主播/"+mHostressDataList.size());
        titles.add("私麦/"+mSimaiDataList.size());
        pagerAdapter.setPageTitles(titles);
        mViewPager.setAdapter(pagerAdapter);
        // The dialog opens on the all-viewers tab.
        mViewPager.setCurrentItem(0);
        // Runs last, after the adapter is attached, so the tabs and pages are linked for both
        // swiping and tapping.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    public void setupView() {


    }


    @Override
    public void onClick(View view) {

    }
}
