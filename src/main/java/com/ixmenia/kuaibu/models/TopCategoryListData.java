/*
 * Holds a list of ProductData entries under the rslist field.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.models.product.ProductData;

import java.util.List;

public class TopCategoryListData {

	public List<ProductData> rslist;
}
