/*
 * Shows a paged, pull-to-refresh list of dynamic posts fetched from the server, ten per request. A
 * pull from the top clears the shown list and lastId and starts GetDataTask, and a pull from the
 * bottom starts the same task with the current lastId. The task's background thread calls
 * getDynamicList and then blocks on the replied latch until the Volley callback has parsed the
 * reply into SourceDateList. onPostExecute then appends that page to mDynamicItems and refreshes
 * the adapter. A broadcast with action CAST_NAME and a matching author extra calls autoRefresh, as
 * the confirm button does.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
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
import com.dorrezo.kuaidibang.adapter.DynamicAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找动态主页面
 *
 */
public class FindDynamicActivity extends BaseActivity implements View.OnClickListener {

	private DynamicAdapter mAdapter;
	/**
	 * Every page shown so far, in load order. It is handed to DynamicAdapter when the adapter is
	 * first built, and onPostExecute appends each new page to it before calling
	 * notifyDataSetChanged.
	 */
	private List<DynamicItem> mDynamicItems;
	private Context mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private String token;
	// flag 是否加载更多  lastId 最后一个的id
	private boolean isMore=true;
	/**
	 * Only the most recent page: getDynamicList clears it before each request and the response
	 * callback fills it, so onPostExecute sees just the items of that reply.
	 */
	private List<DynamicItem> SourceDateList = new ArrayList<DynamicItem>();
	private List<DynamicCommentItem> mDynamicCommentItems  = new ArrayList<DynamicCommentItem>();
	private List<String> hotImagesList;
	/**
	 * Empty for the first page. After each non-empty reply it holds the id of that reply's last
	 * item and is sent as lastid to fetch the following page.
	 */
	private String lastId = "";
	/** Counted down once the reply or the error of the request under way has been handled. */
	private CountDownLatch replied;
	private LinearLayout ll_data_null;
	private final static String TAG="FindDynamicActivity";

	/**
	 * Compared with the author extra of an incoming broadcast; only a match refreshes the list.
	 */
	public final static String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragmentdynamic.refresh";
	/**
	 * This joins without a separator, giving "com.dorrezo.kuaidibangaction.broadcast". Senders
	 * must use exactly that string.
	 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibang" + "action.broadcast";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_dynamic);
		mContext = this;
		// The token saved under "express" is sent with every list request and passed to the
		// adapter; it is null if none was saved.
		SharedPreferences sharedPreferences = getSharedPreferences("express", Context.MODE_PRIVATE);
		token =sharedPreferences.getString("token",null);
		/** 注册广播  */
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction(CAST_NAME);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mBroadcastReceiver,intentFilter);

		init();
		initEvent();
		// The refresh listener clears and fills this list, so it has to exist before any onRefresh
		// call reaches it.
		mDynamicItems = new ArrayList<DynamicItem>();
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
	}

	private void init(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_release).setOnClickListener(this);
		mPullToRefreshListView =  (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ll_data_null=(LinearLayout)findViewById(R.id.ll_data_null);
		findViewById(R.id.bt_confirm_order).setOnClickListener(this);
		mPullToRefreshListView.setMode(Mode.BOTH);
		// Mode.BOTH lets the list be pulled from either end, and onRefresh tells the two apart by
		// the current mode.
		mPullToRefreshListView.autoRefresh();
	}

	private void initEvent() {
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            	// Do work to refresh the list here.
            	if(Mode.PULL_FROM_START == mPullToRefreshListView.getCurrentMode()){
        			mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新数据中...");
        			mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
        			mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新");
        			//清除原有数据，清除最后一条id
        			mDynamicItems.clear();
        			if (mAdapter != null) {
        				mAdapter.notifyDataSetChanged();
        			}
        			// Resetting lastId makes getDynamicList send an empty lastid, so the reply
        			// starts again at the first page.
        			lastId = "";
        			new GetDataTask().execute();
                    // This is set after the task starts. onPostExecute still sets it back to false if
                    // this load comes back empty.
                    isMore=true;
            	}else if(Mode.PULL_FROM_END == mPullToRefreshListView.getCurrentMode()){
        			// isMore only picks the labels; the task below is started either way, with the
        			// current lastId.
        			if(isMore) {
						mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
						mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载更多内容...");
						mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
					}else {
						mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了...");
						mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了...");
						mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("没有更多了...");
					}
            		new GetDataTask().execute();
				}
            }
        });
	}
	
	/**
	 * Runs one page load: the request is made off the main thread, and the UI is updated in
	 * onPostExecute once the reply has been handled.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... unused) {
			// This call only starts the request. SourceDateList is filled by the response
			// callback on the main thread; the task waits until that callback has run, and the
			// pull indicator keeps another load from starting meanwhile.
			getDynamicList(lastId);
			try {
				// replied is the latch that getDynamicList just created for this request on this
				// same thread, so the wait ends only when this request's onResponse or
				// onErrorResponse counts it down. An interrupt simply ends the wait.
				replied.await();
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A non-empty page is appended. An empty or failed one marks that there is nothing
			// more, which changes only the labels of the next pull from the bottom.
			if(SourceDateList!=null && SourceDateList.size()>0) {
				mDynamicItems.addAll(SourceDateList);

			}else {
				//（控制显示可以继续加载）
				isMore= false;
			}
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			} else {
				// The first completed load builds the adapter over mDynamicItems itself, so later
				// loads only need notifyDataSetChanged.
				mAdapter = new DynamicAdapter(mContext,mDynamicItems,token);
				mPullToRefreshListView.setAdapter(mAdapter);
			}

			// Ends the pull indicator for either direction before the empty-state view is chosen.
			mPullToRefreshListView.onRefreshComplete();
			// The empty-state layout replaces the list whenever nothing has been loaded at all,
			// for example after a first load that failed.
			if(mDynamicItems!=null&&mDynamicItems.size()>0) {
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				ll_data_null.setVisibility(View.GONE);
			}else {
				mPullToRefreshListView.setVisibility(View.GONE);
				ll_data_null.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_release:
				Intent intent = new Intent(this,SendDynamicActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_confirm_order:
			// Starts the same refresh that the broadcast receiver triggers.
			mPullToRefreshListView.autoRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取动态的列表信息
	 */
	private void getDynamicList(final String lastDynamicId) {
		//每次从服务器获取信息前，先清空原数据列表
		if (SourceDateList != null && SourceDateList.size() > 0){
			// Emptying the page buffer first lets the reply handler treat SourceDateList as
			// holding only this request's items.
			SourceDateList.clear();
		}
		Map<String,Object> params = new HashMap<>();
		params.put("r","dongtai/dtlist");
		params.put("token",token);
		params.put("type","all");
		params.put("limit","10");
		params.put("lastid",lastDynamicId);
		// A fresh latch is created per request, before the call is issued, so GetDataTask waits on
		// this request's reply and not on an earlier one.
		replied = new CountDownLatch(1);

		// After a failed request onPostExecute finds SourceDateList empty and sets isMore to false.
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.doToast(mContext, "获取数据失败", false);
				// Without this countdown, GetDataTask would stay blocked after a network error.
				replied.countDown();
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.optString("code");
					// data is read before code is checked, so a reply without a data array throws
					// JSONException and ends in the catch below.
					JSONArray dynamicsJson = obj.getJSONArray("data");
					// Only code "1" is parsed. Any other code leaves SourceDateList empty, which
					// GetDataTask treats as no more items.
					if (code != null && "1".equals(code)) {
						if (dynamicsJson != null && dynamicsJson.length() > 0){
							for (int i = 0; i < dynamicsJson.length(); i++) {
								DynamicItem mDynamicItem = new DynamicItem();
								// 每条动态使用独立的评论集合
								mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
								// 获取动态信息
								JSONObject itemJson = dynamicsJson.getJSONObject(i);
								String id = itemJson.getString("id");
								String userId = itemJson.getString("user_id");
								String createTime = itemJson.getString("create_on");
								String content = itemJson.getString("content");
								String zancount = itemJson.getString("zancount");
								String plcount = itemJson.getString("plcount");
								String status = itemJson.getString("status");
								int zan = itemJson.getInt("yizan");
								JSONArray imageUrlList = itemJson.getJSONArray("images");
								// A new list per item keeps items from sharing one image list.
								// Each path is prefixed with URLS.HEAD to form the stored URL.
								hotImagesList  = new ArrayList<String>();

								if (imageUrlList != null && imageUrlList.length() > 0){
									for(int j = 0;j<imageUrlList.length();j++) {
										hotImagesList.add(URLS.HEAD+imageUrlList.getString(j));
									}
								}

								// 获取发布动态的用户信息
								JSONObject userInfoJson = itemJson.getJSONObject("userinfo");
								String nickname = userInfoJson.getString("nickname");
								String dengji = userInfoJson.getString("dengji");
								String photoSmallUrl = URLS.HEAD + userInfoJson.getString("photo_small");
								String hifiPhotoUrl = URLS.HEAD + userInfoJson.getString("photo");
								// The full-size photo URL is only logged; the item keeps only the
								// small one.
								Log.i(TAG,"Small url = " +photoSmallUrl+ ", hifi url " +hifiPhotoUrl);
								String phone = userInfoJson.getString("phone");

								// 获取动态的评论信息
								JSONArray commentsJson = itemJson.getJSONArray("comments");
								if (commentsJson != null && commentsJson.length() > 0){
									for (int commentIndex = 0; commentIndex < commentsJson.length(); commentIndex ++){
										// 每获取一个评论信息的时候新建一个评论类
										DynamicCommentItem mDynamicCommentItem = new DynamicCommentItem();
										JSONObject commentItemJson = commentsJson.getJSONObject(commentIndex);
										String plUserId = commentItemJson.getString("pl_user_id");
										String plUserNickName = commentItemJson.getString("pl_user_nickname");
										String plUserContent = commentItemJson.getString("contant");
										mDynamicCommentItem.setPlUserId(plUserId);
										mDynamicCommentItem.setPlUserNickname(plUserNickName);
										mDynamicCommentItem.setContent(plUserContent);
										// 保存到评论类集合
										mDynamicCommentItems.add(mDynamicCommentItem);
									}
								}

								mDynamicItem.setId(id);
								mDynamicItem.setUserId(userId);
								mDynamicItem.setCreateTime(createTime);
								mDynamicItem.setContent(content);
								mDynamicItem.setZancount(zancount);
								mDynamicItem.setLevel(dengji);
								mDynamicItem.setPlcount(plcount);
								mDynamicItem.setStatus(status);
								mDynamicItem.setZan(zan);
								mDynamicItem.setHotImagesList(hotImagesList);
								mDynamicItem.setNickname(nickname);
								mDynamicItem.setPhone(phone);
								mDynamicItem.setPhotoSmallUrl(photoSmallUrl);
								mDynamicItem.setCommentItemList(mDynamicCommentItems);
								SourceDateList.add(mDynamicItem);
							}

							// SourceDateList was emptied before the request, so index length-1 is
							// this reply's last item. With ten items that is index 9, and its id
							// becomes the next lastid.
							lastId = SourceDateList.get(dynamicsJson.length()-1).getId();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.doToast(mContext, "获取数据失败", false);
				} finally {
					// finally counts down after success, after a code other than "1" and after a
					// parse failure alike, so the waiting task resumes once any reply has been
					// handled.
					replied.countDown();
				}
			}

		});
	}

	/**
	 * 定义BroadcastReceiver 监听发表了动态进行刷新
	 */

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Both the action and the author extra must match before the list reloads.
			if(action.equals(CAST_NAME) && intent.getStringExtra("author").equals(BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH)){
				mPullToRefreshListView.autoRefresh();
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
}
