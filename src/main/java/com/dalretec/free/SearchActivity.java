/*
 * Search screen with two fragments in one container. While the text box is empty or only spaces,
 * SearchFragment is shown. Once text is entered, SearchUserFragment is shown and its searchUser is
 * called with the text. selectTab creates each fragment the first time it is needed and afterwards
 * only toggles visibility.
 */
package com.dalretec.free;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalretec.free.components.SearchFragment;
import com.dalretec.free.components.SearchUserFragment;

public class SearchActivity extends AppCompatActivity {
    private EditText mSearchContentTxt;
    private TextView mCancelBtn;
    private ImageButton mDelBtn;
    private SearchFragment searchFragment;
    private SearchUserFragment searchUserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Safe to call before the view lookups, since selectTab only uses the fragment manager.
        selectTab(0);
        mSearchContentTxt = (EditText) findViewById(R.id.edit);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        mDelBtn = (ImageButton) findViewById(R.id.btn_del);
        initEvent();
    }

    private void initEvent() {
        mSearchContentTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText(""). Whitespace-only text counts as
                // empty and returns to SearchFragment.
                if (mSearchContentTxt.getText().toString().trim().equals("")) {
                    selectTab(0);
                    mDelBtn.setVisibility(View.INVISIBLE);
                } else {
                    selectTab(1);
                    mDelBtn.setVisibility(View.VISIBLE);
                    // selectTab(1) on the line above has already set searchUserFragment. The text
                    // is passed untrimmed.
                    searchUserFragment.searchUser(mSearchContentTxt.getText().toString(), getApplicationContext());
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which switches back to SearchFragment
                // and hides this button.
                mSearchContentTxt.setText("");
            }
        });
    }

    /**
     * Index 0 selects SearchFragment and index 1 selects SearchUserFragment. Any other index hides
     * both and shows nothing.
     */
    private void selectTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    // Added only once; the field keeps the instance so later calls only show it.
                    transaction.add(R.id.search_container, searchFragment);
                } else {
                    // 如果searchFragment不为空，则直接将它显示出来
                    transaction.show(searchFragment);
                }
                break;
            case 1:
                if (searchUserFragment == null) {
                    searchUserFragment = new SearchUserFragment();
                    transaction.add(R.id.search_container, searchUserFragment);
                } else {
                    // 如果searchUserFragment不为空，则直接将它显示出来
                    transaction.show(searchUserFragment);
                }
                break;
        }
        // commit() applies the hide and show steps later, not during this call.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Either fragment may still be null, because selectTab creates each one only when it is
        // first selected.
        if (searchUserFragment != null) {
            transaction.hide(searchUserFragment);
        }
        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
    }
}
