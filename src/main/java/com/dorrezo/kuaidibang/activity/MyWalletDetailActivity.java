/*
 * Shows the courier's balance history in a list. onCreate reads the token from the "express"
 * preferences, and init binds an adapter to the empty items list and starts one query with the
 * route "alipay/moneylist". A successful response appends one entry per array element, with
 * amount, description and time, and then binds a new adapter over the same list.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.MyWalletDetialAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.MyWalletDetailItem;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包--余额明细
 * 
 * 
 */
public class MyWalletDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private String token;
	private Context mContext;
	private MyWalletDetialAdapter mAdapter;
	/**
	 * This is the same list instance given to both adapters. Entries are only ever appended, and
	 * only one fetch runs per activity instance.
	 */
	private ArrayList<MyWalletDetailItem> items = new ArrayList<MyWalletDetailItem>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_money_mywallet_detail);
		mContext = this;
		token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
		init();
	}

	private void init() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new MyWalletDetialAdapter(mContext, items);
		mListView.setAdapter(mAdapter);
		getMoneyDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MyWalletDetailActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 余额明细
	 */
	private void getMoneyDetail() {
		showCustomDialog("查询中，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "alipay/moneylist");
		params.put("token", token);
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
				new BDListener<String>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog is closed, so the list stays empty
						// and no message is shown.
						dismissCustomDialog();
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							String code = obj.optString("code");
							// data must be an array even when the code is not "1"; anything else
							// throws and shows "查询失败". An array with any other code leaves the
							// list unchanged and shows no message.
							JSONArray jsonArray = obj.getJSONArray("data");
							if (code != null && "1".equals(code)) {
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										MyWalletDetailItem info = new MyWalletDetailItem();
										JSONObject itemJson = jsonArray
												.getJSONObject(i);
										// Every element must have the money, desc and create_on
										// keys. A missing key throws, which skips the remaining
										// elements and the adapter rebinding, although entries
										// added before it stay in items.
										info.setMoney(itemJson.getString("money"));
										info.setDesc(itemJson.getString("desc"));
										info.setTime(itemJson
												.getString("create_on"));
										items.add(info);
									}
								}
								if (items != null && items.size() > 0) {
									// A new adapter is bound instead of notifying the existing
									// one, which makes the ListView redraw with the filled list.
									mAdapter = new MyWalletDetialAdapter(
											mContext, items);
									mListView.setAdapter(mAdapter);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "查询失败", false);
						}
					}
				});
	}

}
