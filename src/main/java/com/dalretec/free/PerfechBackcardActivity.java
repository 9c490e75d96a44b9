/*
 * Collects identity, contact, bank, agent and family details before the next verification step.
 * onCreate loads the bank names and title, binds the views and calls getData. The server's stored
 * values prefill the text fields and build the agent and family spinners, then the bank spinner is
 * selected. Next packs the form into an ApplyData and starts UploadStarIDCardActivity for a
 * result. A FINISH result from that step is passed back up and this screen closes as well. Spinner
 * positions index directly into the parallel lists jagents and jfamilys.
 */
package com.dalretec.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalretec.free.data.AgentData;
import com.dalretec.free.data.ApplyData;
import com.dalretec.free.data.FamilyData;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息页面
 */
public class PerfechBackcardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced by a string resource in onCreate before initView copies it into the title view, so
     * that order must hold.
     */
    public String title = "实名认证1/2";

    private EditText mRealnameTxt;
    private EditText mCardIDTxt;
    private EditText mEmailTxt;
    private EditText mMoibleTxt;
    private Spinner mAgentIDTxt;
    private Spinner mFamilyIDTxt;
    private Spinner mBankTxt;
    private EditText mBankCardLocationTxt;
    private EditText mBankCardIDTxt;
    private EditText mBankCardUserTxt;

    private TextView mNextBtn;
    private ImageView mBackBtn;
    private TextView mTitleTxt;
    private EditText mSmsCodeTxt;
    /**
     * Replaced by R.array.banks in onCreate. displayBank and the Next handler both index this same
     * array, which keeps spinner positions and bank names aligned.
     */
    private String[] banks = {"中国工商银行", "中国农业银行", "中国建设银行", "中国银行", "支付宝"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfech_backcard);
        banks = getResources().getStringArray(R.array.banks);
        title = getString(R.string.smrz);

        initView();
        getData();
    }

    private void initView() {
        mRealnameTxt = (EditText) findViewById(R.id.realname_et);
        mCardIDTxt = (EditText) findViewById(R.id.id_card_num_et);
        mEmailTxt = (EditText) findViewById(R.id.id_email_num_et);
        mMoibleTxt = (EditText) findViewById(R.id.mobile_phone_num_et);
        mSmsCodeTxt = (EditText) findViewById(R.id.sms_code_et);
        mAgentIDTxt = (Spinner) findViewById(R.id.id_agent_text);
        mFamilyIDTxt = (Spinner) findViewById(R.id.id_family_text);
        mBankTxt = (Spinner) findViewById(R.id.id_bank_text);
        mBankCardLocationTxt = (EditText) findViewById(R.id.id_bank_card_location_text);
        mBankCardIDTxt = (EditText) findViewById(R.id.id_bank_card_text);
        mBankCardUserTxt = (EditText) findViewById(R.id.id_bank_card_user_text);

        mNextBtn = (TextView) findViewById(R.id.next_step_tv);
        mNextBtn.setOnClickListener(this);

        mBackBtn = (ImageView) findViewById(R.id.back);
        mTitleTxt = (TextView) findViewById(R.id.title);
        mTitleTxt.setText(title);
        mBackBtn.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the FINISH code on to this screen's own caller, so the whole chain of screens
        // closes together.
        if (resultCode == UploadStarIDCardActivity.FINISH) {
            setResult(UploadStarIDCardActivity.FINISH);
            finish();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.next_step_tv:
                // Both lists stay null until the getData callback has built them, so Next does
                // nothing before the response arrives or when parsing failed.
                if (jagents == null || jfamilys == null) {
                    break;
                }
                Intent intent = new Intent(PerfechBackcardActivity.this, UploadStarIDCardActivity.class);
                ApplyData applyData = new ApplyData();
                applyData.realname = mRealnameTxt.getText().toString();
                applyData.cardID = mCardIDTxt.getText().toString();
                applyData.email = mEmailTxt.getText().toString();
                // The bank spinner's adapter is built from banks, so the selected position maps
                // straight to a name.
                applyData.bank = banks[mBankTxt.getSelectedItemPosition()];
                applyData.bankCardLocation = mBankCardLocationTxt.getText().toString();
                applyData.bankCardID = mBankCardIDTxt.getText().toString();
                applyData.bankCardUser = mBankCardUserTxt.getText().toString();
                // Position 0 is the default entry with id 0 in both lists, so leaving the default
                // selected sends agentID 0 and familyid 0.
                applyData.agentID = jagents.get(mAgentIDTxt.getSelectedItemPosition()).userid;
                applyData.mobile = mMoibleTxt.getText().toString();
                applyData.familyid = jfamilys.get(mFamilyIDTxt.getSelectedItemPosition()).familyid;
                intent.putExtra("info", applyData);
                startActivityForResult(intent, 1);
                break;


        }
    }

    /**
     * Starts at index 0 and moves to a matching name; with no match the first bank stays selected,
     * and with duplicates the last match wins.
     */
    private void displayBank(String bank) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PerfechBackcardActivity.this, R.layout.spinner_adapter, banks);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mBankTxt.setAdapter(adapter);
        mBankTxt.setSelection(0);
        for (int i = 0; i < banks.length; i++) {
            if (banks[i].equals(bank)) {
                mBankTxt.setSelection(i);
            }
        }
    }

    private ArrayList<AgentData> jagents;

    /**
     * A default entry with userid 0 is always at index 0. Server items follow in order, and an
     * item is added to both lists only after both its fields parse, so the lists stay aligned. For
     * example, with agents [12, 30] and agentid 30, jagents becomes [0, 12, 30] and select ends at
     * 2. An unmatched agentid leaves select at 0.
     */
    private void displayAgents(JSONArray agents, int agentid) {
        jagents = new ArrayList<>();
        ArrayList<String> agentarraylist = new ArrayList<>();
        agentarraylist.add(getString(R.string.gfdl));
        AgentData agent0 = new AgentData();
        agent0.userid = 0;
        agent0.nickname = getString(R.string.gfdl);
        jagents.add(agent0);
        int select = 0;
        for (int i = 0; i < agents.length(); i++) {
            try {
                JSONObject item = agents.getJSONObject(i);
                AgentData agent = new AgentData();
                agent.userid = item.getInt("userid");
                agent.nickname = item.getString("nickname");
                jagents.add(agent);
                agentarraylist.add(agent.nickname);
                if (agent.userid == agentid) {
                    // index 0 of the spinner is the default entry
                    select = jagents.size() - 1;
                }

            } catch (JSONException e) {

            }
        }
        String[] agentstr = agentarraylist.toArray(new String[agentarraylist.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PerfechBackcardActivity.this, R.layout.spinner_adapter, agentstr);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mAgentIDTxt.setAdapter(adapter);
        mAgentIDTxt.setSelection(select);
    }

    private ArrayList<FamilyData> jfamilys;

    /**
     * Built the same way as the agent list. For example, with families [4, 9] and familyid 4,
     * jfamilys becomes [0, 4, 9] and select ends at 1.
     */
    private void displayFamilys(JSONArray familys, int familyid) {

         jfamilys = new ArrayList<>();
        ArrayList<String> familyarraylist = new ArrayList<>();
        familyarraylist.add(getString(R.string.wu));
        FamilyData family0 = new FamilyData();
        family0.familyid = 0;
        family0.familyname = getString(R.string.wu);
        jfamilys.add(family0);

        int select = 0;
        for (int i = 0; i < familys.length(); i++) {
            try {
                JSONObject item = familys.getJSONObject(i);
                FamilyData family = new FamilyData();
                family.familyid = item.getInt("familyid");
                family.familyname = item.getString("familyname");
                jfamilys.add(family);
                familyarraylist.add(family.familyname);
                if (family.familyid == familyid) {
                    // index 0 of the spinner is the default entry
                    select = jfamilys.size() - 1;
                }

            } catch (JSONException e) {

            }
        }
        String[] familystr = familyarraylist.toArray(new String[familyarraylist.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PerfechBackcardActivity.this, R.layout.spinner_adapter, familystr);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mFamilyIDTxt.setAdapter(adapter);
        mFamilyIDTxt.setSelection(select);
    }

    private void getData() {
        GetHttpTask task = new GetHttpTask(this);
        // The random r value gives each request a different query string.
        String params = "r="+Math.random();
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.trim());
                    // Every key is read before any view is filled, so one absent key throws and
                    // the whole prefill, spinners included, is skipped.
                    String username = jsonObject.getString("username");
                    String name = jsonObject.getString("name");
                    String moblie = jsonObject.getString("phone");
                    String email = jsonObject.getString("email");
                    String sfz = jsonObject.getString("sfz");
                    String qq = jsonObject.getString("qq");

                    int agentid = jsonObject.getInt("agentid");
                    int familyid = jsonObject.getInt("tfamilyid");

                    String bank =jsonObject.getString("bank");
                    String kaihudi = jsonObject.getString("kaihudi");
                    String bankcard = jsonObject.getString("bankcard");
                    String kaihuname = jsonObject.getString("kaihuname");
                    int status=jsonObject.getInt("status");
                    JSONArray agents = jsonObject.getJSONArray("agents");
                    JSONArray familys = jsonObject.getJSONArray("familys");

                    // A JSON null comes back from getString as the text "null", which is skipped
                    // just like an empty value, so the field keeps its hint.
                    if (!TextUtils.isEmpty(name) && !name.equals("null")) {
                        mRealnameTxt.setText(name);
                    }
                    if (!TextUtils.isEmpty(sfz) && !sfz.equals("null")) {
                        mCardIDTxt.setText(sfz);
                    }
                    if (!TextUtils.isEmpty(email) && !email.equals("null")) {
                        mEmailTxt.setText(email);
                    }
                    if (!TextUtils.isEmpty(moblie) && !moblie.equals("null")) {
                        mMoibleTxt.setText(moblie);
                    }
                    if (!TextUtils.isEmpty(kaihudi) && !kaihudi.equals("null")) {
                        mBankCardLocationTxt.setText(kaihudi);
                    }
                    if (!TextUtils.isEmpty(bankcard) && !bankcard.equals("null")) {
                        mBankCardIDTxt.setText(bankcard);
                    }
                    if (!TextUtils.isEmpty(kaihuname) && !kaihuname.equals("null")) {
                        mBankCardUserTxt.setText(kaihuname);
                    }

                    // Runs only after all the reads succeeded. These three calls create jagents
                    // and jfamilys, which the Next button checks for.
                    displayAgents(agents,agentid);

                    displayFamilys(familys,familyid);
                    displayBank(bank);

                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap result) {

            }
        });
        // The listener is registered before execute, so the response always has a handler.
        task.execute(new String[]{"https://app.example/index/apply/getsigninfo",params});
    }
}
