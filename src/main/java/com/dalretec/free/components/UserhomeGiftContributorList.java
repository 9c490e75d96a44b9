/*
 * Shows up to three circular avatars from a JSON array of objects that carry a uid field. The
 * constructors inflate a layout with three image views and keep references to them. setDatas then
 * loads the avatar URL for each of the first three uids into those views, in array order.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserhomeGiftContributorList extends RelativeLayout {

    private ImageView mPortrait_1;
    private ImageView mPortrait_2;
    private ImageView mPortrait_3;
    private JSONArray datas;

    public void setDatas(JSONArray _datas){
        this.datas = _datas;
        try {
            // Index 0, 1 and 2 go to the first, second and third portrait; later entries are
            // parsed but not shown. With two entries, the third portrait keeps whatever it showed
            // before. An entry without an integer uid ends the loop, and avatars already requested
            // stay. A null array throws on length.
            for(int i =0 ; i < this.datas.length(); i++){
                JSONObject obj = this.datas.getJSONObject(i);
                int uid = obj.getInt("uid");
                if(i == 0){
                    // Glide loads the URL built from the uid and applies CircleCrop, so the image
                    // shows as a circle.
                    Glide.with(getContext()).load("http://web.appserver.example/uc_server/avatar.php?uid="+uid).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mPortrait_1);
                }
                if(i == 1){
                    Glide.with(getContext()).load("http://web.appserver.example/uc_server/avatar.php?uid="+uid).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mPortrait_2);
                }
                if(i == 2){
                    Glide.with(getContext()).load("http://web.appserver.example/uc_server/avatar.php?uid="+uid).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mPortrait_3);
                }
            }

        } catch (JSONException e) {
        }
    }

    public UserhomeGiftContributorList(Context context) {
        super(context);
        // The layout is inflated without a parent and then added as a child, so findViewById on
        // this view finds the three portraits inside it.
        addView(LayoutInflater.from(context).inflate(R.layout.userhome_gift_contributor_list, null));
        mPortrait_1 = (ImageView) findViewById(R.id.sd_portrait_1);
        mPortrait_2 = (ImageView) findViewById(R.id.sd_portrait_2);
        mPortrait_3 = (ImageView) findViewById(R.id.sd_portrait_3);
    }

    public UserhomeGiftContributorList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Does the same setup as the one-argument constructor; this one is used when the view is
        // built from XML.
        addView(LayoutInflater.from(context).inflate(R.layout.userhome_gift_contributor_list, null));
        mPortrait_1 = (ImageView) findViewById(R.id.sd_portrait_1);
        mPortrait_2 = (ImageView) findViewById(R.id.sd_portrait_2);
        mPortrait_3 = (ImageView) findViewById(R.id.sd_portrait_3);
    }

}
