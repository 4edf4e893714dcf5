/*
 * Logs the user in with phone and password. On code 1 it saves the credentials, token, chat user
 * name, avatar URLs and nickname in the "express" preferences, which other screens read later. It
 * then starts the chat login and opens MainActivity without waiting for the chat result. The
 * register and forgot-password links just open their own screens.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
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
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private EditText etPhone, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // The phone is checked first, so with both fields empty only the phone message
                // shows.
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.doToast(mContext, "号码不能为空", false);
                } else if (StringUtils.isEmpty(password)) {
                    ToastUtil.doToast(mContext, "密码不能为空", false);
                } else {
                    login(phone, password);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(mContext, RegistActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(mContext, ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The parameters are final because the response callback saves them.
     */
    private void login(final String username, final String password) {
        showCustomDialog("正在登录...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", username);
        params.put("password", password);
        params.put("device", "android");
        BDVolleyHttp.postString(URLS.LOGIN, params, new BDListener<String>() {
            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    if ("1".equals(obj.optString("code"))) {
                        JSONObject json = obj.getJSONObject("data");
                        SharedPreferences.Editor editor = getSharedPreferences("express", MODE_PRIVATE).edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        // getString throws if "token" is missing, so nothing is committed and
                        // "登录失败" is shown. The optString fields become "" when missing, which
                        // turns the head URLs into URLS.HEAD alone.
                        editor.putString("token", json.getString("token"));
                        editor.putString("username_hx", json.optString("huanxin_uname"));
                        editor.putString("headimgurl", URLS.HEAD + json.optString("photo_small"));
                        editor.putString("headimgurl_original", URLS.HEAD + json.optString("photo"));
                        editor.putString("nickname", json.optString("nickname"));
                        // commit writes synchronously, so the token is in place before
                        // MainActivity starts.
                        editor.commit();
                        // Asynchronous; its result is only logged, and the main screen opens
                        // whether or not it succeeds.
                        loginChat(json.optString("huanxin_uname"), json.optString("huanxin_pwd"));
                        startActivity(new Intent(mContext, MainActivity.class));
                        // Finishing removes the login screen from the back stack.
                        finish();
                    } else {
                        // Any code other than 1 is shown as wrong credentials.
                        ToastUtil.doToast(mContext, "用户名或密码错误", false);
                    }
                } catch (JSONException e) {
                    ToastUtil.doToast(mContext, "登录失败", false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
                ToastUtil.doToast(mContext, "登录失败", false);
            }
        });
    }

    /**
     * 登录环信聊天账号
     */
    private void loginChat(String huanxinName, String huanxinPwd) {
        EMChatManager.getInstance().login(huanxinName, huanxinPwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("LoginActivity", "chat login ok");
            }

            @Override
            public void onError(int code, String message) {
                Log.e("LoginActivity", "chat login failed: " + message);
            }
        });
    }
}
