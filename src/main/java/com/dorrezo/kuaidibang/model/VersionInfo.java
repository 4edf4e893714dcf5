/*
 * Keeps one process-wide record of the installed app's version and asks a server for a newer build
 * on a background thread. The first instance call reads versionCode and versionName from the
 * package manager and may start checkNew at once. The check downloads a JSON reply, sets mIsNew
 * and mVersionPath, then calls every registered NewVersionListener on that worker thread while
 * holding the listener list's lock. Listeners must be registered before the check ends to hear its
 * result, and destory drops both the singleton and the listeners so the next instance call
 * rebuilds them.
 */
package com.dorrezo.kuaidibang.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorrezo.kuaidibang.net.LinkHelp;
import com.dorrezo.kuaidibang.net.URLS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息
 * 
 * @ClassName VersionInfo
 */
public class VersionInfo {
	private static VersionInfo sVersion;
	private int mVersionCode;
	private String mVersionPath;
	private String mVersionName;
	private boolean mIsNew = false;
	private boolean mIsChecking = false;
	/**
	 * Every add, remove, clear and notify below locks on this list.
	 */
	private ArrayList<NewVersionListener> mListenerList = new ArrayList<NewVersionListener>();

	private VersionInfo(Context ctx, boolean isCheck) {
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(
					ctx.getPackageName(), 0);
			mVersionCode = packageInfo.versionCode;
			mVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info the installed code is 0, so any positive server code counts as
			// newer; mVersionName then stays null.
			mVersionCode = 0;
		}

		if (isCheck) {
			checkNew();
		}
	}

	/**
	 * Only the first call builds the object; later calls return it unchanged and ignore both ctx
	 * and isCheck, so a later check needs an explicit checkNew.
	 */
	public static VersionInfo instance(Context ctx, boolean isCheck) {
		if (sVersion == null) {
			sVersion = new VersionInfo(ctx, isCheck);
		}

		return sVersion;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getPath() {
		return mVersionPath;
	}

	public boolean isNew() {
		return mIsNew;
	}

	public boolean isChecking() {
		return mIsChecking;
	}

	public String getVersionName() {
		return mVersionName;
	}

	/**
	 * 从服务器请求最新版本信息
	 */
	public void checkNew() {
		// mIsChecking keeps a second thread from starting while one runs; it is set back to false
		// only inside the notify block at the end of run.
		if (!mIsChecking) {
			mIsChecking = true;
			new Thread(new Runnable() {
				int apkcode = -1;
				boolean isMandatory = false;

				@Override
				public void run() {
					// fail stays true unless the reply parses and code equals "1", so a network
					// error, a non-200 status or broken JSON all reach listeners as a failure.
					boolean fail = true;
					String content = null;

					try {
						// true selects the 15-second connect timeout in LinkHelp.get instead of
						// the 2-second one.
						HttpResponse resp = LinkHelp.get(URLS.URLS_CHECK_VERSION, true);

						if (resp != null) {
							StatusLine line = resp.getStatusLine();
							if (line.getStatusCode() == 200) {
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(resp.getEntity()
												.getContent()));

								StringBuilder result = new StringBuilder();
								String dataLine = reader.readLine();

								while (dataLine != null) {
									result.append(dataLine);
									dataLine = reader.readLine();
								}

								content = result.toString();
							} else {
								// Consuming the unread body hands the pooled connection back to
								// the shared client.
								resp.getEntity().consumeContent();
							}
						}
					} catch (Exception e) {
					}

					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject json = new JSONObject(content);
							String code = json.optString("code");
							// A reply without a data object throws here even when code is not "1",
							// which the catch below turns into a failure.
							JSONObject jsoncontent = json.getJSONObject("data");
							if (code != null && "1".equals(code)) {
								fail = false;
								String versionCode = jsoncontent
										.getString("versionCode");
								// Any IsMandatory value other than "0" means a forced update: "1"
								// and "2" both give true.
								isMandatory = !jsoncontent.getString(
										"IsMandatory").equals("0");
								apkcode = Integer.parseInt(versionCode);
								// Example: a server versionCode of "12" against an installed 10
								// sets mIsNew true; 10 or lower sets it false.
								mIsNew = apkcode > mVersionCode;
								mVersionPath = jsoncontent
										.getString("loadApkPath");
							}
						} catch (JSONException e) {
							fail = true;
						}
					}

					// Callbacks run on this worker thread, not the UI thread, so listeners that
					// touch views must switch threads themselves. Each listener first gets
					// update(fail), then the version code and mandatory flag only while mIsNew is
					// true.
					synchronized (mListenerList) {
						mIsChecking = false;
						for (NewVersionListener listener : mListenerList) {
							listener.update(fail);

							// 如果有新包，是否强制更新
							if (mIsNew) {
								listener.update(apkcode, isMandatory);
							}
						}
					}
				}
			}).start();
		}
	}

	public void addListener(NewVersionListener listener) {
		synchronized (mListenerList) {
			// The contains check stops a listener from being added twice, so it hears each check
			// once.
			if (!mListenerList.contains(listener)) {
				mListenerList.add(listener);
			}
		}
	}

	public void removerListener(NewVersionListener listener) {
		synchronized (mListenerList) {
			if (mListenerList.contains(listener)) {
				mListenerList.remove(listener);
			}
		}
	}

	/**
	 * Only the static reference and the listeners are dropped; a check already running still holds
	 * this object and still writes its fields.
	 */
	public void destory() {
		sVersion = null;
		synchronized (mListenerList) {
			mListenerList.clear();
		}
	}

	/**
	 * Both methods are called on the checking thread; the two-argument form follows the
	 * one-argument form when mIsNew is true.
	 */
	public interface NewVersionListener {
		public void update(boolean fail);
		
		public void update(int vercode, boolean isMandatory);
	}
}
