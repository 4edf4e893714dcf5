/*
 * Shows the logged-in user's customers and lets the user add and delete them on the server. The
 * list comes from one POST with the stored token and fills the list that backs the adapter. Adding
 * or deleting posts the change, then reloads the whole list. A long press stores the row's id in
 * customerId and opens the delete dialog; that dialog's confirm button then sends the delete for
 * that id. Pull-to-refresh reloads the list, and every list response, good or bad, ends the
 * refresh.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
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
 * 客户管理: the user's customers (name and phone); add at the top, long press a row to delete.
 */
public class CustomerManageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, XListView.IXListViewListener {

    private Context mContext;
    private XListView mListView;
    private EditText et_name, et_phone;
    /**
     * The adapter holds this same list object, so its contents are replaced and it is never
     * reassigned. Each map has id, name and phone, but only name and phone are shown.
     */
    private List<Map<String, String>> SourceDateList = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private DelDialog dlg;
    /**
     * Id of the row that was last long-pressed, kept until the delete is confirmed.
     */
    private String customerId;
    /**
     * Read once in onCreate from the "express" preferences, where LoginActivity saves it.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manage);
        mContext = this;
        token = getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null);
        dlg = new DelDialog(mContext, getResources().getString(R.string.dlg_content_del));
        // onClick also receives the dialog's confirm and cancel buttons.
        dlg.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        mListView = (XListView) findViewById(R.id.xListView);
        // "name" fills text1 and "phone" fills text2 of the built-in two-line row.
        adapter = new SimpleAdapter(mContext, SourceDateList, android.R.layout.simple_list_item_2,
                new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 });
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemLongClickListener(this);
        getCustomerList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add:
                addCustomer();
                break;
            case R.id.btn_ok://确认删除客户，随后关闭对话框
                getCustomerDel(customerId);
            // Confirm reaches here too by falling through, so it sends the delete and then closes
            // the dialog. Cancel only closes it.
            case R.id.btn_canncel:
                dlg.dismiss();
        }
    }

    /** 获得客户列表 */
    private void getCustomerList() {
        showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        // Expects JSON such as {"code":"1","data":[{"id":..,"name":..,"phone":..}]}. optString
        // also turns a numeric 1 into "1".
        BDVolleyHttp.postString(URLS.CUSTOMERLIST, maps, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
                // Stops the pull-to-refresh header on failure as well, so it does not keep
                // spinning.
                onLoad();
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                onLoad();
                try {
                    JSONObject obj = new JSONObject(response);
                    if ("1".equals(obj.optString("code"))) {
                        // "data" is read before the list is cleared. If it is missing, or code is
                        // not 1, the old rows stay on screen.
                        JSONArray jsonArray = obj.getJSONArray("data");
                        SourceDateList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Map<String, String> info = new HashMap<String, String>();
                            info.put("id", json.getString("id"));
                            info.put("name", json.getString("name"));
                            info.put("phone", json.getString("phone"));
                            SourceDateList.add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    // Reached on missing or malformed fields in the response.
                    ToastUtil.doToast(mContext, "获取数据失败", false);
                }
            }
        });
    }

    /** 添加客户 */
    private void addCustomer() {
        // Trimmed first, so input made only of spaces becomes the empty string.
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.doToast(mContext, "客户姓名不能为空", false);
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.doToast(mContext, "手机号不能为空", false);
            return;
        }
        showCustomDialog("正在添加，请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("name", name);
        params.put("phone", phone);
        BDVolleyHttp.postString(URLS.CUSTOMERADD, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
                ToastUtil.doToast(mContext, "添加失败", false);
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    if ("1".equals(new JSONObject(response).optString("code"))) {
                        ToastUtil.doToast(mContext, "添加成功", false);
                        et_name.setText("");
                        et_phone.setText("");
                        // Reloads from the server instead of adding the row locally, so the new
                        // row carries the id the server gave it, which deleting needs.
                        getCustomerList();
                    } else {
                        ToastUtil.doToast(mContext, "添加失败", false);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    ToastUtil.doToast(mContext, "添加失败", false);
                }
            }
        });
    }

    /** 删除一个客户 */
    private void getCustomerDel(String id) {
        showCustomDialog("正在删除，请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The id that onItemLongClick stored.
        params.put("id", id);
        BDVolleyHttp.postString(URLS.CUSTOMERDETELE, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
                ToastUtil.doToast(mContext, "删除失败", false);
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    if ("1".equals(new JSONObject(response).optString("code"))) {
                        ToastUtil.doToast(mContext, "删除成功", false);
                        // Reloads so the deleted row disappears.
                        getCustomerList();
                    } else {
                        ToastUtil.doToast(mContext, "删除失败", false);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    ToastUtil.doToast(mContext, "删除失败", false);
                }
            }
        });
    }

    private void onLoad() {
        mListView.stopRefresh();
        // The refresh header then shows "刚刚" as the time of the last refresh.
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        getCustomerList();
    }

    /**
     * The list request has no page parameter, so there is nothing more to load.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition skips the list's refresh header.
        customerId = ((Map<String, String>) parent.getItemAtPosition(position)).get("id");
        dlg.show();
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
