/*
 * Shows a feedback form with name, four contact fields (phone, email, QQ, WeChat) and a message
 * body. The submit button checks the fields in a fixed order, and the first check that fails shows
 * a toast and stops. When all checks pass, it shows a loading view and sends every field
 * URI-encoded to the contact endpoint through GetHttpTask. The JSON reply's message is shown as a
 * toast either way, and the dialog closes only when the status is 1.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog extends BaseFragmentDialog {

    private EditText mXingmingEdit;

    private EditText mDianhuaEdit;

    private EditText mEmailEdit;

    private EditText mQQEdit;

    private EditText mWeixinEdit;

    private EditText mNeirongEdit;

    private LinearLayout mProgress;

    private Button mSubmit;

    public FeedbackDialog(){
        // The base class inflates this layout into view before initView runs.
        setLayoutID(R.layout.dialog_feedback);
    }

    @Override
    protected void initView() {
        mXingmingEdit = (EditText) view.findViewById(R.id.edit_xingming);
        mDianhuaEdit = (EditText) view.findViewById(R.id.edit_dianhua);
        mEmailEdit = (EditText) view.findViewById(R.id.edit_email);
        mQQEdit = (EditText) view.findViewById(R.id.edit_qq);
        mWeixinEdit = (EditText) view.findViewById(R.id.edit_weixin);
        mNeirongEdit = (EditText) view.findViewById(R.id.edit_neirong);
        mSubmit = (Button) view.findViewById(R.id.btn_submit);
        // Loading overlay; it is shown when the request starts and hidden when a reply arrives.
        mProgress = (LinearLayout) view.findViewById(R.id.progress_loading);
        setTitle(R.string.settings_feedback);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mXingmingEdit.getText().toString();
                String phone = mDianhuaEdit.getText().toString();
                String email = mEmailEdit.getText().toString();
                String qq = mQQEdit.getText().toString();
                String weixin = mWeixinEdit.getText().toString();
                String content = mNeirongEdit.getText().toString();
                // The checks run in order, and only the first failure is reported. A name of
                // spaces alone counts as empty, for example, so that toast shows even if the
                // message body is also blank.
                if(name.trim().isEmpty()){
                    Toast toast = Toast.makeText(getContext(), getString(R.string.xingmingbunengweikong), Toast.LENGTH_LONG);
                    toast.show();
                } else if(phone.trim().isEmpty() && email.trim().isEmpty() && qq.trim().isEmpty() && weixin.trim().isEmpty()){
                    Toast toast = Toast.makeText(getContext(), getString(R.string.lianxifangshibunengweikong), Toast.LENGTH_LONG);
                    toast.show();
                } else if(content.trim().isEmpty()){
                    Toast toast = Toast.makeText(getContext(), getString(R.string.neirongbunengkong), Toast.LENGTH_LONG);
                    toast.show();
                } else{
                    mProgress.setVisibility(View.VISIBLE);
                    GetHttpTask task = new GetHttpTask(getContext());
                    String url = "http://web.live.example/index/connactme/addmobileconnactme";
                    // The checks used trimmed copies, but the untrimmed values are what get
                    // encoded and sent.
                    String params = "name="+Uri.encode(name)+"&phone="+Uri.encode(phone)+"&email="+Uri.encode(email)+"&weixin="+Uri.encode(weixin)+"&qq="+Uri.encode(qq)+"&content="+Uri.encode(content);
                    task.execute(url,params);
                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String code) {
                            // If the fragment has lost its context by the time the reply arrives,
                            // nothing is touched, including the loading view.
                            if (getContext() == null) return;
                            try{
                                // The loading view is hidden before parsing, so it is already gone
                                // if the reply turns out not to be valid JSON.
                                mProgress.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(code.trim());
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                // Success closes the dialog; on failure the form stays filled in
                                // so the user can resubmit.
                                if(status == 1){
                                    Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
                                    toast.show();
                                    dismiss();
                                } else {
                                    Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            } catch (JSONException ex){}
                        }

                        @Override
                        public void onGetBitmap(Bitmap codeBitmap) {

                        }
                    });
                }
            }
        });
    }

}
