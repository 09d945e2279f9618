package com.ixmenia.kuaibu.views.wheelView2;

/**
 * Wheel scrolled listener interface.
 * <p>It s scrolling when the onScrollingStarted() method is called,
 * after that the onScrollingFinished() method is called.</p>
 * <p>You can get current item according to object of WheelView class:
 * <pre>
 * public void onScrollingFinished(WheelView wheel) {
 *         int n = wheel.getCurrentItem();
 * }
 * </pre>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingFinished(WheelView wheel);
}
