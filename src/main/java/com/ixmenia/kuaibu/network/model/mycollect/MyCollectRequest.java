package com.ixmenia.kuaibu.network.model.mycollect;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

/**
 * The logged-in user's favourite products (收藏), a page of 20; data class MyCollectDo.
 */
public class MyCollectRequest extends XHttpRequest {

	@Override
	public String getUrl() {
		return "http://www.textile-app.example/app/getFavorite.php";
	}

	@Override
	public RequestParams getParams() {
		return params;
	}

	public void setParams(int pageNo) {
		params = new RequestParams();
		addToken(params);
		params.addBodyParameter("pageid", "" + pageNo);
		params.addBodyParameter("pagesize", "20");
	}
}
