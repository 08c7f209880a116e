/*
 * Gesture listener for the RecyclerItemClickListener detector that marks a single tap's release as
 * handled, so the detector's onTouchEvent returns true for that event alone.
 */
package com.c4m.verylastroom.recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener
{

    final RecyclerItemClickListener owner;

    TapGestureListener(RecyclerItemClickListener recyclerItemClickListener)
    {
        owner = recyclerItemClickListener;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent)
    {
        return true;
    }
}
