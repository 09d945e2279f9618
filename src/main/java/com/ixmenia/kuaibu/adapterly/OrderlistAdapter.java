/*
 * Binds each order in a list to a reusable row view. It fills the row's image and text from the
 * order, picks which action buttons show from the order's numeric status, and wires the row and
 * buttons to their actions. Tapping the row opens the order detail screen with the parsed item id,
 * and the evaluate button opens the evaluation screen. Cancel and pay each post an order operation
 * through HttpHelper with an action and the itemid; cancel updates the row in place on success,
 * while pay goes through OrderOperate, which hands the server's reply to AliPay. Listeners are set
 * again on every getView call, so a recycled row always acts on the order now at its position.
 */
package com.ixmenia.kuaibu.adapterly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.YhPingjia;
import com.ixmenia.kuaibu.app.YhWodeOrderDetail;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.model.order.OrderOperateRequest;
import com.ixmenia.kuaibu.net.model.order.OrderOperateResponse;
import com.ixmenia.kuaibu.utils.AliPay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderlistAdapter extends ArrayAdapter<Orderlist>
{
	private AsyncImageLoader asyncImageLoader;
	private List<Orderlist> mApthis;
	private Activity mActivity;
	
	/**
	 * Passes 0 as the layout resource because getView inflates its own row layout instead of
	 * relying on ArrayAdapter's default view.
	 */
	public OrderlistAdapter (Activity mcontext, List <Orderlist> apthis)
	{
		super(mcontext, 0, apthis);
		this.mApthis = apthis;
		mActivity = mcontext;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The cast holds because the constructor only accepts an Activity as the context.
		Activity activity = (Activity) getContext();
		 //Inflate the views
		View rowView = convertView;
		OrderlistViewCache viewCache;


		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// view cache is stored as the tag; a recycled row reuses the cache found in its tag.
		if(rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.sorderlistview_item, null);
			//Cache views
			viewCache = new OrderlistViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else
		{
			viewCache = (OrderlistViewCache) rowView.getTag();
		}

		final Orderlist imageAndText = getItem(position);
		String imageUrl = imageAndText.getMthumb();

		NetworkImageView imageView = viewCache.getImageView();
		// Integer.parseInt throws NumberFormatException if the item id is not a plain decimal
		// integer, for example "12a"; the parsed value is captured for the row click.
		final int orderId = Integer.parseInt(imageAndText.getMitemid());

		NetImageHelper.setImageUrl(imageView, imageUrl, R.drawable.wodedianpu_backg, R.drawable.wodedianpu_backg);

		TextView title = viewCache.getTextViewfortitle();
		title.setText(imageAndText.getMsellcom());

		final TextView statusText = viewCache.getTextViewforprice();
		statusText.setText(imageAndText.getMdstatus());

		TextView time = viewCache.getTextViewfortime();
		time.setText(imageAndText.getMtitle());

		TextView torderprice = viewCache.getTorderprice();
		torderprice.setText(imageAndText.getMprice());

		TextView tnum = viewCache.getTnum();
		tnum.setText(imageAndText.getMnumber());

		TextView ttotal = viewCache.getTtotal();
		ttotal.setText(imageAndText.getMamount());

//*************** 更新状态
		final int orderstate =imageAndText.getMstatus();

        final RelativeLayout rlayout = viewCache.getRlayout();

		Button ptn01 = viewCache.getBt1();
		Button ptn02 = viewCache.getBt2();
		Button ptn03 = viewCache.getBt3();
		Button ptn04 = viewCache.getBt4();
		Button ptn05 = viewCache.getBt5();

        // Reset to visible first because status 9 hides this layout, and a recycled row could
        // otherwise keep it hidden for an order with another status.
        viewCache.getRshiji().setVisibility(View.VISIBLE);
        // Each status picks which of the five buttons show in the action bar; for example status 1
        // shows only bt2 (cancel) and bt3 (pay), status 4 only bt4 (evaluate), and statuses 0, 2,
        // 5, 6, 8 and 9 hide the whole bar.
        if(orderstate==0)
        {
            rlayout.setVisibility(View.GONE);
        }
        else if(orderstate==1)
        {
            rlayout.setVisibility(View.VISIBLE);
            ptn01.setVisibility(View.GONE);
            ptn02.setVisibility(View.VISIBLE);
            ptn03.setVisibility(View.VISIBLE);
            ptn04.setVisibility(View.GONE);
            ptn05.setVisibility(View.GONE);
        }
        else if(orderstate==2)
        {
            rlayout.setVisibility(View.GONE);
        }
        else if(orderstate==3)
        {
            rlayout.setVisibility(View.VISIBLE);
            ptn01.setVisibility(View.VISIBLE);
            ptn02.setVisibility(View.GONE);
            ptn03.setVisibility(View.GONE);
            ptn04.setVisibility(View.GONE);
            ptn05.setVisibility(View.VISIBLE);

		}
		else if(orderstate==4)
		{
            rlayout.setVisibility(View.VISIBLE);
            ptn01.setVisibility(View.GONE);
            ptn02.setVisibility(View.GONE);
            ptn03.setVisibility(View.GONE);
            ptn04.setVisibility(View.VISIBLE);
            ptn05.setVisibility(View.GONE);

		}
        else if(orderstate==5)
        {
            rlayout.setVisibility(View.GONE);
        }
        else if(orderstate==6)
        {
            rlayout.setVisibility(View.GONE);
        }
        else if(orderstate==7)
        {
            rlayout.setVisibility(View.VISIBLE);
            ptn01.setVisibility(View.VISIBLE);
            ptn02.setVisibility(View.GONE);
            ptn03.setVisibility(View.GONE);
            ptn04.setVisibility(View.GONE);
            ptn05.setVisibility(View.GONE);
        }
        else if(orderstate==8)
        {
            rlayout.setVisibility(View.GONE);
        }
        else if(orderstate==9)
        {
            final RelativeLayout rlayout1 = viewCache.getRshiji();
            rlayout1.setVisibility(View.GONE);
            rlayout.setVisibility(View.GONE);
        }
				
		final LinearLayout majorlayout=viewCache.getMajorlayout();


		// The row click opens the detail screen with the order id parsed above under the "itemId"
		// extra.
		if(majorlayout!=null){
		majorlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intjump = new Intent(majorlayout.getContext(),YhWodeOrderDetail.class);

				Log.i("orderId :", v.getTag() + "");
				Bundle mBundle = new Bundle();
				mBundle.putInt("itemId",orderId);
				intjump.putExtras(mBundle);

				majorlayout.getContext().startActivity(intjump);
			}
		});
		}
		if(ptn04!=null)
		ptn04.setOnClickListener(new View.OnClickListener() {    // 评价
			@Override
			public void onClick(View v) {
				// majorlayout is used only for its context; the screen is started from the
				// adapter's activity.
				Intent intjump = new Intent(majorlayout.getContext(),YhPingjia.class);

				mActivity.startActivity(intjump);

			}
		});

		if(ptn02!=null){
			ptn02.setOnClickListener(new View.OnClickListener() {    // 取消
				@Override
				public void onClick(View v) {

					// Cancel sends action "close" with the raw item id string; on success only
					// this row's views change, and the Orderlist item is not modified, so the next
					// getView for this position rebinds the item's stored status.
					Map<String, String> dataMaps = new HashMap<String, String>();
					dataMaps.put("action", "close");
					dataMaps.put("itemid", imageAndText.getMitemid());
					OrderOperateRequest submitRequest = new OrderOperateRequest(dataMaps);
					HttpHelper.request(submitRequest, OrderOperateResponse.class,new HttpHelper.Callback<OrderOperateResponse>() {
						@Override
						public void onSuccess(OrderOperateResponse response) {
							Toast.makeText(mActivity, "取消订单成功", Toast.LENGTH_LONG).show();
							rlayout.setVisibility(View.GONE);
							statusText.setText("关闭交易");
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}

		if(ptn03!=null){
			ptn03.setOnClickListener(new View.OnClickListener() {    // 付款
				@Override
				public void onClick(View v) {
					OrderOperate("pay",imageAndText.getMitemid(),position);
				}
			});
		}

		return rowView;
	}
	
	/**
	 * Posts an order operation with the given action and item id; on success a "pay" action starts
	 * an AliPay payment from the reply's info, itemids and ordermoney, a "close" action shows a
	 * toast, and any other action does nothing. Failures show the server message for every action.
	 */
	private void OrderOperate(String type, String itemid,final int position)
	{
		Map<String, String> dataMaps = new HashMap<String, String>();
		dataMaps.put("action", type);
		dataMaps.put("itemid", itemid);

		OrderOperateRequest submitRequest = new OrderOperateRequest(dataMaps);
		HttpHelper.request(submitRequest, OrderOperateResponse.class,new HttpHelper.Callback<OrderOperateResponse>() {
			@Override
			public void onSuccess(OrderOperateResponse response) {
				if (type.equals("pay")) {
					AliPay aliPay = new AliPay(mActivity, response.info, response.itemids, response.ordermoney);
					aliPay.pay();
					return;
				} else if (type.equals("close")){
					Toast.makeText(mActivity, "操作完成", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
