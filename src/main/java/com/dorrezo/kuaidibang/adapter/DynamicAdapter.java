/*
 * Binds a list of posts to list rows, reusing inflated rows through a ViewHolder stored as the
 * view's tag. Each bind fills header image, name, level, text, time, like state and counts, plus
 * an image grid whose height depends on the image count. Tapping the row or comment icon opens the
 * post detail by id, the avatar opens the author's profile, and a grid tap opens an image pager.
 * The like icon posts a like using the token given to the constructor, updating the model and the
 * row's views when the server replies with code "1".
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.ImagePagerActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicDetailActivity;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.UnitTransformUtil;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态的Adapter
 */
public class DynamicAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DynamicItem> list;
    private final LayoutInflater inflater;
    private boolean isRefresh = true;// 默认可以刷新头像
    public static final String BROADCAST_ACTION_FINDDYNAMIC_REFRESH = "FindDynamicActivity.refresh";
    public static final String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragmentdynamic.refresh";

    protected NetLoadingDailog dlgLoad;
    private List<DynamicCommentItem> commentItemlist;
    private List<String> hotImagesList;

    private String token;

    /**
     * The list is kept by reference, so callers that change it must call notifyDataSetChanged. The
     * loading dialog is created once here and shared by all like requests.
     */
    public DynamicAdapter(Context pcontext, List<DynamicItem> plist, String token) {
        inflater = LayoutInflater.from(pcontext);
        mContext = pcontext;
        list = plist;
        this.token = token;
        dlgLoad = new NetLoadingDailog(mContext);//加载圈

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
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        final DynamicItem info = list.get(pos);
        if (commentItemlist != null && commentItemlist.size() > 0) {
            commentItemlist.clear();
        }
        commentItemlist = info.getCommentItemList();
        // A new row is inflated and its child views looked up once. Recycled rows reuse the holder
        // from the tag, so everything set below must be set on both paths to avoid showing an
        // earlier item's data.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_dynamic_list_item, null);
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mViewHolder.iv_pinglun = (ImageView) convertView.findViewById(R.id.iv_msg);
            mViewHolder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            mViewHolder.rl_msg = (RelativeLayout) convertView.findViewById(R.id.rl_msg);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_username);
            mViewHolder.level = (TextView) convertView.findViewById(R.id.tv_level);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            mViewHolder.plContent = (LinearLayout) convertView.findViewById(R.id.ll_pl_content);
            mViewHolder.moodinGridView = (GridView) convertView.findViewById(R.id.dynamicGrid);
            mViewHolder.plUserNameOne = (TextView) convertView.findViewById(R.id.tv_username_one);
            mViewHolder.plUserContentOne = (TextView) convertView.findViewById(R.id.tv_content_one);
            mViewHolder.plUserNameTwo = (TextView) convertView.findViewById(R.id.tv_username_two);
            mViewHolder.plUserContentTwo = (TextView) convertView.findViewById(R.id.tv_content_two);
            mViewHolder.likeNum = (TextView) convertView.findViewById(R.id.tv_likeNum);
            mViewHolder.msgNum = (TextView) convertView.findViewById(R.id.tv_msgNum);
            convertView.setTag(mViewHolder);
            isRefresh = true;
        } else {
            // isRefresh is set true on both paths, so the header image is loaded on every bind.
            isRefresh = true;
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        if (isRefresh) {
            BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getHifiUrl());
        }

        mViewHolder.name.setText(info.getNickname());
        mViewHolder.level.setText("LV" + info.getLevel());
        mViewHolder.content.setText(info.getContent());
        mViewHolder.time.setText(info.getCreateTime());

        // Listeners are replaced on every bind so they capture the current info and pos rather
        // than those of the item the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyDynamicDetailActivity.class);
                intent.putExtra("dynamicId", info.getId());
                mContext.startActivity(intent);
            }
        });


        mViewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalDetailActivity.class);
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("phone", info.getPhone());
                mContext.startActivity(intent);
            }
        });

        // Captures this row's like icon and count for the network callback. A zan value of 1 shows
        // the liked icon, and that is the value set after a successful like.
        final ImageView iv = mViewHolder.iv_like;
        final TextView tv = mViewHolder.likeNum;
        int zan = info.getZan();
        if (1 == zan) {
            mViewHolder.iv_like.setImageResource(R.drawable.iv_like_yet);
        } else {
            mViewHolder.iv_like.setImageResource(R.drawable.iv_like);
        }
        mViewHolder.likeNum.setText(info.getZancount());
        mViewHolder.msgNum.setText(info.getPlcount());

        hotImagesList = info.getHotImagesList();
        if (hotImagesList != null && hotImagesList.size() > 0) {
            MainGridViewAdapter mainGridViewAdapter = new MainGridViewAdapter(mContext, hotImagesList);
            // More than three images get a 240dp grid and one to three get 120dp, for example five
            // images give 240dp.
            if (hotImagesList.size() > 3) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mViewHolder.moodinGridView.getLayoutParams();
                linearParams.height = UnitTransformUtil.dip2px(mContext, 240);
                mViewHolder.moodinGridView.setLayoutParams(linearParams);
            } else {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mViewHolder.moodinGridView.getLayoutParams();
                linearParams.height = UnitTransformUtil.dip2px(mContext, 120);
                mViewHolder.moodinGridView.setLayoutParams(linearParams);
            }

            mViewHolder.moodinGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mViewHolder.moodinGridView.setAdapter(mainGridViewAdapter);
            mViewHolder.moodinGridView.setVisibility(View.VISIBLE);
        } else {
            // A recycled row must not keep the previous item's images.
            mViewHolder.moodinGridView.setVisibility(View.GONE);
            mViewHolder.moodinGridView.setAdapter(null);
        }

        mViewHolder.moodinGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the image list from the adapter's list at click time and passes the tapped
                // index, so the pager opens on that image.
                showImage(list.get(pos).getHotImagesList(), position);
            }
        });


        mViewHolder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only for items not yet liked, and tapping an already liked
                // item does nothing. isRefresh is cleared here, but the next getView sets it true
                // again.
                isRefresh = false;
                if (info.getZan() == 0) {
                    zanDynamic(info.getId(), pos, tv, iv);
                }

            }
        });

        mViewHolder.iv_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyDynamicDetailActivity.class);
                intent.putExtra("dynamicId", info.getId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Copies the URLs into an array for the intent extra. pos is an index into that array, so
     * tapping the third grid cell passes 2.
     */
    private void showImage(List<String> listUrl, int pos) {
        String[] urls = new String[listUrl.size()];
        for (int i = 0; i < listUrl.size(); i++) {
            urls[i] = listUrl.get(i);
        }
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_index", pos);
        intent.putExtra("images", urls);
        mContext.startActivity(intent);
    }


    //动态点赞
    private void  zanDynamic(String dynamicId, final int position, final TextView tv, final ImageView iv){
        // Shows the shared loading dialog and posts the token with the post id. Both callbacks
        // dismiss the dialog, and position selects which list item is updated when the reply
        // arrives.
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("dongtai_id", dynamicId);
        BDVolleyHttp.postString(URLS.ZANDONGTAI, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dlgLoad.dismissDialog();
                ToastUtil.doToast(mContext, "点赞失败", false);
            }

            @Override
            public void onResponse(String response) {
                dlgLoad.dismissDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // optString returns an empty string for a missing code, so only an explicit
                    // "1" counts as success. Any other code ends with only the dialog closed.
                    String code = json.optString("code");
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "成功点赞", false);
                        DynamicItem dynamicItem = list.get(position);
                        dynamicItem.setZan(1);
                        // The count goes up by one, so "12" becomes "13", shown and stored.
                        int addcount = Integer.parseInt(list.get(position).getZancount()) + 1;
                        dynamicItem.setZancount(addcount + "");
                        // Updates the views captured at bind time directly. The model fields set
                        // just above keep later binds showing the same liked state and count.
                        iv.setImageResource(R.drawable.iv_like_yet);
                        tv.setText(addcount + "");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "点赞失败", false);
                }
            }
        });

    }


    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        private ImageView iv_head;
        private TextView name;
        private TextView level;
        private TextView content;
        private TextView time;
        private ImageView iv_pinglun;
        private ImageView iv_like;
        private RelativeLayout rl_msg;
        private LinearLayout plContent;
        private GridView moodinGridView;
        private TextView plUserNameOne;
        private TextView plUserContentOne;
        private TextView plUserNameTwo;
        private TextView plUserContentTwo;
        private TextView likeNum;
        private TextView msgNum;
    }

}
