/*
 * Feeds a list widget with mixed search results from a JSONArray, choosing for each row between a
 * room layout and a user layout by its searchtype field. getView inflates a new view on every call
 * and fills it from the row's JSONObject. Its click handlers build a RoomItemData and pass it to
 * the registered OnItemClickListener. The user row's follow button posts a follow or unfollow
 * request through GetHttpTask. On a successful reply it updates both the icon and the row's
 * follower field, so later taps toggle correctly.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.RoomItemData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserItemAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater inflater;

    /**
     * May be null, which getCount reports as zero rows; setData replaces it and refreshes the
     * list.
     */
    private JSONArray data;
    private RoomItemEvent.OnItemClickListener myOnItemClickListener;

    public UserItemAdapter(Context context, JSONArray catlist) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = catlist;
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null when the position is out of range or the entry is not an object, because
        // the JSONException is swallowed.
        JSONObject kindObj = null;
        try {
            kindObj = data.getJSONObject(position);
        } catch (JSONException e) {}
        return kindObj;
    }

    public void setMyOnItemClickListener(RoomItemEvent.OnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        if (data == null) return 0;
        return data.length();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay with an item across setData.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject kindObj = getItem(position);
        // Starts as empty, so a missing searchtype falls through to the user layout.
        String type = "";
        try {
            type = kindObj.getString("searchtype");
        }catch (JSONException e){

        }
        // Only the exact value "room" selects the room layout; every other value is treated as a
        // user.
        if (type.equals("room")) {
            // Inflated with no parent, so a new view is built on every call and the recycled
            // convertView is not used.
            convertView = inflater.inflate(R.layout.search_room_item, null);
            final TextView nickView = (TextView) convertView.findViewById(R.id.tv_nick);
            final ImageView userPortrait = (ImageView) convertView.findViewById(R.id.user_portrait);
            final TextView descText = (TextView) convertView.findViewById(R.id.txt_desc);
            try {
                String roomName = kindObj.getString("roomName");
                final String roomID = kindObj.getString("roomID");
                String cnum = kindObj.getString("cnum");
                String rolenum = kindObj.getString("rolenum");
                String image = kindObj.getString("image");
                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(Utils.dip2px(mContext, 20), 0);
                Glide.with(mContext).load("http://web.sample-live.example" + image).into(userPortrait);

                nickView.setText(roomName);

                // Shown as cnum/rolenum; for example cnum 12 and rolenum 50 gives "12/50".
                descText.setText(cnum + "/" + rolenum);

                // roomID is captured when the row is built, so the click reports the room shown at
                // that time.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomItemData itemData = new RoomItemData();
                        itemData.type = "room";
                        itemData.roomid = roomID;
                        if (myOnItemClickListener != null) {
                            myOnItemClickListener.onItemClick(v, itemData);
                        }
                    }
                });
            } catch (JSONException e) {

            }
        }else{
            convertView = inflater.inflate(R.layout.search_user_item, null);
            try {
                final TextView nickView = (TextView) convertView.findViewById(R.id.tv_nick);
                final ImageView userPortrait = (ImageView) convertView.findViewById(R.id.user_portrait);
                final ImageView genderImg = (ImageView) convertView.findViewById(R.id.img_gender);
                final ImageView levelImg = (ImageView) convertView.findViewById(R.id.img_level);
                final TextView descText = (TextView) convertView.findViewById(R.id.txt_desc);
                final ImageView mAddImg = (ImageView) convertView.findViewById(R.id.img_add);
                final ImageView livingImg = (ImageView) convertView.findViewById(R.id.img_living);
                // If any of these fields is missing, the exception skips everything below, leaving
                // the row without click handlers and with layout defaults.
                nickView.setText(kindObj.getString("nickname"));
                final int follower = kindObj.getInt("follower");
                int uid = kindObj.getInt("uid");
                int zlevel = kindObj.getInt("zlevel");
                int gender = kindObj.getInt("gender");
                int showid = kindObj.getInt("showid");
                final int livestatus = kindObj.getInt("livestatus");
                final int userid = kindObj.getInt("userid");
                String descstr = kindObj.getString("signature");

                // The avatar is looked up by uid, while clicks and follows use userid.
                Glide.with(mContext).load("http://web.sample-live.example/uc_server/avatar.php?uid="+uid)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userPortrait);
                String imgName = "star_" + zlevel;
                // Builds a drawable name such as star_3 for zlevel 3; getIdentifier returns 0 when
                // no drawable has that name.
                levelImg.setImageResource(mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName()));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomItemData itemData = new RoomItemData();
                        itemData.type = "userinfo";
                        // The user id travels in the roomid field, and type "userinfo" tells the
                        // listener how to read it.
                        itemData.roomid = userid +"";
                        itemData.livestatus = livestatus;
                        if (myOnItemClickListener != null) {
                            myOnItemClickListener.onItemClick(v, itemData);
                        }

                    }
                });

                // Any gender value other than 1 shows the female icon.
                if (gender == 1) {
                    genderImg.setImageResource(R.drawable.global_icon_male);
                } else {
                    genderImg.setImageResource(R.drawable.global_icon_female);
                }

                // Only a follower value of 1 changes the icon here; otherwise the layout's own
                // image stays.
                if (follower==1){
                    mAddImg.setImageResource(R.drawable.button_choose_on);
                }
                // livestatus 0 hides the live badge; any other value leaves it as the layout sets
                // it.
                if (livestatus == 0) {
                    livingImg.setVisibility(View.GONE);
                }

                mAddImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String op = "add";
                        try {
                            // Reads follower from kindObj instead of the captured value, so it
                            // reflects toggles already made in onGetCode.
                            if (kindObj.getInt("follower")==1){
                                op = "del";
                            }
                        }catch (JSONException e){

                        }

                        // For example, userid 42 with follower 1 gives "fuid=42&op=del".
                        String postStr = "fuid="+userid+"&op="+op;
                        GetHttpTask http = new GetHttpTask(mContext);
                        http.execute("http://web.sample-live.example/index/show/follow", postStr);
                        http.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                            @Override
                            public void onGetBitmap(Bitmap bm) {

                            }

                            @Override
                            public void onGetCode(String code) {
                                try {
                                    JSONObject object = new JSONObject(code);
                                    // Only status 1 changes anything, and the icon follows the op
                                    // echoed in the reply rather than the op that was sent.
                                    if (object.getInt("status")==1){
                                        if (object.getString("op").equals("add")){
                                            mAddImg.setImageResource(R.drawable.button_choose_on);
                                            // Writing back into kindObj lets the next tap read the
                                            // new state and send the opposite op.
                                            kindObj.put("follower",1);
                                        }else {
                                            mAddImg.setImageResource(R.drawable.button_choose_add);
                                            kindObj.put("follower", 0);
                                        }
                                    }
                                }catch (JSONException e){

                                }
                            }
                        });
                    }
                });

                // A blank signature or the literal text "null" is replaced by a placeholder string
                // resource.
                if (descstr.trim().equals("")||descstr.trim().equals("null")){
                    descstr = mContext.getResources().getString(R.string.shenmeyemeiyou);
                }
                descText.setText(descstr);
            } catch (JSONException e) {

            }
        }

        return convertView;
    }

    /**
     * Replaces the array and redraws every row from it.
     */
    public void setData(JSONArray catlist) {
        this.data = catlist;
        notifyDataSetChanged();
    }


}
