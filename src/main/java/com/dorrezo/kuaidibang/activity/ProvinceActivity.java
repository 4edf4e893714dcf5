/*
 * Lists provinces fetched from the server and returns the tapped one to the caller. init() creates
 * the loading dialog and runs getProvinceList once, which fills mLocationItems and binds an
 * AreaAdapter. onItemClick reads the tapped entry and finishes with RESULT_OK and the extras
 * KEY_PROVINCE and KEY_PROVINCE_ID.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.AreaAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.LocationItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.ConstantsForProfile;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份选择列表
 */
public class ProvinceActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mLocationList;
	private List<LocationItem> mLocationItems;
	private AreaAdapter mAdapter;
	private String token;
	private String mProvinceId;
	private String mProvinceName;
	protected NetLoadingDailog dlgLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		mContext = this;
		SharedPreferences sharedPreferences = getSharedPreferences("express",
				Context.MODE_PRIVATE);
		// This is null when no token was saved, and it is sent as is.
		token = sharedPreferences.getString("token", null);
		init();
	}

	private void init() {
		// Shown when the request starts and dismissed in both callbacks.
		dlgLoad = new NetLoadingDailog(mContext);
		mLocationList = (ListView) findViewById(R.id.listView);
		mLocationList.setOnItemClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		getProvinceList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// RESULT_CODE_PROVINCE tells the caller that back was pressed. A pick returns RESULT_OK with
			// extras.
			setResult(ConstantsForProfile.RESULT_CODE_PROVINCE);
			finish();
			break;
		}
	}

	private void getProvinceList() {
		// A fresh list for each call; an adapter is built on it only after it has been filled.
		mLocationItems = new ArrayList<LocationItem>();
		dlgLoad.loading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "wangdian/sheng");
		params.put("token", token);
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dlgLoad.dismissDialog();
						Toast.makeText(ProvinceActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						dlgLoad.dismissDialog();
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.optString("code");
							// data is read as an array before code is checked, so a reply without
							// it goes to the catch and shows the failure toast, whatever its code.
							JSONArray data = obj.getJSONArray("data");
							if (code != null && "1".equals(code)) {
								if (data != null && data.length() > 0) {
									for (int i = 0; i < data.length(); i++) {
										LocationItem item = new LocationItem();
										JSONObject provinceJson = data
												.getJSONObject(i);
										item.setNameId(provinceJson
												.getString("shengid"));
										item.setName(provinceJson.getString("name"));
										mLocationItems.add(item);
									}
									// When there are no provinces, no adapter is set and the list
									// stays blank, with no message.
									if (mLocationItems != null && mLocationItems.size() > 0) {
										mAdapter = new AreaAdapter(
												mContext, mLocationItems);
										mLocationList.setAdapter(mAdapter);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "获取数据失败", false);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// position indexes mLocationItems directly. This holds because the list has no header
		// views and every row comes from that list.
		mProvinceId = mLocationItems.get(position).getNameId();
		mProvinceName = mLocationItems.get(position).getName();

		data.putExtra("KEY_PROVINCE", mProvinceName);
		data.putExtra("KEY_PROVINCE_ID", mProvinceId);
		// KEY_PROVINCE_ID is the same extra name that ProvinceCityActivity reads from its starting
		// intent.
		setResult(RESULT_OK, data);
		finish();
	}
}
