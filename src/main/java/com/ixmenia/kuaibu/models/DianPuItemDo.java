/*
 * Holds one shop entry's fields as plain public values, with no behavior.
 */
package com.ixmenia.kuaibu.models;

public class DianPuItemDo {
    public int userid;
    public String company;
    public String truename;
    public String avatar;
    public String star1;
    public String star2;
    public int groupid;
}
