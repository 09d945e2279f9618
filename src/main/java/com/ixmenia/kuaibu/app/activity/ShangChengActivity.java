/*
 * Shows the mall home screen: a top slide pager, a promoted-product grid, a shop grid, a
 * recommended-product grid and a search box. requestDate sends one SCRequest through HttpHelper.
 * Its success callback passes each list in the response to a render method and then rebuilds the
 * slide pager. A pull-to-refresh on the frame calls it again after a one-second delay. Each render
 * method clears its container, inflates rows and fills cells through getMallView or getShopView,
 * which size images from the pixel sizes computed once in onCreate; tapping a cell reads the item
 * id kept in its view tag and opens the matching detail screen.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.YhShangChengOne;
import com.ixmenia.kuaibu.app.fragment.SearchChanPingFragment;
import com.ixmenia.kuaibu.data.ZuiJinDataHelper;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.model.shangcheng.SCDo;
import com.ixmenia.kuaibu.net.model.shangcheng.SCRequest;
import com.ixmenia.kuaibu.net.model.shangcheng.ShopDo;
import com.ixmenia.kuaibu.net.model.shouye.MallDo;
import com.ixmenia.kuaibu.net.model.shouye.SlideDo;
import com.ixmenia.kuaibu.ui.autoscroll.CirclePageIndicator;
import com.ixmenia.kuaibu.ui.autoscroll.CustomViewPager;
import com.ixmenia.kuaibu.ui.autoscroll.CustomViewPagerAdapter;
import com.ixmenia.kuaibu.unit.MLog;
import com.ixmenia.kuaibu.utils.GlobleCache;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShangChengActivity extends Activity {
	private CustomViewPager viewPager;
	private CustomViewPagerAdapter adapter;
	private CirclePageIndicator indicator;
	List<View> viewList = new ArrayList<View>();
	int count = 0;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Side length in pixels of product images, set once in onCreate; getMallView applies it as
	 * both width and height, so every product image is square.
	 */
	private int picHeight;// 图片的宽高度
	/**
	 * Width in pixels of shop images, set once in onCreate; getShopView sets only the width and
	 * leaves the height to the layout.
	 */
	private int shopPicHeight;// 店铺图片的宽度

	private ViewGroup cxContainer;// 促销产品容器
	private ViewGroup dpContainer;// 推荐店铺容器
	private ViewGroup tjContainer;// 推荐产品容器
	private EditText search_keyword;// 搜索框
	/**
	 * Keeps the search-button handler built in onCreate so the refresh callback can put the same
	 * instance back on the button.
	 */
	private View.OnClickListener searchListener;

	private DisplayMetrics dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangchengactivitylayout);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		ImageView mGoBack = (ImageView) findViewById(R.id.head_title_left);
		mGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.main_head_title)).setText("商城");
		cxContainer = (ViewGroup) findViewById(R.id.cxcpContainer);
		dpContainer = (ViewGroup) findViewById(R.id.tjdpContainer);
		tjContainer = (ViewGroup) findViewById(R.id.tjcpContainer);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		// Screen metrics are read before any render call, because picHeight and shopPicHeight must
		// be set before getMallView or getShopView run.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度减去40dp的间隔后平分
		picHeight = (int) ((dm.widthPixels - 40 * dm.density) / 3);
		// Example: a screen 1080 px wide at density 3 gives (1080 - 120) / 3 = 320 px per product
		// image and (1080 - 120) / 4 = 240 px per shop image; the int cast drops any fraction.
		shopPicHeight = (int) ((dm.widthPixels - 40 * dm.density) / 4);
		
        final PtrClassicFrameLayout mRefreshFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.shangcheng_pull_refresh);
        // 下拉刷新事件处理
        mRefreshFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After one second the refresh sends a new request, restores searchListener and
                // closes the header. refreshComplete runs as soon as the request is sent rather
                // than when its response arrives, so the grids may change after the header has
                // hidden.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	requestDate();
						((ImageView) findViewById(R.id.truetv)).setOnClickListener(searchListener);
						mRefreshFrameLayout.refreshComplete();
                    }
                }, 1000);
            }
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull starts a refresh only when the library's default check says the content
                // can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
		// requestDate also sets a click listener on the search button. The listener set below
		// replaces it on first load and is set again after each refresh.
		requestDate();
		ImageView btn_search = (ImageView) findViewById(R.id.truetv);
		search_keyword = (EditText) findViewById(R.id.search_keyword);

		btn_search.setOnClickListener(searchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, and an empty field sends an empty string to the search
				// screen.
				String keyword = search_keyword.getText().toString();
				if (TextUtils.isEmpty(keyword))
					keyword = "";
				else
					keyword = keyword.trim();
				// Only a non-empty keyword is written through ZuiJinDataHelper, and any exception
				// there is caught and ignored, so the search screen opens whether or not the write
				// succeeds.
				try{
					if (!TextUtils.isEmpty(keyword)) {
						ZuiJinDataHelper dbHelper = new ZuiJinDataHelper(ShangChengActivity.this);
						dbHelper.insert(keyword);
						dbHelper.close();
					}
				}catch (Exception e) {
				}
				// The keyword, possibly empty, travels under the "search_keyword" extra.
				Intent itSearch = new Intent(ShangChengActivity.this,ShangChangSearchActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("search_keyword", keyword);
				itSearch.putExtras(mBundle);
				startActivity(itSearch);
			}
		});
		
		
		
		// 搜索框不获取焦点，点击后直接进入搜索页面
		search_keyword.setFocusable(false);
		// Tapping the field always opens the search screen with an empty keyword, while the button
		// passes the typed text.
		search_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword ="";
				Intent itSearch = new Intent(ShangChengActivity.this,ShangChangSearchActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("search_keyword", keyword);
				itSearch.putExtras(mBundle);
				startActivity(itSearch);
			}
		});

		
		
		TextView brandText = (TextView) findViewById(R.id.brand_more);
		brandText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShangChengActivity.this, ShopsActivity.class);
				ShangChengActivity.this.startActivity(intent);
			}
		});

		TextView productText = (TextView) findViewById(R.id.product_more);
		productText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductsActivity.startActivity(ShangChengActivity.this);
			}
		});

		
	}

	/**
	 * Sends one SCRequest. On success the hotlist fills the promoted grid, the shoplist fills the
	 * shop grid and the malllist fills the recommended grid, and then the slide pager is rebuilt.
	 * onFailure does nothing, so whatever was on screen stays. The button listener at the end is
	 * set right away, before any response comes back.
	 */
	private void requestDate() {
		HttpHelper.request(new SCRequest(), SCDo.class, new HttpHelper.Callback<SCDo>() {
			@Override
			public void onSuccess(SCDo scDoDo) {
				renderMalls(scDoDo.hotlist);
				renderShops(scDoDo.shoplist);
				renderSells(scDoDo.malllist);
				
				// Clearing first makes a refresh replace the previous slides instead of appending
				// to them.
				viewList.clear();
				for (int i = 0; i < scDoDo.slidelist.length; i++) {
					SlideDo mSlideDo = scDoDo.slidelist[i];
					NetworkImageView img = new NetworkImageView(ShangChengActivity.this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(layoutParams);
					// Each slide loads its thumb URL, with the same drawable passed for both
					// fallback image arguments.
					NetImageHelper.setImageUrl(img, mSlideDo.thumb, R.drawable.wodedianpu_backg, R.drawable.wodedianpu_backg);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					viewList.add(img);
				}
				// A new adapter is built on each success, and the pager and the indicator both get
				// its real count, so they agree on the number of slides.
				adapter = new CustomViewPagerAdapter(viewList);

				viewPager.setAdapter(adapter, adapter.getRealCount());
				indicator.setCircleViewPager(viewPager, adapter.getRealCount());
			}
			@Override
			public void onFailure(int errorCode, String msg) {
			}

		});
		
		ImageView btn_search = (ImageView) findViewById(R.id.truetv);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler trims the typed text and hands it to the static setters on
				// SearchChanPingFragment and MainActivity. Only after that does it start
				// MainActivity with a "go" extra.
				String keyWord = search_keyword.getText().toString().trim();
				Intent itSearch = new Intent(ShangChengActivity.this,MainActivity.class);
				
				SearchChanPingFragment.setType(keyWord,"");
				MainActivity.setType(1, keyWord, 0, "",4);
				Bundle mBundle = new Bundle();
				mBundle.putString("go", "abbbbbbbbbbbbbbb");
				itSearch.putExtras(mBundle);
				startActivity(itSearch);
				
			}
		});
	}
	
	/**
	 * Lays out the malllist three per row in tjContainer. A null or empty array returns before the
	 * container is cleared, so the rows from the last load stay. k counts full rows and last
	 * counts the leftover items. For example, 7 items give k = 2 and last = 1: the full rows take
	 * indices 0 to 5, and a final row shows index 6 in cell1.
	 */
	private void renderSells(MallDo[] mallDos) {
		if (mallDos == null || mallDos.length == 0)
			return;
		tjContainer.removeAllViews();
		int k = mallDos.length / 3;
		int last = mallDos.length % 3;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				MLog.i("推荐产品", "点击跳转,id: " + tag);
				Intent intent = new Intent(ShangChengActivity.this, ProductDetailActivity.class);
				intent.putExtra("id", "" + tag);
				// A logged-in user's cached token goes in the extra; with no user the literal
				// string "token" is sent instead.
				if (GlobleCache.getInst().getUser() != null) {
					intent.putExtra("token", GlobleCache.getInst().getToken());
				} else {
					intent.putExtra("token", "token");
				}
				startActivity(intent);
			}
		};
		
		// 遍历填充所有完整行
		for (int j = 0; j < k; j++) {
			View cells = LayoutInflater.from(ShangChengActivity.this).inflate(R.layout.index_item_mall, tjContainer, false);
			View cell1 = cells.findViewById(R.id.cell1);
			View cell2 = cells.findViewById(R.id.cell2);
			View cell3 = cells.findViewById(R.id.cell3);
			// 填充每一项
			getMallView(cell1, mallDos[j * 3 + 0]);
			getMallView(cell2, mallDos[j * 3 + 1]);
			getMallView(cell3, mallDos[j * 3 + 2]);
			// Each cell's tag holds its item's itemid, and the click handler reads it back as the
			// product id.
			cell1.setTag(mallDos[j * 3 + 0].itemid);
			cell2.setTag(mallDos[j * 3 + 1].itemid);
			cell3.setTag(mallDos[j * 3 + 2].itemid);

			tjContainer.addView(cells);
		}
		if (last > 0) {
			// 填充最后一行
			View cells = LayoutInflater.from(ShangChengActivity.this).inflate(R.layout.index_item_mall, tjContainer, false);
			View cell1 = cells.findViewById(R.id.cell1);
			View cell2 = cells.findViewById(R.id.cell2);
			View cell3 = cells.findViewById(R.id.cell3);
			
			// Leftover items fill from the end of the array. With 5 items, last = 2, so cell1 gets
			// index 4 and cell2 gets index 3. Unfilled cells are made INVISIBLE rather than GONE,
			// so they keep their layout space.
			if (last == 1) {
				getMallView(cell1, mallDos[mallDos.length - 1]);
				cell2.setVisibility(View.INVISIBLE);
				cell3.setVisibility(View.INVISIBLE);
				cell1.setTag(mallDos[mallDos.length - 1].itemid);
			} else if (last == 2) {
				getMallView(cell1, mallDos[mallDos.length - 1]);
				getMallView(cell2, mallDos[mallDos.length - 2]);
				cell3.setVisibility(View.INVISIBLE);
				cell1.setTag(mallDos[mallDos.length - 1].itemid);
				cell2.setTag(mallDos[mallDos.length - 2].itemid);
			}
			
			

			tjContainer.addView(cells);
		}
		// The shared listener is attached after all rows are added, to every direct child of every
		// row. The handler treats each child's tag as the item id.
		for(int z=0;z<tjContainer.getChildCount();z++){
			ViewGroup cell =(ViewGroup) tjContainer.getChildAt(z);
			for (int x = 0; x < cell.getChildCount(); x++) {
				cell.getChildAt(x).setOnClickListener(onClickListener);
			}
		}
	}
	
	/**
	 * Fills one product cell: the image becomes a picHeight square before its URL is set, the
	 * title is copied and the price is shown after a "￥" sign.
	 */
	private void getMallView(View parent,MallDo mallDo){
		NetworkImageView pic = (NetworkImageView) parent.findViewById(R.id.pic);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pic.getLayoutParams();
		layoutParams.height = picHeight;
		layoutParams.width = picHeight;
		pic.setLayoutParams(layoutParams);
		NetImageHelper.setImageUrl(pic, mallDo.thumb, R.drawable.error, R.drawable.error);
		TextView title = (TextView) parent.findViewById(R.id.title);
		title.setText(mallDo.title);
		TextView price = (TextView) parent.findViewById(R.id.price);
		price.setText("￥" + mallDo.price);
	}

	/**
	 * Same scheme as renderSells, but with four shops per row in dpContainer. For example, 6 shops
	 * give k = 1 and last = 2, so the second row shows index 5 in cell1 and index 4 in cell2. A
	 * tap opens YhShangChengOne with the tagged itemid under the "userid" extra.
	 */
	private void renderShops(ShopDo[] shopDos) {
		if (shopDos == null || shopDos.length == 0)
			return;
		dpContainer.removeAllViews();
		int k = shopDos.length / 4;
		int last = shopDos.length % 4;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String tag = (String) v.getTag();
				Intent intent = new Intent(ShangChengActivity.this,YhShangChengOne.class);
				intent.putExtra("userid", "" + tag);
				startActivity(intent);
			}
		};
		
		for (int j = 0; j < k; j++) {
			View cells = LayoutInflater.from(ShangChengActivity.this).inflate(R.layout.sc_item_tjdp, dpContainer, false);
			View cell1 = cells.findViewById(R.id.cell1);
			View cell2 = cells.findViewById(R.id.cell2);
			View cell3 = cells.findViewById(R.id.cell3);
			View cell4 = cells.findViewById(R.id.cell4);
			getShopView(cell1, shopDos[j * 4 + 0]);
			getShopView(cell2, shopDos[j * 4 + 1]);
			getShopView(cell3, shopDos[j * 4 + 2]);
			getShopView(cell4, shopDos[j * 4 + 3]);
			cell1.setTag(shopDos[j * 4 + 0].itemid);
			cell2.setTag(shopDos[j * 4 + 1].itemid);
			cell3.setTag(shopDos[j * 4 + 2].itemid);
			cell4.setTag(shopDos[j * 4 + 3].itemid);
			dpContainer.addView(cells);
		}
		if (last > 0) {
			// 填充最后一行
			View cells = LayoutInflater.from(ShangChengActivity.this).inflate(R.layout.sc_item_tjdp, dpContainer, false);
			View cell1 = cells.findViewById(R.id.cell1);
			View cell2 = cells.findViewById(R.id.cell2);
			View cell3 = cells.findViewById(R.id.cell3);
			View cell4 = cells.findViewById(R.id.cell4);

			if (last == 1) {
				getShopView(cell1, shopDos[shopDos.length - 1]);
				cell2.setVisibility(View.INVISIBLE);
				cell3.setVisibility(View.INVISIBLE);
				cell4.setVisibility(View.INVISIBLE);
				cell1.setTag(shopDos[shopDos.length - 1].itemid);
			} else if (last == 2) {
				getShopView(cell1, shopDos[shopDos.length - 1]);
				getShopView(cell2, shopDos[shopDos.length - 2]);
				cell3.setVisibility(View.INVISIBLE);
				cell4.setVisibility(View.INVISIBLE);
				cell1.setTag(shopDos[shopDos.length - 1].itemid);
				cell2.setTag(shopDos[shopDos.length - 2].itemid);
				
			} else if (last == 3) {
				getShopView(cell1, shopDos[shopDos.length - 1]);
				getShopView(cell2, shopDos[shopDos.length - 2]);
				getShopView(cell3, shopDos[shopDos.length - 3]);
				cell4.setVisibility(View.INVISIBLE);
				cell1.setTag(shopDos[shopDos.length - 1].itemid);
				cell2.setTag(shopDos[shopDos.length - 2].itemid);
				cell3.setTag(shopDos[shopDos.length - 3].itemid);
			}

			dpContainer.addView(cells);
		}
		for(int z=0;z<dpContainer.getChildCount();z++){
			ViewGroup cell =(ViewGroup) dpContainer.getChildAt(z);
			for(int x=0;x<cell.getChildCount();x++){
				cell.getChildAt(x).setOnClickListener(onClickListener);
			}
		}
	}
	
	/**
	 * Only the image width is changed, to shopPicHeight, and only the shop's avatar URL is loaded
	 * into the cell.
	 */
	private void getShopView(View parent,ShopDo shopDos){
		NetworkImageView pic = (NetworkImageView) parent.findViewById(R.id.pic);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pic.getLayoutParams();
		layoutParams.width = shopPicHeight;
		pic.setLayoutParams(layoutParams);
		NetImageHelper.setImageUrl(pic, shopDos.avatar, R.drawable.error, R.drawable.error);
	}

	/**
	 * Fills cxContainer with the hotlist, using the same three-per-row rows and reverse-ordered
	 * last row as renderSells. A null or empty list leaves the old rows in place, and taps open
	 * ProductDetailActivity with the id and token extras.
	 */
	private void renderMalls(MallDo[] mallDos) {
		if (mallDos == null || mallDos.length == 0)
			return;
		cxContainer.removeAllViews();
		int k = mallDos.length / 3;
		int last = mallDos.length % 3;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				MLog.i("促销产品", "点击跳转产品详情,id: " + tag);
				Intent intent = new Intent(ShangChengActivity.this, ProductDetailActivity.class);
				intent.putExtra("id", "" + tag);
				if (GlobleCache.getInst().getUser() != null) {
					intent.putExtra("token", GlobleCache.getInst().getToken());
				} else {
					intent.putExtra("token", "token");
				}
				startActivity(intent);
			}
		};
		
		// 遍历填充所有完整行
		for (int j = 0; j < k; j++) {
			View cells = LayoutInflater.from(ShangChengActivity.this).inflate(R.layout.index_item_mall, cxContainer, false);
			View cell1 = cells.findViewById(R.id.cell1);
			View cell2 = cells.findViewById(R.id.cell2);
			View cell3 = cells.findViewById(R.id.cell3);
			// 填充每一项
			getMallView(cell1, mallDos[j * 3 + 0]);
			getMallView(cell2, mallDos[j * 3 + 1]);
			getMallView(cell3, mallDos[j * 3 + 2]);
			cell1.setTag(mallDos[j * 3 + 0].itemid);
			cell2.setTag(mallDos[j * 3 + 1].itemid);
			cell3.setTag(mallDos[j * 3 + 2].itemid);
			
			
			cxContainer.addView(cells);
		}
		if (last > 0) {
			// 填充最后一行
			View cells = LayoutInflater.from(ShangChengActivity.this).inflate(R.layout.index_item_mall, cxContainer, false);
			View cell1 = cells.findViewById(R.id.cell1);
			View cell2 = cells.findViewById(R.id.cell2);
			View cell3 = cells.findViewById(R.id.cell3);

			if (last == 1) {
				getMallView(cell1, mallDos[mallDos.length - 1]);
				cell2.setVisibility(View.INVISIBLE);
				cell3.setVisibility(View.INVISIBLE);
				cell1.setTag(mallDos[mallDos.length - 1].itemid);
			} else if (last == 2) {
				getMallView(cell1, mallDos[mallDos.length - 1]);
				getMallView(cell2, mallDos[mallDos.length - 2]);
				cell3.setVisibility(View.INVISIBLE);
				cell1.setTag(mallDos[mallDos.length - 1].itemid);
				cell2.setTag(mallDos[mallDos.length - 2].itemid);
				
			}
			cxContainer.addView(cells);
		}
		for(int z=0;z<cxContainer.getChildCount();z++){
			ViewGroup cell =(ViewGroup) cxContainer.getChildAt(z);
			for(int x=0;x<cell.getChildCount();x++){
				cell.getChildAt(x).setOnClickListener(onClickListener);
			}
		}
	}
	
}
