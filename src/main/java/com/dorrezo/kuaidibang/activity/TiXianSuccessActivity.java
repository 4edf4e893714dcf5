/*
 * Confirmation screen after a withdrawal: it puts the "money" extra into a fixed success message
 * and closes when the back icon is tapped.
 */
package com.dorrezo.kuaidibang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

public class TiXianSuccessActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private TextView desc;
    private String money;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tixian_success);
        desc = (TextView)findViewById(R.id.desc);
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        // Inserted as given; if the extra is absent, string concatenation puts the text "null" in
        // the message.
        money = getIntent().getStringExtra("money");
        desc.setText("成功提现"+money+"元到您账户，预计两小时到您账户");
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
