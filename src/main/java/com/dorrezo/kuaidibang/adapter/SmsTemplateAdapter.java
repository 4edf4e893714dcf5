/*
 * Lists SMS templates with edit and delete actions on each row, calls the server for either
 * action, and on success broadcasts BROADCAST_ACTION_SMS_LIST so the owning screen can reload. A
 * tap on either action first stores the template's id and status in adapter fields, and only
 * status "1" lets the action go on. Editing opens a bottom dialog prefilled with the text and
 * posts the id and message. Deleting shows the one shared DelDialog, and its confirm button leads
 * to onClick here, which posts the stored id with the token. So a delete tap must set smsId before
 * the confirm runs, and the last row tapped wins.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.SMSItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.weight.DelDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信模板List适配器
 */
public class SmsTemplateAdapter extends BaseAdapter implements OnClickListener {

    /**
     * ACTION 刷新短信列表
     */
    public static final String BROADCAST_ACTION_SMS_LIST = "SendSMSTemplateActivity.refresh";
    private final LayoutInflater inflater;
    private final Context mContext;
    private final List<SMSItem> list;
    /**
     * smsId and status are shared between the row listeners and the delete confirmation; every
     * edit or delete tap overwrites them.
     */
    private String smsId;
    private String token;
    private String status;

    /**
     * Built once in the constructor with this adapter as its click listener, so onClick below
     * handles its btn_ok and btn_canncel ids.
     */
    private DelDialog del_dlg;

    public SmsTemplateAdapter(Context context, List<SMSItem> list, String token) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
        this.token = token;
        del_dlg = new DelDialog(mContext, context.getResources().getString(R.string.dlg_content_del));
        del_dlg.setOnClickListener(this);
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
        // The id is the position, not the template id.
        return position;
    }

    /**
     * Stored in the row's tag so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {

        public TextView content, edit, del;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SMSItem info = this.list.get(position);
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.activity_sms_template_item, null);
            mViewHolder.content = (TextView)convertView.findViewById(R.id.tv_content);
            mViewHolder.edit = (TextView)convertView.findViewById(R.id.tv_edit);
            mViewHolder.del = (TextView)convertView.findViewById(R.id.tv_del);
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        mViewHolder.content.setText(info.getContent());

        // Both listeners are rebound on every bind so that a recycled row acts on the template it
        // now shows.
        mViewHolder.edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                smsId = info.getId();
                status = info.getStatus();
                // "1" is the only status that allows editing; null or any other value shows the
                // refusal toast.
                if ((status != null && "1".equals(status))) {
                    // 编辑短信
                    showDialog(smsId, info.getContent());
                }
                else {
                    ToastUtil.doToast(mContext, "此短信模板不能编辑修改", false);
                }
            }
        });

        mViewHolder.del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                smsId = info.getId();
                status = info.getStatus();
                if ((status != null && "1".equals(status))) {
                    // smsId now holds this row's id, which getDelSMS reads when the confirm button
                    // is pressed.
                    del_dlg.show();
                }
                else {
                    ToastUtil.doToast(mContext, "此短信模板不能删除", false);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the most recent edit dialog; getEditSMS dismisses whichever dialog is stored here when
     * the edit succeeds.
     */
    private Dialog dlg_smscontent;

    /**
     * 点击编辑显示短信内容Dialog
     */
    public void showDialog(String id, String content) {
        // A new dialog is built on each call and replaces the one stored in the field.
        dlg_smscontent = new Dialog(mContext, R.style.comment_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_sms, null);
        final EditText et_content = (EditText)view.findViewById(R.id.et_content);
        Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
        Button btn_canncel = (Button)view.findViewById(R.id.btn_canncel);

        et_content.setText(content);
        dlg_smscontent.setCanceledOnTouchOutside(false);// 设置点击Dialog外部任意区域不关闭Dialog

        btn_ok.setOnClickListener(new OnClickListener() {

            // 保存字段，进行编辑
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input is rejected without a
                // request.
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.doToast(mContext, "内容不能为空", false);
                }
                else {
                    InputMethodManager inputmanger = (InputMethodManager)mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the request, but the dialog stays open until
                    // the server answers with code "1".
                    inputmanger.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                    // 进行编辑服务器接口请求
                    getEditSMS(id, content);
                }
            }
        });

        btn_canncel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard skips the dismiss and the keyboard call when the dialog is missing or
                // already closed.
                if (dlg_smscontent != null && dlg_smscontent.isShowing()) {
                    dlg_smscontent.dismiss();
                    InputMethodManager inputmanger = (InputMethodManager)mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    inputmanger.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                }
            }
        });
        dlg_smscontent.setContentView(view);
        Window window = dlg_smscontent.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dlg_smscontent.show();
    }

    /**
     * 短信编辑修改接口（id，message）
     */
    private void getEditSMS(String id, String content) {
        // The edit request carries only id and message, with no token and no loading dialog.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("message", content);
        BDVolleyHttp.postString(URLS.SMSEDIT, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and leaves the edit dialog open, so the text can
                // be sent again.
                ToastUtil.doToast(mContext, "编辑失败", false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String code = jsonObj.optString("code");
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "编辑成功", false);
                        // 发送刷新短信列表广播
                        BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_SMS_LIST);
                        // The refresh broadcast goes out before the dialog closes; other codes
                        // leave the dialog open with no message.
                        dlg_smscontent.dismiss();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "编辑失败", false);
                }
            }
        });
    }

    /**
     * 短信删除接口（id，token）
     */
    private void getDelSMS() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // smsId is whatever the last delete tap stored, not a value passed to this method.
        params.put("id", smsId);
        BDVolleyHttp.postString(URLS.SMSDEL, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.doToast(mContext, "删除失败", false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String code = jsonObj.optString("code");
                    // The local list is not changed here; the row goes away only if the screen
                    // reloads on the broadcast.
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "删除成功", false);
                        // 发送刷新短信列表广播
                        BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_SMS_LIST);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "删除失败", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids are those of the DelDialog buttons this adapter listens to; btn_ok starts the
        // delete after closing the dialog.
        switch (v.getId()) {
            case R.id.btn_ok:
                del_dlg.dismiss();
                // 服务器接口请求删除
                getDelSMS();
            case R.id.btn_canncel:
                del_dlg.dismiss();
                break;
            default:
                break;
        }
    }

}
