/*
 * Fills the inherited params set in the constructor: addToken runs first, then every entry of the
 * given map is copied in, and getParams returns that set.
 */
package com.ixmenia.kuaibu.network.model.order;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class OrderOperateRequest extends XHttpRequest {
	public OrderOperateRequest(Map<String, String> data) {
		params = new RequestParams();
		
		addToken(params);
		
		// A null map is allowed and leaves only what addToken added.
		if (data != null) {
			for (String key : data.keySet()) {
				params.addBodyParameter(key, data.get(key));
			}
		}

	}

	@Override
	public String getUrl() {
		// This address uses https, while the confirm, count, list and delete requests use http.
		String baseUrl = "https://www.cloth-trade.example/app//postOrderStatus.php";

		return baseUrl;
	}

	@Override
	public RequestParams getParams() {

		return params;
	}

}
