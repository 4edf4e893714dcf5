/*
 * Shows the courier's wallet balance and routes withdrawals. The balance is fetched from the
 * server with the token stored in the "express" preferences. getMoney runs on create, on resume
 * when the static needRefresh flag is set, and from the money-bag icon only after a failed query.
 * A successful query stores the balance string in money, which the withdrawal button requires. If
 * the current username has stored account details, the withdrawal button opens WithdrawalActivity
 * with the name and account; otherwise it opens ZhifubaoShouquanActivity with the amount.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 * 
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private String token;
	private TextView tv_money;
	private ImageView imageView;
	private String money;
	private Context mContext;
	/**
	 * Static so that another screen can set it before this one comes back to the front. onResume
	 * then reloads the balance once and clears the flag.
	 */
	public static boolean needRefresh = false;
	/**
	 * Set to false when a query starts and set to true only on failure, so the bag icon works only
	 * as a retry after an error.
	 */
	private boolean canClick = false;// 设置是否可以刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_money_mywallet);
		mContext = this;
		token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
		init();
		getMoney();
	}

	private void init() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		imageView = (ImageView) findViewById(R.id.iv_money);
		imageView.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_withdrawal).setOnClickListener(this);
		findViewById(R.id.btn_money_detail).setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			getMoney();
		}
		// Cleared on every resume, so each time the flag is set it causes at most one reload.
		needRefresh = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MyWalletActivity.this.finish();
			break;
		case R.id.iv_money:
			if (canClick) {
				getMoney();
			}
			break;
		case R.id.btn_money_detail:
			Intent detailIntent = new Intent(this, MyWalletDetailActivity.class);
			startActivity(detailIntent);

			break;
		case R.id.btn_withdrawal:
			// money stays null until a successful response stores the balance, so the first
			// withdrawal attempt before that only shows a hint.
			if (TextUtils.isEmpty(money)) {
				ToastUtil.doToast(mContext, "请点击钱袋图标获取零钱数额", false);
			} else {
				// parseDouble throws NumberFormatException on a non-numeric balance, which is not
				// caught. A balance such as "0.00" parses to 0 and shows the no-balance toast.
				Double moneyD = Double.parseDouble(money);
				if (moneyD <= 0)
					ToastUtil.doToast(mContext, "您目前没有可提现的余额", false);
				else {// 已授权过的直接提现，没有的需要先授权然后再提现
					SharedPreferences sp = getSharedPreferences("express", Context.MODE_PRIVATE);
					String currentUser = sp.getString("username", "");
					// If no username is stored, the tap does nothing and shows no message.
					if (!TextUtils.isEmpty(currentUser)) {
						Intent intent = new Intent();
						// The account details are stored under a preference key equal to the
						// username itself.
						String authentication = sp.getString(currentUser, "");
						if (!TextUtils.isEmpty(authentication)) {
							// The stored value is split on the literal text "&**&", e.g. "A&**&B"
							// gives ["A", "B"]. At least two parts are needed, or parts[1]
							// throws.
							String[] parts = authentication.split("\\&\\*\\*\\&");
							intent.setClass(MyWalletActivity.this,
									WithdrawalActivity.class);
							intent.putExtra("money", money);
							intent.putExtra("name", parts[0]);
							intent.putExtra("zhanghao", parts[1]);
							startActivity(intent);
						} else {
							intent.setClass(this, ZhifubaoShouquanActivity.class);
							intent.putExtra("money", money);
							startActivity(intent);
						}
					}
				}

			}
			break;

		default:
			break;
		}
	}

	// 获取零钱余额
	private void getMoney() {
		// Disables the retry icon while this request is in flight.
		canClick = false;
		showCustomDialog("余额查询中，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "alipay/money");
		params.put("token", token);
		// The request sends the route "alipay/money" in the "r" parameter together with the token
		// to the shared endpoint.
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
				new BDListener<String>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.doToast(mContext, "查询失败,请点击钱袋图标重新加载", false);
						canClick = true;
						dismissCustomDialog();
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							String code = obj.optString("code");
							// data is read before the code is checked, so a response without a
							// data object throws here and takes the catch path even when the code
							// is not "1".
							JSONObject json = obj.getJSONObject("data");
							if (code != null && "1".equals(code)) {
								// After a success canClick stays false, so the bag icon does
								// nothing until a later query fails.
								String balance = json.getString("balance");
								tv_money.setText(balance);
								money = balance;
							} else {
								ToastUtil.doToast(mContext, "查询失败,请点击钱袋图标重新加载",
										false);
								canClick = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "查询失败,请点击钱袋图标重新加载",
									false);
							canClick = true;
						}
					}
				});
	}

}
