/*
 * An empty Fragment subclass that the list fragments here extend.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
