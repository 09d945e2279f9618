/*
 * Builds its body only in setParams, and each call replaces params with a new set, so getParams
 * returns the set from the latest call.
 */
package com.ixmenia.kuaibu.network.model.order;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class OrderDelRequest extends XHttpRequest {
	public void setParams(int itemid, String type) {
		params = new RequestParams();
		
		addToken(params);
		
		params.addBodyParameter("type", type);
		// itemid becomes text by string concatenation, for example 42 becomes "42".
		params.addBodyParameter("itemid", "" + itemid);
		
		addToken(params);
	}

	@Override
	public String getUrl() {
		String baseUrl = "http://www.cloth-trade.example/app//delOrder.php";

		return baseUrl;
	}

	@Override
	public RequestParams getParams() {

		return params;
	}

}
