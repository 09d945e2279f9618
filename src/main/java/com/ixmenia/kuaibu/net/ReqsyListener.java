/*
 * Callback interface receiving a response string, an IOException or another exception.
 */
package com.ixmenia.kuaibu.net;

import java.io.IOException;

public interface ReqsyListener {
     void onGet(String s);
     void onIOExc(IOException e);
     void onErr(Exception e);
}
