// Stand-in for the old WeChat SDK's WXAPIFactory (library not served). The IWXAPI it makes stands for a device where
// WeChat pays nothing: once it has an app id (createWXAPI or registerApp), sendReq(PayReq) answers as WeChat does when
// a payment is not made, by starting the app's <package>.wxapi.WXPayEntryActivity, and handleIntent gives that
// activity's onResp a PayResp with errCode ERR_USER_CANCEL (unpaid). It never reports a payment made.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            appId = null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || !(req instanceof PayReq)) {
                return false;
            }
            Intent result = new Intent()
                    .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_COMMAND_TYPE, req.getType());
            if (!(context instanceof Activity)) {
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(result);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != PayReq.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            handler.onResp(resp);
            return true;
        }
    }
}
