/*
 * Builds a date-grouped list of supply entries: whenever an added RsDo's editdate differs from the
 * last row in the list, a header row that copies that date and itemid, with isTime set, is
 * inserted first. getView then renders one layout either as a date header or as an item card by
 * toggling two sections, and an item tap opens GongYingXiangQingActivity with the row's id. The
 * Activity is only used for the string shown in today's header. removeAll swaps in a fresh list
 * without notifying, so a later add or addAll must follow to redraw.
 */
package com.ixmenia.kuaibu.app.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.activity.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.model.gongying.RsDo;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TuanGouAdapter extends BaseAdapter{
	/**
	 * Mixes header rows and item rows, so positions and getCount include headers.
	 */
	private List<RsDo> list = new ArrayList<RsDo>();
	private Activity mActivity;
	public TuanGouAdapter(Activity activity) {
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
	 * Appends without reordering; headers come out right only if callers add entries already
	 * grouped by date.
	 */
	public void addAll(RsDo[] rsDos) {
		initData(rsDos);
		notifyDataSetChanged();
	}
	
	public void add(RsDo rsDo) {
		initData(rsDo);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		list = new ArrayList<RsDo>();
	}
	
	// Inserts a date header row whenever the edit date changes from the previous entry
	private void initData(RsDo rsDo) {
		if (list == null) {
			list = new ArrayList<RsDo>();
		}
		RsDo lRsDo = null;
		if(list.size()>0){
			lRsDo = list.get(list.size() - 1);
		}
		// Compares against the last row, header or item; both carry editdate, so a repeated date
		// adds no new header.
		if(lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)){
			RsDo temp = new RsDo();
			temp.itemid = rsDo.itemid;
			temp.editdate = rsDo.editdate;
			temp.isTime = true;
			list.add(temp);
		}
		list.add(rsDo);
		notifyDataSetChanged();
	}

	private void initData(RsDo[] rsDos) {
		if(rsDos != null && rsDos.length > 0) {
			RsDo lRsDo = null;
			if(list.size() > 0) {
				lRsDo = list.get(list.size() - 1);
			}
			// Traced: with an empty list and dates A, A, B, the list becomes header A, A1, A2,
			// header B, B1, because lRsDo moves to each added entry.
			for(int i = 0; i < rsDos.length; i++) {
				if(lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)) {
					RsDo temp = new RsDo();
					temp.itemid = rsDos[i].itemid;
					temp.editdate = rsDos[i].editdate;
					temp.isTime = true;
					list.add(temp);
				}
				list.add(rsDos[i]);
				
				lRsDo = rsDos[i];
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_gong_ying, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.pic = (NetworkImageView)convertView.findViewById(R.id.pic);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder.fenlei = (TextView)convertView.findViewById(R.id.fenlei_text);
			viewHolder.vip = (TextView)convertView.findViewById(R.id.title_label);
			viewHolder.state = (TextView)convertView.findViewById(R.id.state);
			viewHolder.date = (TextView)convertView.findViewById(R.id.date);
			viewHolder.relative_main = (RelativeLayout)convertView.findViewById(R.id.relative_main);
			viewHolder.relative_gy_time = (RelativeLayout)convertView.findViewById(R.id.relative_gy_time);
			viewHolder.txt_gy_time = (TextView)convertView.findViewById(R.id.txt_gy_time);
			convertView.setTag(viewHolder);
			
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		// Both sections are hidden first because a recycled view may still show the other kind of
		// row.
		viewHolder.relative_gy_time.setVisibility(View.GONE);
		viewHolder.relative_main.setVisibility(View.GONE);
		final RsDo rsDo = list.get(position);
		viewHolder.txt_gy_time.setText(rsDo.editdate);
		if(rsDo.isTime){
			viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
			convertView.setClickable(false);
			// Only the first header is checked against today's date; if it matches, its date text
			// is replaced by the gy_time_new string.
			if (position == 0) {
				String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
				if (nowTime.equals(rsDo.editdate)) {
					viewHolder.txt_gy_time.setText(mActivity.getString(R.string.gy_time_new));
				}
				
			}
		} else {
			viewHolder.relative_main.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the id from the holder at tap time rather than capturing it, which
					// works because each bind overwrites itemId at the end of getView.
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					// item ids may arrive as numeric strings like "123.0"
					String id = viewHolder.itemId.replace(".0","");;
					
					int itemId = Integer.valueOf(id);
					Log.e("GongYingAdaptor", "put:" +  id);
					Intent intent = new Intent(v.getContext(), GongYingXiangQingActivity.class);
					// The row was inflated from the application context, so v.getContext() is not
					// an Activity, and starting one from it needs the new-task flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("itemid", itemId);
					v.getContext().startActivity(intent);
				}
			});
			NetImageHelper.setImageUrl(viewHolder.pic, rsDo.thumb, R.drawable.error, R.drawable.error);
			viewHolder.title.setText(rsDo.title);
			
			viewHolder.fenlei.setText(rsDo.catname);
			if (rsDo.vip == 1) {
				viewHolder.vip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vip.setVisibility(View.GONE);
			}
			viewHolder.state.setText("状态："+rsDo.typename);
			viewHolder.date.setText(rsDo.editdate);
		}
		// Set for headers too, since they copy the itemid of the entry they precede.
		viewHolder.itemId = rsDo.getItemid();
		return convertView;
	}
	
	class ViewHolder {
		NetworkImageView pic;
		TextView title;
		TextView fenlei;
		TextView vip;
		TextView state;
		TextView date;
		RelativeLayout relative_main;
		RelativeLayout relative_gy_time;
		TextView txt_gy_time;
		
		String itemId;
	}

}
