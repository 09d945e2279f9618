/*
 * Voice record with a numeric id and a path string.
 */
package com.ixmenia.kuaibu.network.model.buy;

public class VoiceDo {
    public int id;
    public String path;
}
