/*
 * Lets the user pick song-request users from a list and confirm one request for all picked users.
 * initView wraps mUsers in a DiangeAdapter, whose position-to-Boolean map records each row's
 * selection. The three filter buttons rewrite that map, and jisuanRenshu recounts it into the
 * label. Confirming turns every true position into a userid, builds a song-request Gift and passes
 * both to the OnBaochangInterface callback, then dismisses. The layout and the view field come
 * from BaseFragmentDialog, which calls initView after inflating.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.DiangeAdapter;
import com.dalretec.free.data.Gift;
import com.dalretec.free.data.Userdiange;

import java.util.ArrayList;
import java.util.Map;

public class BaochangDialog extends BaseFragmentDialog implements View.OnClickListener {

	/**
	 * Positions in this list are the keys of the adapter's selection map, which onClick and
	 * jisuanRenshu both index by.
	 */
	private ArrayList<Userdiange> mUsers = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private Button mFullBaochangBtn;
	private Button mGongmaiBaochangBtn;
	private Button mSimaiBaochangBtn;
	private RelativeLayout mRootView;
	private Button mSendGiftBtn;
	private EditText mYaoqiuEditText;
	private DiangeAdapter adapter;



	public void setOnBaochangInterface(OnBaochangInterface onBaochangInterface) {
		this.onBaochangInterface = onBaochangInterface;
	}

	private OnBaochangInterface onBaochangInterface;

	/**
	 * Runs from BaseFragmentDialog.onCreateView once view is inflated. The adapter receives
	 * whatever list mUsers holds at this moment.
	 */
	public void initView() {
		mRootView = (RelativeLayout) view.findViewById(R.id.rootview);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mFullBaochangBtn = (Button) view.findViewById(R.id.btn_baochang_full);
		mGongmaiBaochangBtn = (Button) view.findViewById(R.id.btn_baochang_gongmai);
		mSimaiBaochangBtn= (Button) view.findViewById(R.id.btn_baochang_simai);
		mGiftNumSpinner= (Spinner) view.findViewById(R.id.gift_num);
		mSelectUsernumTxt=(TextView) view.findViewById(R.id.select_usernum);
		mFullBaochangBtn.setOnClickListener(this);
		mGongmaiBaochangBtn.setOnClickListener(this);
		mSimaiBaochangBtn.setOnClickListener(this);
		mRootView.setOnClickListener(this);
		mSendGiftBtn = (Button) view.findViewById(R.id.btn_sure);
		mSendGiftBtn.setOnClickListener(this);
		mYaoqiuEditText = (EditText) view.findViewById(R.id.et_baochang_yaoqiu);
		adapter = new DiangeAdapter(getContext(), mUsers);
		// The adapter calls this hook so the count label is recomputed from its map.
		adapter.setOnQunshuaListener(new DiangeAdapter.onQunshuaListener() {
			@Override
			public void jishuRenshu() {
				jisuanRenshu();
			}
		});
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(adapter);//为RecyclerView添加适配器
	}
	/**
	 * Only swaps the field's reference. The adapter keeps the list it got in initView, so data is
	 * expected before the view is created.
	 */
	public void setData(ArrayList<Userdiange> users){
		this.mUsers=users;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_sure:
			ArrayList<Integer> selectUsers = new ArrayList<>();
			
			for(int i = 0; i < mUsers.size(); i++){
				// Guards a missing map and missing keys, so rows never touched by the adapter
				// count as unselected.
				if(adapter.getMap() != null && adapter.getMap().get(i) != null && adapter.getMap().get(i)) {
					selectUsers.add(mUsers.get(i).userid);
				}
			}
			if (onBaochangInterface != null) {
				// Built locally, not taken from a gift list, and handed straight to the callback.
				Gift gift =new Gift();
				gift.id=172;//  172是创建礼物价格和名字不一样 表示点歌 
				gift.cid="3";
				gift.top=0;
				gift.richgifturl="";
				gift.giftpicact="";
				gift.name="点歌娃娃";
				
				String yaoqiu=mYaoqiuEditText.getText().toString().trim();//要求
				// The count is fixed at 1 per request. Without a listener nothing is sent and the
				// dialog stays open.
				onBaochangInterface.start(gift,selectUsers,1,yaoqiu);
				this.dismiss();
			}
			break;
		case R.id.btn_baochang_full:
			// Only sets rows to true and never clears any, so every user ends up selected.
			for(int i = 0; i < mUsers.size(); i++){
				adapter.setSelectItem(i, true);
			}
			jisuanRenshu();
			break;
		case R.id.btn_baochang_gongmai:
			for(int i = 0; i < mUsers.size(); i++){
				// For types [1, 2, 1], rows 0 and 2 become selected and row 1 is cleared, so the
				// label then shows 2.
				if (mUsers.get(i).type==1) {
					adapter.setSelectItem(i, true);
				}else {
					adapter.setSelectItem(i, false);
				}
			}
			jisuanRenshu();
			break;
		case R.id.btn_baochang_simai:
			for(int i = 0; i < mUsers.size(); i++){
				if (mUsers.get(i).type==2) {
					adapter.setSelectItem(i, true);
				}else {
					adapter.setSelectItem(i, false);
				}
			}
			jisuanRenshu();
			break;
		// Taps not consumed by a child view reach the root layout and close the dialog.
		case R.id.rootview:
			this.dismiss();
			break;
		default:
			break;
		}

	}
	private long jiangeTime = 0;
	public int myuserid = 0;
	private Boolean qunshuaFlag =true;//是否群刷
	private Spinner mGiftNumSpinner;
	private TextView mSelectUsernumTxt;//选择人数
	public void setQunfaFlag(Boolean status) {
		this.qunshuaFlag = status;

	}
	/**
	 * Counts the map entries whose value is true. The same number is shown both as selected users
	 * and as gifts consumed, since each user costs one gift.
	 */
	public void jisuanRenshu(){
		if (adapter!=null) {
			int num=0;
			for (Map.Entry<Integer, Boolean> entry : adapter.getMap().entrySet()) {
	            if (entry.getValue()) {
					num++;
				}
	        }
			
			mSelectUsernumTxt.setText("当前选中歌手："+num+"位 消费点歌娃娃："+num+"个");
		}
	}
	/**
	 * start receives the gift, the selected userids in list order, the count and the trimmed
	 * request text.
	 */
	public interface OnBaochangInterface {
		void start(Gift gift, ArrayList<Integer> selectUsers, int giftnum,
				String yaoqiu);
	}
}
