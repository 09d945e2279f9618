/*
 * Plain data holder with one public token string and no behavior.
 */
package com.ixmenia.kuaibu.network.model.user;

public class Data {
    public String token; 
}
