/*
 * Works as two independent requests sent through HttpHelper. The code button checks the phone
 * number, starts a one-second Timer and sends the SMS request. The timer's task only posts
 * COUNT_DOWN to the main-thread handler, which counts the button label down and enables it again.
 * The submit button checks the fields in a fixed order and sends the reset request behind a
 * loading dialog. second and timer are shared by the click listener, the handler and onDestroy.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.user.ForgetPasswordRequest;
import com.ixmenia.kuaibu.network.model.user.SendSMSRequest;
import com.ixmenia.kuaibu.utils.StringUtils;
import com.ixmenia.kuaibu.utils.UIHelper;
import com.ixmenia.kuaibu.views.Mdialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码：手机号获取短信验证码（sendSms.php，smstpl=findpassword），
 * 再以手机号、验证码和新密码重设密码（findPassword.php），成功后回到登录页。
 */
public class ForgetPasswordActivity extends Activity {

    /**
     * Message code posted by the timer task on every tick.
     */
    private static final int COUNT_DOWN = 1;

    private EditText username;
    private EditText smsCode;
    private EditText password;
    private EditText passwordConfirm;
    private Button codeSendBtn;
    private Button submitBtn;
    private Mdialog lodingDialog;
    /**
     * Seconds left on the button; only the handler decrements it.
     */
    private int second;
    /**
     * Timer of the running countdown; it is cancelled when second reaches 0 or in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initHeader();
        initView();
        controlView();
    }

    private void initHeader() {
        TextView headerTitle = (TextView) findViewById(R.id.main_head_title);
        headerTitle.setText("找回密码");
        ImageView left = (ImageView) findViewById(R.id.head_title_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        username = (EditText) findViewById(R.id.forget_input_username);
        smsCode = (EditText) findViewById(R.id.forget_input_code);
        password = (EditText) findViewById(R.id.forget_input_password);
        passwordConfirm = (EditText) findViewById(R.id.forget_input_password_confirm);
        codeSendBtn = (Button) findViewById(R.id.forget_code_btn);
        submitBtn = (Button) findViewById(R.id.forget_submit_btn);
    }

    private void controlView() {
        codeSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telno = username.getText().toString().trim();
                if (StringUtils.isEmpty(telno)) {
                    UIHelper.ToastMessage(v.getContext(), "请输入手机号!");
                } else {
                    // 60 秒倒计时，期间按钮不可点
                    second = 60;
                    // The first tick comes after 1 s and then one every 1 s; TimerTask runs on the
                    // timer's own thread, so it only posts a message and the button is changed on
                    // the main thread.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(COUNT_DOWN);
                        }
                    }, 1000, 1000);
                    // Keeps the button from starting a second countdown until the handler makes it
                    // clickable again.
                    codeSendBtn.setClickable(false);
                    // The SMS request is sent whatever the countdown does; a failure only shows
                    // the server message while the countdown keeps running.
                    sendSMS(telno);
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telno = username.getText().toString().trim();
                String checkno = smsCode.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                String comparePass = passwordConfirm.getText().toString().trim();

                // Checks run in this order: for example, an empty phone number with mismatched
                // passwords reports the mismatch first, while two empty passwords pass this check
                // and are reported as a missing new password.
                if (!comparePass.equals(pwd)) {
                    UIHelper.ToastMessage(v.getContext(), getString(R.string.login_not_sample));
                } else if (StringUtils.isEmpty(telno)) {
                    UIHelper.ToastMessage(v.getContext(), "请输入手机号!");
                } else if (StringUtils.isEmpty(checkno)) {
                    UIHelper.ToastMessage(v.getContext(), "请输入验证码！");
                } else if (StringUtils.isEmpty(pwd)) {
                    UIHelper.ToastMessage(v.getContext(), "请输入新密码!");
                } else {
                    resetPassword(telno, checkno, pwd);
                }
            }
        });
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNT_DOWN) {
                // Post-decrement: ticks 1 to 60 show "60s后重发" down to "1s后重发", and tick 61, with
                // second at 0, stops the timer and restores the button.
                if (second > 0) {
                    codeSendBtn.setText(second-- + "s后重发");
                } else {
                    timer.cancel();
                    codeSendBtn.setText("获取验证码");
                    codeSendBtn.setClickable(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    private void sendSMS(String telno) {
        Map<String, String> data = new HashMap<>();
        data.put("mobile", telno);
        data.put("smstpl", "findpassword");
        SendSMSRequest request = new SendSMSRequest();
        request.setParams(data);

        HttpHelper.request(request, BaseDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo result) {
                Toast.makeText(ForgetPasswordActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resetPassword(String telno, String checkno, String pwd) {
        // Only the first password field is sent; the confirmation field is used only for the
        // comparison above.
        Map<String, String> data = new HashMap<>();
        data.put("mobile", telno);
        data.put("verifycode", checkno);
        data.put("password", pwd);
        ForgetPasswordRequest request = new ForgetPasswordRequest();
        request.setParams(data);

        // A new dialog is shown for each submit and is dismissed in both callbacks.
        lodingDialog = new Mdialog(this, R.style.mFullHeightDialog);
        lodingDialog.getMtv().setText("正在提交，请稍候...");
        lodingDialog.show();
        HttpHelper.request(request, BaseDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo result) {
                lodingDialog.dismiss();
                Toast.makeText(ForgetPasswordActivity.this, "密码重置成功，请重新登录", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                lodingDialog.dismiss();
                Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null if no code was ever requested; cancelling stops ticks from posting to
        // the handler after the screen has gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
