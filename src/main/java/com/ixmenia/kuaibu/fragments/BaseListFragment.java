/*
 * Abstract paged-list fragment on XListView. Subclasses supply the adapter, the request for a
 * page, the response class and how rows are added. onCreateView builds the list and sends the
 * first request. onRefresh and onLoadMore adjust pageNo and hasMore, then call requestData after 2
 * seconds. requestData sends the request through HttpHelper, and its callback turns pagetotal into
 * a page count and passes the parsed response to addAll.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseListFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Protected so subclasses can see which page is loading, since addAll is not given a page
	 * number.
	 */
	protected int pageNo = 1;

	private Handler mHandler;
	private XListView listView;

	protected BaseAdapter adaptor;

	private boolean hasMore = true;
	private boolean isLoading = false;
	/**
	 * Set just after onCreateView has sent the first request; isCreated() exposes it.
	 */
	private boolean isCreated = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gongying, container, false);
		listView = (XListView)view.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		adaptor = getAdaptor();
		listView.setAdapter(adaptor);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		requestData();
		isCreated = true;
		return view;
	}

	public abstract BaseAdapter getAdaptor();

	/**
	 * Lets callers re-enable requestData after paging reached the end. It changes neither pageNo
	 * nor the list's load-more state.
	 */
	public void resetHasMore() {
		this.hasMore = true;
	}

	public boolean isCreated() {
		return this.isCreated;
	}


	public abstract XHttpRequest getRequest(int pageNo);

	public abstract Class responseClass();

	public abstract void addAll(BaseAdapter adapter, BaseDo baseDo);

	public void requestData() {
		if (hasMore) {
			// Captured so a failure can tell whether pageNo still points at the page this request
			// asked for.
			final int requestPage = pageNo;
			HttpHelper.request(getRequest(pageNo), responseClass(), new HttpHelper.Callback<BaseDo>() {
				@Override
				public void onSuccess(BaseDo gongYingDo) {
					// Assumes 20 rows per page: pagetotal 41 gives 41/20 = 2, and the remainder
					// raises it to 3 pages.
					int pagetotal = gongYingDo.page.pagetotal / 20;
					if (gongYingDo.page.pagetotal % 20 != 0) {
						pagetotal++;
					}
					if (pageNo >= pagetotal) {
						hasMore = false;
						listView.setPullLoadEnable(false);
					}
					addAll(adaptor, gongYingDo);
					isLoading = false;
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					// Rolls pageNo back only if nothing has moved it since the request was sent.
					// For example, a failed page 3 goes back to 2 only while pageNo is still 3.
					if (requestPage > 1 && pageNo == requestPage) {
						pageNo--;
					}
					// Guards the toast so an exception from it, for example with no Activity
					// attached, is only logged.
					try {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						isLoading = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		listView.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		hasMore = true;
		listView.setPullLoadEnable(true);

		// After the delay the request is sent, and the redraw and onLoad run as soon as
		// requestData returns, before the response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestData();
				adaptor.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		if (hasMore) {
			pageNo++;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestData();
					adaptor.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		} else {
			listView.setPullLoadEnable(false);
		}
	}
}
