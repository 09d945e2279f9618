/*
 * postRequest starts a new thread on each call. That thread runs post, which writes the form body
 * built by encode, checks for a 2xx status and reads the answer as UTF-8. The body, or null, is
 * then posted to the main looper and handed to the listener. The listener is read only when the
 * answer arrives, so setOnGetData must be called before then.
 */
package com.ixmenia.kuaibu.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form fields to a URL on a worker thread and hands the raw answer body to the listener on
 * the main thread, or null when no answer came (connection failure or an HTTP error status).
 */
public class HttpClientUtil {

    /**
     * Used for both connecting and reading. A timeout surfaces as an IOException, and the listener
     * gets null.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Bound to the main looper, so delivery lands on the main thread whatever thread created this
     * object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetResponseData onGetData;

    public interface OnGetResponseData {
        void OnGetData(String result);
    }

    public void setOnGetData(OnGetResponseData listener) {
        this.onGetData = listener;
    }

    /**
     * Sends params form-urlencoded (fields whose value is null are left out; params may be null).
     */
    public void postRequest(final String url, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = post(url, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener field is read here, at delivery time, not when the request
                        // started.
                        onGetData.OnGetData(body);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The body is empty when params is null or every value is null.
                out.write(encode(params).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Integer division maps 200–299 to 2. For example, 404 / 100 is 4, so null is returned
            // and the error body is never read.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // All bytes are gathered first and then decoded once. A multibyte UTF-8 character
                // split across two reads still decodes correctly.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-2xx status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // The '&' goes only between fields. For example, {a=1, b=null, c="x y"} gives
                // "a=1&c=x+y", in the map's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }
}
