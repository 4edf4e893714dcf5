/*
 * Lets the user fill in a profile form. Province, city, district, company and booth are chosen in
 * separate picker activities, and booth and real name can also be typed. onCreate restores the
 * last saved choices from the "CsyFilloutForm" preferences and shows them. Each picker returns
 * through onActivityResult, which updates the matching name and id fields and their views. The
 * pickers depend on one another's ids: province comes before city, city before district, and booth
 * needs all three plus a company type. saveForm posts name, company and booth with the stored
 * token, and only a response code of "1" writes the current choices back to the preferences.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.Preference;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.ConstantsForProfile;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function : You should input the whole info here
 */
public class FilloutFormActivity extends Activity {

    /**
     * Save the data, just selected by user
     * */
    SharedPreferences.Editor editor;
    SharedPreferences settings;

    private static final String TAG = "FilloutFormActivity";

    /**
     * Shared by the province, city, district and booth pickers; selectCompany replaces it with a
     * fresh Intent before use.
     */
    private Intent mIntent = null;
    private String mProvince;
    /**
     * Ids start as empty strings, so the emptiness checks in the picker methods read an unset
     * choice as "" rather than null.
     */
    private String mProvinceId = "";
    private String mCity;
    private String mCityId = "";
    private String mDistrict;
    private String mDistrictId = "";
    private String mBooth;
    private String mBoothId = "";
    private String mCompany;
    /**
     * Filled from the company picker's "companytype" extra and passed on to the booth picker,
     * which will not open without it.
     */
    private String mCompanyType = "";
    private String mUserName = "";
    /**
     * Sent as the "token" parameter of every saveForm request.
     */
    private String token = "";

    private TextView mProvinceView, mCityView, mDistrictView, mCompanyView;
    private EditText mBoothNameEditText, mUserNameEditText;
    private NetLoadingDailog mExpressDiaDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillout_form);
        mIntent = new Intent();
        initSharePreferenceData();
        // Must run before the restored values are set on the views further down, because it is
        // what fills the view fields.
        initView();
        // saveForm writes to this same "CsyFilloutForm" file, so the keys
        // below must match the ones written there.
        settings = getSharedPreferences("CsyFilloutForm", Context.MODE_PRIVATE);
        editor = settings.edit();
        mProvince = settings.getString("mProvince", "");
        mProvinceId = settings.getString("mProvinceId", "");
        mCity = settings.getString("mCity", "");
        mCityId = settings.getString("mCityId", "");
        mDistrict = settings.getString("mDistrict", "");
        mDistrictId = settings.getString("mDistrictId", "");
        mCompany = settings.getString("mCompany", "");
        mCompanyType = settings.getString("mCompanyType", "");
        mBooth = settings.getString("mBooth", "");
        mUserName = settings.getString("mUserName", "");
        Intent getIntentFromProfile = getIntent();
        // The caller's KEY_USER_NAME extra is used only when no name was saved yet; a saved name
        // always wins.
        if (mUserName.equals("") && getIntentFromProfile!=null){
            mUserName = getIntentFromProfile.getStringExtra("KEY_USER_NAME");
        }
        mProvinceView.setText(mProvince);
        mCityView.setText(mCity);
        mDistrictView.setText(mDistrict);
        mCompanyView.setText(mCompany);
        mBoothNameEditText.setText(mBooth);
        mUserNameEditText.setText(mUserName);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        mProvinceView = (TextView) findViewById(R.id.tv_province);
        mCityView = (TextView) findViewById(R.id.tv_city);
        mDistrictView = (TextView) findViewById(R.id.tv_district);
        mCompanyView = (TextView) findViewById(R.id.tv_my_company);
        mBoothNameEditText = (EditText) findViewById(R.id.ed_booth);
        mUserNameEditText = (EditText) findViewById(R.id.ed_realname);
        // Created once here; saveForm calls loading on it before the request, and both network
        // callbacks call dismissDialog.
        mExpressDiaDailog = new NetLoadingDailog(this);

    }

    private void initSharePreferenceData() {
        mProvince = Preference.getString("province");
        mCity = Preference.getString("sp_city");
        mBooth = Preference.getString("wangdian");
        mCompany = Preference.getString("company");
        mUserName = Preference.getString("username");
        // Comes from the separate "express" preferences file and is null when no token was stored
        // there.
        token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
    }

    public void selectProvince(View aView) {
        Log.i(TAG, "selectProvince");
        mIntent.setClass(this, ProvinceActivity.class);
        startActivityForResult(mIntent, ConstantsForProfile.REQUEST_CODE_PROVINCE);
    }

    public void selectCity(View aView) {
        Log.i(TAG, "selectCity");
        mIntent.setClass(this, ProvinceCityActivity.class);
        // Without a province id the picker is not opened and the tap does nothing, so a province
        // has to be chosen first.
        if (!TextUtils.isEmpty(mProvinceId)) {
            mIntent.putExtra("KEY_PROVINCE_ID", mProvinceId);
            startActivityForResult(mIntent, ConstantsForProfile.REQUEST_CODE_CITY);
        }
    }

    public void selectDistrict(View aView) {
        Log.i(TAG, "selectDistrict");
        mIntent.setClass(this, ProvinceCityTownActivity.class);
        // Both a province id and a city id are needed; if either is empty the district picker
        // stays closed.
        if (!TextUtils.isEmpty(mProvinceId) && !TextUtils.isEmpty(mCityId)) {
            mIntent.putExtra("KEY_PROVINCE_ID", mProvinceId);
            mIntent.putExtra("KEY_CITY_ID", mCityId);
            startActivityForResult(mIntent, ConstantsForProfile.REQUEST_CODE_DISTRICT);
        }
    }

    public void selectCompany(View aView) {
        Log.i(TAG, "fillCompany");
        mIntent = new Intent();
        mIntent.setClass(this, ShowCompanyListActivity.class);
        // The company picker gets empty province and city ids, not the ones chosen on this form.
        mIntent.putExtra("KEY_PROVINCE_ID", "");
        mIntent.putExtra("KEY_CITY_ID", "");
        startActivityForResult(mIntent, ConstantsForProfile.REQUEST_CODE_COPANY);
    }

    public void selectBooth(View aView) {
        // Province, city and district ids and the company type must all be non-empty; if any
        // equals "", a toast asks for them and the booth picker is not opened.
        if (mCityId.equals("") || mCityId.equals(null) || mProvinceId.equals("") || mProvinceId.equals(null)
                || mDistrictId.equals("") || mDistrictId.equals(null)
                || mCompanyType.equals("") || mCompanyType.equals(null)) {
            Toast.makeText(this, "请先将省市区公司信息填写", Toast.LENGTH_SHORT).show();
        } else {
            mIntent.putExtra("KEY_PROVINCE_ID", mProvinceId);
            mIntent.setClass(this, BranchActivity.class);
            mIntent.putExtra("KEY_CITY_ID", mCityId);
            mIntent.putExtra("KEY_DISTRICT_ID", mDistrictId);
            mIntent.putExtra("KEY_COMPANY_TYPE", mCompanyType);
            startActivityForResult(mIntent, ConstantsForProfile.REQUEST_CODE_BOOTH);
        }

    }

    /**
     * Leaves without sending or saving anything, so unsaved picks are dropped.
     */
    public void back(View aView) {
        finish();
    }

    public void fillName(View aView) {
        Log.i(TAG, "fillName");
    }

    public void saveForm(View aView) {
        // The typed text is what gets sent, so a booth picked from the list can still be edited
        // before saving.
        mUserName = mUserNameEditText.getText().toString();
        mBooth = mBoothNameEditText.getText().toString();

        Log.i(TAG, "saveForm, username = " + mUserName);
        mExpressDiaDailog.loading();

        // Only name, company and booth go to the server; the province, city and district choices
        // are kept locally, and only after a successful save.
        Map<String, Object> params = new HashMap();
        params.put("token", token);
        params.put("nickname", mUserName);
        params.put("pingpai", mCompany);
        params.put("wangdian", mBooth);

        BDVolleyHttp.postString(URLS.USEREDIT, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "save error :" + error.toString());
                // After a network error the activity stays open with its values, so the user can
                // retry.
                mExpressDiaDailog.dismissDialog();
                ToastUtil.doToast(FilloutFormActivity.this, "提交失败", false);
            }

            @Override
            public void onResponse(String response) {
                mExpressDiaDailog.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // optString gives "" for a missing key and turns a number into text. So
                    // {"code":1} succeeds, while {"code":0} gives "0" and {} gives "", and both of
                    // those take the failure branch.
                    String code = jsonObject.optString("code");
                    Log.e(TAG, "save result , code :" + code);
                    if (code != null && "1".equals(code)) {
                        // Writes the same keys onCreate reads, so the next visit shows these
                        // values. commit is synchronous, so the data is stored before finish runs.
                        editor.putString("mProvinceId", mProvinceId);
                        editor.putString("mProvince", mProvince);
                        editor.putString("mCityId", mCityId);
                        editor.putString("mCity", mCity);
                        editor.putString("mDistrict", mDistrict);
                        editor.putString("mDistrictId", mDistrictId);
                        editor.putString("mCompany", mCompany);
                        editor.putString("mCompanyType", mCompanyType);
                        editor.putString("mBooth", mBooth);
                        editor.putString("mUserName", mUserNameEditText.getText().toString());
                        editor.commit();
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG).show();
                        // Sends "CenterFragment.refresh" once the save is stored, then closes the
                        // form.
                        BaseApplication.getApp().sendBroadCast(FilloutFormActivity.this, "CenterFragment.refresh");
                        finish();
                    }else {
                        // A non-"1" code also closes the form, and none of the current choices are
                        // written to the preferences.
                        Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show();
                        finish();
                    }


                } catch (JSONException e) {
                    Log.e(TAG, "save error :" + e.toString());
                    // A response that is not valid JSON shows the failure toast but leaves the
                    // form open.
                    Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode. A picker closed without returning
        // an Intent lands in the log branch, and nothing changes.
        if (data != null) {
            switch (requestCode) {
                // province picked
                case ConstantsForProfile.REQUEST_CODE_PROVINCE:
                    // Another province drops the city and district picked in the old one.
                    if (!mProvinceId.equals(data.getStringExtra("KEY_PROVINCE_ID"))) {
                        mCityId = mCity = mDistrictId = mDistrict = "";
                        mCityView.setText(mCity);
                        mDistrictView.setText(mDistrict);
                    }
                    mProvinceId = data.getStringExtra("KEY_PROVINCE_ID");
                    mProvince = data.getStringExtra("KEY_PROVINCE");
                    mProvinceView.setText(mProvince);
                    Log.i(TAG, "My province is " + mProvince + ", provinceId is " + mProvinceId);

                    break;
                // city picked
                case ConstantsForProfile.REQUEST_CODE_CITY:
                    // Another city drops the district picked in the old one.
                    if (!mCityId.equals(data.getStringExtra("KEY_CITY_ID"))) {
                        mDistrictId = mDistrict = "";
                        mDistrictView.setText(mDistrict);
                    }
                    mCityId = data.getStringExtra("KEY_CITY_ID");
                    mCity = data.getStringExtra("KEY_CITY");
                    Log.i(TAG, "My city is " + mCity + ", mCityId is " + mCityId);
                    mCityView.setText(mCity);
                    break;
                // district picked
                case ConstantsForProfile.REQUEST_CODE_DISTRICT:

                    // Nothing depends on the district except the booth picker's check, so no other
                    // field is cleared here.
                    mDistrictId = data.getStringExtra("KEY_DISTRICT_ID");
                    mDistrict = data.getStringExtra("KEY_DISTRICT");
                    Log.i(TAG, "My district is " + mDistrict + ", mDistrictId is " + mDistrictId);
                    mDistrictView.setText(mDistrict);
                    break;
                // company picked
                case ConstantsForProfile.REQUEST_CODE_COPANY:
                    mCompany = data.getStringExtra("KEY_COMPANY");
                    // Stored for selectBooth, which passes it to the booth picker as
                    // KEY_COMPANY_TYPE.
                    mCompanyType = data.getStringExtra("companytype");
                    mCompanyView.setText(mCompany);
                    break;
                // booth picked
                case ConstantsForProfile.REQUEST_CODE_BOOTH:
                    mBooth = data.getStringExtra("KEY_BOOTH_NAME");
                    // The picked name goes into the editable field, and saveForm sends whatever
                    // that field holds at save time.
                    mBoothNameEditText.setText(mBooth);
                    break;

                default:
                    break;
            }
        } else {
            Log.e(TAG, "onActivityResult , retrive location error, request code " + requestCode);
        }

    }

}
