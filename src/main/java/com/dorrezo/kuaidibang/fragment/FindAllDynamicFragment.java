/*
 * Parses each feed reply into DynamicItem objects, each with its own image URL list and comment
 * list, and shows them in a PullToRefreshListView. getDynamicList either notifies the existing
 * adapter for a next page or binds a new adapter for a fresh load. It also switches between the
 * list, an empty-state layout and a background view. init registers a broadcast receiver on the
 * activity context and onDestroy removes it. The static isRefreshList flag is cleared in init,
 * onPause and onDestroy, so only a value set between a pause and the next resume triggers a
 * reload.
 */
package com.dorrezo.kuaidibang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
 * A paged feed of all posts, 10 per request. It uses the last loaded id as the lastid cursor.
 * Pull-down reloads from the start, pull-up appends the next page. The feed also reloads on a
 * broadcast, or on resume when isRefreshList is set.
 */
public class FindAllDynamicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until the first reply that reaches the adapter step; after that, isNew replies replace
     * it and page replies only notify it.
     */
    private MyDynamicAdapter mAdapter;
    private LinearLayout ll_data_null;
    private RelativeLayout xListViewbackground;

    /**
     * The items on screen. Each isNew reply swaps in a new list and rebuilds the adapter. Paging
     * appends to the same list and only notifies the adapter.
     */
    private List<DynamicItem> SourceDateList = new ArrayList<>();
    private boolean isMore = true;
    private String token;
    /**
     * Reassigned for every post while parsing, so after a reply it holds only the last post's
     * comments; each DynamicItem keeps a reference to its own list.
     */
    private List<DynamicCommentItem> mDynamicCommentItems = new ArrayList<>();
    /**
     * An empty cursor asks for the first page; this is the value onResume and pull-down send.
     */
    private String lastId = "";
    private List<DynamicItem> mDynamicItems;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;
    private boolean isFirstLoading = false;
    private static final String TAG = "FindAllDynamicFragment";
    /**
     * The hosting activity, captured in init; it is used for preferences, toasts and both receiver
     * calls, and unregisterReceiver in onDestroy must use the same context that registered.
     */
    private Context mContext;


    @Override
    protected void init() {

        mContext = getActivity();
        SharedPreferences sp = mContext.getSharedPreferences("express", Context.MODE_PRIVATE);
        token = sp.getString("token", null);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(CAST_NAME);
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so this line must run before onDestroy does.
        mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);


        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        ll_data_null = (LinearLayout) findViewById(R.id.ll_data_null);
        xListViewbackground = (RelativeLayout) findViewById(R.id.xListViewbackground);
        findViewById(R.id.bt_confirm_order).setOnClickListener(this);


        // BOTH enables pulling from the start and from the end; the refresh listener tells them
        // apart with getCurrentMode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Must run after mPullToRefreshListView is assigned, because it sets the refresh listener
        // on that view.
        initEvent();
        mDynamicItems = new ArrayList<DynamicItem>();

        // Only logs the view height; reaching the last item loads nothing, and paging happens only
        // on a pull-up.
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.i(TAG, "listView height: " + mPullToRefreshListView.getHeight());
            }
        });

        // Adapters are set on this inner ListView, not on the pull-to-refresh wrapper.
        actualListView = mPullToRefreshListView.getRefreshableView();
        // Need to use the Actual ListView when registering for Context Menu
        registerForContextMenu(actualListView);


        // This is the first load; the flag would load the same page again in onResume.
        isRefreshList = false;
        getDynamicList(lastId, true);
    }

    /**
     * Public and static, so one value is shared by every instance and any code can set it to ask
     * for a reload on the next resume.
     */
    public static boolean isRefreshList = false;

    @Override
    public void onResume() {
        super.onResume();

        // Resets the cursor and reloads the first page; the flag is not cleared here but in
        // onPause.
        if (isRefreshList) {
            lastId = "";
            isMore = true;
            getDynamicList(lastId, true);
        }
    }

    @Override
    protected int getContextView() {
        return R.layout.frag_find_all_dynamic;
    }

    private void initEvent() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (mPullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新数据中...");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新");
                    // Reload from the first page
                    mDynamicItems.clear();
                    isMore = true;
                    // An empty cursor with isNew true: the reply replaces SourceDateList and builds
                    // a new adapter.
                    getDynamicList("", true);

                } else if (mPullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // A pull-up sends the current lastId with isNew false, so a successful reply
                    // appends to SourceDateList.
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载更多内容...");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
                    // Load the next page after the last loaded item
                    getDynamicList(lastId, false);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm_order:
                // Starts the list's refresh in code; the broadcast receiver uses the same call.
                mPullToRefreshListView.autoRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Reassigned for every post while parsing, so each DynamicItem gets its own image list.
     */
    private List<String> hotImagesList;

    /**
     * lastDynamicId is the paging cursor. With isNew, a successful reply replaces SourceDateList and
     * builds a new adapter on it; until then, and after a failure, the adapter keeps its list.
     */
    private void getDynamicList(String lastDynamicId, final boolean isNew) {
        // The request sends the route, the token, the type "all", a limit of "10" and the cursor
        // as lastid.
        Map<String, Object> params = new HashMap<>();
        params.put("r", "dongtai/dtlist");
        params.put("token", token);
        params.put("type", "all");
        params.put("limit", "10");
        params.put("lastid", lastDynamicId);
        BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the pull indicator closes and a toast shows; the list, cursor
                // and adapter stay as they were.
                mPullToRefreshListView.onRefreshComplete();
                ToastUtil.doToast(mContext, "获取数据失败", false);
            }

            @Override
            public void onResponse(String response) {
                // The indicator closes before parsing, so it also closes when parsing fails.
                mPullToRefreshListView.onRefreshComplete();

                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    // This throws when "data" is missing, before the code check runs, and the
                    // reply goes to the catch.
                    JSONArray dynamicsJson = obj.getJSONArray("data");
                    // Any code other than "1" leaves the list, cursor and adapter unchanged.
                    if (code != null && "1".equals(code)) {
                        if (isNew) {
                            SourceDateList = new ArrayList<>();
                        }
                        if (dynamicsJson != null && dynamicsJson.length() > 0) {
                            for (int i = 0; i < dynamicsJson.length(); i++) {
                                DynamicItem mDynamicItem = new DynamicItem();
                                JSONObject dynamicJson = dynamicsJson.getJSONObject(i);
                                // Every getString, getInt, getJSONArray and getJSONObject call
                                // here throws when its key is missing, so one malformed post ends
                                // the whole reply in the catch; posts added before it stay in
                                // SourceDateList.
                                String id = dynamicJson.getString("id");
                                String userId = dynamicJson.getString("user_id");
                                String createTime = dynamicJson.getString("create_on");
                                String content = dynamicJson.getString("content");
                                String zancount = dynamicJson.getString("zancount");
                                String plcount = dynamicJson.getString("plcount");
                                String status = dynamicJson.getString("status");
                                int zan = dynamicJson.getInt("yizan");
                                JSONArray imageUrlList = dynamicJson.getJSONArray("images");

                                hotImagesList = new ArrayList<String>();

                                if (imageUrlList != null && imageUrlList.length() > 0) {
                                    for (int j = 0; j < imageUrlList.length(); j++) {
                                        // Each image path is prefixed with URLS.HEAD, so a path
                                        // "a.jpg" becomes URLS.HEAD + "a.jpg".
                                        hotImagesList.add(URLS.HEAD + imageUrlList.getString(j));
                                    }
                                }

                                JSONObject userInfoJson = dynamicJson.getJSONObject("userinfo");
                                String nickname = userInfoJson.getString("nickname");
                                String dengji = userInfoJson.getString("dengji");
                                // Both avatar paths get the same URLS.HEAD prefix.
                                String photoSmallUrl = URLS.HEAD + userInfoJson.getString("photo_small");
                                String hifiPhotoUrl = URLS.HEAD + userInfoJson.getString("photo");
                                Log.i(TAG, "Small url = " + photoSmallUrl + ", hifi url " + hifiPhotoUrl);
                                String phone = userInfoJson.getString("phone");


                                mDynamicCommentItems = new ArrayList<>();
                                JSONArray commentsJson = dynamicJson.getJSONArray("comments");
                                if (commentsJson != null && commentsJson.length() > 0) {
                                    for (int a = 0; a < commentsJson.length(); a++) {
                                        DynamicCommentItem mDynamicCommentItem = new DynamicCommentItem();
                                        JSONObject commentItemJson = commentsJson.getJSONObject(a);
                                        String plUserId = commentItemJson.getString("pl_user_id");
                                        String plUserNickName = commentItemJson.getString("pl_user_nickname");
                                        // The comment text is read from the key "contant", as
                                        // spelled.
                                        String plUserContent = commentItemJson.getString("contant");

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

                            // The cursor moves only when this page had items. An empty page leaves
                            // lastId unchanged.
                            lastId = SourceDateList.get(SourceDateList.size() - 1).getId();
                        }

                        // A page reply with an adapter already in place only notifies it, because
                        // the adapter already holds this list; for example, 10 shown posts plus a
                        // full page give 20, and an empty page leaves 10.
                        if (mAdapter != null && !isNew) {
                            // Zero here only when the adapter's list was empty and the new page
                            // was empty too.
                            if (SourceDateList.size() == 0) {
                                xListViewbackground.setVisibility(View.VISIBLE);
                            } else {
                                xListViewbackground.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Also taken for a page reply that arrives before any adapter exists.
                            if (SourceDateList.size() == 0) {
                                xListViewbackground.setVisibility(View.VISIBLE);
                            } else {
                                xListViewbackground.setVisibility(View.GONE);
                            }
                            // A first load or a refresh binds a new adapter to the freshly
                            // created list, an empty one too.
                            mAdapter = new MyDynamicAdapter(mContext, SourceDateList);
                            actualListView.setAdapter(mAdapter);
                            // An empty fresh load hides the whole pull list and shows ll_data_null
                            // instead.
                            if (SourceDateList.size() > 0) {
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                                ll_data_null.setVisibility(View.GONE);
                            } else {
                                mPullToRefreshListView.setVisibility(View.GONE);
                                ll_data_null.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The same toast as for a network error.
                    ToastUtil.doToast(mContext, "获取数据失败", false);
                }
            }
        });

    }

    /**
     * Listens for CAST_NAME. Its two parts join with no dot, giving
     * "com.dorrezo.kuaidibangaction.broadcast", and senders must use that exact string.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(CAST_NAME)) {

                // Reloads only when the "author" extra equals
                // BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH, so a sender needs both the action
                // and this extra; any other value is ignored.
                if (intent.getStringExtra("author").equals(BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH)) {
                    mPullToRefreshListView.autoRefresh();
                }
            }
        }
    };

    /**
     * The value a sender puts in the "author" extra to make this feed reload.
     */
    public static final String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragmentdynamic.refresh";

    /**
     * 广播action
     */
    private static final String CAST_NAME = "com.dorrezo.kuaidibang" + "action.broadcast";

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mBroadcastReceiver);
        // Clears the shared flag so a later instance does not reload on resume.
        isRefreshList = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause means a reload happens only if the flag is set again before the next
        // resume.
        isRefreshList = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; the request code, result code and data are not used.
        Log.e("123", "123");


    }
}
