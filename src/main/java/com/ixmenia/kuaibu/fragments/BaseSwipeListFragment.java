/*
 * Abstract paged-list fragment on SwipeXListView. Subclasses give the adapter (which receives the
 * list view), the request, the response class and an addAll that is told the page number.
 * onCreateView stores the screen width in the static deviceWidth, configures swiping from it, then
 * sends the first request. Refresh and load-more update pageNo and hasMore, then call requestData
 * after 2 seconds. Its callback computes the page count from pagetotal and hands the rows to
 * addAll. A dismissed row only triggers a redraw.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseSwipeListFragment extends BaseFragment implements SwipeXListView.IXListViewListener {
	/**
	 * 1-based page index. Load-more raises it, refresh resets it, and a failed later page rolls it
	 * back.
	 */
	private int pageNo = 1;

	private Handler mHandler;
	private SwipeXListView listView;

	protected BaseAdapter adaptor;

	/**
	 * False once the last page is reached, which stops requestData and disables load-more.
	 */
	private boolean hasMore = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_swipe_listview, container, false);
		listView = (SwipeXListView) view.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		adaptor = getAdaptor(listView);
		listView.setAdapter(adaptor);
		listView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		listView.setXListViewListener(this);
		// Must be set before reload(), which derives the left offset from it.
		deviceWidth = getDeviceWidth();
		reload();
		mHandler = new Handler();
		requestData();
		return view;
	}

	public abstract BaseAdapter getAdaptor(SwipeXListView listView);

	/**
	 * Static, so every instance shares the last measured width. It stays 0 until some instance has
	 * created its view.
	 */
	public static int deviceWidth;

	private int getDeviceWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	private void reload() {
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		// The offset is two thirds of the width: deviceWidth 1080 gives 1080 * 1 / 1.5 = 720
		// pixels.
		listView.setOffsetLeft((int) (deviceWidth * 1 / 1.5)); // left side offset
		listView.setAnimationTime(0); // Animation time
		listView.setSwipeOpenOnLongPress(false); // enable or disable SwipeOpenOnLongPress
	}

	public abstract XHttpRequest getRequest(int pageNo);

	public abstract Class responseClass();

	/**
	 * Receives the page number so subclasses can clear the adapter when page 1 arrives.
	 */
	public abstract void addAll(int pageNo, BaseAdapter adapter, BaseDo baseDo);

	public void requestData() {
		if (hasMore) {
			// Kept so a failure rolls pageNo back only if nothing else has changed it since this
			// request.
			final int requestedPage = pageNo;
			HttpHelper.request(getRequest(pageNo), responseClass(), new HttpHelper.Callback<BaseDo>() {
				@Override
				public void onSuccess(BaseDo gongYingDo) {
					// Assumes 20 rows per page: pagetotal 20 gives exactly 1 page, and 21 gives 2.
					int pagetotal = gongYingDo.page.pagetotal / 20;
					if (gongYingDo.page.pagetotal % 20 != 0) {
						pagetotal++;
					}
					if (pageNo >= pagetotal) {
						hasMore = false;
						listView.setPullLoadEnable(false);
					}
					addAll(pageNo, adaptor, gongYingDo);
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					// For example, a failed page 4 returns pageNo to 3 only while pageNo is still
					// 4. A refresh in between leaves it at 1.
					if (requestedPage > 1 && pageNo == requestedPage) {
						pageNo--;
					}
					// Wraps the toast so an exception from it, for example with no Activity
					// attached, is only logged.
					try {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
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
		// Reset before the delay so a load-more during the wait sees paging enabled from page 1.
		hasMore = true;
		pageNo = 1;
		listView.setPullLoadEnable(true);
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
			// After 2 seconds the request for the new page is sent, and the redraw and header
			// update follow at once without waiting for the response.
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

	/**
	 * Swipe callbacks. A front-view click defers to the base listener, and a dismiss redraws the
	 * adapter without removing any data here.
	 */
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			adaptor.notifyDataSetChanged();
		}
	}
}
