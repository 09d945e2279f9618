/*
 * Lists supply entries as rows that are either a date header or an entry card. addAll feeds in new
 * pages, and outside search mode initData inserts the headers by comparing each entry's editdate
 * with the last row already in the list, so the grouping carries across pages. getView picks the
 * header or the card section of the shared row layout from isTime. The card's click handler reads
 * the itemid stored on the row's ViewHolder to open the supply detail screen.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.app.Activity;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;

/**
 * 供应信息列表适配器
 * Outside search mode a date header (isTime true) goes before each run of entries that share an
 * editdate; in search mode the entries are listed as given.
 */
public class GongYingAdaptor extends BaseAdapter {
	private List<RsDo> list = new ArrayList<RsDo>();
	/**
	 * Used here only to read the string a header shows for today's date.
	 */
	private Activity mActivity;
	/**
	 * Fixed at construction; addAll reads it to decide whether date headers are inserted.
	 */
	private boolean isSearch = false;// 用于判断是否是搜索状态

	public GongYingAdaptor(Activity activity, boolean isSearch){
		mActivity = activity;
		this.isSearch = isSearch;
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
	 * A null array adds nothing but still notifies the list, so a preceding removeAll becomes
	 * visible.
	 */
	public void addAll(RsDo[] rsDos) {
		if(rsDos != null){
			if(isSearch){
				list.addAll(Arrays.asList(rsDos));
			}else{
				initData(rsDos);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list; the next addAll does.
	 */
	public void removeAll() {
		list = new ArrayList<RsDo>();
	}

	/**
	 * Starting from the last row already in the list lets a new page continue the previous run: if
	 * the list ends with an entry dated A and the page holds A, B, only a header B is added,
	 * giving ..., A, A, header B, B. A header is a new RsDo that copies only itemid and editdate.
	 * Each entry's editdate must be non-null, since equals is called on it.
	 */
	private void initData(RsDo[] rsDos){
		RsDo lRsDo = null;
		if(list.size() > 0){
			lRsDo = list.get(list.size() - 1);
		}
		for(int i = 0;i<rsDos.length;i++){
			if(lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)){
				RsDo temp = new RsDo();
				temp.itemid = rsDos[i].itemid;
				temp.editdate = rsDos[i].editdate;
				temp.isTime = true;
				list.add(temp);
			}
			list.add(rsDos[i]);
			lRsDo = rsDos[i];
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated with the application context, and their views are looked up only
			// once per inflated row.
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
		// A recycled row may show the other kind of entry, so both sections are hidden first.
		viewHolder.relative_gy_time.setVisibility(View.GONE);
		viewHolder.relative_main.setVisibility(View.GONE);
		RsDo rsDo = list.get(position);
		// The header text defaults to the raw editdate. It is set on every row, including cards,
		// where that section stays hidden.
		viewHolder.txt_gy_time.setText(rsDo.editdate);
		if(rsDo.isTime){
			viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
			// Clears the listener and the clickability a recycled card row carried, so tapping a
			// header does nothing.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			// Only a header at position 0 is compared with today's date as formatted by TimeUtil;
			// on a match it shows the gy_time_new string instead. A header further down keeps its
			// date even when it is today.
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
					// The holder comes from the tapped row's tag, so the itemid is the one the
					// row's last bind stored.
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					// 点击跳转到供应详情
					Intent intent = new Intent(v.getContext(),GongYingXiangQingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("itemid",viewHolder.itemId);
					v.getContext().startActivity(intent);
				}
			});
			NetImageHelper.setImageUrl(viewHolder.pic,rsDo.thumb,R.drawable.error,R.drawable.error);
			viewHolder.title.setText(rsDo.title);
			viewHolder.fenlei.setText(rsDo.catname);
			// A vip of 1 shows the label; any other value hides it, clearing what a recycled row
			// showed.
			viewHolder.vip.setVisibility(rsDo.vip == 1 ? View.VISIBLE : View.GONE);
			viewHolder.state.setText("状态："+rsDo.typename);
			viewHolder.date.setText(rsDo.editdate);
		}
		// Set on every bind so the click listener, which reads the tag, gets this row's itemid.
		viewHolder.itemId = rsDo.itemid;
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
		int itemId;
	}
}
