/*
 * Handles phone-number registration: the code button starts a 60 second resend countdown and asks
 * the server to text a code. The submit button validates the form, registers, then loads the new
 * user's profile with the returned token. On profile success the token and user go into
 * GlobleCache, a chat login is started through glApplication, and the host activity finishes with
 * result 120. The countdown runs on a java.util.Timer thread that only posts messages; the handler
 * applies them on its looper, and onDestroyView cancels the timer and drops pending ticks.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.user.GetUserInfoRequest;
import com.ixmenia.kuaibu.network.model.user.SendSMSRequest;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;
import com.ixmenia.kuaibu.network.model.user.UserRegisterRequest;
import com.ixmenia.kuaibu.utils.StringUtils;
import com.ixmenia.kuaibu.utils.UIHelper;
import com.ixmenia.kuaibu.views.Mdialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    private static final int LOGOINBACK = 0;
    private static final int LOGINFAILED = 1;
    private static final int LOGINSUCCESS = 2;
    private static final int UPDATAVIEW=3;

    private EditText username;
    private EditText smsCode;
    private EditText password;
    private Button codeSendBtn;
    private Button submitBtn;
    private Mdialog lodingDialog;
    /**
     * Seconds left on the resend countdown; set to 60 on each code request and decremented by the
     * handler.
     */
    private int second;
    private Timer timer;
    private TimerTask task;
    private EditText passwordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        controlView();
        return view;

    }

    private void initView(View view){
        username=(EditText)view.findViewById(R.id.input_username);
        smsCode=(EditText)view.findViewById(R.id.input_code);
        password=(EditText)view.findViewById(R.id.input_password);
        codeSendBtn=(Button)view.findViewById(R.id.code_btn);
        submitBtn=(Button)view.findViewById(R.id.submit_register_btn);
        passwordConfirm = (EditText) view.findViewById(R.id.input_password_confirm);

    }
    private void controlView(){
        codeSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telno=username.getText().toString();

                // An empty number is rejected before any timer or request is started.
                if(StringUtils.isEmpty(telno)){
                    UIHelper.ToastMessage(v.getContext(), "请输入手机号!");
                }else{
                    second=60;
                    timer=new Timer();
                    // The timer task runs off the main thread, so it only posts a tick message,
                    // and the handler does the view updates.
                    task=new TimerTask() {
                        @Override
                        public void run() {
                            Message message=new Message();
                            message.what=LOGINFAILED;
                            handler.sendMessage(message);
                        }
                    };
                    // First tick after 1 second, then one per second.
                    timer.schedule(task, 1000, 1000);
                    // Clicks are disabled for the countdown and re-enabled by the handler when it
                    // reaches zero.
                    codeSendBtn.setClickable(false);

                    sendSMS();
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telno=username.getText().toString().trim();
                String checkno=smsCode.getText().toString().trim();
                String pwd=password.getText().toString().trim();
                String comparePass = passwordConfirm.getText().toString().trim();

                // Checks run in this order and stop at the first failure; a blank password with a
                // blank confirmation passes the match check and is caught by the empty-password
                // check.
                if(!comparePass.equals(pwd)) {
                    UIHelper.ToastMessage(v.getContext(), getString(R.string.login_not_sample));
                }else if(StringUtils.isEmpty(telno)){
                    UIHelper.ToastMessage(v.getContext(), "请输入手机号!");
                }else if(StringUtils.isEmpty(checkno)){
                    UIHelper.ToastMessage(v.getContext(), "请输入验证码！");
                }
                else if(StringUtils.isEmpty(pwd)){
                    UIHelper.ToastMessage(v.getContext(), "请输入密码!");
                }else{
                    final UserRegisterRequest request = new UserRegisterRequest();
                    Map<String,String> data = new HashMap<>();
                    data.put("mobile", telno);
                    data.put("password", pwd);
                    data.put("verifycode", checkno);
                    request.setParams(data);

                    // The dialog stays open across both requests; getUserData relabels and
                    // dismisses it, so it must exist before getUserData runs.
                    lodingDialog=new Mdialog(getActivity(), R.style.mFullHeightDialog);
                    lodingDialog.getMtv().setText("正在注册，请稍候...");
                    lodingDialog.show();
                    HttpHelper.request(request, UserLoginResponed.class, new HttpHelper.Callback<UserLoginResponed>() {

                        @Override
                        public void onSuccess(UserLoginResponed result) {
                            // Registration returns a token, which is used to fetch the full
                            // profile; the "all" action with an empty userid sends no userid
                            // field.
                            getUserData(result.token, "all", "");

                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            lodingDialog.dismiss();
                            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });

    }

    public static RegisterFragment getFragment(){
        RegisterFragment fragment=new RegisterFragment();
        return fragment;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Created as a field, this handler binds to the looper of the thread that constructs the
     * fragment and receives the countdown ticks, which use the LOGINFAILED code.
     */
    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOGINFAILED:

                    // Shows the current count, then decrements: starting at 60 the button reads
                    // 60s down to 1s, and the tick after that cancels the timer and restores the
                    // button, about 61 seconds in all.
                    if(second>0) {
                        String tempstr = second-- + "s后重发";
                        codeSendBtn.setText(tempstr);
                    }else{
                        timer.cancel();
                        codeSendBtn.setText("获取验证码");
                        codeSendBtn.setClickable(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passed to the chat login call; it handles no message codes.
     */
    private Handler HxHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };

    /**
     * Uses the phone field as typed, with the register SMS template; the countdown has already
     * started and is not stopped if this request fails.
     */
    protected void sendSMS() {
        Map<String,String> data = new HashMap<>();
        data.put("mobile", username.getText().toString());
        data.put("smstpl", "register");
        SendSMSRequest request = new SendSMSRequest();
        request.setParams(data);

        HttpHelper.request(request, BaseDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo result) {
                Toast.makeText(getActivity(), "短信发送成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getActivity(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getUserData(final String token, String action, String userid) {
        lodingDialog.getMtv().setText("正在读取用户信息，请稍候...");
        Map<String,String> data = new HashMap<>();
        data.put("token", token);
        data.put("action", action);
        if(!userid.equals(""))
            data.put("userid", userid);

        GetUserInfoRequest request = new GetUserInfoRequest();
        request.setParams(data);

        HttpHelper.request(request, User.class, new HttpHelper.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                lodingDialog.dismiss();
                // Token and user are cached only after the profile loads, so a failed profile
                // fetch leaves nothing stored even though registration succeeded.
                GlobleCache.getInst().storeToken(token);
                GlobleCache.getInst().login(user);
                toHxLogin();
                // The response can arrive after the fragment is detached, when getActivity returns
                // null, so the activity calls are guarded.
                if (getActivity() != null) {
                    getActivity().setResult(120);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                lodingDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    public void toHxLogin() {
        glApplication.getInstance().loginHxChat(HxHandler,0);
    }

    @Override
    public void onDestroyView() {
        // timer is null if the code button was never pressed with a number entered.
        if (timer != null) {
            timer.cancel();
        }
        // Removing queued ticks stops the handler from touching codeSendBtn after the view is
        // gone.
        handler.removeMessages(LOGINFAILED);
        super.onDestroyView();
    }
}
