/*
 * Shows the outcome of a WeChat payment. On create, and on each new intent, the intent is passed
 * to the WeChat API, which reports back through onResp. A payment response with errCode 0 opens
 * the order-success screen. Any other code shows a failure or cancel toast and opens the buyer's
 * pending-payment order list, and then the activity closes.
 */
package com.ixmenia.kuaibu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.activities.order.OrderStatusManager;
import com.ixmenia.kuaibu.activities.order.OrderSucessActivity;
import com.ixmenia.kuaibu.models.enums.OrderStatusType;

import in.srain.cube.util.CLog;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	@ViewInject(R.id.tv_result)
	TextView resultPay;

	@ViewInject(R.id.main_head_title)
	TextView title;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_pay_result);
		ViewUtils.inject(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		finish(R.id.head_title_left);
		title.setText("微信支付");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Stores the new intent so later getIntent calls return the latest delivery rather than
		// the one that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		CLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: 微信支付回调
		if (resp.getType() == 5) {
			if(resp.errCode==0){
				showShortToast("微信支付成功");
				Intent intent = new Intent(this,OrderSucessActivity.class);
				startActivity(intent);
			}else{
				// Only -1 counts as a failure, so every other nonzero code falls through to the
				// cancel message.
				if(resp.errCode==-1){
					showShortToast("微信支付失败");
				}else{
					showShortToast("微信支付取消");
				}
				//跳转到待付款订单
				OrderStatusManager.start(this,"buyer",OrderStatusType.PAY.toString());
			}
		}
		// Runs for every response type, so even a non-payment response closes this screen.
		finish();
	}
}
