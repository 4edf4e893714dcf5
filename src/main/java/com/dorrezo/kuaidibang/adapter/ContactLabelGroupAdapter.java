/*
 * Rows for contact label groups: the label's name, its member count in parentheses and an edit
 * link. The link opens ContactLabelAddEditActivity with the label's name and id as the "labelname"
 * and "labelid" extras, started from the adapter's context.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.ContactLabelAddEditActivity;
import com.dorrezo.kuaidibang.model.ContactLabelGroupBean;

import java.util.List;

/**
 * 标签分组列表适配器: the label's name and member count, and an edit button that opens the label
 * in ContactLabelAddEditActivity.
 */
public class ContactLabelGroupAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ContactLabelGroupBean> list;

    public ContactLabelGroupAdapter(Context context, List<ContactLabelGroupBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_label_group, null);
        }
        // final so the edit listener captures this row's own label.
        final ContactLabelGroupBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tv_num)).setText("(" + bean.getNum() + ")");
        // The listener is set again on every bind because recycled views still carry the previous
        // row's listener.
        view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactLabelAddEditActivity.class);
                intent.putExtra("labelname", bean.getName());
                intent.putExtra("labelid", bean.getLabelId());
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
