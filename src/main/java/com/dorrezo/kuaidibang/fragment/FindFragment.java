/*
 * A menu screen with two rows: one starts FindDynamicActivityTwo and the other starts
 * FindNewsActivity, both chosen by view id in onClick.
 */
package com.dorrezo.kuaidibang.fragment;

import android.content.Intent;
import android.view.View;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.activity.FindDynamicActivityTwo;
import com.dorrezo.kuaidibang.activity.FindNewsActivity;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void init() {
        // Both rows use this fragment as their click listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.ll_find_dynamic).setOnClickListener(this);
        findViewById(R.id.ll_find_news).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getContextView() {
        return R.layout.frag_find;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_find_dynamic:      // 动态
                // Started from the fragment with getActivity as the context; no result is
                // requested.
                Intent toFindDynamicActivity = new Intent(this.getActivity(), FindDynamicActivityTwo.class);
                startActivity(toFindDynamicActivity);
                break;
            case R.id.ll_find_news:      // 资讯
                Intent toFindNewsActivityIntent = new Intent(this.getActivity(), FindNewsActivity.class);
                startActivity(toFindNewsActivityIntent);
                break;
            // Clicks from any other view id are ignored.
            default:
                break;
        }

    }
}
