/*
 * Collects feedback text and submits it with the stored token. A TextWatcher keeps a live
 * character count and trims input beyond 1000 characters. Confirm rejects empty trimmed text and
 * otherwise posts to URLS.FEEDBACK, closing the page only when the server returns code "1".
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private TextView tv_num;
	private Context mContext;
	private String token;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_feedback);
		mContext = this;
		SharedPreferences sharedPref = getSharedPreferences("express", Context.MODE_PRIVATE);
		// The token is null if the preferences hold none, and it is sent as is.
		token = sharedPref.getString("token", null);
		initViews();
	}


	private void initViews() {

		et_content = (EditText) findViewById(R.id.et_content);
		tv_num = (TextView) findViewById(R.id.tv_num);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {

			// num is the character cap. temp holds the text as of the latest onTextChanged, and
			// afterTextChanged checks its length.
			private int num = 1000;
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the length before any trimming below.
				int number = s.length();
				tv_num.setText(""+number);
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();

				// Over the cap, the range from one before the selection start to the selection end
				// is removed. Typing a 1001st character at the end puts both ends at 1001, so
				// delete(1000, 1001) removes just that character.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.confirm_btn:
				// The trimmed text is both what is checked for emptiness and what submitFeedback
				// sends.
				content = et_content.getText().toString().trim();
				if (StringUtils.isEmpty(content)){
					ToastUtil.doToast(mContext,"请填写反馈建议");
				}else{
					submitFeedback();
				}
				break;
		}
	}

	private void submitFeedback() {
		showCustomDialog("正在提交...");
		Map<String,Object> params = new HashMap<>();
		params.put("token", token);
		params.put("content",content);
		BDVolleyHttp.postString(URLS.FEEDBACK, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error keeps the page and its text, so the user can retry.
				dismissCustomDialog();
				ToastUtil.doToast(mContext,"提交失败");
			}

			@Override
			public void onResponse(String response) {
				dismissCustomDialog();
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.optString("code");
					// Only code "1" shows the thanks toast and closes the page. Other codes leave
					// the text in place and say the submit failed.
					if (code != null && "1".equals(code)) {
						ToastUtil.doToast(mContext,"提交成功！感谢您的宝贵建议");
						finish();
					} else {
						ToastUtil.doToast(mContext,"提交失败");
					}
				} catch (JSONException e) {
					// A response that is not JSON counts as a failed submit, and the page stays
					// open.
					e.printStackTrace();
					ToastUtil.doToast(mContext,"提交失败");
				}
			}
		});
	}
}
