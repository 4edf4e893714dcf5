package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.silent.model.PhoneModel;
import com.dorrezo.kuaidibang.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签成员选择适配器: a check box, name and phone under the index letter. Whether each row is
 * checked lives in the static isSelected map by position, which starts from the contacts already
 * in the label.
 */
public class ContactLabelAddAdapter extends BaseAdapter {

    public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    private final Context mContext;
    private final List<PhoneModel> list;

    public ContactLabelAddAdapter(Context context, List<PhoneModel> list) {
        this.mContext = context;
        this.list = list;
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, list.get(i).isIslabel());
        }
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_label_add, null);
        }
        PhoneModel model = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.tv_catalog);
        catalog.setVisibility(position == getPositionForSection(ContactSortAdapter.letter(model)) ? View.VISIBLE : View.GONE);
        catalog.setText(model.getSortLetters());
        ((CheckBox) view.findViewById(R.id.cb_select)).setChecked(isSelected.get(position));
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.tv_phone)).setText(model.getPhone());
        return view;
    }

    /** The first position whose index letter is the section char, or -1 when there is none. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (ContactSortAdapter.letter(list.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }
}
