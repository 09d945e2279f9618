/*
 * Adds a SearchImage payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class SearchImageDo extends BaseDo {

	public SearchImage data;
}
