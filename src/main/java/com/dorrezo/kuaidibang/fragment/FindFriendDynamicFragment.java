/*
 * Loads a paged feed of friend posts from the server and shows it in a pull-to-refresh list.
 * getDynamicList sends the request, parses each JSON entry (its images, poster info and comments)
 * into a DynamicItem, and adds it to SourceDateList, which the adapter displays. A pull from the
 * top starts again from an empty id and builds a new adapter. A pull from the bottom sends lastId,
 * the id of the last loaded item, and appends to the same list. A reload can also come from the
 * confirm button, from a CAST_NAME broadcast whose "author" extra matches the refresh constant, or
 * from the static isRefreshList flag when the fragment resumes.
 */
package com.dorrezo.kuaidibang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.MyDynamicAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找朋友圈的Fragment
 */
public class FindFriendDynamicFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Log tag, used only when logging each poster's small and full photo URLs during parsing.
	 */
	private static final String TAG = "FindAllDynamicFragment";
	/** 广播发送接收标识 action */
	private final static String CAST_NAME = "com.dorrezo.kuaidibang" + "action.broadcast";
	/** 首页动态刷新广播标识 remark */
	public final static String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragmentdynamic.refresh";
	private PullToRefreshListView mPullToRefreshListView;
	private List<DynamicItem> mDynamicItems;
	private MyDynamicAdapter mAdapter;
	private boolean isMore = true;
	/**
	 * Items the adapter displays. A new load replaces this list and a page load appends to it, so
	 * the adapter and this field must refer to the same object between page loads.
	 */
	private List<DynamicItem> SourceDateList = new ArrayList<DynamicItem>();
	private List<DynamicCommentItem> mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
	private ListView actualListView;
	/**
	 * Id of the last parsed item, sent as "lastid" on the next page load. An empty string asks for
	 * the newest entries, and a reply with no items leaves it unchanged.
	 */
	private String lastId = "";
	private List<String> hotImagesList;
	/**
	 * Static, so other screens can set it before this fragment resumes to force a reload from the
	 * newest entry. init, onPause and onDestroy clear it, so it only takes effect on the next
	 * onResume after it is set.
	 */
	public static boolean isRefreshList = false;
	private LinearLayout ll_data_null;
	private String token;
	private Context mContext;
	// 判断空值背景是否显示
	private RelativeLayout xListViewbackground;
	
	
	@Override
	protected int getContextView() {
		return R.layout.frag_find_all_dynamic;
	}

	@Override
	protected void init() {
		mContext = getActivity();
		// The token is read from the "express" preferences and is null when none is stored; it is
		// sent as-is in every request.
		token = mContext.getSharedPreferences("express", Context.MODE_PRIVATE).getString(
				"token", null);
		// Register the receiver.
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction(CAST_NAME);
				// Registered in init and unregistered in onDestroy. The two calls must stay paired
				// on the same Context.
				mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ll_data_null = (LinearLayout) findViewById(R.id.ll_data_null);
		findViewById(R.id.bt_confirm_order).setOnClickListener(this);
		xListViewbackground = (RelativeLayout) findViewById(R.id.xListViewbackground);
		// 初始化刷新模式
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		initEvent();
		mDynamicItems = new ArrayList<DynamicItem>();
		
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		// The inner ListView that adapters are attached to; the PullToRefreshListView wraps it.
		actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The first load passes an empty lastId, so the server starts from the newest entry. It
		// clears the flag, which would load the same page again in onResume.
		isRefreshList = false;
		getDynamicList(lastId,true);
	}

	/**
	 * 是否刷新列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Resets paging so the reload behaves like a pull from the top: empty lastId and a fresh
		// adapter.
		if (isRefreshList) {
			lastId = "";
			isMore = true;
			getDynamicList(lastId, true);
		}
	}
	private void initEvent() {
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// The label shows the time of this refresh, with date and time
						// abbreviated, in the loading header.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 判断刷新的模式
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullToRefreshListView
								.getCurrentMode()) {
							// A pull from the start reloads from the newest entry.
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新数据中...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("松开自动刷新");
							mDynamicItems.clear();
							isMore = true;
							// An empty id with isNew true: the reply starts a fresh list and a fresh
							// adapter.
							getDynamicList("",true);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullToRefreshListView
								.getCurrentMode()) {
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉刷新...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在为你加载更多内容...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("松开自动刷新...");
							// A pull from the end asks for entries after the last loaded id and
							// appends them to the current list.
							getDynamicList(lastId,false);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm_order:
			// The button and the broadcast receiver both reload by triggering the list's own
			// refresh, so the reload goes through the same onRefresh path as a manual pull.
			mPullToRefreshListView.autoRefresh();
			break;

		default:
			break;
		}
		
	}

	/**
	 * 获取朋友动态的数据
	 * @param lastDynamicId 为空表示从最新的开始获取数据 不为空则表示从某条id之后的数据开始找
	 * @param isNew 是否重新加载列表
	 */
	private void getDynamicList(String lastDynamicId,final boolean isNew) {
		// A request for the first page sends r=dongtai/dtlist, type=friend, limit=10 and
		// lastid="". A later page sends the last item's id, for example lastid=41.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "dongtai/dtlist");
		params.put("token", token);
		params.put("type", "friend");
		params.put("limit", "10");
		params.put("lastid", lastDynamicId);
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Both callbacks end the refresh indicator first, so the spinner stops
						// whatever the outcome.
						mPullToRefreshListView.onRefreshComplete();
						ToastUtil.doToast(mContext, "获取数据失败", false);
					}

					@Override
					public void onResponse(String response) {
						mPullToRefreshListView.onRefreshComplete();
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.optString("code");
							// getJSONArray throws if "data" is missing or not an array. The catch
							// block then shows the failure toast, even when code is not "1".
							JSONArray dynamicsJson = obj.getJSONArray("data");
							// 请求成功且有数据
							if (code != null && "1".equals(code)) {
								if (isNew) {
									// The adapter keeps its old list until a new adapter is built
									// below, so a failed reply leaves both as they were. Appending
									// pages only works because a non-new load adds to this same list.
									SourceDateList = new ArrayList<DynamicItem>();
								}
								// An empty "data" array adds nothing and keeps lastId, so a later
								// page load repeats the same lastid.
								if (dynamicsJson != null && dynamicsJson.length() > 0) {

									for (int i = 0; i < dynamicsJson.length(); i++) {
										DynamicItem mDynamicItem = new DynamicItem();
										JSONObject dynamicJson = dynamicsJson
												.getJSONObject(i);
										// 朋友圈动态的id
										String id = dynamicJson.getString("id");
										// 发布人的id
										String userId = dynamicJson
												.getString("user_id");
										// 创建时间
										String createTime = dynamicJson
												.getString("create_on");
										// 内容
										String content = dynamicJson
												.getString("content");
										// 赞数
										String zancount = dynamicJson
												.getString("zancount");
										// 评论数
										String plcount = dynamicJson
												.getString("plcount");
										// 是否有效
										String status = dynamicJson.getString("status");
										// 是否为赞的状态
										int zan = dynamicJson.getInt("yizan");
										/** 图片Url */
										JSONArray imageUrlList = dynamicJson
												.getJSONArray("images");
										// Each entry gets its own image list, and every relative
										// path is prefixed with URLS.HEAD.
										hotImagesList = new ArrayList<String>();
										if (imageUrlList != null
												&& imageUrlList.length() > 0) {
											for (int j = 0; j < imageUrlList
													.length(); j++) {
												hotImagesList.add(URLS.HEAD
														+ imageUrlList
																.getString(j));
											}
										}
										/** 用户信息 start */
										JSONObject userInfoJson = dynamicJson
												.getJSONObject("userinfo");
										// 昵称
										String nickname = userInfoJson
												.getString("nickname");
										// 等级
										String dengji = userInfoJson
												.getString("dengji");
										// 缩略
										String photoSmallUrl = URLS.HEAD
												+ userInfoJson
														.getString("photo_small");
										// 高清图
										String hifiPhotoUrl = URLS.HEAD
												+ userInfoJson
														.getString("photo");
										Log.i(TAG, "Small url = "
												+ photoSmallUrl
												+ ", hifi url "
												+ hifiPhotoUrl);
										// 电话号码
										String phone = userInfoJson
												.getString("phone");
										/** 用户信息 end */
										/** 评论信息start */
										JSONArray commentsJson = dynamicJson
												.getJSONArray("comments");
										// 每条动态使用自己的评论列表
										mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
										if (commentsJson != null
												&& commentsJson.length() > 0) {
											// Each comment needs pl_user_id, pl_user_nickname and
											// the key "contant". A missing key throws and ends the
											// parse of the whole reply.
											for (int commentIndex = 0; commentIndex < commentsJson
													.length(); commentIndex++) {
												DynamicCommentItem mDynamicCommentItem = new DynamicCommentItem();
												JSONObject commentItemJson = commentsJson
														.getJSONObject(commentIndex);

												// 评论者的ID
												String plUserId = commentItemJson
														.getString("pl_user_id");

												// 评论的昵称
												String plUserNickName = commentItemJson
														.getString("pl_user_nickname");
												// 评论的内容
												String plUserContent = commentItemJson
														.getString("contant");
												mDynamicCommentItem
														.setPlUserId(plUserId);
												mDynamicCommentItem
														.setPlUserNickname(plUserNickName);
												mDynamicCommentItem
														.setContent(plUserContent);
												mDynamicCommentItems
														.add(mDynamicCommentItem);
											}
										}
										/** 评论信息end */
										mDynamicItem.setId(id);
										mDynamicItem.setUserId(userId);
										mDynamicItem.setCreateTime(createTime);
										mDynamicItem.setContent(content);
										mDynamicItem.setHifiUrl(hifiPhotoUrl);
										mDynamicItem.setZancount(zancount);
										mDynamicItem.setLevel(dengji);
										mDynamicItem.setPlcount(plcount);
										mDynamicItem.setStatus(status);
										mDynamicItem.setZan(zan);
										mDynamicItem
												.setHotImagesList(hotImagesList);
										mDynamicItem.setNickname(nickname);
										mDynamicItem.setPhone(phone);
										mDynamicItem
												.setPhotoSmallUrl(photoSmallUrl);
										mDynamicItem
												.setCommentItemList(mDynamicCommentItems);
										// After the loop, lastId takes the id of the last item in
										// SourceDateList. For example, ids 50 down to 41 give
										// "41", which the next page request sends.
										SourceDateList.add(mDynamicItem);
									}
									// 获取最后一个的id 用于加载更多数据
									lastId = SourceDateList.get(
											SourceDateList.size() - 1).getId();
								}
								// 更新列表
								if (mAdapter != null && !isNew) {
									// Page-load path: the adapter already holds SourceDateList, so
									// a notify is enough to show the appended rows. An empty list
									// shows the background view and skips the notify.
									if (SourceDateList.size() == 0) {
										xListViewbackground
												.setVisibility(View.VISIBLE);
									} else {
										xListViewbackground
												.setVisibility(View.GONE);
										mAdapter.notifyDataSetChanged();
									}
								} else {
									// First load, or any load with isNew: a new adapter is built
									// over the list that was just replaced.
									if (SourceDateList.size() == 0) {
										xListViewbackground
												.setVisibility(View.VISIBLE);
									} else {
										xListViewbackground
												.setVisibility(View.GONE);
									}
									// 创建适配器
									mAdapter = new MyDynamicAdapter(
											mContext, SourceDateList);
									actualListView.setAdapter(mAdapter);
									// With no items the whole list is hidden and the empty-data
									// layout is shown in its place, so a pull gesture is not
									// reachable until the button or broadcast reloads.
									if (SourceDateList.size() > 0) {
										mPullToRefreshListView
												.setVisibility(View.VISIBLE);
										ll_data_null.setVisibility(View.GONE);
									} else {
										mPullToRefreshListView
												.setVisibility(View.GONE);
										ll_data_null.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (JSONException e) {
							// Any missing or mistyped field stops parsing at that entry. lastId
							// and the adapter are set only after the loop, so neither changes for
							// this reply.
							e.printStackTrace();
							ToastUtil.doToast(mContext, "获取数据失败", false);
						}
					}
				});
	}

	/** 广播接收，用于刷新动态列表 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action match alone is not enough: only the "author" extra equal to the refresh
			// constant triggers a reload.
			if (intent.getAction().equals(CAST_NAME)) {
				String author = intent.getStringExtra("author");
				if (author.equals(BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH)) {
					mPullToRefreshListView.autoRefresh();
				}
			}
		}
	};
	 // 界面销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRefreshList = false;
		// Pairs with the registration in init; without it the Context would keep delivering to
		// this destroyed fragment.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
	
	//  切换fragment刷新模式为false
		@Override
		public void onPause() {
			super.onPause();
			// Clears the flag on leaving, so a value set while this fragment was visible does not
			// trigger a reload when it returns.
			isRefreshList = false;
		}
}
