/*
 * Plain holder for one slide, made of the thumb, title and linkurl strings.
 */
package com.ixmenia.kuaibu.network.model.shouye;

public class SlideDo {

    public String thumb;
    
    public String title;
    
    public String linkurl;
}
