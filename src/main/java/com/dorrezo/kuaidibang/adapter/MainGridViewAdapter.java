/*
 * Adds nothing to PersonalDetailGridViewAdapter and passes the image URL list straight through.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;

import java.util.List;

/**
 * 动态图片九宫格Adapter：与个人主页的照片格子相同，每个URL一张图
 */
public class MainGridViewAdapter extends PersonalDetailGridViewAdapter {

    public MainGridViewAdapter(Context context, List<String> allImageUrl) {
        super(context, allImageUrl);
    }
}
