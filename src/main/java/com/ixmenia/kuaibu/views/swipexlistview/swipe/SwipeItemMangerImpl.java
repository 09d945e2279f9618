package com.ixmenia.kuaibu.views.swipexlistview.swipe;

public class SwipeItemMangerImpl {

	/**
	 * Single: at most one row open at a time; Multiple: any number.
	 */
	public enum Mode {
		Single, Multiple
	}
}
