package com.dorrezo.kuaidibang.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.ContactAddSortAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists server-recommended users matching the phone numbers in the device contacts. They are
 * sorted by pinyin, with a side-bar letter index and a text filter, and a broadcast triggers a
 * reload.
 */
public class ContactAddActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ContactAddActivity";
	private ClearEditText mClearEditText;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private ContactAddSortAdapter adapter;
	private BaseApplication app;
	private String token;
	private CharacterParser characterParser;
	private List<PhoneModel> SourceDateList = new ArrayList<PhoneModel>();

	private PinyinComparator pinyinComparator;

	/**
	 * The action is the plain concatenation of the two literals, and senders must build the
	 * identical string.
	 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibang"
			+ "action.broadcast";
	public static final String BROADCAST_ACTION_ACTIVITY_REFRESH = "ContactAddActivity.refresh";
	private Context context;
	private List<String> phoneList = new ArrayList<String>();
	private int start = 0;
	private String phoneNumberlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_add);
		app = BaseApplication.getApp();
		context = this;
		token = context.getSharedPreferences("express", Context.MODE_PRIVATE)
				.getString("token", null);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CAST_NAME);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mBroadcastReceiver, intentFilter);
		initViews();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 当查询条件为空时候显示的聊表，否则显示过滤后的列表
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		if (SourceDateList != null) {
			List<PhoneModel> filterDateList = new ArrayList<PhoneModel>();
			if (TextUtils.isEmpty(filterStr)) {
				// This is the same list object, not a copy, so the sort below reorders
				// SourceDateList itself.
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (PhoneModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					// An item matches when its name contains the text, when its pinyin starts with
					// the text, or when the upper-cased text starts with its index letter. So any
					// text beginning with "z" keeps every item under "Z".
					if (name.indexOf(filterStr.toString()) != -1
							|| filterStr.toString().toUpperCase()
									.startsWith(sortModel.getSortLetters())
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.cet_filter);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// Not shown until the first reply; filter and side bar use it before then.
		adapter = new ContactAddSortAdapter(context, token, SourceDateList);
		getContactExpressList();

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		// ListView的点击监听事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Log.i(TAG, "OnItemClickListener position : " + position);

				PhoneModel contacatModel = null;
				// A header row shifts list positions by one relative to the adapter.
				if (sortListView.getHeaderViewsCount() != 0) {
					contacatModel = (PhoneModel) adapter.getItem(position - 1);
				} else {
					contacatModel = (PhoneModel) adapter.getItem(position);
				}
				
				if(contacatModel != null) {
					Intent intent = new Intent(ContactAddActivity.this,PersonalDetailActivity.class);
					intent.putExtra("userId", contacatModel.getUserId());
					intent.putExtra("phone", contacatModel.getPhone());
					startActivity(intent);
				} else {
					Log.e(TAG, "OnItemClickListener item is null, position : " + position);
				}
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(mClearEditText.getText().toString().trim());
				// An empty filter rebuilds the adapter over the full sorted list, replacing the
				// one filterData just updated.
				if (mClearEditText.getText().toString().trim().length() == 0) {
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new ContactAddSortAdapter(context,
							token, SourceDateList);
					sortListView.setAdapter(adapter);
				}

			}
		});
		sortListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				return false;
			}
		});

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only when both the action and the "author" extra match.
			if (intent.getAction().equals(CAST_NAME)
					&& intent.getStringExtra("author").equals(
							BROADCAST_ACTION_ACTIVITY_REFRESH)) {
				getContactExpressList();
			}
		}
	};

	/**
	 * Collects the contact numbers, joins them and posts them. The refresh broadcast runs this
	 * again.
	 */
	private void getContactExpressList() {
		if (phoneList != null && phoneList.size() > 0) {
			phoneList.clear();
		}
		phoneList = getPhoneContacts();
		phoneNumberlist = getPhoneNumber(phoneList);
		getContactList(phoneNumberlist);
	}

	private void getContactList(String numberlist) {
		// Cleared before the request so a reload never keeps old rows. On a network error the list
		// stays empty.
		SourceDateList.clear();
		adapter.notifyDataSetChanged();

		showCustomDialog("数据加载中，请稍后...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("checkphones", numberlist);

		BDVolleyHttp.postString(URLS.RECOMMENDCONTACTLIST, params,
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
							Log.i(TAG, "contacts from server:" + obj);

							String code = obj.optString("code");
							JSONObject json = obj.getJSONObject("data");
							if (code != null && "1".equals(code)) {
								JSONArray jsonArray = json
										.getJSONArray("tuijian");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										PhoneModel info = new PhoneModel();
										JSONObject contactsJsonInfos = jsonArray
												.getJSONObject(i);
										info.setName(contactsJsonInfos
												.getString("nickname"));
										info.setPhone(contactsJsonInfos
												.getString("phone"));
										String nickName = contactsJsonInfos
												.getString("nickname");
										if (!StringUtils.isEmpty(nickName)) {
											// The index letter is the upper-cased first pinyin
											// letter of the nickname; for example, pinyin "zhang"
											// gives "Z". Anything outside A–Z, or an empty
											// nickname, gives "#".
											String sortString = characterParser
													.getSelling(nickName)
													.substring(0, 1)
													.toUpperCase();
											if (sortString.matches("[A-Z]")) {
												info.setSortLetters(sortString
														.toUpperCase());
											} else {
												info.setSortLetters("#");
											}
										} else {
											info.setSortLetters("#");
										}
										SourceDateList.add(info);
									}

									if (SourceDateList != null
											&& SourceDateList.size() > 0) {
										Collections.sort(SourceDateList,
												pinyinComparator);
										adapter = new ContactAddSortAdapter(
												context, token,
												SourceDateList);
										sortListView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									// An empty recommendation array still installs an adapter, so
									// the list is redrawn with no rows.
									adapter = new ContactAddSortAdapter(context,
											token, SourceDateList);
									sortListView.setAdapter(adapter);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.doToast(context, "获取数据失败", false);
						}
					}
				});
	}

	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	/**
	 * This is an index into PHONES_PROJECTION, where NUMBER is the second column, so both must
	 * change together.
	 */
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Adds one entry per phone row, so a contact with several numbers adds several, and the same
	 * number can appear twice. Numbers are sent as stored. Empty numbers are skipped, and a null
	 * cursor gives an empty list.
	 */
	private List<String> getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		List<String> numbersList = new ArrayList<String>();
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String number = phoneCursor.getString(PHONES_NUMBER_INDEX);
				Log.i(TAG, "contact number : " + number);
				// 当手机号码为空的或者为空字符串的时候，跳过
				if (TextUtils.isEmpty(number)) {
					continue;
				}

				numbersList.add(number);
			}

			phoneCursor.close();
		}
		return numbersList;
	}

	/**
	 * Joins with a trailing comma: ["111", "222"] gives "111,222,", and no numbers give "".
	 */
	private String getPhoneNumber(List<String> list) {
		String number = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				number += list.get(i) + ",";
			}
		}
		return number;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
