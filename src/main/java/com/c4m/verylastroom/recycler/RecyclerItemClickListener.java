/*
 * Turns single taps on RecyclerView rows into OnItemClickListener calls. Each intercepted touch
 * over a child is fed to a GestureDetector whose TapGestureListener marks a single tap's release
 * as handled. On that event, the adapter position of the child under the touch goes to the
 * listener.
 */
package com.c4m.verylastroom.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
    private OnItemClickListener listener;
    GestureDetector gestureDetector;
    public RecyclerItemClickListener(Context context, OnItemClickListener listener)
    {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    // reports a tap on a child view to the listener; the event is never consumed
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
    {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Events over empty space, or arriving while there is no listener, never reach the
        // detector, and the detector returns true only for the release of a single tap.
        if(childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent))
        	listener.onItemClick(recyclerView.getChildAdapterPosition(childView));
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
    {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }

}
