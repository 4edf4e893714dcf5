/*
 * Builds the home screen. On init it reads the saved token, registers a broadcast receiver and
 * starts three independent POST requests that carry that token. One fills the rotating ad banner,
 * one copies contacts into the local SQLite store, and one builds the feed of recent posts with
 * their images and comments. The banner cycles while the fragment is resumed, and the
 * unread-message badge is re-checked on each resume. The feed reloads from the refresh label or a
 * matching broadcast; both go through onRefresh, which shows the progress dialog that the feed
 * request later dismisses.
 */
package com.dorrezo.kuaidibang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.db.sqlite.SQLiteUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.silent.model.PhoneModel;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.HuanXinUtil;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.CollectMoneyOneActivity;
import com.dorrezo.kuaidibang.activity.CustomerManageActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicDetailActivity;
import com.dorrezo.kuaidibang.activity.MyMessageActivity;
import com.dorrezo.kuaidibang.activity.OrderManageActivity;
import com.dorrezo.kuaidibang.activity.QueryExpressActivity;
import com.dorrezo.kuaidibang.activity.SendSMSActivity;
import com.dorrezo.kuaidibang.adapter.DynamicAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.ADInfo;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.ListVUtils;
import com.dorrezo.kuaidibang.view.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the shortcut tiles and the message icon, and as its own
 * item listener for the feed list.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "HomeFragment";

	/** 广播名称 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibang"
			+ "action.broadcast";

	/** 广播动作常量 */
	public static final String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragment"
			+ "dynamic.refresh";

	/** 用户标识 */
	private String token;

	/** 用户发布的动态 */
	private ListView mListView;

	/** 顶部广告 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	/** 顶部滚动条 */
	private ImageCycleView mAdView;

	/** 用户信息红点角标 */
	private ImageView mMsgMark;

	private Handler mHandler;
	/**
	 * Replaced by a new adapter over items on each successful feed response.
	 */
	private DynamicAdapter mAdapter;
	/** 最新动态 */
	private List<DynamicItem> items = new ArrayList<DynamicItem>();
	/** 评论 */
	private List<DynamicCommentItem> mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
	/**
	 * Reassigned to a fresh list for each parsed post in getHotActivity, so every DynamicItem
	 * keeps its own image URLs rather than sharing one list.
	 */
	private List<String> hotImagesList;

	private TextView tv_refresh;

	/**
	 * 初始化相关的
	 */
	@Override
	protected void init() {
		// The token comes from the private "express" preferences, is null when none was saved, and
		// is sent as-is in every request below.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"express", Activity.MODE_PRIVATE);
		token = preferences.getString("token", null);

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(CAST_NAME);
		// Paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(mBroadcastReceiver, filter);

		// This dialog is closed only by getHotActivity's callbacks, not by the ad or contact
		// requests.
		showCustomDialog("");
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		mListView = (ListView) findViewById(R.id.yListView);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(this);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);

		findViewById(R.id.ll_send_sms).setOnClickListener(this);
		findViewById(R.id.ll_collect_money).setOnClickListener(this);
		findViewById(R.id.ll_query_express).setOnClickListener(this);
		findViewById(R.id.ll_order_manage).setOnClickListener(this);
		findViewById(R.id.ll_customer_manage).setOnClickListener(this);
		mMsgMark = (ImageView) findViewById(R.id.iv_msgs);
		mMsgMark.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);

		// The three requests run independently, so their responses may arrive in any order.
		getAdvertise();

		getContactList();

		mHandler = new Handler();
		getHotActivity();
	}

	/**
	 * 获取通讯录列表信息
	 */
	private void getContactList() {

		// Only the token is posted, and errors are ignored, so a failed request simply stores no
		// contacts.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		BDVolleyHttp.postString(URLS.CONTACTLIST, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							Log.i(TAG, "contacts from server:" + obj);
							String code = obj.optString("code");
							// getJSONArray throws if "data" is missing or is not an array; that
							// lands in the catch and skips every insert.
							JSONArray jsonArray = obj.getJSONArray("data");
							if (code != null && "1".equals(code)
									&& jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									PhoneModel info = new PhoneModel();
									JSONObject contactJson = jsonArray.getJSONObject(i);
									info.setUserId(contactJson.getString("user_id"));
									info.setName(contactJson.getString("cname"));
									info.setPhone(contactJson.getString("cphone"));
									// The "userinfo" field holds JSON as a string, so it is parsed
									// a second time to read huanxin_uname.
									info.setHuaxinName(new JSONObject(contactJson
											.getString("userinfo"))
											.getString("huanxin_uname"));
									// Each contact is inserted as soon as it is parsed, so a
									// JSONException on entry 3 of 5 keeps entries 0 to 2 in the
									// database and drops the rest.
									SQLiteUtils.getInstance().insertContacts(
											BaseApplication.getApp(), info);
								}
								SQLiteUtils.getInstance().queryUserNickByHXid(
										BaseApplication.getApp(), "sss");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the banner cycle that onPause stopped.
		mAdView.startImageCycle();
		showMsgRedMark();
	}

	/**
	 * 用户信息是否有新消息
	 */
	public void showMsgRedMark() {
		int count = HuanXinUtil.getInstance().getUnreadMsgCount();

		// Any unread count above zero shows the marked icon, so 1 and 20 look the same; 0 restores
		// the plain icon.
		if (count > 0) {
			mMsgMark.setImageResource(R.drawable.iv_home_msg_have);
		} else {
			mMsgMark.setImageResource(R.drawable.iv_home_msg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdView.pushImageCycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdView.pushImageCycle();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected int getContextView() {
		return R.layout.frag_home;
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A reload happens only when the action equals CAST_NAME and the "author" extra equals
			// BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH.
			if (action.equals(CAST_NAME)) {
				if (intent.getStringExtra("author").equals(
						BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH)) {
					onRefresh();
				}
			}
		}
	};

	/**
	 * 获取广告
	 */
	private void getAdvertise() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		BDVolleyHttp.postString(URLS.ADIMAGES, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String response) {
						String code;
						try {
							JSONObject obj = new JSONObject(response);
							code = obj.optString("code");
							JSONArray imageUrlList = obj.getJSONArray("data");
							if (code != null
									&& "1".equals(code)
									&& imageUrlList != null
									&& imageUrlList.length() > 0) {
								for (int j = 0; j < imageUrlList.length(); j++) {
									ADInfo info = new ADInfo();
									// Each server path gets URLS.HEAD in front to form a full
									// image URL.
									info.setUrl(URLS.HEAD
											+ imageUrlList.getString(j));
									// infos is never cleared, so entries would pile up if this
									// request ran more than once; init calls it once.
									infos.add(info);
								}
							}
							// The banner is set only when at least one URL was parsed; with none
							// it keeps whatever it showed before.
							if (infos != null && infos.size() > 0) {
								mAdView.setImageResources(infos,
										mAdCycleViewListener);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(getActivity(), "获取数据失败", false);
						}
					}
				});

	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int postion, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Banner images load through Universal Image Loader's shared instance.
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	/**
	 * 获取最新动态
	 */
	private void getHotActivity() {
		// Cleared before the request. The adapter shares this list, and the response gives the view
		// a new adapter.
		if (items != null && items.size() > 0) {
			items.clear();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		BDVolleyHttp.postString(URLS.HOTDONGTAI, params,
				new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Both callbacks dismiss the dialog opened by init or onRefresh, so it
						// closes however the feed request ends.
						dismissCustomDialog();
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						String code;
						try {
							JSONObject obj = new JSONObject(response);
							code = obj.optString("code");
							JSONArray hotjson = obj.getJSONArray("data");
							// Any code other than "1" leaves the old adapter in place, even though
							// items was already cleared.
							if (code != null && "1".equals(code)) {
								if (hotjson != null && hotjson.length() > 0) {
									for (int i = 0; i < hotjson.length(); i++) {
										DynamicItem mDynamicItem = new DynamicItem();

										JSONObject dynamicJson = hotjson
												.getJSONObject(i);
										String id = dynamicJson.getString("id");
										String userId = dynamicJson
												.getString("user_id");
										String createTime = dynamicJson
												.getString("create_on");
										String content = dynamicJson
												.getString("content");
										String zancount = dynamicJson
												.getString("zancount");
										String plcount = dynamicJson
												.getString("plcount");
										String status = dynamicJson.getString("status");
										// yizan is read as an int, while the like and comment
										// counts stay strings.
										int zan = dynamicJson.getInt("yizan");

										JSONArray imageUrlList = dynamicJson
												.getJSONArray("images");
										hotImagesList = new ArrayList<String>();
										if (imageUrlList != null && imageUrlList.length() > 0) {
											for (int j = 0; j < imageUrlList.length(); j++) {
												hotImagesList
														.add(URLS.HEAD
																+ imageUrlList
																		.getString(j));
											}
										}

										// Avatar URLs are built by putting URLS.HEAD in front of
										// the small and full-size photo paths.
										JSONObject userInfoJson = dynamicJson.getJSONObject("userinfo");
										String nickname = userInfoJson.getString("nickname");
										String dengji = userInfoJson.getString("dengji");
										String photoSmallUrl = URLS.HEAD + userInfoJson.getString("photo_small");
										String hifiPhotoUrl = URLS.HEAD + userInfoJson.getString("photo");
										Log.i(TAG, "Small url = " + photoSmallUrl +
												", hifi url " + hifiPhotoUrl);
										String phone = userInfoJson.getString("phone");

										JSONArray commentsJson = dynamicJson
												.getJSONArray("comments");
										// 每条动态使用自己的评论列表
										mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
										if (commentsJson != null && commentsJson.length() > 0) {
											for (int index = 0; index < commentsJson
													.length(); index++) {

												DynamicCommentItem mDynamicCommentItem = new DynamicCommentItem();
												JSONObject commentItemJson = commentsJson
														.getJSONObject(index);
												String plUserId = commentItemJson
														.getString("pl_user_id");

												String plUserNickName = commentItemJson
														.getString("pl_user_nickname");
												// The comment body is read from the key "contant".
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
										mDynamicItem.setHifiUrl(hifiPhotoUrl);
										mDynamicItem.setCommentItemList(mDynamicCommentItems);
										// A missing key in any post throws out of the loop to the
										// catch, so no adapter is set and the posts parsed so far
										// stay in items.
										items.add(mDynamicItem);
									}
								}

								// The response can arrive after the fragment has been detached,
								// when getActivity returns null; the list is then left untouched.
								if (getActivity() != null) {

									mAdapter = new DynamicAdapter(getActivity(),
											items, token);
									mListView.setAdapter(mAdapter);
									// Runs after setAdapter so the list height is worked out from
									// the new rows.
									ListVUtils
											.setListViewHeightBasedOnChildren(mListView);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(getActivity(), "获取数据失败", false);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_msgs:	// 跳转到消息界面
			startActivity(new Intent(getActivity(), MyMessageActivity.class));
			break;
		case R.id.ll_send_sms:
			startActivity(new Intent(getActivity(), SendSMSActivity.class));
			break;
		case R.id.ll_query_express:
			startActivity(new Intent(getActivity(), QueryExpressActivity.class));
			break;
		case R.id.ll_collect_money:
			startActivity(new Intent(getActivity(),
					CollectMoneyOneActivity.class));
			break;
		case R.id.ll_order_manage:
			startActivity(new Intent(getActivity(), OrderManageActivity.class));
			break;
		case R.id.ll_customer_manage:
			startActivity(new Intent(getActivity(),
					CustomerManageActivity.class));
			break;
		case R.id.tv_refresh:
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新最新动态
	 */
	private void onRefresh() {
		// getHotActivity dismisses this dialog on both success and error.
		showCustomDialog("");
		getHotActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores rows that no longer match items. For example, once a refresh has cleared items
		// to size 0 and before the new adapter arrives, a tap on position 2 fails 2 < 0 and does
		// nothing.
		if (position < items.size()) {
			Intent intent = new Intent(getActivity(),
					MyDynamicDetailActivity.class);
			// Only the post id is passed on, under the key "dynamicId".
			intent.putExtra("dynamicId", items.get(position).getId());
			getActivity().startActivity(intent);
		}
	}

}
