/*
 * Shows a paged purchase list, fetched 20 entries at a time through HttpHelper as CaiGouDo answers
 * and appended to a CaiGouAdaptor. Arguments from getCaiGouFragment pick either a typeid or a vip
 * filter plus a catId, while the keyword is read from glApplication. Pull-down resets to page 1
 * and pull-up advances pageNo. Both wait two seconds before calling requestData, and hasMore stops
 * paging once the server's total shows the last page was reached. A button scrolls back to the
 * top, drawn opaque or transparent whenever scrolling stops.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.views.adapters.CaiGouAdaptor;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CaiGouFragment extends BaseFragment implements XListView.IXListViewListener
{
    private Handler mHandler;
    private CaiGouAdaptor adaptor;
    private XListView listView;
    private Button toTopBtn;
    /**
     * Page to request next, starting at 1; onLoadMore raises it before requesting and a failed
     * later page lowers it again.
     */
    private int pageNo = 1;//当前页
    private int pageSize = 20;
    private int typeid, vip;
    private String KEYWORD = "";

    /**
     * While false, requestData sends nothing; only onRefresh sets it back to true.
     */
    private boolean hasMore = true;

    private String catId = "";
    private int userId;

    /**
     * Static, so it holds the typeid of the latest getCaiGouFragment call across all instances.
     */
    private static int currentTypeId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both default to -1 and getCaiGouFragment puts only one of them, e.g. typeid 0 gives
        // typeid 0 and vip -1, typeid 3 gives vip 3 and typeid -1.
        vip = getArguments().getInt("vip", -1);
        typeid = getArguments().getInt("typeid", -1);
        catId = getArguments().getString("catId");
        // The user id arrives as a String and parses to 0 when absent, as it is for fragments made
        // by getCaiGouFragment.
        userId = Integer.parseInt(getArguments().getString("userid","0"));
        initData();
    }

    private void initData()
    {
        glApplication app = glApplication.getAppContext();
        // A changed keyword or category starts paging over from page 1, so the new results are not
        // appended to old ones.
        if (!KEYWORD.equals(app.keyword) || !catId.equals(app.catId))
        {
            hasMore = true;
            pageNo = 1;
        }
        KEYWORD = app.keyword;
        requestData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gongying, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        adaptor = getAdaptor();
        listView.setAdapter(adaptor);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        requestData();
        toTopBtn = (Button) view.findViewById(R.id.top_btn);
        toTopBtn.setVisibility(View.VISIBLE);
        toTopBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setListViewPos(0);
            }
        });
        // A fixed alpha of 0 kept with fillAfter draws the button fully transparent, though it
        // stays VISIBLE to the layout.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.0f);
        alphaAnimation.setFillAfter(true);
        toTopBtn.startAnimation(alphaAnimation);
        listView.setOnScrollListener(new SwipeXListView.OnXScrollListener()
        {
            @Override
            public void onXScrolling(View view)
            {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    // Touch scrolling (1) and flinging (2) leave the button as it is; only the
                    // idle state (0) updates it.
                    case 1:
                    case 2:
                        break;
                    case 0:
                        // The last visible position picks the alpha: 20 or more shows it, 12 or
                        // less hides it, and 13 to 19 shows it as well.
                        if (listView.getLastVisiblePosition() >= pageSize)
                        {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        }
                        else if (listView.getLastVisiblePosition() <= 12)
                        {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        }
                        else
                        {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        return view;
    }

    public static CaiGouFragment getCaiGouFragment(int typeid, String catId)
    {
        currentTypeId = typeid;
        CaiGouFragment gongYingFragment = new CaiGouFragment();
        Bundle bundle = new Bundle();
        // Only typeid 0 is sent as "typeid"; any other value goes in as "vip".
        if (typeid == 0)
        {
            bundle.putInt("typeid", typeid);
        }
        else
        {
            bundle.putInt("vip", typeid);
        }
        bundle.putCharSequence("catId", catId);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    /**
     * The typeid given to the last getCaiGouFragment call, which CaiGouActivity passes on to the
     * category filter.
     */
    public static int getTypeId()
    {
        return currentTypeId;
    }

    public CaiGouAdaptor getAdaptor()
    {
        return new CaiGouAdaptor(getActivity(),isSearch);
    }

    public XHttpRequest getRequest(int pageNo)
    {
        // keyword不能为空
        if(KEYWORD==null){
            KEYWORD = "";
        }
        // The request carries the page, both filters, the user id and the keyword.
        return new CaiGouRequest(pageNo, vip, catId, typeid,userId,KEYWORD);
    }

    public void addAll(CaiGouAdaptor adapter, CaiGouDo basedo)
    {
        // When page 1 answers, the old rows are cleared first, so a refresh or a new search
        // replaces the list instead of extending it.
        if (pageNo == 1)
        {
            adaptor.removeAll();
        }
        adaptor.addAll(basedo.rslist);
    }

    public void requestData()
    {
        if (hasMore)
        {
            // Captures the page this request asks for, because pageNo can change before the answer
            // arrives.
            final int requestedPage = pageNo;
            HttpHelper.request(getRequest(pageNo), responseClass(), new HttpHelper.Callback<CaiGouDo>()
            {
                @Override
                public void onSuccess(CaiGouDo gongYingDo)
                {
                    // Page count is the ceiling of pagetotal over 20, e.g. 45 gives 2 with
                    // remainder 5, so 3 pages, and paging ends once pageNo reaches 3.
                    int pagetotal = gongYingDo.page.pagetotal / 20;
                    if (gongYingDo.page.pagetotal % 20 != 0)
                    {
                        pagetotal++;
                    }
                    if (pageNo >= pagetotal)
                    {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    addAll(adaptor, gongYingDo);
                }

                @Override
                public void onFailure(int errorCode, String msg)
                {
                    // Steps back only for a later page when no other load has moved pageNo since,
                    // so the next pull-up retries that same page, e.g. page 3 fails and pageNo
                    // returns to 2.
                    if (requestedPage > 1 && pageNo == requestedPage)
                    {
                        pageNo--;
                    }
                    // An exception while showing the toast, such as after the fragment has left
                    // its activity, is only printed.
                    try
                    {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //加载完数据
    private void onLoad()
    {
        // Ends both the refresh and load-more indicators and shows the current time as the last
        // refresh.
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
        // Paging is reset and pull-up re-enabled before the delayed request, so requestData sends
        // page 1.
        pageNo = 1;
        hasMore = true;
        listView.setPullLoadEnable(true);
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requestData();
                // This runs right after the request is sent, not after its answer arrives.
                adaptor.notifyDataSetChanged();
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
            // The page is advanced now, before the two-second delay, and onFailure undoes this if
            // that page fails.
            pageNo++;
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    requestData();
                    adaptor.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        }
        else
        {
            // With no pages left, pull-up is switched off instead of requesting.
            listView.setPullLoadEnable(false);
        }
    }

    public Class responseClass()
    {
        return CaiGouDo.class;
    }

    private void setListViewPos(int pos)
    {
        // Scrolls smoothly on API 8 and later; older versions jump straight to the position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            listView.smoothScrollToPosition(pos);
        }
        else
        {
            listView.setSelection(pos);
        }
    }

    /**
     * Read by getAdaptor when the view is made, so it must be set before onCreateView runs.
     */
    public boolean isSearch = false;
}
