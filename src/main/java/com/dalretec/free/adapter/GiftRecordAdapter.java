/*
 * Shows one JSON array of record rows in a RecyclerView, laid out by a single mode number held in
 * type. Modes 1 and 3 use the list_item_bill layout with four text fields, every other mode uses
 * list_item_bill_xiaofei with three, and onBindViewHolder reads different JSON keys for each of
 * modes 1 to 4. Holder creation and binding both read the mode, so both must see the same value:
 * binding casts the holder to the class that creation chose for that mode.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private JSONArray datas;

    /**
     * Defaults to 1. Set it before the list creates holders, because existing holders keep the
     * class chosen for the old mode.
     */
    private int type = 1;

    public GiftRecordAdapter(Context mContext, JSONArray datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        // Chooses by the adapter-wide mode, not by viewType. A mode outside 1 to 4 still gets the
        // xiaofei holder, but binding then sets no text.
        if (type == 1 || type == 3) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_bill, parent, false);
            ret = new GiftRecordItemHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_bill_xiaofei, parent, false);
            ret = new XiaoFeiRecordItemHolder(view);
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder created for one position is only reused
        // at that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A missing key or wrong value type throws JSONException, which is caught below. Every
        // branch reads all its keys before its first setText, so a failed row keeps whatever text
        // its holder already showed.
        try {
            JSONObject giftJson = datas.getJSONObject(position);
            if (type == 1) {
                String goodName = giftJson.getString("name");
                int sendMoney = giftJson.getInt("num");
                String toUserNickname = giftJson.getString("nickname");
                // Mode 1 shows dateline exactly as received, while modes 2 and 4 pass their time
                // string through DateUtil.timedate.
                String getDateTime = giftJson.getString("dateline");
                GiftRecordItemHolder giftRecordItemHolder = (GiftRecordItemHolder) holder;
                giftRecordItemHolder.mTimeTxt.setText(getDateTime);
                giftRecordItemHolder.mTitleTxt.setText(goodName);
                giftRecordItemHolder.mMemoTxt.setText(toUserNickname);
                giftRecordItemHolder.mNumTxt.setText(sendMoney + "");
            } else if(type == 3) {
                int rmb=giftJson.getInt("ordfee");
                String paytype = giftJson.getString("type");
                int ordxiubi = giftJson.getInt("ordxiubi");
                String dateline = giftJson.getString("dateline");
                int ordstatus = giftJson.getInt("ordstatus");
                GiftRecordItemHolder giftRecordItemHolder = (GiftRecordItemHolder) holder;
                giftRecordItemHolder.mTimeTxt.setText(dateline);
                // Title is the zhifu string, the ordfee amount and the yuan string joined
                // together, e.g. ordfee 30 gives zhifu + "30" + yuan.
                giftRecordItemHolder.mTitleTxt.setText(mContext.getString(R.string.zhifu)+rmb+mContext.getString(R.string.yuan));

                // Maps the pay code to a label: weixin and wxpay share one label, alipay and
                // alipayh5 share one, and icbc and yinlian share one. A code whose case only
                // breaks, or that has no case, leaves the label empty, so the memo reads just
                // "(status)".
                String paytypename="";
                switch (paytype){
                    case "duihuanma":
                        break;
                    case "zhifubao":
                        break;
                    case "baidu":
                        break;
                    case "weixin":
                        paytypename= mContext.getString(R.string.weixinzhifu);
                        break;
                    case "quick":
                        break;
                    case "wxpay":
                        paytypename= mContext.getString(R.string.weixinzhifu);
                        break;
                    case "alipay":
                        paytypename= mContext.getString(R.string.alipay);
                        break;
                    case "icbc":
                        paytypename= mContext.getString(R.string.wangyinzhifu);
                        break;
                    case"rengong":
                        paytypename= mContext.getString(R.string.rengongzhifu);
                        break;
                    case "yinlian":
                        paytypename= mContext.getString(R.string.wangyinzhifu);
                        break;
                    case "alipayh5":
                        paytypename= mContext.getString(R.string.alipay);
                        break;
               }
                // Only ordstatus 1 counts as success; 0, 2 or any other value shows the
                // weiwancheng string.
                String orderstatus=ordstatus==1?mContext.getString(R.string.chongzhichengong):mContext.getString(R.string.weiwancheng);
                giftRecordItemHolder.mMemoTxt.setText(paytypename+"("+orderstatus+")");
                giftRecordItemHolder.mNumTxt.setText(ordxiubi + mContext.getString(R.string.gexiubi));
            }else if (type == 2) {
                String consumeType = giftJson.getString("content");
                // Absolute value, so a stored -50 and a stored 50 both show as "50" followed by
                // the gexiubi string.
                int xiubi = Math.abs(giftJson.getInt("xiubi"));
                String getDateTime =DateUtil.timedate(giftJson.getString("addtime"));
                XiaoFeiRecordItemHolder xiaoFeiRecordItemHolder = (XiaoFeiRecordItemHolder) holder;
                xiaoFeiRecordItemHolder.mTimeTxt.setText(getDateTime);
                xiaoFeiRecordItemHolder.mMemoTxt.setText(consumeType);
                xiaoFeiRecordItemHolder.mCreditTxt.setText(xiubi + mContext.getString(R.string.gexiubi));
            }else if (type == 4) {
                int txrmb = giftJson.getInt("txrmb");
                String getDateTime =DateUtil.timedate(giftJson.getString("dateline"));
                int txstatus = giftJson.getInt("txstatus");
                XiaoFeiRecordItemHolder xiaoFeiRecordItemHolder = (XiaoFeiRecordItemHolder) holder;
                xiaoFeiRecordItemHolder.mTimeTxt.setText(getDateTime);
                xiaoFeiRecordItemHolder.mMemoTxt.setText(txrmb+"");
                // As in mode 3, only status 1 shows the success string; the memo shows the raw
                // txrmb number.
                xiaoFeiRecordItemHolder.mCreditTxt.setText(txstatus == 1 ?mContext.getString(R.string.tixianchenggong) : mContext.getString(R.string.weiwancheng));
            }
        }catch (JSONException e){

        }
    }

    @Override
    public int getItemCount() {
        // datas must be non-null, since the constructor stores the array as given and nothing here
        // checks it.
        return datas.length();
    }

    /**
     * Holder for modes 1 and 3; its four views are looked up once when the view is inflated.
     */
    public class GiftRecordItemHolder extends RecyclerView.ViewHolder {
        public TextView mTitleTxt;
        public TextView mNumTxt;
        public TextView mMemoTxt;
        public TextView mTimeTxt;

        public GiftRecordItemHolder(View view) {
            super(view);

            mTitleTxt = (TextView) view.findViewById(R.id.item_bill_title);
            mNumTxt = (TextView) view.findViewById(R.id.item_bill_num);
            mMemoTxt = (TextView) view.findViewById(R.id.item_bill_memo);
            mTimeTxt = (TextView) view.findViewById(R.id.item_bill_time);
        }
    }

    /**
     * Holder for modes 2 and 4; its memo view is found by the id item_bill_meno, which must exist
     * in the xiaofei layout.
     */
    public class XiaoFeiRecordItemHolder extends RecyclerView.ViewHolder {
        public TextView mCreditTxt;
        public TextView mMemoTxt;
        public TextView mTimeTxt;

        public XiaoFeiRecordItemHolder(View view) {
            super(view);

            mCreditTxt = (TextView) view.findViewById(R.id.item_bill_credit);
            mMemoTxt = (TextView) view.findViewById(R.id.item_bill_meno);
            mTimeTxt = (TextView) view.findViewById(R.id.item_bill_time);
        }
    }
}
