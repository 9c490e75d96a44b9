/*
 * Shows a bottom-anchored popup of member-admin actions built from layout_admin_menu. The caller
 * sets toisadmin, isXiaoxiFlag and isJinyanFlag before calling show(), which picks each toggle
 * button's label from them. Every button click first dismisses the popup. The cancel button stops
 * there, while the others go to the listener passed into the constructor, which tells them apart
 * by view id. A touch above the panel on the popup's root view also dismisses it.
 */
package com.dalretec.free.components;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dalretec.free.R;

public class BottomMenu implements View.OnClickListener, View.OnTouchListener {

    private Activity mContext;

    // 管理菜单弹窗
    private PopupWindow popupWindow;
    // 弹窗布局
    private View mMenuView;
    // 菜单按钮点击监听事件
    private View.OnClickListener clickListener;


    private Button mJinyanBtn;
    private Button mXiaoxiBtn;

    public int userid;
    /**
     * A value of 1 makes show() label the admin button with the remove-admin text; any other value
     * gives the set-admin text.
     */
    public int toisadmin = 0;

    public Boolean isXiaoxiFlag = false;
    public Boolean isJinyanFlag = false;

    private Button mTichuBtn;
    private Button mSetAdminBtn;
    private Button btnCancel;

    public BottomMenu(Activity context, View.OnClickListener itemClickListener) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        this.clickListener = itemClickListener;
        this.mContext = context;

        mMenuView = mInflater.inflate(R.layout.layout_admin_menu, null);
        mSetAdminBtn = (Button) mMenuView.findViewById(R.id.set_admin_btn);
        mJinyanBtn = (Button) mMenuView.findViewById(R.id.jinyan_btn);
        mXiaoxiBtn = (Button) mMenuView.findViewById(R.id.jujue_xiaoxi_btn);
        // 取消按钮
        btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮监听
        btnCancel.setOnClickListener(this);

        mSetAdminBtn.setOnClickListener(this);
        //设置按钮监听
        mJinyanBtn.setOnClickListener(this);
        mXiaoxiBtn.setOnClickListener(this);
        // 创建PopupWindow
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 踢出按钮
        mTichuBtn = (Button) mMenuView.findViewById(R.id.tichu_btn);
        mTichuBtn.setOnClickListener(this);

        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // 弹窗背景颜色
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.ccc));
        // A background drawable is set so the popup draws the ccc colour behind its content.
        popupWindow.setBackgroundDrawable(dw);
        //屏幕点击事件
        mMenuView.setOnTouchListener(this);
    }

    public void show(View view) {
        // Labels are set on every call, after showing, so they reflect whatever flag values the
        // caller set just before this call.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if(toisadmin == 1){
            mSetAdminBtn.setText(R.string.del_admin);
        } else {
            mSetAdminBtn.setText(R.string.set_admin);
        }

        // False offers the reject-message action and true offers the allow action; the jinyan
        // button below follows the same rule with its own flag.
        if(!isXiaoxiFlag){
            mXiaoxiBtn.setText(R.string.reject_accept_message);
        } else {
            mXiaoxiBtn.setText(R.string.allow_accept_message);
        }

        if(!isJinyanFlag){
            mJinyanBtn.setText(R.string.stop_say);
        } else {
            mJinyanBtn.setText(R.string.allow_say);
        }
    }

    @Override
    public void onClick(View v) {
        // 单击监听隐藏
        popupWindow.dismiss();
        // 取消按钮只关闭弹窗，其他按钮交给外部监听处理
        if (v.getId() == R.id.btn_cancel) {
            return;
        } else {
            // The popup's own View is passed on, so the outer listener tells set_admin_btn,
            // jinyan_btn, jujue_xiaoxi_btn and tichu_btn apart by getId().
            clickListener.onClick(v);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //屏幕任意位置点击事件
        // 获取下拉框布局值
        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        // 获取点击坐标
        int y = (int) event.getY();
        // 判断如果点击值小于下拉框布局值，则隐藏
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                popupWindow.dismiss();
            }
        }
        // Returning true consumes every touch that reaches the root view, whether or not it closed
        // the popup.
        return true;
    }
}
