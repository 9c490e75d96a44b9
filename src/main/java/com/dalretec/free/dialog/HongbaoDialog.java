/*
 * Shows a fixed-size, centred dialog whose ViewPager holds two tabbed pages: a HongbaoPageFragment
 * and a HongbaoKoulingPageFragment. The caller sets roomid, roomtype and the listener before the
 * dialog is shown. onCreateView calls display(), which copies those values into both pages once,
 * so later changes to this dialog do not reach pages already built. onStart then sizes and places
 * the window, and the back button dismisses it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.HongbaoKoulingPageFragment;
import com.dalretec.free.components.HongbaoPageFragment;
import com.dalretec.free.jiekou.HongbaoInterface;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class HongbaoDialog extends DialogFragment implements View.OnClickListener{

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private GiftfragmentPagerAdapter pagerAdapter;
    /**
     * Holds the pages in tab order, with index 0 the first tab and index 1 the second. The titles
     * list built in display() must follow the same order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TextView mTitleTxt;
    private ImageView mBackBtn;
    private String ctype = "emceeRank";
    public int userid;
    public int roomid = 0;
    public int roomtype = 1;
    private HongbaoInterface mHongbaoInterface;
    private JSONObject datas;
    private HongbaoPageFragment putongHongbaoPageFragment;
    private HongbaoKoulingPageFragment koulingHongbaoPageFragment;

    /**
     * Must be called before the view is created, because display() passes the listener to both
     * pages only at that point.
     */
    public void setOnHongbaoInterface(HongbaoInterface listener) {
        this.mHongbaoInterface = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_hongbao, container, false);
        mViewPager = view.findViewById(R.id.viewpager);
        mTabLayout = view.findViewById(R.id.tabs);
        mTitleTxt = view.findViewById(R.id.title);
        mBackBtn = view.findViewById(R.id.back);
        mTitleTxt.setText("发红包");
        mBackBtn.setOnClickListener(this);
        display();
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back) {
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform dialog frame, so the layout and R.style.MyDialog alone
        // set the look.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixed size of 300 by 420, both passed through Utils.dip2px. A dimAmount of 0 leaves the
        // content behind the dialog undimmed.
        layoutParams.width = Utils.dip2px(getContext(), 300);
        layoutParams.height = Utils.dip2px(getContext(), 420);
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
    }


    private void display(){
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.standard_color_yellow));
        mTabLayout.addTab(mTabLayout.newTab().setText("普通红包"));
        mTabLayout.addTab(mTabLayout.newTab().setText("口令红包"));
        mTabLayout.setTabIndicatorFullWidth(false);
        // This later call with white replaces the yellow indicator colour set above, since the
        // last call wins.
        mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        putongHongbaoPageFragment = new HongbaoPageFragment();
        mFragments.add(putongHongbaoPageFragment);
        putongHongbaoPageFragment.setOnHongbaoInterface(this.mHongbaoInterface);
        // The pages take roomid and roomtype by value here, so showing a different room needs a
        // new dialog.
        putongHongbaoPageFragment.roomid = this.roomid;
        putongHongbaoPageFragment.roomtype = this.roomtype;

        koulingHongbaoPageFragment = new HongbaoKoulingPageFragment();
        koulingHongbaoPageFragment.roomid = this.roomid;
        koulingHongbaoPageFragment.setOnHongbaoInterface(mHongbaoInterface);
        koulingHongbaoPageFragment.roomtype = this.roomtype;
        mFragments.add(koulingHongbaoPageFragment);
        // The child fragment manager ties the two pages to this dialog fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);
        ArrayList<String> strings = new ArrayList<>();
        strings.add("普通红包");
        strings.add("口令红包");
        pagerAdapter.setPageTitles(strings);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        // setupWithViewPager rebuilds the tab row from the adapter, replacing the two tabs added
        // above and keeping tab selection and page swipes in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

}
