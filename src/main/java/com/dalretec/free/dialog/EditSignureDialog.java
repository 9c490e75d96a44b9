/*
 * Edits the user's signature and saves it through the saveuserinfo endpoint with type "signature".
 * initView fills the field from setSignature and keeps a character counter up to date. The save
 * button sends any non-blank text. A status of 1 reports "refresh_data_signature" with the sent
 * text and closes the dialog. Other statuses show the server's message in an alert.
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

/**
 * Dialog for editing the signature. It reuses the nickname layout and view IDs.
 */
public class EditSignureDialog extends BaseFragmentDialog {
    private EditText mSignatureEditText;
    private TextView mSignatureLen;
    private Button saveBtn;
    /**
     * This field holds the signature text that setSignature fills in before the dialog opens.
     */
    private String signature = "";
    private LiveEvent.OnRefreshListener onRefreshListener;

    public EditSignureDialog(){
        setLayoutID(R.layout.dialog_edit_nickname);
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public void initView() {
        setTitle(R.string.modify_signature);
        mSignatureEditText = (EditText)view.findViewById(R.id.nickname_edit);
        mSignatureEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the length against 100, for example "42/100" for 42 characters, unlike the
                // nickname dialog's 16.
                mSignatureLen.setText(mSignatureEditText.getText().length()+"/"+100);
            }
        });
        // This lookup comes before setText so that the listener fired by setText already has a
        // counter to write to.
        mSignatureLen = (TextView)view.findViewById(R.id.nickname_len_tv);
        mSignatureEditText.setText(signature);
        saveBtn = (Button) view.findViewById(R.id.rbtn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text made only of spaces is refused, while surrounding spaces in a valid entry
                // are kept in what is sent.
                if (!mSignatureEditText.getText().toString().trim().equals("")) {
                    save("signature", mSignatureEditText.getText().toString(), "refresh_data_signature");
                }
            }
        });
    }

    private void save(final String type, final String value, final String action) {
        final GetHttpTask task = new GetHttpTask(getContext());
        // The text is URL-encoded, and r is a fresh random number on each call, so two saves of
        // the same text still differ.
        task.execute("http://api.example/index/mobileapp/saveuserinfo", "type=" + encodeParam(type) + "&data=" + encodeParam(value) + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json = new JSONObject(code.trim());
                    // Success means status 1. A reply that fails JSON parsing, or lacks status,
                    // ends silently with the dialog still open.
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
     * Maps a space to "+" and reserved characters such as "&" to %XX escapes, so the signature
     * stays inside the data parameter.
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
        // Disposes the alert dialog that a failed save may have opened, then runs the base
        // teardown.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
