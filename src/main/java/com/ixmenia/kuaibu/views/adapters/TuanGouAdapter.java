/*
 * Builds a feed of supply items grouped under date header rows for an Android list. addAll and add
 * append incoming items and insert a synthetic header RsDo, marked isTime and carrying the item's
 * editdate and itemid, whenever an item's editdate differs from the row before it. getView then
 * shows either the header section or the item section of the same inflated row, and item taps open
 * GongYingXiangQingActivity with the numeric item id. Only adjacent rows are compared, so a date
 * that reappears later in the list gets a second header.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.supply.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.gongying.RsDo;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 消息团购adaptor
 *
 */
public class TuanGouAdapter extends BaseAdapter {
	private List<RsDo> list = new ArrayList<RsDo>();
	private Activity mActivity;
	public TuanGouAdapter(Activity activity){
		mActivity = activity;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RsDo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Delegates to the array overload; a null or empty array leaves the list unchanged.
	 */
	public void addAll(RsDo[] rsDos) {
		initData(rsDos);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends one item, adding a header first when its date differs from the current last row.
	 */
	public void add(RsDo rsDo){
		initData(rsDo);
		notifyDataSetChanged();
	}

	/**
	 * Resets to an empty list without notifying the view.
	 */
	public void removeAll() {
		list = new ArrayList<>();
	}
	
	private void initData(RsDo rsDo){
		if(this.list == null){
			this.list = new ArrayList<>();
		}
		RsDo lRsDo = null;
		if(this.list.size() > 0){
			lRsDo = this.list.get(this.list.size() - 1);
		}
		// The last row is either an item or a header holding that same date, so comparing editdate
		// works either way; the new item's editdate must be non-null since equals is called on it.
		if(lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)){
			RsDo temp = new RsDo();
			temp.itemid = rsDo.itemid ;
			temp.editdate = rsDo.editdate;
			temp.isTime = true;
			this.list.add(temp);
		}
		this.list.add(rsDo);
		notifyDataSetChanged();
	}
	
	private void initData(RsDo[] rsDos){
		if(rsDos != null && rsDos.length > 0){
			RsDo lRsDo = null;
			if(this.list.size() > 0){
				lRsDo = this.list.get(this.list.size() - 1);
			}
			// Example: an empty list and items dated A, A, B give rows header A, item, item,
			// header B, item. lRsDo starts at the existing last row, so a batch continuing that
			// row's date adds no header.
			for(int i = 0;i<rsDos.length;i++){
				if(lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)){
					RsDo temp = new RsDo();
					temp.itemid = rsDos[i].itemid ;
					temp.editdate = rsDos[i].editdate;
					temp.isTime = true;
					this.list.add(temp);
				}
				this.list.add(rsDos[i]);
				lRsDo = rsDos[i];
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.fragment_item_sale, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.pic = (NetworkImageView) convertView.findViewById(R.id.pic);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.fenlei = (TextView) convertView.findViewById(R.id.fenlei_text);
			viewHolder.vip = (ImageView) convertView.findViewById(R.id.title_label);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.relative_main = (RelativeLayout)convertView.findViewById(R.id.relative_main);
			viewHolder.relative_gy_time = (RelativeLayout)convertView.findViewById(R.id.relative_gy_time);
			viewHolder.txt_gy_time = (TextView)convertView.findViewById(R.id.txt_gy_time);
			convertView.setTag(viewHolder);
		} 
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Both sections are hidden first because a recycled row may have shown either one.
		viewHolder.relative_gy_time.setVisibility(View.GONE);
		viewHolder.relative_main.setVisibility(View.GONE);
		RsDo rsDo = list.get(position);
		viewHolder.txt_gy_time.setText(rsDo.editdate);
		if(rsDo.isTime){
			viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
			convertView.setClickable(false);
			// Only the topmost header is compared with today's date as formatted by TimeUtil; when
			// they match it shows the gy_time_new string instead of the date.
			if(position == 0){
				String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
				if(nowTime.equals(rsDo.editdate)){
					viewHolder.txt_gy_time.setText(mActivity.getString(R.string.gy_time_new));
				}
			}
		}else{
			viewHolder.relative_main.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is read from the clicked view's holder at tap time, so it belongs to
					// whichever row the view is currently bound to.
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					String id = viewHolder.itemId;
					// Strips ".0" so an id such as "123.0" parses as 123; Integer.valueOf throws
					// on any other non-integer text.
					id = id.replace(".0", "");
					int id1 = Integer.valueOf(id);
					Log.e("GongYingAdaptor", "put:" + id);
					Intent intent = new Intent(v.getContext(),GongYingXiangQingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("itemid",id1);
					v.getContext().startActivity(intent);
				}
			});
			NetImageHelper.setImageUrl(viewHolder.pic,rsDo.thumb,R.drawable.error,R.drawable.error);
			viewHolder.title.setText(rsDo.title);
			viewHolder.fenlei.setText(rsDo.catname);
			viewHolder.state.setText("状态："+rsDo.typename);
			viewHolder.date.setText(rsDo.editdate);
		}
		// Stored on every bind, header rows included, so the reused listener sees the id of the
		// row now shown.
		viewHolder.itemId = rsDo.getItemid();
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout relative_main;
		RelativeLayout relative_gy_time;
		TextView txt_gy_time;
		NetworkImageView pic;
		TextView title;
		TextView fenlei;
		ImageView vip;
		TextView state;
		TextView date;
		String itemId;
	}
	
}
