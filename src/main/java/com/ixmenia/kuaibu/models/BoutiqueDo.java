/*
 * Adds a Boutique payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class BoutiqueDo extends BaseDo {

	public Boutique data;
}
