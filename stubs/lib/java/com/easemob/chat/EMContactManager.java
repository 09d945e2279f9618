// Stand-in for EaseMob's EMContactManager (library not served): the logged-in user's contacts, kept in memory. An
// invitation sent with addContact reaches no one here; a contact is added when an invitation is accepted
// (EMChatManager.acceptInvitation).
package com.easemob.chat;

import android.util.Log;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each logged-in user's contact names in memory only, emptied by clear(). In the SDK,
 * getContactUserNames and deleteContact read and change the contact list on the chat server; here
 * neither goes over the network.
 */
public class EMContactManager {

    private static final String TAG = "EMContactManager";
    private static final EMContactManager instance = new EMContactManager();

    private final Map<String, List<String>> contactsByUser = new HashMap<>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    public synchronized List<String> getContactUserNames() throws EaseMobException {
        return new ArrayList<>(contacts());
    }

    public void addContact(String username, String reason) throws EaseMobException {
        String user = loggedInUser();
        Log.i(TAG, user + " invites " + username + " (" + reason + "); the invitation reaches no one on this device");
    }

    public synchronized void deleteContact(String username) throws EaseMobException {
        contacts().remove(username);
    }

    synchronized void addAcceptedContact(String username) throws EaseMobException {
        List<String> contacts = contacts();
        if (!contacts.contains(username)) {
            contacts.add(username);
        }
    }

    synchronized void clear() {
        contactsByUser.clear();
    }

    private List<String> contacts() throws EaseMobException {
        String user = loggedInUser();
        List<String> contacts = contactsByUser.get(user);
        if (contacts == null) {
            contacts = new ArrayList<>();
            contactsByUser.put(user, contacts);
        }
        return contacts;
    }

    private static String loggedInUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in to the chat server");
        }
        return user;
    }
}
