/*
 * Presents a search screen with a text box, a category chooser, a grid of recent searches and a
 * grid of hot keywords fetched from the server. Picking a keyword or submitting typed text ends in
 * one of two ways, chosen by the searchType extra: 0 opens ProductsActivity with the keyword, any
 * other value returns the keyword and the chosen type to the caller with result code 1 and
 * finishes. Typed searches are stored through ZuiJinDataHelper before leaving, and that helper
 * also fills and clears the recent list. Both grids use the same layout, four keywords per row,
 * with each keyword kept in the cell's tag for the shared click handling.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.SearchWorkBean;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.hotword.HotDo;
import com.ixmenia.kuaibu.network.model.hotword.HotRequest;
import com.ixmenia.kuaibu.network.model.hotword.WordDo;
import com.ixmenia.kuaibu.views.ZuiJinDataHelper;

import java.util.List;

public class ZuiJinSearchActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept so the anonymous listeners and callbacks below can use this activity as a Context
	 * without writing ZuiJinSearchActivity.this.
	 */
	private final Activity activity = this;
	/**
	 * 搜索栏取消或确定按钮
	 */
	private Button btn_cancel;
	
	/**
	 * 搜索栏文字输入框
	 */
	private EditText search_keyword;

	/**
	 * Filled by showZuijinSearch with at most 20 stored searches; null or empty means the recent
	 * grid is not rebuilt.
	 */
	private List<SearchWorkBean> workList;

	/**
	 * 搜索栏类型选择按钮
	 */
	private LinearLayout btn_chooce;
	private Button btn_qingkong;
	private TextView txt_name;
	/**
	 * Null until the chooser is first tapped; spinner() builds a new window each time, which is
	 * why the item handlers check for null.
	 */
	private PopupWindow popupWindow;
	private View contentView;

	/**
	 * 最近搜索布局
	 */
	private LinearLayout linearlayout_zuijin_search;
	
	/**
	 * 热门标签布局
	 */
	private LinearLayout re_men_biao_qian;

	private TextView txt_empty;

	/**
	 * 最近搜索与数据库交互
	 */
	private ZuiJinDataHelper dataHelper;

	private LinearLayout spinner_caigou;
	private LinearLayout spinner_chanpin;
	private LinearLayout spinner_dianpu;
	private LinearLayout spinner_gongying;
	

	/**
	 * 判断btn_cancel是取消或确定，true为取消
	 */
	private boolean isEmptySearch = true;

	/**
	 * Category code 1 to 4, read from the intent and changed by the chooser; showType turns it
	 * into the label, and it is sent back in every result intent.
	 */
	private int type = 1;
	/**
	 * 0 means search by opening ProductsActivity directly; any other value means hand the keyword
	 * back through setResult.
	 */
	private int searchType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuijin_search);
		// Both extras default to 1 when the caller omits them, so a plain launch returns results
		// instead of opening ProductsActivity.
		type = getIntent().getIntExtra("type", 1);
		searchType = getIntent().getIntExtra("searchType", 1);
		// initView must run before showType, since showType writes into txt_name that initView
		// looks up.
		initView();
		showType(type);

		HotRequest request = new HotRequest();
		// The hot-word request is asynchronous; the recent-search grid below is drawn right away
		// without waiting for it.
		HttpHelper.request(request, HotDo.class, new HttpHelper.Callback<HotDo>() {
			@Override
			public void onSuccess(HotDo hotDo) {
				WordDo[] words = hotDo.keywords;
				if (words != null && words.length != 0) {
					re_men_biao_qian.removeAllViews();
					// Splits the keywords into full rows of four plus a remainder; for example 10
					// words give k = 2 full rows (indexes 0 to 7) and last = 2 left over.
					int k = words.length / 4;
					int j = 0;
					int last = words.length % 4;
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The tag holds the keyword text set on each cell, so the listener
							// needs no index lookup.
							String title = (String) v.getTag();
							if (searchType == 0) {
								Intent intent = new Intent(ZuiJinSearchActivity.this, ProductsActivity.class);
								intent.putExtra("keyword", title);
								startActivity(intent);
								finish();
							} else {
								Intent i = new Intent();
								i.putExtra("type", type);
								i.putExtra("keyword", title);
								setResult(1, i);
								finish();
							}

						}
					};
					for (; j < k; j++) {
						View cell4 = LayoutInflater.from(activity).inflate(R.layout.item_cell_leimu, re_men_biao_qian, false);
						TextView t1 = (TextView) cell4.findViewById(R.id.t1);
						TextView t2 = (TextView) cell4.findViewById(R.id.t2);
						TextView t3 = (TextView) cell4.findViewById(R.id.t3);
						TextView t4 = (TextView) cell4.findViewById(R.id.t4);

						t1.setText(words[j * 4 + 0].keyword);
						t2.setText(words[j * 4 + 1].keyword);
						t3.setText(words[j * 4 + 2].keyword);
						t4.setText(words[j * 4 + 3].keyword);
						t1.setTag(words[j * 4 + 0].keyword);
						t2.setTag(words[j * 4 + 1].keyword);
						t3.setTag(words[j * 4 + 2].keyword);
						t4.setTag(words[j * 4 + 3].keyword);
						re_men_biao_qian.addView(cell4);
					}

					// The leftover keywords sit at the end of the array, starting at words.length
					// - last; with 10 words and last = 2 that is indexes 8 and 9.
					if (last > 0) {
						View cell4 = LayoutInflater.from(activity).inflate(R.layout.item_cell_leimu, re_men_biao_qian, false);
						TextView t1 = (TextView) cell4.findViewById(R.id.t1);
						TextView t2 = (TextView) cell4.findViewById(R.id.t2);
						TextView t3 = (TextView) cell4.findViewById(R.id.t3);
						TextView t4 = (TextView) cell4.findViewById(R.id.t4);
						if (last == 1) {
							t1.setText(words[words.length - last].keyword);
							t1.setTag(words[words.length - last].keyword);
							// INVISIBLE rather than GONE keeps the empty cells' space, so a short
							// last row lines up with the full rows above it.
							t2.setVisibility(View.INVISIBLE);
							t3.setVisibility(View.INVISIBLE);
							t4.setVisibility(View.INVISIBLE);
						} else if (last == 2) {
							t1.setText(words[words.length - last].keyword);
							t2.setText(words[words.length - (last - 1)].keyword);
							t1.setTag(words[words.length - last].keyword);
							t2.setTag(words[words.length - (last - 1)].keyword);
							t3.setVisibility(View.INVISIBLE);
							t4.setVisibility(View.INVISIBLE);
						} else {
							t1.setText(words[words.length - last].keyword);
							t2.setText(words[words.length - (last - 1)].keyword);
							t3.setText(words[words.length - (last - 2)].keyword);
							t1.setTag(words[words.length - last].keyword);
							t2.setTag(words[words.length - (last - 1)].keyword);
							t3.setTag(words[words.length - (last - 2)].keyword);
							t4.setVisibility(View.INVISIBLE);
						}
						
						re_men_biao_qian.addView(cell4);
					}

					// One shared listener goes on every child of every row, so each cell's layout
					// children are expected to be the keyword cells themselves.
					for(int z=0;z < re_men_biao_qian.getChildCount();z++){
						ViewGroup child = (ViewGroup) re_men_biao_qian.getChildAt(z);
						for(int x=0;x<child.getChildCount();x++){
							child.getChildAt(x).setOnClickListener(listener);
						}
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// On failure the old hot-word grid is left untouched and the server message is
				// shown as a toast.
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});

		// Draws the stored recent searches from the local database, independent of the network
		// result.
		showZuijinSearch();

	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_chooce = (LinearLayout) findViewById(R.id.btn_chooce);
		// In the direct-search mode the category chooser is hidden, so type stays at whatever the
		// intent gave.
		if (searchType == 0) {
			btn_chooce.setVisibility(View.GONE);
		}
		btn_cancel.setOnClickListener(this);
		btn_chooce.setOnClickListener(this);

		txt_name = (TextView) findViewById(R.id.txt_name);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		btn_qingkong = (Button) findViewById(R.id.btn_qingkong);
		btn_qingkong.setOnClickListener(this);
		txt_empty = (TextView) findViewById(R.id.txt_empty);
		linearlayout_zuijin_search = (LinearLayout) findViewById(R.id.linearlayout_zuijin_search);

		re_men_biao_qian = (LinearLayout) findViewById(R.id.re_men_biao_qian);

		// Submitting from the keyboard follows the same rules as tapping the button while it reads
		// confirm.
		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This handles each editor action once, on key down for hardware keys. Non-empty
				// text is saved to recent searches before leaving, while empty text closes the
				// screen without a result.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				String newSearch = search_keyword.getText().toString();
				if (!TextUtils.isEmpty(newSearch)) {
					// A fresh helper is opened and closed around each insert, so no database
					// handle stays open while the activity lives.
					dataHelper = new ZuiJinDataHelper(activity);
					dataHelper.insert(newSearch);
					dataHelper.close();
					// The same branch appears in every click path: searchType 0 starts
					// ProductsActivity, anything else returns type and keyword with result code 1.
					if (searchType == 0) {
						Intent intent = new Intent(ZuiJinSearchActivity.this, ProductsActivity.class);
						intent.putExtra("keyword", newSearch);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("type", type);
						intent.putExtra("keyword", newSearch);
						setResult(1, intent);
						finish();
					}
				} else {
					finish();
				}
				return true;
			}
		});

		search_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Switches the button between confirm and cancel text and style and keeps
			// isEmptySearch in step with it, which decides what onClick does for btn_cancel.
			@Override
			public void afterTextChanged(Editable s) {
				String str = search_keyword.getText().toString();
				if (str.length() > 0) {
					btn_cancel.setText("  确定  ");
					btn_cancel.setBackgroundResource(R.drawable.yh_round_loginbutton_style);
					isEmptySearch = false;
				} else {
					btn_cancel.setText("  取消  ");
					btn_cancel.setBackgroundResource(R.drawable.selector_leimu);
					isEmptySearch = true;
				}
			}
		});
	}

	/**
	 * Loads up to 20 recent searches and lays them out in rows of four, the same way as the hot
	 * words, with one listener that uses each cell's tag as the keyword.
	 */
	private void showZuijinSearch() {
		dataHelper = new ZuiJinDataHelper(this);
		workList = dataHelper.get(20);
		dataHelper.close();
		// With no stored searches nothing is rebuilt, so the layout keeps whatever views it was
		// inflated with.
		if (workList != null && workList.size() > 0) {
			btn_qingkong.setVisibility(View.VISIBLE);
			txt_empty.setVisibility(View.GONE);
			// Clearing first keeps the rows from being added twice if this runs again, and it also
			// removes txt_empty from the container.
			linearlayout_zuijin_search.removeAllViews();
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = (String) v.getTag();
					if (searchType == 0) {
						Intent intent = new Intent(ZuiJinSearchActivity.this, ProductsActivity.class);
						intent.putExtra("keyword", title);
						startActivity(intent);
						finish();
					} else {
						Intent i = new Intent();
						i.putExtra("type", type);
						i.putExtra("keyword", title);
						setResult(1, i);
						finish();
					}

				}
			};
			
			// Worked case: 7 stored searches give one full row (indexes 0 to 3) and last = 3,
			// filling three cells from indexes 4, 5 and 6 and hiding the fourth.
			int k = workList.size() / 4;
			int j = 0;
			int last = workList.size() % 4;

			for (; j < k; j++) {
				View cell4 = LayoutInflater.from(activity).inflate(R.layout.item_cell_leimu, linearlayout_zuijin_search, false);
				TextView t1 = (TextView) cell4.findViewById(R.id.t1);
				TextView t2 = (TextView) cell4.findViewById(R.id.t2);
				TextView t3 = (TextView) cell4.findViewById(R.id.t3);
				TextView t4 = (TextView) cell4.findViewById(R.id.t4);
				t1.setText(workList.get(j * 4 + 0).getKeyword());
				t2.setText(workList.get(j * 4 + 1).getKeyword());
				t3.setText(workList.get(j * 4 + 2).getKeyword());
				t4.setText(workList.get(j * 4 + 3).getKeyword());
				t1.setTag(workList.get(j * 4 + 0).getKeyword());
				t2.setTag(workList.get(j * 4 + 1).getKeyword());
				t3.setTag(workList.get(j * 4 + 2).getKeyword());
				t4.setTag(workList.get(j * 4 + 3).getKeyword());
				linearlayout_zuijin_search.addView(cell4);
			}

			if (last > 0) {
				View cell4 = LayoutInflater.from(activity).inflate(R.layout.item_cell_leimu, linearlayout_zuijin_search, false);
				TextView t1 = (TextView) cell4.findViewById(R.id.t1);
				TextView t2 = (TextView) cell4.findViewById(R.id.t2);
				TextView t3 = (TextView) cell4.findViewById(R.id.t3);
				TextView t4 = (TextView) cell4.findViewById(R.id.t4);

				if (last == 1) {
					t1.setText(workList.get(workList.size() - last).getKeyword());
					t1.setTag(workList.get(workList.size() - last).getKeyword());
					t2.setVisibility(View.INVISIBLE);
					t3.setVisibility(View.INVISIBLE);
					t4.setVisibility(View.INVISIBLE);
				} else if (last == 2) {
					t1.setText(workList.get(workList.size() - last).getKeyword());
					t2.setText(workList.get(workList.size() - (last - 1)).getKeyword());
					t1.setTag(workList.get(workList.size() - last).getKeyword());
					t2.setTag(workList.get(workList.size() - (last - 1)).getKeyword());
					t3.setVisibility(View.INVISIBLE);
					t4.setVisibility(View.INVISIBLE);
				} else {
					t1.setText(workList.get(workList.size() - last).getKeyword());
					t2.setText(workList.get(workList.size() - (last - 1)).getKeyword());
					t3.setText(workList.get(workList.size() - (last - 2)).getKeyword());
					t1.setTag(workList.get(workList.size() - last).getKeyword());
					t2.setTag(workList.get(workList.size() - (last - 1)).getKeyword());
					t3.setTag(workList.get(workList.size() - (last - 2)).getKeyword());
					t4.setVisibility(View.INVISIBLE);
				}
				linearlayout_zuijin_search.addView(cell4);
			}

			// Attaches the listener only after all rows exist, so the partial last row is covered
			// as well.
			for(int z=0;z < linearlayout_zuijin_search.getChildCount();z++){
				ViewGroup child = (ViewGroup) linearlayout_zuijin_search.getChildAt(z);
				for(int x=0;x<child.getChildCount();x++){
					child.getChildAt(x).setOnClickListener(listener);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// With an empty box the button acts as cancel; in result mode (searchType 1) an empty
			// keyword is still returned with the current type before closing.
			if (isEmptySearch) {
				if(searchType == 1){
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("keyword", "");
					setResult(1, intent);
				}
				finish();
			} else {
				// Reread here because the text can change between the watcher's last update and
				// the tap; an empty value just closes the screen.
				String newSearch = search_keyword.getText().toString();
				if (!TextUtils.isEmpty(newSearch)) {
					dataHelper = new ZuiJinDataHelper(activity);
					dataHelper.insert(newSearch);
					dataHelper.close();
					if (searchType == 0) {
						Intent intent = new Intent(this, ProductsActivity.class);
						intent.putExtra("keyword", newSearch);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("type", type);
						intent.putExtra("keyword", newSearch);
						setResult(1, intent);
						finish();
					}
				} else {
					finish();
				}
			}
			break;
		case R.id.btn_chooce:
			// Builds a new popup with listeners bound to this activity, then shows it below the
			// chooser button.
			spinner();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow.showAsDropDown(v);
			break;
		case R.id.btn_qingkong:
			// A failure while deleting is ignored, and the recent-search area is still cleared on
			// screen.
			try {
				dataHelper = new ZuiJinDataHelper(activity);
				dataHelper.delete();
				dataHelper.close();
			} catch (Exception e) {
			}
			btn_qingkong.setVisibility(View.GONE);
			linearlayout_zuijin_search.removeAllViews();
			// removeAllViews also detached txt_empty, so it is added back to show the empty
			// message in place of the rows.
			linearlayout_zuijin_search.addView(txt_empty);
			txt_empty.setVisibility(View.VISIBLE);
			break;
		// Each chooser item closes the popup, stores its category code and refreshes the label;
		// the new type only matters when a result is sent back.
		case R.id.spinner_caigou:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			type = 1;
			showType(type);
			break;
		case R.id.spinner_gongying:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			type = 2;
			showType(type);
			break;
		case R.id.spinner_dianpu:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			type = 3;
			showType(type);
			break;
		case R.id.spinner_chanpin:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			type = 4;
			showType(type);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the chooser layout, shows items according to searchType (0 shows shop and product
	 * only, 1 shows all four, other values keep the layout's own visibility), and routes their
	 * clicks to onClick.
	 */
	private void spinner() {
		contentView = getLayoutInflater().inflate(R.layout.dialog_zuijin_search, null, true);
		spinner_caigou = (LinearLayout) contentView.findViewById(R.id.spinner_caigou);
		spinner_gongying = (LinearLayout) contentView.findViewById(R.id.spinner_gongying);
		spinner_chanpin = (LinearLayout) contentView.findViewById(R.id.spinner_chanpin);
		spinner_dianpu = (LinearLayout) contentView.findViewById(R.id.spinner_dianpu);
		if(searchType == 0){
			spinner_dianpu.setVisibility(View.VISIBLE);
			spinner_chanpin.setVisibility(View.VISIBLE);
		}else if (searchType == 1){
			spinner_gongying.setVisibility(View.VISIBLE);
			spinner_caigou.setVisibility(View.VISIBLE);
			spinner_dianpu.setVisibility(View.VISIBLE);
			spinner_chanpin.setVisibility(View.VISIBLE);
		}

		spinner_caigou.setOnClickListener(this);
		spinner_chanpin.setOnClickListener(this);
		spinner_dianpu.setOnClickListener(this);
		spinner_gongying.setOnClickListener(this);
		// Focusable, together with a background drawable and outside touch, lets a tap outside the
		// popup or the back key dismiss it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Maps category codes 1 to 4 onto the label; any other value leaves the current label text
	 * unchanged.
	 */
	private void showType(int type) {
		switch (type) {
		case 1:
			txt_name.setText("采购");
			break;
		case 2:
			txt_name.setText("供应");
			break;
		case 3:
			txt_name.setText("店铺");
			break;
		case 4:
			txt_name.setText("产品");
			break;
		default:
			break;
		}
	}
}
