// Stand-in for the app's money library (not served): formats an amount for a locale.
package com.pricing.money.format;

import com.pricing.money.amount.Money;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyFormatter {

    private final Locale locale;

    public MoneyFormatter(Locale locale) {
        this.locale = locale;
    }

    public String format(Money money) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(money.getCurrency());
        return format.format(money.getAmount());
    }

    public DecimalFormatSymbols getSymbols(Money money) {
        DecimalFormatSymbols symbols = ((DecimalFormat) NumberFormat.getCurrencyInstance(locale)).getDecimalFormatSymbols();
        symbols.setCurrency(money.getCurrency());
        return symbols;
    }
}
