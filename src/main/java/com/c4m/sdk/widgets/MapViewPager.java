package com.c4m.sdk.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose map page (index 1) keeps horizontal drags for the map instead of paging.
 */
public class MapViewPager extends ViewPager
{
	public MapViewPager(Context context)
	{
		super(context);
	}

	public MapViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
	{
		// Returning true tells ViewPager a child can scroll, so on page 1 every drag stays with
		// its children.
		return getCurrentItem() == 1 || super.canScroll(v, checkV, dx, x, y);
	}
}
