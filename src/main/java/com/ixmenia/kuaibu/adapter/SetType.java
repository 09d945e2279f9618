/*
 * Holds one SZAdapter row: a string resource id used as the row text, plus an int type value.
 */
package com.ixmenia.kuaibu.adapter;

import android.widget.CompoundButton;

class SetType {
	int mContent;
	int mType;

	public SetType(int mContent, int mType) {
		this.mContent = mContent;
		this.mType = mType;
	}
	public SetType(int mContent, int mType,CompoundButton.OnCheckedChangeListener listener) {
		this.mContent = mContent;
		this.mType = mType;
	}
}
