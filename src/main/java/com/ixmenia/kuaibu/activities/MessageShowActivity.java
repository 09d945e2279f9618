/*
 * Shows the message list by hosting the XiaoxiFragment under a titled header.
 */
package com.ixmenia.kuaibu.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.XiaoxiFragment;

public class MessageShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_show);
		((TextView) findViewById(R.id.main_head_title)).setText(getResources().getString(R.string.message_show_title));
		finish(R.id.head_title_left);
		// On recreation the fragment manager restores the fragment it already has, so adding it
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, XiaoxiFragment.getFragment()).commit();
		}
	}
}
