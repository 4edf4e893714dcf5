/*
 * Lets the user withdraw part of a balance to an account whose holder name, account and balance
 * arrive as intent extras, showing the name and account only partly masked. init reads the extras,
 * masks them for display, reads the saved token and wires the click handlers. A focus listener
 * normalizes the typed amount whenever the field loses focus. Tapping submit hides the keyboard,
 * clears focus so that normalization runs, checks the amount against the balance and then calls
 * payOrder, which posts token, account, name and amount and opens the success screen when the
 * reply's code is 1.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.net.param.BaseParams;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 提现
 * 
 */
public class WithdrawalActivity extends BaseActivity implements
		View.OnClickListener {
	private BaseParams params;
	private EditText editText;
	private TextView nameText;
	private Button tixianBt;
	private TextView zhanghaoText;
	private RelativeLayout titleLayout;
	private String money;
	private String name;
	private String zhanghao;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_money_withdrawal);
		init();
	}

	/**
	 * Keeps the first three characters and everything from index 7 on, replacing indices 3 to 6
	 * with four stars, so "12345678901" becomes "123****8901"; the input needs at least seven
	 * characters.
	 */
	public String getPhoneSecret(String phone) {
		return phone.substring(0, 3) + "****"
				+ phone.substring(7, phone.length());
	}

	/**
	 * True when the whole string is either a landline (optional 3 or 4 digit area code plus dash,
	 * then 7 or 8 digits) or exactly 11 digits starting with 1, since matches() requires the
	 * entire input to fit.
	 */
	public boolean isMobile(String number) {
		Pattern pattern = Pattern
				.compile("(^(\\d{3,4}-)?\\d{7,8})$|(1[0-9]{10})");
		Matcher matcher = pattern.matcher(number);
		return matcher.matches();
	}

	private void init() {
		money = getIntent().getStringExtra("money");
		name = getIntent().getStringExtra("name");
		zhanghao = getIntent().getStringExtra("zhanghao");
		editText = (EditText) findViewById(R.id.et_code);
		editText.setHint("零钱余额:" + money);
		nameText = (TextView) findViewById(R.id.et_name);
		zhanghaoText = (TextView) findViewById(R.id.et_zhanghao);
		// Phone-like accounts get the phone mask; any other non-empty account falls through to the
		// shorter mask below, and an empty one leaves the view as laid out.
		if (!TextUtils.isEmpty(zhanghao) && isMobile(zhanghao)) {
			zhanghaoText.setText(getPhoneSecret(zhanghao));
		} else {
			if (!TextUtils.isEmpty(zhanghao)) {
				if (zhanghao.length() >= 5) {
					// Keeps the first two characters, adds three stars, then continues from index
					// 4, so "abcdefg" shows as "ab***efg"; accounts shorter than five characters
					// are shown unmasked.
					zhanghaoText.setText(zhanghao.substring(0, 2) + "***"
							+ zhanghao.substring(4));
				} else {
					zhanghaoText.setText(zhanghao);
				}
			}
		}
		if (!TextUtils.isEmpty(name)) {
			String last;
			if (name.length() == 1) {
				last = name;
			} else {
				last = name.substring(name.length() - 1, name.length());
			}
			// Only the last character of the name is shown behind one star, so a three-character
			// name shows as a star plus its third character.
			nameText.setText("*" + last);
		}

		findViewById(R.id.iv_close).setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);

		findViewById(R.id.changed).setOnClickListener(this);

		tixianBt = (Button) findViewById(R.id.btn_recharge);

		// Null when no token was saved; the value is sent unchanged with the withdrawal request.
		token = getSharedPreferences("express", Context.MODE_PRIVATE).getString(
				"token", null);

		tixianBt.setOnClickListener(this);

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String moneyStr = editText.getText().toString();
					if (!TextUtils.isEmpty(moneyStr)) {
						moneyStr = getTwoDecimalString(moneyStr);

						// Zeros are stripped only when a decimal point is present, so "100" stays
						// "100" while "7.50" becomes "7.5" and "3.00" becomes "3".
						if (moneyStr.indexOf(".") > -1) {
							while (moneyStr.endsWith("0")) {
								moneyStr = moneyStr.substring(0, moneyStr
										.length() - 1);
							}

							if (moneyStr.endsWith(".")) {
								moneyStr = moneyStr.substring(0, moneyStr
										.length() - 1);
							}
						}

						editText.setText(moneyStr);
					}
				}
			}
		});
	}

	/**
	 * Drops a trailing dot and all leading zeros, then, if a dot remains, pads with zeros and cuts
	 * to two digits after it without rounding: "007.5" becomes "7.5", then "7.5000", then "7.50",
	 * and "12.345" becomes "12.34". A leading dot gets a zero, so ".5" gives "0.50". An input made
	 * only of zeros comes back empty.
	 */
	private String getTwoDecimalString(String source) {
		if (source.endsWith(".")) {
			source = source.substring(0, source.length() - 1);
		}

		while (source.startsWith("0")) {
			source = source.substring(1);
		}

		String s = "";
		if (source.indexOf(".") == -1) {
			s = source;
		} else {
			if (source.startsWith(".")) {
				source = "0" + source;
			}
			int index = source.indexOf(".");
			source = source + "000";
			s = source.substring(0, index + 3);
		}
		return s;
	}

	private void hideSoftInput() {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:// 提交
			hideSoftInput();
			// Clearing focus runs the focus listener above, so the amount is normalized before it
			// is read and parsed.
			editText.clearFocus();

			if (TextUtils.isEmpty(editText.getText().toString())) {
				ToastUtil.doToast(WithdrawalActivity.this, "请输入金额");
			} else {
				// An amount equal to the balance passes; only a strictly larger amount is refused.
				Double input = Double.parseDouble(editText.getText().toString());
				Double reming = Double.parseDouble(money);
				if (input > reming) {
					ToastUtil.doToast(WithdrawalActivity.this, "提现金额超过余额");
				} else {
					payOrder();
				}
			}
			break;
		case R.id.title_layout:
			hideSoftInput();
			editText.clearFocus();
			break;
		case R.id.iv_close:
			finish();
			break;
		case R.id.changed:
			hideSoftInput();
			// Opens the account authorization screen and closes this one, so the withdrawal screen
			// is not kept underneath it.
			startActivity(new Intent(WithdrawalActivity.this,
					ZhifubaoShouquanActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog, then posts the token, the unmasked account and name from the
	 * extras, and the normalized amount text. Both callbacks dismiss the dialog.
	 */
	private void payOrder() {
		showCustomDialog("订单正在提交，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("alipayemail", zhanghao);
		params.put("alipayname", name);
		params.put("output", editText.getText().toString());

		BDVolleyHttp.postString(URLS.TIXIAN, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.doToast(WithdrawalActivity.this, "提现失败", false);
				dismissCustomDialog();
			}

			@Override
			public void onResponse(String response) {
				dismissCustomDialog();
				try {
					JSONObject json = new JSONObject(response);
					// optDouble yields NaN when code is missing or not numeric, and NaN never
					// equals 1, so such replies take the failure branch.
					Double code = json.optDouble("code");
					if (code == 1) {
						Intent intent = new Intent(WithdrawalActivity.this,
								TiXianSuccessActivity.class);
						intent.putExtra("money", editText.getText().toString());
						startActivity(intent);
						// Sets the wallet screen's static flag before this screen finishes.
						MyWalletActivity.needRefresh = true;
						finish();
					} else {
						ToastUtil.doToast(WithdrawalActivity.this, "提现失败", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.doToast(WithdrawalActivity.this, "提现失败", false);
				}
			}
		});
	}
}
