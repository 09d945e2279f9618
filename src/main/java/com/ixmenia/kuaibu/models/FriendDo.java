/*
 * Adds a FriendData payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class FriendDo extends BaseDo {

	public FriendData data;
}
