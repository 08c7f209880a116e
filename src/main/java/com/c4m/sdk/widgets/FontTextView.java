/*
 * Extends TextView with a typeface loaded from an asset file, a rotation about a named pivot, and
 * an optional line drawn across the middle, all read from custom XML attributes. Only the two XML
 * constructors call readAttributes; onDraw resolves the pivot once, rotates the canvas, then draws
 * the text and the line.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView
{
	private Typeface typeface=null;
	private String fontName;

    private int angle;
    private String pivot;
    /**
     * -1 in both means not yet resolved; onDraw fills them from the view's size on its first call.
     */
    private int pivotX=-1;
    private int pivotY=-1;


    private boolean strike;
    private int strikeColor;
    { strikeColor = 0xccff0000; };
    /**
     * Shared by every instance.
     */
    private static float strikeWidth;
    static { strikeWidth = 2; };
    private final Paint strikePaint = new Paint();

	/**
	 * Reads no attributes, so no font, no rotation and no strike line.
	 */
	public FontTextView(Context context)
	{
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

        readAttributes(attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

        readAttributes(attrs);
	}

	private Typeface getFontTypeface()
	{
		if(typeface==null)
		{
			// Loads lazily from fontName; stays null in edit mode or when loading fails.
			setFont(fontName);
		}
		return typeface;
	}


	private void readAttributes(AttributeSet attrs)
	{
        setFont(attrs.getAttributeValue("http://schemas.android.com/apk/gen/" + "com.c4mprod.widgets", "name"));

        String angleStr = attrs.getAttributeValue("http://schemas.android.com/apk/gen/" + "com.c4mprod.widgets", "angle");
        // Degrees for canvas.rotate; a value that is not an integer makes parseInt throw, and an
        // absent one keeps 0.
        if(angleStr != null)
            angle = Integer.parseInt(angleStr);

        pivot = attrs.getAttributeValue("http://schemas.android.com/apk/gen/" + "com.c4mprod.widgets", "pivot");

        strike = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/gen/" + "com.c4mprod.widgets", "strike", false);
        int sc = attrs.getAttributeIntValue("http://schemas.android.com/apk/gen/" + "com.c4mprod.widgets", "strikeColor", strikeColor);
        // A zero result keeps the color set in the instance initializer.
        if(sc != 0)
            strikeColor = sc;
    }

    @Override
	protected void onDraw(Canvas canvas)
	{
		// Resolve the rotation pivot on first draw
        if(pivotX == -1 && pivotY == -1)
        {
            pivotX = (getWidth() / 2);
            pivotY = (getHeight() / 2);

            // Any other name keeps the center; for example bottom_right on a 200x50 view gives
            // (200, 50).
            if(pivot != null)
            {
                if (pivot.equalsIgnoreCase("top"))
                {
                    pivotX = (getWidth() / 2);
                    pivotY = 0;
                }
                else if (pivot.equalsIgnoreCase("left"))
                {
                    pivotX = 0;
                    pivotY = (getHeight() / 2);
                }
                else if (pivot.equalsIgnoreCase("right"))
                {
                    pivotX = (getWidth());
                    pivotY = (getHeight() / 2);
                }
                else if (pivot.equalsIgnoreCase("bottom"))
                {
                    pivotX = (getWidth() / 2);
                    pivotY = (getHeight());
                }
                else if (pivot.equalsIgnoreCase("top_left"))
                {
                    pivotX = 0;
                    pivotY = 0;
                }
                else if (pivot.equalsIgnoreCase("top_right"))
                {
                    pivotX = (getWidth());
                    pivotY = 0;
                }
                else if (pivot.equalsIgnoreCase("bottom_left"))
                {
                    pivotX = 0;
                    pivotY = (getHeight());
                }
                else if (pivot.equalsIgnoreCase("bottom_right"))
                {
                    pivotX = (getWidth());
                    pivotY = (getHeight());
                }
            }
        }
		// The rotation applies to both the text and the strike line.
		canvas.rotate(angle, pivotX, pivotY);

        if(strike)
        {
            strikePaint.setColor(strikeColor);
            strikePaint.setStrikeThruText(true);
            strikePaint.setStrokeWidth(strikeWidth);
            strikePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // Text first, so the line is drawn over it.
            super.onDraw(canvas);

            float x1 = 0;
            float x2 = getWidth();
            // The line spans the full width at half the height, ignoring padding and where the
            // text actually is.
            float y1 = getHeight() / 2f;
            float y2 = getHeight() / 2f;

            canvas.drawLine(x1, y1, x2, y2, strikePaint);
        } else
            super.onDraw(canvas);

	}

    @Override
	protected void onFinishInflate()
	{
        if(getFontTypeface()!=null)
    	setTypeface(getFontTypeface());
		super.onFinishInflate();
	}

	/**
	 * Stores the typeface and sets fontName to unknown but does not apply it; onFinishInflate
	 * applies it.
	 */
	@Deprecated
	public void setFont(Typeface typeFace)
	{
		fontName="unknown";
		typeface = typeFace;
	}


	public void setFont(String name)
	{
		// A NullPointerException while loading is swallowed, keeping the earlier typeface.
		try
		{
			this.fontName=name;
			if(!isInEditMode())
			{
				typeface =Typeface.createFromAsset(getResources().getAssets(), fontName);
				setTypeface(typeface);
			}
		}
		catch(NullPointerException e)
		{
		}

	}

}
