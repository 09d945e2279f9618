/*
 * Builds the order-status request sent over HTTPS. The constructor fills the params with the
 * token, then with every entry of the given map, and getParams returns that same object.
 */
package com.ixmenia.kuaibu.net.model.order;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

import java.util.Map;

/**
 * 订单操作
 */
public class OrderOperateRequest extends XHttpRequest{

	@Override
	public String getUrl() {
		 return "https://www.textile-store.example/app/postOrderStatus.php?";
	}

	@Override
	public RequestParams getParams() {
		return params;
	}
	
	public OrderOperateRequest(Map<String, String> data) {
		params = new RequestParams();
		addToken(params);
		// Null data sends only the token.
		if(data != null) {
			for(String key : data.keySet()){
				params.addBodyParameter(key, data.get(key));
			}
		}
	}

}
