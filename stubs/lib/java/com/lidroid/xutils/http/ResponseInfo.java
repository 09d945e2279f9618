// Stand-in for xUtils 2's ResponseInfo (library not served): the answer HttpUtils hands to onSuccess; result is the
// response body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
