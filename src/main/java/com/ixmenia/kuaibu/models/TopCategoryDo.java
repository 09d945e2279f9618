/*
 * Adds a TopCategoryListData payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class TopCategoryDo extends BaseDo {

	public TopCategoryListData data;

}
