package com.ixmenia.kuaibu.views.wheelView;

/**
 * Wheel scrolled listener interface.
 * <p>It s scrolling when the onScrollingStarted() method is called,
 * after that the onScrollingFinished() method is called.</p>
 * <p>You can get current item according to object of WheelView class:
 * <pre>
 * public void onScrollingFinished(WheelView wheelview) {
 *         int n = wheelview.getCurrentItem();
 * }
 * </pre>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheelview the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheelview);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheelview the wheel view whose state has changed.
	 */
    void onScrollingFinished(WheelView wheelview);
}
