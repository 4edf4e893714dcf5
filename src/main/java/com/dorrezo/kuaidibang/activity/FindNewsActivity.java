/*
 * Shows a paged, pull-to-refresh list of news items, ten per request, and opens a detail screen
 * for the tapped item. There is no background task: getNewsList sends the request, and the Volley
 * callback parses the reply and updates the list directly. The isNew flag decides whether a reply
 * replaces the adapter (first load or pull from the top) or is appended to it (pull from the
 * bottom). lastId carries the last shown item's id into the next request.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.FindNewsAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.NewsItem;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递圈主界面
 *
 */
public class FindNewsActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {

	private FindNewsAdapter mAdapter;
	private List<NewsItem> mNewItems;
	private Context mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView actualListView;
	private String token;
	// flag 是否加载更多  lastId 最后一个的id
	private boolean isMore = true;
	/**
	 * Page buffer for one reply. It is cleared before each request and filled by the response
	 * handler, then either given to a new FindNewsAdapter or passed to addDatas.
	 */
	private List<NewsItem> SourceDateList = new ArrayList<NewsItem>();
	/**
	 * Empty on the first load and after a pull from the top; otherwise it holds the id of the last
	 * item of the latest non-empty reply.
	 */
	private String lastId = "";
	private LinearLayout ll_data_null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_news);
		mContext = this;
		SharedPreferences sharedPreferences = getSharedPreferences("express", Context.MODE_PRIVATE);
		token =sharedPreferences.getString("token",null);
		init();
		initEvent();
		mNewItems = new ArrayList<NewsItem>();
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		// actualListView is assigned here, after init has already sent the first request; the
		// response handler sets the adapter on it.
		actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
	}

	private void init() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPullToRefreshListView =  (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ll_data_null=(LinearLayout)findViewById(R.id.ll_data_null);
		findViewById(R.id.bt_refresh).setOnClickListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setMode(Mode.BOTH);
		// The first page is requested directly, not through autoRefresh, with isNew true so the
		// reply builds a fresh adapter.
		getNewsList(lastId,true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_refresh:
				mPullToRefreshListView.autoRefresh();
				break;
			default:
				break;
		}
	}

	private void initEvent() {
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				if (Mode.PULL_FROM_START == mPullToRefreshListView.getCurrentMode()) {
					mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新数据中...");
					mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新");
					//清除原有数据，清除最后一条id
					mNewItems.clear();
					// With lastid empty and isNew true, the reply rebuilds the adapter from the
					// first page.
					lastId = "";
					isMore = true;
					getNewsList(lastId,true);
				} else if (Mode.PULL_FROM_END == mPullToRefreshListView.getCurrentMode()) {
					mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
					mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载更多内容...");
					mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
					// isNew false makes a non-empty reply append to the existing adapter,
					// continuing after lastId.
					getNewsList(lastId,false);
				}
			}
		});
	}


	/**
	 * 快递圈快递资讯列表
	 */
	private void getNewsList(final String newsLastId, final boolean isNew) {
		//每次从服务器获取信息前，先清空原数据列表
		if (SourceDateList != null && SourceDateList.size() > 0){
			SourceDateList.clear();
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("limit", "10");
		params.put("lastid", newsLastId);
		params.put("r", "zixun/zxlist");

		BDVolleyHttp.getString(URLS.FINDNEWSCOMMENTLIST, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only stops the pull indicator; the list and lastId stay as they
				// were.
				mPullToRefreshListView.onRefreshComplete();
			}
			@Override
			public void onResponse(String response) {
				// The indicator is stopped before parsing, so it ends even when the reply cannot
				// be parsed.
				mPullToRefreshListView.onRefreshComplete();

				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.optString("code");
					JSONArray jsonArray = obj.getJSONArray("data");
					if (code != null && "1".equals(code)) {
						// An empty data array changes nothing, so pulling from the bottom at the
						// end of the list leaves it as it is.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								NewsItem info = new NewsItem();
								JSONObject itemJson = jsonArray.getJSONObject(i);
								info.setId(itemJson.getString("id"));
								info.setTitle(itemJson.getString("title"));
								info.setDesc(itemJson.getString("desc"));

								info.setImgurl(URLS.HEAD + itemJson.getString("image"));
								info.setContent(itemJson.getString("content"));

								info.setPlcount(itemJson.getString("plcount"));
								info.setStatus(itemJson.getString("status"));
								info.setCreatTime(itemJson.getString("create_on"));
								SourceDateList.add(info);
							}


							// The buffer was cleared before the request, so this is the reply's
							// last item; its id becomes the lastid of the next pull from the
							// bottom.
							lastId = SourceDateList.get(jsonArray.length() - 1).getId();

							// The adapter is replaced when none exists yet or when the caller
							// asked for a new list, and that branch also sets which of the list
							// and the empty-state layout is visible.
							if (mAdapter != null && !isNew) {
								mAdapter.addDatas(SourceDateList);
							} else {
								mAdapter = new FindNewsAdapter(mContext, SourceDateList);
								actualListView.setAdapter(mAdapter);
								if (SourceDateList.size() > 0) {
									mPullToRefreshListView.setVisibility(View.VISIBLE);
									ll_data_null.setVisibility(View.GONE);
								} else {
									mPullToRefreshListView.setVisibility(View.GONE);
									ll_data_null.setVisibility(View.VISIBLE);
								}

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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mAdapter!=null){
			List<NewsItem> list = mAdapter.getList();
			Intent detailintent = new Intent(mContext, FindNewsDetailActivity.class);
			// The adapter list is read one position lower than the clicked row, so row 1 opens the
			// first item. The content extra gets the URLS.HEAD prefix.
			detailintent.putExtra("newsId",list.get(position-1).getId());
			detailintent.putExtra("title",list.get(position-1).getTitle());
			detailintent.putExtra("creatTime",list.get(position-1).getCreatTime());
			detailintent.putExtra("content",URLS.HEAD + list.get(position-1).getContent());
			detailintent.putExtra("plcount",list.get(position-1).getPlcount());
			startActivity(detailintent);
		}
	}
}
