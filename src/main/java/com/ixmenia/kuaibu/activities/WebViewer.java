/*
 * Opens the URL stored in the intent extras under the webview_key string resource in a WebView,
 * with an optional "web_title" extra as the header text. A nested WebViewClient keeps every
 * followed link inside this WebView and shows a loading dialog from page start to page finish. The
 * back key steps back through the WebView history before leaving the activity. initWebView runs
 * before the first load and turns on JavaScript, DOM storage, database storage, the app cache and
 * file access. It also decides whether images load automatically.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.views.Mdialog;

import java.util.HashMap;
import java.util.Map;

public class WebViewer extends Activity implements View.OnClickListener {

    public static final String TAG = WebViewer.class.getSimpleName();
    private WebView webviewer;

    private Mdialog lodingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        findViewById(R.id.head_title_left).setOnClickListener(this);

        TextView head = (TextView) findViewById(R.id.main_head_title);

        webviewer = (WebView) findViewById(R.id.webview);
        initWebView();
        webviewer.setWebViewClient(new HelloWebViewClient());
        Bundle bundle = getIntent().getExtras();
        // A missing key yields null, which becomes an empty string so the equals check below
        // works. With no URL the page stays blank and the header keeps its layout text.
        String url = bundle.getString(getString(R.string.webview_key));
        if (url == null) {
            url = "";
        }
        // The loading dialog is created before the first loadUrl, so onPageStarted finds it
        // non-null.
        lodingDialog = new Mdialog(this, R.style.mFullHeightDialog);
        if (!url.equals("")) {
            String headTitles = "";
            if (getIntent().hasExtra("web_title")) {
                headTitles = getIntent().getStringExtra("web_title");
            }
            head.setText(headTitles);
            Map<String, String> cacheHeaders = new HashMap<>();
            // These headers apply only to this first load; links followed through the client are
            // loaded with plain loadUrl and no extra headers.
            cacheHeaders.put("Cache-Control", "max-age=60");
            webviewer.loadUrl(url, cacheHeaders);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back-key branches return true to consume the key; every other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webviewer.canGoBack()) {
            webviewer.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_title_left) {
            finish();
        }
    }

    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (lodingDialog != null) {
                lodingDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (lodingDialog != null) {
                lodingDialog.dismiss();
            }
            // Turns automatic image loading back on once a page finishes, for the older versions
            // where initWebView turned it off.
            if (!webviewer.getSettings().getLoadsImagesAutomatically()) {
                webviewer.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }


    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private void initWebView() {
        webviewer.getSettings().setJavaScriptEnabled(true);
        webviewer.getSettings().setDomStorageEnabled(true);
        webviewer.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // older versions defer images until the page has finished loading
        if (Build.VERSION.SDK_INT >= 19) {
            webviewer.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webviewer.getSettings().setLoadsImagesAutomatically(false);
        }
        webviewer.getSettings().setDatabaseEnabled(true);
        // The app cache is placed in the application's internal cache directory.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webviewer.getSettings().setAppCachePath(appCachePath);
        webviewer.getSettings().setAppCacheEnabled(true);
        webviewer.getSettings().setAllowFileAccess(true);
    }
}
