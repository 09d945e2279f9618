package com.ixmenia.kuaibu.network.model.user;

import java.io.Serializable;

/**
 * User and shop profile as getUser.php sends it in data. Kept by GlobleCache, which serializes
 * it into preferences, and passed between screens as an Intent extra.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    public int userid;
    public String truename;
    public String mobile;
    public String telephone;
    public String avatar;
    /**
     * Shop banner image URL.
     */
    public String thumb;
    public String company;
    /**
     * "1" when the company name is verified and can no longer be edited.
     */
    public String vcompany;
    /**
     * 5 buyer, 6 supplier, 7 certified shop.
     */
    public int groupid;
    /**
     * Comma-separated category ids, e.g. "3,7"; catname holds their names.
     */
    public String catid;
    public String catname;
    public String business;
    public String address;
    public int areaid;
    public String area;
    public String introduce;
    public float star1;
    public float star2;
    public int mall0total;
    public int mall1total;
    public int selltotal;
    public int friendtotal;
    /**
     * 1 when the requesting user already follows this user.
     */
    public int friend;
    /**
     * Chat password; the chat user name is the userid.
     */
    public String empass;

    /**
     * The id as text, which is also the user's chat name.
     */
    public String getUserid() {
        return String.valueOf(userid);
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVcompany() {
        return vcompany;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public float getStar1() {
        return star1;
    }

    public float getStar2() {
        return star2;
    }

    public int getMall0total() {
        return mall0total;
    }

    public int getMall1total() {
        return mall1total;
    }

    public int getSelltotal() {
        return selltotal;
    }

    public int getFriendtotal() {
        return friendtotal;
    }

    public String getEmpass() {
        return empass;
    }

    /**
     * Two users are the same user when their ids match, so GlobleCache finds a stored copy of a
     * user that was fetched again.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        return userid == ((User) o).userid;
    }

    @Override
    public int hashCode() {
        return userid;
    }
}
