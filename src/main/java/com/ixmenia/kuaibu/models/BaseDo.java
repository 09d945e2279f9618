/*
 * Holds an int result code and an error string that the data-wrapping classes in this package
 * extend.
 */
package com.ixmenia.kuaibu.models;

public class BaseDo {

	public int result;
	public String error;
}
