/*
 * Plain holder for one keyword and its id, both kept as strings.
 */
package com.ixmenia.kuaibu.network.model.hotword;

public class WordDo {

    public String keyword;

    public String id;

}
