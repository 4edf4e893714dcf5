/*
 * Shows another user's profile, looked up by the phone number in the launching intent, with a grid
 * of their recent photos loaded by user id. From this screen the viewer can call them, start a
 * chat, follow or unfollow them, or open their dynamics page. `onCreate` reads the token, the
 * viewer's own chat name and their head image URL from the "express" preferences. `init` then
 * reads phone and userId from the intent and starts three independent requests. The response
 * callbacks fill fields such as `nickName`, `headUrl`, `attention`, `dlg`, `friendHuanXinName` and
 * `taName`, and the click handlers read those fields. A broadcast receiver, registered in
 * `onCreate` and unregistered in `onDestroy`, re-requests the profile when told to refresh.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.PersonalDetailGridViewAdapter;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.view.NoScrollGridView;
import com.dorrezo.kuaidibang.weight.DelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 好友个人主页（包括详细资料和最近照片）
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout contactsLayout;
	private Context mContext;
	private TextView tv_name, tv_express_company, tv_express_level, tv_express_ranking,
					 tv_express_area, tv_express_branch, tv_phone, tv_hometown, tv_age;
	private Button bt, btn_attention;
	/**
	 * `attention` holds "1" when the viewer follows this user. It is set by the profile response
	 * and by a successful follow toggle.
	 */
	private String nickName, phone, attention;
	/**
	 * Stays null until the first profile response creates it. `onClick` guards the contacts row
	 * against that, and its buttons route back to `onClick`.
	 */
	private DelDialog dlg;
	/**
	 * Sent through the application after a follow change succeeds, so that listening screens can
	 * refresh.
	 */
	public static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";
	private String userId, token;
	private ImageView iv_head;
	private String headUrl, headImgUrl;
	private List<String> imagesList;
	private NoScrollGridView gridView;
	private PersonalDetailGridViewAdapter gridViewAdapter;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Action the receiver filters on; the "author" extra then decides whether this screen reacts.
	 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibang"+ "action.broadcast";
	/**
	 * When the "author" extra equals this value, the receiver reloads the profile.
	 */
	public static final String BROADCAST_ACTION_PERSONALDETAIL_REFRESH = "PersonalDetailActivity.refresh";
	private static final String TAG = "PersonalDetailActivity";

	// 环信聊天相关信息
	private String friendHuanXinPsd, friendHuanXinName, huanxinName, taName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail_info);
		
		mContext = this;
		//取保存的token、环信账号和头像地址
		SharedPreferences sharedPreferences = getSharedPreferences("express", MODE_PRIVATE);
		// May be null if nothing is stored; it is passed into every request as it is.
		token = sharedPreferences.getString("token", null);
		huanxinName = sharedPreferences.getString("username_hx", null);
		headImgUrl = sharedPreferences.getString("headimgurl", null);

		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(CAST_NAME)) {
					String author = intent.getStringExtra("author");
					// Only this exact author value triggers a reload; broadcasts meant for other
					// screens on the same action are ignored.
					if(author.equals(BROADCAST_ACTION_PERSONALDETAIL_REFRESH)){
						getPersonalDetail();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CAST_NAME);
		// Must stay paired with the `unregisterReceiver` call in `onDestroy`.
		registerReceiver(mBroadcastReceiver,intentFilter);

		init();
	}
	
	private void init() {
		// `phone` identifies the contact for the profile and follow requests; `userId` is used
		// only for the photo request.
		phone = getIntent().getStringExtra("phone");
		userId = getIntent().getStringExtra("userId");

		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_express_company = (TextView) findViewById(R.id.tv_express_company);
		tv_express_level = (TextView) findViewById(R.id.tv_express_level);
		tv_express_ranking = (TextView) findViewById(R.id.tv_express_ranking);
		tv_express_area = (TextView) findViewById(R.id.tv_express_area);
		tv_express_branch = (TextView) findViewById(R.id.tv_express_branch);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_age = (TextView) findViewById(R.id.tv_age);
		contactsLayout = (LinearLayout) findViewById(R.id.contacts_layout);
		contactsLayout.setOnClickListener(this);
		gridView = (NoScrollGridView) findViewById(R.id.myGridView);
		gridView.setOnItemClickListener(this);
		btn_attention = (Button) findViewById(R.id.btn_attention);
		bt = (Button) findViewById(R.id.btn_withdrawal);
		findViewById(R.id.iv_back).setOnClickListener(this);
		bt.setOnClickListener(this);
		findViewById(R.id.rl_personal_dynamic).setOnClickListener(this);
		btn_attention.setOnClickListener(this);

		// `getPersonalDetail` and `getFriendDetail` send the same "contact/detail" request. The
		// first fills the UI and the second stores the chat fields. All three requests run at once
		// and may complete in any order.
		getPersonalDetail();
		getDynamicPhoto(userId);

		//获取好友的详细信息
		getFriendDetail();
	}
	
	@Override
	public void onClick(View view) {
		// Handles clicks from the layout and also from `DelDialog`, whose ok and cancel buttons
		// are given this activity as their listener.
		Intent intent, i;
		switch (view.getId()) {
		case R.id.btn_ok:// 拨打电话
			// The number comes from `tv_phone`, which the profile response fills, not from the
			// `phone` extra.
			String phoneN = tv_phone.getText().toString();
			dlg.dismiss();
			if (!TextUtils.isEmpty(phoneN)) {
				i = new Intent();
				// `ACTION_CALL` places the call at once instead of opening the dialer with the
				// number filled in.
				i.setAction(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel:" + phoneN));
				mContext.startActivity(i);
			}
			break;
		case R.id.contacts_layout:// 拨打电话
			if (dlg != null) {// 资料加载后才有号码
				dlg.show();
			}
			break;
		case R.id.btn_withdrawal:
			// Does nothing until `getFriendDetail` has stored the friend's chat name and a chat
			// name was found in the preferences.
			if(!TextUtils.isEmpty(friendHuanXinName) && !TextUtils.isEmpty(huanxinName)) {
				// Matching chat names mean the viewer opened their own profile, so a toast is
				// shown instead of a chat.
				if (!friendHuanXinName.equals(huanxinName)) {
					intent = new Intent(mContext, ChatList.class);
					intent.putExtra("EXTRA_USER_NAME", nickName); //被发消息的人名
					intent.putExtra("myNickname", getSharedPreferences("express", MODE_PRIVATE).getString("nickname", ""));
					intent.putExtra("userId", friendHuanXinName);
					intent.putExtra("woimg", headImgUrl);
					intent.putExtra("taimg", headUrl);
					intent.putExtra("taname", taName);
					startActivity(intent);
				}else{
					ToastUtil.doToast(mContext, "不能自己@自己", false);
				}
			}
			break;
		case R.id.iv_back:
			finish();//关闭当前窗口
			break;
		case R.id.rl_personal_dynamic:
			intent = new Intent(mContext, PersonalDynamicActivity.class);
			intent.putExtra("nickName", nickName);
			intent.putExtra("headUrl", headUrl);
			intent.putExtra("userId", userId);
			intent.putExtra("phone", phone);
			intent.putExtra("attention", attention);
			startActivity(intent);
			break;
		case R.id.btn_attention:
			// Works as a toggle: a current value of "1" sends "0" to unfollow, and any other
			// value, including null, sends "1".
			if (!StringUtils.isEmpty(attention) && "1".equals(attention)) {
				getAttention(phone, "0");
			}else{
				getAttention(phone, "1");
			}
			break;
		case R.id.btn_canncel:
			dlg.dismiss();
			break;
		}
	}

	// 个人详细信息
	private void getPersonalDetail() {
		// Both the success and the error callbacks dismiss this dialog.
		showCustomDialog("");
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("cphone", phone);
		params.put("r", "contact/detail");
		BDVolleyHttp.getString(URLS.FINDNEWSCOMMENTLIST, params, new BDListener<String>() {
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
					// Only code "1" counts as success; any other code leaves the screen as it was,
					// with no message.
					if(code != null && "1".equals(code)){
						// `getString` throws if any key is missing. The catch then shows a failure
						// toast, and the views set before the missing key keep their new values.
						JSONObject json = obj.getJSONObject("data");
						// The server returns relative image paths, so `URLS.HEAD` is put in front
						// of each one.
						headUrl = URLS.HEAD + json.getString("photo_small");
						String hifiPhotoUrl = URLS.HEAD + json.getString("photo");
						Log.i(TAG, "Small url = " + headUrl + ", hifi url " + hifiPhotoUrl);
						BaseApplication.getApp().displayHeader(iv_head, headUrl);
						nickName = json.getString("nickname");
						tv_name.setText(nickName);
						tv_express_company.setText(json.getString("pingpai"));
						// A level value of "3" is shown as "3级快递员".
						tv_express_level.setText(json.getString("dengji") + "级快递员");
						tv_express_ranking.setText(json.getString("extra4"));
						tv_express_area.setText(json.getString("extra3"));
						tv_express_branch.setText(json.getString("wangdian"));
						tv_phone.setText(json.getString("phone"));
						// The dialog is rebuilt on every load so that it shows the current number.
						dlg = new DelDialog(PersonalDetailActivity.this, tv_phone.getText().toString(), "取消","呼叫");
						dlg.setOnClickListener(PersonalDetailActivity.this);
						tv_hometown.setText(json.getString("jiguan"));
						tv_age.setText(json.getString("shenri_year"));
						// Saved here so that the follow button and the dynamics page both see the
						// server's follow state.
						attention = json.getString("guanzhu");
						if (!StringUtils.isEmpty(attention) && "1".equals(attention)) {
							btn_attention.setText("取消关注");
						}else{
							btn_attention.setText("关注");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.doToast(mContext, "获取信息失败", false);
				}
			}
		});
	}

	// 关注操作
	private void getAttention(String phone, final String guanzhu) {
		// Every `getAttention` call sends a "phone" value and a "guanzhu" value. `onClick` passes
		// "1" to follow and "0" to unfollow.
		showCustomDialog("正在加载，请稍后...");
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("phone", phone);
		params.put("guanzhu", guanzhu);

		BDVolleyHttp.postString(URLS.ATTENTION, params, new BDListener<String>() {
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
					if(code != null && "1".equals(code)){
						ToastUtil.doToast(mContext, "操作成功", false);
						// 发送消息
						BaseApplication.getApp().sendBroadCast(mContext, BROADCAST_ACTION_REFRESH);
						// Updates both the label and `attention` so that the next tap sends the
						// opposite value; a failed request leaves both unchanged.
						if (!StringUtils.isEmpty(guanzhu) && "1".equals(guanzhu)) {
							btn_attention.setText("取消关注");
							attention = "1";
						}else{
							btn_attention.setText("关注");
							attention = "0";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.doToast(mContext, "操作失败", false);
				}
			}
		});
	}

	//获取动态的照片
	private void getDynamicPhoto(String userId) {
		Map<String, Object> params = new HashMap<>();
		params.put("r", "dongtai/dtrecentphoto2");
		params.put("token", token);
		params.put("user_id", userId);

		BDVolleyHttp.getString(URLS.FINDDYNAMICLIST, params, new BDListener<String>() {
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
					// Read before the code check, so a non-array "data" throws even on a
					// non-success code. It is only logged, with no toast.
					JSONArray jsonArray = obj.getJSONArray("data");
					if (code != null && "1".equals(code)) {
						if (jsonArray != null && jsonArray.length() > 0 ) {

							//显示列表
							imagesList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject photoJson = jsonArray.getJSONObject(i);
								// Each entry's "image" path gets the `URLS.HEAD` prefix.
								imagesList.add(URLS.HEAD + photoJson.getString("image"));
							}
							// The adapter is replaced only when photos come back, so an empty
							// result leaves the grid as it was.
							if (imagesList != null && imagesList.size() > 0) {

							gridViewAdapter = new PersonalDetailGridViewAdapter(mContext, imagesList);
							// A transparent selector hides the default highlight when a grid cell
							// is pressed.
							gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
							gridView.setAdapter(gridViewAdapter);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Any photo tap ignores its position and opens the same dynamics page, with the same
		// extras as the dynamics row.
		Intent intent = new Intent(mContext, PersonalDynamicActivity.class);
		intent.putExtra("nickName", nickName);
		intent.putExtra("headUrl", headUrl);
		intent.putExtra("userId", userId);
		intent.putExtra("phone", phone);
		intent.putExtra("attention", attention);
		startActivity(intent);
	}

	//好友详细信息
	private void getFriendDetail(){
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("r", "contact/detail");
		params.put("cphone", phone);
		// No loading dialog is shown here, and errors are ignored without a message.
		BDVolleyHttp.getString(URLS.FINDNEWSCOMMENTLIST, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj;
					obj = new JSONObject(response);
					String code = obj.optString("code");
					// `data` is read before the code check, so a response without it throws, and
					// the exception is only logged.
					JSONObject json = obj.getJSONObject("data");
					if (code != null && "1".equals(code)) {
						// These values enable the chat button; until they arrive, tapping it does
						// nothing.
						friendHuanXinName = json.getString("huanxin_uname");
						friendHuanXinPsd = json.getString("huanxin_pwd");
						taName = json.getString("nickname");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
