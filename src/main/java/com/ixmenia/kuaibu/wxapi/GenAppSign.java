/*
 * genAppSign builds the text to sign from a name-sorted copy of the parameters followed by the
 * key, and md5 turns that text into lowercase hex, which is then upper-cased.
 */
package com.ixmenia.kuaibu.wxapi;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Signs the parameters of a WeChat Pay request (PayReq.sign).
 */
public class GenAppSign {

    /**
     * The merchant's API key for WeChat Pay signatures.
     */
    private static final String API_KEY = "YOUR_WEIXIN_API_KEY";

    /**
     * The parameters sorted by name and joined as "a=1&b=2&...&key=API_KEY", then MD5 in upper-case
     * hex.
     */
    public static String genAppSign(List<NameValuePair> params) {
        // A copy is sorted, so the caller's list keeps its order.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                // String comparison orders by UTF-16 code unit, so upper-case names sort before
                // lower-case ones, for example "Z" before "a".
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            // Each pair is added without any encoding of names or values, and each ends with "&".
            sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
        }
        // The last "&" from the loop joins the key on, giving "a=1&b=2&key=...".
        sb.append("key=").append(API_KEY);
        return md5(sb.toString()).toUpperCase();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so that %02x always gives two digits;
                // for example, -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8, so these branches are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
