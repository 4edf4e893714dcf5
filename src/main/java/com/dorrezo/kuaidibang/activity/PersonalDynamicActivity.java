/*
 * Shows one user's profile header and that user's posts in a pull-to-refresh list, and lets the
 * viewer follow or unfollow that user. The intent supplies the profile fields, and the stored
 * token goes into every request. init builds the header and asks for the first page. initEvent
 * wires pull-down to reload from the start and pull-up to fetch the page after lastId.
 * getDynamicList parses each reply into DynamicItem objects in SourceDateList, then either
 * installs a new MyDynamicAdapter or notifies the current one. getAttention posts a follow change;
 * on success it updates the attention field and the header label and sends two refresh broadcasts.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.MyDynamicAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDynamicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent through BaseApplication only after a successful follow change, together with
	 * BROADCAST_ACTION_PERSONALDETAIL_REFRESH.
	 */
	public static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";
	protected static final String TAG = "PersonalDynamicActivity";
	public static final String BROADCAST_ACTION_PERSONALDETAIL_REFRESH = "PersonalDetailActivity.refresh";
	private PullToRefreshListView mPullToRefreshListView;
	private MyDynamicAdapter mAdapter;
	/**
	 * The inner ListView of mPullToRefreshListView, the same view that gets the profile header in
	 * init(). getDynamicList's reply installs each new adapter on it.
	 */
	private ListView actualListView;
	private LinearLayout ll_data_null;
	private Context mContext;
	private boolean isMore = true;
	private String token;
	/**
	 * The list handed to the adapter. A first-page reply with posts replaces it with a new instance
	 * and builds a new adapter on it. Later pages append into the same instance and only notify.
	 */
	private List<DynamicItem> SourceDateList = new ArrayList<DynamicItem>();
	private String headUrl;
	private String nickName;
	private String userId;
	private String phone;
	/**
	 * Follow state taken from the intent. Only the exact string "1" counts as followed; null or
	 * any other value counts as not followed. It is overwritten only after a successful follow
	 * request.
	 */
	private String attention;
	private List<DynamicItem> mDynamicItems;
	private List<DynamicCommentItem> mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
	private List<String> hotImagesList;
	/**
	 * Paging cursor, sent as lastid. It starts as the empty string, which is also what pull-down
	 * sends to get the first page.
	 */
	private String lastId = "";
	private TextView tv_attention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_dynamic);
		mContext = this;
		SharedPreferences sharedPreferences = getSharedPreferences("express",
				Context.MODE_PRIVATE);
		// getString returns null when no token was saved, and that null is put into the request
		// params as is.
		token = sharedPreferences.getString("token", null);
		init();
		initEvent();
		mDynamicItems = new ArrayList<DynamicItem>();
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {
		headUrl = getIntent().getStringExtra("headUrl");
		nickName = getIntent().getStringExtra("nickName");
		userId = getIntent().getStringExtra("userId");
		phone = getIntent().getStringExtra("phone");
		attention = getIntent().getStringExtra("attention");
		findViewById(R.id.iv_back).setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ll_data_null = (LinearLayout) findViewById(R.id.ll_data_null);
		findViewById(R.id.bt_confirm_order).setOnClickListener(this);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View header = getLayoutInflater().inflate(
				R.layout.activity_personal_dynamic_head,
				mPullToRefreshListView, false);
		ImageView iv_head = (ImageView) header.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) header.findViewById(R.id.tv_name);
		tv_attention = (TextView) header.findViewById(R.id.tv_attention);
		// The label is chosen the same way onClick chooses the request value, so the text always
		// matches the value the next tap will send.
		tv_attention.setText("1".equals(attention) ? "取消关注" : "关注");
		tv_attention.setOnClickListener(this);
		BaseApplication.getApp().displayHeader(iv_head, headUrl);
		tv_name.setText(nickName);
		header.setLayoutParams(params);
		ListView lv = mPullToRefreshListView.getRefreshableView();
		// The header goes in before any adapter is set. Older Android versions reject header views
		// that are added after setAdapter.
		lv.addHeaderView(header);
		// BOTH turns on pull-down and pull-up; onRefresh tells them apart with getCurrentMode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// lastId is still empty here, so this asks for the first page and builds a new adapter.
		getDynamicList(lastId, true);
	}

	private void initEvent() {
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The "last updated" label is set to the current date and time,
						// abbreviated, before either kind of load starts.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullToRefreshListView
								.getCurrentMode()) {

							mPullToRefreshListView
									.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新数据中...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("松开自动刷新");
							// 下拉刷新操作
							mDynamicItems.clear();
							isMore = true;
							// Restarts from the first page with isNew, so the reply replaces the
							// shown list instead of appending to it.
							getDynamicList("", true);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullToRefreshListView
								.getCurrentMode()) {
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉刷新...");
							mPullToRefreshListView
									.getLoadingLayoutProxy()
									.setRefreshingLabel("正在为你加载更多内容...");
							mPullToRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("松开自动刷新...");
							// 上拉刷新操作
							getDynamicList(lastId, false);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_confirm_order:
			mPullToRefreshListView.autoRefresh();
			break;
		case R.id.tv_attention:
			// Toggle: when attention is "1" the request sends "0", and anything else, null
			// included, sends "1". The field itself changes only when the server accepts the
			// change.
			if (!StringUtils.isEmpty(attention)
					&& "1".equals(attention)) {
				getAttention(phone, "0");
			} else {
				getAttention(phone, "1");
			}
			break;
		}
	}

	/**
	 * Requests up to 10 posts after lastDynamicId. With isNew, the results go into a new list shown
	 * through a new adapter; otherwise they are appended and the existing adapter is notified.
	 */
	private void getDynamicList(String lastDynamicId, final boolean isNew) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "dongtai/dtlist");
		params.put("token", token);
		params.put("type", "user");
		params.put("userid", userId);
		params.put("limit", "10");
		params.put("lastid", lastDynamicId);
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the refresh indicator stops and the failure toast shows. The list and cursor are
						// unchanged, so the same page can be requested again.
						mPullToRefreshListView.onRefreshComplete();
						ToastUtil.doToast(mContext, "获取数据失败", false);

					}

					@Override
					public void onResponse(String response) {
						// The indicator stops first, so it ends even when parsing throws or the
						// page is empty.
						mPullToRefreshListView.onRefreshComplete();
						try {
							JSONObject obj = new JSONObject(response);
							// optString gives an empty string, not null, when code is missing, so
							// only an explicit "1" passes below. data and dongtais are read with
							// throwing getters before that check, so a reply without them lands in
							// the catch and shows the failure toast, whatever its code.
							String code = obj.optString("code");
							JSONObject dataJson = obj.getJSONObject("data");
							JSONArray dynamicsJson = dataJson
									.getJSONArray("dongtais");
							if (code != null && "1".equals(code)) {
								// An empty page changes nothing: the shown list, lastId and the
								// adapter all stay as they were, even on pull-down.
								if (dynamicsJson != null && dynamicsJson.length() > 0) {
									if (isNew) {
										// The list is replaced rather than cleared, so the adapter on
										// screen keeps its old rows until a new one is installed below.
										SourceDateList = new ArrayList<DynamicItem>();
									}
									// Every field is read with a throwing getter. One missing
									// field ends the loop: posts added before it stay in
									// SourceDateList, but lastId and the adapter are not updated.
									for (int i = 0; i < dynamicsJson.length(); i++) {
										DynamicItem mDynamicItem = new DynamicItem();
										JSONObject dynamicJson = dynamicsJson
												.getJSONObject(i);
										String id = dynamicJson.getString("id");
										// These locals hide the userId and phone fields. The
										// fields keep the intent values used for paging requests
										// and the follow call.
										String userId = dynamicJson.getString("user_id");
										String createTime = dynamicJson
												.getString("create_on");
										String content = dynamicJson
												.getString("content");
										String zancount = dynamicJson
												.getString("zancount");
										String plcount = dynamicJson
												.getString("plcount");
										String status = dynamicJson.getString("status");
										int zan = dynamicJson.getInt("yizan");
										JSONArray imageUrlList = dynamicJson.getJSONArray("images");
										// A new list for each post, so one post's image URLs never
										// go into another post's list. Each relative path gets
										// URLS.HEAD put in front.
										hotImagesList = new ArrayList<String>();
										if (imageUrlList != null
												&& imageUrlList.length() > 0) {
											for (int j = 0; j < imageUrlList.length(); j++) {
												hotImagesList.add(URLS.HEAD + imageUrlList.getString(j));
											}
										}

										JSONObject userInfoJson = dynamicJson.getJSONObject("userinfo");
										// 昵称
										String nickname = userInfoJson
												.getString("nickname");
										String photoSmallUrl = URLS.HEAD + userInfoJson.getString("photo_small");
										String hifiPhotoUrl = URLS.HEAD + userInfoJson.getString("photo");
										String dengji = userInfoJson.getString("dengji");
										Log.i(TAG, "Small url = " + photoSmallUrl + ", hifi url " + hifiPhotoUrl);
										String phone = userInfoJson
												.getString("phone");
										JSONArray commentsJson = dynamicJson
												.getJSONArray("comments");
										// A new comment list for each post, for the same reason.
										// Note that the comment text is read from the key
										// "contant".
										mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
										if (commentsJson != null
												&& commentsJson.length() > 0) {

											for (int k = 0; k < commentsJson
													.length(); k++) {
												DynamicCommentItem mDynamicCommentItem = new DynamicCommentItem();
												JSONObject commentItemJson = commentsJson
														.getJSONObject(k);
												String plUserId = commentItemJson
														.getString("pl_user_id");
												String plUserNickName = commentItemJson
														.getString("pl_user_nickname");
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
										mDynamicItem.setLevel(dengji);
										mDynamicItem.setId(id);
										mDynamicItem.setUserId(userId);
										mDynamicItem.setCreateTime(createTime);
										mDynamicItem.setContent(content);
										mDynamicItem.setZancount(zancount);
										mDynamicItem.setPlcount(plcount);
										mDynamicItem.setStatus(status);
										mDynamicItem.setZan(zan);
										mDynamicItem
												.setHotImagesList(hotImagesList);
										mDynamicItem.setNickname(nickname);
										mDynamicItem.setPhone(phone);
										mDynamicItem.setPhotoSmallUrl(photoSmallUrl);
										mDynamicItem
												.setCommentItemList(mDynamicCommentItems);
										mDynamicItem.setHifiUrl(hifiPhotoUrl);
										SourceDateList.add(mDynamicItem);
									}
									// The cursor becomes the id of the last post now held. For
									// example, if the list ends with a post whose id is "21", the
									// next pull-up sends lastid=21.
									lastId = SourceDateList.get(
											SourceDateList.size() - 1).getId();
									// An append only notifies the adapter that is already bound to
									// the same list instance. isNew, or a pull-up before any
									// adapter exists, installs a new adapter on SourceDateList.
									if (mAdapter != null && !isNew) {
										mAdapter.notifyDataSetChanged();
									} else {
										mAdapter = new MyDynamicAdapter(
												mContext, SourceDateList);
										actualListView.setAdapter(mAdapter);
										if (SourceDateList.size() > 0) {
											mPullToRefreshListView
													.setVisibility(View.VISIBLE);
											ll_data_null
													.setVisibility(View.GONE);
										} else {
											mPullToRefreshListView
													.setVisibility(View.GONE);
											ll_data_null
													.setVisibility(View.VISIBLE);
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

	/**
	 * Posts the follow change for the profile's phone, with guanzhu "1" to follow or "0" to
	 * unfollow. The custom dialog stays up until either callback runs.
	 */
	private void getAttention(String phone, final String guanzhu) {
		showCustomDialog( "正在加载，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("phone", phone);
		params.put("guanzhu", guanzhu);
		
		BDVolleyHttp.postString(URLS.ATTENTION, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only hides the dialog: there is no toast, and
						// attention and the label keep their old values.
						dismissCustomDialog();
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.optString("code");
							// Any code other than "1" also just hides the dialog, with no message
							// and no state change.
							if (code != null && "1".equals(code)) {
								ToastUtil.doToast(mContext, "操作成功", false);
								BaseApplication.getApp().sendBroadCast(
										mContext,
										BROADCAST_ACTION_PERSONALDETAIL_REFRESH);
								BaseApplication.getApp().sendBroadCast(mContext,
										BROADCAST_ACTION_REFRESH);
								// attention is updated only here, so the next tap sends the
								// opposite value. For example, after a successful "1" the label
								// reads 取消关注 and the next tap sends "0".
								attention = guanzhu;
								if (!StringUtils.isEmpty(guanzhu)
										&& "1".equals(guanzhu)) {
									tv_attention.setText("取消关注");
								} else {
									tv_attention.setText("关注");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "操作失败", false);
						}
					}
				});
	}
}
