/*
 * Shows the courier company names from a string array resource and hands back the one the user
 * taps. names and codes are parallel arrays, so list position i selects both the name and the
 * code. A tap stores the pair in BaseApplication and also returns result code 1000 with both as
 * extras before closing. Back closes without a result.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;

/**
 * 快递公司选择列表. The pick goes back both ways: result code 1000 with KEY_COMPANY (name) and
 * companytype (code), and BaseApplication's company and com for callers that read them on resume.
 */
public class ShowCompanyListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Position i in names pairs with position i in codes; both arrays come from resources on
	 * create.
	 */
	private String[] names;
	private String[] codes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		names = getResources().getStringArray(R.array.company_names);
		codes = getResources().getStringArray(R.array.company_codes);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is given this listener, so any click that arrives here closes the
		// screen.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseApplication.getApp().setCompany(names[position]);
		BaseApplication.getApp().setCom(codes[position]);
		Intent data = new Intent();
		data.putExtra("KEY_COMPANY", names[position]);
		data.putExtra("companytype", codes[position]);
		// The fixed code 1000 is used instead of RESULT_OK, so callers must compare against 1000.
		setResult(1000, data);
		finish();
	}
}
