package com.ixmenia.kuaibu.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixmenia.kuaibu.activities.order.OrderSucessActivity;

import in.srain.cube.util.CLog;

/**
 * Pays an order with Alipay: hands the signed order string the server gave to the Alipay SDK on a
 * worker thread and tells the user the outcome. A completed payment opens the order success
 * screen.
 */
public class AliPay {

    private static final String TAG = "AliPay";

    /**
     * resultStatus values of the SDK.
     */
    private static final String PAID = "9000";
    private static final String CONFIRMING = "8000";
    private static final String CANCELLED = "6001";

    private final Context context;
    private final String orderInfo;
    private final int itemIds;
    private final String orderMoney;
    private final boolean showPayLoading;

    /**
     * @param ctx            the Activity the cashier opens over
     * @param orderInfo      signed order string from the server
     * @param itemIds        id of the order being paid
     * @param orderMoney     amount of the order
     * @param showPayLoading whether the SDK shows its loading indicator
     */
    public AliPay(Context ctx, String orderInfo, int itemIds, String orderMoney, boolean showPayLoading) {
        this.context = ctx;
        this.orderInfo = orderInfo;
        this.itemIds = itemIds;
        this.orderMoney = orderMoney;
        this.showPayLoading = showPayLoading;
    }

    public void pay() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask task = new PayTask((Activity) context);
                final String result = task.pay(orderInfo, showPayLoading);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(String result) {
        String status = resultStatus(result);
        CLog.d(TAG, "order " + itemIds + " (" + orderMoney + ") pay result " + status);
        if (PAID.equals(status)) {
            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, OrderSucessActivity.class));
        } else if (CONFIRMING.equals(status)) {
            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else if (CANCELLED.equals(status)) {
            Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The value in "resultStatus={...}" of the SDK's answer, or null if it has none.
     */
    private static String resultStatus(String result) {
        if (result == null) {
            return null;
        }
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                return value.replace("{", "").replace("}", "");
            }
        }
        return null;
    }
}
