/*
 * Plain holder for an array of WordDo keyword entries, with no logic of its own.
 */
package com.ixmenia.kuaibu.network.model.hotword;

public class HotDo {

    public WordDo[] keywords;

}
