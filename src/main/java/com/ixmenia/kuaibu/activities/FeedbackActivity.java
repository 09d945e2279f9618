/*
 * Lets a user type feedback text and submit it as a POST request through xUtils HttpUtils. The
 * submit button is routed through the activity's own onClick, which trims the text and calls
 * submitFeedback only when something is left. The JSON reply is parsed into XResponse; on success
 * its data is shown as a toast and the screen closes, otherwise the error text is shown. The
 * static startActivity opens this screen only for a logged-in user and sends everyone else to the
 * login screen.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.XResponse;
import com.ixmenia.kuaibu.network.model.other.FeedbackRequest;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the feedback text; it is read only when submit is pressed.
     */
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initHeader();

        mEdit = (EditText) findViewById(R.id.feedback_edit);
        // The activity itself is the listener, so the submit press arrives in onClick below and is
        // matched by view id.
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    private void initHeader() {
        ((TextView) findViewById(R.id.main_head_title)).setText("意见反馈");
        ImageView left = ((ImageView) findViewById(R.id.head_title_left));
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                // The text is trimmed before the empty check, so input of only spaces becomes ""
                // and nothing is sent, with no message to the user.
                String content = mEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    submitFeedback(content);
                }
                break;
        }
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback(String content) {
        // The body carries a single "content" field, which FeedbackRequest wraps and from which it
        // supplies both the URL and the request params.
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        HttpUtils http = new HttpUtils();
        FeedbackRequest request = new FeedbackRequest(params);
        http.send(HttpRequest.HttpMethod.POST, request.getUrl(), request.getParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw reply string is converted with Gson, so result, data and error come from
                // the server's JSON.
                XResponse xResponse = GsonUtils.jsonToBean(responseInfo.result, XResponse.class);
                if (xResponse.result == 1) {
                    try {
                        Gson gson = new Gson();
                        // The data object is turned back into a JSON string just to show it as the
                        // toast text before the screen closes.
                        String data = gson.toJson(xResponse.data);
                        Toast.makeText(FeedbackActivity.this, data, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeedbackActivity.this, xResponse.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a transport failure the toast shows the message string that the library
                // passes with the exception.
                Toast.makeText(FeedbackActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The login check runs before launch, so a logged-out caller lands on UserLoginActivity and
     * FeedbackActivity is not started.
     */
    public static void startActivity(Context context) {
        if (!glApplication.isLogin()) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, FeedbackActivity.class);
            context.startActivity(intent);
        }
    }

}
