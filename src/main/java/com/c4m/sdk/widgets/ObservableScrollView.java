/*
 * Passes each vertical scroll offset of the view to one registered listener, after the
 * ScrollView's own handling.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll offset to its callbacks.
 */
public class ObservableScrollView extends ScrollView
{
	private ScrollViewCallbacks callbacks;

	public ObservableScrollView(Context context)
	{
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCallbacks(ScrollViewCallbacks callbacks)
	{
		// Replaces any previous listener; null stops the reports.
		this.callbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// The horizontal offset is dropped; only the new top offset t is passed on.
		if(callbacks != null)
			callbacks.onScrollChanged(t);
	}
}
