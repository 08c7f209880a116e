/*
 * Sizes its height from its width so a bitmap keeps its aspect ratio at whatever width the parent
 * allows.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoAdjustHeightImageView extends ImageView {

    public AutoAdjustHeightImageView(Context context) {
        super(context);
    }

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            // Ratio is height over width: a 400x200 bitmap gives 0.5, so a width spec of 600
            // becomes an EXACTLY height of 300. Non-bitmap or missing drawables leave the parent's
            // height spec as is.
            float ratio = (float) bd.getIntrinsicHeight()
                    / bd.getIntrinsicWidth();
            int wSize = MeasureSpec.getSize(widthMeasureSpec);
            int h = (int) (wSize * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
