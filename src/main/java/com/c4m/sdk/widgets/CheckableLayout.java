/*
 * LinearLayout that shows its checked state through its background: a solid color drawable when
 * checked, the menu item drawable otherwise.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.c4m.verylastroom.R;

public class CheckableLayout extends LinearLayout implements Checkable
{
	/**
	 * Starts false, matching the menu item background both constructors set.
	 */
	private boolean checked;

	public CheckableLayout(Context context)
	{
		super(context);
		this.setBackgroundResource(R.drawable.menu_item_bg);
	}

	public CheckableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setBackgroundResource(R.drawable.menu_item_bg);
	}

	@Override
	public boolean isChecked()
	{
		return this.checked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		this.checked = checked;
		if(checked)
		{
			ColorDrawable drawable=new ColorDrawable(0xff111111);
			this.setBackgroundDrawable(drawable);
		}
		else
			this.setBackgroundResource(R.drawable.menu_item_bg);
	}

	@Override
	public void toggle()
	{
		// Goes through setChecked so the background always follows the state.
		this.setChecked(!this.checked);
	}

}
