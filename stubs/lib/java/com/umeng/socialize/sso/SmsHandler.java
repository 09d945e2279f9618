// Stand-in for Umeng social's SmsHandler (library not served): the share-by-SMS handler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
