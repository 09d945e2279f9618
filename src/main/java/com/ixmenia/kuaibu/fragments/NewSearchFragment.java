/*
 * Shows keyword search results in a ListView backed by CaiGouAdaptor, reading its filters from the
 * argument bundle that getMyCaiGouFragment builds. onCreateView, onResume and both scroll
 * callbacks all call requestData, which the hasMore and isLoading flags gate: only one request
 * runs at a time, and none runs after the last page. Each successful response replaces the whole
 * adapter content with the returned rows and takes the page number from the server.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.views.adapters.CaiGouAdaptor;

public class NewSearchFragment extends BaseFragment
{
	private int pageNo = 1;
	private int requestType;
	private int typeId;
	private String cateId;
	private ListView listView;
	private boolean hasMore = true;
	private boolean isLoading = false;
	private CaiGouAdaptor adaptor;
	private int vip;
	private String KEYWORD;
	private boolean me;
	/**
	 * isSearch is passed to the adapter constructor in onCreateView, so it must be set before the
	 * view is created to have any effect.
	 */
	public boolean isSearch = true;

	private static final int CAI_GOU = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cai_gou, container, false);

		listView = (ListView) view.findViewById(R.id.listView);
		adaptor = new CaiGouAdaptor(getActivity(), isSearch);
		listView.setAdapter(adaptor);
		typeId = getArguments().getInt("typeid", -1);
		cateId = getArguments().getString("cateId", "");
		vip = getArguments().getInt("vip", 0);
		KEYWORD = getArguments().getString("KEYWORD", "");
		me = getArguments().getBoolean("me", false);

		requestData();
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Fires only when the last visible position exceeds the adapter count by more than
				// 4; with 20 rows that means position 25 or higher.
				if ((!isLoading) && (view.getLastVisiblePosition() > adaptor.getCount() + 4))
				{
					requestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if ((!isLoading) && (view.getLastVisiblePosition() > adaptor.getCount() + 4))
				{
					requestData();
				}
			}
		});
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onResume re-reads KEYWORD and vip from the arguments, with -1 as the vip fallback here,
		// and requests again; if the request started in onCreateView is still running, the
		// isLoading guard turns this call into a no-op.
		KEYWORD = getArguments().getString("KEYWORD", "");
		vip = getArguments().getInt("vip", -1);
		requestData();
	}

	public static NewSearchFragment getMyCaiGouFragment(int vip, String cateId, int typeId, int userId, String keyWord)
	{
		NewSearchFragment mSearchment = new NewSearchFragment();
		Bundle mBuilde = new Bundle();
		mBuilde.putInt("vip", vip);
		mBuilde.putString("cateId", cateId);
		mBuilde.putInt("typeid", typeId);
		mBuilde.putInt("userid", userId);
		mBuilde.putString("KEYWORD", keyWord);
		mSearchment.setArguments(mBuilde);

		return mSearchment;

	}



	private void requestData()
	{
		Log.i("request data inner", "-----------" + KEYWORD);
		if (hasMore && !isLoading)
		{
			// An empty KEYWORD sends nothing and only shows a toast asking for a keyword.
			if (!KEYWORD.equals(""))
			{

				XHttpRequest xHttpRequest;

				xHttpRequest = new CaiGouRequest(pageNo, vip, cateId, typeId, 0, KEYWORD);
				isLoading = true;

				HttpHelper.request(xHttpRequest, CaiGouDo.class, new HttpHelper.Callback<CaiGouDo>()
				{
					@Override
					public void onSuccess(CaiGouDo caiGouDo)
					{
						// pageNo is taken from the response's pageid rather than incremented; once
						// it reaches pagetotal, hasMore stays false for the fragment's lifetime,
						// which blocks every later requestData call.
						pageNo = caiGouDo.page.pageid;
						if (pageNo >= caiGouDo.page.pagetotal)
							hasMore = false;

						// Rows are replaced, not appended, so the list shows only the latest page.
						adaptor.removeAll();
						adaptor.addAll(caiGouDo.rslist);
						isLoading = false;

					}

					@Override
					public void onFailure(int errorCode, String msg)
					{
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						// Clearing isLoading on failure lets the next scroll or resume retry the
						// same page.
						isLoading = false;
					}
				});

			}
			else
			{
				Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_LONG).show();
			}

		}
	}
}
