/*
 * Feeds the purchase list. Outside search mode it groups entries by editdate: before the first
 * entry of each new date it inserts a header copy, marked isTime, that carries only that date and
 * itemid. In search mode entries are appended with no headers. Headers and entries share one row
 * layout, and getView shows one of its two blocks. Tapping an entry opens CaiGouXiangQingActivity
 * with the entry's numeric item id, and entries with a voice path show a play control.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.CaiGouRsDo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 我的采购页面适配器
 */
public class BuyMessageAdapter  extends BaseAdapter {
	
	private Context mContext;
	private List<CaiGouRsDo> list = new ArrayList<CaiGouRsDo>();
	/**
	 * Set once in the constructor; it decides whether add and addAll insert date headers.
	 */
	private boolean isSearch = false;
	private SwipeListView mSwipeListView;
	
	public BuyMessageAdapter(Context mContext, boolean isSearch){
		this.mContext = mContext;
		this.isSearch = isSearch;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CaiGouRsDo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever headers or rows are added or the list is
		// cleared.
		return position;
	}
	
	public void addAll(List<CaiGouRsDo> rsDos){
		if(isSearch){
			list.addAll(rsDos);
		}else{
			initData(rsDos);
		}
		notifyDataSetChanged();
    }
	
	public void add(CaiGouRsDo rsDo){
		if(isSearch){
			list.add(rsDo);
		}else{
			initData(rsDo);
		}
		notifyDataSetChanged();
    }
	
	public void removeAll(){
		// Because the list is replaced, date grouping starts over and the next added entry gets a
		// header.
		list = new ArrayList<CaiGouRsDo>();
		notifyDataSetChanged();
    }
	
	private void initData(CaiGouRsDo rsDo){
		if(list == null)
			list = new ArrayList<CaiGouRsDo>();
		CaiGouRsDo lRsDo = null;
		// The last element may be a header, but a header has the same editdate as its entries, so
		// the comparison still holds.
		if(list.size() > 0)
			lRsDo = list.get(list.size()-1);
			
		// Example: the list ends with an entry dated A. Adding another A appends only the entry;
		// adding B appends a B header, then the entry.
		if(lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)){
			CaiGouRsDo temp = new CaiGouRsDo();
			temp.itemid = rsDo.itemid;
			temp.editdate = rsDo.editdate;
			temp.isTime = true;
			list.add(temp);
		}
		list.add(rsDo);
		
		notifyDataSetChanged();
	}
	
	/**
	 * @describe 对数据进行初始化处理
	 */
	private void initData(List<CaiGouRsDo> rsDos){
		if(rsDos != null && rsDos.size() > 0){
			CaiGouRsDo lRsDo = null;
			if(list.size() > 0)
				lRsDo = list.get(list.size()-1);
			
			for(int i=0;i<rsDos.size();i++){
				if(lRsDo == null || !rsDos.get(i).editdate.equals(lRsDo.editdate)){
					CaiGouRsDo temp = new CaiGouRsDo();
					temp.itemid = rsDos.get(i).itemid;
					temp.editdate = rsDos.get(i).editdate;
					temp.isTime = true;
					list.add(temp);
				}
				list.add(rsDos.get(i));
				lRsDo = rsDos.get(i);
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is attached once for each new view and reused when the view is recycled.
		if (convertView==null) {
			convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_search_cai_gou, parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
        }
		CaiGouRsDo rsDo = list.get(position);
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// Both blocks are hidden first because a recycled view may still show the other kind of
		// row.
		viewHolder.relative_gy_time.setVisibility(View.GONE);
		viewHolder.relative_main.setVisibility(View.GONE);
		
		viewHolder.txt_gy_time.setText(rsDo.editdate);
		if(rsDo.isTime){
			viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
			// Taps on headers are disabled because a recycled view may still hold an entry's click
			// listener; setting a listener later makes it clickable again.
			convertView.setClickable(false);
			// Only a header at the top of the list is compared with today's date; when they match,
			// the label text replaces the date.
			if(position == 0){
				String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
				if(nowTime.equals(rsDo.editdate)){
					viewHolder.txt_gy_time.setText(mContext.getString(R.string.gy_time_new));
				}
			} 
		}else{
			viewHolder.relative_main.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The holder's itemId is set at the end of getView. Removing ".0" makes text
					// such as 12.0 parse as 12.
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					int id = Integer.valueOf(viewHolder.itemId.replace(".0",""));
					Intent intent = new Intent(v.getContext(), CaiGouXiangQingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("itemid", id);
					mContext.startActivity(intent);
				}
			});
			
			NetImageHelper.setImageUrl(viewHolder.pic,rsDo.thumb,R.drawable.error,R.drawable.error);
			viewHolder.title.setText(rsDo.title);
			viewHolder.cycleDay.setText("供应周期："+rsDo.today+"天");
			viewHolder.amount.setText("采购数量："+rsDo.amount+"米");
			viewHolder.state.setText("状态："+rsDo.typename);
	        viewHolder.date.setText(rsDo.editdate);
			
	        // An empty voice_path hides the sound block. Otherwise the block shows the length in
	        // seconds, and a tap plays the audio at voice_path appended to a fixed base URL.
	        if("".equals(rsDo.voice_path)){
	        	viewHolder.relative_sound.setVisibility(View.GONE);
	        }else{
	        	viewHolder.relative_sound.setVisibility(View.VISIBLE);
	        	viewHolder.sound_second.setText(rsDo.voice_seconds+"s");
		        viewHolder.relative_sound.setOnClickListener(new CaiGouVoicePlayClickListener("http://www.fabric-market.example"+rsDo.voice_path,mContext,viewHolder.voice_playing));
	        }
		}
		
		// Set for both kinds of row, so the click handler reads the id of the row currently bound
		// to this view.
		viewHolder.itemId = ""+rsDo.itemid;
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(R.id.pic) NetworkImageView pic;
		@ViewInject(R.id.title) TextView title;
		@ViewInject(R.id.title_label) ImageView title_label;
		@ViewInject(R.id.cycleDay) TextView cycleDay;
		@ViewInject(R.id.amount) TextView amount;
		@ViewInject(R.id.state) TextView state;
		@ViewInject(R.id.date) TextView date;
		@ViewInject(R.id.relative_gy_time) RelativeLayout relative_gy_time;
		@ViewInject(R.id.txt_gy_time) TextView txt_gy_time;
		@ViewInject(R.id.relative_main) RelativeLayout relative_main;
		@ViewInject(R.id.rl_sound) RelativeLayout relative_sound;
		@ViewInject(R.id.sound_second) TextView sound_second;
		@ViewInject(R.id.iv_voice_playing) ImageView voice_playing;
		String itemId;
		
		public ViewHolder(View view){
			// ViewUtils.inject fills each @ViewInject field with the view found by that id in the
			// row.
			ViewUtils.inject(this, view);
		}
	}
}
