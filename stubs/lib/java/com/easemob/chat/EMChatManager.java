// Stand-in for EaseMob's EMChatManager (library not served): this device's chat, in memory. login succeeds for any user
// (callback on a background thread, as the SDK's); each logged-in user has their own conversations. A message sent
// joins its conversation; a received one (receiveMessage, for the device's incoming side) joins its sender's
// conversation as unread and is announced by the ordered new-message broadcast (extras "from", "msgid").
// raiseConnectionConflict() tells the connection listeners the account logged in elsewhere.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static final String TAG = "EMChatManager";
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final Set<String> accounts = new HashSet<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<EMMessage> heldBroadcasts = new ArrayList<>();
    private final EMChatOptions chatOptions = new EMChatOptions();
    private volatile String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                currentUser = username;
                debug("logged in as " + username);
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        }, "EMChatManager-login").start();
    }

    public void logout() {
        debug("logged out " + currentUser);
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (!accounts.add(username)) {
            throw new EaseMobException("user " + username + " already exists");
        }
    }

    public void acceptInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().addAcceptedContact(username);
    }

    /** Makes the logged-in user's conversations current (they are kept in memory). */
    public void loadAllConversations() {
        debug("loaded " + getAllConversations().size() + " conversations of " + currentUser);
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        String user = currentUser != null ? currentUser : "";
        Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new Hashtable<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    /** The conversation with the user (or group), begun if there is none. */
    public synchronized EMConversation getConversation(String username) {
        Hashtable<String, EMConversation> conversations = getAllConversations();
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** The message with the id in any of the logged-in user's conversations, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** Adds the message to its conversation; the callback hears of the delivery on a background thread. */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            }, "EMChatManager-send").start();
        }
    }

    /** Stand-in: a message arrives for the logged-in user (it counts as unread) and the new-message broadcast goes out. */
    public void receiveMessage(EMMessage message) {
        getConversation(message.conversationName()).addMessage(message);
        synchronized (this) {
            heldBroadcasts.add(message);
        }
        sendHeldBroadcasts();
    }

    /** Stand-in: the chat server reports that this account logged in on another device. */
    public void raiseConnectionConflict() {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(EMError.CONNECTION_CONFLICT);
        }
    }

    synchronized void clear() {
        conversationsByUser.clear();
        accounts.clear();
        connectionListeners.clear();
        heldBroadcasts.clear();
        currentUser = null;
    }

    void sendHeldBroadcasts() {
        Context context = EMChat.getInstance().getAppContext();
        if (context == null || !EMChat.getInstance().isAppInited()) {
            return;
        }
        List<EMMessage> messages;
        synchronized (this) {
            messages = new ArrayList<>(heldBroadcasts);
            heldBroadcasts.clear();
        }
        for (EMMessage message : messages) {
            Intent intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("msgid", message.getMsgId());
            context.sendOrderedBroadcast(intent, null);
        }
    }

    private void debug(String text) {
        if (EMChat.getInstance().isDebugMode()) {
            Log.d(TAG, text);
        }
    }
}
