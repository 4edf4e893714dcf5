/*
 * Empty subclass of the Umeng share library's WBShareCallBackActivity; all of its behaviour is
 * inherited.
 */
package com.dorrezo.kuaidibang.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
