/*
 * Composes a message and sends it through the server to one or more phone numbers. Recipients live
 * in two parallel lists, names and phones, which every add and remove changes together at the same
 * index. They are filled from the typed number (ok_bt) and from the contact picker, and shrunk by
 * tapping a grid item. The grid adapter is created on the first add and refreshed afterwards.
 * Sending joins the listed phones with commas, or uses the typed number when the list is empty.
 * Template text arrives through SendSMSTemplateActivity.smsContent, which onResume applies and
 * clears.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.SmsNewdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.view.MyViewGroup;
import com.dorrezo.kuaidibang.view.SMSClickableSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSMSActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView okBt;
	private EditText editText, etMess, smsEditText;
	private int extiTextId = 100001;
	private String chars[] = { " ", "," };
	private TextView tv_num, text;
	private GridView gridView;
	private SmsNewdapter adpter;
	private String token;
	private Context mContext;
	private ArrayList<String> contactsNameList = new ArrayList<String>();
	private ArrayList<String> contactsPhoneList = new ArrayList<String>();
	/**
	 * Rebuilt from scratch on each send, with a comma after every number: phones "a" and "b" give
	 * "a,b,".
	 */
	private String numberList = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		mContext = this;
		token = mContext.getSharedPreferences("express", Context.MODE_PRIVATE)
				.getString("token", null);
		init();
	}

	private void init() {
		smsEditText = (EditText) findViewById(R.id.et_content);
		tv_num = (TextView) findViewById(R.id.tv_num);
		text = (TextView) findViewById(R.id.text1);
		gridView = (GridView) findViewById(R.id.gride);
		gridView.setOnItemClickListener(this);
		editText = (EditText) findViewById(R.id.edit_text);
		editText.clearFocus();
		hideSoftInput(editText);
		okBt = (ImageView) findViewById(R.id.ok_bt);
		mvg = new MyViewGroup(this);
		okBt.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.tv_sms_template).setOnClickListener(this);
		smsEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			// Maximum message length in characters.
			private int num = 100;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				// Shows the length on entry to this call, before any trimming below.
				tv_num.setText(number + "");
				selectionStart = smsEditText.getSelectionStart();
				selectionEnd = smsEditText.getSelectionEnd();
				// Trim input that goes past the character limit
				if (temp.length() > num) {
					// A text set whole leaves the cursor at 0: keep its first num characters.
					if (selectionStart < 1) {
						s.delete(num, s.length());
						return;
					}
					// Removes the character just before the cursor: with 101 characters and the
					// cursor at 101 after typing, index 100 is deleted, leaving 100.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					smsEditText.setText(s);
					smsEditText.setSelection(tempSelection);
				}
			}
		});
	}

	private void smsClickableSpan() {
		String templateLabel = "短信模板";
		SpannableString templateSpan = new SpannableString(templateLabel);
		ClickableSpan templateClick = new SMSClickableSpan(templateLabel,
				SendSMSActivity.this);
		templateSpan.setSpan(templateClick, 0, templateLabel.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		smsEditText.setText("请输入要发送的短信内容，或选择 ");
		smsEditText.append(templateSpan);
		smsEditText.append(" ");
		smsEditText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			if (contactsPhoneList != null && contactsPhoneList.size() > 0) {
				numberList = "";
				for (int i = 0; i < contactsPhoneList.size(); i++) {
					numberList += contactsPhoneList.get(i) + ",";
				}
				String content = smsEditText.getText().toString();
				if (!StringUtils.isEmpty(content)) {
					SendMsg(content, numberList);
				} else {
					ToastUtil.doToast(mContext, "发送短信内容不能为空", false);
				}
			} else {
				// With no listed recipients, the number box is sent once it holds a number that
				// ok_bt would accept.
				String content = smsEditText.getText().toString();
				String number = editText.getText().toString();
				// Same test that ok_bt applies: exactly 11 characters beginning with "1".
				if (number.length() != 11 || !number.startsWith("1")) {
					ToastUtil.doToast(mContext, "请输入正确的手机号", false);
				} else if (!StringUtils.isEmpty(content)) {
					SendMsg(content, number);
				} else {
					ToastUtil.doToast(mContext, "发送短信内容不能为空", false);
				}
			}
			// The keyboard is hidden whichever branch ran, even after a validation toast.
			hideSoftInput(editText);
			hideSoftInput(smsEditText);
			break;
		case R.id.add_btn:
			Intent intent = new Intent(this, SelectContactsToSendActivity.class);
			startActivityForResult(intent, REQUEST_CONTACT);
			break;
		case R.id.ok_bt:
			String phone = editText.getText().toString();
			if (!TextUtils.isEmpty(phone) && phone.length() == 11
					&& phone.startsWith("1")) {
				// Duplicates are refused; a typed number gets an empty name so both lists keep the
				// same indices.
				if (!contactsPhoneList.contains(phone)) {
					contactsNameList.add("");
					contactsPhoneList.add(phone);

					// The adapter is created lazily with the first recipient, which is also when
					// the text1 label becomes visible.
					if (adpter == null) {
						text.setVisibility(View.VISIBLE);
						adpter = new SmsNewdapter(this, contactsNameList,
								contactsPhoneList);
						gridView.setAdapter(adpter);
					} else {
						adpter.setDatas(contactsNameList, contactsPhoneList);
					}
					// The box is cleared only after a successful add, so a rejected number stays
					// for editing.
					editText.setText("");
				} else {
					ToastUtil.doToast(mContext, "该号码已经添加", false);
				}
			} else {
				ToastUtil.doToast(mContext, "请输入正确的手机号", false);
			}
			break;
		case R.id.tv_sms_template:
			Intent smsIntent = new Intent(mContext, SendSMSTemplateActivity.class);
			startActivityForResult(smsIntent, REQUEST_CONTENT);
			break;
		default:
			break;
		}
	}

	/**
	 * numbers is either a comma-terminated list or a single number; the dialog is dismissed on
	 * every callback path.
	 */
	private void SendMsg(String content, String numbers) {
		showCustomDialog("短信发送中，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("to_number", numbers);
		params.put("content", content);
		BDVolleyHttp.postString(URLS.SENDSMS, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissCustomDialog();
						ToastUtil.doToast(mContext, "发送失败", false);
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						try {
							JSONObject json = new JSONObject(response);
							String code = json.optString("code");
							// Code "1" and code "16.1" each show their own toast and close the
							// screen; any other code only dismisses the dialog, leaving the user
							// here.
							if (code != null && "1".equals(code)) {
								ToastUtil.doToast(mContext, "发送成功", false);
								finish();
							} else if (code != null && "16.1".equals(code)) {
								ToastUtil.doToast(mContext, "短信剩余数量不足",
										false);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "发送失败", false);
						}
					}
				});

	}

	private static final int REQUEST_CONTENT = 20000;
	private static final int REQUEST_CONTACT = 1000;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only contact picker results are read here; template text comes back through the static
		// field handled in onResume.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CONTACT) {
			List<String> names = data
					.getStringArrayListExtra("namelist");
			List<String> phones = data
					.getStringArrayListExtra("phonelist");
			// The whole result is dropped unless names is non-empty and both lists have the same
			// length, since names are matched to phones by index.
			if (names != null && names.size() > 0
					&& names.size() == phones.size()) {
				for (int i = 0; i < phones.size(); i++) {
					// Spaces are stripped before the duplicate check, so "1 23" and "123" count as
					// the same number.
					String phoneItem = phones.get(i).replace(" ", "");
					if (!contactsPhoneList.contains(phoneItem)) {
						contactsPhoneList.add(phoneItem);
						contactsNameList.add(names.get(i));
					}
				}
				if (adpter == null) {
					text.setVisibility(View.VISIBLE);
					adpter = new SmsNewdapter(this, contactsNameList,
							contactsPhoneList);
					gridView.setAdapter(adpter);
				} else {
					adpter.setDatas(contactsNameList, contactsPhoneList);
				}
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes the same index from both lists; grid items exist only after the adapter is set,
		// so adpter is non-null here.
		contactsNameList.remove(position);
		contactsPhoneList.remove(position);
		adpter.setDatas(contactsNameList, contactsPhoneList);
	}

	private void hideSoftInput(EditText editText) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Template text is applied once and then cleared, so a later resume does not overwrite the
		// user's edits.
		if (!TextUtils.isEmpty(SendSMSTemplateActivity.smsContent)) {
			smsEditText.setText(SendSMSTemplateActivity.smsContent);
		}
		SendSMSTemplateActivity.smsContent = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared again on destroy so a template picked for this screen does not appear in the
		// next SendSMSActivity.
		SendSMSTemplateActivity.smsContent = "";
	}

	private MyViewGroup mvg;
}
