/*
 * Binds a list of dynamic posts to list rows, each with avatar, nickname, level, text, time, like
 * and comment counts and an image grid of one of two heights. Taps start other screens through
 * intents on the adapter's Context: the avatar opens a personal detail screen, the comment area,
 * the text and the outer layout open a detail screen keyed by the post id, and a grid image opens
 * a pager. The more button depends on type: in type 1 it opens a three-entry dialog whose listener
 * can delete the post or pass it to the ShareI callback, otherwise it shares at once through
 * ShareUtils. Likes and deletions are POSTs carrying the token read from the "express"
 * preferences, and a successful reply updates the adapter's list in place.
 */
package com.dorrezo.kuaidibang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.ShareUtils;
import com.dorrezo.kuaidibang.activity.ImagePagerActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicDetailActivity;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.UnitTransformUtil;
import com.dorrezo.kuaidibang.view.NoScrollGridView;
import com.dorrezo.kuaidibang.view.PayHelpDialog;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDynamicAdapter extends BaseAdapter {
    private static final String TAG = "MyDynamicAdapter";
    /**
     * Rows shown by the adapter. The three-argument constructor copies entries into this fresh
     * list, while the two-argument one replaces it with the caller's list, so both sides then see
     * the same entries.
     */
    private List<DynamicItem> list = new ArrayList<>();
    private int type = 0;   //0:其他人动态列表  1：本人动态列表
    private final LayoutInflater inflater;
    private final Context mContext;
    private ShareI shareI;
    /**
     * Login token, read once at construction from the "express" preferences; null when none is
     * stored, and sent as it stands with every like or delete request.
     */
    private String token;
    /**
     * Loading dialog shown while a like request is pending.
     */
    protected NetLoadingDailog dlgLoad;
    private boolean isRefresh = true;

    /**
     * Keeps a reference to the caller's list instead of copying it, and sets type 0.
     */
    public MyDynamicAdapter(Context context, List<DynamicItem> list) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        type = 0;
        this.list = list;
        dlgLoad = new NetLoadingDailog(mContext);
        SharedPreferences userInfoPreferences = mContext.getSharedPreferences("express",
                Context.MODE_PRIVATE);
        token = userInfoPreferences.getString("token", null);
    }

    /**
     * Copies the entries of list, if any, into the adapter's own list, so a null list gives an
     * empty adapter; type picks the more-button behaviour in getView.
     */
    public MyDynamicAdapter(Context context, List<DynamicItem> list, int type) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.type = type;
        if (list != null) this.list.addAll(list);
        dlgLoad = new NetLoadingDailog(mContext);
        SharedPreferences userInfoPreferences = mContext.getSharedPreferences("express",
                Context.MODE_PRIVATE);
        token = userInfoPreferences.getString("token", null);
    }

    /**
     * Needed for the share entry of the type 1 dialog; while it is unset, choosing share only
     * closes the dialog.
     */
    public void setShareI(ShareI shareI) {
        this.shareI = shareI;
    }

    public interface ShareI {
        void share(String title, String text, String url);
    }

    /**
     * Appends a page of items and redraws; a null or empty page is ignored and nothing is redrawn.
     */
    public void addDatas(List<DynamicItem> list) {
        if (list == null || list.size() == 0) return;
        this.list.addAll(list);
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
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    /**
     * Removes the first item whose id equals the given id, then redraws; when none matches the
     * list and view stay as they are. Each item's id must be non-null, since equals is called on
     * it.
     */
    private void removeById(String id) {
        DynamicItem itemT = null;
        for (DynamicItem info : list) {
            if (info.getId().equals(id)) {
                itemT = info;
                break;
            }
        }
        if (itemT != null) {
            list.remove(itemT);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Captured as final so the click listeners below act on this row's item.
        final DynamicItem info = list.get(pos);
        info.getCommentItemList();
        // Each call builds a new holder and inflates a new row, so every view and listener of the
        // row is set up from scratch for this position.
        ViewHolder mViewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.activity_dynamic_list_item, null);
        mViewHolder.ll_all_ll = (LinearLayout) convertView.findViewById(R.id.ll_all_ll);
        mViewHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
        mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
        mViewHolder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
        mViewHolder.more = (ImageView) convertView.findViewById(R.id.iv_comment_more1);
        mViewHolder.rl_msg = (RelativeLayout) convertView.findViewById(R.id.rl_msg);
        mViewHolder.rl_likes = (RelativeLayout) convertView.findViewById(R.id.rl_like);
        mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_username);
        mViewHolder.level = (TextView) convertView.findViewById(R.id.tv_level);
        mViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
        mViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
        mViewHolder.plContent = (LinearLayout) convertView.findViewById(R.id.ll_pl_content);
        mViewHolder.moodinGridView = (NoScrollGridView) convertView.findViewById(R.id.dynamicGrid);
        mViewHolder.plUserNameOne = (TextView) convertView.findViewById(R.id.tv_username_one);
        mViewHolder.plUserContentOne = (TextView) convertView.findViewById(R.id.tv_content_one);
        mViewHolder.plUserNameTwo = (TextView) convertView.findViewById(R.id.tv_username_two);
        mViewHolder.plUserContentTwo = (TextView) convertView.findViewById(R.id.tv_content_two);
        mViewHolder.likeNum = (TextView) convertView.findViewById(R.id.tv_likeNum);
        mViewHolder.msgNum = (TextView) convertView.findViewById(R.id.tv_msgNum);

        BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getHifiUrl());
        mViewHolder.name.setText(info.getNickname());
        mViewHolder.level.setText("LV" + info.getLevel());
        mViewHolder.content.setText(info.getContent());
        mViewHolder.time.setText(info.getCreateTime());
        // Kept so the like reply can update this row's icon and count directly.
        final ImageView iv = mViewHolder.iv_like;
        final TextView tv = mViewHolder.likeNum;
        //头像
        mViewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalDetailActivity.class);
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("phone", info.getPhone());
                mContext.startActivity(intent);
            }
        });
        //评论列表点击
        mViewHolder.rl_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyDynamicDetailActivity.class);
                intent.putExtra("dynamicId", info.getId());
                mContext.startActivity(intent);
            }
        });
        //更多：本人动态可删除/分享，其他人动态直接分享
        if (type == 1) {
            mViewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayHelpDialog dialog = new PayHelpDialog(mContext);
                    // The listener gets the post id, the post text with a link line added as share
                    // text, and the nickname as title; its url keeps its default.
                    PopuOnItemClickListener listener = new PopuOnItemClickListener(dialog, info.getId(), type);
                    listener.setText(info.getContent() + "\n" + "http://www.app.example");
                    listener.setTitle(info.getNickname());
                    dialog.setOnItemClickLitener(listener);
                    if (type == 1) {
                        // Order matters: the listener maps position 0 to delete and 1 to share,
                        // and any other entry only closes the dialog.
                        ArrayList<String> list = new ArrayList<>();
                        list.add("删除");
                        list.add("分享");
                        list.add("取消");
                        dialog.setData(list);
                        dialog.show();
                    }
                }
            });
        } else {
            mViewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again by pos at tap time. Nothing is shared when the
                    // nickname is empty, and mContext must be an Activity for the cast; the post
                    // id is appended to the share link, which is used both in the text and as the
                    // url.
                    String title = list.get(pos).getNickname();
                    String contentT = list.get(pos).getContent();
                    if (!TextUtils.isEmpty(title))
                        ShareUtils.getInstance().openBan((Activity) mContext, 0, title, contentT + "\n" +
                                        "http://share.app.example/index.php?r=dongtai/share&dongtaiid=" + list.get(pos).getId()
                                , "http://share.app.example/index.php?r=dongtai/share&dongtaiid=" + list.get(pos).getId());
                }
            });
        }
        //点赞
        mViewHolder.rl_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends a like only while zan is 0. After a successful like, zanDynamic sets
                // zan to 1, so later taps on this row do nothing.
                if (info.getZan() == 0) zanDynamic(info.getId(), pos, tv, iv);
            }
        });
        // The liked icon is shown only for zan 1; any other value shows the plain icon.
        int zan = info.getZan();
        if (1 == zan) {
            mViewHolder.iv_like.setImageResource(R.drawable.iv_like_yet);
        } else {
            mViewHolder.iv_like.setImageResource(R.drawable.iv_like);
        }
        // Both counts are strings from the model and are shown as they are.
        mViewHolder.likeNum.setText(info.getZancount());
        mViewHolder.msgNum.setText(info.getPlcount());
        //进动态详情点击
        mViewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyDynamicDetailActivity.class);
                intent.putExtra("dynamicId", info.getId());
                mContext.startActivity(intent);
            }
        });
        //进动态详情点击
        mViewHolder.ll_all_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyDynamicDetailActivity.class);
                intent.putExtra("dynamicId", info.getId());
                mContext.startActivity(intent);
            }
        });

        List<String> hotImagesList = info.getHotImagesList();
        // More than three images make the grid 240 dp tall with 1 px vertical spacing, room for a
        // second row; one to three get 120 dp. For example 4 images give 240 dp and 3 give 120 dp.
        // A null or empty list leaves the grid as inflated, with no adapter.
        if (hotImagesList != null && hotImagesList.size() > 0) {
            MainGridViewAdapter mainGridViewAdapter = new MainGridViewAdapter(mContext, hotImagesList);
            if (hotImagesList.size() > 3) {
                LinearLayout.LayoutParams linearParams =
                        (LinearLayout.LayoutParams) mViewHolder.moodinGridView.getLayoutParams();
                linearParams.height = UnitTransformUtil.dip2px(mContext, 240);
                mViewHolder.moodinGridView.setLayoutParams(linearParams);
                mViewHolder.moodinGridView.setVerticalSpacing(1);
            } else {
                LinearLayout.LayoutParams linearParams =
                        (LinearLayout.LayoutParams) mViewHolder.moodinGridView.getLayoutParams();
                linearParams.height = UnitTransformUtil.dip2px(mContext, 120);
                mViewHolder.moodinGridView.setLayoutParams(linearParams);
            }
            mViewHolder.moodinGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mViewHolder.moodinGridView.setAdapter(mainGridViewAdapter);
        }
        //点击gridview图片
        mViewHolder.moodinGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImage(list.get(pos).getHotImagesList(), position);
            }
        });
        return convertView;
    }

    /**
     * Copies the URLs into an array for the "images" extra, with "image_index" naming the page to
     * start on.
     */
    private void showImage(List<String> hotImagesList, int position) {
        String[] imageUrls = new String[hotImagesList.size()];
        for (int i = 0; i < hotImagesList.size(); i++) {
            imageUrls[i] = hotImagesList.get(i);
        }
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("images", imageUrls);
        mContext.startActivity(intent);
    }

    /**
     * Views of one row, looked up in getView.
     */
    public class ViewHolder {
        private LinearLayout ll_all, ll_all_ll;
        private ImageView iv_head, iv_like, more;
        private RelativeLayout rl_msg, rl_likes;
        private TextView name, level, content, time;
        private LinearLayout plContent;
        private NoScrollGridView moodinGridView;
        private TextView plUserNameOne, plUserContentOne;
        private TextView plUserNameTwo, plUserContentTwo;
        private TextView likeNum, msgNum;
    }

    /**
     * Posts the token and post id. Only a reply whose code is "1" removes the item by id; any
     * other code, or a body that is not JSON, shows the failure toast.
     */
    private void deleteDynamic(final String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("dongtai_id", id);
        BDVolleyHttp.postString(URLS.DELET_DOTAI, params, new BDListener<String>() {
            // On a network error the list stays unchanged and the failure toast is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.doToast(mContext, "删除动态失败", false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code does not equal "1", so it takes the failure branch.
                    String code = json.optString("code");
                    if (code != null && "1".equals(code)) {
                        removeById(id);
                    } else {
                        ToastUtil.doToast(mContext, "删除动态失败", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "删除动态失败", false);
                }
            }
        });
    }

    /**
     * Shows the loading dialog, posts the like, and dismisses the dialog on both reply and error.
     * On code "1" the item is fetched by position when the reply arrives, so the list must not
     * have shifted in between; it is marked liked and its count raised in the model and in the
     * row's tv and iv. Any other code closes the dialog without a message.
     */
    private void zanDynamic(String dynamicId, final int position, final TextView tv, final ImageView iv) {
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("dongtai_id", dynamicId);
        BDVolleyHttp.postString(URLS.ZANDONGTAI, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dlgLoad.dismissDialog();
                ToastUtil.doToast(mContext, "点赞失败", false);
            }

            @Override
            public void onResponse(final String response) {
                dlgLoad.dismissDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "成功点赞", false);
                        DynamicItem item = list.get(position);
                        item.setZan(1);
                        // The count goes up by one, for example "7" becomes 8, shown and stored.
                        int addcount = Integer.parseInt(list.get(position).getZancount()) + 1;
                        item.setZancount(addcount + "");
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
     * Handles taps in the type 1 more dialog; it keeps its own copy of the type it was built with.
     */
    private class PopuOnItemClickListener implements AdapterView.OnItemClickListener {
        private PayHelpDialog dialog;
        private String id_dotai;
        private int type;
        private String url;
        private String title;
        private String text;

        public PopuOnItemClickListener(PayHelpDialog dialog, String id_dotai, int type) {
            super();
            this.dialog = dialog;
            this.id_dotai = id_dotai;
            this.type = type;
            // Default share url, used unless setUrl replaces it.
            this.url="http://www.app.example";
        }
        public void setUrl(String url){
            this.url=url;
        }
        public void setTitle(String title){
            this.title=title;
        }
        public void setText(String text){
            this.text=text;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Entries act only for type 1: 0 deletes through deleteDynamic, 1 passes title, text
            // and url to shareI when set. Every tap, cancel included, then closes the dialog.
            if (type == 1) {
                if (position == 0) {
                    //删除
                    deleteDynamic(id_dotai);
                } else if (position == 1) {
                    //分享
                    if (shareI != null) {
                        shareI.share(title,text,url);
                    }
                }
            }
            dialog.dismiss();
        }

    }
}
