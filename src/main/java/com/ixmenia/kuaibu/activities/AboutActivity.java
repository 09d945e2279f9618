/*
 * Builds an "about" menu screen from four included row layouts, each holding an item_image and an
 * item_text that are filled from resources. Tapping the service, about-us or help image opens
 * WebViewer with two extras: the page under the key held in R.string.webview_key, and a title
 * under "web_title". The feature row's image has a listener with an empty body. The back area
 * finishes the activity. When the user is logged in, the cached user's thumbnail is loaded
 * asynchronously and becomes the background of the top header.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;

public class AboutActivity extends Activity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * Assigned only in the logged-in branch of initView and read only by that branch's image
     * callback, so it stays null when no one is logged in.
     */
    private RelativeLayout header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        // Each row is an included layout that reuses the ids item_image and item_text. The row's
        // container must be found first, so the lookup reaches that row's child and not another
        // row's.
        ImageView serviceImg = (ImageView) findViewById(R.id.service_lay).findViewById(R.id.item_image);
        serviceImg.setImageResource(R.drawable.icon_service);
        serviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                Intent it = new Intent(AboutActivity.this, WebViewer.class);
                // The page and title go in as single extras here but through a Bundle in the
                // about-us handler. Both forms leave the same two keys in the intent's extras, so
                // WebViewer reads them the same way.
                it.putExtra(getResources().getString(R.string.webview_key), getResources().getString(R.string.html_service));
                it.putExtra("web_title", getString(R.string.html_service_title));
                startActivity(it);
            }
        });
        ImageView featureImg = (ImageView) findViewById(R.id.feature_introduce_lay).findViewById(R.id.item_image);
        featureImg.setImageResource(R.drawable.icon_feature_introduce);
        featureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView aboutImg = (ImageView) findViewById(R.id.about_us_lay).findViewById(R.id.item_image);
        aboutImg.setImageResource(R.drawable.icon_about_us);
        aboutImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                Intent it = new Intent(AboutActivity.this, WebViewer.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_title", getString(R.string.html_about_title));
                bundle.putString(getString(R.string.webview_key), getString(R.string.html_about));
                it.putExtras(bundle);
                startActivity(it);
            }
        });
        ImageView helpImg = (ImageView) findViewById(R.id.help_lay).findViewById(R.id.item_image);
        helpImg.setImageResource(R.drawable.icon_use_help);
        helpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                Intent it = new Intent(AboutActivity.this, WebViewer.class);
                it.putExtra(getResources().getString(R.string.webview_key), getResources().getString(R.string.html_help));
                it.putExtra("web_title", getString(R.string.html_help_title));
                startActivity(it);
            }
        });
        TextView serviceTxt = (TextView) findViewById(R.id.service_lay).findViewById(R.id.item_text);
        serviceTxt.setText(getResources().getText(R.string.about_service));
        TextView featureTxt = (TextView) findViewById(R.id.feature_introduce_lay).findViewById(R.id.item_text);
        featureTxt.setText(getResources().getText(R.string.about_feature_introduce));
        TextView aboutTxt = (TextView) findViewById(R.id.about_us_lay).findViewById(R.id.item_text);
        aboutTxt.setText(getResources().getText(R.string.about_us));
        TextView helpTxt = (TextView) findViewById(R.id.help_lay).findViewById(R.id.item_text);
        helpTxt.setText(getResources().getText(R.string.about_help));
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a login there is no cached user whose thumbnail could be loaded, so the header
        // keeps its layout background.
        if (glApplication.isLogin()) {
            header = (RelativeLayout) findViewById(R.id.info_top_lay);
            ImageLoader.getInstance().loadImage(GlobleCache.getInst().getUser().getThumb(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap replaces the header background only when a non-empty image
                    // URI came back.
                    if (!TextUtils.isEmpty(imageUri)) {
                        header.setBackground(new BitmapDrawable(loadedImage));
                    }
                }
            });
        }
    }

    /**
     * Launches this screen from any Context with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }
}
