package com.c4m.sdk.parsers.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Price of a further night of a deal: the night's date (yyyy-MM-dd) and its BAR.
 */
public class MultiNightRules {

    public String date;
    /**
     * Kept as text, because Formula puts it verbatim into the night formula.
     */
    public String bar;

    @SerializedName("added_values_bar_complement")
    public double addedValuesBarComplement;

}
