/*
 * Shows a paged list of boutique shops with pull-to-refresh and load-more, and a search bar that
 * opens SearchShopsActivity with searchType "boutique". requestData asks the server for page
 * pageNo of size pageSize. On success it clears the adapter for page 1 or appends for later pages,
 * and turns off load-more once the last page is reached. onRefresh and onLoadMore change pageNo
 * and hasMore after a 2000 ms delay and then call requestData and onLoad.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.BoutiqueDo;
import com.ixmenia.kuaibu.network.service.GetBoutiqueService;
import com.ixmenia.kuaibu.utils.GsonUtils;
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

public class BoutiqueActivity extends BaseActivity implements XListView.IXListViewListener {

    private static final String TAG = BoutiqueActivity.class.getSimpleName();

    @ViewInject(R.id.main_head_title) TextView activityTitle;
    @ViewInject(R.id.ls_shops) XListView listView;
    @ViewInject(R.id.search_shops_layout) RelativeLayout searchLay;
    private ShopsListAdapter adapter;

    private Handler mHandler;
    /**
     * One-based page index sent as "pageid". It is set back to 1 on refresh and raised by one on
     * each load-more.
     */
    private int pageNo = 1;
    private int pageSize = 30;

    /**
     * Cleared once a response shows the current page is the last one. onLoadMore then stops
     * raising pageNo.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique);
        // Fills the @ViewInject fields from the layout. It must run after setContentView and
        // before initView, which dereferences those fields.
        ViewUtils.inject(this);
        mHandler = new Handler();
        initView();
        requestData();
    }

    private void initView() {
        finish(R.id.head_title_left);
        activityTitle.setText("精品馆");
        adapter = new ShopsListAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoutiqueActivity.this, SearchShopsActivity.class);
                intent.putExtra("searchType", "boutique");
                startActivity(intent);
            }
        });
    }

    private void requestData() {
        Map<String, String> data = new HashMap<>();
        data.put("pageid", "" + pageNo);
        data.put("pagesize", "" + pageSize);
        // A new RestAdapter and service are built on every request, with responses parsed by the
        // app's Gson converter.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://www.shop-api.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        GetBoutiqueService service = restAdapter.create(GetBoutiqueService.class);
        service.getBoutique(data, new Callback<BoutiqueDo>() {
            @Override
            public void success(BoutiqueDo boutiqueDo, Response response) {
                // A result of 1 means success. Any other value shows the server's error text and
                // leaves the list and paging state unchanged.
                if (boutiqueDo.result == 1) {
                    // pagetotal from the server becomes a page count by ceiling division by pageSize.
                    // For example, 45 with pageSize 30 gives 1 plus 1 for the remainder, so 2.
                    int pagetotal = boutiqueDo.data.page.pagetotal / pageSize;
                    if (boutiqueDo.data.page.pagetotal % pageSize != 0)
                        pagetotal++;
                    // With pagetotal 45 and pageSize 30 there are 2 pages. Loading pageNo 2 makes
                    // 2 >= 2, which clears hasMore and hides the load-more footer.
                    if (pageNo >= pagetotal) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    // Page 1 replaces the list content, so a refresh does not duplicate rows.
                    // Later pages append.
                    if (pageNo == 1) {
                        adapter.removeAll();
                    }
                    adapter.addAll(boutiqueDo.data.rslist);
                } else {
                    showShortToast(boutiqueDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(getString(R.string.network_unavailable));
                CLog.e(TAG, error.getMessage());
            }
        });
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the list header with the current
     * time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // The page reset happens inside the runnable, 2000 ms after the pull, just before the
        // request is sent.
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
        if (hasMore) {
            // The page number rises right away, but the request for it is sent only after the 2000
            // ms delay.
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
