/*
 * Shows the payment result page with the order total read from the launching intent, and closes
 * itself from the header back icon.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

/**
 * 支付成功后跳转的页面
 */
public class OrderSucessActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		
		TextView mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadTitle.setText("支付结果");
		
		// order_price is read as a string; if the extra is absent, string concatenation puts the
		// word null after the currency sign.
		String order_price = getIntent().getStringExtra("order_price");
		TextView order  = (TextView) findViewById(R.id.order_result);
		order.setText("订单总金额: ￥ "+order_price);
	
		ImageView left = (ImageView) findViewById(R.id.head_title_left);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderSucessActivity.this.finish();
			}
		});
	}
}
