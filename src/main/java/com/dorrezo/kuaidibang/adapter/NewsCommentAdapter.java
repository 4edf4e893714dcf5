/*
 * Binds news comments to list rows that show the avatar, nickname and text, with a like button and
 * a reply button on each row. A like tap posts the comment id with the stored token. A reply tap
 * opens a bottom input dialog whose send button posts the text with the news id and the tapped
 * comment as its parent. Both requests show the shared loading dialog while they run. On a
 * response whose code is "1", both send the BROADCAST_ACTION_COMMENT_REFRESH broadcast so the
 * screen can reload, and the adapter never edits the list it is given.
 */
package com.dorrezo.kuaidibang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.NewsCommentItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.weight.CommentDialog;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯评论Adapter
 */
public class NewsCommentAdapter extends BaseAdapter implements OnClickListener {

    /**
     * ACTION 刷新评论
     */
    public static final String BROADCAST_ACTION_COMMENT_REFRESH = "FindNewsCommentActivity.refresh";
    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * Held by reference: getCount and getView read it directly, so changes the owner makes appear
     * only after notifyDataSetChanged.
     */
    private final List<NewsCommentItem> list;
    /**
     * Sent as the token parameter with both the like and the comment request, and kept exactly as
     * given at construction.
     */
    private String token;

    public NewsCommentAdapter(final Context context, List<NewsCommentItem> list, String token) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
        this.token = token;
        // Both dialogs are built once per adapter and shared by every row and every request.
        dlgcomment = new CommentDialog(context);
        dlgLoad = new NetLoadingDailog(mContext);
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
        // The id is just the position, so it changes whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsCommentItem info = this.list.get(position);
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.activity_find_news_comment_item, null);
            mViewHolder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
            mViewHolder.tv_username = (TextView)convertView.findViewById(R.id.tv_username);
            mViewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            mViewHolder.iv_like = (ImageView)convertView.findViewById(R.id.iv_like);
            mViewHolder.iv_reply = (ImageView)convertView.findViewById(R.id.iv_reply);
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        // The avatar goes through the application-wide loader, keyed by the photo value of the
        // item.
        BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getPlUserPhoto());
        mViewHolder.tv_username.setText(info.getPlUserNickname());
        mViewHolder.tv_content.setText(info.getContent());
        final ImageView iv_like = mViewHolder.iv_like;
        // Listeners are set on every bind, not only when the row is created, because a recycled
        // row must act on the item it now shows; info and iv_like are captured fresh each time.
        iv_like.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's own like icon is passed along so that a successful response changes
                // this row's image.
                getCommentZan(info.getId(), iv_like);
            }
        });
        mViewHolder.iv_reply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A reply names the comment it answers as its parent.
                showCommentDialog(info.getNewId(), info.getId());
            }
        });
        return convertView;
    }

    /**
     * Stored in the row's tag so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {

        public ImageView iv_reply;
        public ImageView iv_head, iv_like;
        public TextView tv_username, tv_content;
    }

    /**
     * dlgcomment is only dismissed, in onClick below; dlgLoad is shown by each request and
     * dismissed by both of its callbacks.
     */
    protected CommentDialog dlgcomment;
    protected NetLoadingDailog dlgLoad;

    /**
     * Builds a new input dialog on every call. zxId is sent as zx_id and parentId as parent_id.
     * Empty or whitespace-only text is rejected with a toast before any request is made.
     */
    public void showCommentDialog(final String zxId, final String parentId) {
        // Kept local and handed to getAddComment, so a successful send closes this particular
        // dialog instance.
        final Dialog dlg_comment = new Dialog(this.mContext, R.style.comment_dialog);
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.dlg_comment, null);
        final EditText et_content = (EditText)view.findViewById(R.id.et_content);
        Button btn_send = (Button)view.findViewById(R.id.btn_send);
        dlg_comment.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        btn_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.doToast(mContext, "评论内容不能为空", false);
                }
                else {
                    // 发表评论
                    getAddComment(content, zxId, parentId, dlg_comment);
                }
            }
        });
        dlg_comment.setContentView(view);
        Window window = dlg_comment.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        // Spans the full width, and its height fits the content.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dlg_comment.show();
    }

    /**
     * 评论点赞接口
     * 
     * @param commentid
     * @param iv_like
     */
    private void getCommentZan(String commentid, final ImageView iv_like) {
        // The loading dialog goes up before the request; both callbacks take it down, whatever the
        // outcome.
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("zxcommentsid", commentid);
        BDVolleyHttp.postString(URLS.FINDNEWSCOMMENTZAN, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the loading dialog: no message, and the icon stays
                // as it was.
                dlgLoad.dismissDialog();
            }

            @Override
            public void onResponse(String response) {
                dlgLoad.dismissDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing code reads as an empty string and fails the check below.
                    String code = jsonObj.optString("code");
                    if (code != null && "1".equals(code)) {
                        // Only the tapped icon changes here; the broadcast asks the screen to
                        // reload the comments.
                        iv_like.setImageResource(R.drawable.iv_like_yet);
                        BaseApplication.getApp().sendBroadCast(mContext,
                                BROADCAST_ACTION_COMMENT_REFRESH);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "点赞失败", false);
                }
            }
        });
    }

    /**
     * 评论新闻资讯接口
     */
    private void getAddComment(String content, String zxId, String parentId, final Dialog dlg_comment) {
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("content", content);
        params.put("zx_id", zxId);
        params.put("parent_id", parentId);
        BDVolleyHttp.postString(URLS.FINDNEWSCOMMENT, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the loading dialog closes, so the input dialog stays
                // open with the typed text for another try.
                dlgLoad.dismissDialog();
            }

            @Override
            public void onResponse(String response) {
                dlgLoad.dismissDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String code = jsonObj.optString("code");
                    // Only code "1" counts as success: the dialog closes and the comment screen
                    // reloads. Other codes show no message, and the failure toast appears only for
                    // a response that is not JSON.
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "评论成功", false);
                        dlg_comment.dismiss();
                        BaseApplication.getApp().sendBroadCast(mContext,
                                BROADCAST_ACTION_COMMENT_REFRESH);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "评论失败", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on the btn_ok or btn_canncel ids close dlgcomment; any other view is ignored.
        switch (v.getId()) {
            case R.id.btn_ok:
            case R.id.btn_canncel:
                dlgcomment.dismiss();
                break;

            default:
                break;
        }
    }

}
