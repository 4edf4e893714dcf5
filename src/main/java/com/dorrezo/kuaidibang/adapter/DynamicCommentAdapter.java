/*
 * Binds each DynamicCommentItem to a comment row. The commenter's avatar goes through
 * BaseApplication.displayHeader with the item's photo value as given, then the nickname and text
 * are set. Rows are recycled with a ViewHolder kept in the view's tag, so the id lookups happen
 * once per inflated row.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;

import java.util.List;

/**
 * 动态评论Adapter：头像、昵称和评论内容
 */
public class DynamicCommentAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<DynamicCommentItem> list;

    public DynamicCommentAdapter(Context context, List<DynamicCommentItem> list) {
        this.inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicCommentItem info = list.get(position);
        ViewHolder mViewHolder;
        // A fresh row gets its holder built and stored in the tag, and a recycled row reuses it.
        // Every field is set again below, so nothing from the row's previous comment stays on
        // screen.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.dynamic_comment_item, null);
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mViewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            mViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getPlUserPhoto());
        mViewHolder.tv_username.setText(info.getPlUserNickname());
        mViewHolder.tv_content.setText(info.getContent());
        return convertView;
    }

    /**
     * Caches the three child views of one row between binds.
     */
    class ViewHolder {
        ImageView iv_head;
        TextView tv_username, tv_content;
    }
}
