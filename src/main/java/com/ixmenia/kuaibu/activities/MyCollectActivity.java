/*
 * Pages through the favourites using the XListView's pull-to-refresh and load-more callbacks.
 * pageNo and hasMore are shared by requestData, its callbacks, onRefresh and onLoadMore. A refresh
 * resets to page 1, and a successful page 1 clears the list before appending; load-more increments
 * pageNo before the request, and a failure rolls it back. onLoad ends both spinners and stamps the
 * refresh time after every response.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.mycollect.CollectRsDo;
import com.ixmenia.kuaibu.network.model.mycollect.MyCollectDo;
import com.ixmenia.kuaibu.network.model.mycollect.MyCollectRequest;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 我的收藏: the products the user added to the favourites, newest first, 20 a page. A row opens
 * the product's detail page.
 */
public class MyCollectActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private CollectAdapter adapter;
	/**
	 * 1-based page number of the latest request.
	 */
	private int pageNo = 1;
	/**
	 * Becomes false once the last page has arrived; requestData then sends nothing until a
	 * refresh.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_my_collect);
		finish(R.id.head_title_left);
		listView = (XListView) findViewById(R.id.listView);
		adapter = new CollectAdapter();
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the list's header view.
				CollectRsDo item = (CollectRsDo) parent.getItemAtPosition(position);
				if (item != null) {
					Intent intent = new Intent(MyCollectActivity.this, ProductDetailActivity.class);
					intent.putExtra("product_id", String.valueOf(item.itemid));
					startActivity(intent);
				}
			}
		});
		requestData();
	}

	private void requestData() {
		if (!hasMore) {
			return;
		}
		MyCollectRequest request = new MyCollectRequest();
		request.setParams(pageNo);
		// Captured so a failure undoes only its own increment, and not after a refresh has since
		// reset pageNo.
		final int requestedPage = pageNo;
		HttpHelper.request(request, MyCollectDo.class, new HttpHelper.Callback<MyCollectDo>() {
			@Override
			public void onSuccess(MyCollectDo result) {
				// pagetotal is the record count; 20 per page, rounded up.
				int pagetotal = result.page.pagetotal / 20;
				// Example: 45 records give 45 / 20 = 2 with remainder 5, so 3 pages; 40 records
				// give exactly 2.
				if (result.page.pagetotal % 20 != 0) {
					pagetotal++;
				}
				// Reaching or passing the last page, including 0 pages when there are no records,
				// turns load-more off.
				if (pageNo >= pagetotal) {
					hasMore = false;
					listView.setPullLoadEnable(false);
				}
				// Page 1 replaces the list, so a refresh does not duplicate rows.
				if (pageNo == 1) {
					adapter.list.clear();
				}
				if (result.rslist != null) {
					adapter.list.addAll(Arrays.asList(result.rslist));
				}
				adapter.notifyDataSetChanged();
				onLoad();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				showShortToast(msg);
				// Example: loading page 3 fails, pageNo goes back to 2, and the next load-more
				// asks for page 3 again; a failed page 1 leaves pageNo at 1.
				if (requestedPage > 1 && pageNo == requestedPage) {
					pageNo--;
				}
				onLoad();
			}
		});
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The text, trailing spaces included, is what the list header shows as the last refresh
		// time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		listView.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		// A refresh makes more pages possible again, undoing what the last page had turned off.
		hasMore = true;
		listView.setPullLoadEnable(true);
		requestData();
	}

	@Override
	public void onLoadMore() {
		if (hasMore) {
			pageNo++;
			requestData();
		} else {
			// No request when the last page is already loaded; the footer is just turned off.
			listView.setPullLoadEnable(false);
		}
	}

	private class CollectAdapter extends BaseAdapter {
		/**
		 * Filled directly by the request callbacks in the activity.
		 */
		private List<CollectRsDo> list = new ArrayList<CollectRsDo>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CollectRsDo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyCollectActivity.this).inflate(R.layout.search_item_chan_ping, parent, false);
			}
			CollectRsDo item = list.get(position);
			// The error drawable is used both while loading and when the load fails; every field
			// is set again because rows are recycled.
			NetImageHelper.setImageUrl((NetworkImageView) convertView.findViewById(R.id.search_product_pic), item.thumb,
					R.drawable.error, R.drawable.error);
			((TextView) convertView.findViewById(R.id.search_product_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.search_product_price)).setText("¥" + item.price);
			((TextView) convertView.findViewById(R.id.search_product_catname)).setText("分类：" + item.catname);
			((TextView) convertView.findViewById(R.id.search_product_date)).setText(item.adddate);
			return convertView;
		}
	}
}
