/*
 * Draws a price as a full-size integer part followed by a half-size separator and fraction, with
 * the currency symbol raised above the fraction. setPrice formats the amount, and setText,
 * setColor and setSize all end in refreshMetrics, which configures both paints, splits the text at
 * a dot or comma, caches the integer width and font metrics, then requests layout. onMeasure and
 * onDraw read these cached values. Separator and symbol come from the price when one is set,
 * otherwise a dot and the euro sign.
 */
package com.c4m.sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.c4m.verylastroom.R;
import com.pricing.money.amount.Money;
import com.pricing.money.format.MoneyFormatter;

import java.text.DecimalFormatSymbols;

@SuppressWarnings("deprecation")
public class FancyPriceView extends View
{
    // Formatter object
    private MoneyFormatter formatter = null;

    // View attributes
    private String text;
    private int color = Color.WHITE;
    /**
     * Defaults kept when the layout gives no color or size attribute.
     */
    private float textSize = 0;

    // TextPaint objects
    private TextPaint paint;
    private TextPaint decimalPaint;

    // Formatted text
    private float integerWidth;
    /**
     * Set by refreshMetrics; decimalPart is null unless the text splits into exactly two pieces.
     */
    private String integerPart, decimalPart;
    private float textBottom;
    private float decimalBottom;
    private float decimalTop;
    private Money price;

    // //////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////

    public FancyPriceView(Context context)
    {
        super(context);
        readAttributes(null, 0);
    }

    public FancyPriceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public FancyPriceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    // //////////////////////////////////////////////////////////////////////
    // Private
    // //////////////////////////////////////////////////////////////////////

    private void refreshMetrics()
    {
        // Update the paint
        paint.setTextSize(textSize);
        paint.setColor(color);

        // Fraction, separator and currency symbol all use half the main size.
        decimalPaint.setTextSize(textSize / 2);
        decimalPaint.setColor(color);

        // Find out how wide the integer part of the text is
        if(text != null)
        {
            // Splits on either a dot or a comma. For example "12.50" gives "12" and "50", while
            // "1.234,56" gives three pieces and is drawn whole as the integer part.
            String[] parts = text.split("[\\.,]");

            if(parts.length == 2)
            {
                integerWidth = paint.measureText(parts[0]);

                integerPart = parts[0];
                decimalPart = parts[1];
            }
            else
            {
                integerWidth = paint.measureText(text);

                integerPart = text;
                decimalPart = null;
            }
        }
        else
        {
            // Null text becomes empty, so later refreshes take the single-piece branch with an
            // empty integer part.
            text = "";
            integerWidth = 0;
            integerPart = decimalPart = null;
        }

        // Find the y for the position of the text baseline
        textBottom = paint.getFontMetrics().bottom;

        // Find the y for the position of the decimal text baseline
        decimalBottom = decimalPaint.getFontMetrics().bottom;
        decimalTop = decimalPaint.getFontMetrics().top;

        // Needed because the measured width depends on the cached integer width and fraction.
        requestLayout();
    }

    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        // Missing attributes fall back to the current field values.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FancyPriceView, defStyle, 0);

        formatter = new MoneyFormatter(getResources().getConfiguration().locale);

        text = a.getString(R.styleable.FancyPriceView_text);
        color = a.getColor(R.styleable.FancyPriceView_color, color);
        textSize = a.getDimension(R.styleable.FancyPriceView_size, textSize);

        a.recycle();

        paint = new TextPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);

        decimalPaint = new TextPaint();
        decimalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        decimalPaint.setTextAlign(Paint.Align.LEFT);

        // Runs last because it configures the paints created just above.
        refreshMetrics();
    }

    /**
     * The drawn separator comes from here, not from the character found in the text, so "12,50"
     * with no price set is drawn as 12.50.
     */
    private String getDecimalSeparator()
    {
        char decimalSeparator;

        if(price != null)
        {
            DecimalFormatSymbols dfs = formatter.getSymbols(price);
            decimalSeparator = dfs.getDecimalSeparator();
        }
        else
            decimalSeparator = '.';

        return String.valueOf(decimalSeparator);
    }

    private String getCurrencySymbol()
    {
        String currencySymbol;

        if(price != null)
            currencySymbol = price.getCurrency().getSymbol();
        else
            currencySymbol = "€";

        return currencySymbol;
    }

    // //////////////////////////////////////////////////////////////////////
    // Public
    // //////////////////////////////////////////////////////////////////////

    public void setColor(int color)
    {
        this.color = color;
        refreshMetrics();
    }

    public void setSize(float size)
    {
        this.textSize = size;
        refreshMetrics();
    }

    public void setText(String text)
    {
        this.text = text;
        refreshMetrics();
    }

    public final void setPrice(Money price)
    {
        this.price = price;
        // For a currency with 2 default fraction digits, 12.5 becomes "%.2f" and "12.50"; with 0
        // digits there is no fraction part. String.format uses the default locale, so the
        // separator may be a comma, which the split also accepts.
        String format = "%." + price.getCurrency().getDefaultFractionDigits() + "f";
        setText(String.format(format, price.getAmount().doubleValue()));
    }

    public final void applyPrice(Money price)
    {
        setPrice(price);
    }

    // //////////////////////////////////////////////////////////////////////
    // Overridden
    // //////////////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        String currencySymbol = getCurrencySymbol();

        // Baseline sits at the bottom of the padded area
        float ty = 0;
        float tx = 0;

        tx = getPaddingLeft();
        ty = getPaddingTop();

        int pb = getPaddingBottom();
        int dy = getHeight() - (int) ty - pb;
        // Simplifies to height minus bottom padding minus the font's bottom metric: on a 60px view
        // with 4px bottom padding and a bottom of 5, the baseline is at 51.
        ty = ty + dy - textBottom;

        // Draw the integer part of the text
        String decimalSeparator = getDecimalSeparator();

        if(integerPart != null)
            canvas.drawText(integerPart, tx, ty, paint);

        tx += integerWidth;

        if(decimalPart != null)
        {
            // The fraction shares the integer baseline, so the small digits align at the bottom.
            canvas.drawText(decimalSeparator, tx, ty, decimalPaint);

            // Advances by the full-size width of the separator, matching how onMeasure counts it.
            tx += paint.measureText(decimalSeparator);

            canvas.drawText(decimalPart, tx, ty, decimalPaint);
        }

        // Currency symbol goes above the decimal part
        tx = getPaddingLeft() + integerWidth;
        // Raises the symbol by 1.7 times the main bottom metric; with a bottom of 5 it sits 8.5px
        // above the baseline.
        ty -= 1.7F * textBottom;
        canvas.drawText(currencySymbol, tx, ty, decimalPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Its result is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = 0, measuredHeight = 0;

        float currencyWidth = decimalPaint.measureText(getCurrencySymbol());
        float decimalWidth;

        if(decimalPart != null)
        {
            float separatorWidth = paint.measureText(getDecimalSeparator());
            // The symbol is stacked over the fraction, so only the wider of the two adds to the
            // width.
            float largerDecimalWidth = Math.max(decimalPaint.measureText(decimalPart), currencyWidth);

            decimalWidth = separatorWidth + largerDecimalWidth;
        }
        else
            decimalWidth = currencyWidth;

        // Example: integer width 40, separator 6, fraction 20 and symbol 12 with 2px padding each
        // side gives 2+40+6+20+2 = 70.
        measuredWidth = (int) (getPaddingLeft() + integerWidth + decimalWidth + getPaddingRight());

        // Height is the full-size line plus 10px and ignores padding; width takes the horizontal
        // padding but ignores the measure specs.
        measuredHeight = (int) (paint.descent() - paint.ascent() + 10);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
