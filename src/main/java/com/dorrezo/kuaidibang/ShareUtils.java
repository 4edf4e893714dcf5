package com.dorrezo.kuaidibang;

import android.app.Activity;

import com.umeng.socialize.ShareAction;

/**
 * 分享：打开分享面板，分享标题、内容和链接
 */
public class ShareUtils {

	private static ShareUtils sInstance;

	public static synchronized ShareUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ShareUtils();
		}
		return sInstance;
	}

	/**
	 * @param type the panel; every caller passes 0, the panel of all platforms
	 */
	public void openBan(Activity activity, int type, String title, String text, String url) {
		new ShareAction(activity).withTitle(title).withText(text).withTargetUrl(url).open();
	}
}
