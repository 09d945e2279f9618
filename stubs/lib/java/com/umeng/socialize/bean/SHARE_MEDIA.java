// Stand-in for Umeng social's SHARE_MEDIA (library not served): the share platforms the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SMS
}
