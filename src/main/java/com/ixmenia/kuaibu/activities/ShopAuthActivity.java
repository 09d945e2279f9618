/*
 * Shop-verification menu with a back control, a supplier option and a mall option. The header
 * shows the logged-in user's thumbnail, loaded asynchronously by ImageLoader, or a fixed drawable
 * when nobody is logged in. The supplier option either opens SellerShopInfoActivity or, for users
 * whose group id is 6 or above, shows the dialog_has_auth dialog. The mall option shows
 * dialog_auth_alert.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.views.CustomDialog;

public class ShopAuthActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_auth);
        initView();
    }

    private void initView() {
        findViewById(R.id.supplier_auth).setOnClickListener(this);
        findViewById(R.id.mall_auth).setOnClickListener(this);
        findViewById(R.id.auth_back).setOnClickListener(this);
        // Final so that the anonymous loader listener can reach it.
        final View header = findViewById(R.id.auth_top_lay);
        User userInfo = null;
        if (glApplication.isLogin()) {
            userInfo = GlobleCache.getInst().getUser();
        }
        // The login check is repeated, so userInfo is used only on the path where it was fetched
        // above.
        if (glApplication.isLogin()) {
            ImageLoader.getInstance().loadImage(userInfo.getThumb(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The background is set only when the callback reports a non-empty URI.
                    if (!TextUtils.isEmpty(imageUri)) {
                        header.setBackground(new BitmapDrawable(loadedImage));
                    }
                }
            });
        } else {
            header.setBackgroundResource(R.drawable.wodedianpu_backg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_back:
                finish();
                break;
            case R.id.supplier_auth:
                // Does nothing without a logged-in user. Group id 6 or higher
                // shows the dialog_has_auth dialog instead of opening SellerShopInfoActivity.
                User user = GlobleCache.getInst().getUser();
                if (user == null) {
                    break;
                }
                if (user.getGroupid() >= 6) {
                    showDialog();
                } else {
                    SellerShopInfoActivity.start(ShopAuthActivity.this);
                }
                break;
            case R.id.mall_auth:
                showPic();
                break;
        }
    }

    private void showDialog() {
        // Both dialogs use the MyAlertDialog style; this one closes from its sure button.
        final CustomDialog dialog = new CustomDialog(ShopAuthActivity.this, R.style.MyAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_has_auth, null);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    private void showPic() {
        final CustomDialog dialog = new CustomDialog(ShopAuthActivity.this, R.style.MyAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_auth_alert, null);
        // Unlike showDialog, no click handler is wired into this layout here.
        dialog.setView(view);
        dialog.show();
    }


    /**
     * Launch helper with a bare intent; the screen reads no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ShopAuthActivity.class);
        context.startActivity(starter);
    }
}
