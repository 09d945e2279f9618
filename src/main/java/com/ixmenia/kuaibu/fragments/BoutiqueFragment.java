/*
 * Shows a keyword-filtered, paged list of shops fetched over HTTP with Retrofit in an XListView
 * that supports pull-to-refresh and load-more. The keyword arrives through getFragment's arguments
 * or through doRequestData, and both start again at page 1. requestData shows a loading dialog and
 * sends pageNo, pageSize and keyword. On success it replaces the adapter's items on page 1 or
 * appends them on later pages, and it updates hasMore and the list's load-more switch. Refresh and
 * load-more run requestData after a two-second Handler delay, and then onLoad clears the list's
 * progress state. The fields pageNo, hasMore and keyword are shared between these paths.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.BoutiqueDo;
import com.ixmenia.kuaibu.network.service.GetBoutiqueService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.ShopsListAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import in.srain.cube.util.CLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BoutiqueFragment extends BaseFragment implements XListView.IXListViewListener
{
	/**
	 * Used as the log tag when a request fails.
	 */
	private static final String TAG = BoutiqueFragment.class.getSimpleName();
	/**
	 * Counts from 1 and is compared with the rounded-up page count in the success callback.
	 */
	private int pageNo = 1;//当前页
	private int pageSize = 30;
	private ShopsListAdapter adapter;
	private XListView listView;
	/**
	 * While false, requestData does nothing until doRequestData or onRefresh sets it back to true.
	 */
	private boolean hasMore = true;
	private Handler mHandler;
	private String keyword = "";
	private TextView tv_result_less;
	private Mdialog loadingDialog;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_gongying, container, false);
		listView = (XListView) view.findViewById(R.id.listView);
		adapter = new ShopsListAdapter(getActivity());
		listView.setAdapter(adapter);
		tv_result_less = (TextView)view. findViewById(R.id.tv_result_less);
		tv_result_less.setVisibility(View.GONE);
		// Pull-to-load starts off and is switched on once a response shows more pages.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		// Reads the keyword that getFragment stored, with an empty string when the key is absent.
		keyword = getArguments().getString("keyword", "");
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Stores the keyword in the arguments Bundle so that onCreateView can read it back.
	 */
	public static BoutiqueFragment getFragment(String keyword)
	{
		BoutiqueFragment fragment = new BoutiqueFragment();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * Resetting the page and hasMore makes a new keyword start at page 1, so the adapter is
	 * cleared rather than appended to.
	 */
	public void doRequestData(String keyword){
		this.keyword = keyword;
		hasMore = true;
		pageNo = 1;
		requestData();
	}
	//请求网络数据
	private void requestData()
	{
		if (hasMore) {
			loadingDialog = new Mdialog(getActivity(), R.style.mFullHeightDialog);
			loadingDialog.getMtv().setText(R.string.search_dialog);
			loadingDialog.show();
			// The final local copy lets each callback dismiss the dialog it opened, even if a
			// later call replaces loadingDialog.
			final Mdialog dialog = loadingDialog;
			Map<String, String> data = new HashMap<String, String>();
			data.put("pageid", "" + pageNo);
			data.put("pagesize", "" + pageSize);
			data.put("keyword",keyword );
			RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://www.fabric-market.example/app/").setConverter(GsonUtils.createConverGson()).build();
			GetBoutiqueService service = restAdapter.create(GetBoutiqueService.class);
			service.getBoutique(data, new Callback<BoutiqueDo>() {
				@Override
				public void success(BoutiqueDo boutiqueDo, Response response) {
					if (boutiqueDo.result == 1) {
						// Treats pagetotal as an item count at pageSize per page, rounded up: 45 gives
						// 45 / 30 = 1, and the remainder 15 lifts it to 2 pages.
						int pagetotal = boutiqueDo.data.page.pagetotal / pageSize;
						if (boutiqueDo.data.page.pagetotal % pageSize != 0) {
							pagetotal++;
						}
						// With a rounded count of 2 pages, page 2 stops further loading and page 1
						// leaves load-more on.
						if (pageNo >= pagetotal) {
							hasMore = false;
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						// Only the first page replaces the list, and later pages append to it.
						if (pageNo == 1) {
							adapter.removeAll();
						}
						adapter.addAll(boutiqueDo.data.rslist);
						// An empty first page hides the list and shows the no-results text, and
						// any other result reverses that.
						if(boutiqueDo.data.rslist.size()==0 && pageNo == 1){
							tv_result_less.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							tv_result_less.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					} else {
						// Any result other than 1 shows the server's error text instead.
						Toast.makeText(getActivity(), boutiqueDo.error, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(getActivity(),error.getMessage(), Toast.LENGTH_SHORT).show();
					CLog.e(TAG,error.getMessage());
					dialog.dismiss();
				}
			});
		}
	}

	//加载完数据
	private void onLoad()
	{
		// Runs right after the request is sent, before its callback arrives, and stamps the
		// current time as the refresh time.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
	}

	//下拉刷新
	@Override
	public void onRefresh()
	{
		// Goes back to the first page so the success callback clears and refills the adapter.
		hasMore = true;
		pageNo = 1;
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				requestData();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	//加载更多数据
	@Override
	public void onLoadMore()
	{
		if (hasMore)
		{
			// The page number goes up before the delayed request, so the request asks for the next
			// page.
			pageNo++;
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					requestData();
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		}
		else
		{
			listView.setPullLoadEnable(false);
		}
	}
}
