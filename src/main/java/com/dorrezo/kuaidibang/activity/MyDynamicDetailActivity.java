/*
 * Shows one post, picked by the dynamicId intent extra, and lets the user like, comment on or
 * share it. After the views are bound, the post detail is fetched and the response fills the
 * author header, text, like and comment counts, the image grid and the comment list. A successful
 * like or comment (code "1") calls getDynamicDetailList again, so the whole screen is rebuilt from
 * fresh server data. The zan field carries the server's liked flag from the detail load to the
 * like click, and the saved token goes with every request. Tapping a grid image opens
 * ImagePagerActivity on the loaded image list.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.umeng.socialize.UMShareAPI;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.ShareUtils;
import com.dorrezo.kuaidibang.adapter.DynamicCommentAdapter;
import com.dorrezo.kuaidibang.adapter.MainGridViewAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.fragment.FindAllDynamicFragment;
import com.dorrezo.kuaidibang.fragment.FindFriendDynamicFragment;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.utils.UnitTransformUtil;
import com.dorrezo.kuaidibang.view.NoScrollGridView;
import com.dorrezo.kuaidibang.view.ViewGroupListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:我的动态详情的Activity
 */
public class MyDynamicDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag when the detail response logs the author photo addresses.
     */
    protected static final String TAG = "MyDynamicDetailActivity";
    private Context mContext;
    private EditText editText;// 输入框
    private RelativeLayout container;
    private Button send;// 发送按钮
    private ImageView iv_head;
    private TextView tv_name,tv_time,tv_content,tv_likeNum,tv_msgNum;
    private RelativeLayout rl_like,rl_msg;

    private NoScrollGridView mNoScrollGridView;
    private List<String> hotImagesList;
    private ImageView share,iv_like;

    private ViewGroupListView mListView;
    private DynamicCommentAdapter mAdapter;
    private List<DynamicCommentItem> mDynamicCommentItems;

    /**
     * Read from the intent in init and reused by every request and by the share link, so it must
     * be set before any of them run.
     */
    private String dynamicId;
    /**
     * Stays 0 until a detail load sets it from "yizan"; the like click only sends a request while
     * it is 0, so a post already marked 1 ignores further taps.
     */
    private int zan;
    /**
     * Null when no token was saved; the null is still put into every request's parameters
     * unchanged.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);

        // Both list fragments get their static isRefreshList flag raised as soon as this screen
        // opens, whatever the user then does here.
        FindAllDynamicFragment.isRefreshList = true;
        FindFriendDynamicFragment.isRefreshList = true ;

        mContext = this;
        SharedPreferences sp = getSharedPreferences("express", Context.MODE_PRIVATE);
        token = sp.getString("token", null);

        init();
    }

    private void init() {

        dynamicId = getIntent().getStringExtra("dynamicId");

        editText = (EditText)findViewById(R.id.edit_text);
        container = (RelativeLayout) findViewById(R.id.container);
        // Focus is dropped and the keyboard hidden so the comment box does not start in edit mode.
        editText.clearFocus();
        hideSoftInput();

        send = (Button) findViewById(R.id.btn_send);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_name = (TextView) findViewById(R.id.tv_username);
        tv_time = (TextView) findViewById(R.id.tv_time);
        share = (ImageView) findViewById(R.id.iv_share10);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_likeNum = (TextView) findViewById(R.id.tv_likeNum);
        tv_msgNum = (TextView) findViewById(R.id.tv_msgNum);
        rl_like = (RelativeLayout) findViewById(R.id.rl_like);
        rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);

        mNoScrollGridView = (NoScrollGridView) findViewById(R.id.myGridView);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_like).setOnClickListener(this);
        findViewById(R.id.rl_msg).setOnClickListener(this);
        share.setOnClickListener(this);
        send.setOnClickListener(this);
        container.setOnClickListener(this);

        // The detail request starts here and its handler fills every view bound above.
        getDynamicDetailList(dynamicId);

        mListView = (ViewGroupListView) findViewById(R.id.listView);

    }

    @Override
    public void onClick(View v) {
        // 根据点击的控件ID进行操作
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                // Trimmed first, so input made only of spaces counts as empty and is refused with
                // a toast.
                String str = editText.getText().toString().trim();
                if (StringUtils.isEmpty(str)) {
                    ToastUtil.doToast(mContext,"评论内容不能为空",false);
                } else {
                    dynamicComment(str);
                }
                // The box is cleared whether or not a request was sent; dynamicComment puts the
                // text back if sending fails.
                editText.setText("");
                editText.clearFocus();
                hideSoftInput();
                break;
            case R.id.container:
                editText.clearFocus();
                hideSoftInput();
                break;
            case R.id.iv_share10:
                // tv_name is only filled by a successful detail load, so sharing does nothing
                // until the post has loaded.
                String title = tv_name.getText().toString();
                String content = tv_content.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    // The share text is the post content followed by the post link, and the same
                    // link, built from dynamicId, is passed again as the target.
                    ShareUtils.getInstance().openBan(MyDynamicDetailActivity.this, 0, title, content + "\nhttp://share.example/index.php?r=dongtai/share&dongtaiid=" + dynamicId,"http://share.example/index.php?r=dongtai/share&dongtaiid=" + dynamicId);
                }
                break;
            case R.id.rl_like:
                // No request is sent when zan is 1, so a like cannot be undone from this screen.
                if (zan == 0) {
                    zanDynamic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        // Hides the keyboard for the window that holds the comment box, whichever of its views has
        // focus.
        InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 获取动态详情
     */
    private void getDynamicDetailList(String id){
        // The route goes in the "r" parameter next to the token and post id.
        Map<String, Object> params = new HashMap<>();
        params.put("r", "dongtai/dtdetail");
        params.put("token", token);
        params.put("dongtai_id", id);
        BDVolleyHttp.getString(URLS.HOTDONGTAIDETAIL, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString gives "" for a missing key, so only an exact "1" lets the fields
                    // be read.
                    String code = obj.optString("code");
                    // The data object is read before the code is checked, so a response without it
                    // throws and shows the failure toast even when code is not "1".
                    JSONObject dataJson = obj.getJSONObject("data");
                    if (code != null && "1".equals(code)) {
                        if (dataJson != null && dataJson.length() > 0) {
                            // 这些字段必须存在，否则按解析失败处理
                            dataJson.getString("id");
                            dataJson.getString("user_id");//发动态的用户ID
                            String createTime = dataJson.getString("create_on");
                            String content = dataJson.getString("content");
                            String zancount = dataJson.getString("zancount");
                            String plcount = dataJson.getString("plcount");
                            dataJson.getString("status");
                            // getInt throws if "yizan" is missing or not numeric; 1 is the value
                            // that switches the like icon below.
                            zan = dataJson.getInt("yizan");
                            JSONArray imageUrlList = dataJson.getJSONArray("images");
                            // A new list on each load, so a reload replaces the images rather than
                            // appending to them.
                            hotImagesList = new ArrayList<String>();
                            if (imageUrlList != null && imageUrlList.length() > 0) {
                                for (int j = 0; j < imageUrlList.length(); j++) {
                                    // Each relative path is prefixed with URLS.HEAD, so "a.jpg"
                                    // becomes URLS.HEAD + "a.jpg".
                                    hotImagesList.add(URLS.HEAD + imageUrlList.getString(j));// 将图片放入列表中
                                }
                            }

                            JSONObject userInfoJson = dataJson.getJSONObject("userinfo");
                            String nickname = userInfoJson.getString("nickname");
                            // Only the small photo is shown; the full-size address is just logged.
                            String photoSmallUrl = URLS.HEAD + userInfoJson.getString("photo_small");
                            String hifiPhotoUrl = URLS.HEAD + userInfoJson.getString("photo");
                            Log.i(TAG, "Small url = " + photoSmallUrl +", hifi url " + hifiPhotoUrl);

                            JSONArray commentsJson = dataJson.getJSONArray("comments");

                            BaseApplication.getApp().displayHeader(iv_head, photoSmallUrl);
                            tv_name.setText(nickname);
                            tv_content.setText(content);
                            tv_time.setText(createTime);
                            tv_likeNum.setText(zancount);
                            tv_msgNum.setText(plcount);
                            // The icon is only ever switched to the liked image here, never back,
                            // which matches zan never going from 1 to 0.
                            if (1 == zan ) {
                                iv_like.setImageResource(R.drawable.iv_like_yet);
                            }

                            if (hotImagesList != null && hotImagesList.size() > 0){
                                MainGridViewAdapter mainGridViewAdapter = new MainGridViewAdapter(mContext,hotImagesList);
                                // With more than 3 images, for example 4, the grid height is
                                // forced to 240 dp converted to pixels; 3 or fewer keep the
                                // layout's own height. The cast assumes the grid sits in a
                                // LinearLayout.
                                if (hotImagesList.size() > 3) {
                                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mNoScrollGridView.getLayoutParams(); //取控件mNoScrollGridView当前的布局参数
                                    linearParams.height = UnitTransformUtil.dip2px(mContext,240);// 控件的高强制设成240
                                    mNoScrollGridView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mNoScrollGridView中
                                    mNoScrollGridView.setVerticalSpacing(1);
                                }
                                // A transparent selector, so a tap shows no highlight.
                                mNoScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 点击时使用透明背景
                                mNoScrollGridView.setAdapter(mainGridViewAdapter);
                            }

                            // The listener reads the hotImagesList field at tap time, so after a
                            // reload it opens the newest list; it is set even when there are no
                            // images.
                            mNoScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    showImage(hotImagesList,position);
                                }
                            });

                            // The comment list and its adapter are rebuilt on every load, so a
                            // reload after commenting replaces the rows instead of adding to them.
                            mDynamicCommentItems = new ArrayList<DynamicCommentItem>();
                            if ( commentsJson != null && commentsJson.length() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < commentsJson.length(); i++) {
                                    DynamicCommentItem mDynamicCommentItem = new DynamicCommentItem();
                                    JSONObject commentItemJson = commentsJson.getJSONObject(i);
                                    String plUserId = commentItemJson.getString("pl_user_id");
                                    String plUserNickName = commentItemJson.getString("pl_user_nickname");
                                    // The comment text is read from the key "contant", the same
                                    // key dynamicComment sends.
                                    String plUserContent = commentItemJson.getString("contant");
                                    String photo= URLS.HEAD+commentItemJson.getString("pl_user_photo");
                                    mDynamicCommentItem.setPlUserPhoto(photo);
                                    mDynamicCommentItem.setPlUserId(plUserId);
                                    mDynamicCommentItem.setPlUserNickname(plUserNickName);
                                    mDynamicCommentItem.setContent(plUserContent);

                                    mDynamicCommentItems.add(mDynamicCommentItem);
                                }
                                mAdapter = new DynamicCommentAdapter(mContext, mDynamicCommentItems);
                                mListView.setAdapter(mAdapter);
                            } else {
                                // With no comments the list is hidden instead of shown empty.
                                mListView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing key, wrong type or non-JSON body ends here, after some views may
                    // already have been filled.
                    ToastUtil.doToast(mContext,"获取数据失败",false);
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void zanDynamic(){
        // The dialog is closed in both callbacks.
        showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("dongtai_id", dynamicId);

        BDVolleyHttp.postString(URLS.ZANDONGTAI, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    if (code != null && "1".equals(code)) {
                        // On success the detail is reloaded, which sets zan to the new "yizan"
                        // value and updates the icon and like count; a code other than "1" changes
                        // nothing and shows no message.
                        getDynamicDetailList(dynamicId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a body that cannot be parsed shows the failure toast.
                    ToastUtil.doToast(mContext,"点赞失败",false);
                }
            }
        });
    }

    /**
     * 动态评论
     */
    private void dynamicComment(final String str){
        showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("dongtai_id", dynamicId);
        params.put("contant", str);
        // Sent empty, so the comment names no parent.
        params.put("parent_id", "");

        BDVolleyHttp.postString(URLS.PINGLUNDONGTAI, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
                // The box was cleared on send; the comment goes back into it to be sent again.
                editText.setText(str);
                ToastUtil.doToast(mContext,"评论失败",false);
            }

            @Override
            public void onResponse(String response) {
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext,"评论成功",false);
                        // Reloading shows the new comment in the list and the new comment count.
                        getDynamicDetailList(dynamicId);
                    } else {
                        // Any code other than "1" restores the text into the box so it can be sent
                        // again.
                        editText.setText(str);
                        ToastUtil.doToast(mContext,"评论失败",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    editText.setText(str);
                    ToastUtil.doToast(mContext,"评论失败",false);
                }
            }
        });
    }


    /**
     * 点击条目显示每个条目的图片
     */
    private void showImage(List<String> hotImagesList , int position) {
        // Copied into an array because the pager takes the images as a String[] extra, with
        // position as the starting index.
        String[] imageArray = new String[hotImagesList.size()];
        for (int i = 0; i < hotImagesList.size(); i++) {
            imageArray[i] = hotImagesList.get(i);
        }

        Intent i = new Intent(mContext, ImagePagerActivity.class);
        i.putExtra("image_index", position);
        i.putExtra("images", imageArray);
        mContext.startActivity(i);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so a share started from the share button can
        // finish its callback here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
