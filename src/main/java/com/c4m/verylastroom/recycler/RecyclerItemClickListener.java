package com.c4m.verylastroom.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.bn;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps on a RecyclerView child into adapter positions for an OnItemClickListener.
 */
public final class RecyclerItemClickListener implements bn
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
    public final boolean a(RecyclerView recyclerView, MotionEvent motionEvent)
    {
        // Finds the child under the touch point; a touch between children gives null and is not
        // reported.
        View childView = recyclerView.a(motionEvent.getX(), motionEvent.getY());
        // The detector only returns true for a single tap up, so a scroll or drag never counts as
        // a click.
        if(childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent))
        	listener.onItemClick(RecyclerView.c(childView));
        return false;
    }

}
