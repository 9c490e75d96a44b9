/*
 * Shows a bottom-sheet dialog with the details of one hongbao, fetched from the server by its
 * hongbaoid. onCreateView binds the views and starts getData(), so hongbaoid must be set before
 * the dialog is shown. When the reply arrives, the callback fills the header (avatar, nickname,
 * tip text and counts). It then puts a HongbaoListAdapter over the returned list into the
 * RecyclerView.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.adapter.HongbaoListAdapter;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoListDialog extends DialogFragment implements View.OnClickListener{

    private RecyclerView mHongbaoList;
    private TextView mMoneyTextView;
    private TextView mTitleTxt;
    private ImageView mBackBtn;
    public int userid;
    /**
     * Read once by getData(), so the request carries whatever value this field holds when the view
     * is created.
     */
    public int hongbaoid;
    private ImageView mAvatarImageView;
    private TextView mNicknameTextView;
    private TextView mHongbaoNumTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_hongbao_list, container, false);
        mMoneyTextView = view.findViewById(R.id.tv_money);
        mAvatarImageView = view.findViewById(R.id.iv_avatar);
        mNicknameTextView = view.findViewById(R.id.tv_nickname);
        mHongbaoNumTextView = view.findViewById(R.id.tv_hongbaoshu);
        mHongbaoList = view.findViewById(R.id.hongbao_list);

        mTitleTxt = view.findViewById(R.id.title);
        mBackBtn = view.findViewById(R.id.back);
        mTitleTxt.setText("红包记录");
        mBackBtn.setOnClickListener(this);
        getData();

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back) {
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Anchored to the bottom edge at full width and a height of 300 through Utils.dip2px, with
        // no dimming behind it.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = Utils.dip2px(getContext(), 300);
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
    }


    private void getData() {
        GetHttpTask task = new GetHttpTask(this.getContext());
        // The random r parameter makes every request's query string different, even for the same
        // hongbaoid.
        task.execute("http://api.example/index/hongbao/hongbaoList", "hongbaoid=" + this.hongbaoid + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // The reply can arrive after the dialog was dismissed and detached. With no
                // context, neither the views nor Glide can be used, so the reply is dropped.
                if (getContext() == null) return;
                try {
                    JSONObject json = new JSONObject(code.trim());
                    // Only a status of 1 fills the views; any other status leaves the layout as
                    // inflated.
                    if(json.getInt("status")==1){
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        // The value is not kept, but a missing key still throws here. Every key is
                        // read before any view is touched, so a missing or mistyped field makes
                        // the JSONException skip the whole update rather than leave the views half
                        // filled.
                        dataJsonObject.getInt("hongbaoid");
                        int number = dataJsonObject.getInt("number");
                        int ylnum = dataJsonObject.getInt("ylnum");

                        String nickname = dataJsonObject.getString("nickname");
                        String avatar = dataJsonObject.getString("avatar");
                        String hongbaoTishi = dataJsonObject.getString("hongbaoTishi");
                        //首先拿到data下的json数据,然后通过JsonObject.get()方法提取数据。
                        JSONArray resultsArray = dataJsonObject.getJSONArray("list");
                        // The avatar value is a server path appended to the host, and CircleCrop
                        // draws the loaded image as a circle.
                        Glide.with(getContext())
                                .load("http://api.example"+avatar)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mAvatarImageView);
                        mNicknameTextView.setText(nickname+"的红包");
                        mMoneyTextView.setText(hongbaoTishi);
                        // For example, number 10 and ylnum 3 put the counts 10 and 3 into this
                        // line.
                        mHongbaoNumTextView.setText("共"+number+"个，" + "已领取"+ylnum+"个");
                        Boolean isover = false;
                        // isover becomes true once ylnum reaches number: number 10 with ylnum 10
                        // gives true, while ylnum 3 leaves it false. The flag goes to the adapter
                        // together with the list.
                        if(ylnum>=number)
                            isover = true;
                        //构造红包领取列表的adapter
                        HongbaoListAdapter adapter = new HongbaoListAdapter(getContext(), resultsArray, isover);
                        //设置RecyclerView的LayoutManager样式:线性布局
                        mHongbaoList.setLayoutManager(new LinearLayoutManager(getContext()));
                        //设置红包领取列表的Adapter
                        mHongbaoList.setAdapter(adapter);
                    }
                } catch (JSONException e) {

                }
            }

            // This request does not use image replies.
            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }
        });
    }
}
