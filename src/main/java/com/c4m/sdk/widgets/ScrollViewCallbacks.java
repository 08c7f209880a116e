package com.c4m.sdk.widgets;

/**
 * Told the vertical scroll offset of an ObservableScrollView each time it scrolls.
 */
public interface ScrollViewCallbacks
{
	/**
	 * y is the vertical offset in pixels, and 0 at the top.
	 */
	void onScrollChanged(int y);
}
