/*
 * Loads the branch list for the province, city and district ids passed in, and lets the user pick
 * one. init reads the ids, the company type and pass-through values from the intent, then
 * getBranchList requests the list with the stored token. The parsed items fill SourceDateList,
 * which backs both the adapter and onItemClick. A tap returns the chosen branch's name and id,
 * along with the district and user name received, to the caller as an OK result and closes the
 * screen.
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

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.BranchAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.BranchItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网点列表
 */

public class BranchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView mLocationList;
	/**
	 * Backs the adapter; onItemClick indexes into it by list position, so both must hold the same
	 * items in the same order.
	 */
	private List<BranchItem> SourceDateList;
	private BranchAdapter mAdapter;
	private String mProvinceId;
	private String mCityId;
	private String mAreaId;
	private String userName;
	/**
	 * Not used to build the request; it is only handed back in the result intent.
	 */
	private String area;
	protected NetLoadingDailog dlgLoad;
	private String token;
	private String companyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		 SharedPreferences mSpf = getSharedPreferences("express", Context.MODE_PRIVATE);
		 // Null when no token was stored; it is sent as the request's token parameter either way.
		 token = mSpf.getString("token", null);
		init();
	}
	
	
	private void init(){
		dlgLoad = new NetLoadingDailog(this);
		mProvinceId = getIntent().getStringExtra("KEY_PROVINCE_ID");
		mCityId = getIntent().getStringExtra("KEY_CITY_ID");
		mAreaId = getIntent().getStringExtra("KEY_DISTRICT_ID");
		userName = getIntent().getStringExtra("KEY_USER_NAME");
		area = getIntent().getStringExtra("KEY_DISTRICT");
		companyType = getIntent().getStringExtra("KEY_COMPANY_TYPE");

		mLocationList = (ListView) findViewById(R.id.listView);
		mLocationList.setOnItemClickListener(this);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		getBranchList();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 网点数据
	 */
	private void getBranchList(){
		// A fresh list on each call, so a repeated request never appends to the old items.
		SourceDateList=new ArrayList<BranchItem>();
		dlgLoad.loading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "wangdian/wangdian");
		params.put("token", token);
		params.put("shengid", mProvinceId);
		params.put("shiid", mCityId);
		params.put("quid", mAreaId);
		params.put("exname", companyType);
		// Dismisses the loading dialog on both success and failure; a network error leaves the
		// list empty with no message.
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
				new BDListener<String>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dlgLoad.dismissDialog();
					}

					@Override
					public void onResponse(String response) {
						dlgLoad.dismissDialog();
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.optString("code");
							// Read before the code check, so a reply without a "data" array throws
							// and shows the failure toast even when the code is not "1".
							JSONArray data = obj.getJSONArray("data");
								// Only code "1" fills the list; any other code, or an empty array,
								// leaves the ListView without an adapter.
								if(code!=null&&"1".equals(code)){
									if(data!=null&&data.length()>0){
										for (int i = 0; i < data.length(); i++) {
					                          BranchItem item=new BranchItem();
					                          JSONObject json = data.getJSONObject(i);
					                          // A missing "wangdianid" or "name" in any entry
					                          // throws, and no adapter is set, even for the
					                          // entries already parsed.
					                          item.setNameId(json.getString("wangdianid"));
					                          item.setName(json.getString("name"));
					                          SourceDateList.add(item);
										}
										//listview赋值
										if(SourceDateList!=null&&SourceDateList.size()>0){
											mAdapter = new BranchAdapter(BranchActivity.this,
													SourceDateList);
											mLocationList.setAdapter(mAdapter);
										}
									}
								}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(BranchActivity.this, "获取数据失败", false);
						}
					

					}
				});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RegistPerfectActivity.class);
		intent.putExtra("KEY_BOOTH_NAME", SourceDateList.get(position)
				.getName());
		intent.putExtra("KEY_BOOTH_ID", SourceDateList.get(position)
				.getNameId());
		intent.putExtra("KEY_DISTRICT", area);
		intent.putExtra("KEY_USER_NAME", userName);
		// Returns to the activity that started this one for a result; the district and user name
		// are passed back unchanged.
		setResult(RESULT_OK, intent);
		finish();
	}

}
