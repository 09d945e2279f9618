package com.ixmenia.kuaibu.network;

import java.io.IOException;

/**
 * NetworkListener 
 */
public interface ReqsyListener {
	void onGet(String getResult);

	/**
	 * Takes any exception. I/O failures have their own callback below.
	 */
	void onErr(Exception e);
	/**
	 * some io error
	 * @param e
	 */
	void onIOExc(IOException e);
}
