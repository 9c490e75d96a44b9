/*
 * Edits the user's profession in a single text field and saves it to the same saveuserinfo
 * endpoint used by the other profile dialogs. setProfessional must run before initView, which
 * copies it into the field. Here the text is trimmed before the blank check, and that trimmed
 * value is what gets sent. After a status of 1, the same value is passed to the listener as
 * "refresh_data_professional".
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalretec.free.R;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditProfessionalDialog extends BaseFragmentDialog {
    private EditText mProfessionalEditText;
    private Button saveBtn;
    /**
     * Defaults to empty, so initView shows a blank field when no value was set.
     */
    private String professional = "";
    private LiveEvent.OnRefreshListener onRefreshListener;

    public EditProfessionalDialog() {
        setLayoutID(R.layout.dialog_edit_professional);
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    @Override
    public void initView() {
        setTitle(R.string.modify_professional);
        mProfessionalEditText = (EditText)view.findViewById(R.id.professional_edit);
        mProfessionalEditText.setText(professional);
        saveBtn = (Button) view.findViewById(R.id.rbtn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String professional = mProfessionalEditText.getText().toString().trim();
                if (!professional.equals("")) {
                    save("professional", professional, "refresh_data_professional");
                }
            }
        });
    }

    private void save(final String type, final String value, final String action) {
        final GetHttpTask task = new GetHttpTask(getContext());
        // For "  nurse " the request carries data=nurse, because the click handler has already
        // trimmed the text.
        task.execute("http://api.example/index/mobileapp/saveuserinfo", "type=" + encodeParam(type) + "&data=" + encodeParam(value) + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json = new JSONObject(code.trim());
                    // Only status 1 counts as success. Any other value shows the server's message
                    // and leaves the dialog open for another try.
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
     * Wraps the checked exception, which cannot occur for UTF-8 on a conforming JVM, so callers
     * need no try block.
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
        // Releases the alert dialog that save may have shown, before the fragment itself is torn
        // down.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
