/*
 * Holds one shop entry: numeric user id, contact name, company, group, avatar and two star
 * strings. Each value is exposed through a plain setter and getter, with no validation.
 */
package com.ixmenia.kuaibu.models;

public class IndustryShopItem {
         /**
          * The user id is an int, unlike the String userid in FriendItem, so callers comparing the
          * two must convert one side.
          */
         private int userid;
         private String truename;
         private String company;
         /**
          * star1 and star2 are kept as raw strings; nothing here parses or compares them.
          */
         private String star2;
         private int groupid;
         private String star1;
         private String avatar;
	public void setStar2(String star2) {
		this.star2 = star2;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setStar1(String star1) {
		this.star1 = star1;
	}
	public String getStar2() {
		return star2;
	}
	public String getTruename() {
		return truename;
	}
	public String getCompany() {
		return company;
	}
	public int getUserid() {
		return userid;
	}
	public int getGroupid() {
		return groupid;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getStar1() {
		return star1;
	}
         
         
}
