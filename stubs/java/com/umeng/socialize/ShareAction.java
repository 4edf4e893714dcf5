package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for the UMeng share SDK's share panel, which is not served: opens Android's own chooser
 * with an ACTION_SEND of the text and its link.
 */
public class ShareAction {

    private final Activity activity;
    private String title;
    private String text;
    private String url;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public void open() {
        String body = text == null ? url : url == null || text.contains(url) ? text : text + "\n" + url;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
