/*
 * Lists the products of one top category, whose catid and catname arrive in the intent, ten per
 * page in a pull-to-refresh list. A two-column drop-down menu chooses a subcategory, filled from a
 * separate category request, and a sort option. Every menu pick, refresh or load-more goes through
 * getTopCategory, which builds its request from catIndex and pageIndex. The first page replaces
 * productDatas and later pages are appended to it. The adapter reads that field directly, so
 * notifyDataSetChanged is enough to show either case.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.Category;
import com.ixmenia.kuaibu.models.CategoryDo;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.models.TopCategoryDo;
import com.ixmenia.kuaibu.models.product.ProductData;
import com.ixmenia.kuaibu.network.service.CategaryService;
import com.ixmenia.kuaibu.network.service.TopCategoryService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopCategoryListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView mLvCategory;
    /**
     * Subcategories of the current catid; row i of the menu's first column corresponds to
     * subcateDos.get(i).
     */
    private List<SubcateDo> subcateDos = new ArrayList<>();
    private List<ProductData> productDatas = new ArrayList<>();
    private String catid;
    private String catname;
    /**
     * Set from the menu's second column and starts as "sales".
     */
    private String orderBy = "sales";
    /**
     * A value of -1 means no subcategory has been picked, so the request uses the top category.
     */
    private int catIndex = -1;
    /**
     * Page numbers start at 1 and are sent as pageid.
     */
    private int pageIndex = 1;
    private DropDownMenu mMenu;
    private TopCategoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topcategorylist);
        catid = getIntent().getStringExtra("catid");
        catname = getIntent().getStringExtra("catname");
        getCategary();
        mLvCategory = (XListView) findViewById(R.id.lv_topcategory);
        mLvCategory.setXListViewListener(this);
        mLvCategory.setPullLoadEnable(true);
        mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TopCategoryListActivity.this, ProductDetailActivity.class);
                // The list's header row takes position 0, so position 1 maps to productDatas index
                // 0.
                intent.putExtra("product_id", String.valueOf(productDatas.get(position - 1).itemid));
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.main_head_title)).setText(catname);
        findViewById(R.id.head_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMenu = (DropDownMenu) findViewById(R.id.lv_menu);
        // Column 0 is the subcategory and column 1 the sort order. This matches the columnIndex
        // checks in onSelected and the order in which getCategary adds menuItems.
        mMenu.setMenuCount(2);
        mMenu.setShowCount(6);
        mMenu.setShowCheck(false);
        mMenu.setMenuTitleTextSize(16);
        mMenu.setMenuTitleTextColor(Color.GRAY);
        mMenu.setMenuListTextSize(16);
        mMenu.setMenuListTextColor(getResources().getColor(R.color.top_category_list_menu_text));
        mMenu.setMenuBackColor(Color.WHITE);
        mMenu.setMenuPressedBackColor(getResources().getColor(R.color.shop_tab_textColor_red));
        mMenu.setUpArrow(R.drawable.down_arrow);
        mMenu.setDownArrow(R.drawable.arrow_gray);
        mMenu.setMenuPressedTitleTextColor(Color.WHITE);
        mMenu.setShowDivider(false);
        mMenu.setArrowMarginTitle(30);
        mMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View listview, int rowIndex, int columnIndex) {
                // Any pick changes the result set, so paging restarts at page 1 and load-more is
                // enabled again.
                pageIndex = 1;
                mLvCategory.setPullLoadEnable(true);
                if (columnIndex == 0) {
                    catIndex = rowIndex;
                }
                if (columnIndex == 1) {
                    // The rows follow the order of sortNames: 0 maps to sales, 1 to hits, and any
                    // other row to edittime.
                    if (rowIndex == 0) {
                        orderBy = "sales";
                    } else if (rowIndex == 1) {
                        orderBy = "hits";
                    } else {
                        orderBy = "edittime";
                    }
                }
                getTopCategory();
            }
        });
        String[] strings = {"选择类别", "排序方式"};
        mMenu.setDefaultMenuTitle(strings);
        mMenu.setIsDebug(false);
        mAdapter = new TopCategoryListAdapter();
        mLvCategory.setAdapter(mAdapter);

        // The first page loads at once with catIndex -1, whether or not the category request has
        // filled the menu yet.
        getTopCategory();
    }

    @Override
    public void onRefresh() {
        // A pull-down refresh restarts at page 1 and re-enables load-more after a short last page
        // turned it off.
        pageIndex = 1;
        mLvCategory.setPullLoadEnable(true);
        getTopCategory();

    }

    @Override
    public void onLoadMore() {
        // pageIndex is raised before the request, which then runs after a 500 ms delay; the
        // failure callback lowers it again.
        pageIndex++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTopCategory();
            }
        }, 500);

    }

    private void onLoad() {
        mLvCategory.stopRefresh();
        mLvCategory.stopLoadMore();
        // The pattern's trailing spaces become part of the refresh-time label.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String timeText = formatter.format(curDate);
        mLvCategory.setRefreshTime(timeText);
    }


    private void getCategary() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        CategaryService service = restAdapter.create(CategaryService.class);
        service.getCategary(new Callback<CategoryDo>() {
            @Override
            public void success(CategoryDo categoryDo, Response response) {
                // A result of 1 means success; any other value shows the server's error text as a
                // toast.
                if (categoryDo.result == 1) {
                    List<Category> categories = categoryDo.data;
                    // Every category is scanned for the matching catid. If none matches,
                    // subcateDos keeps its earlier value, initially empty, and the first column
                    // has no rows.
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).catid.equals(catid)) {
                            subcateDos = categories.get(i).subcate;
                        }
                    }
                    // Names are copied in subcateDos order, so the row index the menu reports can
                    // be used directly as catIndex.
                    String[] categoryNames = new String[subcateDos.size()];
                    for (int i = 0; i < subcateDos.size(); i++) {
                        categoryNames[i] = subcateDos.get(i).catname;
                    }
                    List<String[]> menuItems = new ArrayList<>();
                    String[] sortNames = {"销量", "人气(收藏量)", "发布时间"};
                    menuItems.add(categoryNames);
                    menuItems.add(sortNames);
                    mMenu.setMenuItems(menuItems);
                } else {
                    showShortToast(categoryDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(error.getMessage());

            }
        });
    }


    private void getTopCategory() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        Map<String, String> data = new HashMap<>();
        // A page size of 10 pairs with the size check in success, which decides whether more pages
        // exist.
        data.put("pagesize", "10");
        // With no subcategory chosen, the request sends catlevel 1 with the top catid. Otherwise
        // it sends only the chosen subcategory's catid.
        if(catIndex == -1){
            data.put("catlevel","1");
            data.put("catid",catid);
        }else{
            data.put("catid", subcateDos.get(catIndex).catid + "");
        }
        data.put("pageid", pageIndex + "");
        TopCategoryService service = restAdapter.create(TopCategoryService.class);
        service.getTopCategary(data, new Callback<TopCategoryDo>() {
            @Override
            public void success(TopCategoryDo topCategoryDo, Response response) {

                // Page 1 replaces the list reference outright; other pages append each returned
                // item in order.
                if (pageIndex == 1) {
                    productDatas = topCategoryDo.data.rslist;
                } else {
                    for (int i = 0; i < topCategoryDo.data.rslist.size(); i++) {
                        productDatas.add(topCategoryDo.data.rslist.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                onLoad();
                // For example, a page of 10 items leaves load-more on, while a page of 7 turns it
                // off until the next refresh or menu pick.
                if (topCategoryDo.data.rslist.size() < 10) {
                    mLvCategory.setPullLoadEnable(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the indicators stop, the shown data stays as it was, and a failed
                // later page is retried by the next load-more.
                if (pageIndex > 1) {
                    // For example, a failed page 3 sets pageIndex back to 2, so the next
                    // onLoadMore raises it to 3 again; page 1 is never lowered.
                    pageIndex--;
                }
                onLoad();
            }
        });

    }
    /**
     * Caches a row's three views in its tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView mTitle;
        private TextView mPrice;
        private ImageView mImg;
    }

    class TopCategoryListAdapter extends BaseAdapter {
        /**
         * The same placeholder is shown while loading, on failure and for an empty URI, and images
         * are cached in memory and on disk.
         */
        private DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test_icon)
                .showImageOnFail(R.drawable.test_icon)
                .showImageForEmptyUri(R.drawable.test_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        public TopCategoryListAdapter() {

        }

        @Override
        public int getCount() {
            return productDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return productDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view to reuse; the new holder is
            // stored as its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TopCategoryListActivity.this).inflate(R.layout.item_topcategory, parent, false);
                holder.mTitle = (TextView) convertView.findViewById(R.id.tv_category_name);
                holder.mPrice = (TextView) convertView.findViewById(R.id.tv_category_price);
                holder.mImg = (ImageView) convertView.findViewById(R.id.iv_topcategory);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mPrice.setText(productDatas.get(position).price);
            holder.mTitle.setText(productDatas.get(position).title);
            ImageLoader.getInstance().displayImage(productDatas.get(position).thumb, holder.mImg, option);

            return convertView;
        }
    }
}
