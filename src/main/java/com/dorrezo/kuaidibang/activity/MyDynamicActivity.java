/*
 * Lists the user's own posts, with their images, author details and comments, in a pull-to-refresh
 * list that pages by the id of the last post held. getDynamicList asks URLS.FINDDYNAMICLIST for up
 * to 10 posts of type "self". A first-page request replaces SourceDateList and a follow-up request
 * appends to it, while lastId keeps the id to page from. onResume, a pull from the top and every
 * activity result load the first page again, and a pull from the bottom loads the next one.
 * Sharing is handed to ShareUtils, and the share SDK sees each activity result before the reload.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.UMShareAPI;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.ShareUtils;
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

public class MyDynamicActivity extends BaseActivity implements View.OnClickListener,MyDynamicAdapter.ShareI, AdapterView.OnItemClickListener{
	private MyDynamicAdapter mAdapter;
	private Context mContext;
	private boolean isMore = true;
	private String token;
	private List<DynamicItem> SourceDateList = new ArrayList<DynamicItem>();
	private List<String> hotImagesList;
	private List<DynamicCommentItem> mDynamicCommentItems=new ArrayList<DynamicCommentItem>();
	/**
	 * Id of the last post held in SourceDateList, sent as "lastid" for the next page; it is reset
	 * to "" before a pull from the top.
	 */
	private String lastId="";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView actualListView;
	private List<DynamicItem> mDynamicItems;
	private RelativeLayout xListViewbackground;
	private LinearLayout ll_data_null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		mContext=this;
		token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
		init();
		// initEvent must follow init, because it registers on mPullToRefreshListView, which init
		// looks up.
		initEvent();
		mDynamicItems=new ArrayList<DynamicItem>();
		
    	mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener () {

			@Override
			public void onLastItemVisible() {
			}
        });
    	// The inner ListView takes the adapter and the item clicks, while the wrapper handles the
    	// pulling.
    	actualListView = mPullToRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		actualListView.setOnItemClickListener(this);
	}

	private void init() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		xListViewbackground=(RelativeLayout) findViewById(R.id.xListViewbackground);
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ll_data_null=(LinearLayout) findViewById(R.id.ll_data_null);
		findViewById(R.id.bt_confirm_order).setOnClickListener(this);
		// BOTH lets the user pull from the top to reload and from the bottom to fetch the next
		// page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and after every return to this screen, each time replacing the list
		// with the first page.
		getDynamicList("",true);
	}
	private void initEvent() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新显示的文本
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 判断是顶部刷新，还是底部加载
				if (PullToRefreshBase.Mode.PULL_FROM_START == mPullToRefreshListView.getCurrentMode()) {
					mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新数据中...");
					mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新");
					// lastId is cleared so the request asks for the first page instead of
					// continuing after the old last post.
					mDynamicItems.clear();
					lastId="";
					getDynamicList(lastId,true);
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullToRefreshListView.getCurrentMode()) {
					mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
					mPullToRefreshListView.getLoadingLayoutProxy()
							.setRefreshingLabel("正在为你加载更多内容...");
					mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
					// 加载更多数据
					getDynamicList(lastId,false);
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
		default:
			break;
		}

	}

	/**
	 * isNew swaps in a fresh list when the reply comes, so the reply replaces what is shown;
	 * otherwise posts are appended to the current list. lastDynamicId goes out as "lastid".
	 */
	private void getDynamicList(String lastDynamicId,final boolean isNew) {
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("r", "dongtai/dtlist");
		params.put("token", token);
		params.put("type", "self");
		params.put("limit", "10");
		params.put("lastid", lastDynamicId);
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params, new BDListener<String>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// onRefreshComplete is called first in both callbacks, so the pull indicator stops
				// whether the request fails or answers.
				mPullToRefreshListView.onRefreshComplete();
				ToastUtil.doToast(mContext, "获取数据失败", false);
			}

			@Override
			public void onResponse(String response) {
				mPullToRefreshListView.onRefreshComplete();
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String code = obj.optString("code");
					// "data" and "dongtais" are read before the code check, so a reply missing
					// either lands in the catch and its toast whatever the code says.
					JSONObject dataJson = obj.getJSONObject("data");
					JSONArray dynamicsJson = dataJson.getJSONArray("dongtais");
					if (code != null && "1".equals(code)) {
						if (isNew) {
							// A new list object is assigned instead of clearing the old one; the
							// current adapter keeps showing the old list until a new adapter
							// replaces it below.
							SourceDateList = new ArrayList<DynamicItem>();
						}
						if (dynamicsJson != null && dynamicsJson.length() > 0) {
							for (int i = 0; i < dynamicsJson.length(); i++) {
								DynamicItem mDynamicItem=new DynamicItem();
								JSONObject itemJson = dynamicsJson.getJSONObject(i);
								String id = itemJson.getString("id");
								String userId = itemJson.getString("user_id");
								String createTime = itemJson.getString("create_on");
								String content = itemJson.getString("content");
								String zancount = itemJson.getString("zancount");
								String plcount = itemJson.getString("plcount");
								String status = itemJson.getString("status");
								int zan =  itemJson.getInt("yizan");
								JSONArray imageUrlList=itemJson.getJSONArray("images");
								// A new image list per post, so posts never share one list through
								// this reused field.
								hotImagesList=new ArrayList<String>();
								if (imageUrlList!=null && imageUrlList.length()>0) {
									for (int j = 0; j < imageUrlList.length(); j++) {
										// Each image path is prefixed with URLS.HEAD to form its
										// address.
										hotImagesList.add(URLS.HEAD+imageUrlList.getString(j));
									}
								}
								//获取用户信息
								JSONObject userInfoJson=itemJson.getJSONObject("userinfo");
								String nickname = userInfoJson.getString("nickname");
								String dengji = userInfoJson.getString("dengji");
								String photoSmallUrl = URLS.HEAD+userInfoJson.getString("photo_small");
								String hifiPhotoUrl = URLS.HEAD+userInfoJson.getString("photo");
								String phone = userInfoJson.getString("phone");
								//获取评论
								JSONArray commentsJson=itemJson.getJSONArray("comments");
								// Likewise a new comment list per post; after the loop the field
								// holds only the last post's comments.
								mDynamicCommentItems=new ArrayList<DynamicCommentItem>();
								if (commentsJson!=null && commentsJson.length()>0) {
									for (int j = 0; j < commentsJson.length(); j++) {
										DynamicCommentItem mDynamicCommentItem=new DynamicCommentItem();
										JSONObject commentItemJson=commentsJson.getJSONObject(j);
										String plUserId=commentItemJson.getString("pl_user_id");
										String plUserNickName=commentItemJson.getString("pl_user_nickname");
										// The comment text is read from the key spelled "contant".
										String plUserContent=commentItemJson.getString("contant");
										mDynamicCommentItem.setPlUserId(plUserId);
										mDynamicCommentItem.setPlUserNickname(plUserNickName);
										mDynamicCommentItem.setContent(plUserContent);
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
								mDynamicItem.setHifiUrl(hifiPhotoUrl);
								mDynamicItem.setPhone(phone);
								mDynamicItem.setPhotoSmallUrl(photoSmallUrl);
								mDynamicItem.setCommentItemList(mDynamicCommentItems);
								SourceDateList.add(mDynamicItem);
							}
							// If the list now ends with a post of id "21", the next pull from the
							// bottom sends lastid "21"; an empty reply leaves lastId unchanged.
							lastId=SourceDateList.get(SourceDateList.size()-1).getId();
							// The size checked is the whole list, not this page: a first page of 6
							// gives false, while a second page of 3 after 10 gives 13 and true.
							if (SourceDateList.size() < 10) {
									isMore = false;
							} else {
								isMore = true;
							}
						} else {
							isMore = false;
						}
						// An empty next page leaves the screen as it was.
						if (isNew || dynamicsJson.length() > 0) {
							// The xListViewbackground view and the ll_data_null placeholder both
							// follow whether the list is empty.
							if (SourceDateList.size()==0) {
								xListViewbackground.setVisibility(View.VISIBLE);
							} else {
								xListViewbackground.setVisibility(View.GONE);
							}
							// A new adapter is set on every first page and every non-empty reply, so
							// the list view is rebuilt from the full list each time. Type 1: own
							// posts, with the delete and share menu.
							mAdapter = new MyDynamicAdapter(mContext, SourceDateList, 1);
							mAdapter.setShareI(MyDynamicActivity.this);
							actualListView.setAdapter(mAdapter);
							if (SourceDateList.size()>0) {
								mPullToRefreshListView.setVisibility(View.VISIBLE);
								ll_data_null.setVisibility(View.GONE);
							} else {
								// With no posts the pull list itself is hidden, so pulling is not
								// possible until a later first-page load brings posts back.
								mPullToRefreshListView.setVisibility(View.GONE);
								ll_data_null.setVisibility(View.VISIBLE);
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
	public void share(String title, String text,String url) {
		// Registered on each new adapter through setShareI; it passes the post's title, text and
		// link on to ShareUtils.
		ShareUtils.getInstance().openBan(MyDynamicActivity.this,0,title, text, url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng's share SDK gets the result so it can finish its share flow; the first page is
		// then reloaded whatever the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		getDynamicList("",true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	

}
