/*
 * Holds one friend entry: user id, real name, company, group, avatar, and add date and time. Each
 * value sits in a private field with a plain setter and getter, and no setter checks or converts
 * its input.
 */
package com.ixmenia.kuaibu.models;

public class FriendItem {
       /**
        * Add time and add date are kept as two separate strings and are not parsed into a date
        * type.
        */
       private String addtime;
       private String truename;
       private String company;
       private String adddate;
       /**
        * The user id is a String here, whereas IndustryShopItem stores its userid as an int.
        */
       private String userid;
       /**
        * Defaults to 0 until setGroupid is called.
        */
       private int    groupid;
       private String avatar;
       
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getTruename() {
		return truename;
	}
	public String getCompany() {
		return company;
	}
	public String getAdddate() {
		return adddate;
	}
	public String getUserid() {
		return userid;
	}
	public int getGroupid() {
		return groupid;
	}
	public String getAvatar() {
		return avatar;
	}
       
       
}
