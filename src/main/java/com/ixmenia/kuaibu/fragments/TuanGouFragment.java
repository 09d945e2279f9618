/*
 * Shows a paged list of supply or purchase listings loaded through HttpHelper and appended to a
 * TuanGouAdapter. onCreateView reads its filters from the arguments Bundle, and initData adds the
 * keyword and category held by the application object. requestData picks the request type from
 * those filters and loads the current pageNo. pageNo, hasMore and isLoading are shared by
 * pull-to-refresh, which starts over at page 1, load-more, which moves to the next page, and the
 * scroll listener.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.network.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.network.model.gongying.GongYingRequest;
import com.ixmenia.kuaibu.views.adapters.TuanGouAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TuanGouFragment extends BaseFragment implements XListView.IXListViewListener{

	private XListView listView;
	private TuanGouAdapter adapter;
	private Handler mHandler;

	/**
	 * Membership level passed to every request; read from the arguments, defaulting to 0.
	 */
	private int vip;

	/**
	 * 1-based page to load next. Page 1 replaces the adapter's contents, and later pages are
	 * appended.
	 */
	private int pageNo = 1;

	/**
	 * Becomes false once the last page has loaded; only a refresh sets it back to true.
	 */
	private boolean hasMore = true;

	/**
	 * True while a request is in flight, so the scroll listener doesn't start another request.
	 */
	private boolean isLoading = false;


	/**
	 * requestType value that selects the purchase request; any other value selects the supply
	 * request.
	 */
	private static final int CAI_GOU = 1;

	private int requestType;
	
	/**
	 * KEYWORD and catId come from the application object, while mKeyword and mCatId come from the
	 * arguments; each pair feeds a different request form.
	 */
	private String KEYWORD = "";
	private String catId = "";
	
	private String mKeyword = "";
	private String mCatId = "";
	private int typeId;

	/**
	 * Chooses the request form. initData overwrites the argument value: it is true when the
	 * application keyword or category is non-empty.
	 */
	private static boolean me = false;

	private int userId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tuangou, container, false);
		mHandler = new Handler();
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        
		adapter = new TuanGouAdapter(getActivity());
		listView.setAdapter(adapter);

		try {
			// A missing Bundle throws here and skips initData, leaving the list empty. typeid
			// reads as -1 (all types) when getFragment was given a negative value.
			typeId = getArguments().getInt("typeid", -1);
			requestType = getArguments().getInt("requestType", -1);
			vip = getArguments().getInt("vip", 0);
			mKeyword = getArguments().getString("keyword", "");
			mCatId = getArguments().getString("catid", "");
			Log.i("dev_user", "mCatId:" + mCatId);
			me = getArguments().getBoolean("me", false);
			userId = getArguments().getInt("userid", 0);

			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Paging restarts when the application's keyword or category differs from the values used last
	 * time.
	 */
	private void initData(){
		vip = getArguments().getInt("vip", 0);
		glApplication app = glApplication.getAppContext();

		if(!KEYWORD.equals(app.keyword)||!catId.equals(app.catId)){
			this.hasMore = true;
			this.pageNo = 1;
		}

		KEYWORD = app.keyword;
		catId = app.catId;
		me = (TextUtils.isEmpty(KEYWORD) && TextUtils.isEmpty(catId))?false:true;


		requestData();

		// More is loaded from both scroll callbacks, and only when no request is pending and the
		// last visible position is past the adapter's count plus 4.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(!isLoading && view.getLastVisiblePosition() > adapter.getCount()+4)
					requestData();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isLoading && view.getLastVisiblePosition() > adapter.getCount()+4)
					requestData();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A negative typeid is left out of the Bundle, so the fragment reads -1 for it.
	 */
	public static TuanGouFragment getFragment(int typeid) {
		TuanGouFragment fragment = new TuanGouFragment();
		Bundle args = new Bundle();
		if (typeid >= 0)
			args.putInt("typeid", typeid);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static TuanGouFragment getFragment(int typeid, String catId) {
		TuanGouFragment fragment = new TuanGouFragment();
		Bundle args = new Bundle();
		if (typeid >= 0)
			args.putInt("typeid", typeid);

		// catId must not be null, since equals is called on it; an empty string leaves it out of
		// the Bundle.
		if (!catId.equals(""))
			args.putString("catid", catId);

		fragment.setArguments(args);
		return fragment;
	}

	
	private void requestData() {
		if(this.hasMore){
			isLoading = true;
			XHttpRequest dataRequest = null;
			
			// The purchase request ignores the keyword, category and type filters.
			if(requestType==CAI_GOU){
				dataRequest = new CaiGouRequest(pageNo, vip, "");
				
			}else{
				if(!me)
					dataRequest = new GongYingRequest(pageNo, typeId, mKeyword, vip, mCatId);
				else{
					dataRequest = new GongYingRequest(pageNo, KEYWORD, catId, vip, typeId, userId);
				}
			}
			
			HttpHelper.request(dataRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {

				@Override
				public void onSuccess(GongYingDo gongYingDo) {
					Log.i("debug", gongYingDo.page.pageid + "       " + gongYingDo.page.pagetotal);
					// 每页20条，计算总页数
					int totalNum = gongYingDo.page.pagetotal /20;
					// Rounds up to whole pages of 20. Example: a pagetotal of 45 gives 45/20 = 2,
					// and the remainder 5 makes it 3 pages, so loading stops after page 3.
					if(gongYingDo.page.pagetotal % 20 != 0) totalNum = totalNum + 1;
					if(pageNo >= totalNum){
						hasMore = false;
						listView.setPullLoadEnable(false);
					}
					if(pageNo == 1){
						adapter.removeAll();
					}
					adapter.addAll(gongYingDo.rslist);
					isLoading = false;
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					if(getActivity() != null)
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					// Steps back the page that onLoadMore advanced, so the same page is asked for
					// again next time.
					if(pageNo > 1) pageNo--;
					isLoading = false;
				}
			});
		}
		
	}
	
	/**
	 * Stops both list spinners and shows the current time as the last refresh time.
	 */
	private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }
	
	
	
	@Override
	public void onRefresh() {
        // Restarts paging at page 1. onLoad stops
        // the spinners as soon as the request is sent.
        mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	pageNo = 1;
                	hasMore = true;
                	listView.setPullLoadEnable(true);
                	requestData();
                        adapter.notifyDataSetChanged();
                        onLoad();
                }
        }, 2000);
		
	}

	@Override
	public void onLoadMore() {
		if(hasMore){
			// The page advances before the 2000 ms delay; if the request fails, onFailure undoes
			// it.
			pageNo++;
	        mHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	requestData();
	                        adapter.notifyDataSetChanged();
	                        onLoad();
	                }
	        }, 2000);
		}else{
			// With no pages left, only the load-more footer is turned off and no request is sent.
			listView.setPullLoadEnable(false);
		}
		
		
	}

}
