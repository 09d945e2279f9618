/*
 * Keeps a list of purchase entries, filled by addAll, and draws each one from a single row layout
 * with two sections: a date header and an entry card. Outside search mode, initData carries on
 * from the last row already held. Pages appended one after another therefore add no second header
 * when a new page begins on the day the previous page ended. Rows are recycled, so getView shows
 * only the section for the current entry's kind. The click handler reads the itemId stored in the
 * row's holder at the moment of the tap.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.CaiGouRsDo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 采购信息列表适配器
 * Outside search mode a header entry (isTime true) goes before each run of entries that share an
 * editdate; in search mode the entries are listed as given.
 */
public class CaiGouAdaptor extends BaseAdapter {

	private Context mContext;
	private List<CaiGouRsDo> list = new ArrayList<CaiGouRsDo>();
	/**
	 * Fixed at construction; it alone decides which path addAll takes.
	 */
	private boolean isSearch = false;// 用于判断是否是搜索状态

	public CaiGouAdaptor(Context mContext, boolean isSearch){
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
		return position;
	}

	public void addAll(CaiGouRsDo[] rsDos){
		if(rsDos != null){
			if(isSearch){
				// No headers are added here, so each position maps straight to a given entry.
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
	public void removeAll(){
		// Because the list is replaced, the next initData finds no last row and starts the new
		// data with a header.
		list = new ArrayList<CaiGouRsDo>();
	}

	/**
	 * Compares each entry with the last row, so entries dated A, A, B give header A, A, A,
	 * header B, B.
	 */
	private void initData(CaiGouRsDo[] rsDos){
		CaiGouRsDo lRsDo = null;
		if(list.size() > 0)
			lRsDo = list.get(list.size()-1);
		for(int i=0;i<rsDos.length;i++){
			// The header is a new entry that copies only itemid and editdate. The equals call
			// needs each incoming entry to have a non-null editdate.
			if(lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)){
				CaiGouRsDo temp = new CaiGouRsDo();
				temp.itemid = rsDos[i].itemid;
				temp.editdate = rsDos[i].editdate;
				temp.isTime = true;
				list.add(temp);
			}
			list.add(rsDos[i]);
			// Only real entries are tracked here. A header always carries the same date as the
			// entry after it, so the comparison gives the same result either way.
			lRsDo = rsDos[i];
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_search_cai_gou, parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		CaiGouRsDo rsDo = list.get(position);

		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		// A recycled row may show the other kind of entry, so both sections are hidden first.
		viewHolder.relative_gy_time.setVisibility(View.GONE);
		viewHolder.relative_main.setVisibility(View.GONE);

		// Set for both kinds of entry, but it is seen only in the header section.
		viewHolder.txt_gy_time.setText(rsDo.editdate);
		if(rsDo.isTime){
			viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
			// Drops the listener a recycled entry row may still carry, so tapping a date opens
			// nothing.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			// Only a header at position 0 can be relabelled. For example, if the first header's
			// date equals today's "yyyy-MM-dd", it shows the gy_time_new text; later headers for
			// today keep the date.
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
					ViewHolder viewHolder = (ViewHolder) v.getTag();
					// 点击跳转到采购详情
					Intent intent = new Intent(v.getContext(), CaiGouXiangQingActivity.class);
					// Needed because startActivity is called on mContext, which may not be an
					// activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("itemid", viewHolder.itemId);
					mContext.startActivity(intent);
				}
			});

			NetImageHelper.setImageUrl(viewHolder.pic,rsDo.thumb,R.drawable.error,R.drawable.error);
			viewHolder.title.setText(rsDo.title);
			viewHolder.title_label.setVisibility(rsDo.vip == 1 ? View.VISIBLE : View.GONE);
			viewHolder.cycleDay.setText("供应周期："+rsDo.today+"天");
			viewHolder.amount.setText("采购数量："+rsDo.amount+rsDo.unit);
			viewHolder.state.setText("状态："+rsDo.typename);
			viewHolder.date.setText(rsDo.editdate);

			// An empty voice_path hides the sound bar; otherwise a click plays the voice note.
			if(rsDo.voice_path == null || "".equals(rsDo.voice_path)){
				viewHolder.relative_sound.setVisibility(View.GONE);
			}else{
				viewHolder.relative_sound.setVisibility(View.VISIBLE);
				viewHolder.sound_second.setText(rsDo.voice_seconds+"s");
				// Each bind creates a new listener. The static isPlaying and currentPlayListener
				// fields in that class keep a single note playing across all rows.
				viewHolder.relative_sound.setOnClickListener(new CaiGouVoicePlayClickListener("http://www.fabric-market.example"+rsDo.voice_path,mContext,viewHolder.voice_playing));
			}
		}

		// Also set for headers, whose itemid is copied from the entry that follows them.
		viewHolder.itemId = rsDo.itemid;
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
		int itemId;

		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}
	}
}
