/*
 * Lists products for a user in a pull-to-refresh XListView, with ChanPingAdaptor holding the rows
 * and this fragment acting as the list's refresh and load-more listener. pageNo, hasMore and the
 * pull-load switch are shared state: onLoadMore advances pageNo before the delayed request, and
 * onRefresh resets to page 1. The response callbacks clear the list on page 1, append otherwise,
 * and undo the advance on failure. onLoad closes whichever spinner is showing after every
 * response.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.chanping.ChanPingDo;
import com.ixmenia.kuaibu.network.model.product.ProductRequest;
import com.ixmenia.kuaibu.views.adapters.ChanPingAdaptor;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductFragment  extends BaseFragment implements XListView.IXListViewListener
{
	private int pageNo = 1;
	private XListView listView;
	private ChanPingAdaptor adaptor;
	private boolean hasMore = true;
	private boolean isLoading = false;
	private Handler mHandler;
	private String userid;
	private int typeid;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_gongying, container, false);

		listView = (XListView) view.findViewById(R.id.listView);
		adaptor = new ChanPingAdaptor();
		listView.setAdapter(adaptor);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The one-argument factory puts no typeid, so getInt falls back to 0.
		userid=getArguments().getString("userid","");
		typeid=getArguments().getInt("typeid",0);
		mHandler = new Handler();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		glApplication.getAppContext();

		// A resume requests data only while the list is still on page 1.
		if (pageNo == 1)
		{
			requestData();
		}
	}

	public static ProductFragment getFragment(String userid){
		ProductFragment fragment=new ProductFragment();
		Bundle bundle=new Bundle();
		bundle.putString("userid", userid);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static ProductFragment getFragment(String userid,int typeid){
		ProductFragment fragment=new ProductFragment();
		Bundle bundle=new Bundle();
		bundle.putString("userid", userid);
		bundle.putInt("typeid",typeid);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void requestData()
	{
		if (hasMore)
		{
			ProductRequest xHttpRequest = new ProductRequest();
			// typeid 0 sends only userid and page, and typeid 1 also sends the type as a string;
			// for any other value neither setParams overload runs.
			if(typeid==0) {
				xHttpRequest.setParams(userid, pageNo);
			}
			else if(typeid==1){
				xHttpRequest.setParams(userid,typeid+"",pageNo);
			}

			HttpHelper.request(xHttpRequest, ChanPingDo.class, new HttpHelper.Callback<ChanPingDo>()
			{
				@Override
				public void onSuccess(ChanPingDo product)
				{
					// pagetotal is read as a row count and rounded up to pages of 20: 45 rows
					// gives 45/20 = 2 with remainder 5, so 3 pages.
					int pagetotal=product.page.pagetotal/20;
					if((product.page.pagetotal%20)!=0){
						pagetotal++;
					}

					// On the last page pull-load is switched off, so onLoadMore stops firing until
					// onRefresh turns it back on.
					if (pageNo  >= pagetotal)
					{
						hasMore = false;
						listView.setPullLoadEnable(false);
					}
					if(pageNo==1) {
						adaptor.removeAll();
					}
					adaptor.addAll(product.rslist);
					isLoading = false;
					adaptor.notifyDataSetChanged();
					onLoad();
				}

				@Override
				public void onFailure(int errorCode, String msg)
				{
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					isLoading = false;
					if (pageNo > 1)
					{
						// Reverts the increment made in onLoadMore so the failed page is requested
						// again next time; page 1 is never decremented.
						pageNo--;
					}
					onLoad();
				}
			});

		}
	}

	private void onLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		// Writes the current time into the list header's last-refresh label.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
	}

	@Override
	public void onRefresh()
	{
		// Refresh waits 2 seconds and then re-requests from page 1 with loading re-enabled.
		// notifyDataSetChanged and onLoad run when the response arrives.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				pageNo = 1;
				hasMore = true;
				listView.setPullLoadEnable(true);
				requestData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore()
	{
		if (hasMore)
		{
			// pageNo rises immediately, before the 2 second delay, so only the failure callback's
			// decrement restores it.
			pageNo++;
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					requestData();
				}
			}, 2000);
		}
		else
		{
			// With no more pages, the footer is disabled instead of posting a request.
			listView.setPullLoadEnable(false);
		}
	}
}
