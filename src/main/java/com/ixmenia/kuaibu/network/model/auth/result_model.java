/*
 * Carries a numeric result code and an error message, and toString prints both on one line.
 */
package com.ixmenia.kuaibu.network.model.auth;

public class result_model {
    public int result;
    public String error;

    @Override
    public String toString() {
        return "current result:" + result + ", error:" + error;
    }
}
