/*
 * Shows the full comment list for one news item in a pull-to-refresh list. The news id comes from
 * the launching intent and the token from the "express" preferences. getNewsCommentList fetches
 * the comments and appends parsed items to the shared SourceDateList; the start flag decides
 * whether to attach a new adapter or just notify the current one. A pull-to-refresh or a matching
 * broadcast waits 2 s, clears the list, resets start and fetches again. The receiver is registered
 * in onCreate and must be unregistered in onDestroy.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.NewsCommentAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.NewsCommentItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindNewsCommentActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private Context mContext;
    /**
     * The adapter is built over this same list object: parsed items are appended to it and a
     * refresh clears it in place, so it is never reassigned.
     */
    private List<NewsCommentItem> SourceDateList = new ArrayList<NewsCommentItem>();
    private NewsCommentAdapter mAdapter;
    private XListView mListView;
    private Handler mHandler;
    /**
     * Works as a first-load flag, not a page index: 0 means no adapter has been attached to the
     * list yet, and the first non-empty response sets it to 1.
     */
    private int start = 0;
    private String token;
    private String newsId;
    private final static String CAST_NAME = "com.dorrezo.kuaidibangaction.broadcast";
    public final static String BROADCAST_ACTION_COMMENT_ZAN = "FindNewsCommentActivity.refresh";
    /**
     * Refreshes only when the action is CAST_NAME and the "author" extra equals
     * BROADCAST_ACTION_COMMENT_ZAN, so other broadcasts sharing the action are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CAST_NAME)
                    && intent.getStringExtra("author").equals(
                            BROADCAST_ACTION_COMMENT_ZAN)) {
                onRefresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_news_comment);
        mContext = this;
        SharedPreferences app_sp = getSharedPreferences("express",
                Context.MODE_PRIVATE);
        // Null when no token has been stored; it is passed on unchanged to the adapter and to the
        // list request.
        token = app_sp.getString("token", null);
        // 用来监听自己定义的广播， 必须要定义个 IntentFilter 而且要添加一个 action
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CAST_NAME);
        // 注册广播
        registerReceiver(mBroadcastReceiver, intentFilter);
        init();
    }

    private void init() {
        // Created before any data arrives so that mAdapter is never null when notifyDataSetChanged
        // runs; it is replaced when the first non-empty response comes in.
        mAdapter = new NewsCommentAdapter(mContext, SourceDateList, token);
        newsId = getIntent().getStringExtra("newsId");
        findViewById(R.id.iv_back).setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        getNewsCommentList();
        mListView.setXListViewListener(this);
        // onRefresh posts through this handler, and both pull-to-refresh and the broadcast end up
        // there, so it must exist before either can fire.
        mHandler = new Handler();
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

    // 获取评论列表
    private void getNewsCommentList() {
        showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        // A GET request with route r, the token and the news id as zxid; the reply is read as an
        // object holding "code" and a "data" array.
        params.put("r", "zixun/zxpllist");
        params.put("token", token);
        params.put("zxid", newsId);
        BDVolleyHttp.getString(URLS.FINDNEWSCOMMENTLIST, params,
                new BDListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissCustomDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissCustomDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.optString("code");
                            // getJSONArray throws when "data" is missing or not an array, so such
                            // a reply lands in the catch and shows the failure toast even before
                            // code is checked; a code other than "1" leaves the list untouched.
                            JSONArray jsonArray = obj.getJSONArray("data");
                            if (code == null || !"1".equals(code)) {
                            }
                            // 评论列表
                            else {
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Walks from the last element to the first, so the list shows
                                    // the server's order reversed: data [a, b, c] becomes [c, b,
                                    // a].
                                    for (int i = jsonArray.length() - 1; i > -1; i--) {
                                        NewsCommentItem info = new NewsCommentItem();
                                        JSONObject itemJson = jsonArray
                                                .getJSONObject(i);
                                        info.setId(itemJson.getString("id"));
                                        info.setNewId(itemJson
                                                .getString("zixun_id"));
                                        info.setUserId(itemJson
                                                .getString("user_id"));
                                        info.setContent(itemJson
                                                .getString("content"));
                                        info.setCreatTime(itemJson
                                                .getString("create_on"));
                                        info.setParentId(itemJson
                                                .getString("parent_id"));
                                        info.setZancount(itemJson
                                                .getString("zancount"));
                                        info.setPlUserNickname(itemJson
                                                .getString("pl_user_nickname"));
                                        // The photo field is a relative path, so URLS.HEAD is put
                                        // in front of it to build the full image address.
                                        info.setPlUserPhoto(URLS.HEAD
                                                + itemJson.getString("pl_user_photo"));
                                        info.setPlUserId(itemJson
                                                .getString("pl_user_id"));

                                        SourceDateList.add(info);
                                    }
                                }
                                // On the first non-empty result a fresh adapter is attached and
                                // start becomes 1; every later response only tells the existing
                                // adapter that items were appended.
                                if (start == 0 && SourceDateList != null
                                        && SourceDateList.size() > 0) {
                                    start++;
                                    mAdapter = new NewsCommentAdapter(mContext,
                                            SourceDateList, token);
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
        // After the 2 s delay the list is cleared and start is reset to 0, so the next response
        // attaches a new adapter. onLoad runs right after the request is queued, so the refresh
        // header stops before the new data arrives.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                start = 0;
                SourceDateList.clear();
                getNewsCommentList();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity and could still call onRefresh.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
