/*
 * Adapts a JSONArray of game entries to list views. getView inflates game_item_view or reuses a
 * view, keeping its child views in a ViewHolder stored in the view's tag. It reads each entry's
 * image and gamename, loads the image with rounded corners through Glide, and sends clicks with
 * the entry's JSONObject to the listener from setOnGameClickListener. getCount treats a null array
 * as empty.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureAdapter extends BaseAdapter {

	private Context context;
	private RoomItemEvent.OnGameClickListener onGameClickListener;

	public void setOnGameClickListener(RoomItemEvent.OnGameClickListener onGameClickListener) {
		this.onGameClickListener = onGameClickListener;
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.length() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Returns null when the position holds no JSONObject, because the JSONException is
			// swallowed.
			jsonObject = pictures.getJSONObject(position);
		} catch (JSONException e) {
		}

		return jsonObject;
	}

	private JSONArray pictures;

	public PictureAdapter(JSONArray jsonArray, Context context) {
		this.context = context;
		this.pictures = jsonArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View view;
		// A null convertView means nothing can be reused, so a new view is inflated and its
		// children cached in the tag; otherwise the cached holder is read back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.game_item_view, null);
			viewHolder.image = (ImageView) view.findViewById(R.id.iv_game);
			viewHolder.title = (TextView) view.findViewById(R.id.game_name_tv);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// If an entry lacks image or gamename, the exception skips the image, title and click
		// setup, so a reused view keeps the previous entry's content and listener.
		try {
			final JSONObject jsonObject = pictures.getJSONObject(position);
			String image_url = jsonObject.getString("image");
			String game_name = jsonObject.getString("gamename");

			RoundedCornersTransformation transformation = new RoundedCornersTransformation(
					Utils.dip2px(context, 6.0F), 0);
			int size = Utils.dip2px(context, 50.0F);
			RequestBuilder<Bitmap> original = Glide.with(context).asBitmap();
			RequestOptions override = new RequestOptions().override(size, size);
			// The image path is appended to a fixed host prefix and rounded with a corner radius
			// of Utils.dip2px(context, 6).
			original.apply(RequestOptions.bitmapTransform(transformation)).load("http://media.example"+image_url)
					.into(viewHolder.image);
			viewHolder.title.setText(game_name);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGameClickListener.onItemClick(v, jsonObject);
				}
			});
		} catch (JSONException e) {

		}
		return view;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
