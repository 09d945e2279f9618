/*
 * Holds one page of cart contents, grouped into CartCompany entries, with paging info.
 */
package com.ixmenia.kuaibu.network.cart;

import com.ixmenia.kuaibu.models.PageModel;
import com.ixmenia.kuaibu.models.cart.CartCompany;

import java.util.List;

public class GetCartResponse {
    public List<CartCompany> rslist;
    public PageModel page;
}
