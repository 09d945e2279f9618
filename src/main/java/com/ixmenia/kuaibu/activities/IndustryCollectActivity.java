/*
 * Lists the shops of one industry belt in a pull-to-refresh, load-more XListView, fetched page by
 * page through a Retrofit service. The fields pageNo, pageSize and hasMore are shared state: the
 * refresh and load-more listeners change them, then call requestData after a delay, and
 * requestData reads them to build the query. A reply for page 1 replaces the list and any later
 * page is appended. Both success and failure end in onLoad, which stops the list's loading
 * indicators.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.IndustryShopDo;
import com.ixmenia.kuaibu.network.service.ProductStoreService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.IndustryCollectAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IndustryCollectActivity extends BaseActivity implements
        XListView.IXListViewListener {
    @ViewInject(R.id.ls_shops)
    XListView listView;
    @ViewInject(R.id.main_head_title)
    TextView activityTitle;
    IndustryCollectAdapter adapter;
    @ViewInject(R.id.search_shops_layout)
    RelativeLayout searchLay;
    private Handler mHandler;
    /**
     * Defaults to 0 when the launching intent has no "industry_id"; that value is still sent as
     * the "id" parameter.
     */
    private int industryId;
    private String industryName;
    /**
     * Pages are counted from 1. pageNo is the page the next request asks for, and hasMore turns
     * false once the last page has been reached.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    private boolean hasMore = true;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_industry);
        ViewUtils.inject(this);
        mHandler = new Handler();
        industryId = getIntent().getIntExtra("industry_id", 0);
        industryName = getIntent().getStringExtra("industry_name");
        // A missing or empty name falls back to a fixed title so the header is never blank.
        if(industryName == null || industryName.equals("")){
        	industryName ="产业带";
        }
        initHeader();
        requestData();

    }

    private void initHeader() {
        activityTitle.setText(industryName);
        finish(R.id.head_title_left);
        adapter = new IndustryCollectAdapter(IndustryCollectActivity.this);
        listView.setAdapter(adapter);
        // Load-more starts enabled; the success handler switches it off once the last page has
        // arrived.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // 跳转到搜索页面
        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndustryCollectActivity.this, SearchShopsActivity.class);
                // The "searchType" extra tells SearchShopsActivity that the search was opened from
                // the industry list.
                intent.putExtra("searchType", "industry");
                startActivity(intent);
            }
        });
    }
    private void requestData() {
        // All values are sent as strings; for example, page 2 of industry 5 sends pageid "2",
        // pagesize "30" and id "5".
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageid", "" + pageNo);
        data.put("pagesize", "" + pageSize);
        data.put("id", String.valueOf(industryId));
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://www.fabric-mall.example/app/").setConverter(GsonUtils.createConverGson()).build();
        ProductStoreService productStoreService = restAdapter.create(ProductStoreService.class);
        productStoreService.getProductStore(data, new Callback<IndustryShopDo>() {
            @Override
            public void success(IndustryShopDo industryShopDo, Response response) {
                if (industryShopDo.result == 1) {
                    // The page count is rounded up. For example, pagetotal 45 with pageSize 30
                    // gives 45 / 30 = 1 with remainder 15, so 2 pages. Once pageNo reaches that
                    // count, load-more is turned off.
                    int total = industryShopDo.data.page.pagetotal / pageSize;
                    if (industryShopDo.data.page.pagetotal % pageSize != 0) {
                        total++;
                    }
                    // With pagetotal 0, total stays 0 and page 1 already satisfies pageNo >=
                    // total, so load-more is disabled at once.
                    if (pageNo >= total) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    // Clearing only on page 1 is what makes a refresh replace the list, while
                    // later pages append to it.
                    if (pageNo == 1)
                        adapter.removeAll();
                    adapter.addAll(industryShopDo.data.rslist);
                } else {
                    // On a non-success reply the toast shows the numeric result code, not an error
                    // message.
                    Toast.makeText(IndustryCollectActivity.this, String.valueOf(industryShopDo.result), Toast.LENGTH_SHORT).show();
                }
                // onLoad runs in both branches, so the pull indicators stop whatever the server
                // answered.
                onLoad();

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(IndustryCollectActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                onLoad();
            }
        });
    }
    /**
     * Stops both the refresh and load-more indicators and stamps the current time as the list's
     * last refresh time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The pattern gives text such as 2024年05月03日   14:07:09 followed by trailing spaces.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }
    @Override
    public void onRefresh() {
        // The request is sent after a 2-second delay. Because it is asynchronous,
        // notifyDataSetChanged runs before the response arrives; onLoad runs when it arrives.
        pageNo = 1;
        // Turning hasMore and load-more back on lets the refreshed list page again from the start.
        hasMore = true;
        listView.setPullLoadEnable(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
                adapter.notifyDataSetChanged();
            }
        }, 2000);

    }
    @Override
    public void onLoadMore() {
        // pageNo is raised before the delayed request so that requestData asks for the next page;
        // with no pages left, load-more is simply switched off.
        if (hasMore) {
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adapter.notifyDataSetChanged();
                }
            }, 2000);
        } else {
            listView.setPullLoadEnable(false);
        }


    }

}
