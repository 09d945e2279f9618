/*
 * Shows a list of system messages, each row giving a title, a time and a dot whose visibility
 * follows the message's isRead flag. Rows reuse inflated views through a Holder stored as the view
 * tag. Tapping a row body while isRead is set lowers the stored count of the MessageCount record
 * named "syslist" by one, clears the flag, saves the message through the shared DbUtils and hides
 * the dot. Every tap then opens SysMessageDetails with the title as "content". The list handed to
 * the constructor is the same list that addAll appends to.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.SysMessageDetails;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.SystemMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息adapter
 * 
 */
public class SysMessageAdapter extends BaseAdapter {
	private Context context;// 本地上下文
	private List<SystemMessages> list;// 记录list
	/**
	 * One database handle taken from the application when the class loads, shared by every
	 * instance for the click handling.
	 */
	private static final DbUtils db = glApplication
			.getDbUtils();

	public SysMessageAdapter(Context context, List<SystemMessages> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends into the list given to the constructor, so the caller's list grows too; a null
	 * argument is ignored and triggers no refresh.
	 */
	public void addAll(List<SystemMessages> listMessage) {
		if (listMessage != null) {
			for (SystemMessages messages : listMessage) {
				this.list.add(messages);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in a fresh empty list without notifying, so the view is redrawn only at the next
	 * notifyDataSetChanged, for example from addAll.
	 */
	public void removeAll() {
		list = new ArrayList<SystemMessages>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a new row is inflated and searched for its views; a recycled row brings its Holder
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_system_message,
					null);
			holder = new Holder();
			holder.messageImg = (ImageView) convertView
					.findViewById(R.id.message_img);
			holder.messageDot = (ImageView) convertView
					.findViewById(R.id.message_unread_dot);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.messageBody = (LinearLayout) convertView
					.findViewById(R.id.ll_sys_message_body);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final SystemMessages message = list.get(position);
		holder.titleView.setText(message.title);
		holder.timeView.setText(message.adddate);
		try {
			// Set on every bind because a recycled row still carries the dot state of the row it
			// last showed.
			if(message.isRead){
				holder.messageDot.setVisibility(View.VISIBLE);
			} else {
				holder.messageDot.setVisibility(View.INVISIBLE);
			}
			
			// Final copy so the listener can hide the dot of this row.
			final Holder holder1 = holder;
			holder.messageBody.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(message.isRead){
							// Because the flag is cleared right after, tapping the same message
							// twice lowers the count only once.
							MessageCount mCount = db.findFirst(Selector.from(MessageCount.class).where("name", "=","syslist"));
							mCount.count--;
							db.saveOrUpdate(mCount);
							list.get(position).isRead = false;
							db.saveOrUpdate(list.get(position));
							holder1.messageDot.setVisibility(View.INVISIBLE);
						}
						// Reached on every tap, whether or not the flag was set.
						Intent intent = new Intent(context, SysMessageDetails.class);
						intent.putExtra("content", message.title);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class Holder {
		ImageView messageImg;
		ImageView messageDot;
		TextView titleView;
		TextView timeView;
		LinearLayout messageBody;
	}
}
