/*
 * Password-change form shown as a fragment dialog. On confirm it checks the three fields locally
 * and shows a toast for the first failure. It then sends the encoded old and new passwords through
 * GetHttpTask and parses the JSON reply in a callback. On status "0000" it stores the new password
 * in secure preferences and shows a shared MyAlertDialog whose confirm or cancel closes this
 * dialog. On any other status it only shows the server message. onDestroy disposes the shared
 * alert.
 */
package com.dalretec.free.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDialog extends BaseFragmentDialog implements View.OnClickListener {

    private Button mSureBtn;
    private EditText mOldPasswordEditTxt, mNewPasswordEditTxt, mSurePasswordEditTxt;
    private LinearLayout mLoadingProgress;


    /**
     * The layout is chosen in the constructor, before initView looks up views in it.
     */
    public ModifyPasswordDialog() {
        setLayoutID(R.layout.dialog_modify_password);
    }


    @Override
    public void initView() {
        setTitle(R.string.settings_account_safe);

        this.mSureBtn = (Button) view.findViewById(R.id.btn_sure);
        mSureBtn.setOnClickListener(this);

        mOldPasswordEditTxt = (EditText) view.findViewById(R.id.edit_old_password);
        mNewPasswordEditTxt = (EditText) view.findViewById(R.id.edit_newpassword);
        mSurePasswordEditTxt = (EditText) view.findViewById(R.id.edit_sure_new_password);

        mLoadingProgress = (LinearLayout) view.findViewById(R.id.progress_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Each field is read once; the values are final so the callback below can use
                // newPassword.
                final String oldPassword = mOldPasswordEditTxt.getText().toString(),
                        newPassword = mNewPasswordEditTxt.getText().toString(),
                        surePassword = mSurePasswordEditTxt.getText().toString();

                // Checks run in a fixed order and stop at the first failure: old empty, new empty,
                // confirmation empty, mismatch, then length.
                if (oldPassword.equals("")) {
                    Toast.makeText(getContext(), R.string.password_not_null, Toast.LENGTH_LONG).show();
                    return;
                }

                if (newPassword.equals("")) {
                    Toast.makeText(getContext(), R.string.new_password_null, Toast.LENGTH_LONG).show();
                    return;
                }

                if (surePassword.equals("")) {
                    Toast.makeText(getContext(), R.string.new_password_sure_null, Toast.LENGTH_LONG).show();
                    return;
                }

                // A mismatch is reported before length, so "abc" against "abd" gets the mismatch
                // toast, not the length toast.
                if (!surePassword.equals(newPassword)) {
                    Toast.makeText(getContext(), R.string.new_password_sure_invalid, Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the new password's length is checked: "12345" is rejected and "123456"
                // passes.
                if (newPassword.length() < 6) {
                    Toast.makeText(getContext(), R.string.new_password_length_not, Toast.LENGTH_LONG).show();
                    return;
                }


                // The spinner stays visible until the callback hides it.
                mLoadingProgress.setVisibility(View.VISIBLE);

                String url = "https://app.example/index/user/modifypassword";

                // Uri.encode keeps '&' or '=' inside a password from splitting the query; "a&b" is
                // sent as "a%26b".
                String param = "oldpwd=" + Uri.encode(oldPassword) + "&newpwd=" + Uri.encode(newPassword) + "&newconfirmpwd=" + Uri.encode(surePassword);
                GetHttpTask getHttpTask = new GetHttpTask(getContext());
                getHttpTask.execute(url, param);
                getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetCode(String result) {
                        try {
                            // Hidden before parsing, so a reply that fails to parse still clears
                            // the spinner.
                            mLoadingProgress.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(result.trim());
                            String state = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // "0000" is the only status treated as success.
                            if (state.equals("0000")) {
                                YChatApplication application = (YChatApplication) view.getContext().getApplicationContext();
                                // The stored password is overwritten only after the server reports
                                // success.
                                saveAccount(newPassword);
                                // Type 3 alert: both its single button and a cancel close this
                                // dialog.
                                MyAlertDialog.getInstance(getContext())
                                        .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dismiss();
                                            }
                                        }).setmOnClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                }).show(getString(R.string.tip), message, 3);
                            } else {
                                // On failure only the message is shown and this dialog stays open,
                                // so the user can correct the fields and retry.
                                MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 3);
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onGetBitmap(Bitmap bitmap) {

                    }
                });

                break;
        }
    }

    /**
     * Writes the new password under "password" in the "accountinfo" SecuritySharedPreferences
     * file; apply() saves it without blocking the caller.
     */
    private void saveAccount(String password) {
        YChatApplication application = (YChatApplication) view.getContext().getApplicationContext();
        SecuritySharedPreferences sp = new SecuritySharedPreferences(view.getContext().getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = sp.edit();

        editor.putString("password", password);

        editor.apply();
    }

    @Override
    public void onDestroy() {
        // Drops the shared alert so it does not outlive this dialog.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
