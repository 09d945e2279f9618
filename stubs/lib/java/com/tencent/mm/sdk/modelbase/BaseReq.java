// Stand-in for the old WeChat SDK's BaseReq (library not served): a request the app sends to WeChat through IWXAPI.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The command type, e.g. 5 for a payment. */
    public abstract int getType();
}
