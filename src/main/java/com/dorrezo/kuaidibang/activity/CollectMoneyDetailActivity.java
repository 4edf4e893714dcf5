/*
 * Shows whether a payment has been received for the collection number passed in. init shows the
 * amount from the intent, then getPayStatus asks the server about the "track_no" using the token
 * read in onCreate. The reply either marks the money as received and fills both time rows, or
 * marks it as not received. A button leads to MyWalletActivity.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款状态
 */
public class CollectMoneyDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_received_money,tv_money,zhuanzhangTime,shouqianTime;
	private String money;
	private String track_no;
	private LinearLayout zhuanzhang_layout,shouqian_layout;
	private Context mContext;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_money_detail);
		mContext=this;
		 SharedPreferences mSpf = getSharedPreferences("express", Context.MODE_PRIVATE);
		 // Null when no token is stored; the request still sends it.
		 token = mSpf.getString("token", null);
		init();
	}
	
	private void init(){
		zhuanzhang_layout=(LinearLayout) findViewById(R.id.zhuanzhang_layout);
		shouqian_layout=(LinearLayout) findViewById(R.id.shouqian_layout);
		
		money=getIntent().getStringExtra("money");
		track_no=getIntent().getStringExtra("track_no");
		tv_received_money=(TextView) findViewById(R.id.tv_received_money);
		tv_money=(TextView) findViewById(R.id.tv_money);
		zhuanzhangTime=(TextView) findViewById(R.id.tv_transfer_time);
		shouqianTime=(TextView) findViewById(R.id.tv_collect_time);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_look_wallet).setOnClickListener(this);
		
		// The amount shown is the intent value, not a server figure.
		tv_money.setText(money);
		
		getPayStatus(track_no);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.btn_look_wallet:// 查看钱包
			startActivity(new Intent(this,MyWalletActivity.class));
			break;

		}
	}
	
	/**
	 * 获取收款状态
	 */
	private void getPayStatus(String track_no){
		 // init runs on the UI thread, so runOnUiThread shows the dialog at once rather than
		 // queuing it.
		 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showCustomDialog("状态查询中，请稍后...");	
			}
		 });
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("r", "alipay/track");
		params.put("token", token);
		params.put("track_no", track_no);//收款单号
		// Both callbacks dismiss the dialog; a network error gives no message and leaves the
		// status text unchanged.
		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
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
							// A reply without a "data" object throws before the code check and
							// shows the failure toast.
							JSONObject json=obj.getJSONObject("data");
							if(code!=null&&"1".equals(code)){
								int track_status=json.getInt("track_status");
								// Status 1 means received. Both time rows then show the same
								// "pay_date" value; any other status shows not received and leaves
								// both rows in their layout state.
								if(1==track_status){
									tv_received_money.setText("已收到款");
									zhuanzhang_layout.setVisibility(View.VISIBLE);
									shouqian_layout.setVisibility(View.VISIBLE);
									String time=json.getString("pay_date");
									zhuanzhangTime.setText(time);
									shouqianTime.setText(time);
								}else{
									tv_received_money.setText("未收到款");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(mContext, "查询失败", false);
						}
						
					}});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
