/*
 * Purchase management menu that shows the user's avatar and two entries, one opening the user's
 * purchase list and one opening the quote list. On every resume it counts the QuoteMessages rows
 * in the local database and writes that number into the MessageCount row named buypricelist. It
 * then shows or hides a dot on the quote entry to match. initView runs in onCreate, before the
 * first resume, and it assigns messageDot, which the count update needs.
 */
package com.ixmenia.kuaibu.activities.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaoJiaActivity;
import com.ixmenia.kuaibu.activities.UserCaiGouActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.QuoteMessages;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.List;

public class CaiGouManagerActivity extends Activity {
    private LinearLayout backlayout;
    private ImageView my_bgimgview;
    private ImageView caigou_managerlay;
    private ImageView baojia_mangerlay;
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_caigou);
        // The User passed as the userinfo extra supplies the avatar image loaded in initView.
        userInfo = (User) getIntent().getSerializableExtra("userinfo");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateQuoteMessageCount();
    }

    /**
     * Reads the stored count row, replaces its value with the number of QuoteMessages rows (0 when
     * findAll returns null), saves it and toggles the dot. Any exception, such as a missing
     * buypricelist row, is printed and leaves the dot unchanged.
     */
    private void updateQuoteMessageCount() {
        try {
            DbUtils db = glApplication.getDbUtils();
            MessageCount count = db.findFirst(Selector.from(MessageCount.class).where("name", "=", "buypricelist"));

            List<QuoteMessages> quoteMessageses = db.findAll(Selector.from(QuoteMessages.class));
            if (quoteMessageses == null) {
                count.count = 0;
            } else {
                count.count = quoteMessageses.size();
            }

            // Saves the recomputed count so the stored row matches the current number of quote
            // messages.
            db.saveOrUpdate(count);

            if (count.count > 0) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        backlayout = (LinearLayout) findViewById(R.id.ll_back);
        my_bgimgview = (ImageView) findViewById(R.id.my_bg);

        // Both menu entries reuse the same included item layout, so each one's image and text are
        // found inside its include root through the shared item_image and item_text ids.
        caigou_managerlay = (ImageView) findViewById(R.id.il_caigou_manager).findViewById(R.id.item_image);
        caigou_managerlay.setImageDrawable(getResources().getDrawable(R.drawable.buy_icon));
        TextView caigou_text = (TextView) findViewById(R.id.il_caigou_manager).findViewById(R.id.item_text);
        caigou_text.setText(getResources().getString(R.string.item_caigou_list));


        baojia_mangerlay = (ImageView) findViewById(R.id.il_baojia_manger).findViewById(R.id.item_image);
        baojia_mangerlay.setImageDrawable(getResources().getDrawable(R.drawable.quote_icon));
        TextView baojia_text = (TextView) findViewById(R.id.il_baojia_manger).findViewById(R.id.item_text);
        baojia_text.setText(getResources().getString(R.string.item_baojia_list));

        // Loads the avatar through the Universal Image Loader singleton using the round-image
        // options.
        ImageLoader.getInstance().displayImage(userInfo.getThumb(), my_bgimgview, ImageLoaderOptions.roundImageOption0());
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        caigou_managerlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaiGouManagerActivity.this, UserCaiGouActivity.class);
                // The purchase list is opened for the user held in GlobleCache, not for the
                // userinfo extra passed to this screen.
                intent.putExtra("userid", GlobleCache.getInst().getUser().userid);
                startActivity(intent);
            }
        });

        baojia_mangerlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaiGouManagerActivity.this, BaoJiaActivity.class);
                startActivity(intent);
            }
        });

        // The quote entry's include also holds a message_cont view that serves as the unread dot.
        // It stays hidden until updateQuoteMessageCount runs in onResume.
        messageDot = (ImageView) findViewById(R.id.il_baojia_manger).findViewById(R.id.message_cont);
        messageDot.setVisibility(View.GONE);
    }

    /**
     * Assigned in initView and shown or hidden by updateQuoteMessageCount.
     */
    ImageView messageDot;
}
