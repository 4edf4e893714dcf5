/*
 * Launch screen that waits one second and then opens the first-run splash, the login screen or the
 * main screen, and can also show an update dialog. The stored username and password must both be
 * non-empty to go straight to MainActivity. Without a network it goes to login, or to the
 * first-run splash, and shows a toast. The update check runs only when the stored version code is
 * not below the app's version info. VersionInfo then calls update(), and the dialog's button
 * clicks arrive in onClick.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.Preference;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.VersionInfo;
import com.dorrezo.kuaidibang.utils.StringUtils;
import com.dorrezo.kuaidibang.weight.VersionDialog;

/**
 * 引导页
 * */

public class WelcomeActivity extends BaseActivity implements VersionInfo.NewVersionListener,View.OnClickListener{

	/**
	 * Delay in milliseconds before any redirect.
	 */
	private static final long LOAD_DELAY_TIME = 1000;
	private static final String TAG = "WelcomeActivity";
	private VersionInfo version;
	private Context mContext;
	private String username,password;
	private Handler mHandler;
	private boolean mIsMandatory = false;
	private VersionDialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext = this;
		SharedPreferences sharedPreferences = getSharedPreferences("express", Activity.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		username = sharedPreferences.getString("username", null);
		password = sharedPreferences.getString("password", null);
		
		dialog = new VersionDialog(mContext);
		dialog.setOnClickListener(this);

		// 检测本地版本和接口最新版本，显示不同的界面
		int versionCode = sharedPreferences.getInt("version", 0);
		version = ((BaseApplication )getApplication()).getVersionInfo();
		if(StringUtils.isNetworkAvailable(this)){
			// For example, stored 0 and info 5 means 5 is stored and the check is skipped this
			// launch; stored 5 and info 5 means the listener is registered and the check runs.
			if (versionCode < version.getVersionCode()){
				SharedPreferences.Editor ed = sharedPreferences.edit();
				ed.putInt("version", version.getVersionCode());
				ed.commit();
			}else{
				// mHandler is created only in this branch, and both update callbacks post through
				// it.
				mHandler = new Handler();
				version.addListener(this);
				if(version.isChecking()){
					version.checkNew();
				}
			}
			if(StringUtils.isEmpty(username) || StringUtils.isEmpty(password)){
				//为空登录
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gotoLoginActivity();
					}
				}, LOAD_DELAY_TIME);
			}else{
				//不为空进入主页面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gotoActivity(MainActivity.class);
						finish();
					}
				}, LOAD_DELAY_TIME);
			}
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoLoginActivity();
					ToastUtil.doToast(mContext, "没有可用的网络连接，请打开蜂窝数据或者wifi");
				}
			}, LOAD_DELAY_TIME);
		}
	}
	private void gotoLoginActivity(){
		// isFirstLoad defaults to true, so the splash appears once; after that the flag is false
		// and later calls go to LoginActivity. Both branches finish this activity.
		if (Preference.getBoolean("isFirstLoad", true)) {
			Preference.putBoolean("isFirstLoad", false);
			gotoActivity(SplashActivity.class);
			finish();
		} else {
			Preference.putBoolean("isFirstLoad", false);
			gotoActivity(LoginActivity.class);
			finish();
		}
	}

	@Override
	public void update(final boolean error) {
        mHandler.post(new Runnable() {
            @Override
            public void run(){
                if(error){
                    Toast.makeText(getApplicationContext(), R.string.about_check_fail, Toast.LENGTH_SHORT).show();
                }else if(version.isNew()){
                }
            }
        });
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The dialog is closed before either button is handled.
		dialog.dismiss();
		switch (id) {
			case R.id.btn_ok:
			 Uri uri;
               String path = version.getPath();
               	if(path.startsWith("http://") || path.startsWith("https://")){
               		 uri = Uri.parse(path);
               	}else{
               		 uri = Uri.parse("http://"+path);
               	}
               Intent it = new Intent(Intent.ACTION_VIEW, uri);
               startActivity(it);
               break;
			case R.id.btn_canncel:
				// For a mandatory update, cancelling closes this launch screen; otherwise only the
				// dialog is closed.
				if(mIsMandatory){
					finish();
				}else{
					dialog.dismiss();
				}
		default:
			break;
		}

	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the listeners of the VersionInfo held by the application, so
        // it gets no callbacks after it is destroyed.
        version.removerListener(this);
    }

	@Override
	public void update(int version, boolean isMandatory) {
		if(dialog != null ){
			mIsMandatory = isMandatory ;
			Log.i(TAG, "Update version , version code :"+version+", isMandatory = "+isMandatory);
			 mHandler.post(new Runnable() {
		            @Override
		            public void run(){
	                    dialog.show();
		            }
		      });
		}
	}


}
