/*
 * Shows the signed-in user's contacts, fetched from the server, as a list sorted and grouped by
 * the first letter of each nickname's pinyin. init wires the views and calls getContactList, which
 * fills SourceDateList and attaches a fresh ContactSortAdapter. The search box narrows that list
 * through filterData, and the side bar jumps to a letter's section. A long press stores the row's
 * phone number and opens a confirm dialog whose OK button calls getContactDel, which reloads the
 * list on success. A broadcast carrying the refresh extra also reloads it; the receiver is
 * registered in init and unregistered in onDestroy.
 */
package com.dorrezo.kuaidibang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.silent.handle.CharacterParser;
import com.silent.handle.PinyinComparator;
import com.silent.handle.SideBar;
import com.silent.model.PhoneModel;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.ContactAddActivity;
import com.dorrezo.kuaidibang.activity.ContactLabelGroupActivity;
import com.dorrezo.kuaidibang.adapter.ContactSortAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.view.ClearEditText;
import com.dorrezo.kuaidibang.weight.DelDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 */

public class ContactFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    private ContactSortAdapter adapter;
    private SideBar sideBar;
    private TextView dialog;

    private ClearEditText mClearEditText;
    /**
     * Full list as last received from the server. filterData builds new lists from it and never
     * removes entries, except that an empty filter sorts this list itself in place.
     */
    private List<PhoneModel> SourceDateList = new ArrayList<PhoneModel>();
    private ListView sortListView;
    //中文转换
    private CharacterParser characterParser;
    //拼音比较
    private PinyinComparator pinyinComparator;
    private Context mContext;

    private static final String TAG = "ContactFragment";
    /**
     * Read from the "express" preferences in init and sent with every request; it is null if no
     * token was saved.
     */
    private String token;

    private DelDialog dlg;
    /**
     * Set before the delete dialog opens and read only when its OK button is pressed.
     */
    private String phoneNumber;

    @Override
    protected void init() {
        mContext = getActivity();
        token = getActivity().getSharedPreferences("express", Context.MODE_PRIVATE)
                .getString("token", null);

        //动态注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ContactFragment.CAST_NAME);
        // Registered once per init and unregistered in onDestroy through the same context, so the
        // two calls must stay paired.
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);

        dlg = new DelDialog(mContext,getResources().getString(R.string.dlg_content_del));
        // The dialog's buttons report to this fragment's onClick, where btn_ok and btn_canncel are
        // handled alongside the page's own buttons.
        dlg.setOnClickListener(this);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        mClearEditText = (ClearEditText) findViewById(R.id.cet_filter);

        sortListView.setOnItemLongClickListener(this);
        findViewById(R.id.ll_add_contact).setOnClickListener(this);
        findViewById(R.id.ll_label_group).setOnClickListener(this);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // This first adapter is only notified while loading. sortListView gets an adapter only
        // when a load with contacts finishes or the search box becomes empty.
        adapter = new ContactSortAdapter(mContext, SourceDateList);
        pinyinComparator = new PinyinComparator();
        //SideBar的控件
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        //显示当前选中字母的TextView
        sideBar.setTextView(dialog);
        //SIdebar中的接口监听器
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            //滑动到哪个字母就将listview滑动到第几个item段 item段就是字母
            public void onTouchingLetterChanged(String s) {
                // A result of -1 means there is no section to jump to, so the list is not moved.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }

        });
        //获取联系人列表
        getContactList();
        //搜索框输入监听
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入框的文字
                filterData(mClearEditText.getText().toString().trim());
                // Clearing the search builds a new adapter over the sorted full list, which
                // replaces the adapter that filterData has just updated.
                if (mClearEditText.getText().toString().trim().length() == 0) {
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new ContactSortAdapter(mContext, SourceDateList);
                    sortListView.setAdapter(adapter);
                }

            }
        });
        // Any touch on the list hides the soft keyboard if some view has focus. Returning false
        // leaves the touch to the list, so scrolling and clicks still work.
        sortListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected int getContextView() {
        return R.layout.frag_contact;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_contact:
                getActivity().startActivity(new Intent(getActivity(), ContactAddActivity.class));
                break;
            case R.id.ll_label_group:
                startActivity(new Intent(getActivity(), ContactLabelGroupActivity.class));
                break;

            //弹出框的确认按钮
            case R.id.btn_ok:
                // There is no break here, so after the delete starts, control falls into the next
                // case and dismisses the dialog as well.
                getContactDel(phoneNumber);
            //弹出框的取消按钮
            case R.id.btn_canncel:
                dlg.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with an OK result is handled. The returned contact URI is queried,
        // and the cursor is moved to its first row before getContactName reads it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 获得联系人的URI
            Uri uri = data.getData();
            Cursor managedCursor = getActivity().managedQuery(uri, null, null, null, null);
            managedCursor.moveToFirst();
            getContactName(managedCursor);
        }
    }

    /**
     * 获取联系人的姓名
     */
    private String getContactName(Cursor managedCursor) {
        // 得到联系人姓名所在的列
        String nameTitle = ContactsContract.Contacts.DISPLAY_NAME;
        int nameIndex = managedCursor.getColumnIndex(nameTitle);
        Log.i(TAG, "cursor size :" + managedCursor.getCount());
        String name = null;
        // The do-while reads the current row before it advances, so the caller must already have
        // moved to a row. The loop reads the display name from every row onward, and the method
        // returns the value from the last row.
        do {
            name = managedCursor.getString(nameIndex);
            Log.i(TAG, "Name = " + name);
        } while (managedCursor.moveToNext());
        return name;
    }

    /**
     * 获取联系人列表
     */
    private void getContactList() {
        // 清空数据源
        SourceDateList.clear();
        // The list is emptied and the adapter is told at once, so the old rows vanish while the
        // request is in flight. The progress dialog stays up until either callback dismisses it.
        adapter.notifyDataSetChanged();
        showCustomDialog("");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // Posts the token to URLS.CONTACTLIST. A failed request only closes the dialog and leaves
        // the list empty.
        BDVolleyHttp.postString(URLS.CONTACTLIST, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissCustomDialog();
            }

            @Override
            public void onResponse(String result) {
                dismissCustomDialog();
                System.out.println("xxxxxxxxxxx setUserId response =" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    Log.i(TAG, "contacts from server:" + obj);
                    String code = obj.optString("code");
                    // "data" is read before code is checked, so a reply without a data array goes
                    // to the JSONException handler and shows the failure toast whatever its code.
                    JSONArray objArray = obj.getJSONArray("data");
                    // Only code "1" fills the list. Any other code leaves it empty with no
                    // message.
                    if (code != null && "1".equals(code)) {
                        if (objArray != null && objArray.length() > 0) {
                            for (int i = 0; i < objArray.length(); i++) {
                                PhoneModel info = new PhoneModel();
                                JSONObject contactJson = objArray.getJSONObject(i);
                                if (contactJson != null) {
                                    // Each entry needs a "userinfo" object with id, nickname and
                                    // phone. A missing field throws and ends parsing: the contacts
                                    // added so far stay in the list, but the sort and adapter
                                    // setup below are skipped.
                                    JSONObject userInfoJson = contactJson.getJSONObject("userinfo");
                                    info.setUserId(userInfoJson.getString("id"));
                                    info.setName(userInfoJson.getString("nickname"));
                                    info.setPhone(userInfoJson.getString("phone"));
                                    System.out.println("xxxxxxxxxxx setUserId ="
                                            + info.getUserId() + "  setName =" + info.getName()
                                            + " setPhone =" + info.getPhone());

                                    // 汉字转换成拼音
                                    String pinyin = characterParser.getSelling(userInfoJson.getString
                                            ("nickname"));
                                    // The first pinyin letter becomes the section key. A name
                                    // whose pinyin starts with "z" gets "Z", and anything outside
                                    // A-Z, such as a leading digit or an empty name, gets "#".
                                    String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1)
                                            .toUpperCase(Locale.ENGLISH);
                                    // 正则表达式，判断首字母是否是英文字母
                                    if (sortString.matches("[A-Z]")) {
                                        info.setSortLetters(sortString.toUpperCase());
                                    } else {
                                        info.setSortLetters("#");
                                    }

                                    // The chat details come from the same "userinfo" object: the
                                    // nickname, the small photo path prefixed with URLS.HEAD, and
                                    // huanxin_uname, all stored on the DynamicItem.
                                    JSONObject socialInfo = contactJson.getJSONObject("userinfo");
                                    DynamicItem dynamicItem = new DynamicItem();
                                    String hisSocialNickname = socialInfo.getString("nickname");
                                    String hisSocialPhotoUrl = URLS.HEAD + socialInfo.getString
                                            ("photo_small");
                                    String hisHuaxinId = socialInfo.getString("huanxin_uname");
                                    dynamicItem.setNickname(hisSocialNickname);
                                    dynamicItem.setPhotoSmallUrl(hisSocialPhotoUrl);
                                    dynamicItem.setmHuaxinId(hisHuaxinId);
                                    info.setmDynamicItem(dynamicItem);
                                    SourceDateList.add(info);
                                }
                            }
                        }
                        if (SourceDateList != null && SourceDateList.size() > 0) {
                            // 根据a-z进行排序源数据
                            Collections.sort(SourceDateList, pinyinComparator);
                            // A new adapter is built over the sorted list and attached, so the
                            // adapter field now refers to what the list shows, which filterData
                            // and onItemLongClick rely on.
                            adapter = new ContactSortAdapter(mContext, SourceDateList);
                            sortListView.setAdapter(adapter);
                        } else {
                            Log.w(TAG, "no contacts from server!");
                            // With no contacts, the earlier adapter is only notified, and the list
                            // view keeps whatever adapter it had.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "获取数据失败", false);
                }
            }
        });
    }

    private void getContactDel(String number) {
        showCustomDialog("正在删除，请稍后...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("cphone", number);
        // Posts the token and the contact's phone as cphone to URLS.CONTACTDELETE. Only code "1"
        // gives a toast and a full reload; other codes and network errors just close the progress
        // dialog.
        BDVolleyHttp.postString(URLS.CONTACTDELETE, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissCustomDialog();
            }

            @Override
            public void onResponse(String result) {
                dismissCustomDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.optString("code");
                    if (code != null && "1".equals(code)) {
                        ToastUtil.doToast(mContext, "删除成功", false);
                        SourceDateList.clear();
                        getContactList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.doToast(mContext, "删除失败", false);
                }
            }
        });

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        if (SourceDateList != null) {
            List<PhoneModel> filterDateList = new ArrayList<PhoneModel>();
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = SourceDateList;
            } else {
                filterDateList.clear();
                // A contact is kept when its name contains the filter, when the upper-cased filter
                // starts with its sort letter, or when the getSelling result for the name starts
                // with the filter. The second branch tries the same tests with the phone number.
                // For example, the filter "z" becomes "Z", so every contact filed under Z is kept
                // even if its name holds no "z".
                for (PhoneModel sortModel : SourceDateList) {
                    String name = sortModel.getName();
                    String phoneNumber = sortModel.getPhone();
                    if (name.indexOf(filterStr.toString()) != -1 || filterStr.toString()
                            .toUpperCase().startsWith(sortModel.getSortLetters()) || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(sortModel);
                    } else if (phoneNumber.indexOf(filterStr.toString()) != -1
                            || filterStr.toString().toUpperCase().startsWith(sortModel.getSortLetters
                            ()) || characterParser.getSelling(phoneNumber).startsWith(filterStr
                            .toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            // The filtered list goes to the current adapter, so a later long press picks from
            // these matches.
            adapter.updateListView(filterDateList);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The number is kept in a field because the delete only runs later, when the dialog's OK
        // button is clicked. The row is the adapter's, which shows the filtered list.
        phoneNumber = ((PhoneModel) adapter.getItem(position)).getPhone();
        dlg.show();
        // Returning true consumes the long press, so no normal item click follows.
        return true;
    }


    /**
     * This is the only action the receiver is registered for. A sender must use this string and
     * put BROADCAST_ACTION_CONTACTFRAGMENT_REFRESH in the "author" extra to trigger a reload.
     */
    private static final String CAST_NAME = "com.dorrezo.kuaidibangaction.broadcast";
    public static final String BROADCAST_ACTION_CONTACTFRAGMENT_REFRESH =
            "ContactFragment.refresh";

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CAST_NAME)) {
                if (intent.getStringExtra("author").equals(BROADCAST_ACTION_CONTACTFRAGMENT_REFRESH)) {
                    getContactList();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registration made in init, so later broadcasts no longer reach this fragment.
        mContext.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
