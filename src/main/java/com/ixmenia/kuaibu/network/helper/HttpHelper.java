package com.ixmenia.kuaibu.network.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Sends an XHttpRequest and reads the answer envelope {result, error, data}. On result 1 the data
 * member, parsed into the given class, goes to onSuccess; any other result goes to onFailure with
 * that result as the code (-11: not logged in) and the error text. Both run on the main thread.
 */
public class HttpHelper {

    /**
     * onFailure code for an answer that is not a readable envelope.
     */
    public static final int BAD_RESPONSE = -1;

    private static final int RESULT_OK = 1;

    public interface Callback<T> {
        void onSuccess(T result);

        /**
         * errorCode is the envelope's result, the HTTP status for an HTTP failure (0 when no answer
         * came) or BAD_RESPONSE.
         */
        void onFailure(int errorCode, String msg);
    }

    /**
     * responseClass is the type of the envelope's data member; it is handed to the callback as T.
     */
    public static <T> void request(XHttpRequest request, final Class<?> responseClass, final Callback<T> callback) {
        new HttpUtils().send(request.getHttpMethod(), request.getUrl(), request.getParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                int result;
                String error = "";
                T data = null;
                try {
                    JsonObject envelope = new JsonParser().parse(responseInfo.result).getAsJsonObject();
                    result = envelope.get("result").getAsInt();
                    if (result == RESULT_OK) {
                        JsonElement body = envelope.get("data");
                        if (body != null && !body.isJsonNull()) {
                            data = castData(GsonUtils.jsonToBean(body.toString(), responseClass));
                        }
                    } else {
                        JsonElement message = envelope.get("error");
                        if (message != null && !message.isJsonNull()) {
                            error = message.getAsString();
                        }
                    }
                } catch (JsonParseException e) {
                    callback.onFailure(BAD_RESPONSE, e.getMessage());
                    return;
                } catch (RuntimeException e) {
                    // no result member, or a member of the wrong JSON kind
                    callback.onFailure(BAD_RESPONSE, e.toString());
                    return;
                }
                if (result == RESULT_OK) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(result, error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.onFailure(error.getExceptionCode(), msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T castData(Object data) {
        return (T) data;
    }
}
