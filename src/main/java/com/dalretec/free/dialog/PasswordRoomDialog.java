/*
 * Full-screen dialog that asks for a room password before joining. When the caller has set
 * roompassword, the entry is checked locally. Otherwise it is sent with roomid to the joinpwdroom
 * endpoint, and the XML reply decides. Success calls OnJoinPasswordListener.onFinish and closes
 * the dialog, a wrong password shows a toast and keeps the dialog open, and the cancel and close
 * buttons call onCancel. roomid and roompassword must be set before the sure button is tapped.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PasswordRoomDialog extends DialogFragment implements View.OnClickListener {
    private Button mSureBtn, mCancelBtn;
    private ImageView mCloseBtn;
    private EditText mPasswordTxt;

    private View view;
    /**
     * Blank or whitespace-only means the server checks the password. Any other value makes the
     * check purely local.
     */
    public String roompassword = "";
    public int roomid;

    private OnJoinPasswordListener onJoinPasswordListener;
    public void setOnJoinPasswordListener(OnJoinPasswordListener listener) {
        this.onJoinPasswordListener = listener;
    }

    public interface OnJoinPasswordListener{
        void onFinish();
        void onCancel();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound once, and the same instance is returned on later calls.
        if (view == null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            view = inflater.inflate(R.layout.dialog_password_room, container, false);
            initView();
        }
        return view;
    }


    private void initView() {
        mPasswordTxt = (EditText) view.findViewById(R.id.password_edit);
        mSureBtn = (Button) view.findViewById(R.id.btn_sure);
        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        mCloseBtn = view.findViewById(R.id.img_close);

        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_sure: {
                String password = mPasswordTxt.getText().toString();
                // Only a completely empty entry is rejected here. Whitespace such as "  " gets
                // through and is trimmed only in the local comparison.
                if (password.isEmpty()) {
                    Toast.makeText(getContext(), R.string.password_not_null, Toast.LENGTH_LONG).show();
                } else {
                    if (!roompassword.trim().isEmpty()) {
                        // Both sides are trimmed, so an entry of " abc " matches a stored "abc".
                        if (!password.trim().equals(roompassword.trim())) {
                            Toast.makeText(getContext(), "密码不正确", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (onJoinPasswordListener != null) {
                                onJoinPasswordListener.onFinish();
                            }
                            dismiss();
                        }
                    }else {
                        // 验证密码
                        String code = "roomid=" + roomid + "&pwd=" + Uri.encode(password);

                        GetHttpTask getHttpTask = new GetHttpTask(getContext());
                        String url = "https://api.server.example/index/show/joinpwdroom";

                        getHttpTask.execute(url, code);

                        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

                            @Override
                            public void onGetBitmap(Bitmap bm) {

                            }

                            @Override
                            public void onGetCode(String code) {
                                // A reply that arrives after the fragment has lost its context is
                                // ignored.
                                if (getContext() == null) return;
                                try {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory
                                            .newInstance();
                                    // If the parser does not support this feature, the exception
                                    // is ignored and parsing goes ahead without that restriction.
                                    try {
                                        // 禁止 DOCTYPE，防止外部实体注入
                                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                    } catch (ParserConfigurationException ignored) {
                                    }
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document doc;

                                    InputSource is = new InputSource();
                                    StringReader sr = new StringReader(code.trim());
                                    is.setCharacterStream(sr);
                                    doc = builder.parse(is);

                                    // The reply must contain result and tishi elements, each with
                                    // a text child, and only the first match of each is read. A
                                    // missing one throws inside the outer try, which swallows it,
                                    // so the tap then has no visible effect.
                                    NodeList nodes = doc.getElementsByTagName("result");
                                    Element element = (Element) nodes.item(0);
                                    NodeList name = element.getChildNodes();
                                    String result = name.item(0).getNodeValue();

                                    nodes = doc.getElementsByTagName("tishi");
                                    element = (Element) nodes.item(0);
                                    name = element.getChildNodes();
                                    String tishi = name.item(0).getNodeValue();

                                    // Only the exact text "1" counts as success. Any other result
                                    // shows tishi as the toast message.
                                    if (result.equals("1")) {
                                        if (onJoinPasswordListener != null) {
                                            onJoinPasswordListener.onFinish();
                                        }
                                        // Allowing state loss lets the dialog close even when the
                                        // reply arrives after the host has saved its state.
                                        dismissAllowingStateLoss();
                                    } else {
                                        Toast.makeText(getContext(), tishi, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }

            break;
            case R.id.btn_cancel: {
                if (onJoinPasswordListener != null) {
                    onJoinPasswordListener.onCancel();
                }
                // Cancel and close behave the same way: the listener hears onCancel, then the
                // fragment's onDismiss is invoked directly with a null dialog.
                onDismiss(null);
            }
            break;
            case R.id.img_close: {
                if (onJoinPasswordListener != null) {
                    onJoinPasswordListener.onCancel();
                }
                onDismiss(null);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the MyDialog theme. It is set in onCreate so it applies before the dialog
        // is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    /**
     * 设置dialog的显示位置，以及动画效果
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Anchored left with full width and height, the charge-show animation and no dimming.
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }

}
