/*
 * Collects a payee name and account, trims both and writes the trimmed text back into the fields.
 * It then stores them in the "express" preferences under a key equal to the saved login username,
 * joined by "&**&". Validation stops at the first empty value with a toast, and an empty or
 * missing saved username also blocks saving. The screen closes after the save.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.param.BaseParams;
import com.dorrezo.kuaidibang.net.response.BaseResponse;

/**
 * 支付宝授权
 * 
 */
public class ZhifubaoShouquanActivity extends BaseActivity implements
		Response.Listener<BaseResponse>, View.OnClickListener {

	private BaseParams params;// 网络请求的参数

	private EditText name;
	private EditText zhanghu;

	private Button bt;
	private ImageView back;
	private String loginName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_zhifubao_shouquan);

		init();
	}

	private void init() {
		name = (EditText) findViewById(R.id.name);
		zhanghu = (EditText) findViewById(R.id.zhanghu);
		bt = (Button) findViewById(R.id.shouquan);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.shouquan:// 授权
			String nameStr = name.getText().toString().trim();
			String zhanghuStr = zhanghu.getText().toString().trim();

			name.setText(nameStr);
			zhanghu.setText(zhanghuStr);
			if (TextUtils.isEmpty(nameStr)) {
				ToastUtil.doToast(ZhifubaoShouquanActivity.this, "名字不能为空",
						false);
				return;
			}
			if (TextUtils.isEmpty(zhanghuStr)) {
				ToastUtil.doToast(ZhifubaoShouquanActivity.this, "账户不能为空",
						false);
				return;
			}
			SharedPreferences sharedPreferences = getSharedPreferences(
					"express", Context.MODE_PRIVATE);
			loginName = sharedPreferences.getString("username", "");
			if (TextUtils.isEmpty(loginName)) {
				ToastUtil.doToast(ZhifubaoShouquanActivity.this, "用户名为空,请重新登录",
						false);
				return;
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Each login username owns one entry, so saving again for the same user replaces the
			// earlier pair; commit writes synchronously before finish runs.
			editor.putString(loginName, nameStr + "&**&" + zhanghuStr);
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		dlgLoad.dismissDialog();
	}
}
