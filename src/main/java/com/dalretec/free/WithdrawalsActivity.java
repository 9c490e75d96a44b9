/*
 * Shows the withdrawal screen: it draws the layout, sets the header title, makes the back arrow
 * close the screen, and places a WithdrawalsFragment in the content area, which holds the screen's
 * own content.
 */
package com.dalretec.free;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.free.components.WithdrawalsFragment;
import com.dalretec.free.utils.StatusBarUtil;

//提现
public class WithdrawalsActivity extends AppCompatActivity {
    private ImageView mBackBtn;
    private TextView mTitleTxt;
    private WithdrawalsFragment withdrawalsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_withdrawals);

        mBackBtn = (ImageView) findViewById(R.id.back);
        mTitleTxt = (TextView) findViewById(R.id.title);
        mTitleTxt.setText(R.string.bill_tixian);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen started it.
                finish();
            }
        });

        withdrawalsFragment = new WithdrawalsFragment();
        // The fragment is added into fragment_container, which activity_withdrawals must provide;
        // commit schedules the transaction to run later rather than at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, withdrawalsFragment);
        transaction.commit();
    }
}
