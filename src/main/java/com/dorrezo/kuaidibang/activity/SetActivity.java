/*
 * Settings screen: it shows the cache size, opens the password, feedback and about screens, clears
 * the cache and logs the user out. A single DelDialog, built with the logout confirmation text,
 * sends its button clicks to the same onClick as the screen's own views. That is why the btn_ok
 * and btn_canncel cases in the switch come from that dialog. Logging out signs out of the chat
 * SDK, removes the stored credentials and token, and starts the login screen as a new task.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.utils.DataCleanManager;
import com.dorrezo.kuaidibang.weight.DelDialog;

public class SetActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private DelDialog dlg;
	private TextView tv_cache_size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		mContext=this;
		init();
	}
	private void init(){
		// Created once and shown again on each logout tap.
		dlg = new DelDialog(mContext,getResources().getString(R.string.dlg_content_loginout));
		dlg.setOnClickListener(this);
		
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_edit_psw).setOnClickListener(this);
		findViewById(R.id.rl_cache_clear).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.btn_login_out).setOnClickListener(this);
		getTotalCacheSize();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			  // 退出登录
			EMChatManager.getInstance().logout();
			// Without the stored login the next launch starts at login too.
			getSharedPreferences("express", MODE_PRIVATE).edit().remove("username")
					.remove("password").remove("token").commit();
			Intent logoutIntent = new Intent(this, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK removes every activity of the current task, so
			// pressing back on the login screen cannot return here.
			logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(logoutIntent);
			// There is no break here, so control continues into the cancel case and the
			// confirmation dialog is dismissed as well.
			finish();
		case R.id.btn_canncel:
			dlg.dismiss();
			break;
		case R.id.rl_edit_psw:
			startActivity(new Intent(mContext, EditPasswordActivity.class));
			break;
		case R.id.rl_cache_clear:
			 DataCleanManager.clearAllCache(mContext);
			 // The size is read again after clearing, so the label shows what remains.
			 getTotalCacheSize();
			break;
		case R.id.rl_feedback:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(mContext, AboutActivity.class));
			break;

		case R.id.btn_login_out:
			dlg.show();
			break;
			
		default:
			break;
		}
	}
	/**
	 * 获取缓存
	 */
	private void getTotalCacheSize() {
		try {
			// Any exception is only printed, and the label keeps its previous text.
			tv_cache_size.setText(DataCleanManager.getTotalCacheSize(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
