package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

/**
 * Validity period of a supply or purchase post, in days: one of the listed periods, or a number
 * typed in and confirmed. The days go back with result code 80 in the String extra "sum"; a
 * confirm with nothing typed sends "0", which the forms read as "keep the current period".
 */
public class SelectPublishCycle extends Activity implements View.OnClickListener {

	private static final String[] CYCLE_DAYS = { "3", "7", "15", "30", "60", "90" };

	private EditText customDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_select_cycle);
		((TextView) findViewById(R.id.main_head_title)).setText("发布周期");
		findViewById(R.id.head_title_left).setOnClickListener(this);
		TextView confirm = (TextView) findViewById(R.id.head_title_right);
		confirm.setText("确定");
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
		customDays = (EditText) findViewById(R.id.trade_cycle_custom);

		String[] labels = new String[CYCLE_DAYS.length];
		for (int i = 0; i < CYCLE_DAYS.length; i++) {
			labels[i] = CYCLE_DAYS[i] + "天";
		}
		ListView cycleList = (ListView) findViewById(R.id.trade_cycle_list);
		cycleList.setAdapter(new ArrayAdapter<String>(this, R.layout.trade_item_cycle, labels));
		cycleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				backWithSum(CYCLE_DAYS[position]);
			}
		});
	}

	private void backWithSum(String sum) {
		Intent intent = new Intent();
		intent.putExtra("sum", sum);
		setResult(80, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_title_left) {
			finish();
		} else if (v.getId() == R.id.head_title_right) {
			String days = customDays.getText().toString().trim();
			// Leading zeros are dropped, so "07" becomes "7"; an empty field sends "0".
			backWithSum(days.equals("") ? "0" : String.valueOf(Integer.parseInt(days)));
		}
	}
}
