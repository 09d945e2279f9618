/*
 * Shows a paged list of follow-buy messages with pull-to-refresh, load-more and a scroll-to-top
 * button whose opacity follows the scroll position. The title comes from the "title" intent extra
 * and falls back to the TITLE constant. requestData sends pageNo, pageSize and, when logged in,
 * the user id through one shared RestAdapter. On success it resets or appends the adapter and
 * turns off paging at the last page. On failure it steps pageNo back so the same page is asked for
 * again. onRefresh and onLoadMore adjust paging state and then call requestData and onLoad after
 * 2000 ms.
 */
package com.ixmenia.kuaibu.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.FollowBuyDo;
import com.ixmenia.kuaibu.network.service.GetFollowBuyService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.BuyMessageAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BuyListMessageActivity extends BaseActivity implements XListView.IXListViewListener {
    private BuyMessageAdapter adapter;
    private XListView listView;
    private boolean hasMore = true;
    private int pageNo = 1;
    /**
     * Starts at 20 and can grow after the first page. Page counts, request size and the to-top
     * visibility threshold all read this field.
     */
    private int pageSize = 20;
    private Handler mHandler;
    private static final String TITLE = "商家推荐";
    private Button toTopBtn;
    /**
     * Static, so it is built once when the class loads and shared by every instance of this
     * screen.
     */
    private static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint("http://www.shop-api.example/app/")
            .setConverter(GsonUtils.createConverGson())
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_list_message);
        String title = getIntent().getStringExtra("title");
        // A missing or empty extra falls back to the default title, so the header always shows
        // some text.
        if(title == null || title.equals("")){
            title = TITLE;

        }
        initHeader(title);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        adapter = new BuyMessageAdapter(this, true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        toTopBtn = (Button) findViewById(R.id.top_btn);
        toTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListViewPos(0);
            }
        });
        // A zero-to-zero alpha animation kept by setFillAfter hides the button at start. This
        // changes only its drawn alpha, not its presence in the layout.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
        alphaAnimation.setFillAfter(true);
        toTopBtn.startAnimation(alphaAnimation);
        listView.setOnScrollListener(new SwipeXListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                switch (arg1) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        // fade the to-top button in by how far the list is scrolled
                        if (listView.getLastVisiblePosition() >= pageSize) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        } else if (listView.getLastVisiblePosition() <= 6) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        } else {
                            // Between the two thresholds, opacity grows with the share of rows
                            // already scrolled past. For example, with 40 rows and the last
                            // visible row at 10, prcent is (40 - 10) / 40 = 0.75, so the button
                            // shows at about 0.25 alpha.
                            float prcent = (float) (listView.getCount() - listView.getLastVisiblePosition())
                                    / (float) listView.getCount();
                            // setFillAfter keeps the end value, about 1 - prcent, until the next
                            // idle scroll starts a new animation.
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1 - prcent, 1 - prcent - 0.01f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        // The first page is requested only after the adapter and listeners are in place.
        requestData();
    }


    private void initHeader(String title) {
        TextView titleTxt = (TextView) findViewById(R.id.main_head_title);
        ImageView back = (ImageView) findViewById(R.id.head_title_left);
        TextView view1 = (TextView) findViewById(R.id.head_title_right);
        titleTxt.setText(title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void requestData() {
        // Nothing is sent once the last page has been loaded. onRefresh sets hasMore back to true
        // before it calls this.
        if (hasMore) {
            Map<String, String> options = new HashMap<String, String>();
            options.put("pageid", String.valueOf(pageNo));
            options.put("pagesize", String.valueOf(pageSize));
            if(glApplication.isLogin()){
                // The user id is sent only when someone is logged in. Logged-out requests carry
                // just the paging fields.
                options.put("userid", String.valueOf(GlobleCache.getInst().getUser().userid));
            }
            GetFollowBuyService service = restAdapter.create(GetFollowBuyService.class);
            service.getFollowBuy(options, new Callback<FollowBuyDo>() {
                @Override
                public void success(FollowBuyDo FollowBuyDo, Response arg1) {
                    if (FollowBuyDo.result == 1) {
                        // Ceiling division of the server's pagetotal by pageSize. For example, 45
                        // rows at a pageSize of 20 gives 2 remainder 5, so 3 pages, and loading
                        // pageNo 3 then turns off load-more.
                        int pagetotal = FollowBuyDo.data.page.pagetotal / pageSize;
                        if (FollowBuyDo.data.page.pagetotal % pageSize != 0)
                            pagetotal++;
                        if (pageNo >= pagetotal) {
                            hasMore = false;
                            listView.setPullLoadEnable(false);
                        }
                        if (pageNo == 1) {
                            adapter.removeAll();
                            // After the first page, pageSize grows to the number of rows that came
                            // back if that is larger; it never shrinks. Later requests, the
                            // page-count math and the to-top threshold all use that value.
                            pageSize = Math.max(pageSize, FollowBuyDo.data.rslist.size());
                        }
                        adapter.addAll(FollowBuyDo.data.rslist);
                    } else {
                        Toast.makeText(BuyListMessageActivity.this, FollowBuyDo.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError arg0) {
                    // Undoes the increment from onLoadMore, so the next pull asks for the same
                    // page again. It never drops below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    Toast.makeText(BuyListMessageActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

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
        // The paging state is reset at once, before the delayed request, so a load-more that
        // starts during the 2000 ms wait counts from page 1.
        pageNo = 1;
        hasMore = true;
        listView.setPullLoadEnable(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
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
            // ms delay. If that request fails, the failure handler steps it back.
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

    /**
     * SDK level 8 and later animate the scroll. Older levels jump straight to the position.
     */
    private void setListViewPos(int pos) {
        if (Build.VERSION.SDK_INT >= 8) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }
}
