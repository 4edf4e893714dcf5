/*
 * Lists the cities of one province and returns the tapped city to the caller. init() takes the
 * province id from the intent extra KEY_PROVINCE_ID, and getCityList fetches the cities for it,
 * fills SourceDateList and binds an AreaAdapter. onItemClick finishes with RESULT_OK and the city
 * name and id as extras. onActivityResult adds the same two extras to a child's RESULT_OK data and
 * passes it on as this activity's result.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.AreaAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.LocationItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择列表
 */
public class ProvinceCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView mLocationList;
    private List<LocationItem> SourceDateList;
    private AreaAdapter mAdapter;
    private String token;
    private String mProvinceId;
    protected NetLoadingDailog dlgLoad;
    /**
     * These constants hold "city" and "cityid". The result extras below use the literal names
     * "KEY_CITY" and "KEY_CITY_ID" instead, so a caller reading the result needs those literal
     * names.
     */
    public static final String KEY_CITY = "city";
    public static final String KEY_CITY_ID = "cityid";
    private String mCityName;
    private String mCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        mContext = this;
        SharedPreferences sharedPreferences = getSharedPreferences("express", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        init();
    }

    private void init() {
        dlgLoad = new NetLoadingDailog(mContext);
        // This is null if the starting intent lacks the extra; it is sent as shengid as is.
        mProvinceId = getIntent().getStringExtra("KEY_PROVINCE_ID");
        mLocationList = (ListView) findViewById(R.id.listView);
        mLocationList.setOnItemClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back sets no result, so the caller receives RESULT_CANCELED with no data.
                finish();
                break;
        }
    }

    private void getCityList() {
        // A fresh list for each call; an adapter is built on it only after it has been filled.
        SourceDateList = new ArrayList<LocationItem>();
        dlgLoad.loading();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "wangdian/shi");
        params.put("token", token);
        params.put("shengid", mProvinceId);
        BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
                new BDListener<String>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dlgLoad.dismissDialog();
                        Toast.makeText(ProvinceCityActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        dlgLoad.dismissDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.optString("code");
                            // As with provinces, data is read before code is checked, so a reply
                            // without it ends in the catch and the failure toast.
                            JSONArray data = obj.getJSONArray("data");
                            if (code != null && "1".equals(code)) {
                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        LocationItem item = new LocationItem();
                                        JSONObject cityJson = data
                                                .getJSONObject(i);
                                        item.setNameId(cityJson
                                                .getString("shiid"));
                                        item.setName(cityJson.getString("name"));
                                        SourceDateList.add(item);
                                    }
                                    // When there are no cities, no adapter is set and the list
                                    // stays blank, with no message.
                                    if (SourceDateList != null
                                            && SourceDateList.size() > 0) {
                                        mAdapter = new AreaAdapter(
                                                mContext, SourceDateList);
                                        mLocationList.setAdapter(mAdapter);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "获取数据失败", false);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // This intent names ProvinceCityTownActivity, but it is only passed to setResult. It
        // reaches the caller as result data, and that activity is not started here.
        Intent i = new Intent(this, ProvinceCityTownActivity.class);

        // position indexes SourceDateList directly. This is valid because the list has no header
        // and every row comes from that list.
        mCityName = SourceDateList.get(position).getName();
        mCityId = SourceDateList.get(position).getNameId();

        i.putExtra("KEY_CITY", mCityName);
        i.putExtra("KEY_CITY_ID", mCityId);
        this.setResult(RESULT_OK, i);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK with data is passed on. The added extras are the city fields set in
    	// onItemClick, which are null if it has not run. Any other result leaves this activity
    	// open.
    	if (data != null && resultCode == RESULT_OK) {
    		data.putExtra("KEY_CITY", mCityName);
    		data.putExtra("KEY_CITY_ID", mCityId);
    		this.setResult(RESULT_OK, data);
            finish();
		}
    }
}
