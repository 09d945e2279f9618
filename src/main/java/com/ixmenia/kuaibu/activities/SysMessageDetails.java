/*
 * Sets the header to 系统消息 and wires the left header button through BaseActivity's finish helper.
 * It then shows the passed content with no network call, leaving the body empty when the extra is
 * missing.
 */
package com.ixmenia.kuaibu.activities;

import android.os.Bundle;

import com.ixmenia.kuaibu.R;

/**
 * 系统消息详情: shows one system message, passed in the String extra "content".
 */
public class SysMessageDetails extends BaseActivity {
    private static final String TITLE = "系统消息";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_sys_message_details);
        textView(R.id.main_head_title).setText(TITLE);
        finish(R.id.head_title_left);
        textView(R.id.trade_sys_message_content).setText(getIntent().getStringExtra("content"));
    }
}
