/*
 * Builds its body only in setParams: each call makes a new set, passes it to addToken and copies
 * the map entries in, and getParams returns the latest set.
 */
package com.ixmenia.kuaibu.network.model.shouye;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class GetPushMessageRequest extends XHttpRequest {

	@Override
	public String getUrl() {

		String baseUrl = "http://www.cloth-trade.example/app/getPush.php";

		return baseUrl;
	}

	@Override
	public RequestParams getParams() {

		return params;
	}
	
	
	public GetPushMessageRequest() {
		// Only calls the superclass constructor, so params stays as the superclass leaves it until
		// setParams runs.
		super();
	}
	public void setParams(Map<String, String> data) {
		params = new RequestParams();
		addToken(params);
		
		if (data != null) {
			for (String key : data.keySet()) {
				params.addBodyParameter(key, data.get(key));
			}
		}
	}

}
