/*
 * Shows a full-screen, left-anchored dialog with four tabbed pages backed by child fragments.
 * onCreate sets a frameless style; onCreateView inflates the layout, adjusts the window and status
 * bar, binds the title and back button, then calls display() to build the pages and link the tab
 * strip to the pager. onStart then sizes the window to match its parent with no dim. The host's
 * refresh listener is copied into three of the pages while the view is built, and it is told
 * "close_shop_dialog" on each dismissal, so it must be set before the view is created.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.dalretec.free.components.ShopCarFragment;
import com.dalretec.free.components.ShopShowIDFragment;
import com.dalretec.free.components.ShopVipFragment;
import com.dalretec.free.components.ShopZVipFragment;
import com.dalretec.free.events.LiveEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopDialog extends DialogFragment implements View.OnClickListener {

	private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView mTitleTxt;
    private ImageView mBackBtn;
    public int userid;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private GiftfragmentPagerAdapter pagerAdapter;
    private JSONObject datas;

    private LiveEvent.OnRefreshListener onRefreshListener;
    /**
     * Call this before onCreateView runs, because display() copies the current value into the
     * pages; a later call only changes what the dismissal notice reaches.
     */
    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_gift_contributor_list, container, false);
		// On API 28 and above the content is laid out behind the status bar and into a short-edge
		// display cutout, with dark status bar icons. Older versions fall back to a translucent
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Window window = getDialog().getWindow();
			window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getDialog().getWindow().setAttributes(layoutParams);
			getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Above API 21 the host activity's status bar is turned white. This changes the activity's
		// window, not the dialog's, and nothing in this class sets it back.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			if (getActivity().getWindow().getStatusBarColor() != Color.WHITE) {
				getActivity().getWindow().setStatusBarColor(Color.WHITE);
			}
		}

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mTitleTxt = (TextView) view.findViewById(R.id.title);
        mBackBtn = (ImageView) view.findViewById(R.id.back);

        mTitleTxt.setText(R.string.homepage_shop);
        mBackBtn.setOnClickListener(this);

        // Runs after the views are bound, since display() configures mTabLayout and mViewPager.
        display();

		return view;
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Goes through onDismiss, so the listener gets the same "close_shop_dialog" notice
                // as on any other dismissal.
                onDismiss(null);
                break;

            default:
                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate, before the dialog object is created, for the
		// frameless MyDialog theme to apply.
		setStyle(STYLE_NO_FRAME, R.style.MyDialog);
	}


	@Override
	public void onStart() {
		super.onStart();

		Window window = getDialog().getWindow();
		// 设置宽高为全屏、靠左。
		window.setGravity(Gravity.LEFT);
		window.setWindowAnimations(R.style.dialog_charge_show);  //设置窗口弹出动画
		// Zero decor padding lets the MATCH_PARENT size below reach the screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		wlp.dimAmount = 0.0f;

		window.setAttributes(wlp);

    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
        // The type "close_shop_dialog" with an empty payload is the only event this class itself
        // sends to the listener.
        if (onRefreshListener !=null) {
            onRefreshListener.onRefresh("close_shop_dialog", "");
        }
	}

    private void display() {

        // Fixed mode with fill gravity splits the width evenly, so each of the four tabs gets a
        // quarter.
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Unselected tabs use the inke_color_13 resource, while the selected tab and its indicator
        // use 0xff333333, an opaque dark grey. The indicator spans only the tab text.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.inke_color_13), 0xff333333);
        mTabLayout.setSelectedTabIndicatorColor(0xff333333);
        mTabLayout.setTabIndicatorFullWidth(false);

        // Pages are added in tab order, and the adapter pairs them with pageTitles by index, so
        // both lists must keep the same order and length.
        ShopZVipFragment zVipFragment = new ShopZVipFragment();
        zVipFragment.setOnRefreshListener(onRefreshListener);
        mFragments.add(zVipFragment);

        ShopVipFragment vipFragment = new ShopVipFragment();
        vipFragment.setOnRefreshListener(onRefreshListener);
        mFragments.add(vipFragment);

		// The car page is the only one not given the refresh listener.
		ShopCarFragment carFragment = new ShopCarFragment();
		mFragments.add(carFragment);

        ShopShowIDFragment showIDFragment = new ShopShowIDFragment();
        showIDFragment.setOnRefreshListener(onRefreshListener);
        mFragments.add(showIDFragment);

        ArrayList<String> pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.zhizunvip));
        pageTitles.add(getString(R.string.viphuiyuan));
		pageTitles.add(getString(R.string.xuankuzuojia));
		pageTitles.add(getString(R.string.zunguilianghao));

        pagerAdapter = new GiftfragmentPagerAdapter(this.getChildFragmentManager(), mFragments);
        pagerAdapter.setPageTitles(pageTitles);
        mViewPager.setAdapter(pagerAdapter);

        // Page 0 is selected before setupWithViewPager, so the tab strip starts on the first tab.
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);

    }

}
