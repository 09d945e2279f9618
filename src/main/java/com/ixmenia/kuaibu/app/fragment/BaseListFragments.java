/*
 * Drives a paged, pull-to-refresh list of swipeable rows. onCreateView inflates the layout, gets
 * the adapter from the subclass, configures swiping and requests page 1. Each reply goes to the
 * subclass's addAll, and the page count in the reply decides whether loading more stays enabled.
 * onRefresh and onLoadMore adjust pageNo and hasMore, then post the next request two seconds later
 * through mHandler. Subclasses supply the request for a page, the response class, the adapter and
 * how a reply is added.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.gongying.BaseDo;
import com.ixmenia.kuaibu.ui.swipexlistview.SwipeXListView;
import com.ixmenia.kuaibu.ui.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseListFragments extends BaseFragment implements XListView.IXListViewListener {

    protected BaseAdapter adaptor;
    private SwipeXListView listView;
    private int pageNo = 1;
    private Handler mHandler;
    private boolean hasMore = true;
    /**
     * Static, so every instance shares it and each onCreateView overwrites it; reload() reads it
     * for the swipe offset.
     */
    public static int deviceWidth;
    /**
     * Set true only by onLoadMore, so onFailure can tell a failed next-page request from the first
     * load or a refresh.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gongying, container, false);
        listView = (SwipeXListView) view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adaptor = getAdaptor(listView);
        listView.setAdapter(adaptor);
        listView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        // Must be assigned before reload(), which derives the left offset from it.
        deviceWidth = getDeviceWidth();
        reload();
        // Created on the thread running onCreateView, so the delayed refresh and load-more work
        // runs back on that thread.
        mHandler = new Handler();
        requestData();
        return view;
    }

    /**
     * 获取屏幕宽度
     */
    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void reload() {
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        // The int width times 1 is divided by 1.5, giving two thirds of the screen: 1080 px
        // becomes 720.
        listView.setOffsetLeft((int) (deviceWidth * 1 / 1.5));
        listView.setAnimationTime(0);
        listView.setSwipeOpenOnLongPress(false);
    }

    /**
     * 加载数据
     */
    public void requestData() {
        if (hasMore) {
            HttpHelper.request(getRequest(pageNo), responseClass(), new HttpHelper.Callback<BaseDo>() {
                @Override
                public void onSuccess(BaseDo gongYingDo) {
                    // The page count is pagetotal divided by 20, rounded up: 45 gives 2 plus 1 for
                    // the remainder, so 3. Once pageNo reaches it, pulling for more is switched
                    // off. A pagetotal of 0 gives 0, so even page 1 ends paging.
                    int pageTotal = gongYingDo.page.pagetotal / 20;
                    if (gongYingDo.page.pagetotal % 20 != 0) {
                        pageTotal++;
                    }
                    if (pageNo >= pageTotal) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    addAll(adaptor, gongYingDo);
                    isLoading = false;
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Only a load-more attempt steps pageNo back, so the next pull asks for the
                    // same page again: a failed page 3 returns pageNo to 2.
                    if (isLoading) {
                        pageNo--;
                        isLoading = false;
                    }
                    // Any exception from showing the toast is printed and swallowed, so the
                    // callback returns normally.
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

    public abstract void addAll(BaseAdapter adapter, BaseDo baseDo);

    public abstract XHttpRequest getRequest(int page);

    public abstract BaseAdapter getAdaptor(SwipeXListView listView);

    public abstract Class responseClass();

    /**
     * 刷新成功
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The pattern writes the date with Chinese year, month and day characters, followed by the
        // time, for the list's refresh-time label.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String refreshTime = formatter.format(curDate);
        listView.setRefreshTime(refreshTime);
    }

    @Override
    public void onRefresh() {
        // Starts again from the first page; the request is sent after 2 seconds.
        pageNo = 1;
        // Re-enables paging that reaching the last page switched off, so the delayed requestData
        // sends again.
        hasMore = true;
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
            // Incremented before the delayed request so that getRequest receives the next page
            // number.
            pageNo++;
            isLoading = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adaptor.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        } else {
            // Reached after the last page has loaded; keeps load-more disabled.
            listView.setPullLoadEnable(false);
        }
    }

    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Redraws from the adapter's current data; the dismissed positions are not used here.
            adaptor.notifyDataSetChanged();
        }
    }

}
