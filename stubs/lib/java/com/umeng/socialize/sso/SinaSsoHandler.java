// Stand-in for Umeng social's SinaSsoHandler (library not served): the Sina Weibo single-sign-on share handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
