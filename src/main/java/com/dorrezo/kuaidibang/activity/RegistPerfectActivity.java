/*
 * Collects a name, company, area and branch, and posts name, company and branch to URLS.USEREDIT
 * with the stored token. Name, area and branch start from intent extras. The company is read from
 * BaseApplication on every resume, so a choice made on ShowCompanyListActivity shows up when the
 * user returns. Tapping the area field runs a chain of province, city and district pickers, and
 * the IDs they return are later handed to the branch picker, which opens only once company and
 * area text are filled. A response code of "1" opens MainActivity and broadcasts
 * BROADCAST_ACTION_REFRESH.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.BaseUtils;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistPerfectActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private String token;
	private EditText et_area, et_branch,et_company,et_username;

	private String area,company,branch,name;
	/**
	 * Province, city and district IDs stay null until the picker chain in onActivityResult fills
	 * them, even when the area text was prefilled from the intent; companyType is set in onResume.
	 */
	private String provinceId, cityId, areaId,branchId,companyType;
	/**
	 * Province and city names are kept only to build the combined area text once the district
	 * picker returns.
	 */
	private String province, city;
	
	public static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_perfect);
		mContext = this;
		// Null when no token is stored; getSaveInfo sends whatever this holds.
		token = getSharedPreferences("express", Context.MODE_PRIVATE)
				.getString("token", null);
		init();
	}

	private void init() {
		// Fields whose extras are absent show as empty; company is not prefilled here but in
		// onResume.
		name = getIntent().getStringExtra("userName");
		area = getIntent().getStringExtra("area");
		branch = getIntent().getStringExtra("branchName");
		et_username = (EditText) findViewById(R.id.et_username);
		et_company = (EditText) findViewById(R.id.et_company);
		et_area = (EditText) findViewById(R.id.et_area);
		et_branch = (EditText) findViewById(R.id.et_branch);

		findViewById(R.id.btn_submit).setOnClickListener(this);
		// The company, area and branch fields act as buttons: each click reaches onClick, which
		// opens the matching picker.
		et_company.setOnClickListener(this);
		et_area.setOnClickListener(this);
		et_branch.setOnClickListener(this);

		et_username.setText(name);
		et_branch.setText(branch);
		et_area.setText(area);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the company field reflects the latest
		// choice held by BaseApplication; an empty value leaves the field's current text as it is,
		// while companyType is overwritten either way.
		company = BaseApplication.getApp().getCompany();
		companyType = BaseApplication.getApp().getCom();
		if (!StringUtils.isEmpty(company)) {
			et_company.setText(company);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Only the name is checked before saving; an empty company or branch is still sent.
			name = et_username.getText().toString();
			company = et_company.getText().toString();
			branch = et_branch.getText().toString();
			if(StringUtils.isEmpty(name)){
				ToastUtil.doToast(mContext, "姓名不能为空", false);
			}else {
				getSaveInfo();
			}
			break;
		case R.id.et_company:
			Intent companyIntent = new Intent(RegistPerfectActivity.this,
					ShowCompanyListActivity.class);
			// Not started for a result: the chosen company comes back through BaseApplication and
			// is shown in onResume.
			startActivity(companyIntent);
			break;
		case R.id.et_branch:
			String area = et_area.getText().toString();
			String userName = et_username.getText().toString();
			company = et_company.getText().toString().trim();
			// The checks read the visible text, not the picker IDs, so a prefilled area passes
			// even when the ID fields are still null.
			if(StringUtils.isEmpty(company)){
				ToastUtil.doToast(mContext, "请选择公司", false);
			}else if(StringUtils.isEmpty(area)){
				ToastUtil.doToast(mContext, "请选择地区", false);
			}else{
				Intent branchIntent = new Intent(RegistPerfectActivity.this,
						BranchActivity.class);
				branchIntent.putExtra("KEY_PROVINCE_ID", provinceId);
				branchIntent.putExtra("KEY_CITY_ID", cityId);
				branchIntent.putExtra("KEY_DISTRICT_ID", areaId);
				branchIntent.putExtra("KEY_COMPANY_TYPE", companyType);
				branchIntent.putExtra("KEY_DISTRICT", area);
				branchIntent.putExtra("KEY_USER_NAME", userName);
				// The reply is handled by the REQUEST_CODE_BRANCH case of onActivityResult, which
				// writes KEY_BOOTH_NAME into the branch field.
				startActivityForResult(branchIntent, REQUEST_CODE_BRANCH);
			}
			
			break;
		case R.id.et_area:
			Intent intent = new Intent(this, ProvinceActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PROVINCE);
			break;

		}
	}

	
	
	
	private void checkRegistSubmit() {
		String phone = et_company.getText().toString();
		String code = et_area.getText().toString();
		String pwd = et_branch.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.doToast(mContext, "号码不能为空", false);
		} else if (!BaseUtils.isMobileNO(phone)) {
			ToastUtil.doToast(mContext, "号码格式不正确", false);
		} else if (StringUtils.isEmpty(code)) {
			ToastUtil.doToast(mContext, "验证码不能为空", false);
		} else if (StringUtils.isEmpty(pwd)) {
			ToastUtil.doToast(mContext, "密码不能为空", false);
		} else if (pwd.length() < 6) {
			ToastUtil.doToast(mContext, "密码不能少于6位", false);
		}
	}

	private void getSaveInfo() {
		// The dialog is dismissed in both the error and response callbacks; the values sent are
		// those read in onClick just before this call.
		showCustomDialog("正在保存，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("nickname", name);
		params.put("pingpai", company);
		params.put("wangdian", branch);
		// The listener gets either onErrorResponse for a request failure or onResponse with the
		// raw body, which is parsed as JSON.
		BDVolleyHttp.postString(URLS.USEREDIT, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissCustomDialog();
						ToastUtil.doToast(mContext, "提交失败", false);
					}

					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before parsing so it closes on every outcome.
						// Only code "1" counts as success. Any other code leaves the user on this
						// screen with a failure message.
						dismissCustomDialog();
						try {
							JSONObject json = new JSONObject(response);
							String code = json.optString("code");
							if (code != null && "1".equals(code)) {
								ToastUtil.doToast(mContext, "提交成功", false);
								startActivity(new Intent(mContext, MainActivity.class));
								BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_REFRESH);
							} else {
								ToastUtil.doToast(mContext, "提交失败", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "提交失败", false);
						}
					}
				});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, as when the picker is backed out of, is ignored. The province, city and
		// district pickers are opened one after the other.
		if (data != null) {
			switch (requestCode) {
			
			case REQUEST_CODE_PROVINCE:
				if (resultCode == RESULT_OK) {
					provinceId = data.getStringExtra("KEY_PROVINCE_ID");
					province = data.getStringExtra("KEY_PROVINCE");
					// Each picker's success starts the next one, passing the IDs gathered so far;
					// a cancelled step ends the chain and leaves the area text unchanged.
					Intent cityIntent = new Intent(this, ProvinceCityActivity.class);
					cityIntent.putExtra("KEY_PROVINCE_ID", provinceId);
					startActivityForResult(cityIntent, REQUEST_CODE_CITY);
				}
				break;
			case REQUEST_CODE_CITY:
				if (resultCode == RESULT_OK) {
					cityId = data.getStringExtra("KEY_CITY_ID");
					city = data.getStringExtra("KEY_CITY");
					Intent areaIntent = new Intent(this, ProvinceCityTownActivity.class);
					areaIntent.putExtra("KEY_PROVINCE_ID", provinceId);
					areaIntent.putExtra("KEY_CITY_ID", cityId);
					startActivityForResult(areaIntent, REQUEST_CODE_AREA);
				}
				break;
			case REQUEST_CODE_AREA:
				if (resultCode == RESULT_OK) {
					String area = data.getStringExtra("KEY_DISTRICT");
					areaId = data.getStringExtra("KEY_DISTRICT_ID");
					
					// The names are joined with no separator: province "A", city "B" and district
					// "C" give "ABC".
					et_area.setText(province + city + area);
				}
				break;
			case REQUEST_CODE_BRANCH:
				if (resultCode == RESULT_OK) {
					et_branch.setText(data.getStringExtra("KEY_BOOTH_NAME"));
				}
				break;
			}
		}
	}

	/**
	 * The four codes differ so onActivityResult can tell which picker replied.
	 */
	public static final int REQUEST_CODE_PROVINCE = 10086;
	public static final int REQUEST_CODE_BRANCH = 10088;
	public static final int REQUEST_CODE_CITY = 10089;
	public static final int REQUEST_CODE_AREA = 10090;
}
