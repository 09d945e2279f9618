/*
 * Lists SetType entries as rows whose text is each entry's mContent, which setText(int) treats as
 * a string resource id. Each call inflates a new row and picks a background selector by position,
 * so the rows look like one rounded group. A lone row is fully rounded, the first and last rows
 * get top and bottom shapes, and middle rows get a plain rectangle.
 */
package com.ixmenia.kuaibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

public class SZAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	SetType[] types;
	Context mContext;

	/**
	 * This constructor leaves types unset, but getCount and getView read the array.
	 */
	public SZAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public SZAdapter(Context context, SetType[] bean) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.types = bean;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.item, null);
		TextView tv = (TextView) v.findViewById(R.id.text);
		ImageView iv = (ImageView) v.findViewById(R.id.triangle);
		tv.setText(types[position].mContent);
		// With three rows, positions 0, 1 and 2 get the top, rect and bottom selectors; with two
		// rows, position 1 is the last and gets the bottom one.
		if (types.length == 1) {
			setBackgroundDrawable(v, R.drawable.list_round_selector);
		} else if (types.length == 2) {
			if (position == 0) {
				setBackgroundDrawable(v, R.drawable.list_top_selector);
			} else if (position == types.length - 1) {
				setBackgroundDrawable(v, R.drawable.list_bottom_selector);
			}
		} else if (position == 0) {
			setBackgroundDrawable(v, R.drawable.list_top_selector);
		} else if (position == types.length - 1) {
			setBackgroundDrawable(v, R.drawable.list_bottom_selector);
		} else {
			setBackgroundDrawable(v, R.drawable.list_rect_selector);
		}
		return v;
	}

	private void setBackgroundDrawable(View view, int resID) {
		view.setBackgroundDrawable(mContext.getResources().getDrawable(resID));
	}
}
