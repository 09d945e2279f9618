package com.ixmenia.kuaibu.activities.purchase;

/**
 * 发布采购: the purchase form of CaigouEdit, started without extras. With no "itemid" the item id
 * stays 0, so there is no entry to load and the publish request creates a new purchase request.
 */
public class CaigouPublish extends CaigouEdit {

	@Override
	public void requestCaigou() {
		// Only an existing entry (item id above 0) is fetched to fill the form.
		if (itemId > 0) {
			super.requestCaigou();
		}
	}
}
