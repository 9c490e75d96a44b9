/*
 * Shows entries from a JSONArray in a list adapter, inflating a new row on every getView call.
 * Each row gets the nickname, a circle-cropped avatar loaded by uid through Glide, and a different
 * badge when shouhutype is 2; the divider is hidden on the first row. setData swaps the array and
 * calls notifyDataSetChanged so the list rebinds.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardAdapter extends BaseAdapter {
    private JSONArray data;
    private LayoutInflater inflater = null;
    private Context mContext;

    public GuardAdapter(Context context, JSONArray array) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        data = array;
    }

    @Override
    public JSONObject getItem(int i) {
        // Returns null when the index is out of range or the element is not an object, because the
        // JSONException is swallowed.
        JSONObject obj = null;
        try {
            obj = data.getJSONObject(i);
        } catch (JSONException e) {

        }
        return obj;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so setData(null) shows an empty list.
        return data == null ? 0 : data.length();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.guard_list_item, null);
        JSONObject item = getItem(i);
        try {
            TextView name = view.findViewById(R.id.tv_name);
            ImageView logo = view.findViewById(R.id.iv_head);

            ImageView type = view.findViewById(R.id.iv_guard_type);
            View division = view.findViewById(R.id.division);
            name.setText(item.getString("nickname"));
            // shouhutype, uid and nobleLevel must all be ints: getInt throws otherwise, and the
            // divider, badge and avatar steps are skipped for that row.
            int gtype = item.getInt("shouhutype");
            int uid = item.getInt("uid");
            int nobleLevel = item.getInt("nobleLevel");
            if (i == 0) {
                division.setVisibility(View.GONE);
            }
            // Any other type keeps whatever image the inflated layout defines.
            if (gtype == 2) {
                type.setImageResource(R.drawable.pop_guard_silver_online);
            }

            Glide.with(mContext).load("http://web.media-host.example/uc_server/avatar.php?uid=" + uid).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(logo);

        } catch (JSONException e) {

        }


        return view;
    }

    public void setData(JSONArray array) {

        data = array;
        notifyDataSetChanged();
    }


}
