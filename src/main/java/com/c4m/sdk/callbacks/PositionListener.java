/*
 * Listener interface told an int position when it is selected or removed.
 */
package com.c4m.sdk.callbacks;

public interface PositionListener {

	public void onSelected(int position);
	
	public void onRemoved(int position);
}
