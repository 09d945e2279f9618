/*
 * Builds a paged POST request for a price list filtered by typeid, twenty rows per page, with the
 * token included.
 */
package com.ixmenia.kuaibu.net.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

public class BaoJiaRequest extends XHttpRequest {

    /**
     * Candidate values for the state argument of setParams; nothing checks it, so any int is sent.
     */
    public static final Integer STATE_FINDIND=0;
    public static final Integer STATE_FINDED=1;
    @Override
    public String getUrl() {
        return "http://www.fabricmarket.example/app//getBuyPriceToList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public BaoJiaRequest() {
    }



    /**
     * Replaces any earlier parameters; page 2 with STATE_FINDED sends pageid "2" and typeid "1".
     */
    public  void   setParams(int pageNo,int state){
        params = new RequestParams();
        params.addBodyParameter("pageid",pageNo+"");
        params.addBodyParameter("pagesize","20");
        params.addBodyParameter("typeid",state+"");
        addToken(params);
    }


}
