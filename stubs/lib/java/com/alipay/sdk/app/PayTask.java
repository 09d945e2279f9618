// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, library not served, and a real payment can't be had here):
// pay() takes no money and answers as the SDK does when the user leaves the cashier without paying,
// resultStatus 6001 (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Runs the payment of a signed order string and returns the SDK's result string
     * "resultStatus={..};memo={..};result={..}". Here always unpaid: status 6001.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
