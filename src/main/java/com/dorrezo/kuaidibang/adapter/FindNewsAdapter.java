/*
 * Shows the news list, one row each with image, title, summary, time and comment count, and grows
 * page by page through addDatas. The rows live in the adapter's own list, filled once from the
 * constructor argument, and callers read rows by position through getList. Images are loaded by
 * the Universal Image Loader singleton into the row's ImageView, which may be a recycled one.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.NewsItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递资讯列表Adapter：图片、标题、摘要、时间、评论数。
 * Keeps its own copy of the rows: the screen clears and refills the list it hands over on every request.
 */
public class FindNewsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<NewsItem> list;

    public FindNewsAdapter(Context context, List<NewsItem> list) {
        this.inflater = LayoutInflater.from(context);
        // The list is copied, so when the caller later clears its own list the rows shown here
        // stay. For example, built with 10 items that are then cleared outside, getCount still
        // returns 10.
        this.list = new ArrayList<NewsItem>(list);
    }

    /** Appends a page and shows it. */
    public void addDatas(List<NewsItem> datas) {
        // Appending keeps older positions stable: 10 rows plus a page of 10 gives 20, with the new
        // page at positions 10 to 19.
        list.addAll(datas);
        notifyDataSetChanged();
    }

    /** The rows, indexed as shown. */
    public List<NewsItem> getList() {
        // Returns the live internal list, not a copy, so edits through it change the rows and need
        // notifyDataSetChanged.
        return list;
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
        NewsItem info = list.get(position);
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_find_news_item, null);
            mViewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mViewHolder.tv_plcount = (TextView) convertView.findViewById(R.id.tv_plcount);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(info.getImgurl(), mViewHolder.iv_image);
        mViewHolder.tv_title.setText(info.getTitle());
        mViewHolder.tv_desc.setText(info.getDesc());
        mViewHolder.tv_time.setText(info.getCreatTime());
        mViewHolder.tv_plcount.setText(info.getPlcount());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_title, tv_desc, tv_time, tv_plcount;
    }
}
