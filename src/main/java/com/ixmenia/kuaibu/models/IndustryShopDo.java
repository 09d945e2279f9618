/*
 * Adds an IndustryShopData payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class IndustryShopDo extends BaseDo {

	public IndustryShopData data;
}
