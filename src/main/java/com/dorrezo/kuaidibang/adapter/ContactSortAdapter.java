/*
 * Shows contacts with photo, name and phone, and puts an index letter header above the first
 * contact of each letter. letter() reduces a contact's sort letters to one uppercase char, or '#'
 * when it has none. getPositionForSection scans for the first contact with a given letter, and
 * getView compares that position with the row's own to decide whether to show the header. The
 * headers group correctly only when the list is ordered by letter. updateListView swaps the shown
 * list.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.silent.model.PhoneModel;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.view.AsynImageLoader;

import java.util.List;

/**
 * 联系人列表适配器: photo, name and phone, with the index letter above the first contact of each
 * letter.
 */
public class ContactSortAdapter extends BaseAdapter {

    protected final Context mContext;
    /**
     * Not final because updateListView replaces it; it is protected so subclasses bind rows from
     * it.
     */
    protected List<PhoneModel> list;
    /**
     * One loader serves every row of this adapter.
     */
    private final AsynImageLoader imageLoader = new AsynImageLoader();

    public ContactSortAdapter(Context context, List<PhoneModel> list) {
        this.mContext = context;
        this.list = list;
    }

    /** Shows another list (the filtered one). */
    public void updateListView(List<PhoneModel> list) {
        this.list = list;
        // Redraws the list from the new data.
        notifyDataSetChanged();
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_sort, null);
        }
        PhoneModel model = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.tv_catalog);
        // A row shows the header when it is the first of its letter; with letters A, A, B the
        // headers appear on rows 0 and 2.
        catalog.setVisibility(position == getPositionForSection(letter(model)) ? View.VISIBLE : View.GONE);
        catalog.setText(model.getSortLetters());
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.tv_phone)).setText(model.getPhone());
        ImageView head = (ImageView) view.findViewById(R.id.iv_head);
        // A contact without a dynamic item starts no image load.
        if (model.getmDynamicItem() != null) {
            imageLoader.showImageAsyn(head, model.getmDynamicItem().getPhotoSmallUrl(), R.drawable.icon_stub);
        }
        return view;
    }

    /** The first position whose index letter is the section char, or -1 when there is none. */
    public int getPositionForSection(int section) {
        // The scan is linear and returns the first match, so each bind costs up to one pass over
        // the list.
        for (int i = 0; i < list.size(); i++) {
            if (letter(list.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }

    /** The contact's index letter as a char ("#" when it has none). */
    static char letter(PhoneModel model) {
        String letters = model.getSortLetters();
        // "zhang" gives 'Z', while null or "" gives '#'; it is static and package-visible so the
        // other adapters in this package can share it.
        return letters == null || letters.isEmpty() ? '#' : letters.toUpperCase().charAt(0);
    }
}
