/*
 * Shows a grid of image URLs, inflating a new cell for each position and handing its ImageView and
 * URL to FinalBitmap. The loader is set up once in the constructor to show a stub image until a
 * picture arrives and to use five loading threads. getView then only asks it to display the URL at
 * the cell's position.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.view.AsynImageLoader;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PersonalDetailGridViewAdapter extends BaseAdapter {
    private Context ctx;
    private List<String> allImageUrl;
    private LayoutInflater layoutInflater;
    private FinalBitmap finalBitmap;
    AsynImageLoader asynImageLoader = new AsynImageLoader();

    public PersonalDetailGridViewAdapter(Context context, List<String> allImageUrl) {
        ctx = context;
        this.allImageUrl = allImageUrl;
        layoutInflater = LayoutInflater.from(ctx);
        finalBitmap = FinalBitmap.create(context);// 初始化FinalBitmap模块
        finalBitmap.configLoadingImage(R.drawable.icon_stub);// 设置加载中显示的默认图片
        finalBitmap.configBitmapLoadThreadSize(5); // 设置线程的数量
    }

    @Override
    public int getCount() {
        return this.allImageUrl.size();
    }

    @Override
    public Object getItem(int position) {
        return this.allImageUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching the index used for the URL.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout view = null;
        ViewHolder viewHolder = null;
        // 每次都重新创建条目视图，不复用convertView
        if (true) {
            // 获得容器
            view = (RelativeLayout)layoutInflater.inflate(
                    R.layout.personal_detail_gridview_item, null);
            // 初始化组件
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)view.findViewById(R.id.iv_photo);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
        }
        // FinalBitmap loads the picture in the background, and the stub configured in the
        // constructor shows until it arrives.
        finalBitmap.display(viewHolder.imageView, allImageUrl.get(position));

        return view;
    }

    private static class ViewHolder {
        private ImageView imageView;
    }
}
