/*
 * Order-success screen whose header back button opens the buyer-side order list and then closes
 * this screen.
 */
package com.ixmenia.kuaibu.activities.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixmenia.kuaibu.R;

public class OrderSucessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        ImageView left = (ImageView) findViewById(R.id.head_title_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the buyer order list before finishing, so that list is shown in place of
                // this screen.
                OrderManger.start(OrderSucessActivity.this, "buyer");
                OrderSucessActivity.this.finish();
            }
        });
    }
}
