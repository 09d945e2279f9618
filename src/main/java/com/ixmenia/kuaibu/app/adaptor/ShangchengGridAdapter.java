/*
 * Backs a grid of supply items read directly from supplyItemGson.data.rslist, with no copy of its
 * own. getView fills a recycled cell with thumbnail, title and price, and a tap opens a detail
 * screen chosen by mtype. setSupplyItemGson swaps the whole data object without refreshing, so the
 * caller must call notifyDataSetChanged afterwards to see the new items.
 */
package com.ixmenia.kuaibu.app.adaptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.activity.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.app.activity.ProductDetailActivity;
import com.ixmenia.kuaibu.bean.gson.SupplyItemGson;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.view.RoundNetworkImageView;

public class ShangchengGridAdapter extends BaseAdapter{
	private Context context;

	private SupplyItemGson supplyItemGson;
	/**
	 * Picks the tap target: 1 opens GongYingXiangQingActivity, and any other value opens
	 * ProductDetailActivity.
	 */
	private int mtype;

	public ShangchengGridAdapter(Context context,
			SupplyItemGson supplyItemGson,int mtype) {

		this.context = context;
		this.supplyItemGson = supplyItemGson;
		this.mtype = mtype;
	}

	@Override
	public int getCount() {
		// Count and items come straight from the current response, so replacing it changes both at
		// once.
		return supplyItemGson.data.rslist.size();
	}

	@Override
	public Object getItem(int position) {
		return supplyItemGson.data.rslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up child views only for a new cell; recycled cells bring their holder
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shangcheng_content, parent, false);
			holder.imageView=(RoundNetworkImageView) convertView.findViewById(R.id.iv_shangcheng_item);
			holder.title=(TextView) convertView.findViewById(R.id.tv_shangcheng_title);
			holder.price=(TextView) convertView.findViewById(R.id.tv_shangcheng_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty thumb clears the view's URL, which cancels a recycled view's load and shows the placeholder.
		if(!TextUtils.isEmpty(supplyItemGson.data.rslist.get(position).thumb)){
			NetImageHelper.setImageUrl(holder.imageView,
				supplyItemGson.data.rslist.get(position).thumb,
				R.drawable.error, R.drawable.error);
		} else {
			NetImageHelper.setImageUrl(holder.imageView, null, R.drawable.error, R.drawable.error);
		}
		holder.title.setText(supplyItemGson.data.rslist.get(position).title);
		// The price is shown as concatenated after the ¥ sign, with no formatting.
		holder.price.setText("¥"+supplyItemGson.data.rslist.get(position).price);

		// Captured as final so the listener, which is replaced on every bind, opens the item this
		// cell shows now.
		final SupplyItemGson.SupplyItem supplyItem = supplyItemGson.data.rslist.get(position);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				int id = supplyItem.itemid;
				// The two screens take the id differently: an int extra "itemid" for type 1, and a
				// string extra "id" otherwise, so item 42 becomes "42".
				if (mtype == 1) {
					Intent it = new Intent(v.getContext(), GongYingXiangQingActivity.class);
					mBundle.putInt("itemid", id);
					it.putExtras(mBundle);
					v.getContext().startActivity(it);
				} else {
					Intent it = new Intent(v.getContext(), ProductDetailActivity.class);
					mBundle.putString("id", "" + id);
					// 商城列表,详情页
					if(GlobleCache.getInst().getToken()!=null){
						// The token is added only when the cache holds one; otherwise the detail
						// page gets no token extra.
						mBundle.putString("token", GlobleCache.getInst().getToken());	
					}
					it.putExtras(mBundle);
					v.getContext().startActivity(it);
				}
			}
		});

		return convertView;
	}

	public void setSupplyItemGson(SupplyItemGson supplyItemGson) {
		this.supplyItemGson = supplyItemGson;
	}
	
	public static class ViewHolder {
		private RoundNetworkImageView imageView;
		private TextView title;
		private TextView price;
	}
}
