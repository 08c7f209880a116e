/*
 * Inflates the first tutorial page layout and opts out of the options menu; the fragment has no
 * other behavior.
 */
package com.c4m.verylastroom.deals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c4m.verylastroom.R;

public final class Tutorial1Fragment extends BaseFragment
{
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
		setHasOptionsMenu(false);
		return rootView;
	}
}
