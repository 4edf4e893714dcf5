package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

/** STAND-IN for EaseUI's base screen (the chat UI kit is not served): a FragmentActivity. */
public class EaseBaseActivity extends FragmentActivity {
}
