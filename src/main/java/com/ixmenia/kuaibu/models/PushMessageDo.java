/*
 * Adds a PushMessage payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class PushMessageDo extends BaseDo {

    public PushMessage data;
}
