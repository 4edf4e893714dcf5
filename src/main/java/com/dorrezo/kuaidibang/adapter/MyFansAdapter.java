/*
 * Binds a list of users to rows showing avatar, name, company, a verified mark and a follow state,
 * reusing row views through a holder stored as the view tag. Tapping the avatar opens a personal
 * detail screen with the user's id and phone; tapping the follow label posts a follow request with
 * the token given at construction. A successful follow shows a toast and sends two refresh
 * broadcasts through the application object, and this adapter does not change the list entry
 * itself.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.MyAttentionItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFansAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list, kept by reference, not copied.
     */
    private final List<MyAttentionItem> list;
    private final LayoutInflater inflater;
    private String token;
    protected NetLoadingDailog dlgLoad;
    /**
     * Both actions are broadcast after a successful follow.
     */
    public static final String BROADCAST_ACTION_MYFANS_REFRESH = "MyFansActivity.refresh";
    public static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";

    public MyFansAdapter(Context context, List<MyAttentionItem> list, String token) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
        this.token = token;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        final MyAttentionItem info = list.get(position);
        // Views are inflated and looked up only when no recycled row is given; otherwise the
        // holder comes from the tag. Every field below is therefore set on each call, overwriting
        // what the recycled row showed.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_my_fans_list_item, null);
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            mViewHolder.iv_verify = (ImageView) convertView.findViewById(R.id.iv_verify);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            mViewHolder.tv_verify = (TextView) convertView.findViewById(R.id.tv_verify);
            mViewHolder.company = (TextView) convertView.findViewById(R.id.tv_express_company);
            mViewHolder.tv_has_attention = (TextView) convertView.findViewById(R.id.tv_has_attention);
            mViewHolder.tv_attention = (TextView) convertView.findViewById(R.id.tv_attention);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        BaseApplication.getApp().displayHeader(mViewHolder.iv_head, info.getImgurl());
        mViewHolder.name.setText(info.getName());
        mViewHolder.company.setText(info.getCompany());
        final String status = info.getStatus();
        final String attention = info.getAttention();
        //头像
        mViewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalDetailActivity.class);
                intent.putExtra("userId", info.getId());
                intent.putExtra("phone", info.getPhone());
                mContext.startActivity(intent);
            }
        });
        // Only status "1" shows the verified icon; anything else, null included, shows the text
        // label.
        if (status != null && "1".equals(status)) {
            mViewHolder.iv_verify.setVisibility(View.VISIBLE);
            mViewHolder.tv_verify.setVisibility(View.GONE);
        } else {
            mViewHolder.iv_verify.setVisibility(View.GONE);
            mViewHolder.tv_verify.setVisibility(View.VISIBLE);
        }

        // Only attention "1" shows the already-followed label and hides the follow button; any
        // other value does the reverse.
        if (attention != null && "1".equals(attention)) {
            mViewHolder.tv_has_attention.setVisibility(View.VISIBLE);
            mViewHolder.tv_attention.setVisibility(View.GONE);
        } else {
            mViewHolder.tv_has_attention.setVisibility(View.GONE);
            mViewHolder.tv_attention.setVisibility(View.VISIBLE);
        }

        mViewHolder.tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always sends "1" as guanzhu.
                getAttention(info.getPhone(), "1");
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_head, iv_verify;
        TextView name, tv_verify, company, tv_has_attention, tv_attention;
    }

    //关注
    private void getAttention(String phone, String guanzhu) {
        dlgLoad.loading();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("phone", phone);
        params.put("guanzhu", guanzhu);
        BDVolleyHttp.postString(URLS.ATTENTION, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dlgLoad.dismissDialog();
            }

            @Override
            public void onResponse(final String response) {
                dlgLoad.dismissDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "关注成功", false);
                        BaseApplication.getApp().sendBroadCast(mContext, MyFansAdapter.BROADCAST_ACTION_MYFANS_REFRESH);
                        BaseApplication.getApp().sendBroadCast(mContext, MyFansAdapter.BROADCAST_ACTION_REFRESH);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "关注失败", false);
                }
            }
        });
    }

}
