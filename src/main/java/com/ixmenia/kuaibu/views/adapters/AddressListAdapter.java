package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.address.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery address list: receiver, phone, area and address, with a mark on the default address.
 * The rows are copied, so remove(position) changes only this adapter's list.
 */
public class AddressListAdapter extends BaseAdapter {

	private Context context;
	private List<Address> list = new ArrayList<Address>();

	public AddressListAdapter(Context context, List<Address> items) {
		this.context = context;
		if (items != null) {
			list.addAll(items);
		}
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.trade_item_address, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.trade_address_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.trade_address_mobile);
			holder.address = (TextView) convertView.findViewById(R.id.trade_address_detail);
			holder.isMain = (TextView) convertView.findViewById(R.id.trade_address_default);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Address address = list.get(position);
		holder.name.setText(address.truename);
		holder.mobile.setText(address.mobile);
		// The area text may be absent; the street address is shown alone then.
		holder.address.setText((address.area == null ? "" : address.area) + address.address);
		// ismain 1 marks the default address.
		holder.isMain.setVisibility(address.ismain == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class Holder {
		TextView name;
		TextView mobile;
		TextView address;
		TextView isMain;
	}
}
