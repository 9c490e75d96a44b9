/*
 * Builds the hall screen: a row of category tabs in a horizontal scroll view, a ViewPager with one
 * list fragment per category, a search button and a looping advert banner. onCreateView finds the
 * views, then getCategorys builds a fixed category list and displayCategory turns each entry into
 * a tab and a matching HallListPageFragment at the same index. Tab clicks and page swipes both go
 * through selectedTab, which restyles the tabs and scrolls the strip, keeping the scroll position
 * in offset. The banner is filled from an HTTP response parsed into jsonArray, which the banner
 * adapter and its click handler both read.
 */
package com.dalretec.free.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.dalretec.free.R;
import com.dalretec.free.SearchActivity;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.data.RoomCategory;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HallFragment extends Fragment {

    private View mview;
    private LinearLayout categoryTitleContainer;
    private List<RoomCategory> roomCategories;
    private List<HallTitleComponent> hallTitleComponents;
    private ViewPager listPager;
    private List<Fragment> mFragments;
    private GiftfragmentPagerAdapter pagerAdapter;
    private HorizontalScrollView titleScrollView;
    private ImageView searchBtn;
    private HallClick hallClick;
    /**
     * Parsed advert list, which the banner's click listener reads by position.
     */
    private JSONArray jsonArray;
    private RollPagerView mAdvRollPagerView;

    public HallFragment(){

    }
    /**
     * Scroll position of the tab strip as requested by selectedTab; it changes only there, by the
     * amounts passed to smoothScrollBy, and is not read back from the view.
     */
    private int offset = 0;
    private int scrollViewWidth = 0 ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.main_hall_index,container,false);

        categoryTitleContainer = (LinearLayout)mview.findViewById(R.id.category_title_container);

        listPager = (ViewPager)mview.findViewById(R.id.list_pager);
        mFragments = new ArrayList<>();
        titleScrollView = (HorizontalScrollView)mview.findViewById(R.id.title_scroll_view);
        // Needs listPager, mFragments, categoryTitleContainer and titleScrollView assigned first,
        // since displayCategory uses all four.
        getCategorys();
        searchBtn = (ImageView)mview.findViewById(R.id.img_search);
        hallClick = new HallClick();
        searchBtn.setOnClickListener(hallClick);
        mAdvRollPagerView = (RollPagerView)mview.findViewById(R.id.adv_roll_pager_view);
        loadAdvs();
        return mview;
    }

    // 加载广告
    private void loadAdvs(){
        // A blank response hides the banner; otherwise it is parsed as an array of objects
        // carrying "image" and "url", and a parse failure leaves the banner without an adapter.
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responde) {
                if(!responde.trim().equals("")){
                    try {
                        jsonArray = new JSONArray(responde.trim());
                        TestLoopAdapter testLoopAdapter = new TestLoopAdapter(mAdvRollPagerView);
                        // setAdvs comes first because getRealCount calls advs.length() and would
                        // fail on null.
                        testLoopAdapter.setAdvs(jsonArray);
                        mAdvRollPagerView.setAdapter(testLoopAdapter);
                        mAdvRollPagerView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                try {
                                    String url = jsonArray.getJSONObject(position).getString("url");
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    // Only http and https links are opened; any other scheme, or
                                    // none, since getScheme then returns null, makes the tap do
                                    // nothing.
                                    if (!"http".equals(content_url.getScheme()) && !"https".equals(content_url.getScheme())) {
                                        return;
                                    }
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } catch (JSONException e) {

                                }
                            }
                        });
                    } catch (JSONException e) {

                    }

                }else{
                    mAdvRollPagerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        getHttpTask.execute("https://web.hallserver.example/index/show/getappadv","");
    }

    private RoomCategory createRoomCategory(int cateoryID,String categoryName,String type){
        RoomCategory roomCategory = new RoomCategory();
        roomCategory.cateoryID = cateoryID;
        roomCategory.categoryName = categoryName;
        roomCategory.type = type;
        return roomCategory;
    }
    /**
     * List order is both tab order and page order. Each category's id and type go to its list
     * page, where type "" gives the sectioned list, "mobile" a one-column grid and any other type
     * a two-column grid.
     */
    private void getCategorys(){
        roomCategories = new ArrayList<>();
        roomCategories.add(createRoomCategory(0,getString(R.string.tuijian),""));
        roomCategories.add(createRoomCategory(2,getString(R.string.duorenyule),"duocate"));
        roomCategories.add(createRoomCategory(3,getString(R.string.shouji),"duocate"));
        roomCategories.add(createRoomCategory(0,"手机","mobile"));
        displayCategory();
    }
    /**
     * Styles only tab index as selected, then scrolls the strip just enough that the tab's left
     * and right edges, taken relative to categoryTitleContainer, lie between offset and offset
     * plus the strip width.
     */
    private void selectedTab(int index){
        for(int i=0;i<hallTitleComponents.size();i++){
            hallTitleComponents.get(i).clearSelected();
        }
        hallTitleComponents.get(index).setSelected();

        scrollViewWidth = titleScrollView.getWidth();
        // Example: width 300, offset 0, tab right 420: the strip scrolls by 120 and offset becomes
        // 120.
        if(scrollViewWidth+offset<hallTitleComponents.get(index).getRight()){
            titleScrollView.smoothScrollBy(hallTitleComponents.get(index).getRight()-(scrollViewWidth+offset),0);
            offset+=hallTitleComponents.get(index).getRight()-(scrollViewWidth+offset);
        }
        // Example: with offset 120, a tab whose left edge is 80 scrolls the strip by -40, leaving
        // offset 80.
        if(offset>hallTitleComponents.get(index).getLeft()){
            titleScrollView.smoothScrollBy(hallTitleComponents.get(index).getLeft()-offset,0);
            offset+=hallTitleComponents.get(index).getLeft()-offset;
        }
    }

    /**
     * Tabs and pages are made in the same loop, so tab i and page i always belong to category i;
     * the tab's index field is how its click listener picks both.
     */
    private void displayCategory(){
        hallTitleComponents = new ArrayList<>();
        for(int i = 0 ;i<roomCategories.size();i++){
            HallTitleComponent component = new HallTitleComponent(getContext());
            component.index = i;
            component.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab(((HallTitleComponent)v).index);
                    listPager.setCurrentItem(((HallTitleComponent)v).index);
                }
            });
            component.setRoomCategory(roomCategories.get(i));
            categoryTitleContainer.addView(component);
            hallTitleComponents.add(component);
            HallListPageFragment hallListPageFragment = new HallListPageFragment();
            // Must come before the page's onCreateView, which chooses its layout from type.
            hallListPageFragment.setParam(roomCategories.get(i).type,roomCategories.get(i).cateoryID);
            mFragments.add(hallListPageFragment);
            if(i == 0){
                component.setSelected();
            }
        }
        pagerAdapter= new GiftfragmentPagerAdapter( getChildFragmentManager(),
                mFragments);
        listPager.setAdapter(pagerAdapter);

        listPager.setCurrentItem(0);
        // Before layout, widths and edges are still 0, so this call only restyles tab 0 and
        // neither scroll branch fires.
        selectedTab(0);
        // A tab click runs selectedTab and then setCurrentItem, which fires onPageSelected when
        // the page changes; if the tab fits in the strip, the second selectedTab finds it already
        // inside the window and does not scroll again.
        listPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    private class HallClick implements View.OnClickListener {
        @Override
        public void onClick(View v){
            if(v.getId() == R.id.img_search){
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        }
    }
    /**
     * getRealCount is the number of adverts; getView makes a full-size, stretched image for the
     * advert at position.
     */
    private class TestLoopAdapter extends LoopPagerAdapter {
        private JSONArray advs;
        public TestLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }
        public void setAdvs(JSONArray advs){
            this.advs = advs;
        }
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            try {
                // The server path is appended to a fixed host; a missing "image" key still returns
                // an empty ImageView.
                String path = advs.getJSONObject(position).getString("image");
                Glide.with(getContext()).asBitmap().load("http://web.hallserver.example"+path).into(view);
            } catch (JSONException e) {

            }
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
        @Override
        public int getRealCount() {
            return advs.length();
        }
    }
}
