/*
 * Resets a forgotten password using an SMS code. The send button checks the phone number, requests
 * a code and starts a 60 s countdown on the button. A network error during the request cancels the
 * countdown and re-enables the button. The finish button checks the phone, code and password, then
 * posts them. A reply with code "1" opens LoginActivity, "6.1" reports a wrong code, and any other
 * result shows a general failure. The countdown is cancelled in onDestroy.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.BaseUtils;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Button tvGetCode;
	private EditText etPhone, etCode, etPassword;
	/**
	 * A new timer is made for each valid code request; it stays null until the first one, hence
	 * the null check in onDestroy.
	 */
	private MyCountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		mContext = this;
		init();
	}

	private void init() {
		tvGetCode = (Button) findViewById(R.id.tv_send);
		tvGetCode.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		etPassword = (EditText) findViewById(R.id.et_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 点击完成
		case R.id.btn_ok:
			checkOKSubmit();
			break;
		// 发送验证码
		case R.id.tv_send:
			String phone = etPhone.getText().toString();
			boolean ok = true;
			// The number must be non-empty and pass BaseUtils.isMobileNO; either failure shows a
			// toast and sends no request.
			if (StringUtils.isEmpty(phone)) {
				ok = false;
				ToastUtil.doToast(mContext, "号码不能为空", false);
			} else if (!BaseUtils.isMobileNO(phone)) {
				ok = false;
				ToastUtil.doToast(mContext, "号码格式不正确", false);
			}
			if (ok) {
				// The code request is sent before the countdown starts. The countdown runs
				// whatever the server answers; only a network error ends it early.
				checkCodeSubmit(phone);
				// A 60 s countdown in 1 s steps; the button stays disabled until onFinish enables
				// it again.
				timer = new MyCountDownTimer(60, 1);
				timer.start();
				tvGetCode.setEnabled(false);
			}
			break;

		default:
			break;
		}
	}

	class MyCountDownTimer extends CountDownTimer {
		/**
		 * The countdown shown on the button, kept apart from millisUntilFinished and lowered by
		 * one on each tick.
		 */
		private long seconds;

		public long getSeconds() {
			return seconds;
		}

		public MyCountDownTimer(long secondsInFuture, long intervalSeconds) {
			// Converts seconds to the milliseconds CountDownTimer expects: (60, 1) becomes
			// super(60000, 1000).
			super(secondsInFuture * 1000, intervalSeconds * 1000);
			seconds = secondsInFuture;
		}

		@Override
		public void onFinish() {
			tvGetCode.setText("重新发送");
			tvGetCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the current value, then lowers it: the first tick shows 60s后重发 and the next
			// shows 59s后重发.
			tvGetCode.setText(seconds + "s后重发");
			seconds -= 1;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (duration < TIME_MAX) {
				tvGetCode.setEnabled(false);
				tvGetCode
						.setTextColor(getResources().getColor(R.color.white));
				tvGetCode.setText((TIME_MAX - duration) + "秒");
				duration++;
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				duration = 0;
				tvGetCode.setEnabled(true);
				tvGetCode
						.setTextColor(getResources().getColor(R.color.white));
				tvGetCode.setText("重发验证码");
			}
		}
	};
	/** 90秒倒计时 */
	private static final int TIME_MAX = 90;
	private int duration;

	/** 点击完成提交数据 */
	private void checkOKSubmit() {
		String phone = etPhone.getText().toString();
		String code = etCode.getText().toString();
		String pwd = etPassword.getText().toString();
		// 手机号验证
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
		} else {
			checkSubmit(phone, pwd, code);
		}
	}

	private void checkCodeSubmit(String phone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		// No progress dialog is shown here. A network error says so and ends the countdown.
		BDVolleyHttp.postString(URLS.REGISTERCODE, params,
				new BDListener<String>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.doToast(mContext, "发送短信验证码失败", false);
						// cancel does not run onFinish, so it is called directly to restore the
						// button text and enable the button.
						timer.cancel();
						timer.onFinish();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobject = new JSONObject(response);
							String code = jobject.optString("code");
							// Any code other than "1", and any reply that is not valid JSON, shows
							// the same failure toast while the countdown keeps running.
							if (code != null && "1".equals(code)) {
								ToastUtil.doToast(mContext, "短信验证码将发送至您的手机，请注意查收", false);
							} else {
								ToastUtil.doToast(mContext, "发送短信验证码失败", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "发送短信验证码失败", false);
						}
					}
				});
	}

	// 重置密码
	private void checkSubmit(String username, String password, String code) {
		showCustomDialog("重置中...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", username);
		params.put("password", password);
		// The phone goes as "phone" and the SMS code as "yzm", together with the new password.
		params.put("yzm", code);
		BDVolleyHttp.postString(URLS.FORGETPWD, params,
				new BDListener<String>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissCustomDialog();
						ToastUtil.doToast(mContext, "重置密码失败", false);
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						try {
							JSONObject jobject = new JSONObject(response);
							String code = jobject.optString("code");
							// 重置成功
							if (code != null && "1".equals(code)) {

								// LoginActivity is started but this screen is not finished, so it
								// stays on the back stack.
								Intent intent = new Intent(ForgetPwdActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
							// 验证码错误
							else if ("6.1".equals(code)) {
								ToastUtil.doToast(mContext, "验证码错误", false);
							} else {
								ToastUtil.doToast(mContext, "重置密码失败", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "重置密码失败", false);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null when no code was requested; cancelling it stops ticks from touching the
		// button after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

}
