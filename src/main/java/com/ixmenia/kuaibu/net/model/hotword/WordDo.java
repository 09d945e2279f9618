/*
 * Holds one hot keyword entry as an id plus its keyword text.
 */
package com.ixmenia.kuaibu.net.model.hotword;

public class WordDo {
	public String id;
	public String keyword;
}
