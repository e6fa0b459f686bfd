/*
 * Shows the micro-interview "more" screen by inflating its layout, adding no behavior beyond what
 * BaseActivity provides.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

/**
 * 微访谈更多界面
 */
public class WBwftmoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wb_wft_more);
    }
}
