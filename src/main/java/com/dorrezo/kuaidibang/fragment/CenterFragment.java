/*
 * Builds the "Me" tab. init reads the login token, registers a broadcast receiver, binds the views
 * and click entries, then posts the token to URLS.USERDETAIL. A successful answer is parsed with
 * Gson into mUserInfo and drawn by showUserInfo, and the same request runs again whenever the
 * refresh broadcast arrives. Five entries open their screens at once; the edit, level and form
 * entries pass fields of mUserInfo, so they do nothing until a profile has loaded.
 */
package com.dorrezo.kuaidibang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.EditPersonMsgActivity;
import com.dorrezo.kuaidibang.activity.FilloutFormActivity;
import com.dorrezo.kuaidibang.activity.MyAttentionActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicActivity;
import com.dorrezo.kuaidibang.activity.MyFansActivity;
import com.dorrezo.kuaidibang.activity.MyLevelActivity;
import com.dorrezo.kuaidibang.activity.MyWalletActivity;
import com.dorrezo.kuaidibang.activity.SetActivity;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.UserInfoItem;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Me" tab: the logged-in user's avatar, name, company, level and counts (URLS.USERDETAIL), reloaded
 * on the broadcast author "CenterFragment.refresh", and the entries of the user's own screens.
 */
public class CenterFragment extends BaseFragment implements View.OnClickListener {

	/** 广播名称 */
	private static final String CAST_NAME = "com.dorrezo.kuaidibangaction.broadcast";
	/** 刷新我的数据 */
	public static final String BROADCAST_ACTION_REFRESH = "CenterFragment.refresh";

	/**
	 * Application context, used by the request callbacks for toasts so those toasts do not depend
	 * on the activity still being attached.
	 */
	private Context mContext;
	private String token;
	/** null until the first answer */
	private UserInfoItem mUserInfo;

	private ImageView iv_head;
	private TextView tv_name, tv_company, tv_level, tv_dynamic_count, tv_attention_count, tv_fans_count;

	@Override
	protected int getContextView() {
		return R.layout.frag_center;
	}

	@Override
	protected void init() {
		mContext = getActivity().getApplicationContext();
		// Reads the same "express" file that Preference uses, but defaults to null rather than an
		// empty string when no token is stored.
		token = getActivity().getSharedPreferences("express", Activity.MODE_PRIVATE).getString("token", null);
		// Paired with the unregister call in onDestroyView.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(CAST_NAME));

		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_dynamic_count = (TextView) findViewById(R.id.tv_dynamic_count);
		tv_attention_count = (TextView) findViewById(R.id.tv_attention_count);
		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);

		findViewById(R.id.rl_edit).setOnClickListener(this);
		findViewById(R.id.rl_level).setOnClickListener(this);
		findViewById(R.id.rl_fillout_form).setOnClickListener(this);
		findViewById(R.id.rl_wallet).setOnClickListener(this);
		findViewById(R.id.rl_set).setOnClickListener(this);
		findViewById(R.id.rl_my_dynamic).setOnClickListener(this);
		findViewById(R.id.rl_attention).setOnClickListener(this);
		findViewById(R.id.rl_fans).setOnClickListener(this);
		// Runs last, so the views it fills have already been found.
		getUserInfo();
	}

	/** 获取个人资料 */
	private void getUserInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		// The callback runs after the request returns; the token is the only parameter sent.
		BDVolleyHttp.postString(URLS.USERDETAIL, params, new BDListener<String>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.doToast(mContext, "获取个人资料失败", false);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "1" counts as success. Any other code leaves mUserInfo and the
					// views as they were, with no message.
					if ("1".equals(obj.optString("code"))) {
						JSONObject data = obj.getJSONObject("data");
						mUserInfo = new Gson().fromJson(data.toString(), UserInfoItem.class);
						// The full-size avatar URL is the server's photo path joined to URLS.HEAD;
						// for example, photo "a.jpg" gives URLS.HEAD + "a.jpg". This is the URL
						// the edit and level screens receive.
						mUserInfo.setHifiUrl(URLS.HEAD + data.optString("photo"));
						showUserInfo();
					}
				} catch (JSONException e) {
					ToastUtil.doToast(mContext, "获取个人资料失败", false);
				}
			}
		});
	}

	private void showUserInfo() {
		// The avatar shown here uses the small photo path, while hifiUrl holds the full one.
		BaseApplication.getApp().displayHeader(iv_head, URLS.HEAD + mUserInfo.getPhoto_small());
		tv_name.setText(mUserInfo.getNickname());
		tv_company.setText(mUserInfo.getPingpai());
		// The level number is followed by a fixed label; for example, dengji "3" shows "3级快递员".
		tv_level.setText(mUserInfo.getDengji() + "级快递员");
		tv_dynamic_count.setText(mUserInfo.getDongtaicount());
		tv_attention_count.setText(mUserInfo.getGuanzhucount());
		tv_fans_count.setText(mUserInfo.getFanscount());
	}

	@Override
	public void onClick(View v) {
		// These five entries need no profile data, so they open even before the first answer.
		if (v.getId() == R.id.rl_wallet) {
			startActivity(new Intent(getActivity(), MyWalletActivity.class));
			return;
		} else if (v.getId() == R.id.rl_set) {
			startActivity(new Intent(getActivity(), SetActivity.class));
			return;
		} else if (v.getId() == R.id.rl_my_dynamic) {
			startActivity(new Intent(getActivity(), MyDynamicActivity.class));
			return;
		} else if (v.getId() == R.id.rl_attention) {
			startActivity(new Intent(getActivity(), MyAttentionActivity.class));
			return;
		} else if (v.getId() == R.id.rl_fans) {
			startActivity(new Intent(getActivity(), MyFansActivity.class));
			return;
		}
		// The other entries hand on the profile, so they wait for it.
		if (mUserInfo == null) {
			return;
		}
		Intent intent;
		// Each case copies the fields its screen needs into Intent extras, under keys that must
		// match what those activities look up.
		switch (v.getId()) {
		case R.id.rl_edit:
			intent = new Intent(getActivity(), EditPersonMsgActivity.class);
			intent.putExtra("headImgUrl", mUserInfo.getHifiUrl());
			intent.putExtra("nickName", mUserInfo.getNickname());
			intent.putExtra("company", mUserInfo.getPingpai());
			intent.putExtra("branch", mUserInfo.getWangdian());
			intent.putExtra("phoneNumber", mUserInfo.getPhone());
			intent.putExtra("age", mUserInfo.getShenri_year());
			intent.putExtra("hometwon", mUserInfo.getJiguan());
			startActivity(intent);
			break;
		case R.id.rl_level:
			intent = new Intent(getActivity(), MyLevelActivity.class);
			intent.putExtra("headImgUrl", mUserInfo.getHifiUrl());
			intent.putExtra("nickName", mUserInfo.getNickname());
			intent.putExtra("company", mUserInfo.getPingpai());
			intent.putExtra("dengji", mUserInfo.getDengji());
			intent.putExtra("jifen", mUserInfo.getJifen());
			startActivity(intent);
			break;
		case R.id.rl_fillout_form:
			intent = new Intent(getActivity(), FilloutFormActivity.class);
			intent.putExtra("KEY_USER_NAME", mUserInfo.getNickname());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Listens on CAST_NAME and refreshes only when the "author" extra equals
	 * BROADCAST_ACTION_REFRESH. Other senders on that action are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_ACTION_REFRESH.equals(intent.getStringExtra("author"))) {
				getUserInfo();
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Each onCreateView registers once through init, so this removal keeps at most one
		// receiver per view.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}
}
