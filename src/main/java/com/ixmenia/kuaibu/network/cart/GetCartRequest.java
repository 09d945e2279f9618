/*
 * Builds a POST request for the cart list endpoint. The cached token goes in first, then each map
 * entry is added as a body parameter.
 */
package com.ixmenia.kuaibu.network.cart;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class GetCartRequest extends XHttpRequest
{
	public GetCartRequest (Map<String, String> data)
	{
		params = new RequestParams();
		addToken(params);
		// With null data, only the token is sent, if one is cached.
		if (data != null)
		{
			for (String key :data.keySet())
			{
				params.addBodyParameter(key, data.get(key));
			}
		}
	}
	@Override
	public String getUrl()
	{
		return "https://www.shopapi.example/app//getCartList.php";
	}

	@Override
	public RequestParams getParams()
	{
		return params;
	}
}
