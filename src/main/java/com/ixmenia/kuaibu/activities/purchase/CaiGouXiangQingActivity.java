/*
 * Looks up its views once in onCreate and reloads the request on every onResume, drawing each
 * reply into the same views through showCaigou. The back, edit, quote and report buttons work from
 * itemId alone, so they respond before the load finishes. The contact card and chat button need
 * the loaded SupplyInfo in caigou. canEdit is read once and decides both the header buttons and
 * whether the phone number is shown. Voice playback belongs to CaiGouVoicePlayClickListener, whose
 * static state onPause checks.
 */
package com.ixmenia.kuaibu.activities.purchase;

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
import com.ixmenia.kuaibu.activities.JuBaoActivity;
import com.ixmenia.kuaibu.activities.ShowBaojiaActivity;
import com.ixmenia.kuaibu.activities.UserBaoJiaActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.supply.SupplyDo;
import com.ixmenia.kuaibu.models.supply.SupplyInfo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.service.PurchaseService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.CaiGouVoicePlayClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 采购详情. Shows one purchase request (int extra "itemid") from getBuyDetail.php: pictures,
 * title, state, category, quantity, period, detail text, voice note and the buyer. Others can
 * quote on it, report it and contact the buyer; with the boolean extra "canEdit" (the user's own
 * request) the header offers editing instead of quoting.
 */
public class CaiGouXiangQingActivity extends Activity implements View.OnClickListener {

	/** Module id of purchase requests, sent with a report. */
	private static final int MODULE_CAIGOU = 6;

	/**
	 * 0 when the extra is absent.
	 */
	private int itemId;
	private boolean canEdit;
	/**
	 * Null until the first successful load, then replaced by each reload.
	 */
	private SupplyInfo caigou;

	private LinearLayout picLayout;
	private TextView titleView, stateView, catView, amountView, cycleView, dateView, introduceView;
	private TextView linkmanView, mobileView;
	private View voiceLayout, contactCard;
	private ImageView voiceIcon;
	private TextView voiceLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_caigou_detail);
		itemId = getIntent().getIntExtra("itemid", 0);
		canEdit = getIntent().getBooleanExtra("canEdit", false);

		((TextView) findViewById(R.id.main_head_title)).setText("采购详情");
		findViewById(R.id.head_title_left).setOnClickListener(this);
		// Only the owner's view gets the edit button; quote and report are hidden for it.
		if (canEdit) {
			TextView edit = (TextView) findViewById(R.id.head_title_right);
			edit.setText("编辑");
			edit.setVisibility(View.VISIBLE);
			edit.setOnClickListener(this);
			findViewById(R.id.trade_caigou_quote).setVisibility(View.GONE);
			findViewById(R.id.trade_caigou_report).setVisibility(View.GONE);
		}

		picLayout = (LinearLayout) findViewById(R.id.trade_caigou_pics);
		titleView = (TextView) findViewById(R.id.trade_caigou_title);
		stateView = (TextView) findViewById(R.id.trade_caigou_state);
		catView = (TextView) findViewById(R.id.trade_caigou_cat);
		amountView = (TextView) findViewById(R.id.trade_caigou_amount);
		cycleView = (TextView) findViewById(R.id.trade_caigou_cycle);
		dateView = (TextView) findViewById(R.id.trade_caigou_date);
		introduceView = (TextView) findViewById(R.id.trade_caigou_introduce);
		voiceLayout = findViewById(R.id.trade_caigou_voice);
		voiceIcon = (ImageView) findViewById(R.id.trade_caigou_voice_icon);
		voiceLength = (TextView) findViewById(R.id.trade_caigou_voice_length);
		linkmanView = (TextView) findViewById(R.id.trade_caigou_linkman);
		mobileView = (TextView) findViewById(R.id.trade_caigou_mobile);
		contactCard = findViewById(R.id.trade_caigou_contact);

		// Contact and chat listeners are set before any data exists; onClick guards them with the
		// caigou null check.
		contactCard.setOnClickListener(this);
		findViewById(R.id.trade_caigou_chat).setOnClickListener(this);
		findViewById(R.id.trade_caigou_quote).setOnClickListener(this);
		findViewById(R.id.trade_caigou_report).setOnClickListener(this);
	}

	/**
	 * Loads on every resume, so the page shows the saved values after returning from the editor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this is the first load as well; each return from
		// CaigouEdit fetches a fresh copy.
		requestData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A voice note still playing stops when the page leaves the foreground.
		if (CaiGouVoicePlayClickListener.isPlaying) {
			// Both the flag and the current listener are static, so the check covers a note
			// started from this page.
			CaiGouVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	private void requestData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", GlobleCache.getInst().getToken());
		data.put("itemid", "" + itemId);
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.textile-app.example/app/").setConverter(GsonUtils.createConverGson()).build();
		PurchaseService service = restAdapter.create(PurchaseService.class);
		service.getBuyDetail(data, new Callback<SupplyDo>() {
			@Override
			public void success(SupplyDo supplyDo, Response response) {
				// A non-1 result leaves any earlier content in place and shows the server's error
				// text.
				if (supplyDo.result == 1) {
					caigou = supplyDo.data;
					showCaigou(caigou);
				} else {
					Toast.makeText(CaiGouXiangQingActivity.this, supplyDo.error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(CaiGouXiangQingActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showCaigou(SupplyInfo info) {
		// showPictures clears the strip first, so reloads do not duplicate pictures.
		showPictures(info.album);
		titleView.setText(info.title);
		stateView.setText("状态：" + info.typename);
		catView.setText("分类：" + info.catname);
		// A null unit adds nothing; amount 500 with unit 米 gives "采购数量：500米".
		amountView.setText("采购数量：" + info.amount + (info.unit == null ? "" : info.unit));
		// For example, today = 15 gives "供应周期：15天".
		cycleView.setText("供应周期：" + info.today + "天");
		dateView.setText(info.editdate);
		introduceView.setText(info.introduce);
		// Hidden when the text is null or empty.
		introduceView.setVisibility(TextUtils.isEmpty(info.introduce) ? View.GONE : View.VISIBLE);

		// voice_path is a server path; the file is served from the site root.
		if (info.voice_seconds > 0 && !TextUtils.isEmpty(info.voice_path)) {
			voiceLayout.setVisibility(View.VISIBLE);
			voiceLength.setText(info.voice_seconds + "s");
			// A new listener is built on each load with the joined URL and the icon view.
			voiceLayout.setOnClickListener(new CaiGouVoicePlayClickListener("http://www.fabric-market.example" + info.voice_path, this, voiceIcon));
		} else {
			// Hidden when the length is 0 or less or the path is empty.
			voiceLayout.setVisibility(View.GONE);
		}

		linkmanView.setText("联系人：" + info.truename);
		// is_hide_info 0 shows the phone; any other value hides it from everyone but the owner.
		if (info.is_hide_info == 0 || canEdit) {
			mobileView.setText("联系电话：" + info.mobile);
			contactCard.setVisibility(View.VISIBLE);
		} else {
			mobileView.setText("联系电话：已隐藏");
			// The contact card is hidden together with the number, so a hidden buyer cannot be
			// opened from it.
			contactCard.setVisibility(View.GONE);
		}
	}

	private void showPictures(List<SupplyInfo.Pics> album) {
		picLayout.removeAllViews();
		if (album == null) {
			return;
		}
		// All large URLs are gathered before any view is built, so every listener shares the full
		// list and opens the viewer at its own index.
		final ArrayList<String> largeUrls = new ArrayList<String>();
		for (SupplyInfo.Pics pics : album) {
			largeUrls.add(pics.large);
		}
		// The int cast truncates; at density 1.5 the square is 150 px and the gap 9 px.
		int size = (int) (100 * getResources().getDisplayMetrics().density);
		int gap = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < album.size(); i++) {
			NetworkImageView image = new NetworkImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			NetImageHelper.setImageUrl(image, album.get(i).thumb, R.drawable.error, R.drawable.error);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Gaps go on the left, top and bottom only, so neighbouring pictures are one gap
			// apart.
			params.setMargins(gap, gap, 0, gap);
			final int position = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShowActivity.startActivity(CaiGouXiangQingActivity.this, largeUrls, position);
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
			Intent intent = new Intent(this, CaigouEdit.class);
			// The editor gets the id as an int, while quote and report send it as a String.
			intent.putExtra("itemid", itemId);
			startActivity(intent);
			return;
		}
		if (id == R.id.trade_caigou_quote) {
			// The quote screen reads the id as a String.
			Intent intent = new Intent(this, UserBaoJiaActivity.class);
			intent.putExtra("itemid", "" + itemId);
			startActivity(intent);
			return;
		}
		if (id == R.id.trade_caigou_report) {
			Intent intent = new Intent(this, JuBaoActivity.class);
			intent.putExtra("itemid", "" + itemId);
			// Tags the report with the purchase-request module.
			intent.putExtra("mid", MODULE_CAIGOU);
			startActivity(intent);
			return;
		}
		// The contact actions need the loaded request, which names the buyer.
		if (caigou == null) {
			return;
		}
		if (id == R.id.trade_caigou_contact) {
			Intent intent = new Intent(this, ShowBaojiaActivity.class);
			intent.putExtra("userid", caigou.userid);
			startActivity(intent);
		} else if (id == R.id.trade_caigou_chat) {
			// Chat checks the cached user; without one the user goes to the login screen.
			if (GlobleCache.getInst().getUser() == null) {
				startActivity(new Intent(this, UserLoginActivity.class));
			} else {
				Intent it = new Intent(this, ChatActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("userName", caigou.truename);
				// The id is sent as a String and the buyer's truename as the chat user's name.
				mBundle.putString("userId", caigou.userid + "");
				it.putExtras(mBundle);
				startActivity(it);
			}
		}
	}
}
