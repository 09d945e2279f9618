/*
 * Empty common base class that the app's list fragments extend.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
