// Stand-in for EaseMob's EMCallBack (library not served): the outcome of an asynchronous chat call (login, send).
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
