/*
 * Lists the users the current user follows, one row each with avatar, name and company, and
 * recycles rows through a view holder kept in the row's tag. Tapping the avatar or the area held
 * in rl_cancel opens the same profile screen, passing the followed user's id as "userId" and their
 * phone as "phone".
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.model.MyAttentionItem;

import java.util.List;

/**
 * 关注列表
 *
 */
public class MyAttentionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context mContext;
    private final List<MyAttentionItem> list;

    public MyAttentionAdapter(Context context, List<MyAttentionItem> list) {
        this.inflater = LayoutInflater.from(context);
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
        // Row ids are positions, so they change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // Final so the click listeners capture the followed user this row shows on this bind.
        final MyAttentionItem info = list.get(position);

        // Child views are looked up once, when the row is first inflated; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_my_attention_list_item, null);
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            mViewHolder.company = (TextView) convertView.findViewById(R.id.tv_express_company);
            mViewHolder.rl_cancel = (RelativeLayout) convertView.findViewById(R.id.rl_cancel);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getImgurl());
        mViewHolder.name.setText(info.getName());
        mViewHolder.company.setText(info.getCompany());

        // Both listeners are replaced on every bind, so a recycled row opens the profile of the
        // user it now shows, not the one it was inflated for.
        mViewHolder.rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,PersonalDetailActivity.class);
                intent.putExtra("userId", info.getId());
                intent.putExtra("phone", info.getPhone());
                mContext.startActivity(intent);
            }
        });
        mViewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,PersonalDetailActivity.class);
                intent.putExtra("userId", info.getId());
                intent.putExtra("phone", info.getPhone());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }




    /**
     * Holds one row's child views so getView can fill a recycled row without searching the view
     * tree again.
     */
    class ViewHolder {

        ImageView iv_head;
        TextView name;
        TextView company;
        RelativeLayout rl_cancel;
    }

}
