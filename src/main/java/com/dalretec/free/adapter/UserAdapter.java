/*
 * Backs a RecyclerView of user avatars from a list of UserinfoData, with a separate layout for
 * users whose guard value is 1 or 2. getItemViewType picks the view type, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder then loads a circular avatar with Glide and wires
 * a click that passes the user's id to the registered OnMessageClickListener. Users flagged
 * yinshen show a fixed default avatar and are not reported on click. The list is held by
 * reference, so removeItem and removeAllItem edit the caller's list and send per-row
 * notifications.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.RoomItemEvent;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 and removeAllItem does nothing; removeItem
     * and binding expect it set.
     */
    private List<UserinfoData> users;
    private LayoutInflater mInflater;
    /**
     * Optional; when null, avatar clicks do nothing beyond the toast for hidden users.
     */
    private RoomItemEvent.OnMessageClickListener onMessageClickListener;
    private Context mContext;

    public void setOnMessageClickListener(RoomItemEvent.OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    public UserAdapter(Context context,List<UserinfoData> users) {
        this.mInflater = LayoutInflater.from(context);
        this.users = users;
        this.mContext = context;
    }

    /**
     * Swaps the backing list without notifying, so the caller must trigger a refresh itself.
     */
    public void setUsers(List<UserinfoData> users){
        this.users = users;
    }

    /**
     * Removes only the first row whose userid matches and notifies that one index; no match leaves
     * the list as it was.
     */
    public void removeItem(UserinfoData user) {
        for(int i = 0 ; i < users.size() ; i ++ ) {
            if(user.userid == users.get(i).userid ) {
                users.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }

    }

    /**
     * Walks from the last index down, so each removal leaves the lower indexes valid; with 3 rows
     * it removes and notifies 2, then 1, then 0.
     */
    public void removeAllItem(){
        if (users != null) {
            for (int i = (users.size() - 1); i >= 0; i--) {
                users.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        // viewType 1 comes from getItemViewType for guard values 1 or 2; any other type gets the
        // plain layout.
        if(viewType == 1)
        {
            view = mInflater.inflate(R.layout.cell_user_list_guard, parent, false);
            vh = new ItemGuardHolder(view);
        }else{

            view = mInflater.inflate(R.layout.cell_user_list, parent, false);
            vh = new ItemHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder.getItemViewType() == 1) {
            ItemGuardHolder itemHolder = (ItemGuardHolder) holder;
            String avatarUrl = users.get(position).avatar;
            String name = users.get(position).name;
            // Hidden users get the default avatar and no guard badge, even when their guard value
            // is 1 or 2.
            if (users.get(position).yinshen){
                itemHolder.setAvatar("http://web.sample-live.example/uc_server/avatar.php?uid=0");
                itemHolder.mGuardImg.setVisibility(View.GONE);
            }else
            {
                // The random query value changes the URL on every bind, so Glide does not reuse an
                // image cached under an earlier URL.
                String imgUrl = "http://web.sample-live.example" + avatarUrl+ "&r=" + Math.random();
                itemHolder.setAvatar(imgUrl);
                // This holder is created only for guard 1 or 2, so the badge is set for every
                // non-hidden guard user.
                if ((users.get(position).guard == 1)||(users.get(position).guard == 2))
                itemHolder.setGuard(users.get(position).guard);
            }
            // The listener reads the holder's current position, which follows removals without a
            // rebind.
            itemHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; NO_POSITION means the row is gone or
                    // awaiting layout, and the click is dropped.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    if (users.get(position).yinshen){
                        Toast.makeText(mContext, "无法查看神秘人信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (onMessageClickListener != null) {
                        // A userLevel of exactly 50 reports id 0 instead of the user's own id.
                        if (users.get(position).userLevel == 50) {
                            onMessageClickListener.onMessageClick(v, 0);
                        } else {
                            onMessageClickListener.onMessageClick(v, users.get(position).userid);
                        }
                    }
                }
            });
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            // A relative default path, used when avatar is null or empty.
            String avatarUrl = "/uc_server/avatar.php?uid=0";
            if (users.get(position).avatar != null && !users.get(position).avatar.equals("") )
            {
                avatarUrl = users.get(position).avatar;
            }
            String name = users.get(position).name;
            if (users.get(position).yinshen){
                itemHolder.setAvatar("http://web.sample-live.example/uc_server/avatar.php?uid=0");
            }else
            {
                // Unlike the guard row, no random suffix is added, so repeated binds can be served
                // from Glide's cache.
                String imgUrl = "http://web.sample-live.example" + avatarUrl;
                itemHolder.setAvatar(imgUrl);
            }
            // Uses the same click rules as the guard row: hidden users get a toast, and userLevel
            // 50 reports 0.
            itemHolder.userAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    if (users.get(position).yinshen){
                        Toast.makeText(mContext, "无法查看神秘人信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (onMessageClickListener != null) {
                        if (users.get(position).userLevel == 50) {
                            onMessageClickListener.onMessageClick(v, 0);
                        } else {
                            onMessageClickListener.onMessageClick(v, users.get(position).userid);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position){
        // Guard values 1 and 2 select the guard layout (type 1); any other value, including 0,
        // uses type 0.
        if((users.get(position).guard == 1)||(users.get(position).guard == 2))
        {
            return 1;
        }

        return 0;
    }
    @Override
    public int getItemCount() {
        if (users != null) {
            return users.size();
        }
        return 0;
    }

    /**
     * Plain row holder; setAvatar does nothing if the inflated layout has no tv_avatar view.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView userAvatar;


        public ItemHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.tv_avatar);
        }

        public void setAvatar(String avatarUrl) {
            if (userAvatar == null) return;
            Glide.with(mContext).load(avatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userAvatar);
        }

    }

    /**
     * Holder for guard users, adding a badge image that setGuard shows and that is set to GONE for
     * hidden users.
     */
    public class ItemGuardHolder extends RecyclerView.ViewHolder {
        public ImageView userAvatar;
        public ImageView mGuardImg;

        public ItemGuardHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.tv_avatar);
            mGuardImg = (ImageView)itemView.findViewById(R.id.guard_img);
        }

        public void setAvatar(String avatarUrl) {
            if (userAvatar == null) return;
            Glide.with(mContext).load(avatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userAvatar);
        }

        public void setGuard(int guard)
        {
            if (mGuardImg == null) return;
            mGuardImg.setVisibility(View.VISIBLE);
            // guard 2 selects img_guard_portarit_icon; any other value, which here can only be 1,
            // selects the silver variant.
            mGuardImg.setImageResource(guard==2?R.drawable.img_guard_portarit_icon:R.drawable.img_guard_portarit_silver_icon);
        }

    }
}
