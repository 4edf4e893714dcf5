/*
 * Shows the user's contact label groups in a pull-to-refresh XListView, each built from the
 * server's tagid, title and number. onCreate reads the token, registers a receiver for the refresh
 * broadcast sent by the add/edit screen, and starts the first load. A long press stores the row's
 * label id and opens a delete dialog; confirming posts the delete and, on success, runs the same
 * delayed refresh as a pull gesture. A refresh clears SourceDateList before reloading, because the
 * loader only appends to it.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.ContactLabelGroupAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.ContactLabelGroupBean;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.XListView;
import com.dorrezo.kuaidibang.weight.DelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人标签分组列表
 *
 */
public class ContactLabelGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener {

    private Context mContext;
    private XListView mListView;
    private ContactLabelGroupAdapter adapter;
    /**
     * Filled only by getContactLabelGroupList, which appends. onRefresh clears it first so entries
     * don't appear twice.
     */
    private List<ContactLabelGroupBean> SourceDateList = new ArrayList<ContactLabelGroupBean>();
    private Handler mHandler;
    private DelDialog dlg;
    /**
     * Set by a long press and read when the delete dialog's OK button is tapped.
     */
    private String labelId;
    /**广播接收器，收到刷新广播后重新加载分组列表**/
	private BroadcastReceiver mBroadcastReceiver;
	private String token;
	private  static final String CAST_NAME =  "com.dorrezo.kuaidibangaction.broadcast";
	/** 标签分组列表刷新广播 */
	private final static String BROADCAST_ACTION_ACTIVITY_REFRESH ="ContactLabelGroupActivity.refresh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_label_group);
        mContext = ContactLabelGroupActivity.this;
        token = getSharedPreferences("express",
				Context.MODE_PRIVATE).getString("token", null);
        mBroadcastReceiver = new BroadcastReceiver() { 
			@Override 
			public void onReceive(Context context, Intent intent) {  
				// Both the action and the "author" extra must match; the add/edit screen passes
				// this refresh tag to BaseApplication.sendBroadCast.
				if(intent.getAction().equals(CAST_NAME) && intent.getStringExtra("author").equals(BROADCAST_ACTION_ACTIVITY_REFRESH)){
        			onRefresh();
        		}
			} 
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CAST_NAME);
		// Registered here and unregistered in onDestroy, so refreshes are received while this
		// activity exists, including while the add/edit screen is on top.
		registerReceiver(mBroadcastReceiver, intentFilter);
        init();
    }

    private void init() {
    	dlg = new DelDialog(mContext, getResources().getString(R.string.dlg_content_del));
		dlg.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // The load starts before mListView is looked up. Its response handler uses mListView, so
        // it relies on the callback arriving after init returns.
        getContactLabelGroupList();
        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemLongClickListener(this);
        mHandler = new Handler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add:
                startActivity(new Intent(ContactLabelGroupActivity.this, ContactLabelAddEditActivity.class));
                break;
            case R.id.btn_ok://确认删除label，随后关闭对话框
                // There is no break after the delete request: control falls into the cancel case,
                // so the dialog closes after OK as well as after cancel.
                getLabelDel(labelId);
            case R.id.btn_canncel:
            	dlg.dismiss();
        }
    }

    /** 获得标签分组列表 */
    private void getContactLabelGroupList() {
    	showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        BDVolleyHttp.postString(URLS.CONTACTLABELGROUPS, maps, new BDListener<String>() {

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
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (code != null && "1".equals(code)) {
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContactLabelGroupBean info = new ContactLabelGroupBean();
                                JSONObject json = jsonArray.getJSONObject(i);
                                info.setLabelId(json.getString("tagid"));
                                info.setName(json.getString("title"));
                                info.setNum(json.getString("number"));
                                SourceDateList.add(info);
                            }
                        }
                        // A fresh adapter is set on every successful load; an empty one shows the empty list.
                        if (SourceDateList != null) {
                            adapter = new ContactLabelGroupAdapter(mContext, SourceDateList);
                            mListView.setAdapter(adapter);
                        } 
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    ToastUtil.doToast(mContext, "获取数据失败", false);
                }
            }
        });
    }

    /** 删除一个联系人标签 */
	private void getLabelDel(String labelid) {
		showCustomDialog("正在删除，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("tagid", labelid);
		BDVolleyHttp.postString(URLS.CONTACTLABELGROUPDETELE, params, new BDListener<String>() {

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
							if (code != null && "1".equals(code)) {
								ToastUtil.doToast(mContext, "删除成功", false);
								// A successful delete reloads through onRefresh, so the removed
								// label disappears after the 2-second delay.
								onRefresh();
							}
						} catch (JSONException je) {
							je.printStackTrace();
							ToastUtil.doToast(mContext, "删除失败", false);
						}
					}
				});
	}

    /**
     * Stops the pull-to-refresh header and labels the last refresh as just now.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The reload runs after 2000 ms. onLoad is called right after the request is sent, so the
        // header stops before the new data arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SourceDateList != null && SourceDateList.size() > 0) {
                    // Clearing only a non-empty list means adapter is non-null here, since items
                    // are added only in a load that also sets an adapter.
                    SourceDateList.clear();
                    adapter.notifyDataSetChanged();
                }
                getContactLabelGroupList();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions run one ahead of SourceDateList indexes; e.g. the first label, at position
        // 1, maps to index 0.
        labelId = SourceDateList.get(position - 1).getLabelId();
        dlg.show();
        // Returning false reports the long press as not consumed.
        return false;
    }
    
    @Override 
	protected void onDestroy() { 
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver); 
		super.onDestroy(); 
	} 
}
