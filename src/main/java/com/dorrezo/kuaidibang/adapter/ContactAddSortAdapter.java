/*
 * Rows for suggested contacts in the item_contact_add layout, each with an index letter header,
 * name, phone and an add button. The add button posts the token and the row's phone to
 * URLS.CONTACTADD. When the response code is "1" it toasts success and broadcasts two refresh
 * actions, so that ContactFragment and ContactAddActivity reload. The token comes from whoever
 * creates the adapter and is used for every add.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.silent.model.PhoneModel;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.ContactAddActivity;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.fragment.ContactFragment;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐联系人列表适配器: name and phone under the index letter, and an add button that makes the
 * user a contact (URLS.CONTACTADD), then has the contact list and this list reload.
 */
public class ContactAddSortAdapter extends ContactSortAdapter {

    private final String token;

    public ContactAddSortAdapter(Context context, String token, List<PhoneModel> list) {
        super(context, list);
        this.token = token;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_add, null);
        }
        // final so the click listener built below captures this row's own contact.
        final PhoneModel model = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.tv_catalog);
        // The header shows only on the first row of its letter: for [Alice, Amy, Bob] sorted as A,
        // A, B, "A" shows at row 0 and "B" at row 2.
        catalog.setVisibility(position == getPositionForSection(letter(model)) ? View.VISIBLE : View.GONE);
        catalog.setText(model.getSortLetters());
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.tv_phone)).setText(model.getPhone());
        // The listener is set again on every bind because a recycled view still carries the
        // listener of the row it showed before.
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact(model.getPhone());
            }
        });
        return view;
    }

    /** 添加联系人 */
    private void addContact(String phone) {
        // The request sends the login token and the phone under "cphone".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("cphone", phone);
        BDVolleyHttp.postString(URLS.CONTACTADD, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A response whose code is not "1" shows no toast and sends no broadcast.
                    if ("1".equals(obj.optString("code"))) {
                        ToastUtil.doToast(mContext, "添加成功", false);
                        BaseApplication.getApp().sendBroadCast(mContext, ContactFragment.BROADCAST_ACTION_CONTACTFRAGMENT_REFRESH);
                        BaseApplication.getApp().sendBroadCast(mContext, ContactAddActivity.BROADCAST_ACTION_ACTIVITY_REFRESH);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON shows the failure toast.
                    ToastUtil.doToast(mContext, "添加失败", false);
                }
            }
        });
    }
}
