/*
 * Builds search results from one JSONArray: element 0 is an array of live rooms, element 1 stands
 * for a heading, and later elements are user objects. getItemViewType returns the position, so
 * onCreateViewHolder gives position 0 a nested horizontal grid filled by UserGridAdapter, position
 * 1 a heading, and every later position a user row. Room and user clicks become RoomItemData
 * passed to the listener from setMyOnItemClickListener. A user row's add button sends a follow or
 * unfollow request through GetHttpTask and updates the row from the reply.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Set once position 0 has been bound. Later binds of position 0 leave its nested grid, adapter
     * and decoration as they are, so the decoration is not added a second time.
     */
    private Boolean flag = false;
    private JSONArray datas;

    private RoomItemEvent.OnItemClickListener myOnItemClickListener;

    public SearchFragmentAdapter(Context context, JSONArray data) {
        mContext = context;
        datas = data;
    }

    public void setMyOnItemClickListener(RoomItemEvent.OnItemClickListener listener) {
        myOnItemClickListener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType equals the position, so every position from 2 onward has a type of its own, and
        // a user holder is reused only for the same position.
        if (viewType==0) {

            final View view = LayoutInflater.from(mContext).inflate(R.layout.search_live_item, parent, false);
            holder = new SearchItemHolder(view);
        } else if (viewType==1){
            final View view = LayoutInflater.from(mContext).inflate(R.layout.search_user_title_item, parent, false);
            holder = new TuijianUserItemHolder(view);
        } else {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.search_user_item, parent, false);
            holder = new UserItemHolder(view);
        }
        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (position==0) {
            SearchItemHolder itemHolder = null;
            if (!flag) {
                itemHolder = (SearchItemHolder) holder;
                itemHolder.tvTitle.setText(R.string.tuijian);
                try {
                    // Element 0 of datas must be a JSONArray of live rooms; if it is not, the
                    // JSONException skips the grid setup but flag is still set.
                    final JSONArray livedatas = datas.getJSONArray(position);
                    UserGridAdapter adapter = new UserGridAdapter(mContext, livedatas);

                    adapter.setOnItemClickListener(new UserGridAdapter.OnCItemClickListner() {
                        @Override
                        public void onItemClick(View view, int position) {

                            try {
                                // This position belongs to the nested grid, so it indexes
                                // livedatas. roomID and roomName are read as strings, and any
                                // failure is dropped without notifying the listener.
                                final JSONObject jsonObject = livedatas.getJSONObject(position);
                                RoomItemData roomItemData = new RoomItemData();
                                roomItemData.roomid = jsonObject.getString("roomID");
                                roomItemData.roomname = jsonObject.getString("roomName");
                                if (myOnItemClickListener!=null) {
                                    myOnItemClickListener.onItemClick(view, roomItemData);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Two spans in a horizontal grid lay the rooms out in two rows that scroll
                    // sideways.
                    GridLayoutManager manager = new GridLayoutManager(mContext, 2 );
                    manager.setOrientation(GridLayoutManager.HORIZONTAL);
                    itemHolder.recyclerView.setLayoutManager(manager);
                    itemHolder.recyclerView.setAdapter(adapter);
                    itemHolder.recyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(mContext, 6.0F), 3));
                } catch (JSONException e) {}

                flag = true;
            }
        } else if (position==1) {
            TuijianUserItemHolder itemHolder = (TuijianUserItemHolder) holder;
            itemHolder.tvTitle.setText(R.string.search_jinrituijian);
        } else {
            final UserItemHolder userItemHolder = (UserItemHolder) holder;
            try {
                // Every field must be present: a missing one throws, and the rest of this row's
                // views are not updated for this bind.
                final JSONObject itemData = datas.getJSONObject(position);
                final int userid = itemData.getInt("userid");
                final int follower = itemData.getInt("follower");
                final String nickname = itemData.getString("nickname");
                final int uid = itemData.getInt("uid");
                final int zlevel = itemData.getInt("zlevel");
                final int gender = itemData.getInt("gender");
                final int showid = itemData.getInt("showid");
                final int livestatus = itemData.getInt("livestatus");
                String signature = itemData.getString("signature");

                userItemHolder.nicknameTxt.setText(nickname);

                // The avatar is requested by uid, not userid, and cropped to a circle.
                Glide.with(mContext).load("http://media.example/uc_server/avatar.php?uid="+uid).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userItemHolder.mAavtarImg);
                String levelimg = "star_"+zlevel;
                // Uses the same name lookup as the level stars in NearbyGridAdapter, so zlevel 5
                // gives star_5, and getIdentifier returns 0 if no drawable has that name.
                int resID = mContext.getResources().getIdentifier(levelimg, "drawable", mContext.getPackageName());
                userItemHolder.mVLevelImg.setImageResource(resID);
                // Gender 1 shows the male icon; any other value, including 0, shows the female
                // icon.
                if (gender==1) {
                    userItemHolder.mGenderImg.setImageResource(R.drawable.global_icon_male);
                }else{
                    userItemHolder.mGenderImg.setImageResource(R.drawable.global_icon_female);
                }
                if (follower==1) {
                    userItemHolder.mAddImg.setImageResource(R.drawable.button_choose_on);
                } else {
                    userItemHolder.mAddImg.setImageResource(R.drawable.button_choose_add);
                }
                if (livestatus==0) {
                    userItemHolder.mLivingImg.setVisibility(View.GONE);
                } else {
                    userItemHolder.mLivingImg.setVisibility(View.VISIBLE);
                }
                // The holder reports its layout position, which this listener ignores; it sends
                // the userid, nickname and livestatus captured at bind time, tagged with type
                // userinfo.
                userItemHolder.setOnCItemClickListener(new UserGridAdapter.OnCItemClickListner() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (myOnItemClickListener!=null) {
                            RoomItemData roomItemData = new RoomItemData();
                            roomItemData.type = "userinfo";
                            roomItemData.roomid = userid+"";
                            roomItemData.roomname = nickname;
                            roomItemData.livestatus = livestatus;
                            myOnItemClickListener.onItemClick(view, roomItemData);
                        }
                    }
                });
                userItemHolder.mAddImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String op = "add";
                        try {
                            // follower is read at click time from itemData, which the reply
                            // handler below updates, so each click sends the opposite of the last
                            // confirmed state: 1 sends del, any other value sends add.
                            if(itemData.getInt("follower")==1) {
                                op = "del";
                            }
                        } catch (JSONException e) {
                        }
                        // For example, userid 42 that is currently followed gives fuid=42&op=del.
                        String params = "fuid="+userid+"&op="+op;
                        GetHttpTask getHttpTask = new GetHttpTask(mContext);
                        getHttpTask.execute("http://media.example/index/show/follow", params);
                        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                            @Override
                            public void onGetBitmap(Bitmap bitmap) {

                            }

                            @Override
                            public void onGetCode(String code) {
                                try {
                                    JSONObject json = new JSONObject(code);
                                    // The string passed to onGetCode is parsed as JSON, and the
                                    // row changes only when status is 1. Its new state follows the
                                    // op named in the reply, and itemData.follower is updated too
                                    // so the next click sends the other op.
                                    if (json.getInt("status")==1) {
                                        if(json.getString("op").equals("add")) {
                                            itemData.put("follower", 1);
                                            userItemHolder.mAddImg.setImageResource(R.drawable.button_choose_on);
                                        }else{
                                            itemData.put("follower", 0);
                                            userItemHolder.mAddImg.setImageResource(R.drawable.button_choose_add);
                                        }

                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });


                    }
                });
                // A blank signature, or the literal text null, is replaced by a fixed string
                // resource.
                if (signature.trim().equals("")||signature.trim().equals("null")) {
                    signature = mContext.getResources().getString(R.string.shenmeyemeiyou);
                }
                userItemHolder.mDescTxt.setText(signature);
            } catch (JSONException e) {}
        }
    }



    public int getItemViewType(int position) {
        return position;
    }

    public int getItemCount() {
        // The two section entries are counted too, so n users give a count of n + 2.
        return datas.length();
    }


    public class SearchItemHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView tvTitle;
        public SearchItemHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    public class TuijianUserItemHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TuijianUserItemHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public class UserItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView nicknameTxt;
        public ImageView mGenderImg;
        public ImageView mVLevelImg;
        public TextView mDescTxt;
        public ImageView mAavtarImg;
        public ImageView mAddImg;
        public ImageView mLivingImg;
        /**
         * Separate from the adapter's own listener field of the same name; onBindViewHolder sets
         * it on every bind of a user row.
         */
        private UserGridAdapter.OnCItemClickListner myOnItemClickListener;

        public UserItemHolder(View itemView)
        {
            super(itemView);
            nicknameTxt = (TextView) itemView.findViewById(R.id.tv_nick);
            mGenderImg = (ImageView) itemView.findViewById(R.id.img_gender);
            mVLevelImg = (ImageView) itemView.findViewById(R.id.img_level);
            mDescTxt = (TextView) itemView.findViewById(R.id.txt_desc);
            mAavtarImg = (ImageView) itemView.findViewById(R.id.user_portrait);
            mAddImg = (ImageView) itemView.findViewById(R.id.img_add);
            mLivingImg = (ImageView) itemView.findViewById(R.id.img_living);
            itemView.setOnClickListener(this);
        }

        public void setOnCItemClickListener(UserGridAdapter.OnCItemClickListner listener) {
            myOnItemClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (myOnItemClickListener!=null) {
                // getLayoutPosition gives the row's position in the current layout.
                myOnItemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }
}
