/*
 * Draws like a plain ListView but swallows any IndexOutOfBoundsException thrown while children are
 * drawn, so the frame is left partly drawn instead of ending the app.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class CatchedListView extends ListView
{
    public CatchedListView(Context context)
    {
        super(context);
    }

    public CatchedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CatchedListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Nothing is logged and no redraw is requested.
        try
        {
            super.dispatchDraw(canvas);
        } catch(IndexOutOfBoundsException ignored)
        {}
    }

}
