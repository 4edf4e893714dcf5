/*
 * Changes the user's password. It checks the form locally: old password not empty, new password at
 * least 6 characters, confirmation equal to it. It then posts the old and new passwords with the
 * stored token, and on code 1 saves the new password in the "express" preferences and closes. On
 * any failure the screen stays open for another try.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private SharedPreferences sharedPref;
	private EditText et_old_password, et_new_password, et_confirm_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		mContext = this;
		sharedPref = getSharedPreferences("express", Context.MODE_PRIVATE);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			String oldPassword = et_old_password.getText().toString().trim();
			String password = et_new_password.getText().toString().trim();
			if (StringUtils.isEmpty(oldPassword)) {
				ToastUtil.doToast(mContext, "原密码不能为空", false);
			} else if (password.length() < 6) {
				ToastUtil.doToast(mContext, "密码不能少于6位", false);
			} else if (!password.equals(et_confirm_password.getText().toString().trim())) {
				ToastUtil.doToast(mContext, "两次输入的密码不一致", false);
			} else {
				editPassword(oldPassword, password);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * password is final so the response callback can store it.
	 */
	private void editPassword(String oldPassword, final String password) {
		showCustomDialog("正在提交...");
		Map<String, Object> params = new HashMap<String, Object>();
		// The token is read at send time from the file that LoginActivity writes.
		params.put("token", sharedPref.getString("token", null));
		params.put("oldpassword", oldPassword);
		params.put("password", password);
		BDVolleyHttp.postString(URLS.EDITPSD, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissCustomDialog();
				ToastUtil.doToast(mContext, "修改密码失败", false);
			}

			@Override
			public void onResponse(String response) {
				dismissCustomDialog();
				try {
					JSONObject obj = new JSONObject(response);
					if ("1".equals(obj.optString("code"))) {
						// The stored login follows the new password.
						sharedPref.edit().putString("password", password).commit();
						ToastUtil.doToast(mContext, "修改密码成功", false);
						// Only success closes the screen; error toasts leave the form as it is.
						finish();
					} else {
						ToastUtil.doToast(mContext, "修改密码失败", false);
					}
				} catch (JSONException e) {
					ToastUtil.doToast(mContext, "修改密码失败", false);
				}
			}
		});
	}
}
