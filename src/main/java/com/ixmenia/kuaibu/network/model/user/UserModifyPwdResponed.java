/*
 * Response model for a password change, holding only a token string.
 */
package com.ixmenia.kuaibu.network.model.user;

public class UserModifyPwdResponed {
	public String token;
}
