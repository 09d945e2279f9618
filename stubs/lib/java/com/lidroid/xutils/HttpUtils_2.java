// Stand-in for HttpUtils_2, the name under which the code imports xUtils 2's HttpUtils (library not served): the same
// client as HttpUtils.
package com.lidroid.xutils;

public class HttpUtils_2 extends HttpUtils {
}
