/*
 * Shows quotes for one item, given by the "itemid" extra, in a QuotedPriceDetailsFragment and lets
 * the user switch between newest-first and price high-to-low. Tapping the sort bar highlights it
 * and drops down a popup built in initView. Picking an option swaps the fragment, updates the
 * label and dismisses the popup. The dismiss listener restores the label color and picks the bar
 * icon depending on whether any option has been picked yet.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.QuotedPriceDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class QuotedPriceDetailsActivity extends Activity {
	private RelativeLayout relativeLayout;

	private PopupWindow mPopupWindow = null;

	private TextView baojiatext;

	private ImageView imageView;

	private String itemId;

	/**
	 * Becomes true on the first option pick and is never set back, so after that every dismiss
	 * shows quote_icon2 instead of quote_icon3.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quoted_price_details);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
		baojiatext = (TextView) findViewById(R.id.baojia_text);
		imageView = (ImageView) findViewById(R.id.imageview);
		itemId = getIntent().getStringExtra("itemid");

		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baojiatext.setTextColor(QuotedPriceDetailsActivity.this.getResources().getColor(R.color.red_main));
				imageView.setImageResource(R.drawable.quote_icon1);
				// initView runs later in onCreate, before any tap can arrive, so the popup exists
				// by the time this handler fires.
				if (mPopupWindow != null) {
					mPopupWindow.showAsDropDown(relativeLayout, 0, 0);
				}

			}
		});
		initHeader();
		initView();

		// 默认显示最新报价
		getFragmentManager().beginTransaction().add(R.id.list_content, QuotedPriceDetailsFragment.getQuotedPriceLists(false, itemId)).commit();
	}

	public void initView() {
		List<String> item = new ArrayList<String>();
		item.add("最新报价");
		item.add("价格从高到低");
		View popupView = getLayoutInflater().inflate(R.layout.custom_topbar_pupop_view, null);
		LinearLayout root = (LinearLayout) popupView.findViewById(R.id.root);
		// Each item's index is kept in a final local so its click handler knows its option: 0 maps
		// to the false flag (newest) and 1 to true (high to low).
		for (int i = 0; i < item.size(); i++) {
			View itemView = getLayoutInflater().inflate(R.layout.custom_topbar_pupop_view_item, null);
			TextView textView = (TextView) itemView.findViewById(R.id.item);
			textView.setText(item.get(i));
			final int positon = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positon == 0) {
						isClick = true;
						baojiatext.setText("最新报价");
						// The fragment is replaced rather than added, so only one list fragment
						// sits in list_content at a time.
						getFragmentManager().beginTransaction().replace(R.id.list_content, QuotedPriceDetailsFragment.getQuotedPriceLists(false, itemId)).commit();
						mPopupWindow.dismiss();
					} else if (positon == 1) {
						isClick = true;
						baojiatext.setText("价格从高到低");
						getFragmentManager().beginTransaction().replace(R.id.list_content, QuotedPriceDetailsFragment.getQuotedPriceLists(true, itemId)).commit();
						mPopupWindow.dismiss();
					}

				}
			});
			root.addView(itemView);
		}
		// The popup is focusable and touchable outside; setting a background drawable is what lets
		// older Android versions dismiss it on an outside tap.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_menu_shadow)));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isClick) {
					baojiatext.setTextColor(QuotedPriceDetailsActivity.this.getResources().getColor(R.color.text_color));
					imageView.setImageResource(R.drawable.quote_icon2);
				} else {
					baojiatext.setTextColor(QuotedPriceDetailsActivity.this.getResources().getColor(R.color.text_color));
					imageView.setImageResource(R.drawable.quote_icon3);
				}
			}
		});
	}

	
	private void initHeader() {
		((TextView) findViewById(R.id.main_head_title)).setText("查看报价");
		ImageView left = (ImageView) findViewById(R.id.head_title_left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
