package com.ixmenia.kuaibu.network.model.uploadimg;

/**
 * One product found by an image search.
 */
public class ImgItem {
    public int itemid;
    public String thumb;
}
