/*
 * Builds a POST request for the address list endpoint. The cached token goes in first, then each
 * entry of the given map is added as a body parameter.
 */
package com.ixmenia.kuaibu.network;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class AddressRequest extends XHttpRequest 
{
	public AddressRequest (Map<String, String> data) {
        params = new RequestParams();
		addToken(params);
        // With a null map, only the token is sent, if one is cached.
        if (data != null) {
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key));
            }
        }
	}
	@Override
	public String getUrl()
	{
		return "https://www.shopapi.example/app//getAddressList.php";
	}
	@Override
	public RequestParams getParams()
	{
		return params;
	}
}
