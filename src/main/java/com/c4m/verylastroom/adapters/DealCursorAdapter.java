/*
 * Binds deal rows from a cursor, parsing each deal once and caching it and its price formula by
 * the row's deal id. Prices are computed at bind time from the cached formula and the current
 * night count, so redrawing the list refreshes them without parsing the row again. The cursor
 * starts null and is supplied later; clearCaches must be called when the rows' data change, or the
 * cached deals keep being shown.
 */
package com.c4m.verylastroom.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.utils.Formula;
import com.c4m.sdk.widgets.FancyPriceView;
import com.c4m.sdk.widgets.FontTextView;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.database.data.provider.DealColumns;
import com.pricing.money.amount.Money;
import com.pricing.money.format.MoneyFormatter;
import com.squareup.picasso.Picasso;

/**
 * Deal rows of the best deals and of a city's deals: picture, name, city, stars, the current price
 * for the chosen number of nights and the original price. Sold-out deals say so. Deals and their
 * price formulas are kept by deal id until clearCaches, so the rows can be redrawn every second
 * with fresh prices.
 */
public class DealCursorAdapter extends CursorAdapter {

    private final SparseArray<Deal> deals = new SparseArray<Deal>();
    private final SparseArray<Formula> formulas = new SparseArray<Formula>();
    private final MoneyFormatter formatter;
    /**
     * Read at each bind; setNightNumber does not redraw, so a change shows when rows are next
     * bound.
     */
    private int nights;

    public DealCursorAdapter(Context context, boolean autoRequery, int nights) {
        super(context, null, autoRequery);
        this.nights = nights;
        // Original prices follow the device's configured locale.
        this.formatter = new MoneyFormatter(context.getResources().getConfiguration().locale);
    }

    public void clearCaches() {
        deals.clear();
        formulas.clear();
    }

    public void setNightNumber(int nights) {
        this.nights = nights;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_deal, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The id column must be part of the cursor's projection.
        int id = cursor.getInt(cursor.getColumnIndex(DealColumns.ID.getColumnName()));
        Deal deal = deals.get(id);
        // On a cache hit the row's other columns are not read again.
        if (deal == null) {
            deal = Deal.getFromCursor(context, cursor);
            deals.put(id, deal);
            formulas.put(id, new Formula(deal));
        }

        ((TextView) view.findViewById(R.id.adapter_title)).setText(deal.name);
        ((TextView) view.findViewById(R.id.adapter_content)).setText(deal.hotel.address.cityObject.name);
        ((RatingBar) view.findViewById(R.id.adapter_stars)).setRating(deal.hotel.nb_star);
        Picasso.with(context).load(deal.getFirstImage()).fit().centerCrop()
                .into((ImageView) view.findViewById(R.id.adapter_image));

        // The current price comes from the cached formula, the original price from the deal alone,
        // both for the same night count.
        double price = deal.getPriceWithNightNumber(formulas.get(id), nights);
        ((FancyPriceView) view.findViewById(R.id.adapter_price)).setPrice(new Money(price, deal.currency));
        ((FontTextView) view.findViewById(R.id.adapter_original_price)).setText(
                formatter.format(new Money(deal.getOriginalPriceWithNightNumber(nights), deal.currency)));

        // Only the price view is hidden for sold-out deals; the original price stays shown.
        boolean soldOut = "soldout".equals(deal.status);
        view.findViewById(R.id.adapter_sold_out).setVisibility(soldOut ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.adapter_price).setVisibility(soldOut ? View.GONE : View.VISIBLE);
    }
}
