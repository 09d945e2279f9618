/*
 * Callback interface receiving a completed response, an IOException or another exception.
 */
package com.ixmenia.kuaibu.net;

import java.io.IOException;

public interface RequestListener {
	 void onComplete(String response);
     void onIOException(IOException e) ;
     void onError(Exception e); 	

}
