/*
 * Shows a paged list of supply or purchase items in an XListView and loads each page through
 * HttpHelper. onCreateView reads the fragment arguments and calls initData, which takes the
 * keyword and category from the application object, requests the first page and installs a scroll
 * listener that requests the next page near the end. requestData picks the request type, and its
 * callback clears the adapter on page 1, appends the results, and stops paging once pageNo reaches
 * the page count. pageNo, hasMore and isLoading are shared by the scroll, pull-to-refresh and
 * load-more paths.
 */
package com.ixmenia.kuaibu.app.fragment;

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
import com.ixmenia.kuaibu.app.adaptor.TuanGouAdapter;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.net.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.net.model.gongying.GongYingRequest;
import com.ixmenia.kuaibu.ui.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TuanGouFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView listView;
	private TuanGouAdapter adapter;
	private Handler mHandler;
	private int pageNo = 1;
	private boolean hasMore = true;
	/**
	 * Set in requestData and cleared in either callback, so the scroll listener does not start a
	 * second page while one is outstanding.
	 */
	private boolean isLoading = false;
	private String KEYWORD="";//关键字
	/**
	 * initData overwrites the argument value: it becomes true when the application keyword or
	 * category is non-empty.
	 */
	private boolean me;//是否按关键字或类别请求
    private String catId="";//类别id
    private int  typeId;//类型id

    private final static int CAI_GOU=1;//采购接口
    private int requestType;//请求类型

    //以下变量只从getArguments读取，之后不再改变
    private String mKeyword="";
    
    private String mCatId="";
    
    private int userId;//用户id
    private int vip;//是否为vip用户
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tuangou, container, false);
		mHandler=new Handler();
		listView=(XListView) view.findViewById(R.id.listView);

		listView.setPullLoadEnable(true);

		adapter = new TuanGouAdapter(getActivity());
		listView.setAdapter(adapter);
        try {
            // Any exception here, including a missing arguments bundle, is caught and printed;
            // initData then never runs, so nothing is requested. A missing "typeid" reads as 0.
            typeId=getArguments().getInt("typeid");
            requestType=getArguments().getInt("requestType", -1);
            vip=getArguments().getInt("vip", 0);

            mKeyword=getArguments().getString("keyword","");
            mCatId=getArguments().getString("catid", "");
            Log.i("fangjie", "mCatId:" + mCatId);
            me=getArguments().getBoolean("me", false);

            userId=getArguments().getInt("userid",0);
		    initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

		return view;
	}
	
	private void initData(){
		vip=getArguments().getInt("vip", 0);

		glApplication app = glApplication.getAppContext();
		// Paging restarts from page 1 only when the application keyword or category differs from
		// the values last copied into this fragment.
		if (!KEYWORD.equals(app.keyword) || !catId.equals(app.catId)) {
			hasMore = true;
			pageNo = 1;
		}
		KEYWORD = app.keyword;
		catId = app.catId;
		// The field belongs to this instance, and initData sets it.
		me =  ((!TextUtils.isEmpty(KEYWORD)) || (!TextUtils.isEmpty(catId)) )? true : false;
		
		requestData();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

                        // Fires once the last visible position reaches the adapter count. For
                        // example, with 20 items loaded and position 20 visible, pageNo becomes 2
                        // and that page is requested. onScroll repeats the same test.
                        if (!isLoading && hasMore && adapter.getCount() > 0 && view.getLastVisiblePosition()>=adapter.getCount()){//滑倒最后一个
                            pageNo++;
                            requestData();
                        }

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
                if (!isLoading && hasMore && adapter.getCount() > 0 && view.getLastVisiblePosition()>=adapter.getCount()){//滑倒最后一个
                    pageNo++;
                    requestData();
                }
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();

	}
    /**
     * @param typeid 类型id，小于0时不写入参数
     * @return TuanGouFragment
     */
	public static TuanGouFragment getFragment(int typeid){
		TuanGouFragment tuanGouFragment=new TuanGouFragment();
		Bundle bundle=new Bundle();
		// A negative typeid leaves the key out, so onCreateView reads 0.
		if (typeid>=0) {
		    bundle.putInt("typeid", typeid);
		}
		
		tuanGouFragment.setArguments(bundle);
		return tuanGouFragment;
	}
    /**
     * @param typeid 类型id，小于0时不写入参数
     * @param catId 类别Id
     * @return TuanGouFragment
     */
    public static TuanGouFragment getFragment(int typeid,String catId){
        TuanGouFragment tuanGouFragment=new TuanGouFragment();
        Bundle bundle=new Bundle();
        if (typeid>=0) {
            bundle.putInt("typeid", typeid);
        }

        // An empty category is not stored, so onCreateView falls back to "".
        if(!catId.equals("")){
            bundle.putString("catid", catId);
        }

        tuanGouFragment.setArguments(bundle);
        return tuanGouFragment;
    }
	private void requestData() {
		if (hasMore) {
			isLoading = true;

            XHttpRequest xHttpRequest;
            // requestType 1 sends a purchase request that ignores the filters. Otherwise, when me
            // is false, the keyword and category come from the arguments; when it is true, the
            // application values and userId are sent.
            if (requestType == CAI_GOU)
            {

                xHttpRequest =new CaiGouRequest(pageNo,vip,"");
            } else
                if (!me) {
                xHttpRequest =new GongYingRequest(pageNo, typeId, mKeyword, vip, mCatId);
			}
            else {
                xHttpRequest = new GongYingRequest(pageNo, KEYWORD, catId, vip, typeId, userId);
            }


			HttpHelper.request(xHttpRequest, GongYingDo.class,
					new HttpHelper.Callback<GongYingDo>() {
						@Override
						public void onSuccess(
								GongYingDo gongYingDo) {

                            Log.i("debug", gongYingDo.page.pageid + "       " + gongYingDo.page.pagetotal);
                            // pagetotal is split into pages of 20, rounded up. For example, 45
                            // gives 2 with remainder 5, so 3 pages, and paging stops after page 3.
                            // A pagetotal of 0 gives 0 pages, so page 1 ends paging.
                            int PageCount = gongYingDo.page.pagetotal / 20;

                            if (gongYingDo.page.pagetotal % 20 != 0){
                                PageCount++;
                            }

                            if( pageNo >= PageCount){

                                hasMore = false;
                                listView.setPullLoadEnable(false);
                            }
                            // Page 1 replaces the list, so a refresh does not duplicate rows.
                            if (pageNo==1) {
                                adapter.removeAll();//第一页时清空旧数据
                            }
                            adapter.addAll(gongYingDo.rslist);
                            isLoading = false;
						}

						@Override
						public void onFailure(int errorCode,
								String msg) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
							}
							// Undoes the increment made before the request, so the same page is
							// asked for again; page 1 is never decremented.
							if (pageNo > 1) {
								pageNo--;
							}
							isLoading=false;
						}
					});
		}
	}
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stops the header and footer animations and shows the current time as the last refresh
		// time.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		listView.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh() {
		// After a 2-second delay, paging is reset and pull-load re-enabled. onLoad runs right
		// after the request is sent, not when it returns.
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

		// pageNo is advanced before the delayed request; once no pages remain, the footer is
		// disabled instead.
		if (hasMore) {
			pageNo++;

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestData();
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		} else {
			listView.setPullLoadEnable(false);
		}

	}
}
