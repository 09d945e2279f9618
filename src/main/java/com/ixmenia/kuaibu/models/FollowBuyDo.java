/*
 * Adds a FollowBuyData payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class FollowBuyDo extends BaseDo {

    public FollowBuyData data;
}
