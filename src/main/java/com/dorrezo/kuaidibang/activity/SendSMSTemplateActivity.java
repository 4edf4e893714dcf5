/*
 * Shows the user's SMS templates in a pull-to-refresh list, lets the user add a new template, and
 * hands a picked template back to the screen that opened this one. onCreate reads the saved token,
 * registers a broadcast receiver and builds the list. geneItems posts the token to the list
 * endpoint and appends each returned row to SourceDateList, which the adapter shares. A refresh
 * clears that list before fetching again; it is triggered by pulling the list, by a matching
 * broadcast or by a successful add. Picking a row stores its text in the static smsContent,
 * because the result intent carries no data.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.SmsTemplateAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.SMSItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.view.XListView;
import com.dorrezo.kuaidibang.weight.SmsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信模板列表
 */

public class SendSMSTemplateActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{

	/**
	 * May be null if no token was ever stored; it is sent unchanged with every request and is also
	 * handed to the adapter.
	 */
	private String token;
	private Context mContext;
	
	private SmsTemplateAdapter mAdapter;
	
	/**
	 * Shared with the adapter by reference: geneItems appends to it, onRefresh clears it, and
	 * onItemClick indexes into it.
	 */
	private List<SMSItem> SourceDateList = new ArrayList<SMSItem>();
	private int start=0;
	private SmsDialog dlg;
	private XListView mListView;
	private Handler mHandler;
	/**刷新短信模板列表广播*/
	public static final String BROADCAST_ACTION_SMS_LIST = "SendSMSTemplateActivity.refresh";
	/** 广播名称 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibang" + "action.broadcast";
	/**
	 * Static so the calling screen can read the chosen template after this activity finishes; it
	 * keeps the last value until the next pick overwrites it.
	 */
	public static String smsContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_template);
		mContext = this;
		SharedPreferences sharedPreferences = getSharedPreferences("express", Activity.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		token = sharedPreferences.getString("token", null);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CAST_NAME);
		// Unregistered in onDestroy; the filter matches only CAST_NAME, and onReceive also checks
		// the "author" extra.
		registerReceiver(mBroadcastReceiver, intentFilter);
		init();
	}
	private void init(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_add_sms_template).setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.xListView);
        //加载更多
        mListView.setPullLoadEnable(true);
        mListView.setOnItemClickListener(this);
		// Starts the first fetch. Later fetches go through onRefresh, which clears the list first
		// so rows are not doubled.
		geneItems();
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		
		// This dialog reports its btn_ok and btn_canncel clicks to this activity's onClick; adding
		// a template uses the separate dlg_smscontent built in showDialog.
		dlg = new SmsDialog(this);
		dlg.setOnClickListener(this);
		dlg.getWindow().setGravity(Gravity.BOTTOM);
	}
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Both the shared action and an "author" extra equal to BROADCAST_ACTION_SMS_LIST are
			// required; other broadcasts on CAST_NAME are ignored.
			if(intent.getAction().equals(CAST_NAME) && intent.getStringExtra("author").equals(BROADCAST_ACTION_SMS_LIST)){
				onRefresh();
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			dlg.dismiss();
		case R.id.btn_canncel:
			dlg.dismiss();
			break;
		case R.id.ll_add_sms_template:
			showDialog();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Never clears SourceDateList itself; a caller that wants a fresh list must clear it first, as
	 * onRefresh does.
	 */
	private void geneItems() {
		showCustomDialog("数据加载中，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		BDVolleyHttp.postString(URLS.SMSLIST, params, new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissCustomDialog();
						ToastUtil.doToast(mContext, "获取数据失败", false);
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						try {
							JSONObject obj = new JSONObject(response);
							final String code = obj.optString("code");
							// getJSONArray throws if "data" is missing or is not an array, so such
							// a response ends in the catch block and shows the failure toast even
							// when code is "1".
							JSONArray jsonArray = obj.getJSONArray("data");
							// Any code other than "1" leaves the list and the adapter untouched
							// and shows no message.
							if(code != null && "1".equals(code)){
								if(jsonArray != null && jsonArray.length()>0){
									for (int i = 0; i < jsonArray.length(); i++) {
										SMSItem info = new SMSItem();
										JSONObject templateJson = jsonArray.getJSONObject(i);
										// Maps "id" to id, "message" to content and "extra" to
										// status; getString throws if any of these keys is absent.
										info.setId(templateJson.getString("id"));
										info.setContent(templateJson.getString("message"));
										info.setStatus(templateJson.getString("extra"));
										SourceDateList.add(info);
									}
								}
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								} else {
									// The adapter is created on the first successful response and
									// gets the same list instance, so later notifyDataSetChanged
									// calls see appended or cleared rows.
									mAdapter = new SmsTemplateAdapter(mContext, SourceDateList,token);
									mListView.setAdapter(mAdapter);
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
	 * On code "1" it closes the input dialog and reloads the whole list through onRefresh. A
	 * network error only hides the progress dialog, and any other code leaves the input dialog
	 * open with no message.
	 */
	private void getAddSMS(String content) {
		showCustomDialog("正在添加短信模板，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("message", content);
		BDVolleyHttp.postString(URLS.SMSADD, params, new BDListener<String>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissCustomDialog();
					}

					@Override
					public void onResponse(String response) {
						dismissCustomDialog();
						try {
							JSONObject obj = new JSONObject(response);
							final String code = obj.optString("code");
							if(code != null && "1".equals(code)){
								ToastUtil.doToast(mContext, "添加成功", false);
								dlg_smscontent.dismiss();
								onRefresh();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "添加失败", false);
						}
					}
		});
	}
	
	private Dialog dlg_smscontent;
	/**
	 * Builds a new bottom-anchored dialog on every call and stores it in dlg_smscontent, replacing
	 * the previous reference. Its buttons have their own listeners, so their clicks never reach
	 * the activity's onClick.
	 */
	public void showDialog() {
		dlg_smscontent = new Dialog(mContext, R.style.comment_dialog);
		
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View view = inflater.inflate(R.layout.dlg_sms, null);
		final EditText et_content = (EditText) view.findViewById(R.id.et_content);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_canncel = (Button) view.findViewById(R.id.btn_canncel);
		
		dlg_smscontent.setCanceledOnTouchOutside(false);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is sent.
				if(StringUtils.isEmpty(content)){
					ToastUtil.doToast(mContext, "内容不能为空", false);
				}else{
					getAddSMS(content);
				}
			}
		});

		btn_canncel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dlg_smscontent != null && dlg_smscontent.isShowing()) {
					dlg_smscontent.dismiss();
				}
			}
		});
		dlg_smscontent.setContentView(view);
		Window window = dlg_smscontent.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// Full screen width, with height following the content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dlg_smscontent.show();
	}
	/**
	 * Stops both the refresh and load-more indicators and sets the header label to "刚刚" ("just
	 * now").
	 */
	private void onLoad() {
		mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// After 100 ms, clearing and notifying first empties the view at once. onLoad runs right
		// after the request is sent, not when it returns, so the indicator stops before the new
		// rows arrive.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SourceDateList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				geneItems();
				 onLoad();
			}
		}, 100);
	}
	@Override
	public void onLoadMore() {
		 // After 2000 ms this only resets the list indicators; SourceDateList is not changed.
		 mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	 onLoad();
	            }
	        }, 2000);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one before indexing, so position 1 maps to
		// SourceDateList index 0.
		smsContent = SourceDateList.get(position-1).getContent();
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
	
}
