/*
 * Shows a hongbao form with amount, count and kouling fields, checks what was typed, and sends it
 * to the server with an MD5 token. onCreateView inflates the form once and keeps it in mview.
 * onClick validates the input, builds the request and registers a listener that parses the JSON
 * reply. A reply with status 1 goes to the HongbaoInterface given to setOnHongbaoInterface, and
 * any other status is shown as a toast. The host sets roomid and roomtype before the user taps
 * send, because both go straight into the request.
 */
package com.dalretec.free.components;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.jiekou.HongbaoInterface;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike HongbaoPageFragment, it uses type 2 and its own layout, requires and sends the kouling
 * text, and never disables the send button while a request is running.
 */
public class HongbaoKoulingPageFragment extends Fragment implements View.OnClickListener{

    private View mview;
    private Button mFahongbaoBtn;
    private EditText mHongbaoMoneyEditText;
    private  EditText mHongbaoNumberEditText;
    private  EditText mHongbaoKoulingEditText;
    /**
     * The same value is hashed into the token and sent as the type parameter, so the two always
     * agree.
     */
    private int type=2;
    public int roomid=1;//发布在的房间号
    public int roomtype=1;//房间类型
    private HongbaoInterface mHongbaoInterface;
    /**
     * The listener may stay null; in that case a successful reply is parsed and then dropped,
     * because of the check in onGetCode.
     */
    public void setOnHongbaoInterface(HongbaoInterface l){
        mHongbaoInterface=l;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // mview is kept across onCreateView calls, so a later call returns the same view with the
        // same EditText instances and does not register the click listener a second time.
        if(null == mview){
            mview = inflater.inflate(R.layout.layout_hongbao_kouling,container,false);
            mFahongbaoBtn= (Button) mview.findViewById(R.id.btn_send_hongbao);
            mFahongbaoBtn.setOnClickListener(this);
            mHongbaoMoneyEditText= (EditText) mview.findViewById(R.id.hongbao_jine);
            mHongbaoNumberEditText= (EditText) mview.findViewById(R.id.edit_geshu);
            mHongbaoKoulingEditText= (EditText) mview.findViewById(R.id.edit_kouling);
        }
        return mview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send_hongbao:
                Long money=0L;
                int number=0;
                // If the amount is empty, not a number or too big for a Long, the count is never
                // parsed and both stay 0, so the amount check rejects it. If only the count fails,
                // the amount keeps its value and the count check rejects it.
                try {
                    money=Long.parseLong(mHongbaoMoneyEditText.getText().toString());
                    number=Integer.parseInt(mHongbaoNumberEditText.getText().toString());
                } catch (NumberFormatException e) {
                    // 空的或不是数字的金额、个数按 0 处理，由下面的检查提示
                }
                String kouling=mHongbaoKoulingEditText.getText().toString();
                // The bound is inclusive: "99999" shows the toast and returns, while "100000"
                // passes.
                if(money<100000){
                    Toast.makeText(getContext(),"红包金额不能低于100000钻石",Toast.LENGTH_LONG).show();
                    return;
                }
                // Counts from 1 to 50 inclusive pass; 0, negative values and 51 are rejected.
                if(number<1 || number>50){
                    Toast.makeText(getContext(),"红包个数需在1-50之间",Toast.LENGTH_LONG).show();
                    return;
                }
                // The trim is used only for this test. The untrimmed kouling text is what gets
                // sent, so a kouling made only of spaces is refused, but surrounding spaces are
                // kept.
                if(kouling.trim().equals("")){
                    Toast.makeText(getContext(),"请输入红包口令",Toast.LENGTH_LONG).show();
                    return;
                }
                int userid=((YChatApplication)getActivity().getApplicationContext()).getUserid();
                String keyString="|";
                // Fields are joined with "|" before hashing. For example, userid 7, money 100000
                // and number 5 give "7|2|100000|5|" followed by the salt constant.
                String str=userid+keyString+type+keyString+(money)+keyString+number+keyString+"YOUR_TOKEN_SALT";
                String token=Md5Util.encrypt(str);
                GetHttpTask task=new GetHttpTask(getContext());
                // Only kouling goes through Uri.encode, because it is free text. Every other value
                // is a number, and yanshi is always 5.
                task.execute("https://web.chatroom.example/index/hongbao/sendHongbao","userid="+userid+"&type="+type+"&money="+money+"&number="+number+"&yanshi=5&roomid="+roomid+"&token="+token+"&kouling="+Uri.encode(kouling)+"&roomtype="+roomtype);
                task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetCode(String json) {
                        // A body that is not JSON, or lacks any key read below, throws
                        // JSONException. The callback then ends with no toast and no listener
                        // call.
                        try {
                            JSONObject result=new JSONObject(json.trim());
                            int status=result.getInt("status");
                            if(status==1){
                                // These locals shadow the outer money and kouling, so the listener
                                // gets the server's values, not the typed ones.
                                long money=result.getLong("hongbao");
                                int hongbaoid=result.getInt("hongbaoid");
                                String message=result.getString("message");
                                Long xiubi=result.getLong("xiubi");
                                int hongbaonum=result.getInt("hongbaonum");
                                int hbtype=result.getInt("hbtype");
                                String kouling=result.getString("kouling");
                                if(null != mHongbaoInterface){
                                    mHongbaoInterface.finish(money,hongbaoid,message,hongbaonum,hbtype,kouling,xiubi);
                                }
                            }else if(getContext() != null){
                                String message=result.getString("message");
                                Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onGetBitmap(Bitmap result) {

                    }
                });
                break;
        }
    }

}
