/*
 * Rank tab page with four rows: shop, room ranking and week star each open their own dialog, and
 * the activity row hands a web page to whatever app handles a view intent. The view is inflated
 * once and reused on later onCreateView calls, and no data is loaded here.
 */
package com.dalretec.free.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalretec.free.R;
import com.dalretec.free.dialog.RoomRankListDialog;
import com.dalretec.free.dialog.ShopDialog;
import com.dalretec.free.dialog.WeekStarDialog;

public class RankFragment extends Fragment implements View.OnClickListener{
    private View mview;
    private final String TAG = "rank";
    private RelativeLayout mMyShopBtn,mRankBtn,mWeekStarBtn,mHuodongBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lookups and listeners are set only on first inflation; the cached view keeps them.
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_rank, container, false);
            mMyShopBtn = (RelativeLayout) mview.findViewById(R.id.btn_shop);
            mMyShopBtn.setOnClickListener(this);

            mRankBtn = (RelativeLayout) mview.findViewById(R.id.btn_rank);
            mRankBtn.setOnClickListener(this);

            mWeekStarBtn = (RelativeLayout) mview.findViewById(R.id.btn_weekstar);
            mWeekStarBtn.setOnClickListener(this);
            mHuodongBtn = (RelativeLayout) mview.findViewById(R.id.btn_huodong);
            mHuodongBtn.setOnClickListener(this);
        }

        return mview;
    }

    @Override
    public void onClick(View view) {
        // Each id matches one registered row; any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_shop:
                ShopDialog shopDialog = new ShopDialog();
                shopDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.btn_rank:
                RoomRankListDialog mRoomRankListDialog = new RoomRankListDialog();
                mRoomRankListDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.btn_weekstar:
                WeekStarDialog mWeekStarDialog = new WeekStarDialog();
                mWeekStarDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.btn_huodong:
                // Implicit VIEW intent with a web URI; if no installed app can handle it,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://web.liveshow.example/mobile/huodong/duanwu");
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }
}
