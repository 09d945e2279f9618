/*
 * Hosts a product list fragment filtered by an optional keyword and category id taken from the
 * launching intent. The header filter button hands off to the category picker and closes this
 * screen, while the back icon simply closes it.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.fragment.ChanPingFragment;

/**
 * 产品列表
 * 
 */
public class ProductsActivity extends Activity implements View.OnClickListener {

	/** 搜索的关键字 **/
	private String mKeyword;
	/** 最终的Catid **/
	private String mCatid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);

		mKeyword = getIntent().getStringExtra("keyword");

		mCatid = getIntent().getStringExtra("catid");

		// initView needs both fields set first, since they are passed straight into the fragment
		// factory.
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.main_head_title);
		tv_title.setText("产品列表");

		TextView btnRight = (TextView) findViewById(R.id.head_title_right);
		btnRight.setText("筛选");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		ImageView backBtn = (ImageView) findViewById(R.id.head_title_left);
		backBtn.setOnClickListener(this);
		

		getFragmentManager()
				.beginTransaction()
				.add(R.id.product_frame,
						ChanPingFragment.getFragment(0, mKeyword, mCatid))
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.head_title_left:
			finish();
			break;
		// 按钮右侧筛选菜单
		case R.id.head_title_right:

			Intent intent = new Intent(ProductsActivity.this,
					LeiMuActivity.class);
			// The job value is passed through unchanged for the category screen to read. The
			// finish() that follows removes this list from the back stack, so pressing back from
			// the picker does not return here.
			intent.putExtra("job", 1048579);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Neither launcher sets keyword, and this one sets no catid, so both reach the fragment as
	 * null.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ProductsActivity.class);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, String catid) {
		Intent intent = new Intent(context, ProductsActivity.class);
		intent.putExtra("catid", catid);
		context.startActivity(intent);
	}
}
