// Stand-in for EaseMob's EMConnectionListener (library not served): told when the chat connection comes up or drops
// (error EMError.CONNECTION_CONFLICT: the account logged in on another device).
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
