/*
 * Checks Deal pricing against a Formula built from the deal. It covers how the discount formula is
 * rendered, the per-night totals from the multi-night rules, original prices, discount percents
 * and the night-rule lookup.
 */
package com.c4m.sdk.parsers.datamodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.c4m.sdk.utils.Formula;

import org.junit.Test;

import java.util.Arrays;

public class DealPricingTest {

    /**
     * Every deal shares a bar of 120, an mbp of 20 and a complement of 3, so only the formula
     * varies between tests.
     */
    private static Deal deal(String formula) {
        Deal deal = new Deal();
        deal.bar = "120.00";
        deal.bdr = "60.00";
        deal.mbp = 20;
        deal.start_at = "2026-01-01T12:00:00+0000";
        deal.end_at = "2026-01-02T12:00:00+0000";
        deal.discount_formula = formula;
        deal.addedValuesBarComplement = 3;
        return deal;
    }

    private static MultiNightRules rule(String bar, double complement) {
        MultiNightRules rule = new MultiNightRules();
        rule.bar = bar;
        rule.addedValuesBarComplement = complement;
        return rule;
    }

    @Test
    public void formulaIsRenderedFromTheDealAndLogIsBaseTen() {
        Deal deal = deal("{{bar}} * (1 - {{mbp}} / 100) - log(100)");
        // 120 * (1 - 20/100) - log10(100) = 96 - 2 = 94; a natural log would give about 91.4.
        assertEquals(94, deal.getPrice(new Formula(deal)), 1e-9);

        Deal broken = deal("{{bar}} * (");
        // An unbalanced formula is expected to price at 0 rather than throw.
        assertEquals(0, broken.getPrice(new Formula(broken)), 0);
    }

    @Test
    public void furtherNightsKeepTheFirstNightDiscount() {
        Deal deal = deal("{{bar}} * (1 - {{mbp}} / 100) - log(100)");
        deal.multiNightRules = Arrays.asList(rule("110.00", 5), rule("100.00", 7));
        Formula formula = new Formula(deal);

        assertEquals(94, deal.getPriceWithNightNumber(formula, 1), 1e-9);
        // Each further night prices its rule's bar at the first night's ratio of 94/120: about
        // 86.17 and 78.33, added to 94.
        assertEquals(94 + 110 * 94 / 120.0 + 100 * 94 / 120.0, deal.getPriceWithNightNumber(formula, 3), 1e-6);
        // Nights past the rules add nothing.
        assertEquals(deal.getPriceWithNightNumber(formula, 3), deal.getPriceWithNightNumber(formula, 5), 1e-9);

        assertEquals(123, deal.getOriginalPriceWithNightNumber(1), 1e-9);
        assertEquals(337, deal.getOriginalPriceWithNightNumber(3), 1e-9);
        // Three nights cost about 258.5 against 337, which is about 23.3 percent off, asserted as
        // 23.
        assertEquals(23, deal.getCurrentDiscountPercentWithNightNumber(deal.getPriceWithNightNumber(formula, 3), 3));
        // 94 against the bar of 120 is about 21.7 percent off, asserted as 21.
        assertEquals(21, deal.getDiscountPercent(94));
    }

    @Test
    public void nightRuleScanPassesOverRulesWithoutDate() {
        Deal deal = deal("{{bar}}");
        MultiNightRules atIndex = rule("110.00", 5);
        atIndex.date = "2026-01-09";
        deal.multiNightRules = Arrays.asList(atIndex, rule("100.00", 7));
        // Night 2 is expected to return the rule in the first slot, even though that rule's date
        // is not the day after the given start.
        assertSame(atIndex, deal.getMultiNightRulesFRomDeal(2, "2026-01-01"));
    }
}
