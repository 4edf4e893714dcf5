package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for the UMeng share SDK's UMShareAPI, which is not served. Shares open Android's own
 * chooser (ShareAction), which hands no result back, so a screen's results have nothing to finish.
 */
public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
