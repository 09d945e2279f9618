/*
 * The chat path runs init, then HXApi.hxLogin, then the LOGIN handler message, then checkLogin.
 * When the login flag is set, checkLogin loads groups and conversations, registers the message
 * receiver and logs contact names. Otherwise it only shows a failure toast. The row list is built
 * independently, by inflating a fixed number of item views into the message_list layout.
 */
package com.ixmenia.kuaibu.hx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.ddactivity.MessageDetail;

import java.util.List;

/**
 * Activity that logs in to chat and shows 20 placeholder rows, each opening MessageDetail.
 */
public class TestHx extends Activity{
	private HXApi hxApi;
	/**
	 * Message codes for handler; only LOGIN is acted on.
	 */
	private static final int LOGIN = 1;
	private static final int LOGOUT = 2;
	private static final int REGISTER = 3;
	
	private LinearLayout messageList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_parent);
		initView();
		
		addList(messageList);
		
		
	}
	
	private void init(){
		hxApi = new HXApi(this);
		// The login callback sends LOGIN for both success and failure; checkLogin decides which by
		// the stored flag.
		hxApi.hxLogin("android_test", "YOUR_PASSWORD",handler,LOGIN);
	}
	
	private void initView(){
		messageList = (LinearLayout)findViewById(R.id.message_list);
		
	}
	private void checkLogin(){
		// Reads the flag that the login callback set before it sent the message.
		if(hxApi.getLogState()){
			Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();

			hxApi.loadGroups();
			hxApi.loadAllConversations();

			// A new receiver is registered on every successful check.
			hxApi.receiveMessage();
			
			
			setList(hxApi.loadList());
			
			
		}else{
			Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and checkLogin can show toasts.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN:
				checkLogin();
				break;
			default:
				break;
		   }
	  }
		
	};
	
	
	private void setList(List<String> names){
		for(int i=0; i<names.size();i++)
		Log.e("TAG", names.get(i));
	}
	
	private void addList(LinearLayout list){
		LayoutInflater inflater=LayoutInflater.from(TestHx.this);
		for(int i=0; i<20; i++){
			// Inflated with a null parent, so the root's layout_* attributes are not applied when
			// it is added.
			View view = inflater.inflate(R.layout.activity_message_item, null);
			list.addView(view);
			setItemView(view);
		}
	}
	
	private void setItemView(View view){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDetail();
			}
		});
	}
	
	private void toDetail(){
		// Starts MessageDetail with no extras, so every row opens the same screen.
		Intent intent = new Intent(this,MessageDetail.class);
		startActivity(intent);
	}
}
