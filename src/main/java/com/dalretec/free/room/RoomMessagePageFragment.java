/*
 * Hosts the room's chat list. Messages are appended to a list backing a MessageAdapter, and the
 * RecyclerView follows new items only while the user is already at the bottom. When the user has
 * scrolled up, a NewMessageTipLayout is created lazily in the root RelativeLayout and counts
 * unseen messages; tapping it jumps to the end and resets the count. initEvent may run before or
 * after the view is built, and isListener covers both orders. Before the view exists the list is
 * capped here instead of going through the adapter.
 */
package com.dalretec.free.room;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalretec.free.R;
import com.dalretec.free.RoomActivity;
import com.dalretec.free.adapter.MessageAdapter;
import com.dalretec.free.adapter.SpaceMessageItemDecoration;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.jiekou.HongbaoCaiInterface;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomMessagePageFragment extends Fragment {

    private RecyclerView messageList;
    private MessageAdapter messageAdapter;
    /**
     * Passed to the adapter's constructor; addMessage appends here and then reports a new last
     * item to the adapter.
     */
    private List<JSONObject> messages = new ArrayList<>();
    private NewMessageTipLayout mNewMessageTipLayout;
    private RoomActivity.UserinfoClick userinfoClick;
    private HongbaoCaiInterface mHongbaoCaiInterface;
    private boolean isListener = false;
    private RelativeLayout mRootView;

    /**
     * Cap used only while no adapter exists: above 200 entries the oldest 100 are dropped.
     */
    private int maxMessageLenght = 200;
    public RoomMessagePageFragment(){

    }

    private View mview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The built view is cached, so the adapter and its listeners are created only once per
        // fragment.
        if(null == mview){

            View v = inflater.inflate(R.layout.room_content_recyclerview,container,false);

             mview = v;

            messageList = (RecyclerView)v.findViewById(R.id.imessage_list);
            messageAdapter = new MessageAdapter(getContext(),messages);
            mRootView = (RelativeLayout)v.findViewById(R.id.page_rootview);

            messageAdapter.roomType = 2;

            // When the adapter reports that its clear has finished, the list is scrolled to the
            // last item.
            messageAdapter.setOnClearListListener(new RoomItemEvent.OnClearListListener() {
                @Override
                public void onFinish() {
                        toScroolBotton();
                }
            });

            messageList.setLayoutManager(new LinearLayoutManager(this.getContext()));
            messageList.setAdapter(messageAdapter);
            // Spacing between messages is 5 dp converted to pixels for the screen density.
            messageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(),5)));

            // Listeners are attached here only if initEvent already supplied them; otherwise
            // initEvent attaches them once the adapter exists.
            if(!isListener && null != userinfoClick){

                messageAdapter.setOnMessageClickListener(userinfoClick);
                messageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
                isListener = true;
            }
        }

        return mview;
    }

    public void initEvent(RoomActivity.UserinfoClick userinfoClick,HongbaoCaiInterface mHongbaoCaiInterface){
        this.userinfoClick = userinfoClick;
        this.mHongbaoCaiInterface = mHongbaoCaiInterface;
        // Without an adapter the listeners are only stored, for onCreateView to attach.
        if(messageAdapter != null){
            isListener = true;
            messageAdapter.setOnMessageClickListener(userinfoClick);
            messageAdapter.setOnHongbaoCaiInterface(this.mHongbaoCaiInterface);
        }
    }

    public void addMessage(JSONObject model)
    {
        messages.add(model);
        if(messageAdapter != null){
            // The new message is the last item, at position item count minus one.
            messageAdapter.notifyItemInserted(messageAdapter.getItemCount()-1);
            clearAdapter();
            if(isVisBottom(messageList)){ //处于底部
                messageList.scrollToPosition(messageAdapter.getItemCount()-1);
                if(null != mNewMessageTipLayout){
                    if(mNewMessageTipLayout.getVisibility() == View.VISIBLE){
                        mNewMessageTipLayout.setVisibility(View.GONE);
                    }
                }

                // At the bottom the user sees the message, so the unseen count starts over.
                newMessageCount = 0;

            }else {
                if(mNewMessageTipLayout == null){
                    // Created on the first message that arrives while scrolled up, then reused and
                    // only shown or hidden.
                    mNewMessageTipLayout = new NewMessageTipLayout(this.getContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dimens_dip_10);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Pinned to the bottom-left of the root, with 10 dip on the left and 60 dip
                    // above the bottom.
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimens_dip_60);
                    mRootView.addView(mNewMessageTipLayout,params);
                    mNewMessageTipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageList.scrollToPosition(messageAdapter.getItemCount()-1);
                            mNewMessageTipLayout.setVisibility(View.GONE);
                            newMessageCount = 0;
                        }
                    });
                }

                // Example: three messages arriving while scrolled up produce the text "3条新消息".
                newMessageCount ++;

                mNewMessageTipLayout.setText(newMessageCount + "条新消息");
                mNewMessageTipLayout.setVisibility(View.VISIBLE);
            }

        }else {
            // Example: at 201 messages the loop removes the first 100, leaving the newest 101.
            if(messages.size() > maxMessageLenght){
                for(int i = 0; i < maxMessageLenght / 2;i++){
                    messages.remove(0);
                }
            }
        }
    }

    public void clearAdapter(){
        if(null != messageAdapter){
            messageAdapter.clear();
        }
    }
    public void toScroolBotton(){
        if(null != messageAdapter){
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    private int newMessageCount = 0;

    /**
     * Counts as bottom when offset plus extent comes within 10 units of range; for example range
     * 2000, extent 800 and offset 1195 gives 1995, which is at least 1990, so true.
     */
    private boolean isVisBottom(RecyclerView recyclerView) {
        if(null == recyclerView){
            return false;
        }


        //滑动的距离
        int offset = recyclerView.computeVerticalScrollOffset();
        //可见区域的高度
        int extent = recyclerView.computeVerticalScrollExtent();
        //内容的总高度
        int range = recyclerView.computeVerticalScrollRange();

        if (offset + extent >= range-10) //处于底部
        {
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Does nothing before the view exists; otherwise the adapter's clearAll decides what is
     * removed.
     */
    public void clearAllMessage(){
        if(null != messageAdapter){
            messageAdapter.clearAll();
        }
    }

}
