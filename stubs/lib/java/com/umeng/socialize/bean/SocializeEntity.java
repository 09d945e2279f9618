// Stand-in for Umeng social's SocializeEntity (library not served): what a share service shares under.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
