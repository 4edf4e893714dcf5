/*
 * Shows three lines of intro text in one TextView; each tap of next moves on one page, and the tap
 * after the last page opens LoginActivity and closes this screen.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

/**
 * 首次启动的引导页：点按翻页，最后一页进入登录
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] PAGES = {"查快递、发短信，一个应用全搞定", "管客户、收款项，随时随地", "立即体验"};
    private int page;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(PAGES[0]);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // page counts taps: the second tap shows PAGES[2], and the third makes page 3, which
        // equals the length and leaves.
        page++;
        if (page < PAGES.length) {
            tvContent.setText(PAGES[page]);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
