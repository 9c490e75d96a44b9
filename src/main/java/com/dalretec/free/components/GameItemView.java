/*
 * Shows one game as an icon and a name inside a vertical LinearLayout. All constructors funnel
 * into init, which inflates the item layout and keeps its two views; setView then fills them.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GameItemView extends LinearLayout {
    private ImageView mGameIcon;
    private TextView mGameNameTxt;

    public GameItemView(Context context) {
        this(context, null);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(myParams);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.game_item_view, null, false);

        mGameIcon = (ImageView)view.findViewById(R.id.iv_game);
        mGameNameTxt = (TextView)view.findViewById(R.id.game_name_tv);

        this.addView(view);
    }

    public void setView(String icon, String name){
        // The corner radius is 10 converted by Utils.dip2px, with a zero margin.
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(Utils.dip2px(getContext(), 10), 0);
        int width = Utils.dip2px(getContext(), 50);
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(this).asBitmap();
        new RequestOptions().override(width, width);

        // icon is appended to a fixed server address, so it must be a path on that host. Glide
        // loads it as a bitmap, rounds its corners, and ties the request to this view's lifecycle.
        bitmapRequestBuilder.apply(RequestOptions.bitmapTransform(roundedCornersTransformation)).load("http://server.example" + icon).into(mGameIcon);

        mGameNameTxt.setText(name);
    }
}
