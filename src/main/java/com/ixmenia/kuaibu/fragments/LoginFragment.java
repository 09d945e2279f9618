/*
 * Login screen fragment. It checks the entered account and password, shows a loading dialog, then
 * runs two chained network requests: the login call first and, once that returns a token, a
 * user-info lookup. After the lookup succeeds, the token, mobile and user object are saved in the
 * GlobleCache singleton, a push broadcast is sent, and the hosting activity finishes with a result
 * code. The password is cached as soon as login succeeds. Both request callbacks share the loading
 * dialog that is created on submit and dismiss it when the chain completes or finally fails.
 */
package com.ixmenia.kuaibu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ForgetPasswordActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.user.GetUserInfoRequest;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.model.user.UserLoginRequest;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;
import com.ixmenia.kuaibu.utils.StringUtils;
import com.ixmenia.kuaibu.utils.UIHelper;
import com.ixmenia.kuaibu.views.Mdialog;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends Fragment {


    private TextView forgetPassword;
    private Button submitLogin;
    private EditText inputUsername;
    private EditText inputPassword;
    /**
     * Created anew on each valid submit, then updated and dismissed by the login and user-info
     * callbacks.
     */
    private Mdialog lodingDialog;
    /**
     * Permits one automatic retry of a failed login. Once cleared it stays false for the life of
     * this instance, so only the first failed login in this fragment gets a retry.
     */
    private boolean reLogin = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // initView must run before controlView, because controlView attaches listeners to the
        // views that initView looks up.
        initView(view);
        controlView();
        return view;
    }

    private void initView(View view) {
        forgetPassword = (TextView) view.findViewById(R.id.find_password_text);
        inputUsername = (EditText) view.findViewById(R.id.input_username);
        inputPassword = (EditText) view.findViewById(R.id.input_password);
        submitLogin = (Button) view.findViewById(R.id.submit_login_btn);
    }

    private void controlView() {
        inputUsername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the field still takes focus and
                // text input normally.
                return false;
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        submitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String account = inputUsername.getText().toString();
                final String pwd = inputPassword.getText().toString();
                // The account is checked before the password, so at most one prompt shows, and
                // nothing is sent until both fields are non-empty.
                if (StringUtils.isEmpty(account)) {
                    UIHelper.ToastMessage(v.getContext(),"请输入手机号");
                } else if (StringUtils.isEmpty(pwd)) {
                    UIHelper.ToastMessage(v.getContext(),"请输入密码");
                } else {
                    lodingDialog = new Mdialog(getActivity(), R.style.mFullHeightDialog);
                    lodingDialog.getMtv().setText("正在登陆，请稍候...");
                    lodingDialog.show();
                    // Starts the login then getUserData chain; the dialog stays up until one of
                    // them finishes or finally fails.
                    login(account,pwd);

                }
            }
        });
        // Prefills the account field with the mobile held in GlobleCache, which getUserData stores
        // after a successful lookup.
        final String s = GlobleCache.getInst().getUserMobile();
        inputUsername.setText(s);

    }

    private void login(final String account,final String pwd) {
        UserLoginRequest loginRequest = new UserLoginRequest();
        Map<String, String> data = new HashMap<>();
        data.put("mobile", account);
        data.put("password", pwd);
        loginRequest.setParams(data);
        HttpHelper.request(loginRequest, UserLoginResponed.class, new HttpHelper.Callback<UserLoginResponed>() {
            @Override
            public void onSuccess(UserLoginResponed result) {
                // The token from the login response is used to fetch the full user record with
                // action "all" and no user id. The password is cached while that second request is
                // still running.
                getUserData(result.token, "all", "");
                GlobleCache.getInst().setUserPwd(pwd);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // retry the login once before reporting the failure
                if (reLogin) {
                    reLogin = false;
                    // Retries with the same credentials captured from the first call, and the
                    // loading dialog stays open during the retry.
                    login(account,pwd);
                } else {
                    lodingDialog.dismiss();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The fragment takes no arguments, so a plain instance is enough.
     */
    public static LoginFragment getFragment() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    private void getUserData(final String token, String action, String userid) {
        lodingDialog.getMtv().setText("正在读取用户信息，请稍候...");
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        data.put("action", action);
        // The userid is sent only when it is non-empty. login always passes an empty string, so
        // requests from this class carry just the token and the action.
        if (!userid.equals("")) {
            data.put("userid", userid);
        }
        GetUserInfoRequest request = new GetUserInfoRequest();
        request.setParams(data);
        HttpHelper.request(request, User.class, new HttpHelper.Callback<User>() {
            @Override
            public void onSuccess(User u) {
                lodingDialog.dismiss();
                // In this class the token is stored only after the user info arrives, so a failed
                // lookup leaves no token cached.
                GlobleCache.getInst().storeToken(token);
                GlobleCache.getInst().setUserMobile(u.mobile);
                GlobleCache.getInst().login(u);
                Intent intent = new Intent(MainActivity.MESSAGE_GET_PUSH);
                // Sent through the application instance rather than the activity, so it still goes
                // out if the fragment has been detached.
                glApplication.getInstance().sendBroadcast(intent);
                // The activity may already be gone when the callback fires. If it is present,
                // result code 120 goes back to whoever started it and the login screen closes.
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

}
