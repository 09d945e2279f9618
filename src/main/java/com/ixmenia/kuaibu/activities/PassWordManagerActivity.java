/*
 * Lets a signed-in user change their password. The submit button's handler checks the three fields
 * in order and shows a toast for the first problem it finds. Only when all checks pass does submit
 * send the cached token with the old and new passwords. On success the session is ended and the
 * login screen replaces this one; on failure the server's message is shown.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.user.UserModifyPasswordRequest;
import com.ixmenia.kuaibu.network.model.user.UserModifyPwdResponed;
import com.ixmenia.kuaibu.utils.StringUtils;
import com.ixmenia.kuaibu.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class PassWordManagerActivity extends Activity {
	private TextView headerTitletextview;
	private EditText current_Password_edit; //当前密码输入框
	private EditText modify_Password_edit; //修改密码输入框
	private EditText confirm_Password_edit; //确认密码输入框
	private Button submit_btn; //提交按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_manager);
		initHeader();
		initView();		
	}


	private void initHeader() {
		headerTitletextview = (TextView)findViewById(R.id.main_head_title);
		headerTitletextview.setText(getResources().getString(R.string.password_manager));
		ImageView left = (ImageView) findViewById(R.id.head_title_left);
		
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	private void initView(){
		current_Password_edit = (EditText) findViewById(R.id.current_password_edit);
		modify_Password_edit = (EditText) findViewById(R.id.modify_password_edit);
		confirm_Password_edit = (EditText) findViewById(R.id.confirm_password_edit);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text is read as typed, and the checks below run in order, so the first failing
				// one wins: an empty current password and mismatched new passwords show only the
				// current-password prompt.
				String current_Password = current_Password_edit.getText().toString();
				String modify_Password = modify_Password_edit.getText().toString();
				String confirm_Password = confirm_Password_edit.getText().toString();
				if (StringUtils.isEmpty(current_Password)) {
					UIHelper.ToastMessage(v.getContext(),getResources().getString(R.string.current_password_optin));
				}else if (StringUtils.isEmpty(modify_Password)) {
					UIHelper.ToastMessage(v.getContext(),getResources().getString(R.string.modify_password_optin));
				}else if (StringUtils.isEmpty(confirm_Password)) {
					UIHelper.ToastMessage(v.getContext(),getResources().getString(R.string.confirm_password_optin));
				}else if (!modify_Password.equals(confirm_Password)) {
					UIHelper.ToastMessage(v.getContext(),getResources().getString(R.string.confirm_semple));
				}else{
					submit(modify_Password,current_Password);
				}
			}
		});
	}
	
	/**
	 * The new password comes first and the current one second, matching the call in the click
	 * handler; swapping them would send each value under the other key.
	 */
	private void submit(String modify_Password,String current_Password) {
		UserModifyPasswordRequest modifyPasswordRequest = new UserModifyPasswordRequest();
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", GlobleCache.getInst().getToken());
		data.put("newpassword", modify_Password);
		data.put("oldpassword", current_Password);
		modifyPasswordRequest.setParams(data);
		HttpHelper.request(modifyPasswordRequest, UserModifyPwdResponed.class, new HttpHelper.Callback<UserModifyPwdResponed>() {

			@Override
			public void onSuccess(UserModifyPwdResponed result) {
				Toast.makeText(PassWordManagerActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
				// The old login is dropped after a change, so the user signs in again on the login
				// screen; finish removes this screen from the back stack.
				glApplication.getInstance().userLoginOut();
				Intent intent = new Intent(PassWordManagerActivity.this,UserLoginActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// msg comes from HttpHelper's failure callback and is shown as is, while the form
				// keeps its input so the user can retry.
				Toast.makeText(PassWordManagerActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
 
}
