// Stand-in for the old WeChat SDK's BaseResp (library not served): WeChat's answer to a request, handed to the app's
// IWXAPIEventHandler.onResp; errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    /** The command type answered, e.g. 5 for a payment. */
    public abstract int getType();
}
