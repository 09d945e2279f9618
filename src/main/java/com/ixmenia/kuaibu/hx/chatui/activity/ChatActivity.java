package com.ixmenia.kuaibu.hx.chatui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixmenia.kuaibu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with a user. The String extras are "userId" (the peer's user id, which is the
 * peer's chat name) and "userName" (shown as the title). The page lists the conversation, sends
 * text messages and shows messages from the peer as they arrive.
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	private String toChatUsername;
	private EMConversation conversation;
	private ListView messageList;
	private EditText messageEdit;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		String userName = getIntent().getStringExtra("userName");
		((TextView) findViewById(R.id.main_head_title)).setText(userName == null ? toChatUsername : userName);
		findViewById(R.id.head_title_left).setOnClickListener(this);
		findViewById(R.id.trade_chat_send).setOnClickListener(this);
		messageEdit = (EditText) findViewById(R.id.trade_chat_input);
		messageList = (ListView) findViewById(R.id.trade_chat_list);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat reads every message of it.
		conversation.markAllMessagesAsRead();
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
		refreshMessages();

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Above MainActivity's receiver (3), so this page sees the peer's messages first.
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_title_left) {
			finish();
		} else if (v.getId() == R.id.trade_chat_send) {
			String content = messageEdit.getText().toString();
			if (content.trim().length() > 0) {
				sendText(content);
			}
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				// The callback comes from the chat SDK's thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		messageEdit.setText("");
		refreshMessages();
	}

	private void refreshMessages() {
		adapter.setMessages(conversation.getAllMessages());
		messageList.setSelection(adapter.getCount() - 1);
	}

	/**
	 * A message from the peer of this page is read here and goes no further; others pass on to
	 * the lower-priority receivers.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			if (toChatUsername != null && toChatUsername.equals(from)) {
				conversation.markAllMessagesAsRead();
				refreshMessages();
				abortBroadcast();
			}
		}
	}

	/**
	 * Text messages, the user's own on the right and the peer's on the left.
	 */
	private class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		void setMessages(List<EMMessage> messages) {
			this.messages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.trade_item_chat_message, null);
			}
			EMMessage message = messages.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.trade_chat_message_text);
			text.setText(message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "");
			boolean mine = message.direct == EMMessage.Direct.SEND;
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			text.setBackgroundResource(mine ? R.color.trade_bubble_mine : R.color.trade_bubble_other);
			return convertView;
		}
	}
}
