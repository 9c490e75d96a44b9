/*
 * Shows a full-screen recharge panel that loads a price list and payment channels from the server,
 * lets the user pick one of each, and then starts an Alipay or WeChat payment for the chosen
 * amount. initdata fetches getAppInfo, and setData fills both grids from the JSON it returns.
 * onClick reads diamondIndex and channelIndex to build the order query. The Alipay result comes
 * back through mHandler, while the WeChat path sends a PayReq directly. Both payment paths end in
 * getOrderStatus, which polls checkorder through orderHandler and runnable until the server
 * reports status 1 or the fragment is destroyed.
 */
package com.dalretec.free.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalretec.free.Config;
import com.dalretec.free.R;
import com.dalretec.free.adapter.ChannelAdapter;
import com.dalretec.free.adapter.DiamondAdapter;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.PayResult;
import com.dalretec.free.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Message.what tag that mHandler uses to recognise the Alipay result posted from the pay
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private Button mChargeSubitBtn;
    private WebChargeDialog.ChargeInterface mChargeInterface;
    private TextView mBalanceTxt;
    private GridView mDiamondGridView, mChannelListView;
    private ImageButton mBack;
    /**
     * Last item the user tapped in each grid; null until the first tap, so the adapter's own
     * selectedView is cleared instead.
     */
    private View selectedView = null;
    private View channelSelectedView = null;
    /**
     * Positions read by onClick; both stay 0 until a tap, so confirming without a tap uses the
     * first diamond and first channel.
     */
    private int diamondIndex = 0;
    private int channelIndex = 0;
    private JSONArray diamonds;
    private JSONArray channels;
    private int xiubi, recharge_ratio;
    private JSONArray agents;
    private String guanfang_qq;
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    private String extData;
    private IWXAPI iwxapi;
    private String orderid;
    /**
     * Created when the fragment is constructed, so it is bound to the constructing thread's
     * Looper; toAlipay's worker thread posts the payV2 result map here so that Toasts and polling
     * start from that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String result = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Only the status string "9000" counts as success; any other value, including
                // null, shows the failure Toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(getContext(), getString(R.string.zhifuchengongcunru), Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject respobject = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                        String out_trade_no = respobject.getString("out_trade_no");
                        // Setting the global flag lets the polling runnable call checkorder; while
                        // it is false the runnable only reschedules itself.
                        Config.checkOrder = true;
                        getOrderStatus(out_trade_no);
                    } catch (JSONException e) {
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.zhifushibai), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Order id that the polling runnable sends to checkorder, set by getOrderStatus before each
     * poll is scheduled.
     */
    private String out_trade_no = "";

    public void setChargeClose(WebChargeDialog.ChargeInterface chargeClose) {
        mChargeInterface = chargeClose;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible inside the
        // frameless window.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View contextView = inflater.inflate(R.layout.account_charge, container, false);
        mChargeSubitBtn = contextView.findViewById(R.id.btn_charge_confirm);
        mChargeSubitBtn.setOnClickListener(this);
        mBalanceTxt = (TextView) contextView.findViewById(R.id.txt_balance);
        mDiamondGridView = contextView.findViewById(R.id.gridview_chargeinfos);
        mChannelListView = contextView.findViewById(R.id.gridview_charge_channel);
        mBack = contextView.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        // The views must be bound before this call, because the async callback writes into
        // mBalanceTxt and both grids.
        initdata();
        return contextView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    private void initdata() {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        // The random r parameter makes each request URL different. A status other than 1 only
        // shows a Toast and leaves diamonds and channels null.
        getHttpTask.execute("http://server.example/mobile/payapp/getAppInfo", "r=" + Math.random());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject jsonObject = new JSONObject(code);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        diamonds = jsonObject.getJSONArray("diamonds");
                        channels = jsonObject.getJSONArray("channels");
                        xiubi = jsonObject.getInt("xiubi");
                        recharge_ratio = jsonObject.getInt("recharge_ratio");
                        agents = jsonObject.getJSONArray("agents");
                        guanfang_qq = jsonObject.getString("guanfang_qq");
                        orderid = jsonObject.getString("orderid");
                        // Fields are stored before setData, which reads them to build the
                        // adapters.
                        setData();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.nidangqianweidenglu), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private void setData() {
        // Resets the global polling flag for each load, so a later order is not checked until a
        // payment path turns it back on.
        Config.checkOrder = false;
        mBalanceTxt.setText(xiubi + "");
        DiamondAdapter diamondAdapter = new DiamondAdapter(getContext(), diamonds, recharge_ratio);
        mDiamondGridView.setAdapter(diamondAdapter);
        // Height is set for ceil(count / 3) rows of 90dp each; for example, 7 diamonds give
        // ceil(2.33) = 3 rows, or 270dp converted to pixels.
        double size = (double) diamonds.length() / 3;
        int line = (int) Math.ceil(size);
        mDiamondGridView.getLayoutParams().height = line * Utils.dip2px(getContext(), 90);
        mDiamondGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                diamondIndex = position;
                // On the first tap no view has been recorded, so any item the adapter
                // pre-highlighted is cleared instead; after that only the previously tapped view
                // is cleared.
                if (selectedView != null) {
                    //下面这句是把上一个选中的view变为未选中状态
                    setSelected(selectedView, false);
                } else if (diamondAdapter.selectedView != null) {
                    setSelected(diamondAdapter.selectedView, false);
                }
                setSelected(view, true); //选中选中的view变为选中状态
                selectedView = view;//设置selectedView为已选中
            }
        });

        ChannelAdapter channelAdapter = new ChannelAdapter(getContext(), channels);
        mChannelListView.setAdapter(channelAdapter);
        mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                channelIndex = position;
                if (channelSelectedView != null) {
                    setChannelSelected(channelSelectedView, false);
                } else if (channelAdapter.selectedView != null) {
                    setChannelSelected(channelAdapter.selectedView, false);
                }
                setChannelSelected(view, true);
                channelSelectedView = view;
            }
        });
        // Both grids are scrolled to the top after their adapters are attached.
        mDiamondGridView.setSelection(0);
        mChannelListView.setSelection(0);
    }

    /**
     * Switches a diamond cell between its selected and unselected looks: the check image,
     * background drawable and two text colours all follow the selected flag.
     */
    private void setSelected(View selectedView, Boolean selected) {
        ImageView choiceView = (ImageView) selectedView.findViewById(R.id.img_charge_item_choice);
        RelativeLayout bgView = (RelativeLayout) selectedView.findViewById(R.id.rly_charge_view_cell_bg);
        TextView diamondView = (TextView) selectedView.findViewById(R.id.txt_cell_diamond);
        TextView moneyView = (TextView) selectedView.findViewById(R.id.txt_cell_charge_money);
        //设置选中和未选中时显示的图片
        choiceView.setVisibility(selected ? View.VISIBLE : View.GONE);
        // From API 24 the background is loaded through Context.getDrawable; older versions use the
        // Resources getter and setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bgView.setBackground(selected ? getContext().getDrawable(R.drawable.charge_item_select) : getContext().getDrawable(R.drawable.charge_item_unselect));
        } else {
            bgView.setBackgroundDrawable(selected ? getResources().getDrawable(R.drawable.charge_item_select) : getResources().getDrawable(R.drawable.charge_item_unselect));
        }
        moneyView.setTextColor(selected ? getResources().getColor(R.color.business_charge_confirm) : getResources().getColor(R.color.inke_color_89));
        diamondView.setTextColor(selected ? getResources().getColor(R.color.business_charge_confirm) : getResources().getColor(R.color.inke_color_100));

    }

    /**
     * Same selected and unselected switch for a payment channel cell, with the background set on
     * the cell itself and not on a child layout.
     */
    private void setChannelSelected(View selectedView, Boolean selected) {
        TextView payTitleView = (TextView) selectedView.findViewById(R.id.tv_charge_view_pay_text);
        ImageView flagView = (ImageView) selectedView.findViewById(R.id.img_charge_flag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectedView.setBackground(selected ? getContext().getDrawable(R.drawable.charge_item_select) : getContext().getDrawable(R.drawable.charge_item_unselect));
        } else {
            selectedView.setBackgroundDrawable(selected ? getResources().getDrawable(R.drawable.charge_item_select) : getResources().getDrawable(R.drawable.charge_item_unselect));
        }
        payTitleView.setTextColor(selected ? getResources().getColor(R.color.business_charge_confirm) : getResources().getColor(R.color.btn_color_1));
        flagView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the order query to doweixin and, on status 1, stores the signed prepay fields that
     * toWXPay copies into a PayReq; any other status or bad JSON does nothing.
     */
    private void toweixin(String order) {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute("http://server.example/mobile/payapp/doweixin?r=" + Math.random(), order);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject jsonObject = new JSONObject(code);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        appId = jsonObject.getString("appid");
                        partnerId = jsonObject.getString("partnerid");
                        prepayId = jsonObject.getString("prepayid");
                        nonceStr = jsonObject.getString("noncestr");
                        timeStamp = jsonObject.getString("timestamp");
                        packageValue = jsonObject.getString("package");
                        sign = jsonObject.getString("sign");
                        toWXPay();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back closes the dialog; confirm builds the same order query for either channel,
        // differing only in the endpoint and the type value.
        switch (view.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.btn_charge_confirm:
                try {
                    // The channel's type string chooses the payment path, and the amount sent as
                    // ordtotal_fee is the integer diamond entry at the selected position; types
                    // other than alipay and weixin do nothing.
                    String channelId = channels.getJSONObject(channelIndex).getString("type");
                    int diamond = diamonds.getInt(diamondIndex);
                    if (channelId.equals("alipay")) {
                        getAlipayOrderinfo("trade_no=" + orderid + "&ordsubject=" + getString(R.string.jifenchongzhi) + "&ordtotal_fee=" + diamond + "&ordbody=" + getString(R.string.jifenchongzhi) + "&type=alipay");
                    } else if (channelId.equals("weixin")) {
                        toweixin("trade_no=" + orderid + "&ordsubject=" + getString(R.string.jifenchongzhi) + "&ordtotal_fee=" + diamond + "&ordbody=" + getString(R.string.jifenchongzhi) + "&type=weixin");
                    }
                } catch (JSONException e) {
                }
                break;
        }
    }

    /**
     * Runs after the dialog window exists: it stretches the window to full width and height,
     * anchors it to the left, removes the decor padding and turns off background dimming.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);
    }

    /**
     * The listener is attached before execute, and the raw response body is passed unchanged to
     * toAlipay as the signed order string.
     */
    private void getAlipayOrderinfo(String orderinfo) {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                toAlipay(code);
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        getHttpTask.execute("http://server.example/mobile/payapp/doalipay", orderinfo);
    }


    /**
     * The request's appId is the same fixed id that createWXAPI and registerApp use, not the appid
     * field read from the server. sendReq runs on a new thread.
     */
    private void toWXPay() {
        iwxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // Polling starts here with the orderid from getAppInfo; it calls checkorder only once
        // Config.checkOrder is true.
        getOrderStatus(orderid);
    }


    /**
     * payV2 is called on a new thread, and its result map comes back to the UI side only through
     * the SDK_PAY_FLAG message to mHandler.
     */
    private void toAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The second argument true asks the SDK to show its loading UI; getActivity must
                // still be non-null when the thread runs.
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Stores the id for the runnable and makes the first check one second later. The handler is
     * created lazily and is nulled once a payment is confirmed, so a later order gets a new one.
     */
    private void getOrderStatus(String order_id) {
        out_trade_no = order_id;
        if (null == orderHandler) {
            orderHandler = new Handler();
        }
        orderHandler.postDelayed(runnable, 1000);
    }

    /**
     * orderHandler and runnable work as a self-rescheduling poll loop: each run either waits 4
     * seconds or makes one checkorder request, then reschedules from the response until status 1.
     */
    Handler orderHandler;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While the global flag is off, no request is made and the loop keeps polling
                // every 4 seconds.
                if (!Config.checkOrder) {
                    orderHandler.postDelayed(runnable, 4000);
                    return;
                }
                GetHttpTask getHttpTask = new GetHttpTask(getContext());
                getHttpTask.execute("http://server.example/index/pay/checkorder", "orderid=" + out_trade_no + "&r=" + Math.random());
                getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetCode(String code) {
                        try {
                            JSONObject jsonObject = new JSONObject(code.trim());
                            int status = jsonObject.getInt("status");
                            // On status 1 the loop is stopped before any UI update, the new
                            // balance from the server replaces the shown one, and the listener
                            // from setChargeClose receives it. Any other status schedules another
                            // check in 4 seconds.
                            if (status == 1) {
                                String xiubi = jsonObject.getString("xiubi");
                                orderHandler.removeCallbacks(runnable);
                                orderHandler = null;
                                Toast.makeText(getContext(), getString(R.string.zhifuchenggongyiwanc), Toast.LENGTH_LONG).show();
                                mBalanceTxt.setText(xiubi);
                                if (mChargeInterface != null) {
                                    mChargeInterface.finish(xiubi);
                                }
                            } else
                                orderHandler.postDelayed(runnable, 4000);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onGetBitmap(Bitmap bitmap) {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Removing the pending callback and nulling both references stops the poll loop, so no
     * checkorder request or view update runs after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orderHandler != null) {
            orderHandler.removeCallbacks(runnable);
            orderHandler = null;
            runnable = null;
        }
    }
}
