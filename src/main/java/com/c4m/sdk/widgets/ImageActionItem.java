/*
 * ImageView that always shows the same drawable resource with 8 pixels of right padding; the
 * shorter constructors chain to the three-argument one, which passes no defStyle to super.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.c4m.verylastroom.R;

public class ImageActionItem extends ImageView
{

	
	public ImageActionItem(Context context)
	{
		this(context, null);
	}

	public ImageActionItem(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ImageActionItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
        setImageResource(R.drawable.image_wedeals);
        this.setPadding(0, 0, 8, 0);


	}
}
