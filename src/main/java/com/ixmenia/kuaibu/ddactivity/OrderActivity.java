/*
 * Confirms and submits an order. onCreate takes three parallel string lists from the intent (item
 * ids, quantities, SKU ids), and initData posts them as indexed rslist form fields. The success
 * callback fills in the receiver details and builds one section per shop with one row per item,
 * each backed by an ItemMallHolder in mItemMallHolders whose index is the tag of the row's plus
 * and minus buttons. Those buttons change the holder's number and recompute the total, and submit
 * sends every holder's data with the address id, starting an AliPay payment on success.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.adapter.OrderProductsAdapter;
import com.ixmenia.kuaibu.app.activity.MyAddressActivity;
import com.ixmenia.kuaibu.bean.OrderMallItem;
import com.ixmenia.kuaibu.bean.OrderProductItem;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.model.order.OrderConfirmRequest;
import com.ixmenia.kuaibu.net.model.order.OrderConfirmResponse;
import com.ixmenia.kuaibu.net.model.order.OrderSubmitRequest;
import com.ixmenia.kuaibu.net.model.order.OrderSubmitResponse;
import com.ixmenia.kuaibu.utils.AliPay;
import com.ixmenia.kuaibu.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderActivity extends Activity {

	private OrderProductsAdapter orderProductsAdapter;
	private ArrayList<String> productIds;
	private ArrayList<String> productNumbers;
	private ArrayList<String> productSkus;

	private LinearLayout mOrderProducts;
	private LinearLayout mAddressLayout;
	private TextView mCustomerName;
	private TextView mCustomerAddress;
	private TextView mCustomerPhone;
	private TextView totalText;
	private Button mOrderSubmit;

	// 订单确认总价
	private float orderTotal;
	// 订单产品列表
	private List<ItemMallHolder> mItemMallHolders;

	// 订单提交需要参数
	private int mAddItemid;

	private static final String TITLE = "确认订单";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dd_activity_order);
		// initData reads the three lists by shared index, so they must have the same length. A
		// shorter quantity or SKU list, or a missing item list, throws inside initData's try, and
		// then no request is sent.
		productIds = getIntent().getStringArrayListExtra("itemid");
		productNumbers = getIntent().getStringArrayListExtra("number");
		productSkus = getIntent().getStringArrayListExtra("skuid");
		setTitle(TITLE);
		initView();
		initData();
		controlView();
	}

	private void initView() {
		mCustomerName = (TextView) findViewById(R.id.customer_name);
		mCustomerPhone = (TextView) findViewById(R.id.customer_phone);
		mCustomerAddress = (TextView) findViewById(R.id.customer_address);
		mOrderProducts = (LinearLayout) findViewById(R.id.order_products);
		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		totalText = (TextView) findViewById(R.id.order_total);
		mOrderSubmit = (Button) findViewById(R.id.order_submit);
	}

	private void controlView() {
		mAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAddressActivity.startActivity(OrderActivity.this);
			}
		});
		mOrderSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderSubmit();
			}
		});
	}

	private void initData() {
		Map<String, String> datas = new HashMap<String, String>();
		try {
			for (int i = 0; i < productIds.size(); i++) {
				// For i = 0 this gives keys such as rslist[0][itemid], one triple of fields per
				// product.
				datas.put("rslist[" + i + "][itemid]", productIds.get(i));
				datas.put("rslist[" + i + "][number]", productNumbers.get(i));
				datas.put("rslist[" + i + "][skuid]", productSkus.get(i));
			}
			datas.put("source", "mall");
			OrderConfirmRequest orderConfirm = new OrderConfirmRequest(datas);
			HttpHelper.request(orderConfirm, OrderConfirmResponse.class,
					new HttpHelper.Callback<OrderConfirmResponse>() {
						@Override
						public void onSuccess(OrderConfirmResponse response) {
							mCustomerName.setText("收货人: " + response.add_truename);
							mCustomerAddress.setText("收货地址: " + response.add_address);
							mCustomerPhone.setText(response.add_mobile);

							// 收货地址id
							mAddItemid = response.add_itemid;

							// Must run before updateTotalPrice, which iterates mItemMallHolders
							// and would hit null before this call builds the list.
							setOrderProductView(response.rslist);
							// 设置默认的价格
							updateTotalPrice();
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							// A failed confirm only shows the message. No rows are built, so
							// mItemMallHolders stays null and submit does nothing.
							Toast.makeText(OrderActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setOrderProductView(List<OrderProductItem> products) {
		// Rebuilt on each call. Holders are added in row order across every shop, so a holder's
		// index is its row's position among all rows.
		mItemMallHolders = new ArrayList<ItemMallHolder>();
		for (OrderProductItem productItem : products) {
			View productView = getLayoutInflater().inflate(
					R.layout.item_order_product_title, null);
			TextView productTitle = (TextView) productView
					.findViewById(R.id.order_product_title);
			productTitle.setText(productItem.company);
			LinearLayout itemOrderMallLayout = (LinearLayout) productView
					.findViewById(R.id.item_order_malls);
			for (OrderMallItem mallItem : productItem.malllist) {
				View mallView = getLayoutInflater().inflate(
						R.layout.item_order_product, null);
				ItemMallHolder mallHolder = new ItemMallHolder();
				NetworkImageView mallImage = (NetworkImageView) mallView
						.findViewById(R.id.order_image);
				TextView mallTitle = (TextView) mallView
						.findViewById(R.id.order_title);
				TextView mallCategory = (TextView) mallView
						.findViewById(R.id.order_category);
				TextView mallPrice = (TextView) mallView
						.findViewById(R.id.order_price);
				mallHolder.mallNumber = (TextView) mallView
						.findViewById(R.id.order_number);
				mallHolder.mallCount = (EditText) mallView
						.findViewById(R.id.number_edit);
				mallHolder.mallCountAdd = (TextView) mallView
						.findViewById(R.id.number_add);
				mallHolder.mallCountDel = (TextView) mallView
						.findViewById(R.id.number_del);
				mallHolder.mallMessage = (EditText) mallView
						.findViewById(R.id.order_message);
				NetImageHelper.setImageUrl(mallImage, mallItem.thumb,
						R.drawable.error, R.drawable.error);
				mallTitle.setText(mallItem.skuname);
				mallCategory.setText(mallItem.title);
				mallPrice.setText("￥" + mallItem.price);
				mallHolder.mallNumber.setText("x" + mallItem.number);
				mallHolder.mallCount.setText(mallItem.number);
				// The field starts with the server quantity and takes numeric input.
				mallHolder.mallCount.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Quantity and price arrive as strings; a non-numeric value throws
				// NumberFormatException here.
				mallHolder.number = Integer.valueOf(mallItem.number);
				mallHolder.price = Float.valueOf(mallItem.price);
				mallHolder.itemid = mallItem.itemid;
				mallHolder.skuid = mallItem.skuid;
				// The tag is the list size before this holder is appended at the end of the loop,
				// which is the index it will get. The first row of the first shop gets 0, the next
				// row 1, and the count continues across shops.
				mallHolder.mallCountAdd.setTag(mItemMallHolders.size());
				mallHolder.mallCountDel.setTag(mItemMallHolders.size());
				mallHolder.mallCountAdd
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The new count is based on the EditText text, or on holder.number
								// when the field is empty. holder.number, which the total and
								// submission use, is set to the new count on each tap.
								int position = (Integer) v.getTag();
								ItemMallHolder itemMallHolder = mItemMallHolders
										.get(position);
								String text = itemMallHolder.mallCount
										.getText().toString();
								int count = text.length() == 0 ? itemMallHolder.number
										: Integer.valueOf(text);
								count++;
								itemMallHolder.mallCount.setText("" + count);
								itemMallHolder.mallNumber.setText("x" + count);
								mItemMallHolders.get(position).number = count;
								updateTotalPrice();
							}
						});
				mallHolder.mallCountDel
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								ItemMallHolder itemMallHolder = mItemMallHolders
										.get(position);
								String text = itemMallHolder.mallCount
										.getText().toString();
								int count = text.length() == 0 ? itemMallHolder.number
										: Integer.valueOf(text);
								// Takes the count the same way as the add handler. A result of 0
								// or less is ignored, so at count 1 the tap changes nothing and
								// holder.number keeps its value.
								count--;
								if (count > 0) {
									itemMallHolder.mallCount
											.setText("" + count);
									itemMallHolder.mallNumber.setText("x"
											+ count);
									mItemMallHolders.get(position).number = count;
									updateTotalPrice();
								} else {
								}

							}
						});
				itemOrderMallLayout.addView(mallView);
				mItemMallHolders.add(mallHolder);
			}
			mOrderProducts.addView(productView);
		}
	}

	/**
	 * Sums number times price over all holders; for example, 2 × 12.5 plus 1 × 3.0 gives 28.0,
	 * shown as "¥ 28.00". Text typed into a count field only counts after a plus or minus tap
	 * copies it into number.
	 */
	private void updateTotalPrice() {
		float total = 0;
		for (ItemMallHolder holder : mItemMallHolders) {
			total += (holder.number * holder.price);
		}
		this.orderTotal = total;
		totalText.setText("¥ " + String.format("%.2f", total));
	}

	/**
	 * Builds the request from the holders alone, not the intent lists, so the counts changed with
	 * plus and minus are the ones submitted.
	 */
	private void OrderSubmit() {
		// 订单确认数据尚未加载
		if (mItemMallHolders == null) {
			return;
		}

		// 订单提交
		Map<String, String> dataMaps = new HashMap<String, String>();
		dataMaps.put("source", "cart");
		dataMaps.put("add_itemid", "" + mAddItemid);
		for (int i = 0; i < mItemMallHolders.size(); i++) {
			dataMaps.put("rslist[" + i + "][itemid]", ""
					+ mItemMallHolders.get(i).itemid);
			dataMaps.put("rslist[" + i + "][number]", ""
					+ mItemMallHolders.get(i).number);
			dataMaps.put("rslist[" + i + "][skuid]", ""
					+ mItemMallHolders.get(i).skuid);
			// Each row's note is the trimmed text of its message field; an empty field sends an
			// empty string.
			dataMaps.put("rslist[" + i + "][note]",
					mItemMallHolders.get(i).mallMessage.getText().toString()
							.trim());
		}
		OrderSubmitRequest submitRequest = new OrderSubmitRequest(dataMaps);
		HttpHelper.request(submitRequest, OrderSubmitResponse.class,
				new HttpHelper.Callback<OrderSubmitResponse>() {
					@Override
					public void onSuccess(OrderSubmitResponse response) {
						// The payment is built from the reply's info, the first id in itemids and
						// ordermoney.
						AliPay aliPay = new AliPay(OrderActivity.this,
								response.info, response.itemids.get(0),
								response.ordermoney);
						aliPay.pay();
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						Toast.makeText(OrderActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * As a private String overload, this is what setTitle(TITLE) in onCreate calls. It hides the
	 * header's right view and makes the left image finish the activity.
	 */
	private void setTitle(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.main_head_title);
		ImageView back = (ImageView) findViewById(R.id.head_title_left);
		TextView more = (TextView) findViewById(R.id.head_title_right);
		more.setVisibility(View.GONE);
		titleTxt.setText(title);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void toDialog() {
		final CustomDialog dialog = new CustomDialog(this,
				R.style.dialog_transparent);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dd_dialog_address, null);
		dialog.setView(view);
		dialog.show();

		TextView add = (TextView) view.findViewById(R.id.dialog_add_address);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toAdd();
			}
		});

		TextView back = (TextView) view
				.findViewById(R.id.dialog_add_address_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void toAdd() {
		Intent intent = new Intent(OrderActivity.this, Address.class);
		startActivity(intent);
	}

	/**
	 * One per item row. number and price feed the total and the submission, itemid and skuid
	 * identify the item, and the view references let the click handlers update the row's text.
	 */
	private class ItemMallHolder {
		String fee_name;
		String fee;
		int itemid;
		TextView mallCount;
		TextView mallCountAdd;
		TextView mallCountDel;
		TextView mallNumber;
		EditText mallMessage;
		int number;
		float price;
		int skuid;
		int expressid;
	}

	public class TotalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
