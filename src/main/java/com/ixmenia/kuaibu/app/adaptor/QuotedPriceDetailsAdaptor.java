/*
 * Feeds a list view with quote rows: addAll appends an array of QuotedPriceDetails and refreshes,
 * and getView binds each entry's avatar, company, date, name and price into a recycled row whose
 * holder is stored in the view tag. Tapping a row opens DianPuXinXi with that entry's userid,
 * using the context given to the constructor.
 */
package com.ixmenia.kuaibu.app.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.DianPuXinXi;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.model.baojia.QuotedPriceDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuotedPriceDetailsAdaptor extends BaseAdapter {
	/**
	 * Starts empty and only grows; rows keep the order in which addAll received them.
	 */
	private List<QuotedPriceDetails> list = new ArrayList<QuotedPriceDetails>();
	private Context context;
	public QuotedPriceDetailsAdaptor(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QuotedPriceDetails getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	/**
	 * Appends after existing entries rather than replacing them, then tells the view to redraw;
	 * calling it twice with the same array shows each entry twice.
	 */
	public void addAll(QuotedPriceDetails[] rsDos) {
		list.addAll(Arrays.asList(rsDos));
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
		// saved with setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quoted_price_of_details, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.pic = (NetworkImageView)convertView.findViewById(R.id.product_img);
			viewHolder.title = (TextView)convertView.findViewById(R.id.company_title);
			viewHolder.price = (TextView)convertView.findViewById(R.id.price);
			viewHolder.time = (TextView)convertView.findViewById(R.id.addtime);
			viewHolder.username=(TextView)convertView.findViewById(R.id.username);
			viewHolder.remark=(TextView)convertView.findViewById(R.id.remark);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final QuotedPriceDetails itemDo = getItem(position);
		// The error drawable is used both while the image loads and when loading fails.
		NetImageHelper.setImageUrl(viewHolder.pic, itemDo.avatar, R.drawable.error, R.drawable.error);
		viewHolder.title.setText(itemDo.company);
		viewHolder.time.setText(itemDo.adddate);
		
		viewHolder.username.setText(itemDo.truename);
		viewHolder.price.setText("\uffe5"+itemDo.price);
		RelativeLayout rl_main=(RelativeLayout)convertView.findViewById(R.id.relative_main);
		// A new listener is set on each bind, so a recycled row opens the shop for the entry it
		// now shows, not the one it was built for.
		rl_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DianPuXinXi.class);
				intent.putExtra("userid",itemDo.userid);
				context.startActivity(intent);
				
			}
			
		});
	
		return convertView;
	}

	class ViewHolder {
		NetworkImageView pic;
		TextView title;
		TextView price;
		TextView time;
		TextView username;
		TextView remark;
	}

}
