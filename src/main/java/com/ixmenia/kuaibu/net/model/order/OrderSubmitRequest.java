/*
 * Builds the order-submit request over HTTPS. The constructor adds the token, then copies each map
 * entry as a body parameter; a null map sends only the token. getParams returns that same object.
 */
package com.ixmenia.kuaibu.net.model.order;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

import java.util.Map;

/**
 * 提交订单
 */
public class OrderSubmitRequest extends XHttpRequest{
	
	@Override
	public String getUrl() {
		return "https://www.textile-store.example/app//postOrder.php";
	}

	@Override
	public RequestParams getParams() {
		return params;
	}
	public OrderSubmitRequest(Map<String, String> data) {
		 params = new RequestParams();
		 addToken(params);
		 if(data != null) {
			for(String key : data.keySet()){
				params.addBodyParameter(key, data.get(key));
			}
		}
	}
	
}
