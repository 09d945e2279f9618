package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;

/**
 * Shop list of the search screens. It shows the same rows as ShopsListAdapter, three shops per
 * row, each opening that shop's page.
 */
public class CompanyListAdapter extends ShopsListAdapter {

    public CompanyListAdapter(Context context) {
        super(context);
    }
}
