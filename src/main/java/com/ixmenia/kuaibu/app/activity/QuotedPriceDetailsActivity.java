/*
 * Shows the quotes for one item, identified by the itemid extra, in a fragment that a sort
 * dropdown swaps between two orderings. onCreate adds a first list fragment with false before the
 * spinner is set up. The spinner's listener then replaces the container's fragment whenever an
 * entry is chosen.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.fragment.QuotedPriceDetailsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotedPriceDetailsActivity extends Activity {
	
	/**
	 * Item id from the launching intent, passed to every list fragment this screen creates; it is
	 * null if the extra is missing.
	 */
	private String itemId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quoted_price_details);
		itemId=getIntent().getStringExtra("itemid");
		initHeader();
		
		initView();
		
		getFragmentManager().beginTransaction().add(R.id.list_content, QuotedPriceDetailsFragment.getQuotedPriceLists(false,itemId)).commit();
	}
	
	
	private void initView(){
		Spinner dropdown = (Spinner)findViewById(R.id.condition_dropdown);
		// Each map holds one label under conditionName, which SimpleAdapter binds to
		// condition_text in each dropdown row. List order sets the positions, so newest quotes is
		// position 0 and price low-to-high is position 1.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> data = new HashMap<String, String>();
		data.put("conditionName", "最新报价");
		list.add(data);
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("conditionName", "价格从低到高");
		list.add(data1);
		SimpleAdapter conditionAdapter  = new SimpleAdapter(this, list, R.layout.item_baojia_spinner,
				                                  new String[]{"conditionName"}, new int[]{R.id.condition_text});
		 dropdown.setAdapter(conditionAdapter);
		 dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 passes false and any other position passes true. A Spinner also
				// reports its initial selection, so this runs once at startup with position 0.
				// Each call replaces whatever fragment list_content currently holds.
				if(position==0){
					getFragmentManager().beginTransaction().replace(R.id.list_content, QuotedPriceDetailsFragment.getQuotedPriceLists(false,itemId)).commit();
				}else{
					getFragmentManager().beginTransaction().replace(R.id.list_content, QuotedPriceDetailsFragment.getQuotedPriceLists(true,itemId)).commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
	}
	
	
	/**
	 * Sets the header title and makes the back icon close the screen.
	 */
	private void initHeader(){
		TextView mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadTitle.setText("查看报价");
		
		ImageView left = (ImageView) findViewById(R.id.head_title_left);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuotedPriceDetailsActivity.this.finish();
			}
		});
	}
}
