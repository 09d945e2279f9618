/*
 * Builds its body once in the constructor, holding only what addToken adds, and getParams returns
 * that same set on every call.
 */
package com.ixmenia.kuaibu.network.model.order;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class OrderListRequest extends XHttpRequest {
	public OrderListRequest() {
		params = new RequestParams();
		
		addToken(params);
		
	}

	@Override
	public String getUrl() {
		String baseUrl = "http://www.cloth-trade.example/app//getOrderList.php";

		return baseUrl;
	}

	@Override
	public RequestParams getParams() {

		return params;
	}

}
