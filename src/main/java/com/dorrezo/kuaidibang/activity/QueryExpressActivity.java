/*
 * Lets the user type or scan a tracking number, pick or auto-detect the courier, and run the
 * tracking query. Each edit of the number field sends a company-match request, and its reply sets
 * the shown company name and companyType; companyType is also stored in BaseApplication through
 * setCom. onResume reloads the company, companyType and a pending scan result from
 * BaseApplication, and onActivityResult takes a company picked in ShowCompanyListActivity. The
 * query button checks the number, companyType and the shown company text, then queryExpressResult
 * fetches the result and passes the raw JSON to ShowResultActivity.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.net.param.BaseParams;
import com.dorrezo.kuaidibang.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryExpressActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    private EditText et_number;
    private TextView tv_company;
    private Context mContext;
    private BaseParams params;
    private Button btn_express_query;
    private String company;
    /**
     * The courier code sent in the query URL. It is set by auto-match, by the company list result,
     * or from BaseApplication in onResume.
     */
    private String companyType;
    private String nu;
    private static final String TAG = "QueryExpressActivity";
    private String result;
    private String companyName;
    /**
     * The last parsed match array; only its first element is used.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_express);
        mContext = this;
        init();
    }

    private void init() {

        et_number = (EditText) findViewById(R.id.et_number);
        tv_company = (TextView) findViewById(R.id.tv_company);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);
        findViewById(R.id.tv_query_record).setOnClickListener(this);
        findViewById(R.id.btn_express_query).setOnClickListener(this);
        tv_company.setOnClickListener(this);
        et_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change, including the one onResume makes when it fills in a
                // scan result, so each keystroke sends one match request to KUAIDI + MATCH_COMPANY
                // + trimmed number + HTML.
                BDVolleyHttp.getString(
                        URLS.KUAIDI + URLS.MATCH_COMPANY
                                + et_number.getText().toString().trim()
                                + URLS.HTML, new BDListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    boolean result = obj.optBoolean("result");
                                    // A false or missing "result" changes nothing, so the previous
                                    // company stays shown.
                                    if (result) {
                                        String data = obj.optString("data");
                                        // The match reply's "data" may be an array or a single
                                        // object; for an array, only the first entry's name and
                                        // exname are used.
                                        if (isJarray(data)) {
                                            jsonArray = new JSONArray(data);
                                            JSONObject json_data = jsonArray.getJSONObject(0);
                                            companyName = json_data.getString("name");
                                            companyType = json_data.getString("exname");
                                            tv_company.setText(companyName);
                                        } else {
                                            JSONObject json = new JSONObject(data);
                                            String name = json.getString("name");
                                            companyType = json.getString("exname");
                                            tv_company.setText(name);
                                        }
                                        // Stored so that onResume, which reloads companyType from
                                        // BaseApplication, keeps the auto-matched value.
                                        BaseApplication.getApp().setCom(companyType);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // This runs right after the request is queued, so an empty field gets the
                // placeholder at once; a match reply that arrives later can still overwrite it.
                if (et_number.getText().toString().trim().length() == 0) {
                    tv_company.setText("请选择快递公司");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from another activity, onResume runs after onActivityResult, so anything set
        // there must also be saved in BaseApplication or it is replaced here.
        company = BaseApplication.getApp().getCompany();
        companyType = BaseApplication.getApp().getCom();
        result = BaseApplication.getApp().getResult();

        // A null company keeps the current text, such as the name onActivityResult just set.
        if (company != null) {
            tv_company.setText(company);
        }

        // A scan result is applied once and then cleared, so later resumes do not overwrite what
        // the user typed.
        if (result != null) {
            et_number.setText(result);
            BaseApplication.getApp().setResult(null);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_company:

                Intent intent = new Intent(QueryExpressActivity.this,
                        ShowCompanyListActivity.class);
                // The reply is handled in onActivityResult by its result code 1000, not by this
                // request code.
                startActivityForResult(intent, 100);
                break;

            case R.id.iv_scan:

                Intent intent_scan = new Intent(mContext,
                        MipcaActivityCapture.class);
                startActivity(intent_scan);
                break;

            case R.id.tv_query_record:
                Intent expressHistoryIntent = new Intent();
                expressHistoryIntent.setClass(this, ExpressRecord.class);
                startActivity(expressHistoryIntent);
                break;
            case R.id.btn_express_query:
                nu = et_number.getText().toString().trim();
                if (nu == null || nu.equals("")) {
                    Toast.makeText(mContext, "运单号不能为空", Toast.LENGTH_SHORT).show();

                } else if (companyType == null || companyType.equals("")) {
                    Toast.makeText(mContext, "请选择快递公司", Toast.LENGTH_SHORT).show();

                } else {
                    // The placeholder text counts as no company, since companyType can still hold
                    // a value from BaseApplication after the field was cleared.
                    String comText = tv_company.getText().toString().trim();
                    if (StringUtils.isEmpty(comText) || comText.equals("请选择快递公司")) {
                        Toast.makeText(mContext, "请选择快递公司", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    queryExpressResult();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1000 carries a company; any other code leaves the fields unchanged.
        switch (resultCode) {

            case 1000:
                company = data.getStringExtra("KEY_COMPANY");
                companyType = data.getStringExtra("companytype");
                // Saved to BaseApplication because onResume, which follows, reloads companyType
                // from there.
                BaseApplication.getApp().setCom(companyType);
                tv_company.setText(company);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void queryExpressResult() {
        showCustomDialog("正在努力查询中...");
        Log.i(TAG, "正在努力查询中..." + nu + "-" + companyType);
        // The URL joins the number and the courier code with a dash; for example, number 123 and
        // code abc give KUAIDI + QUERY_EXPRESS_RESULT + "123-abc" + HTML.
        BDVolleyHttp.getString(URLS.KUAIDI + URLS.QUERY_EXPRESS_RESULT + nu + "-" + companyType + URLS.HTML, new BDListener<String>() {
            @Override
            public void onResponse(String resultJson) {
                dismissCustomDialog();
                Intent intent = new Intent();
                // The reply is passed on unparsed, together with flag "1".
                intent.putExtra("json", resultJson);
                intent.putExtra("flag", "1");
                intent.setClass(QueryExpressActivity.this,
                        ShowResultActivity.class);
                startActivity(intent);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissCustomDialog();
                Toast.makeText(QueryExpressActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when text parses as a JSON array; for example, "[1]" gives true and "{}"
     * gives false.
     */
    public static boolean isJarray(String text) {
        boolean bln = false;
        try {
            JSONArray json = new JSONArray(text);
            bln = true;
        } catch (JSONException ex) {
        }
        return bln;
    }
}
