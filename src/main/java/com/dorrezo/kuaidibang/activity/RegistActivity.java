/*
 * Registers a new account with a phone number, an SMS code and a password. Tapping send checks the
 * phone, requests the SMS code and starts a 60-second MyCountDownTimer, which keeps the send
 * button disabled until it finishes or the request fails. Tapping register runs the no-argument
 * checkRegistSubmit, which validates every field and then calls the three-argument overload to
 * post the registration. On success the phone, password and returned token are saved in the
 * "express" preferences with autologin on, and RegistPerfectActivity is started.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private static final int TIME_MAX = 90;
    private Context mContext;
    private EditText etPhone, etCode, etPassword;
    private TextView tvGetCode;
    /**
     * Replaced on each valid send; onErrorResponse and onDestroy act on the latest one.
     */
    private MyCountDownTimer timer;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        init();
    }

    private void init() {
        tvGetCode = (TextView) findViewById(R.id.tv_send);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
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
            case R.id.tv_send:
                String phone = etPhone.getText().toString();
                boolean ok = true;
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.doToast(mContext, "号码不能为空", false);
                    ok = false;
                    // break leaves the whole switch here, so an invalid phone starts no code
                    // request and no countdown.
                    break;
                } else if (!BaseUtils.isMobileNO(phone)) {
                    ToastUtil.doToast(mContext, "号码格式不正确", false);
                    ok = false;
                    break;
                }
                if (ok) {
                    checkCodeSubmit(phone);

                    // Runs 60 seconds with 1-second ticks; the constructor converts both to
                    // milliseconds. The button stays disabled until onFinish re-enables it.
                    timer = new MyCountDownTimer(60, 1);
                    timer.start();
                    tvGetCode.setEnabled(false);
                }
                break;
            case R.id.btn_register:
                checkRegistSubmit();
                break;
        }
    }

    private void checkRegistSubmit() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String pwd = etPassword.getText().toString();

        // The checks run in this order and only the first failure is shown; for example, password
        // "12345" passes the empty check and fails the length check.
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
            // 注册
            checkRegistSubmit(phone, pwd, code);
        }
    }

    private void checkCodeSubmit(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        BDVolleyHttp.postString(URLS.REGISTERCODE, params,
                new BDListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.optString("code");
                            // Code "1" means the SMS was sent and "2.0" means the phone is already
                            // registered. The countdown keeps running in both cases, and any other
                            // code or an unparsable reply only shows the failure toast.
                            if (code != null && "1".equals(code)) {
                                ToastUtil.doToast(mContext,
                                        "短信验证码将发送至您的手机，请注意查收", false);
                            } else if ("2.0".equals(code)) {
                                ToastUtil.doToast(mContext, "该用户已注册", false);

                            } else {
                                ToastUtil.doToast(mContext, "发送短信验证码失败", false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "发送短信验证码失败", false);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.doToast(mContext, "发送短信验证码失败", false);
                        // On a network error the countdown is cancelled and onFinish is called by
                        // hand, so the send button is re-enabled at once instead of after 60
                        // seconds.
                        timer.cancel();
                        timer.onFinish();
                    }
                });
    }

    /**
     * Keeps its own seconds counter rather than reading millisUntilFinished, and writes that
     * counter to the send button on each tick.
     */
    class MyCountDownTimer extends CountDownTimer {

        private long seconds;

        public long getSeconds() {
            return seconds;
        }

        public MyCountDownTimer(long secondsInFuture, long countDownInterval) {
            super(secondsInFuture * 1000, countDownInterval * 1000);
            seconds = secondsInFuture;
        }

        @Override
        public void onFinish() {
            tvGetCode.setText("重新发送");
            tvGetCode.setEnabled(true);// 设置可点击
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The text is set before the decrement, so a timer built with 60 shows "60s后重发" on its
            // first tick.
            tvGetCode.setText(seconds + "s后重发");
            seconds--;
        }
    }

    private void checkRegistSubmit(final String username,
                                   final String password, String code) {
        showCustomDialog("正在注册...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", username);
        params.put("password", password);
        params.put("yzm", code);
        // The post body holds the phone, the password, the SMS code as yzm, and a fixed device
        // value of android.
        params.put("device", "android");
        BDVolleyHttp.postString(URLS.REGISTER, params,
                new BDListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissCustomDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.optString("code");
                            if (code != null && "1".equals(code)) {
                                // getJSONObject and getString throw if data or its token is
                                // missing; that ends in the failure toast before commit, so
                                // nothing is saved.
                                JSONObject json = obj.getJSONObject("data");
                                SharedPreferences sharedPreferences = getSharedPreferences(
                                        "express", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences
                                        .edit();
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.putString("token", json.getString("token"));
                                editor.putBoolean("autologin", true);
                                // commit writes synchronously, so the token is stored before the
                                // next activity starts; ProvinceCityTownActivity reads this token
                                // key from the same file.
                                editor.commit();

                                // finish is not called, so this activity stays under
                                // RegistPerfectActivity.
                                startActivity(new Intent(mContext, RegistPerfectActivity.class));

                            } else if ("2.0".equals(code)) {
                                ToastUtil.doToast(mContext, "该用户已注册", false);

                            } else if ("6.1".equals(code)) {
                                ToastUtil.doToast(mContext, "验证码错误", false);

                            } else {
                                ToastUtil.doToast(mContext, "注册失败", false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "注册失败", false);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissCustomDialog();
                        ToastUtil.doToast(mContext, "注册失败", false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the send button after the activity is gone; timer
        // is null if send was never tapped with a valid phone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
