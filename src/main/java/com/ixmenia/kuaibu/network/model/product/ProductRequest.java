/*
 * Builds a paged list request: getUrl is constant, and each setParams overload replaces params
 * with a new set, so getParams reflects whichever overload ran last.
 */
package com.ixmenia.kuaibu.network.model.product;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class ProductRequest extends XHttpRequest {

	@Override
	public String getUrl() {

		String baseUrl = "http://www.cloth-trade.example/app/getMallList.php";

		return baseUrl;
	}

	public final static int TYPE_ID_DEFAULT = 0;
	public final static int TYPE_ID_SAMPLE = 1;

	@Override
	public RequestParams getParams() {

		return params;
	}
	
	/**
	 * The page number is sent as text, for example 2 becomes "2", and pagesize is always the
	 * string "20".
	 */
	public void setParams(String userid, int pageNum) {
		params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("pageid", "" + pageNum);
		params.addBodyParameter("pagesize", "20");
	}

	/**
	 * Same as the two-argument form, but also sends typeid, which is added before pageid.
	 */
	public void setParams(String userid, String typeid, int pageNum) {
		params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("typeid", typeid);
		params.addBodyParameter("pageid", "" + pageNum);
		params.addBodyParameter("pagesize", "20");
	}
}
