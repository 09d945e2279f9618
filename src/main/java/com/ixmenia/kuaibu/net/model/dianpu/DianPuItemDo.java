package com.ixmenia.kuaibu.net.model.dianpu;

public class DianPuItemDo {
    public String userid;
    public String company;
    public String truename;
    public String avatar;
    public String star1;
    public String star2;
    public int groupid;
}
