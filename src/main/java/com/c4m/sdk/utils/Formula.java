package com.c4m.sdk.utils;

import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.MultiNightRules;

import java.util.Locale;

/**
 * The price formulas of a deal. The first night's formula is the deal's discount formula, a
 * Mustache template over the deal's fields. A further night gets the same discount as the first
 * one, applied to that night's BAR from the multi-night rules.
 */
public class Formula {

    private final Deal deal;

    public Formula(Deal deal) {
        this.deal = deal;
    }

    public String getFormula() {
        return deal.discount_formula;
    }

    /**
     * The formula of night n (2 and up), or null when no rule gives that night's price.
     */
    public String getNightFormula(int night) {
        // Night n reads rule n-2, so it needs at least n-1 rules: night 3 needs two.
        if (night < 2 || deal.multiNightRules == null || deal.multiNightRules.size() < night - 1) {
            return null;
        }
        MultiNightRules rule = deal.multiNightRules.get(night - 2);
        if (rule == null || rule.bar == null) {
            return null;
        }
        // Locale.US keeps the decimal point, and %f prints six decimals. A bar of "120" and a
        // price of 80 give "120 * 80.000000 / {{bar}}", with {{bar}} left for the template.
        return String.format(Locale.US, "%s * %f / {{bar}}", rule.bar, deal.getPrice(this));
    }
}
