// Stand-in for EaseMob's EMError (library not served): the error code of a dropped connection that the code checks.
package com.easemob;

public class EMError {

    /** The account logged in on another device. */
    public static final int CONNECTION_CONFLICT = -1014;

    private EMError() {
    }
}
