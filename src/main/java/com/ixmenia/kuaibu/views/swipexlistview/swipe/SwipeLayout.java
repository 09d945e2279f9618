package com.ixmenia.kuaibu.views.swipexlistview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row layout that SwipeItemMangerInterface tracks as open or closed.
 */
public class SwipeLayout extends FrameLayout {

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
