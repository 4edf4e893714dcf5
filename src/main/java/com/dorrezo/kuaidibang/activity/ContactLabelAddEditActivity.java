/*
 * Lets the user pick contacts for a contact label and submit them, creating a new label or adding
 * members to the one whose "labelname" and "labelid" arrive as intent extras. onCreate reads the
 * saved token, wires the views and loads the contact list, which is parsed into PhoneModel items,
 * sorted by pinyin initial and indexed by the SideBar. Row taps toggle the adapter's static
 * isSelected map and SourceDateList together. Submit joins the selected phones and either adds
 * members directly or creates the label first, then adds members to the returned tagid. On success
 * it broadcasts a refresh for the group list and closes.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.silent.handle.CharacterParser;
import com.silent.handle.PinyinComparator;
import com.silent.handle.SideBar;
import com.silent.model.PhoneModel;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.ContactLabelAddAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人标签添加/编辑
 *
 */
public class ContactLabelAddEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private ContactLabelAddAdapter adapter;
    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    private EditText et_label;
    private Context context;
    // 汉字转换成拼音的类
    private CharacterParser characterParser;
    // 原始数据
    private List<PhoneModel> list;
    /**
     * Rebuilt from SourceDateList on each submit as a comma-separated string with a trailing
     * comma.
     */
    private String phones = "";
    /** 修改名称时带过来的原名字 */
    private String labelName;
    /** 标签分组列表刷新广播 */
    private final static String BROADCAST_ACTION_ACTIVITY_REFRESH = "ContactLabelGroupActivity.refresh";
    private String labelId;
    /**
     * The current selection: in edit mode, contacts already in the label are added while loading,
     * and row taps add or remove models. Submit only proceeds when it is non-empty.
     */
    private List<PhoneModel> SourceDateList = new ArrayList<PhoneModel>();
    /**
     * Read from the "express" preferences in onCreate and sent with every request. It is null when
     * no token is stored.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_label_add);
        context = ContactLabelAddEditActivity.this;
        token = context.getSharedPreferences("express", Context.MODE_PRIVATE)
                .getString("token", null);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                // In edit mode the typed name is only checked for emptiness; just the create path
                // sends it as the title.
                String lableName = et_label.getText().toString().trim();
                if (StringUtils.isEmpty(lableName)) {
                    ToastUtil.doToast(context, "请填写标签名", false);
                    return;
                }
                if (SourceDateList != null && SourceDateList.size() > 0) {
                    // Reset before joining so that repeated submits don't accumulate; e.g.
                    // selected phones A and B give "A,B,".
                    phones = "";
                    for (int i = 0; i < SourceDateList.size(); i++) {
                        phones += SourceDateList.get(i).getPhone() + ",";
                    }
                    // A non-empty labelId means edit mode, so members go straight to that label;
                    // otherwise the label has to be created first.
                    if (!StringUtils.isEmpty(labelId))
                        getLabelAddMember(labelId, phones);
                    else
                        getLabelAdd(lableName, phones);
                } else
                    ToastUtil.doToast(context, "请选择标签成员", false);
                break;
        }
    }

    private void initViews() {
        // Both extras are absent when the group list's add button opens this screen, which selects
        // create mode.
        labelName = this.getIntent().getStringExtra("labelname");
        labelId = this.getIntent().getStringExtra("labelid");
        findViewById(R.id.iv_back).setOnClickListener(this);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        et_label = (EditText) findViewById(R.id.et_label);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView.setOnItemClickListener(this);
        sideBar.setTextView(dialog);
        if (!StringUtils.isEmpty(labelName)) {
            et_label.setText(labelName);
        }
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                // -1 comes back before the contact list has loaded (adapter still null) and
                // whenever the adapter returns -1 for the letter; in both cases the list stays
                // where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        getContactList();
        // ListView绑定触摸监听器
        sortListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸ListView时，键盘隐藏
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the touch to the ListView, so scrolling and item clicks
                // still work after the keyboard is hidden.
                return false;
            }
        });
    }

    /** 标签-添加 */
    private void getLabelAdd(String labelName, final String phones) {
        showCustomDialog("正在添加，请稍后...");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("title", labelName);
        BDVolleyHttp.postString(URLS.CONTACTLABELGROUPADD, params, new BDListener<String>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomDialog();
            }

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed here before the member request is chained. That request
                // shows no dialog of its own, and its callbacks dismiss again.
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    // "data" is read before the code check, so a response without a data object
                    // ends in the JSONException branch with the failure toast. A code other than
                    // "1" shows nothing.
                    JSONObject json = obj.getJSONObject("data");
                    if (code != null && "1".equals(code)) {
                        // Members can only be attached by the server's id for the new label, so
                        // the member request is sent only after creation succeeds.
                        String tagid = json.getString("tagid");
                        getLabelAddMember(tagid, phones);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    ToastUtil.doToast(context, "添加失败", false);
                }
            }
        });
    }

    /** 标签-添加成员 */
    private void getLabelAddMember(String tagid, String phones) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("tagid", tagid);
        // Carries the comma-joined phones built in onClick, trailing comma included.
        params.put("userphones", phones);
        BDVolleyHttp.postString(URLS.CONTACTLABELGROUPADDMEMBER, params, new BDListener<String>() {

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
                        ToastUtil.doToast(context, "添加成功", false);
                        // Sends the refresh tag that ContactLabelGroupActivity's receiver matches,
                        // so the group list reloads before this screen finishes.
                        BaseApplication.getApp().sendBroadCast(context, BROADCAST_ACTION_ACTIVITY_REFRESH);
                        finish();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    ToastUtil.doToast(context, "添加失败", false);
                }
            }
        });
    }

    /** 获得联系人列表 */
    private void getContactList() {
        showCustomDialog("数据加载中，请稍后...");
        // Replaced on each call, so the adapter gets only the contacts from this load.
        list = new ArrayList<PhoneModel>();
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        BDVolleyHttp.postString(URLS.CONTACTLIST, maps, new BDListener<String>() {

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
                    // As in getLabelAdd, "data" must be an array even before the code is checked;
                    // otherwise the failure toast is shown.
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (code != null && "1".equals(code)) {
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PhoneModel info = new PhoneModel();
                                JSONObject json = jsonArray.getJSONObject(i);
                                info.setUserId(json.getString("user_id"));
                                info.setName(json.getString("cname"));
                                info.setPhone(json.getString("cphone"));
                                // 汉字转换成拼音
                                String pinyin = characterParser.getSelling(json.getString("cname"));
                                // Pinyin "zhang" gives "Z"; an empty name gives "#".
                                String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
                                // Only in edit mode is each contact's "tagids" array read. A
                                // contact whose ids include labelId is flagged and pre-added to
                                // the selection.
                                if (!StringUtils.isEmpty(labelId)) {
                                    JSONArray labeljsonArray = json.getJSONArray("tagids");
                                    if (labeljsonArray != null && labeljsonArray.length() > 0) {
                                        for (int j = 0; j < labeljsonArray.length(); j++) {
                                            if (labelId.equals(labeljsonArray.getString(j))) {
                                                info.setIslabel(true);
                                                SourceDateList.add(info);
                                            }
                                        }
                                    }
                                }
                                // 正则表达式，判断首字母是否是英文字母
                                if (sortString.matches("[A-Z]")) {
                                    info.setSortLetters(sortString.toUpperCase());
                                } else {
                                    info.setSortLetters("#");
                                }
                                list.add(info);
                            }
                        }
                        // The adapter is created only when at least one contact parsed; with none
                        // it stays null, and the side bar listener then finds no position.
                        if (list != null && list.size() > 0) {
                            // 根据a-z进行排序源数据
                            Collections.sort(list, pinyinComparator);
                            adapter = new ContactLabelAddAdapter(context, list);
                            sortListView.setAdapter(adapter);
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    ToastUtil.doToast(context, "获取数据失败", false);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhoneModel model = (PhoneModel) adapter.getItem(position);
        // isSelected is a static map on the adapter class, keyed by row position in the sorted
        // list. It is flipped together with SourceDateList so that check state and the submitted
        // phones agree.
        boolean check = ContactLabelAddAdapter.isSelected.get(position);
        if (check) {
            ContactLabelAddAdapter.isSelected.put(position, false);
            SourceDateList.remove(model);
        } else {
            ContactLabelAddAdapter.isSelected.put(position, true);
            SourceDateList.add(model);
        }
        // Redraws the rows so the changed check state shows.
        adapter.notifyDataSetChanged();
    }
}
