/*
 * Shows one page of gifts in a grid and reports taps. setData must supply the list before
 * onCreateView, which builds the adapter from it once and caches the inflated view for later
 * calls. A tap notifies the listener, clears the shade on the first grid cell, then has the
 * adapter mark the tapped cell and records that gift as selectedGift.
 */
package com.dalretec.free.components;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GridGiftAdapter;
import com.dalretec.free.data.Gift;
import com.dalretec.free.events.RoomItemEvent;

import java.util.ArrayList;

public class GiftPageFragment extends Fragment{

	private GridView giftGridView;
	private GridGiftAdapter gridGiftAdapter;
	private ArrayList<Gift> gifts;
	private View mview;
	private RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener;

	public void setOnGiftItemClickListener(RoomItemEvent.OnGiftItemClickListener listener){
		this.onGiftItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (mview == null) {
			mview = inflater.inflate(R.layout.layout_gift_page, container, false);
			giftGridView = mview.findViewById(R.id.grid_gifts);
			gridGiftAdapter = new GridGiftAdapter(gifts,mview.getContext());
			giftGridView.setAdapter(gridGiftAdapter);

			giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l){
					if (onGiftItemClickListener != null) {
						// The listener hears of the tap before any selection state changes.
						onGiftItemClickListener.onGiftItemClick(view,gifts.get(i));
					}
					updateItem(0);
					gridGiftAdapter.updateItem(i,view);
					gridGiftAdapter.selectedGift = gifts.get(i);
				}
			});
		}
		return mview;
	}

	public void unSelected(){
		if (gridGiftAdapter != null) {
			gridGiftAdapter.unSelected();
		}
	}

	public void setData(ArrayList<Gift> gifts) {
		this.gifts = gifts;
	}

	/**
	 * Clears the background of the gift_wall_item_shade view in the cell at position, but only
	 * while the grid is scrolled to its top; when getFirstVisiblePosition is above zero it returns
	 * without changes.
	 */
	private void updateItem(int position) {
		if (giftGridView == null) return;
		int visibleFirstPosi = giftGridView.getFirstVisiblePosition();
		if (visibleFirstPosi > 0) return;
		View view = giftGridView.getChildAt(position - visibleFirstPosi);
		View selectView = view.findViewById(R.id.gift_wall_item_shade);
		if (selectView != null) {
			// Uses setBackground from Android N upward and setBackgroundDrawable below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				selectView.setBackground(null);
			} else {
				selectView.setBackgroundDrawable(null);
			}
		}
		Log.e("aaaaa",view.toString());
	}
}
