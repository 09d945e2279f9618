/*
 * Shows an international service screen whose phone-number text starts a phone call when tapped.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixmenia.kuaibu.R;

/**
 * 国际服务
 */

public class InternationalActivity extends BaseActivity {
    @ViewInject(R.id.tel_phone_text)
    private TextView  telphone_TextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international);
        // Must run after setContentView so the @ViewInject field and the @OnClick handler bind to
        // views in the inflated layout.
        ViewUtils.inject(this);
        finish(R.id.head_title_left);
    }

    @OnClick(R.id.tel_phone_text)
    public void tel_phoneClick(View v){
        // ACTION_CALL places the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission at runtime.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
        startActivity(intent);
    }
}
