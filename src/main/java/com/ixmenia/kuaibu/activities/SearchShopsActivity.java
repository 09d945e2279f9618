/*
 * Hosts one search list in shops_frame, chosen by the "searchType" extra, and refreshes it from
 * the search box as the user types. A missing extra means "shop", which shows a DianPuFragment,
 * while "boutique" and "industry" both keep one BoutiqueFragment in the fragment field. On each
 * edit the text watcher reads searchType to choose between building a new DianPuFragment and
 * calling doRequestData on the kept one.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.BoutiqueFragment;
import com.ixmenia.kuaibu.fragments.DianPuFragment;

public class SearchShopsActivity extends Activity {

    private String searchType;
    /**
     * Set only for "boutique" and "industry"; in shop mode it stays null, and the watcher never
     * reads it there.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shops);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EditText editText = (EditText) findViewById(R.id.search_edit_text);
        editText.addTextChangedListener(textWatcher);
        searchType = getIntent().getStringExtra("searchType");
        // Defaulting here keeps the equals calls below and in afterTextChanged from failing on a
        // null extra.
        if (searchType == null) searchType = "shop";
        if (searchType.equals("shop")) {
            // Starts with an empty keyword; afterTextChanged later rebuilds the same fragment type
            // with the typed text.
            getFragmentManager().beginTransaction()
                    .replace(R.id.shops_frame, DianPuFragment.getFragment(0, ""))
                    .commit();
        } else if (searchType.equals("boutique")) {
            fragment = BoutiqueFragment.getFragment("");
            getFragmentManager().beginTransaction().replace(R.id.shops_frame, fragment).commit();
        } else if (searchType.equals("industry")) {
            fragment = BoutiqueFragment.getFragment("");
            getFragmentManager().beginTransaction().replace(R.id.shops_frame, fragment).commit();
        }
    }

    /**
     * Only afterTextChanged acts; it fires once per edit, after the Editable holds the new text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // In shop mode every edit puts a fresh DianPuFragment in place of the one in shops_frame. Other modes
            // reuse the one fragment and pass it the new text.
            if (searchType.equals("shop")) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.shops_frame, DianPuFragment.getFragment(0, s.toString()))
                        .commit();
            } else {
                ((BoutiqueFragment) fragment).doRequestData(s.toString());
            }
        }
    };
}
