/*
 * Wraps the Easemob chat SDK for one Context: the constructor initialises the SDK, and the other
 * methods forward to its chat, group and contact managers. Login is asynchronous: its callback
 * updates isLogin and then sends the caller's Handler a message with the given what code on both
 * success and error, so the receiver must read getLogState to tell the outcomes apart. The contact
 * helpers print and swallow EaseMobException and return false. receiveMessage registers an ordered
 * broadcast receiver for the SDK's new-message action.
 */
package com.ixmenia.kuaibu.hx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HXApi {

	private static final String TAG = "HX_TAG";
	/**
	 * Passed to the SDK's debug mode during initHx.
	 */
	private boolean isDebug = false;
	/**
	 * Written by the login callbacks and by setLogState; read through getLogState.
	 */
	private boolean isLogin = false;
	Context context;
	public HXApi(Context context) {
		this.context = context;
		initHx();
	}

	private void initHx() {
		EMChat.getInstance().init(context);
		EMChat.getInstance().setDebugMode(isDebug);
	}

	/**
	 * The returned value is isLogin at call time, before the SDK callback runs, so it reflects an
	 * earlier login rather than this one.
	 */
	public boolean hxLogin(String name, String pwd,final Handler handler,final int msg) {

		EMChatManager.getInstance().login(name, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "登陆聊天服务器成功！");
				isLogin = true;
				Message success = new Message();
				success.what = msg;
				handler.sendMessage(success);
			}
			@Override
			public void onProgress(int progress, String status) {
				Log.d(TAG, "处理中 current！"+status);
			}
			@Override
			public void onError(int code, String message) {
				Log.d(TAG, "登陆聊天服务器失败！");
				isLogin = false;
				Message fail = new Message();
				fail.what = msg;
				handler.sendMessage(fail);
			}

		});
		return isLogin;
	}
	
	public boolean getLogState(){
		return isLogin;
	}
	
	public void setLogState(boolean isLogin){
		this.isLogin = isLogin;
	}
	
	
	
	public void loadGroups(){
		EMGroupManager.getInstance().loadAllGroups();
		printInfo("加载分组");
	}
	
	public void loadAllConversations(){
		EMChatManager.getInstance().loadAllConversations();
		printInfo("加载会话");
	}
	
	public Hashtable getAllConversations(){
		 Hashtable<String, EMConversation> list = EMChatManager.getInstance().getAllConversations();
		 printInfo("读取对话");
		 return list;
	}
	
	/**
	 * The roster option is turned on before the contact names are fetched.
	 */
	public List<String> loadList(){
		// Stays empty if the contact lookup throws.
		List<String> nameList = new ArrayList<String>();
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		try {
			nameList =EMContactManager.getInstance().getContactUserNames();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		printInfo("loadList");
		return nameList;
	}
	
	/**
	 * Returns false in every case; an EaseMobException is printed and not rethrown.
	 */
	public boolean addFriend(String name,String info){
		try {
			EMContactManager.getInstance().addContact(name,info);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		printInfo("add friend");
		return false;
	}
	public boolean deleteFriend(String username){
		try {
			EMContactManager.getInstance().deleteContact(username);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		printInfo("deleteFriend");
		return false;
	}
	
	public boolean allowAdd(String username){
		try {
			EMChatManager.getInstance().acceptInvitation(username);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		printInfo("allow");
		return false;

	}
	public boolean refuseAdd(String name){
		return false;
	}

	public void hxLogout(){
		EMChatManager.getInstance().logout();
	}
	public void hxRegister(final String name, final String pwd,final Handler handler,final int msg) {
		// createAccountOnServer is called synchronously, so it runs on its own thread and reports
		// the outcome through toasts posted to the main looper.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(name, pwd);
					showToastOnMainThread("注册成功,请返回登陆");
				} catch (final Exception e) {
					e.getMessage();
					showToastOnMainThread("注册失败");
				}
			}
		}).start();
	}

	// Toasts must be created on a thread with a Looper
	private void showToastOnMainThread(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(context, text, 0).show();
			}
		});
	}


	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The broadcast is ordered, so aborting it keeps lower-priority receivers from getting
			// it.
			abortBroadcast();
			String msgId = intent.getStringExtra("msgid");
			String username = intent.getStringExtra("from");

			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			EMChatManager.getInstance().getConversation(username);
			// group messages are keyed by the group id
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}
			if (username.equals(username)) {
				context.unregisterReceiver(this);
			}
		}
	}
	/**
	 * Each call registers a new receiver at priority 3 against the stored Context.
	 */
	public void receiveMessage(){
		NewMessageBroadcastReceiver msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		context.registerReceiver(msgReceiver, intentFilter);
	}
	
	private void printInfo(String info){
		// Logs at error level under HX_TAG.
		Log.e(TAG, info);
	}

}
