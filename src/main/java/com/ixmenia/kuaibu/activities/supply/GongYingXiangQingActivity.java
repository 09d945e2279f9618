/*
 * Shows one supply post. onCreate reads the "itemid" and "canEdit" extras, finds the views and
 * sets the click handlers. Each onResume calls requestData, which fetches the post through a
 * Retrofit SupplyService; on result 1 it stores the post in the supply field and fills the views
 * through showSupply and showPictures. onClick handles the back, edit, contact-card and chat taps.
 * The last two need the supply field, so they do nothing until a load has succeeded.
 */
package com.ixmenia.kuaibu.activities.supply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ImageShowActivity;
import com.ixmenia.kuaibu.activities.ShowBaojiaActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.supply.SupplyDo;
import com.ixmenia.kuaibu.models.supply.SupplyInfo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.service.SupplyService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 供应详情. Shows one supply post (int extra "itemid") from getSellDetail.php: pictures, title,
 * price, width, state, category, period, samples, detail text and the seller, whom others can
 * contact. With the boolean extra "canEdit" (the user's own post) the header offers editing.
 */
public class GongYingXiangQingActivity extends Activity implements View.OnClickListener {

	private int itemId;
	private boolean canEdit;
	/**
	 * Set only by a successful load and null until then; onClick checks it before any contact
	 * action.
	 */
	private SupplyInfo supply;

	private LinearLayout picLayout;
	private TextView titleView, priceView, menfuView, stateView, catView, cycleView, sampleView, dateView, introduceView;
	private TextView linkmanView, mobileView;
	private View contactCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_supply_detail);
		// An absent extra gives 0, which is still sent to the server as itemid "0".
		itemId = getIntent().getIntExtra("itemid", 0);
		canEdit = getIntent().getBooleanExtra("canEdit", false);

		((TextView) findViewById(R.id.main_head_title)).setText("供应详情");
		findViewById(R.id.head_title_left).setOnClickListener(this);
		// Only in this case does the right header button get text, visibility and a listener, so
		// head_title_right clicks reach onClick only for an editable post.
		if (canEdit) {
			TextView edit = (TextView) findViewById(R.id.head_title_right);
			edit.setText("编辑");
			edit.setVisibility(View.VISIBLE);
			edit.setOnClickListener(this);
		}

		picLayout = (LinearLayout) findViewById(R.id.trade_supply_pics);
		titleView = (TextView) findViewById(R.id.trade_supply_title);
		priceView = (TextView) findViewById(R.id.trade_supply_price);
		menfuView = (TextView) findViewById(R.id.trade_supply_menfu);
		stateView = (TextView) findViewById(R.id.trade_supply_state);
		catView = (TextView) findViewById(R.id.trade_supply_cat);
		cycleView = (TextView) findViewById(R.id.trade_supply_cycle);
		sampleView = (TextView) findViewById(R.id.trade_supply_sample);
		dateView = (TextView) findViewById(R.id.trade_supply_date);
		introduceView = (TextView) findViewById(R.id.trade_supply_introduce);
		linkmanView = (TextView) findViewById(R.id.trade_supply_linkman);
		mobileView = (TextView) findViewById(R.id.trade_supply_mobile);
		contactCard = findViewById(R.id.trade_supply_contact);

		contactCard.setOnClickListener(this);
		findViewById(R.id.trade_supply_chat).setOnClickListener(this);
	}

	/**
	 * Loads on every resume, so the page shows the saved values after returning from the editor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestData();
	}

	private void requestData() {
		Map<String, String> data = new HashMap<String, String>();
		// The form carries the cached token and the item id as text; for example, item 37 is sent
		// as "37".
		data.put("token", GlobleCache.getInst().getToken());
		data.put("itemid", "" + itemId);
		// A new adapter and service are built on each call, and the converter from GsonUtils
		// parses the reply into a SupplyDo.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://www.textile-app.example/app/").setConverter(GsonUtils.createConverGson()).build();
		SupplyService service = restAdapter.create(SupplyService.class);
		// Retrofit delivers these callbacks on the main thread on Android, so they can update
		// views and show toasts directly.
		service.getSellDetail(data, new Callback<SupplyDo>() {
			@Override
			public void success(SupplyDo supplyDo, Response response) {
				// Only result 1 counts as success. Any other result shows the server's error text
				// and leaves the earlier supply and views as they were.
				if (supplyDo.result == 1) {
					supply = supplyDo.data;
					showSupply(supply);
				} else {
					Toast.makeText(GongYingXiangQingActivity.this, supplyDo.error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network or conversion failure gives only a generic message, and the page keeps
				// whatever it showed before.
				Toast.makeText(GongYingXiangQingActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showSupply(SupplyInfo info) {
		showPictures(info.album);
		titleView.setText(info.title);
		// The price is optional when publishing.
		if (TextUtils.isEmpty(info.price)) {
			priceView.setText("价格：面议");
		} else {
			// For example, price "12.5" with unit "米" gives "价格：￥12.5/米", and a null unit drops
			// the "/unit" part.
			priceView.setText("价格：￥" + info.price + (info.unit == null ? "" : "/" + info.unit));
		}
		menfuView.setText("门幅：" + (info.menfu == null ? "" : info.menfu));
		stateView.setText("状态：" + info.typename);
		catView.setText("分类：" + info.catname);
		// today is shown as a count of days; for example, 30 becomes "供应周期：30天".
		cycleView.setText("供应周期：" + info.today + "天");
		sampleView.setText(info.is_provide_jianyang == 1 ? "提供剪样" : "不提供剪样");
		dateView.setText(info.editdate);
		introduceView.setText(info.introduce);
		// The detail block is hidden when the text is null or empty, so no blank area is left.
		introduceView.setVisibility(TextUtils.isEmpty(info.introduce) ? View.GONE : View.VISIBLE);

		linkmanView.setText("联系人：" + info.truename);
		// is_hide_info 0 shows the phone; any other value hides it from everyone but the owner.
		if (info.is_hide_info == 0 || canEdit) {
			mobileView.setText("联系电话：" + info.mobile);
			// The contact card appears only when the phone number is shown.
			contactCard.setVisibility(View.VISIBLE);
		} else {
			mobileView.setText("联系电话：已隐藏");
			contactCard.setVisibility(View.GONE);
		}
	}

	private void showPictures(List<SupplyInfo.Pics> album) {
		// This runs again on every resume, so the old thumbnails are cleared first; otherwise each
		// reload would add another set.
		picLayout.removeAllViews();
		if (album == null) {
			return;
		}
		// largeUrls keeps the large URLs in album order, so a thumbnail's index points to its own
		// large picture in this list.
		final ArrayList<String> largeUrls = new ArrayList<String>();
		for (SupplyInfo.Pics pics : album) {
			largeUrls.add(pics.large);
		}
		// 100 dp and 6 dp are converted to pixels; at density 2.0 each thumbnail is 200 px square
		// with 12 px gaps, and the cast truncates any fraction.
		int size = (int) (100 * getResources().getDisplayMetrics().density);
		int gap = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < album.size(); i++) {
			NetworkImageView image = new NetworkImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			NetImageHelper.setImageUrl(image, album.get(i).thumb, R.drawable.error, R.drawable.error);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// There is a margin on the left, top and bottom but none on the right, so one gap
			// separates neighbouring pictures.
			params.setMargins(gap, gap, 0, gap);
			// The index is copied to a final local so the anonymous listener can capture the value
			// for this picture.
			final int position = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets the whole list of large URLs and starts at the picture that
					// was tapped.
					ImageShowActivity.startActivity(GongYingXiangQingActivity.this, largeUrls, position);
				}
			});
			picLayout.addView(image, params);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_title_left) {
			finish();
			return;
		}
		if (id == R.id.head_title_right) {
			Intent intent = new Intent(this, SupplyEdit.class);
			// The editor gets the same item id, and when it closes, onResume reloads the saved
			// values.
			intent.putExtra("itemid", itemId);
			startActivity(intent);
			return;
		}
		// The contact actions need the loaded post, which names the seller.
		if (supply == null) {
			return;
		}
		if (id == R.id.trade_supply_contact) {
			Intent intent = new Intent(this, ShowBaojiaActivity.class);
			intent.putExtra("userid", supply.userid);
			startActivity(intent);
		} else if (id == R.id.trade_supply_chat) {
			// Chat needs a logged-in user; without one the login screen opens instead and no chat
			// starts.
			if (GlobleCache.getInst().getUser() == null) {
				startActivity(new Intent(this, UserLoginActivity.class));
			} else {
				Intent it = new Intent(this, ChatActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("userName", supply.truename);
				// The chat screen gets the seller's user id as a string and the seller's name as
				// its display name.
				mBundle.putString("userId", supply.userid + "");
				it.putExtras(mBundle);
				startActivity(it);
			}
		}
	}
}
