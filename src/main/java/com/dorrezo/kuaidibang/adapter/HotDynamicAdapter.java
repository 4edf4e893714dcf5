/*
 * Binds a list of dynamic posts to list rows, reusing inflated rows through a view holder stored
 * in each row's tag. Each row shows the poster's avatar, name, text and time, a verification
 * badge, like and comment counts, and an image grid. Taps open the poster's profile, the post
 * detail, or a full-screen pager over the post's images. Tapping the like icon on a post not yet
 * liked sends the token and post id to the server behind a loading dialog. On a response code of
 * "1" it sends two refresh broadcasts, so the hosting screens reload their data instead of this
 * adapter changing its own list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrezo.kuaidibang.view.NoScrollGridView;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotDynamicAdapter extends BaseAdapter {

    /**
     * Action broadcast after a successful like so the home screen's dynamic list reloads; it is
     * sent together with the find-screen action below.
     */
    public static final String BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH = "HomeFragmentdynamic.refresh";
    public static final String BROADCAST_ACTION_FIND_DYNAMIC_REFRESH = "FindDynamicActivity.refresh";//点赞成功后刷新广播
    /**
     * Image URLs of whichever row getView bound last; every call overwrites it, so it never
     * belongs to a particular row for long.
     */
    private List<String> hotImagesList;
    /**
     * Comment list of the row bound last; getView points it at the current post's list on every
     * call.
     */
    private List<DynamicCommentItem> commentItemlist;

    private final LayoutInflater inflater;
    private final Context mContext;
    private final List<DynamicItem> list;
    private HashMap<Integer, View> viewMap;

    protected NetLoadingDailog dlgLoad;
    /**
     * Session token sent with every like request.
     */
    private String token;

    public HotDynamicAdapter(Context context, List<DynamicItem> list, String token) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
        this.token = token;
        // One loading dialog is created per adapter and shared by all like requests.
        dlgLoad = new NetLoadingDailog(mContext);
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
        // Row ids are list positions, not post ids, so they shift whenever posts are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // Kept final so the listeners set below capture the post this row shows on this bind.
        final DynamicItem info = list.get(pos);
        if (commentItemlist != null && commentItemlist.size() > 0) {
            commentItemlist.clear();
        }
        commentItemlist = info.getCommentItemList();
        // Views are looked up only when a row is first inflated; a recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflating with no parent means the layout params on the item's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.activity_dynamic_list_item, null);
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mViewHolder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            mViewHolder.iv_verify = (ImageView) convertView.findViewById(R.id.iv_verify);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_username);
            mViewHolder.tv_verify = (TextView) convertView.findViewById(R.id.tv_verify);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);

            mViewHolder.plContent = (LinearLayout) convertView.findViewById(R.id.ll_pl_content);
            mViewHolder.moodinGridView = (NoScrollGridView) convertView.findViewById(R.id.myGridView);
            mViewHolder.plUserNameOne = (TextView) convertView.findViewById(R.id.tv_username_one);
            mViewHolder.plUserContentOne = (TextView) convertView.findViewById(R.id.tv_content_one);
            mViewHolder.plUserNameTwo = (TextView) convertView.findViewById(R.id.tv_username_two);
            mViewHolder.plUserContentTwo = (TextView) convertView.findViewById(R.id.tv_content_two);
            mViewHolder.likeNum = (TextView) convertView.findViewById(R.id.tv_likeNum);
            mViewHolder.msgNum = (TextView) convertView.findViewById(R.id.tv_msgNum);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getPhotoSmallUrl());

        mViewHolder.name.setText(info.getNickname());
        mViewHolder.content.setText(info.getContent());
        mViewHolder.time.setText(info.getCreateTime());
        String status = info.getStatus();
        // Any status other than exactly "1", including null, hides the badge icon and shows the
        // text label instead; "0" and "2" both show the label.
        if (status == null || !"1".equals(status)) {
            mViewHolder.iv_verify.setVisibility(View.GONE);
            mViewHolder.tv_verify.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.iv_verify.setVisibility(View.VISIBLE);
            mViewHolder.tv_verify.setVisibility(View.GONE);
        }

        int zan = info.getZan();
        // A zan of 1 marks the post as liked by this user; any other value shows the plain like
        // icon.
        if (1 == zan) {
            mViewHolder.iv_like.setImageResource(R.drawable.iv_like_yet);
        } else {
            mViewHolder.iv_like.setImageResource(R.drawable.iv_like);
        }
        mViewHolder.likeNum.setText(info.getZancount());
        mViewHolder.msgNum.setText(info.getPlcount());

        // Listeners are set again on every bind, so a recycled row acts on the post it now shows,
        // not the one it was first built for.
        mViewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalDetailActivity.class);
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("phone", info.getPhone());
                mContext.startActivity(intent);
            }
        });

        mViewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyDynamicDetailActivity.class);
                intent.putExtra("dynamicId", info.getId());
                mContext.startActivity(intent);
            }
        });
        //九宫格图片
        hotImagesList = info.getHotImagesList();

        // The grid's tag carries the image list of the row it is currently bound to.
        mViewHolder.moodinGridView.setTag(hotImagesList);
        if (hotImagesList != null && hotImagesList.size() > 0) {
            mViewHolder.moodinGridView.setVisibility(View.VISIBLE);

            // Only grids with more than three images get the fixed 240dp height and 1px row
            // spacing; a recycled row goes back to the layout's wrapped height and 2dp spacing.
            if (hotImagesList.size() > 3) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mViewHolder.moodinGridView.getLayoutParams();
                linearParams.height = UnitTransformUtil.dip2px(mContext, 240.0F);// 控件的高强制设成240
                mViewHolder.moodinGridView.setLayoutParams(linearParams);
                mViewHolder.moodinGridView.setVerticalSpacing(1);
            } else {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mViewHolder.moodinGridView.getLayoutParams();
                linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mViewHolder.moodinGridView.setLayoutParams(linearParams);
                mViewHolder.moodinGridView.setVerticalSpacing(UnitTransformUtil.dip2px(mContext, 2.0F));
            }
            // A transparent selector removes the press highlight from grid cells.
            mViewHolder.moodinGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // A new image adapter is built on every bind, wrapping this post's list.
            final MainGridViewAdapter mainGridViewAdapter = new MainGridViewAdapter(mContext, hotImagesList);
            mViewHolder.moodinGridView.setAdapter(mainGridViewAdapter);
            mViewHolder.moodinGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Images are read from the list by row position at tap time rather than from
                    // the shared field, which by then may hold another row's images; position is
                    // the tapped cell's index.
                    showImage(list.get(pos).getHotImagesList(), position);
                }
            });
        } else {
            // Hiding the grid and detaching its adapter stops a recycled row from showing the
            // previous post's images.
            mViewHolder.moodinGridView.setVisibility(View.GONE);
            mViewHolder.moodinGridView.setAdapter(null);

        }

        mViewHolder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a post with zan 0 sends a request; tapping an already-liked post does
                // nothing. The icon is not switched here, because the new state arrives through
                // the refresh broadcasts.
                if (info.getZan() == 0) {
                    zanDynamic(info.getId());
                }

            }
        });

        return convertView;
    }

    private void showImage(List<String> hotImagesList, int position) {
        // The pager takes the URLs as a String array extra along with the tapped index; tapping
        // the third of five images passes index 2 and a five-element array.
        String[] imageUrls = new String[hotImagesList.size()];
        for (int i = 0; i < hotImagesList.size(); i++) {
            imageUrls[i] = hotImagesList.get(i);
        }
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("images", imageUrls);
        mContext.startActivity(intent);
    }

    private void zanDynamic(String dynamicId) {
        // The dialog is shown before the request, and both callbacks dismiss it first, whether the
        // request succeeds or fails.
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // Server field names: the post id goes under "dongtai_id".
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
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    // Only code "1" counts as success; any other code closes the dialog with no
                    // toast and no broadcast. optString returns an empty string when the key is
                    // missing.
                    if (code != null && "1".equals(code)) {
                        BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH);
                        BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_FIND_DYNAMIC_REFRESH);
                    }
                } catch (JSONException e) {
                    // A response that isn't valid JSON gets the same failure toast as a network
                    // error.
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "点赞失败", false);
                }
            }
        });
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        private ImageView iv_head;
        private ImageView iv_like;
        private ImageView iv_verify;//用户是否通过快递员认证
        private TextView tv_verify;
        private NoScrollGridView moodinGridView;
        private TextView content;
        private TextView name;
        private TextView time;

        private LinearLayout plContent;
        private TextView plUserNameOne;
        private TextView plUserContentOne;
        private TextView plUserNameTwo;
        private TextView plUserContentTwo;
        private TextView likeNum;
        private TextView msgNum;

    }
}
