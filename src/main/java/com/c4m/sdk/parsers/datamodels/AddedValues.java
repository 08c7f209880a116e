/*
 * Gson model of one extra option on a booking, with its quantity and prices. SerializedName maps
 * the snake_case price keys onto camelCase fields, and the other fields match JSON keys by their
 * exact names.
 */
package com.c4m.sdk.parsers.datamodels;

import com.google.gson.annotations.SerializedName;

public class AddedValues {

    public String code;
    public String title;
    public String description;
    public boolean optional;
    public boolean offered;
    public int quantity;
    @SerializedName("price_unit")
    public PriceUnit priceUnit;
    @SerializedName("price_unit_description")
    public PriceUnitDescription priceUnitDescription;
    @SerializedName("price_total")
    public PriceTotal priceTotal;

    public class PriceTotal {

        public double amount;
        public String currency;

    }

    public class PriceUnit {

        public double amount;
        public String currency;

    }

    public class PriceUnitDescription {

        public int quantity;
        public double price_unit;
        public String currency;

    }

}
