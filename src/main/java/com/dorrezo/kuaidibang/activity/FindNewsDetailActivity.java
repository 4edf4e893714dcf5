/*
 * Shows one news article with its comments and lets the user post a comment or share the article.
 * The launching intent supplies the news id, title, time, comment count and article URL. The
 * article is loaded into a WebView with JavaScript on, and the comment list is fetched only once
 * the page has finished loading. Sending a comment posts it and, on success, fetches the list
 * again. The comment count opens FindNewsCommentActivity for the same news id. The share icons
 * open the share panel, and activity results are passed on to UMShareAPI.
 */
package com.dorrezo.kuaidibang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.umeng.socialize.UMShareAPI;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.ShareUtils;
import com.dorrezo.kuaidibang.adapter.NewsCommentAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.NewsCommentItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.view.ViewGroupListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FindNewsDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private Context mContext;
    private TextView tv_title, tv_content_time, tv_plcount;
    private EditText et_content;
    private ImageView iv_sharenews, share;
    /**
     * All of these come from the launching intent; contentUrl is both the page the WebView shows
     * and the link given to the share panel.
     */
    private String newsId, title, creatTime, contentUrl, plcount;
    private ViewGroupListView listView;
    private NewsCommentAdapter mAdapter;
    private String token;
    private WebView webViewDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_news_detail);
        mContext = this;
        SharedPreferences app_sp = getSharedPreferences("express",
                Context.MODE_PRIVATE);
        // Null when no token has been stored; it is sent unchanged with both the post and the list
        // request.
        token = app_sp.getString("token", null);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        newsId = getIntent().getStringExtra("newsId");
        title = getIntent().getStringExtra("title");
        creatTime = getIntent().getStringExtra("creatTime");
        contentUrl = getIntent().getStringExtra("content");
        plcount = getIntent().getStringExtra("plcount");
        listView = (ViewGroupListView) findViewById(R.id.xListView);
        iv_sharenews = (ImageView) findViewById(R.id.iv_sharenews);
        iv_sharenews.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_plcount = (TextView) findViewById(R.id.tv_contents_count);
        tv_content_time = (TextView) findViewById(R.id.tv_content_time);
        share = (ImageView) findViewById(R.id.iv_share11);
        share.setOnClickListener(this);
        tv_plcount.setText(plcount);
        tv_plcount.setOnClickListener(this);
        tv_content_time.setText(creatTime);
        webViewDetail = (WebView) findViewById(R.id.webViewDetail);
        WebSettings webSettings = webViewDetail.getSettings();
        // JavaScript is switched on before loadUrl, so the article's scripts run from the first
        // load.
        webSettings.setJavaScriptEnabled(true);
        webViewDetail.loadUrl(contentUrl);
        // The comment list is fetched in onPageFinished, so it appears only after the article is
        // loaded. WebView can report a finished page more than once, for example after a redirect,
        // and each report starts another fetch.
        webViewDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getNewsCommentList(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        // 评论
        case R.id.btn_send:
            // The text is trimmed, so input made only of spaces counts as empty and is rejected
            // without any request.
            String content = et_content.getText().toString().trim();
            if (StringUtils.isEmpty(content)) {
                ToastUtil.doToast(mContext, "评论内容不能为空", false);
            } else {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is closed through the edit field's window token before the request
                // starts.
                inputmanger.hideSoftInputFromWindow(
                        et_content.getWindowToken(), 0);
                getAddComment(newsId, content);
            }
            break;
        // 评论列表
        case R.id.tv_contents_count:
            // Only the news id is passed; the opened screen fetches its own copy of the comment
            // list.
            startActivity(new Intent(mContext, FindNewsCommentActivity.class).putExtra("newsId", newsId));
            break;
        // 分享
        case R.id.iv_share11:
        // Both share icons fall through to this one call, with the article URL given for both URL
        // arguments.
        case R.id.iv_sharenews:
            ShareUtils.getInstance().openBan((Activity) mContext, 0, title,
                    contentUrl, contentUrl);
            break;
        }
    }

    // 添加评论
    private void getAddComment(String newsid, String content) {
        showCustomDialog("正在添加，请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The post names the news id zx_id, while the list request names it zxid.
        params.put("zx_id", newsid);
        params.put("content", content);
        BDVolleyHttp.postString(URLS.FINDNEWSCOMMENT, params,
                new BDListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissCustomDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissCustomDialog();
                        try {
                            JSONObject jobject = new JSONObject(response);
                            String code = jobject.optString("code");
                            // Only code "1" clears the input and reloads the list; any other code
                            // just closes the dialog and keeps the typed text.
                            if (code != null && "1".equals(code)) {
                                ToastUtil
                                        .doToast(mContext, "评论成功", false);
                                et_content.setText("");
                                // Fetching again rebuilds the list from the server, so the new
                                // comment shows up among the others.
                                getNewsCommentList(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "评论失败", false);
                        }
                    }
                });
    }

    // 获取评论列表
    private void getNewsCommentList(final boolean isSend) {
        showCustomDialog("数据加载中，请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "zixun/zxpllist");
        params.put("token", token);
        params.put("zxid", newsId);
        BDVolleyHttp.getString(URLS.FINDNEWSCOMMENTLIST, params,
                new BDListener<String>() {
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
                            // As in the comment screen, a reply without a "data" array throws here
                            // and shows the failure toast, whatever the code says.
                            JSONArray jsonArray = obj.getJSONArray("data");
                            if (code != null && "1".equals(code)) {
                                // An empty array leaves the previous adapter in place, so the
                                // comments already on screen stay visible.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Each call builds a new list and a new adapter, so the shown
                                    // list is replaced rather than added to. The array is read
                                    // from last to first: data [a, b, c] shows as [c, b, a].
                                    List<NewsCommentItem> SourceDateList = new ArrayList<NewsCommentItem>();
                                    for (int i = jsonArray.length() - 1; i > -1; i--) {
                                        NewsCommentItem info = new NewsCommentItem();
                                        JSONObject itemJson = jsonArray
                                                .getJSONObject(i);
                                        info.setId(itemJson.getString("id"));
                                        info.setNewId(itemJson
                                                .getString("zixun_id"));
                                        info.setUserId(itemJson
                                                .getString("user_id"));
                                        info.setContent(itemJson
                                                .getString("content"));
                                        info.setCreatTime(itemJson
                                                .getString("create_on"));
                                        info.setParentId(itemJson
                                                .getString("parent_id"));
                                        info.setZancount(itemJson
                                                .getString("zancount"));
                                        info.setPlUserNickname(itemJson
                                                .getString("pl_user_nickname"));
                                        info.setPlUserPhoto(URLS.HEAD
                                                + itemJson.getString("pl_user_photo"));
                                        info.setPlUserId(itemJson
                                                .getString("pl_user_id"));
                                        SourceDateList.add(info);
                                    }

                                    mAdapter = new NewsCommentAdapter(
                                            mContext, SourceDateList, token);
                                    listView.setAdapter(mAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.doToast(mContext, "获取数据失败", false);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to UMShareAPI, which needs it to complete shares
        // started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
