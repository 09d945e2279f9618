/*
 * Shows a home screen built from one index request: a banner carousel, a second carousel, a menu
 * grid, four seven-digit counters and two tile grids, each filled only when its part of the
 * response is non-null. onCreateView injects the views, wires the fixed header clicks, installs a
 * pull-to-refresh handler and fires the first request. Pulling down repeats the request after a
 * one-second delay. The pulled frame is kept in refreshingFrame until that request's success or
 * failure callback completes it. On resume, a logged-in user's unread counts are read from the
 * local database to toggle a red dot, and banner auto-scroll runs only between onResume and
 * onPause.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BuyListMessageActivity;
import com.ixmenia.kuaibu.activities.CategaryActivity;
import com.ixmenia.kuaibu.activities.IndustryCollectActivity;
import com.ixmenia.kuaibu.activities.MessageShowActivity;
import com.ixmenia.kuaibu.activities.TopCategoryListActivity;
import com.ixmenia.kuaibu.activities.TuanGouActivity;
import com.ixmenia.kuaibu.activities.UploadImgActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.WebViewer;
import com.ixmenia.kuaibu.activities.ZuiJinSearchActivity;
import com.ixmenia.kuaibu.activities.purchase.CaiGouActivity;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.activities.supply.GongYingActivity;
import com.ixmenia.kuaibu.activities.supply.SupplyPublish;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.index.IndexDo;
import com.ixmenia.kuaibu.network.service.GetIndexService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.home.BannerAdapter;
import com.ixmenia.kuaibu.views.adapters.home.ColiseumBannerAdapter;
import com.ixmenia.kuaibu.views.adapters.home.HotBlockAdapter;
import com.ixmenia.kuaibu.views.adapters.home.IndustryCollectAdapter;
import com.ixmenia.kuaibu.views.adapters.home.MenuAdapter;
import com.ixmenia.kuaibu.views.widgets.autoscroll.CirclePageIndicator;
import com.ixmenia.kuaibu.views.widgets.autoscroll.CustomViewPager;

import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment {
    /**
     * Returns a fresh fragment with no arguments bundle; all of its content is loaded later by
     * requestData.
     */
    public static HomeFragment getFragment() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Log tag used when reading the unread counts from the database fails.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Set only by the pull handler just before a pulled request and cleared by finishRefresh, so
     * the first request from onCreateView finds it null and completes nothing.
     */
    private PtrFrameLayout refreshingFrame;

    /**
     * Ends the pull animation at most once per pull. The frame is nulled after refreshComplete, so
     * a later callback, or one from a request not started by a pull, leaves the header alone.
     */
    private void finishRefresh() {
        if (refreshingFrame != null) {
            refreshingFrame.refreshComplete();
            refreshingFrame = null;
        }
    }
    @ViewInject(R.id.cvp_viewpager)
    private CustomViewPager bannerViewPager;

    @ViewInject(R.id.cpi_indicator)
    private CirclePageIndicator indicator;

    /**
     * Replaced with a new adapter on every successful response that carries a slide list.
     */
    private BannerAdapter bannerAdapter;

    @ViewInject(R.id.shop_viewpager)
    private CustomViewPager shopViewpager;
    private ColiseumBannerAdapter shopAdapter;

    @ViewInject(R.id.menu_grid)
    private GridView menuLayout;
    private MenuAdapter menuAdapter;

    @ViewInject(R.id.industry_collect_grad)
    private GridView industryCollectGridView;
    private Dialog dialogindustryCollect;
    private IndustryCollectAdapter industryCollectAdapter;

    @ViewInject(R.id.hot_block_grad)
    private GridView hotBlockGridView;

    @ViewInject(R.id.index_messsage_image_view)
    ImageView messageImage;
    @ViewInject(R.id.index_search_image_view)
    ImageView index_search_image_view;

    @ViewInject(R.id.iv_message_reddot)
    ImageView messageImageReddot;

    @ViewInject(R.id.index_search_text_view)
    TextView searchText;

    private HotBlockAdapter hotBlockAdapter;

    @ViewInject(R.id.rl_top)
    private RelativeLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logged-in users have stored unread counts to show, so for guests the red dot is
        // left as it is.
        if (glApplication.isLogin()) {
            refresh();
        }
        // Paired with stopAutoScroll in onPause, so the banner only advances while the fragment is
        // resumed.
        bannerViewPager.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerViewPager.stopAutoScroll();
    }

    /**
     * Adds the counts from two rows stored under fixed names and shows the dot when the total is
     * positive. For example, 2 system messages plus 0 chat messages gives 2 and a visible dot,
     * while a total of 0 or less hides it. Any exception from the lookups or the sum is logged and
     * leaves the dot's visibility unchanged.
     */
    public void refresh() {
        try {
            DbUtils db = glApplication.getDbUtils();
            MessageCount system = db.findFirst(Selector.from(MessageCount.class).where("name", "=", "syslist"));

            MessageCount chat = db.findFirst(Selector.from(MessageCount.class).where("name", "=", "chat_message_total"));

            int messagecout = system.count + chat.count;

            if (messagecout > 0) {
                messageImageReddot.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space in the layout, so the header
                // does not shift when it toggles.
                messageImageReddot.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Must come before initView and every other view access, since it fills the @ViewInject
        // fields from this root.
        ViewUtils.inject(this, root);

        initView();
        final PtrClassicFrameLayout mRefreshFrameLayout = (PtrClassicFrameLayout) root.findViewById(R.id.swipe_layout);
        controlView(root);

        // On a pull, the request is posted one second later on the frame. The frame is stored just
        // before requestData so that the callback closes this pull.
        mRefreshFrameLayout.setPtrHandler(new PtrHandler() {
                                              @Override
                                              public void onRefreshBegin(final PtrFrameLayout frame) {
                                                  frame.postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          refreshingFrame = frame;
                                                          requestData();
                                                      }
                                                  }, 1000);
                                              }

                                              @Override
                                              public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                                                  // Allows a pull only when the library's default
                                                  // check finds the content at its top.
                                                  return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                                              }
                                          }

        );

        // First load at view creation. refreshingFrame is null here, so the callback fills the
        // data without touching the pull header.
        requestData();
        return root;
    }

    /**
     * Wires the three header controls, which work without waiting for the index data.
     */
    private void initView() {
        messageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageShowActivity.class);
                getActivity().startActivity(intent);
            }
        });
        index_search_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading needs an account, so guests are sent to the login screen instead.
                if (glApplication.isLogin()) {
                    UploadImgActivity.start(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZuiJinSearchActivity.class);
                // Fixed extras read by the search screen; the values are passed as given.
                intent.putExtra("searchType", 0);
                intent.putExtra("type", 4);
                getActivity().startActivity(intent);
            }
        });
    }

    @ViewInject(R.id.ll_week_buy)
    LinearLayout weekBuyLay;
    @ViewInject(R.id.ll_today_buy)
    LinearLayout todayBuyLay;
    @ViewInject(R.id.ll_today_user)
    LinearLayout todayUserLay;
    @ViewInject(R.id.ll_active)
    LinearLayout activeUserLay;
    @ViewInject(R.id.main_scroll_view)
    ScrollView mScrollView;

    @SuppressWarnings("static-access")
    private void requestData() {
        // A new adapter and service are built on every call, for a pull or for the first load,
        // using the project's Gson converter to parse IndexDo.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/").setConverter(GsonUtils.createConverGson()).build();
        GetIndexService getIndexService = restAdapter.create(GetIndexService.class);
        // The response can arrive after the fragment has been detached. Both callbacks therefore
        // finish the pull first and then return if getActivity() is null, before any view or
        // context use.
        getIndexService.getNewIndex(new Callback<IndexDo>() {
            @Override
            public void success(final IndexDo indexDo, Response response) {
                finishRefresh();
                if (getActivity() == null) {
                    return;
                }
                // A result of 1 marks success. Any other value shows the server's error text as a
                // toast and leaves the content already shown in place.
                if (indexDo.result == 1) {
                    if (indexDo.data.slidelist != null) {
                        bannerAdapter = new BannerAdapter(getActivity(), indexDo.data.slidelist);
                        bannerViewPager.setAdapter(bannerAdapter);
                        // Each tap reads the slide at the pager's current item, so the slide list
                        // and the adapter's pages must stay in the same order. The listener
                        // returns false in every path.
                        bannerViewPager.setOnSingleTapUpListener(new CustomViewPager.SingleTapUpListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                // Guards the get() calls below, which would throw on an empty
                                // list.
                                if (indexDo.data.slidelist.isEmpty()) {
                                    return false;
                                }
                                Intent intent = new Intent(getActivity(),
                                        WebViewer.class);
                                intent.putExtra(getString(R.string.webview_key), indexDo.data.slidelist.get(bannerViewPager.getCurrentItem()).linkurl);
                                intent.putExtra("web_title", indexDo.data.slidelist.get(bannerViewPager.getCurrentItem()).title);
                                startActivity(intent);
                                return false;
                            }
                        });

                        // Indicator dots are sized from this response's slide count, and scrolling
                        // restarts with the new pages.
                        indicator.setCircleViewPager(bannerViewPager, indexDo.data.slidelist.size());
                        bannerViewPager.startAutoScroll();
                    }
                    if (indexDo.data.coliseum != null) {
                        shopAdapter = new ColiseumBannerAdapter(getActivity(), indexDo.data.coliseum);
                        shopViewpager.setAdapter(shopAdapter);
                        shopViewpager.startAutoScroll();
                    }

                    if (indexDo.data.menulist != null) {
                        menuAdapter = new MenuAdapter(getActivity());
                        menuAdapter.setData(indexDo.data.menulist);
                        menuLayout.setAdapter(menuAdapter);

                        // Returning true only for ACTION_MOVE swallows drag moves, so the menu
                        // grid never scrolls by itself. Down and up events still reach it, so item
                        // clicks keep working.
                        menuLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                            }
                        });

                        menuLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // Actions are bound to positions 0 to 7, not to the menu item
                                // data, so the server's menulist must keep this order. Any other
                                // position does nothing.
                                glApplication app = glApplication.getAppContext();
                                switch (position) {
                                    case 0://类目
                                        Intent intentTag = new Intent(getActivity(), CategaryActivity.class);
                                        // Started from the activity with request code 0, so the
                                        // result goes to the activity's onActivityResult, not to
                                        // this fragment's.
                                        getActivity().startActivityForResult(intentTag, 0);
                                        break;
                                    case 1://对接团购
                                        TuanGouActivity.startActivity(getActivity());
                                        break;
                                    case 2://限时采购
                                        // This entry and the two publish entries below need a
                                        // logged-in user; guests get the login screen instead.
                                        if (glApplication.isLogin()) {
                                            Intent intentBuy = new Intent(getActivity(), BuyListMessageActivity.class);
                                            intentBuy.putExtra("title", getString(R.string.title_time_purchase));
                                            startActivity(intentBuy);
                                        } else {
                                            startActivity(new Intent(getActivity(), UserLoginActivity.class));
                                        }
                                        break;
                                    case 3://注册有礼
                                        Intent intent = new Intent(getActivity(), WebViewer.class);
                                        intent.putExtra(getString(R.string.webview_key), "http://www.shop.example/file/apphtml/signup-gift.html");
                                        intent.putExtra("web_title", "注册有礼");
                                        startActivity(intent);
                                        break;
                                    case 4://发布采购
                                        if (glApplication.isLogin()) {
                                            startActivity(new Intent(getActivity(), CaigouPublish.class));
                                        } else {
                                            startActivity(new Intent(getActivity(), UserLoginActivity.class));
                                        }

                                        break;
                                    case 5://发布供应
                                        if (glApplication.isLogin()) {
                                            getActivity().startActivity(new Intent(getActivity(), SupplyPublish.class));
                                        } else {
                                            getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                                        }
                                        break;
                                    case 6://最新采购
                                        // Clears the shared filters on the application object, so
                                        // the list opens unfiltered instead of reusing an earlier
                                        // category or keyword.
                                        app.catId = "";
                                        app.keyword = "";
                                        CaiGouActivity.startActivity(getActivity());
                                        break;
                                    case 7://最新供应
                                        app.catId = "";
                                        app.keyword = "";
                                        GongYingActivity.startActivity(getActivity(), -1);
                                        break;
                                }
                            }
                        });
                    }
                    // When the response has no realtime block, all four counters show seven zeros.
                    if (indexDo.data.realtime!=null){
                        updateRealTime(indexDo.data.realtime.buy_total_week, indexDo.data.realtime.buy_total_day,
                                indexDo.data.realtime.active_user_week, indexDo.data.realtime.add_user_day);
                    }else {
                        updateRealTime(0, 0,0, 0);
                    }


                    if (indexDo.data.industry_areas != null) {
                        industryCollectAdapter = new IndustryCollectAdapter(getActivity());
                        industryCollectAdapter.setData(indexDo.data.industry_areas);
                        industryCollectGridView.setAdapter(industryCollectAdapter);
                        // Called after setAdapter because the helper measures the items through
                        // the grid's adapter. 3 is the column count used to turn the item count
                        // into rows.
                        setGridViewHeightBasedOnChildren(industryCollectGridView, 3);
                        industryCollectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(getActivity(), IndustryCollectActivity.class);
                                // Position i indexes industry_areas directly, so the adapter must
                                // show the list in its given order.
                                intent.putExtra("industry_id", indexDo.data.industry_areas.get(i).id);
                                intent.putExtra("industry_name", indexDo.data.industry_areas.get(i).name);
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                    if (indexDo.data.hotmalls != null) {
                        hotBlockAdapter = new HotBlockAdapter(getActivity());
                        hotBlockAdapter.setData(indexDo.data.hotmalls);
                        hotBlockGridView.setAdapter(hotBlockAdapter);
                        hotBlockGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(getActivity(), TopCategoryListActivity.class);
                                intent.putExtra("catid", indexDo.data.hotmalls.get(i).catid);
                                intent.putExtra("catname", indexDo.data.hotmalls.get(i).name);
                                startActivity(intent);
                            }
                        });
                        // Same sizing with 2 columns. Its place after the listener does not
                        // matter, only that the adapter is already set.
                        setGridViewHeightBasedOnChildren(hotBlockGridView, 2);
                    }
                } else {
                    Toast.makeText(getActivity(), indexDo.error, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                finishRefresh();
                if (getActivity() == null) {
                    return;
                }
                // Any transport or conversion failure shows one generic network message, and
                // nothing already displayed is cleared.
                Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void controlView(View root) {
    }

    /**
     * Draws each number as seven single-digit cells. "%07d" left-pads with zeros, so 1234 becomes
     * "0001234", and the loop inflates one cell per character. A number longer than seven digits
     * shows only its first seven characters, so 12345678 shows 1234567. A negative number spends
     * one cell on the minus sign, so -123 becomes "-000123".
     */
    private void updateRealTime(int weekBuyCount, int todayBuycount, int weekActivityUser, int todayRegisterUser) {

        String week_buy_string = String.format("%07d", weekBuyCount);
        // length is the last index, so the <= loops run seven times, matching the padded width.
        int length = 6;
        // Old cells are removed first, so repeated refreshes replace the digits instead of
        // appending seven more.
        weekBuyLay.removeAllViews();
        for (int i = 0; i <= length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_real_data_zore, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_zore);
            textView.setText("" + week_buy_string.charAt(i));
            weekBuyLay.addView(view);
        }
        String today_buy_string = String.format("%07d", todayBuycount);
        todayBuyLay.removeAllViews();
        for (int i = 0; i <= length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_real_data_zore, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_zore);
            textView.setText("" + today_buy_string.charAt(i));
            todayBuycount = (int) (todayBuycount % Math.pow(10, i));
            todayBuyLay.addView(view);
        }
        String today_user_string = String.format("%07d", todayRegisterUser);
        todayUserLay.removeAllViews();
        for (int i = 0; i <= length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_real_data_zore, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_zore);
            textView.setText("" + today_user_string.charAt(i));
            todayUserLay.addView(view);
        }
        String active_user_string = String.format("%07d", weekActivityUser);
        activeUserLay.removeAllViews();
        for (int i = 0; i <= length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_real_data_zore, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_zore);
            textView.setText("" + active_user_string.charAt(i));
            activeUserLay.addView(view);
        }

    }

    /**
     * Fades the top bar in as the scroll view moves down over the banner; once scrolled past the
     * banner, the bar is fully opaque. The target alpha is about scrollY divided by the banner's
     * measured height. For a 400-pixel banner at scrollY 100, prcent is 300 / 400 = 0.75 and the
     * bar animates from 0.25 to 0.24.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    int define = view.getScrollY();
                    float prcent = 1;
                    int scrollDefine = define;

                    // Assumes the scroll view's first child is a RelativeLayout whose first child
                    // is the banner. Any other structure makes these casts fail.
                    RelativeLayout rl_First = (RelativeLayout) mScrollView.getChildAt(0);
                    int banner_height = rl_First.getChildAt(0).getMeasuredHeight();

                    if (scrollDefine <= banner_height) {
                        // A negative scroll offset is clamped to 0, which gives prcent 1 at the
                        // top.
                        if (scrollDefine <= 0) {
                            scrollDefine = 0;
                        }
                        prcent = (float) (banner_height - scrollDefine) / banner_height;
                        // setFillAfter keeps the animation's end value, 0.01 below 1 - prcent, as
                        // the bar's visible alpha after each move.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1 - prcent, 1 - prcent - 0.01f);
                        alphaAnimation.setFillAfter(true);
                        topLayout.startAnimation(alphaAnimation);
                    } else {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                        alphaAnimation.setFillAfter(true);
                        topLayout.startAnimation(alphaAnimation);
                    }
                    break;
            }
            // Returning false lets the scroll view still receive every event and scroll normally.
            return false;
        }
    }

    /**
     * Gives the grid a fixed height so that all its rows show without scrolling inside the parent.
     * It multiplies the summed item height by the row count and divides by the item count, then
     * adds 10 pixels per item plus 10; an empty adapter gets just 10. For 7 items of 100 pixels in
     * 3 columns: the total is 700, the rows are (7 + 3 - 1) / 3 = 3, the height is 700 * 3 / 7 =
     * 300, and 10 * 8 = 80 is added, giving 380.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int colNum) {
        // 获取gridview的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // Without an adapter there are no items to measure, so the current layout height is kept.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0; // 总高度
        int len = listAdapter.getCount();
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0; i < len; i++) {
            // 获取gridview的每一个item
            View listItem = listAdapter.getView(i, null, gridView);
            // measure(0, 0) passes an UNSPECIFIED spec on both axes, so each freshly built item
            // reports its natural height regardless of the grid's width.
            listItem.measure(0, 0);
            // 获取item的高度和
            totalHeight += listItem.getMeasuredHeight();
        }

        // 获取gridview的布局参数
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 设置高度
        params.height = len == 0 ? 0 : totalHeight * ((len + colNum - 1) / colNum) / len;
        // 设置margin
        params.height += 10 * (listAdapter.getCount() + 1);
        // 设置参数
        gridView.setLayoutParams(params);
    }
}
