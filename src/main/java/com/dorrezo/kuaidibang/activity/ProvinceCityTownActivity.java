/*
 * Shows the districts of one province and city and hands the picked one back to the caller.
 * onCreate reads the saved login token from the "express" preferences. init reads the province and
 * city ids from the launching intent and starts the district request. The reply fills
 * SourceDateList and the list adapter. A tap on a row reads the same position in SourceDateList
 * and returns it with RESULT_OK, so the list and the adapter must stay built from the same data.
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

public class ProvinceCityTownActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String KEY_AREA = "area";
    public static final String KEY_AREA_ID = "areaid";
    private ListView mLocationList;
    private Context mContext;
    private String mProvinceId;
    private String mCityId;

    /**
     * Rebuilt on each request. The adapter rows map one to one to its indexes, and onItemClick
     * relies on that mapping.
     */
    private List<LocationItem> SourceDateList;
    private String token;
    private AreaAdapter mAdapter;
    protected NetLoadingDailog dlgLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        mContext = this;

        SharedPreferences sharedPreferences = getSharedPreferences("express",
                MODE_PRIVATE);
        // Null when no token was saved. RegistActivity writes this key into the same "express"
        // preferences after a successful sign-up.
        token = sharedPreferences.getString("token", null);
        init();
    }

    private void init() {
        dlgLoad = new NetLoadingDailog(mContext);
        // The extras are read by the literal keys "KEY_PROVINCE_ID" and "KEY_CITY_ID"; either one
        // is null if the caller did not set it.
        mProvinceId = getIntent().getStringExtra("KEY_PROVINCE_ID");
        mCityId = getIntent().getStringExtra("KEY_CITY_ID");
        mLocationList = (ListView) findViewById(R.id.listView);
        mLocationList.setOnItemClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        getTwonList(mProvinceId, mCityId);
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

    private void getTwonList(String shengId, String cityId) {
        // A fresh list on each call, so a repeated request never appends to rows from an earlier
        // reply.
        SourceDateList = new ArrayList<LocationItem>();
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<String, Object>();
        // The parameters are the fixed route r=wangdian/qu plus the token and both parent ids.
        params.put("r", "wangdian/qu");
        params.put("token", token);
        params.put("shengid", shengId);
        params.put("shiid", cityId);
        BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params,
                new BDListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dlgLoad.dismissDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.optString("code");
                            // This is read before the code check, so a reply without a "data"
                            // array throws and lands in the catch with the failure toast, whatever
                            // its code.
                            JSONArray data = obj.getJSONArray("data");
                            // Only code "1" with a non-empty array changes the list; any other
                            // code leaves the screen empty without a message.
                            if (code != null && "1".equals(code)) {
                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        LocationItem item = new LocationItem();
                                        JSONObject districtJson = data.getJSONObject(i);
                                        // getString throws if a row lacks "quid" or "name", which
                                        // sends the whole reply into the catch; rows already added
                                        // stay in SourceDateList, but no adapter is set.
                                        item.setNameId(districtJson.getString("quid"));
                                        item.setName(districtJson.getString("name"));
                                        SourceDateList.add(item);
                                    }
                                    if (SourceDateList != null && SourceDateList.size() > 0) {
                                        mAdapter = new AreaAdapter(mContext, SourceDateList);
                                        mLocationList.setAdapter(mAdapter);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "获取数据失败", false);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loading dialog is closed in both callbacks, so it goes away however
                        // the request ends.
                        dlgLoad.dismissDialog();
                        Toast.makeText(ProvinceCityTownActivity.this, "查询失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Returns the tapped row's name as KEY_DISTRICT and its quid as KEY_DISTRICT_ID; for
        // example, position 2 reads SourceDateList.get(2) for both.
        Intent i = new Intent();
        i.putExtra("KEY_DISTRICT", SourceDateList.get(position).getName());
        i.putExtra("KEY_DISTRICT_ID", SourceDateList.get(position).getNameId());
        setResult(RESULT_OK, i);
        finish();
    }
}
