package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for the UMeng share SDK's Weibo callback screen, which is not served. Shares go through
 * Android's chooser, so no Weibo client calls back with a share to finish: the screen closes.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
