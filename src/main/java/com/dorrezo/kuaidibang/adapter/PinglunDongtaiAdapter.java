package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

import java.util.List;

/**
 * 评论动态Adapter
 */
public class PinglunDongtaiAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> list;
    private int type;

    /**
     * type picks the row header. 0 means activity messages with the arrow shown, and 1 means
     * system messages with the arrow hidden.
     */
    public PinglunDongtaiAdapter(final Context context, int type, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        final String info = this.list.get(position);
        // Each entry is time and content joined by the literal separator &**&, with the asterisks
        // escaped for the regex. For example, "10:30&**&Hello" splits into ["10:30", "Hello"], and
        // "10:30&**&" into ["10:30", ""]; a separator inside the content stays in it.
        String parts[] = info.split("&\\*\\*&", 2);
        ViewHolder mViewHolder;

        // A row is filled only when the entry splits into two parts, as every entry the message
        // lists build does.
        if (parts.length == 2) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_new_pinglun_dongtai, null);
                mViewHolder.time = (TextView)convertView.findViewById(R.id.tv_time);
                mViewHolder.title = (TextView)convertView.findViewById(R.id.title);
                mViewHolder.content = (TextView)convertView.findViewById(R.id.tv_content);
                mViewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_go);
                convertView.setTag(mViewHolder);
            }
            else {
                mViewHolder = (ViewHolder)convertView.getTag();
            }

            mViewHolder.time.setText(parts[0]);
            mViewHolder.content.setText(parts[1]);
            // Any other type value leaves the title and arrow as the recycled view last had them.
            if (type == 0) {
                mViewHolder.title.setText("动态消息");
                mViewHolder.iv.setVisibility(ImageView.VISIBLE);
            }
            else if (type == 1) {
                mViewHolder.title.setText("系统消息");
                mViewHolder.iv.setVisibility(ImageView.GONE);
            }

            view = convertView;
        }

        return view;
    }

    class ViewHolder {

        public TextView time, title, content;
        ImageView iv;
    }

}
