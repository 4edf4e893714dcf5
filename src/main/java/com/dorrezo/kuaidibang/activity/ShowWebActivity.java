/*
 * Shows one of three fixed web pages in a WebView, chosen by the "flag" extra, and sets a matching
 * title. The extra must be present, because flag is dereferenced directly. Any other value leaves
 * both the title and the WebView as the layout defines them.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

/**
 * 展示页面activity
 * */

public class ShowWebActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private String flag;

	private WebView wv_web;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web);
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		intent = getIntent();
		flag = intent.getStringExtra("flag");
		wv_web = (WebView) findViewById(R.id.wv_web);
		// JavaScript is enabled for every page loaded here, including pages reached through links.
		wv_web.getSettings().setJavaScriptEnabled(true);
		if(flag.equals("homepage")){
			tv_title.setText("访问官网");
			showPage("http://www.courier-site.example");
		}else if(flag.equals("weibo")){
			tv_title.setText("关注微博");
			showPage("http://www.weibo.cn/u/1000000000");
		}else if(flag.equals("weixin")){
			tv_title.setText("关注微信");
			showPage("http://www.courier-site.example/weixin.html");

		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Because shouldOverrideUrlLoading loads the URL itself and returns true, links that are
	 * followed stay inside this WebView instead of opening another app.
	 */
	private void showPage(String address) {
		wv_web.loadUrl(address);
		wv_web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理页面跳转
				return true;
			}
		});
	}
	
}
