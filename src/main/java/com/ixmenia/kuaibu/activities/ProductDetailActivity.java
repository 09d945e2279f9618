/*
 * Fetches one product when the screen is created and fills the page from the reply. Every later
 * action reads the loaded ProductData held in product. showProduct rebuilds the picture strip and
 * the SKU grid and selects the first SKU, so selectedSku is set only once a product with SKUs has
 * arrived. The three action buttons do nothing before the load succeeds, and they send a
 * logged-out user to the login screen. Cart and favourite calls report their outcome in a toast,
 * while buy-now builds a one-seller, one-line order locally and hands it to OrderActivity.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.order.OrderActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.cart.CartCompany;
import com.ixmenia.kuaibu.models.cart.CartProduct;
import com.ixmenia.kuaibu.models.product.ProductAlbum;
import com.ixmenia.kuaibu.models.product.ProductData;
import com.ixmenia.kuaibu.models.product.ProductDo;
import com.ixmenia.kuaibu.models.product.ProductSku;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.service.PostCartService;
import com.ixmenia.kuaibu.network.service.PostFavoriteService;
import com.ixmenia.kuaibu.network.service.ProductsService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.utils.UIHelper;
import com.ixmenia.kuaibu.views.adapters.ProductSkuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 产品详情: pictures, price, SKUs and description of the product in extra "product_id". The chosen
 * SKU goes to the cart (one piece) or straight to the order screen; the product can be added to
 * the favourites. These three need a logged-in user.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent once and sent as "itemid"; getStringExtra gives null when the extra is
	 * absent.
	 */
	private String productId;
	/**
	 * Null until the detail request answers result 1; onClick treats null as "not loaded yet" and
	 * ignores taps.
	 */
	private ProductData product;
	/**
	 * Reset to null by each showProduct and set only by selectSku, so it stays null for a product
	 * without SKUs; skuId() then sends "0" and buyNow falls back to the product's own title and
	 * price.
	 */
	private ProductSku selectedSku;

	private LinearLayout albumLayout;
	private GridView skuGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_product_detail);
		finish(R.id.head_title_left);
		productId = getIntent().getStringExtra("product_id");

		albumLayout = (LinearLayout) findViewById(R.id.search_detail_album);
		skuGrid = (GridView) findViewById(R.id.search_detail_sku);
		// Grid taps go through selectSku, which keeps selectedSku, the checked row and the SKU
		// label in step.
		skuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSku(position);
			}
		});
		findViewById(R.id.search_detail_favorite).setOnClickListener(this);
		findViewById(R.id.search_detail_cart).setOnClickListener(this);
		findViewById(R.id.search_detail_buy).setOnClickListener(this);

		// The detail is requested once per creation; there is no reload on resume.
		getProductDetail();
	}

	private void getProductDetail() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("itemid", productId);
		data.put("token", GlobleCache.getInst().getToken());
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("http://www.shop.example/app/")
				.setConverter(GsonUtils.createConverGson()).build();
		ProductsService service = restAdapter.create(ProductsService.class);
		// Retrofit 1 delivers these callbacks on the Android main thread, so they update views
		// directly.
		service.getProductDetails(data, new Callback<ProductDo>() {
			@Override
			public void success(ProductDo productDo, Response response) {
				// Only result 1 counts as success; any other value shows the server's error text
				// and leaves the page unfilled.
				if (productDo.result == 1) {
					product = productDo.data;
					showProduct();
				} else {
					showShortToast(productDo.error);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.network_unavailable));
			}
		});
	}

	private void showProduct() {
		textView(R.id.search_detail_title).setText(product.title);
		// For example, price 12.5 and unit 米 give "¥12.5/米".
		textView(R.id.search_detail_price).setText("¥" + product.price + "/" + product.unit);
		textView(R.id.search_detail_info).setText("分类：" + product.catname + "    浏览：" + product.hits
				+ "    收藏：" + product.favorite);
		textView(R.id.search_detail_company).setText(product.company);
		// The description arrives as HTML markup and is rendered as styled text.
		textView(R.id.search_detail_content).setText(Html.fromHtml(product.content));

		// Each picture opens the full-screen viewer at its own position.
		albumLayout.removeAllViews();
		// The list is final and shared by every picture's listener; each position is taken before
		// its URL is added, so the first picture opens index 0 and the second index 1.
		final ArrayList<String> largeUrls = new ArrayList<String>();
		if (product.getAlbum() != null) {
			// Thumbnails are 160 dp squares with a 5 dp gap on the right.
			int size = UIHelper.dpToPxInt(this, 160);
			for (ProductAlbum album : product.getAlbum()) {
				final int position = largeUrls.size();
				largeUrls.add(album.large);
				NetworkImageView imageView = new NetworkImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = UIHelper.dpToPxInt(this, 5);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The strip loads the middle-size image, while the viewer gets the large ones; the
				// error drawable serves both while loading and on failure.
				NetImageHelper.setImageUrl(imageView, album.middle, R.drawable.error, R.drawable.error);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageShowActivity.startActivity(ProductDetailActivity.this, largeUrls, position);
					}
				});
				albumLayout.addView(imageView);
			}
		}

		selectedSku = null;
		// The grid gets an adapter only for a non-empty SKU list; otherwise selectSku is never
		// called and selectedSku stays null.
		if (product.getSku() != null && product.getSku().size() > 0) {
			skuGrid.setAdapter(new ProductSkuAdapter(this, product.getSku()));
			// Preselecting the first SKU means cart and buy-now always carry a SKU when the
			// product has any.
			selectSku(0);
		}
	}

	private void selectSku(int position) {
		// The grid position matches the list index because the adapter was built from this same
		// list.
		selectedSku = product.getSku().get(position);
		skuGrid.setItemChecked(position, true);
		// For example, name 红色, price 20 and stock 100 give "规格：红色    ¥20    库存：100".
		textView(R.id.search_detail_sku_name).setText("规格：" + selectedSku.getName() + "    ¥" + selectedSku.price
				+ "    库存：" + selectedSku.amount);
	}

	@Override
	public void onClick(View v) {
		// Nothing to act on until the detail has loaded.
		if (product == null) {
			return;
		}
		// The login check covers all three actions before the switch picks one.
		if (!glApplication.isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		switch (v.getId()) {
			case R.id.search_detail_favorite:
				postFavorite();
				break;
			case R.id.search_detail_cart:
				postCart();
				break;
			case R.id.search_detail_buy:
				buyNow();
				break;
		}
	}

	private String skuId() {
		return selectedSku == null ? "0" : selectedSku.id;
	}

	private void postCart() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", GlobleCache.getInst().getToken());
		data.put("itemid", "" + product.itemid);
		data.put("skuid", skuId());
		// The cart request always adds a quantity of one.
		data.put("number", "1");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("https://www.shop-backend.example/app/")
				.setConverter(GsonUtils.createConverGson()).build();
		PostCartService service = restAdapter.create(PostCartService.class);
		service.postCart(data, new Callback<BaseDo>() {
			@Override
			public void success(BaseDo baseDo, Response response) {
				if (baseDo.result == 1) {
					showShortToast("已加入购物车");
				} else {
					showShortToast(baseDo.error);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.network_unavailable));
			}
		});
	}

	private void postFavorite() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", GlobleCache.getInst().getToken());
		data.put("itemid", "" + product.itemid);
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("http://www.shop.example/app/")
				.setConverter(GsonUtils.createConverGson()).build();
		PostFavoriteService service = restAdapter.create(PostFavoriteService.class);
		service.postFavorite(data, new Callback<BaseDo>() {
			@Override
			public void success(BaseDo baseDo, Response response) {
				if (baseDo.result == 1) {
					showShortToast("收藏成功");
				} else {
					showShortToast(baseDo.error);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.network_unavailable));
			}
		});
	}

	/**
	 * Opens the order screen as the cart's checkout does, with this product as the only line.
	 */
	private void buyNow() {
		CartProduct line = new CartProduct();
		line.itemid = product.itemid;
		line.typeid = product.typeid;
		line.typename = product.typename;
		line.title = product.title;
		line.thumb = product.thumb;
		line.number = 1;
		// With a SKU, its id is parsed to an int and its price to a Float; without one, skuid
		// keeps the CartProduct default and the line takes the product title as its SKU name.
		if (selectedSku != null) {
			line.skuid = Integer.valueOf(selectedSku.id);
			line.skuname = selectedSku.getName();
			line.price = Float.valueOf(selectedSku.price);
		} else {
			line.skuname = product.title;
			line.price = Float.valueOf(product.price);
		}
		// The order screen expects a list of sellers, each holding its own cart lines, so the
		// single line is wrapped in a one-element seller list.
		CartCompany seller = new CartCompany();
		seller.userid = product.userid;
		seller.sellname = product.truename;
		seller.sellcom = product.company;
		seller.cartlist = new ArrayList<CartProduct>();
		seller.cartlist.add(line);
		ArrayList<CartCompany> orderProducts = new ArrayList<CartCompany>();
		orderProducts.add(seller);

		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("source", "mall");
		// The list travels as a Parcelable array list, so CartCompany and its cart lines are
		// rebuilt on the order screen's side.
		intent.putParcelableArrayListExtra("products", orderProducts);
		startActivity(intent);
	}
}
