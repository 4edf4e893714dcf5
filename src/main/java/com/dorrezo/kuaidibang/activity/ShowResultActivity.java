/*
 * Parses the tracking response passed as the "json" extra and shows it. On success the title
 * becomes company and number, each data entry becomes a time/context row, and the query is saved
 * as a record unless one already matches. Otherwise the title shows the response's reason or a
 * default text. A parse error also sets the default text, though steps read before the error are
 * still listed.
 */
package com.dorrezo.kuaidibang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.QueryRecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递查询结果：显示物流跟踪，并存入查询记录
 */
public class ShowResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_result);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		List<HashMap<String, Object>> steps = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
			if (json.optBoolean("success")) {
				// getString throws for a missing company or nu, which jumps to the catch and the
				// default title.
				tvTitle.setText(json.getString("company") + " " + json.getString("nu"));
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					HashMap<String, Object> step = new HashMap<String, Object>();
					step.put("time", data.getJSONObject(i).getString("time"));
					step.put("context", data.getJSONObject(i).getString("context"));
					steps.add(step);
				}
				// The stored company code comes from the response's "exname" field.
				saveRecord(json.getString("company"), json.getString("nu"), json.getString("exname"));
			} else {
				tvTitle.setText(json.optString("reason", "暂无物流信息"));
			}
		} catch (JSONException e) {
			tvTitle.setText("暂无物流信息");
		}
		ListView lvSteps = (ListView) findViewById(R.id.listView);
		// The record item layout is reused here: context goes into the view with id
		// tv_company_name and time into the one with id delivery_no.
		lvSteps.setAdapter(new SimpleAdapter(this, steps, R.layout.express_record_item,
				new String[]{"context", "time"}, new int[]{R.id.tv_company_name, R.id.delivery_no}));
	}

	/**
	 * Skips saving when a stored record already has the same number and company code; it loads
	 * every record and scans them in turn.
	 */
	private void saveRecord(String company, String nu, String companytype) {
		for (QueryRecordBean record : BaseApplication.getApp().getMyDb().findAll(QueryRecordBean.class)) {
			if (nu.equals(record.getNu()) && companytype.equals(record.getCompanytype())) {
				return;
			}
		}
		QueryRecordBean record = new QueryRecordBean();
		record.setCompany(company);
		record.setNu(nu);
		record.setCompanytype(companytype);
		BaseApplication.getApp().getMyDb().save(record);
	}
}
