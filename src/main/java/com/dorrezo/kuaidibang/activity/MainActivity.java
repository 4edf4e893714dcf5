/*
 * Hosts the four bottom tabs in one container: every time the radio group's checked button
 * changes, a new fragment is built for that button and replaces whatever the container held, so a
 * tab keeps no state once the user leaves it.
 */
package com.dorrezo.kuaidibang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.fragment.CenterFragment;
import com.dorrezo.kuaidibang.fragment.ContactFragment;
import com.dorrezo.kuaidibang.fragment.FindFragment;
import com.dorrezo.kuaidibang.fragment.HomeFragment;

/**
 * 主页面：底部标签栏切换首页、联系人、发现、我
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tab);
        // The listener is attached before rb_home is checked so that this first check, when
        // rb_home is not already checked, goes through onCheckedChanged and fills the container.
        tabs.setOnCheckedChangeListener(this);
        tabs.check(R.id.rb_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newTab(checkedId)).commit();
    }

    /**
     * Maps a button id to a new fragment; an unmatched id gets a blank Fragment, so replace is
     * never handed null.
     */
    private Fragment newTab(int checkedId) {
        switch (checkedId) {
            case R.id.rb_me:
                return new CenterFragment();

            case R.id.rb_find:
                return new FindFragment();

            case R.id.rb_contact:
                return new ContactFragment();

            case R.id.rb_home:
                return new HomeFragment();

            default:
                return new Fragment();
        }
    }
}
