/*
 * Collects the amount to receive and passes it on to CollectMoneyTwoActivity. The Next button
 * rejects empty text, text that will not parse as a float, and amounts of zero or less, each with
 * the same toast.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.utils.StringUtils;

/**
 * 输入收款金额
 */
public class CollectMoneyOneActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_money;//金额
	private String money;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_money_one);
		mContext=this;
		init();
	}
	
	private void init(){
		et_money=(EditText) findViewById(R.id.et_money);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.btn_next:
			// Trimmed first, so a value with spaces around it, such as " 12.5 ", becomes "12.5"
			// and passes.
			money=et_money.getText().toString().trim();
			if(StringUtils.isEmpty(money)){
				ToastUtil.doToast(mContext, "请填写收款金额");
				return;
			}
			// 金额无法解析时按未填写处理
			float amount;
			try {
				amount=Float.parseFloat(money);
			} catch (NumberFormatException e) {
				ToastUtil.doToast(mContext, "请填写收款金额");
				return;
			}
			// "0.00" parses to 0 and is rejected like a negative amount.
			if(amount<=0){
				ToastUtil.doToast(mContext, "请填写收款金额");
				return;
			}
			//进入下一步
			Intent intent=new Intent(mContext,CollectMoneyTwoActivity.class);
			// Passes the trimmed text, not the parsed float, so the next screen receives exactly
			// what was typed, e.g. "12.50" rather than 12.5.
			intent.putExtra("money", money);
			startActivity(intent);
			break;

		}
	}
	
}
