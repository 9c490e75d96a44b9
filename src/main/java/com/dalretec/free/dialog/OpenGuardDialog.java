/*
 * Bottom sheet that lists a room's guard ranking and offers a way to buy guard status.
 * onCreateView inflates the layout. On the first creation only, it binds the views and calls
 * initData, which requests the list for roomid and hands the parsed JSON array to a GuardAdapter.
 * Tapping the open-guard row closes this sheet and opens BuyGuardDialog for the same room. roomid
 * must be set before the dialog is shown, because it is read once when the view is first created.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GuardAdapter;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenGuardDialog extends DialogFragment implements View.OnClickListener {

    private View mView;
    private RelativeLayout mOpenGuardLayout;
    private ListView mGuardList;
    private JSONArray datas;
    private GuardAdapter guardAdapter;

    /**
     * Room whose guards are loaded and passed on to BuyGuardDialog. It stays 0 until the caller
     * assigns it.
     */
    public int roomid = 0;

    private final String TAG = "openguarddialog";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.room_guard_show_popwindow, container, false);
        // mView survives later onCreateView calls, so views are bound and the data request is sent
        // only once per instance.
        if (mView == null) {
            mView = rootView;
            initView();
            initData();
        }
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed height of 300 dp, converted to pixels for the screen density. The width fills the
        // screen, and the content behind is not dimmed.
        lp.height = Utils.dip2px(getContext(), 300);
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }

    private void initView() {
        mOpenGuardLayout = (RelativeLayout)mView.findViewById(R.id.rl_open_guard);
        mOpenGuardLayout.setOnClickListener(this);
        mGuardList = (ListView)mView.findViewById(R.id.lv_guard_rank);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_open_guard: {
                // The dismiss listener is called here directly and again from onDismiss when the
                // dismissal completes, so it can see two calls for one tap.
                this.dismiss();
                BuyGuardDialog guardDialog = new BuyGuardDialog();
                guardDialog.roomid = roomid;
                guardDialog.show(getFragmentManager(), TAG);
                if (mDismissListener != null) {
                    mDismissListener.onDialogDismiss();
                }
            }
            default: break;
        }
    }

    private void initData() {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        String url = "http://api.server.example/index/show/getshouhu";

        // Query such as "roomid=12&r=0.53…", where the random value makes each request string
        // differ.
        String code = "roomid="+roomid+"&r="+Math.random();

        getHttpTask.execute(url, code);

        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bm) {

            }

            @Override
            public void onGetCode(String code)
            {
                try {
                    // The body must be a JSON array. The adapter is created on the first reply and
                    // updated through setData afterwards. A malformed reply is swallowed and
                    // leaves the list as it was.
                    datas = new JSONArray(code.trim());
                    if (guardAdapter == null) {
                        guardAdapter = new GuardAdapter(getContext(), datas);
                        mGuardList.setAdapter(guardAdapter);
                    } else {
                        guardAdapter.setData(datas);
                    }
                } catch (JSONException e) {

                }
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDialogDismiss();
        }
    }

    // 外部调用
    public void setOnDismissListener(GiftDialog.OnDismissListener onDismissListener) {
        this.mDismissListener = onDismissListener;
    }

    /**
     * Typed as GiftDialog's listener, which is the type the setter accepts. It is notified from
     * both onClick and onDismiss.
     */
    private GiftDialog.OnDismissListener mDismissListener;


    public interface OnDismissListener {
        void onDialogDismiss();
    }

}
