/*
 * Builds the buyer's account screen, with rows for personal settings, password and payment, each
 * from an included layout holding an item_image and an item_text. The personal row's image opens
 * UserSettingActivity, and the password row's image opens PassWordManagerActivity. The payment
 * row's image has a listener with an empty body. The cached user's thumbnail is loaded as the
 * header background in initView during onCreate and again in every onResume.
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
import com.ixmenia.kuaibu.managers.GlobleCache;

public class BuyerInfoManagerActivity extends Activity {

    private static final String TAG = BuyerInfoManagerActivity.class.getSimpleName();

    /**
     * Set in initView during onCreate, which always runs before onResume, so the image callbacks
     * started from either place can use it.
     */
    private RelativeLayout header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_info);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader.getInstance().loadImage(GlobleCache.getInst().getUser().getThumb(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap replaces the header background only when a non-empty image URI
                // came back.
                if (!TextUtils.isEmpty(imageUri))
                header.setBackground(new BitmapDrawable(loadedImage));
            }
        });

    }

    private void initView() {
        header = (RelativeLayout) findViewById(R.id.info_top_lay);
        // The row's container is found first, because each included row reuses the ids item_image
        // and item_text.
        ImageView personalImg = (ImageView) findViewById(R.id.personal_setting_lay).findViewById(R.id.item_image);
        personalImg.setImageResource(R.drawable.userinfo_icon);
        personalImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyerInfoManagerActivity.this, UserSettingActivity.class);
                startActivity(intent);
            }
        });
        ImageView passwordImg = (ImageView) findViewById(R.id.password_setting_lay).findViewById(R.id.item_image);
        passwordImg.setImageResource(R.drawable.password_icon);
        passwordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(BuyerInfoManagerActivity.this,PassWordManagerActivity.class);
                 startActivity(intent);
            }
        });
        ImageView paymentImg = (ImageView) findViewById(R.id.payment_setting_lay).findViewById(R.id.item_image);
        paymentImg.setImageResource(R.drawable.payment_icon);
        paymentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView personaltTxt = (TextView) findViewById(R.id.personal_setting_lay).findViewById(R.id.item_text);
        personaltTxt.setText(getResources().getText(R.string.user_info_personal));
        TextView passwordTxt = (TextView) findViewById(R.id.password_setting_lay).findViewById(R.id.item_text);
        passwordTxt.setText(getResources().getText(R.string.user_info_password));
        TextView paymentTxt = (TextView) findViewById(R.id.payment_setting_lay).findViewById(R.id.item_text);
        paymentTxt.setText(getResources().getText(R.string.user_info_payment));
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This first load runs during onCreate. The one in onResume repeats it whenever the screen
        // comes back to the front.
        ImageLoader.getInstance().loadImage(GlobleCache.getInst().getUser().getThumb(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (!TextUtils.isEmpty(imageUri))
                    header.setBackground(new BitmapDrawable(loadedImage));
            }
        });
    }

    /**
     * Launches this screen from any Context with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, BuyerInfoManagerActivity.class);
        context.startActivity(starter);
    }
}
