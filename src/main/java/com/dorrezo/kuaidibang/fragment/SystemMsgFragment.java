/*
 * Shows the system notifications in a pull-to-refresh list. init reads the token and loads the
 * list once, and each pull-down reloads it after a two-second delay. Each load sends a GET with
 * route "notify/systemmsg" and the token, then turns every returned entry into one string. Those
 * strings either go to a new PinglunDongtaiAdapter or, when there are none, the list is swapped
 * for a background view. Load-more is switched off, and onLoadMore only resets the list's
 * indicators.
 */
package com.dorrezo.kuaidibang.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.PinglunDongtaiAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	private Handler mHandler;
	private XListView mListView;
	private RelativeLayout xListViewbackground;
	private List<String> adaptList = new ArrayList<String>();
	private int start = 0;
	private static int refreshCnt = 0;
	/** 用户标识 */
	private String token;

	@Override
	protected void init() {

		mListView = (XListView) findViewById(R.id.xListView);
		xListViewbackground = (RelativeLayout) findViewById(R.id.xListViewbackground);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"express", Activity.MODE_PRIVATE);
		token = preferences.getString("token", null);

		// Only pull-down refresh is enabled on this list.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);

		mHandler = new Handler();
		getListParams();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getContextView() {
		return R.layout.frag_direct_msg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// The reload and onLoad run together after 2000 ms, so the pull indicator stops when the
		// request is sent, not when its response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getListParams();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	private void getListParams() {

		showCustomDialog("数据加载中...");
		Map<String, Object> params = new HashMap<String, Object>();
		// The route is sent as the "r" query parameter alongside the token.
		params.put("r", "notify/systemmsg");
		params.put("token", token);
		BDVolleyHttp.getString(URLS.HOTDONGTAIDETAIL, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissCustomDialog();
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						String code;
						try {
							JSONObject obj = new JSONObject(response);
							code = obj.optString("code");
							JSONArray jsonArray = obj.getJSONArray("data");
							if (code != null && "1".equals(code)) {
								// The list is cleared only on code "1", so a failed or rejected
								// response keeps the previous entries and views.
								adaptList.clear();
								if (jsonArray != null
										&& jsonArray.length() > 0) {
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject item = jsonArray
												.getJSONObject(j);

										// Date and content are joined with the marker "&**&":
										// create_on "A" and content "B" give "A&**&B", and the
										// adapter receives only these joined strings.
										String itemStr = item
												.getString("create_on")
												+ "&**&"
												+ item.getString("content");

										adaptList.add(itemStr);

									}
								}
								// An empty result shows the background view and hides the list,
								// rather than binding an empty adapter.
								if (adaptList.size() > 0) {
									xListViewbackground
											.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									PinglunDongtaiAdapter adapter = new PinglunDongtaiAdapter(
											getActivity(), 1, adaptList);
									mListView.setAdapter(adapter);
								} else {
									xListViewbackground
											.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(getActivity(), "获取数据失败", false);
						}
					}
				});
	}

}
