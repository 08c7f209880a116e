/*
 * Lets the host flip the pager through accepts, then labels the footer with the other page: Map
 * while on the list, List while on the map.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.widget.TextView;

import com.c4m.verylastroom.R;

/**
 * 
 * Footer ActionListener
 *
 */
final class FooterClickListener implements View.OnClickListener {

	final DealsHostFragment host;
	
	FooterClickListener (DealsHostFragment anInstance) {
		host = anInstance;
	}

	@Override
	public final void onClick(View v) {
		if (host.getActivity() != null && ! host.getActivity().isFinishing()) {
			
			host.accepts(v.getId());

			((TextView) v).setText(
					host.getString(
							host.pager.getCurrentItem() == 0 ? R.string.Map : R.string.List));
		}
	}
	
}
