/*
 * Lets the user edit a nickname with a live character counter and sends it to the saveuserinfo
 * endpoint. initView fills the field from setNickname, so the setters must run before the views
 * are built. The save button sends non-blank text through save, which posts the encoded type and
 * value with GetHttpTask. On status 1 the listener receives "refresh_data_nickname" with the text
 * and the dialog closes. Any other status shows the server's message in an alert, which onDestroy
 * later disposes.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditNicknameDialog extends BaseFragmentDialog {
    private EditText mNicknameEditText;
    private TextView mNicknameLen;
    private Button saveBtn;
    private String nickname = "";
    private LiveEvent.OnRefreshListener onRefreshListener;

    public EditNicknameDialog(){
        setLayoutID(R.layout.dialog_edit_nickname);
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void initView() {
        setTitle(R.string.modify_nickname);
        mNicknameEditText = (EditText)view.findViewById(R.id.nickname_edit);
        mNicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rewrites the counter after every edit, for example "3/16" for three characters;
                // within this method the 16 is display text only.
                mNicknameLen.setText(mNicknameEditText.getText().length()+"/"+16);
            }
        });
        // This lookup must come before setText below, because setText fires afterTextChanged,
        // which writes to this view.
        mNicknameLen = (TextView)view.findViewById(R.id.nickname_len_tv);
        mNicknameEditText.setText(nickname);
        saveBtn = (Button) view.findViewById(R.id.rbtn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or all-space input is ignored, but the untrimmed text is what gets sent
                // and reported.
                if (!mNicknameEditText.getText().toString().trim().equals("")) {
                    save("nickname", mNicknameEditText.getText().toString(), "refresh_data_nickname");
                }
            }
        });
    }

    private void save(final String type, final String value, final String action) {
        final GetHttpTask task = new GetHttpTask(getContext());
        // Each parameter is URL-encoded, and the random r value gives every request a different
        // parameter string.
        task.execute("http://api.example/index/mobileapp/saveuserinfo", "type=" + encodeParam(type) + "&data=" + encodeParam(value) + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json = new JSONObject(code.trim());
                    // A reply that isn't JSON, or that lacks status or message, ends in the catch
                    // with the dialog still open.
                    if(json.getInt("status") == 1){
                        if(onRefreshListener != null){
                            onRefreshListener.onRefresh(action,value);
                        }
                        dismiss();
                    }else{
                        String msg = json.getString("message");
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), msg, 1);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * URLEncoder turns "a b&c" into "a+b%26c", so user text can't split the parameter string.
     * UTF-8 is a required charset, so the wrapped exception is not expected.
     */
    private static String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onDestroy() {
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
