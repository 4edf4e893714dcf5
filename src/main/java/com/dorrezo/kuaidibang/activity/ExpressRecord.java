/*
 * Shows the express queries saved in the local database and re-runs one when it is tapped.
 * initDataFromSqlite loads every QueryRecordBean and builds a parallel list of maps for the
 * SimpleAdapter. onItemClick uses the tapped row's number and company type to build a query URL,
 * and on success opens ShowResultActivity with the raw response.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.db.MyDb;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.QueryRecordBean;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpressRecord extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView mHistoryLView;
	private List<QueryRecordBean> mQueryResultList;
	/**
	 * Built in the same order as mQueryResultList, so a row position indexes both lists.
	 */
	private List<HashMap<String,Object>> mRecordList = new ArrayList<HashMap<String,Object>>();
	private SimpleAdapter mAdapter;
	private MyDb myDb;
	private static final String TAG = "ExpressRecord";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_record);
		initDataFromSqlite();
		initViews();
	}


	private void initDataFromSqlite() {
		// The app's shared database is used when it exists. Otherwise "Express.db" is opened here.
		myDb = BaseApplication.getApp().getMyDb();
		if (myDb == null){
			myDb = MyDb.create(this, "Express.db", true);
		}

		//查询该数据库下所有的查询记录
		mQueryResultList = myDb.findAll(QueryRecordBean.class);
		Log.d(TAG, "查询到了" + mQueryResultList.size() + "条数据");
		// Each record becomes a map keyed "companyName" and "packageNo", the keys that initViews
		// binds to the row views.
		for (QueryRecordBean queryRecordBean : mQueryResultList) {
			HashMap<String,Object> listem = new HashMap<>();
			listem.put("companyName",queryRecordBean.getCompany());
			listem.put("packageNo",queryRecordBean.getNu());
			mRecordList.add(listem);
		}

	}

	private void initViews() {
		mHistoryLView = (ListView) findViewById(R.id.lv_express_history);
		mHistoryLView.setOnItemClickListener(this);

		// The key array and the view-id array pair up by index: companyName to tv_company_name and
		// packageNo to delivery_no.
		mAdapter = new SimpleAdapter(this,mRecordList,R.layout.express_record_item,
				new String[]{"companyName","packageNo"},new int[]{R.id.tv_company_name,R.id.delivery_no});
		mHistoryLView.setAdapter(mAdapter);
	}


	/**
	 * public void with a View parameter is the signature an XML android:onClick handler needs.
	 */
	public void back(View view){
		finish();
	}

	/**
	 * 点击快递记录条目
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showCustomDialog("正在努力查询中...");
		// The position indexes mQueryResultList directly, which relies on mRecordList having the
		// same order.
		String packageNumber = mQueryResultList.get(position).getNu();
		String companyType = mQueryResultList.get(position).getCompanytype();
		// For number "123" and type "yt", the URL is KUAIDI + QUERY_EXPRESS_RESULT + "123-yt" +
		// HTML.
		String requestUrlOfQuery = URLS.KUAIDI + URLS.QUERY_EXPRESS_RESULT +  packageNumber + "-" + companyType + URLS.HTML;
		Log.d(TAG, "requestUrlOfQuery:" + requestUrlOfQuery);
		//发送网络请求
		BDVolleyHttp.getString(requestUrlOfQuery, new BDListener<String>() {
			//成功接受
			@Override
			public void onResponse(String jsonString) {
				dismissCustomDialog();
				Intent intent = new Intent();
				// The raw response string is passed along unparsed, together with the flag "1".
				intent.putExtra("json", jsonString);
				intent.putExtra("flag", "1");
				intent.setClass(ExpressRecord.this, ShowResultActivity.class);
				startActivity(intent);
			}

			//接受异常
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On failure the dialog closes, a toast shows, and the user stays on the list.
				dismissCustomDialog();
				Toast.makeText(ExpressRecord.this, "查询失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
