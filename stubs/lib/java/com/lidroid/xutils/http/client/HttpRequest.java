// Stand-in for xUtils 2's HttpRequest (library not served): only its nested HttpMethod, of which the code uses POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
