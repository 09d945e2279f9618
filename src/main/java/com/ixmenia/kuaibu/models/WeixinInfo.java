/*
 * Holds app id, nonce string, partner id, prepay id, signature, timestamp and package string, all
 * as strings.
 */
package com.ixmenia.kuaibu.models;

public class WeixinInfo {

	public String appid;
	public String noncestr;
	public String partnerid;
	public String prepay_id;
	public String sign;
	public String timestamp;
	public String package_string;
}
