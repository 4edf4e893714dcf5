/*
 * Shows the accounts the signed-in user follows in a pull-to-refresh list. The token from the
 * "express" preferences is posted to URLS.USERATTENTION. Each entry of the reply's data array
 * becomes a MyAttentionItem appended to SourceDateList, and the first non-empty reply binds an
 * adapter over that list. A pull-down empties the list and asks again after two seconds, while a
 * pull-up only stops the indicators after the same delay.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.MyAttentionAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.MyAttentionItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView mListView;
	private Handler mHandler;
	private MyAttentionAdapter mAdapter;
	private Context mContext;
	private List<MyAttentionItem> SourceDateList=new ArrayList<MyAttentionItem>();
	private String token;
	/**
	 * Stays 0 until a non-empty reply has bound the adapter, then becomes 1, and so chooses
	 * between binding a new adapter and notifying the bound one.
	 */
	private int start=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		mContext=this;
		token=getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
		init();
	}
	
	private void init() {
		mAdapter=new MyAttentionAdapter(mContext, SourceDateList);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mListView=(XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		getAttentionList();
		mListView.setXListViewListener(this);
		mHandler=new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
	private void getAttentionList() {
		showCustomDialog("数据加载中，请稍后...");
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("token", token);
		BDVolleyHttp.postString(URLS.USERATTENTION, params, new BDListener<String>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissCustomDialog();
			}

			@Override
			public void onResponse(String response) {
				dismissCustomDialog();
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String code = obj.optString("code");
					// "data" is read before the code check, so a reply lacking that array lands in
					// the catch and shows the failure toast whatever its code.
					JSONArray jsonArray = obj.getJSONArray("data");
					if (code != null && "1".equals(code)) {
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								MyAttentionItem info = new MyAttentionItem();
								JSONObject itemJson = jsonArray.getJSONObject(i);
								info.setId(itemJson.getString("id"));
								info.setName(itemJson.getString("nickname"));
								info.setCompany(itemJson.getString("pingpai"));
								info.setPhone(itemJson.getString("phone"));
								info.setImgurl(URLS.HEAD + itemJson.getString("photo"));
								SourceDateList.add(info);
							}
						}
						// Fewer than 10 entries turns pull-up off: a reply of 7 hides it, while a
						// reply of 10 keeps it.
						if (jsonArray.length() < 10) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						// The adapter made in init is never attached to the list; a fresh one is
						// attached here, and later replies only notify it.
						if (start == 0 && SourceDateList != null
								&& SourceDateList.size() > 0) {
							start++;
							mAdapter = new MyAttentionAdapter(mContext,SourceDateList);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

					} 
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.doToast(mContext, "获取数据失败", false);
				}
			}
		});

	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After two seconds the list is emptied and refetched; onLoad runs right after the request
		// is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SourceDateList.clear();
				getAttentionList();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// No request is sent here, so pull-up only ends the footer animation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

}
