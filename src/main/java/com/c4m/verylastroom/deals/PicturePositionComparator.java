/*
 * Orders Pictures by ascending position, with equal positions comparing as 0 so Collections.sort
 * keeps their list order; objects of other types fail at the cast.
 */
package com.c4m.verylastroom.deals;

import com.c4m.sdk.parsers.datamodels.Pictures;

import java.util.Comparator;

final class PicturePositionComparator implements Comparator
{
	final DealDetailsFragment fragment;

	PicturePositionComparator(final DealDetailsFragment fragmentController)
	{
		super();
		this.fragment = fragmentController;
	}

	@Override
	public final int compare(final Object lhs, final Object rhs)
	{
		final Pictures p1 = (Pictures) lhs;
		final Pictures p2 = (Pictures) rhs;
		return p1.position < p2.position ? -1 : p1.position > p2.position ? 1 : 0;
	}
}
