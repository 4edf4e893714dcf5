package com.dorrezo.kuaidibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

public class CollectMoneyTwoActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_money, guanbi;
    private String money;
    private Context mContext;
    /**
     * Set by CollectMoneyThreeActivity when payment polling times out. It is read and cleared in
     * onResume.
     */
    public static boolean isFinish = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_two);
        mContext = this;
        init();
    }

    private void init() {
        money = getIntent().getStringExtra("money");
        tv_money = (TextView) findViewById(R.id.tv_money);
        guanbi = (TextView) findViewById(R.id.guanbi);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        guanbi.setOnClickListener(this);
        tv_money.setText(money);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.guanbi:
                this.finish();
                break;
            case R.id.btn_scan:
                Intent intent = new Intent(mContext, CollectMoneyThreeActivity.class);
                intent.putExtra("money", money);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes when returning from a timed-out QR screen. The flag is cleared every time, so a
        // later instance does not close on a stale value.
        if(isFinish) {
            finish();
        }
        isFinish = false;
    }
}
