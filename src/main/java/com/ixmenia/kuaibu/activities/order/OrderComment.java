/*
 * Accepts a trimmed, non-empty review and posts it with the token, the action name and the order
 * id. The screen closes only when the server answers result 1. The submit button is off while the
 * request is in flight. Both the error branch and a network failure turn it back on so the user
 * can retry.
 */
package com.ixmenia.kuaibu.activities.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.order.OrderStatusDo;
import com.ixmenia.kuaibu.network.service.PostOrderStatusService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 订单评价页. Opened by the buyer's order lists for a finished order, with the order id in the
 * int extra "itemid". The review is sent as the order action "comment" of postOrderStatus.php.
 */
public class OrderComment extends BaseActivity implements View.OnClickListener {

    private EditText mContent;
    private View mSubmit;
    private int itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_order_comment);
        // A missing extra gives -1, which is then sent as the string "-1".
        itemId = getIntent().getIntExtra("itemid", -1);
        textView(R.id.main_head_title).setText("评价");
        finish(R.id.head_title_left);
        mContent = (EditText) findViewById(R.id.trade_comment_content);
        mSubmit = findViewById(R.id.trade_comment_submit);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trade_comment_submit) {
            // Trimmed first, so a review of only spaces is rejected.
            String comment = mContent.getText().toString().trim();
            if (comment.equals("")) {
                showShortToast("请填写评价内容");
                return;
            }
            submit(comment);
        }
    }

    private void submit(String comment) {
        Map<String, String> dataMaps = new HashMap<String, String>();
        dataMaps.put("token", GlobleCache.getInst().getToken());
        dataMaps.put("action", "comment");
        // The int id is concatenated into a String for the form map.
        dataMaps.put("itemid", "" + itemId);
        dataMaps.put("comment", comment);
        // The button stays disabled until the server answers, so one tap sends one review.
        mSubmit.setEnabled(false);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop-api.example/app/").setConverter(GsonUtils.createConverGson()).build();
        PostOrderStatusService service = restAdapter.create(PostOrderStatusService.class);
        service.postOrderStatus(dataMaps, new Callback<OrderStatusDo>() {
            @Override
            public void success(OrderStatusDo orderStatusDo, Response response) {
                if (orderStatusDo.result == 1) {
                    showShortToast("评价成功");
                    finish();
                } else {
                    mSubmit.setEnabled(true);
                    showShortToast(orderStatusDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSubmit.setEnabled(true);
                // A network failure shows Retrofit's exception message rather than a fixed text.
                showShortToast(error.getMessage());
            }
        });
    }
}
