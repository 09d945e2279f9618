/*
 * Adds a User payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.user.User;

public class UserDo extends BaseDo {

    public User data;
}
