/*
 * Builds its body once, in the constructor, in the inherited params field. It passes the new set
 * to addToken, then copies each map entry in, and getParams returns that same set.
 */
package com.ixmenia.kuaibu.network.model.order;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class OrderConfirmRequest extends XHttpRequest {
	public OrderConfirmRequest(Map<String, String> data) {
		params = new RequestParams();
		
		addToken(params);
		
		// A null map is accepted and leaves only what addToken added; entries follow the map's own
		// key order.
		if (data != null) {
			for (String key : data.keySet()) {
				params.addBodyParameter(key, data.get(key));
			}
		}

	}

	@Override
	public String getUrl() {
		String baseUrl = "http://www.cloth-trade.example/app//getOrder.php";

		return baseUrl;
	}

	@Override
	public RequestParams getParams() {

		return params;
	}

}
