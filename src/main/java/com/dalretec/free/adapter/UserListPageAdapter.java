/*
 * Binds a list of UserinfoData records to RecyclerView rows, showing each user's nickname, avatar,
 * level badge, VIP badge and admin badge. onBindViewHolder copies the adapter's click and
 * long-press listeners into each holder along with that row's user, so taps and the long-press
 * popup menu report the right user. Users flagged yinshen are shown with their shenmi name and
 * with their levels and avatar zeroed or emptied, and taps on them never reach the item listener.
 * The isViewSimai flag decides which listener a tap goes to, and each holder also reads it when
 * created to show or hide its button.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.components.VideoPopupMenu;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.RoomItemEvent;

import java.util.ArrayList;

public class UserListPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<UserinfoData> datas;
    private RoomItemEvent.OnMessageClickListener myOnItemClickListener;
    private RoomItemEvent.OnLongUserListener onLongUserListener;
    private Boolean flag=false;
    /**
     * Starts false and is public so callers can switch taps to mOnViewSimaiListener. Holders read
     * it at tap time for routing but only at construction for the button's visibility, so a later
     * change affects routing at once and the button only in newly created holders.
     */
    public Boolean isViewSimai=flag;
    private RoomItemEvent.OnMessageClickListener mOnViewSimaiListener;

    public UserListPageAdapter(Context context, ArrayList<UserinfoData> datas) {
        this.mContext = context;
        this.datas = datas;
    }
    public void setMyOnItemClickListener(RoomItemEvent.OnMessageClickListener l) {
        this.myOnItemClickListener = l;
    }
    public void setOnViewSimaiListener(RoomItemEvent.OnMessageClickListener l) {
        this.mOnViewSimaiListener = l;
    }
    public void setOnLongUserListener(RoomItemEvent.OnLongUserListener l) {
        this.onLongUserListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_userlist_item, parent, false);
        return new UserListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserinfoData userinfoData = datas.get(position);
        Log.i("DDuserc:",userinfoData.name);
        UserListItemHolder uholder = (UserListItemHolder) holder;
        // Listeners are reassigned on every bind, so a holder picks up listeners that were set
        // after it was created.
        uholder.setOnCItemClickListener(this.myOnItemClickListener);
        uholder.setOnLongUserListener(this.onLongUserListener);
        uholder.setUserinfoData(userinfoData);
        String nickname = userinfoData.name;
        int level = userinfoData.vlevel;
        int zlevel = userinfoData.zlevel;
        String localAvatar = userinfoData.avatar;
        int redLevel = userinfoData.redVIP;
        int yellowLevel = userinfoData.yellowVIP;
        // For a yinshen user the shenmi name replaces the nickname, and zeroing every level and
        // emptying the avatar later hides the VIP badge and falls back to the default head.
        if (userinfoData.yinshen) {
            nickname = userinfoData.shenmi;
            level = 0;
            zlevel = 0;
            redLevel = 0;
            yellowLevel = 0;
            localAvatar = "";
        }
        uholder.nicknameTxt.setText(nickname);

        // The drawable name is built from a level: a regular user with vlevel 5 gets rich_5, while
        // ishostress 1 with zlevel 3 gets star_3. getIdentifier returns 0 when no drawable by that
        // name exists.
        String levelStr = "rich_" + level;
        if (userinfoData.ishostress == 1) levelStr = "star_" + zlevel;
        int vlevelResId = mContext.getResources().getIdentifier(levelStr, "drawable", mContext.getPackageName());
        uholder.mVLevelImg.setImageResource(vlevelResId);

        // An empty or null avatar, including every yinshen user, skips the Glide load and shows
        // the default head.
        if (localAvatar != null && !localAvatar.equals("")) {
            Glide.with(mContext)
                    .load("http://media.example" + localAvatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(uholder.mAavtarImg);
        } else {
            // Clearing cancels any pending load for this view, so an earlier request made for a
            // reused holder cannot overwrite the default head.
            Glide.with(mContext).clear(uholder.mAavtarImg);
            uholder.mAavtarImg.setImageResource(R.drawable.default_head);
        }

        // Visibility is reset first because the holder may have been bound before. Red VIP takes
        // priority over yellow, and with both at zero (always the case for yinshen) the badge is
        // gone.
        uholder.mVipImage.setVisibility(View.VISIBLE);
        if (redLevel > 0) {
            uholder.mVipImage.setImageResource(R.drawable.vip2);
        } else if (yellowLevel > 0) {
            uholder.mVipImage.setImageResource(R.drawable.vip3);
        } else {
            uholder.mVipImage.setVisibility(View.GONE);
        }
        // Only isadmin values above 1 show a badge, named admin plus the value, so 3 gives admin3;
        // yinshen users never show it.
        if (userinfoData.isadmin > 1 && !userinfoData.yinshen) {
            uholder.mAdminImg.setVisibility(View.VISIBLE);
            String adminStr = "admin" + userinfoData.isadmin;
            int adminResId = mContext.getResources().getIdentifier(adminStr, "drawable", mContext.getPackageName());
            uholder.mAdminImg.setImageResource(adminResId);
        } else {
            uholder.mAdminImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }

    public class UserListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        private RoomItemEvent.OnMessageClickListener myOnItemClickListener;
        private RoomItemEvent.OnLongUserListener onLongUserListener;
        public UserinfoData muserinfoData;
        public TextView nicknameTxt;
        public ImageView mAavtarImg; //头像
        public TextView mSimaiTextView;
        public ImageView mVipImage;
        public ImageView mAdminImg;
        public ImageView mVLevelImg;

        /**
         * The popup is built once per holder on the first long press and then reused. Its
         * userinfoData is replaced before every show, so the menu callback reports the user of the
         * latest long press with the chosen item id, and it checks onLongUserListener only when an
         * item is clicked.
         */
        private void showPopupMenu(View v,UserinfoData u) {
            if (popup == null) {
                popup = new VideoPopupMenu(v.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.admin_user_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (onLongUserListener!=null){
                            onLongUserListener.onUserLongClick(item.getActionView(), popup.userinfoData, item.getItemId());
                        }
                        return true;
                    }
                });
            }
            popup.userinfoData=u;
            popup.show();
        }
        private VideoPopupMenu popup;
        public void setOnCItemClickListener(RoomItemEvent.OnMessageClickListener l) {
            this.myOnItemClickListener = l;
        }
        public void setOnLongUserListener(RoomItemEvent.OnLongUserListener l) {
            this.onLongUserListener = l;
        }
        public UserListItemHolder(View itemView) {
            super(itemView);
            this.nicknameTxt = itemView.findViewById(R.id.tv_nick);
            this.mVipImage = itemView.findViewById(R.id.img_vip);
            this.mAdminImg = itemView.findViewById(R.id.img_admin_icon);
            this.mVLevelImg = itemView.findViewById(R.id.img_level);
            this.mAavtarImg = itemView.findViewById(R.id.user_portrait);
            this.mSimaiTextView = itemView.findViewById(R.id.btn_viewsimai);
            // Evaluated once, against the adapter's isViewSimai at the moment this holder is
            // created.
            this.mSimaiTextView.setVisibility(isViewSimai?View.VISIBLE:View.GONE);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        public void setUserinfoData(UserinfoData u) {
            this.muserinfoData = u;
        }
        @Override
        public void onClick(View v) {
            // With isViewSimai false, a tap sends the user id to the item listener, but a yinshen
            // user gets a short toast instead. With isViewSimai true, only mOnViewSimaiListener
            // receives the id. Both paths depend on a bind having set muserinfoData.
            if (myOnItemClickListener != null) {
                if (!isViewSimai) {
                    if (this.muserinfoData.yinshen) {
                        Toast.makeText(mContext, "无法查看神秘人信息", Toast.LENGTH_SHORT).show();
                    }else
                    myOnItemClickListener.onMessageClick(v, this.muserinfoData.userid);
                }
            }
            if (mOnViewSimaiListener!=null){
                if (isViewSimai){
                    mOnViewSimaiListener.onMessageClick(v, this.muserinfoData.userid);
                }
            }

        }
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no regular click follows it.
            showPopupMenu(v, this.muserinfoData);
            return true;
        }
    }
}
