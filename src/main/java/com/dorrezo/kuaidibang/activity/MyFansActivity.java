/*
 * Lists the users who follow the current account. onCreate registers a broadcast receiver,
 * requests the fan list with the saved token and binds the views; each response appends parsed
 * MyAttentionItem rows to SourceDateList, the one list the adapter shows. Pull-to-refresh, or a
 * broadcast carrying the matching author extra, clears that list and requests it again. The start
 * counter records whether an adapter has been attached, so later responses only notify it. The
 * receiver registered in onCreate is removed in onDestroy.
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
import com.dorrezo.kuaidibang.adapter.MyFansAdapter;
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

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Same text as the author extra the receiver checks, though the receiver compares against its
     * own literal.
     */
    public final static String BROADCAST_ACTION_MYFANS_REFRESH = "MyFansActivity.refresh";
    /**
     * No dot is added between the parts, so the action is
     * "com.dorrezo.kuaidibangaction.broadcast". Senders must use exactly this string.
     */
    private static final String CAST_NAME = "com.dorrezo.kuaidibang" + "action.broadcast";
    private Context mContext;
    private XListView mListView;
    private MyFansAdapter mAdapter;
    private Handler mHandler;
    private String token;
    /**
     * Shared with the adapter and cleared only in onRefresh, so every response appends to whatever
     * is already there.
     */
    private List<MyAttentionItem> SourceDateList = new ArrayList<MyAttentionItem>();
    /**
     * 0 until the first non-empty response attaches an adapter, then 1; it is never reset,
     * including on refresh.
     */
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        mContext = MyFansActivity.this;
        SharedPreferences sp = getSharedPreferences("express", Context.MODE_PRIVATE);
        token = sp.getString("token", null);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CAST_NAME);
        registerReceiver(mBroadcastReceiver, intentFilter);

        getFansList();

        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is removed when the screen
        // closes.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void init() {
        mAdapter = new MyFansAdapter(mContext, SourceDateList, token);

        findViewById(R.id.iv_back).setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.xListView);
        // Enabled at first; each response then turns it on or off by the row count.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        // Created on the main thread, so the delayed refresh and load-more steps run on it.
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

    /**
     * 获取我的粉丝接口
     */
    private void getFansList() {
        showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> params = new HashMap<>();
        // Only the token is sent, with no offset or page number, so each request asks for the same
        // list.
        params.put("token", token);

        BDVolleyHttp.postString(URLS.USERFANS, params, new BDListener<String>() {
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
                    // The data array is read before the code check, so a response without it lands
                    // in the catch and shows the failure toast.
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (code != null && "1".equals(code)) {
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyAttentionItem info = new MyAttentionItem();
                                JSONObject itemJson = jsonArray.getJSONObject(i);
                                String id = itemJson.getString("id");
                                String nickname = itemJson.getString("nickname");
                                String pingpai = itemJson.getString("pingpai");
                                String status = itemJson.getString("status");
                                String phone = itemJson.getString("phone");
                                String attention = itemJson.getString("yiguanzhu");
                                String photo = URLS.HEAD + itemJson.getString("photo");
                                info.setId(id);
                                info.setName(nickname);
                                info.setCompany(pingpai);
                                info.setStatus(status);
                                info.setPhone(phone);
                                info.setAttention(attention);
                                info.setImgurl(photo);
                                SourceDateList.add(info);
                            }
                        }
                        // Fewer than 10 rows, for example 7 or an empty array, turns load-more
                        // off; 10 or more turns it on.
                        if (jsonArray.length() < 10) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }

                        // The first non-empty response creates a new adapter, attaches it and
                        // moves start to 1; every later response only calls notifyDataSetChanged
                        // on the current adapter.
                        if (start == 0 && SourceDateList != null
                                && SourceDateList.size() > 0) {
                            start++;
                            mAdapter = new MyFansAdapter(mContext, SourceDateList, token);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext,"获取数据失败",false);
                }
            }
        });
    }

    /**
     * Stops both the pull-down and load-more indicators and sets the refresh label text.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * 监听刷新数据的广播接收者
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CAST_NAME)) {
                String author = intent.getStringExtra("author");
                // Only a broadcast whose author extra matches refreshes the list; any other sender
                // of the same action is ignored.
                if ("MyFansActivity.refresh".equals(author)) {
                    onRefresh();
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // After 100 ms the list is cleared and redrawn empty, then requested again; onLoad runs at
        // once, so the indicators stop before the new rows arrive.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SourceDateList.clear();
                mAdapter.notifyDataSetChanged();
                getFansList();
                onLoad();
            }
        }, 100);
    }

    @Override
    public void onLoadMore() {
        // Load-more sends no request; after 2000 ms it only stops the indicators.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

}
