/*
 * Builds the hot-keyword request: getUrl returns a fixed endpoint, and getParams builds a new
 * parameter set on each call, holding moduleid "5" and the token.
 */
package com.ixmenia.kuaibu.net.model.hotword;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

/**
 * 获取热搜词
 */
public class HotRequest extends XHttpRequest{
        @Override
        public String getUrl() {
                return "http://www.textile-store.example/app/getHotkeyword.php?";
        }

        @Override
        public RequestParams getParams() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("moduleid", "5");
		addToken(params);
                return params;
        }

}
