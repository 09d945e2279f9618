/*
 * Login response model adding a token string to whatever BaseDo carries.
 */
package com.ixmenia.kuaibu.network.model.user;

import com.ixmenia.kuaibu.network.model.gongying.BaseDo;

public class UserLoginResponed extends BaseDo {
    public String token;
}
