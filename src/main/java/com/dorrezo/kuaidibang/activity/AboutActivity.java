/*
 * Shows the about screen: a home page and a web page opened through ShowWebActivity, a dialog that
 * copies a fixed account text to the clipboard, and a version row backed by the VersionInfo held
 * by the application. initViews registers this activity as a VersionInfo listener and onDestroy
 * removes it. Between those two calls, check results arrive through update(boolean), which redraws
 * the version row with updateInfo. Tapping the version row either starts a new check or, once
 * VersionInfo reports a newer build, opens that build's path in a browser.
 */
package com.dorrezo.kuaidibang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.comm.ToastUtil;
import com.dorrezo.kuaidibang.model.VersionInfo;
import com.dorrezo.kuaidibang.utils.Density;

public class AboutActivity extends Activity implements VersionInfo.NewVersionListener,
		View.OnClickListener {
	/**
	 * 首页
	 */
	private RelativeLayout rl_view_homepage;
	/**
	 * 微博
	 */
	private RelativeLayout rl_weibo;
	/**
	 * 微信
	 */
	private RelativeLayout rl_weixin;
	/**
	 * 版本信息
	 */
	private RelativeLayout rl_version;
	/**
	 * 版本号
	 */
	private TextView tv_version_no;
	/**
	 * Type codes passed to showCopyDialog; they choose which fixed text is put on the clipboard.
	 */
	public static final int WEIXIN = 1;
	public static final int WEIBO = 2;
	/**
	 * Shared with the application, so check state and listeners outlive this activity; only the
	 * listener registration is tied to it.
	 */
	private VersionInfo mVersion;
	/**
	 * Created in onCreate, which runs on the main thread, so its posts run there too.
	 */
	private Handler mHandler;
	private TextView mVersionNew;
	private ImageView mVersionImage;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mContext = this;
		// Must exist before initViews, because registering as a listener there lets
		// update(boolean) post through this handler.
		mHandler = new Handler();
		initViews();
	}

	@Override
	public void update(final boolean error) {
		// The callback may come from any thread, so the toasts and view changes are posted to the
		// main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// On error the fail toast is shown; with no newer build the up-to-date toast is
				// shown; with a newer build there is no toast and updateInfo shows the update
				// label and image.
				if (error) {
					Toast.makeText(getApplicationContext(),
							R.string.about_check_fail, Toast.LENGTH_SHORT)
							.show();
				} else if (!mVersion.isNew()) {
					Toast.makeText(getApplicationContext(),
							R.string.about_check_is_new, Toast.LENGTH_SHORT)
							.show();
				}
				updateInfo();
			}
		});
	}

	private void initViews() {
		rl_view_homepage = (RelativeLayout) findViewById(R.id.rl_view_homepage);
		rl_weibo = (RelativeLayout) findViewById(R.id.rl_weibo);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_version = (RelativeLayout) findViewById(R.id.rl_about_us);
		tv_version_no = (TextView) findViewById(R.id.tv_version_no);
		findViewById(R.id.iv_back).setOnClickListener(this);
		rl_view_homepage.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		mVersionNew = (TextView) findViewById(R.id.tv_version);
		mVersionImage = (ImageView) findViewById(R.id.version_new_image);
		mVersion = ((BaseApplication) getApplication()).getVersionInfo();
		// Registered before the first updateInfo call so a result that finishes later still
		// redraws the row.
		mVersion.addListener(this);
		updateInfo();
		tv_version_no.setText(mVersion.getVersionName());
	}

	private void updateInfo() {
		// The row is disabled while a check runs, so repeated taps cannot start overlapping
		// checks.
		rl_version.setEnabled(!mVersion.isChecking());
		if (mVersion.isChecking()) {
			mVersionNew.setText(R.string.about_check_ing);
			mVersionImage.setVisibility(View.GONE);
		} else if (mVersion.isNew()) {
			mVersionNew.setText(R.string.about_check_update);
			mVersionImage.setVisibility(View.VISIBLE);
		} else {
			mVersionNew.setText(R.string.about_check_submit);
			mVersionImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.rl_view_homepage:// 首页
			intent = new Intent(this, ShowWebActivity.class);
			intent.putExtra("flag", "homepage");
			startActivity(intent);
			break;

		case R.id.rl_weibo:// 微博
			Intent intentweb = new Intent(this, ShowWebActivity.class);
			intentweb.putExtra("flag", "weibo");
			startActivity(intentweb);
			break;

		case R.id.rl_weixin:// 微信
			showCopyDialog(WEIXIN);
			break;

		case R.id.rl_about_us:
			// isNew() means a newer build exists. Without one, a tap re-runs the check; with one
			// it opens the download path in a browser.
			if (!mVersion.isNew()) {
				mVersion.checkNew();
				// Redraws right away so the row shows the checking label and becomes disabled
				// until update(boolean) arrives.
				updateInfo();
			} else {
				String path = mVersion.getPath();
				Uri uri;
				if (path.startsWith("http://") || path.startsWith("https://")) {
					uri = Uri.parse(path);
				} else {
					uri = Uri.parse("http://" + path);
				}
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			break;
		}
	}

	/**
	 * 复制公众号或者官方微博到剪切板
	 */
	private void showCopyDialog(final int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.dlg_weixin, null);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_canncel);
		Button btn_copy = (Button) view.findViewById(R.id.btn_ok);
		// Inflated with a null parent, so the dialog window's width is set by hand after show().
		final Dialog copy_dialog = new Dialog(this, R.style.loading_dialog);
		copy_dialog.setContentView(view);
		copy_dialog.setCanceledOnTouchOutside(true);
		copy_dialog.show();
		// The attributes are read after show() so the full-screen width is applied to the window
		// that was just created.
		WindowManager.LayoutParams lp = copy_dialog.getWindow()
				.getAttributes();
		lp.width = Density.getSceenWidth(this);// 设置宽度为屏幕宽度
		copy_dialog.getWindow().setAttributes(lp);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy_dialog.dismiss();
			}
		});
		btn_copy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				copy_dialog.dismiss();
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// WEIBO and WEIXIN each copy their own fixed text; any other type copies nothing
				// but still shows the toast.
				if (type == WEIBO) {
					copy.setText("示例公司");
				} else if (type == WEIXIN) {
					copy.setText("exampleaccount");
				}
				ToastUtil.doToast(mContext, "已复制公众号到粘贴板");
			}
		});
	}

	@Override
	public void update(int version, boolean isMandatory) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the application-wide VersionInfo would keep calling back into a destroyed
		// activity.
		mVersion.removerListener(this);
	}
}
