/*
 * Collects one order number and returns it to the caller. Back closes without a result. Submit
 * trims the text, refuses an empty value with a toast and otherwise finishes with RESULT_OK and
 * the number under KEY_ORDER_ID.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.utils.StringUtils;

/**
 * 新增订单: the order goes back to OrderManageActivity as this screen's result (KEY_ORDER_ID).
 */
public class OrderAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The extra key the calling screen reads from the result intent.
	 */
	public static final String KEY_ORDER_ID = "orderId";

	private EditText et_order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_add);
		et_order_id = (EditText) findViewById(R.id.et_order_id);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			// The value is trimmed before the empty check, so a field holding only spaces is
			// checked as "".
			String orderId = et_order_id.getText().toString().trim();
			if (StringUtils.isEmpty(orderId)) {
				ToastUtil.doToast(this, "订单号不能为空", false);
				// Breaking without finishing keeps the screen open so the user can type a number.
				break;
			}
			setResult(RESULT_OK, new Intent().putExtra(KEY_ORDER_ID, orderId));
			finish();
			break;
		default:
			break;
		}
	}
}
