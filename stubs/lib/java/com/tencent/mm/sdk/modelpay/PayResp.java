// Stand-in for the old WeChat SDK's PayResp (library not served): the outcome of a WeChat Pay order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return PayReq.COMMAND_PAY_BY_WX;
    }
}
