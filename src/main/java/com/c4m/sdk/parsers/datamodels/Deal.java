/*
 * Models one deal as Gson maps it from JSON, stores it in the app's content provider, reads it
 * back, and derives prices and timings from it. insertDealFromDealList and
 * insertDealFromDealDetails both go through insertDeal, which reads the stored copy with getFromId
 * and then appends a hotel delete, a hotel insert and a deal insert to the caller's operation
 * list. getFromCursor rebuilds a Deal from a deal row and then its hotel from a second query.
 * getPrice fills a Mustache formula from this deal's fields and evaluates it with exp4j;
 * getPriceWithNightNumber builds on it and records mCurrentPrice, which getCurrentPricePathPercent
 * reads, so the price must be computed first.
 */
package com.c4m.sdk.parsers.datamodels;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.congrace.exp4j.CustomFunction;
import de.congrace.exp4j.ExpressionBuilder;
import de.congrace.exp4j.InvalidCustomFunctionException;
import de.congrace.exp4j.UnknownFunctionException;
import de.congrace.exp4j.UnparsableExpressionException;

import com.c4m.sdk.utils.Formula;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.database.data.provider.DealColumns;
import com.c4m.verylastroom.database.data.provider.DealTable;
import com.c4m.verylastroom.database.data.provider.HotelColumns;
import com.c4m.verylastroom.database.data.provider.HotelsTable;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class Deal {

    /**
     * Primary key of the deal row; insertDeal also uses it to look up the copy already stored.
     */
    public int id;

    public String name;

    /**
     * Best Available Rate (BAR), a price as a decimal string.
     */
    public String bar;

    /**
     * Lowest price of the deal, as a decimal string.
     */
    public String bdr;

    public String currency;

    /**
     * Percentage based on the BAR.
     */
    public int mbp;

    public int guest_nb;

    /**
     * Stored as an integer column; reading it back treats only 1 as true.
     */
    public boolean is_cancelable;

    public boolean is_refundable;

    /**
     * Status of the deal (running, soldout).
     */
    public String status;

    /**
     * Time to start the deal. Format of date : "yyyy-MM-dd'T'HH:mm:ssZ"
     */
    public String start_at;

    /**
     * Time to end the deal. Format of date : "yyyy-MM-dd'T'HH:mm:ssZ"
     */
    public String end_at;

    /**
     * Arrival date for the deal.
     */
    public String scheduled_date;

    /**
     * Formula used to calculate the natural price.
     */
    public String discount_formula;

    /**
     * Filled from the deal row; insertDeal writes it only when a positive dealPosition is passed.
     */
    public int position;

    public int min_stay;

    public int max_stay;

    /**
     * Persisted as a JSON string in the MARKETING_CITY column, not in a table of its own.
     */
    @SerializedName("MarketingCity")
    public MarketingCity marketingCity;

    /**
     * Persisted in the separate hotels table keyed by hotel.id; insertDeal reads hotel.id without
     * a null check, so it must be set before inserting.
     */
    @SerializedName("Hotel")
    public Hotel hotel;

    /**
     * Details about all MultiNightRules for the deal.
     */
    @SerializedName("MultiNightRules")
    public List<MultiNightRules> multiNightRules = new ArrayList<MultiNightRules>();
    
    /**
     * Rules kept in the deal-details JSON column; insertDeal decides from its flag whether this or
     * multiNightRules gets fresh data and which keeps the stored value.
     */
    public List<MultiNightRules> multiNightRulesDealDetails = new ArrayList<MultiNightRules>();

    /**
     * Details of added values for this deal
     */
    @SerializedName("AddedValues")
    public List<AddedValues> addedValues = new ArrayList<AddedValues>();
    
    /**
     * Added values kept in the deal-details JSON column, merged by insertDeal in the same way as
     * multiNightRulesDealDetails.
     */
    public List<AddedValues> addedValuesDealDetails = new ArrayList<AddedValues>();

    /**
     * cumul Multinight complement bar price
     */
    @SerializedName("added_values_bar_complement")
    public double addedValuesBarComplement;

    /**
     * Values compared against status; being static, they are never part of the Gson mapping.
     */
    public final transient static String STATUS_RUNNING = "running";
    public final transient static String STATUS_SOLDOUT = "soldout";
        
    /**
     * Base price of the first night, set by getPriceWithNightNumber before further nights are
     * added and read by getCurrentPricePathPercent; it stays 0 until that method runs, and
     * transient keeps Gson from mapping it.
     */
    private transient double mCurrentPrice;

	/**
	 * Reads the row the cursor currently points at without moving it, so the caller must position
	 * it first; returns null only for a null cursor.
	 */
	public static Deal getFromCursor(Context context, Cursor c) {
		Deal d = null;
		if (c != null) {
			d = new Deal();
			d.id = c.getInt(c.getColumnIndex(DealColumns.ID.getColumnName()));
			d.name = c.getString(c.getColumnIndex(DealColumns.NAME
					.getColumnName()));
			d.bar = c.getString(c.getColumnIndex(DealColumns.BAR
					.getColumnName()));
			d.bdr = c.getString(c.getColumnIndex(DealColumns.BDR
					.getColumnName()));
			d.currency = c.getString(c.getColumnIndex(DealColumns.CURRENCY
					.getColumnName()));
			d.guest_nb = c.getInt(c.getColumnIndex(DealColumns.GUEST_NB
					.getColumnName()));
			// Booleans are stored as integers: 1 maps to true, any other value to false.
			d.is_cancelable = (c.getInt(c
					.getColumnIndex(DealColumns.IS_CANCELABLE.getColumnName())) == 1);
			d.is_refundable = (c.getInt(c
					.getColumnIndex(DealColumns.IS_REFUNDABLE.getColumnName())) == 1);
			d.status = c.getString(c.getColumnIndex(DealColumns.STATUS
					.getColumnName()));
			d.start_at = c.getString(c.getColumnIndex(DealColumns.START_AT
					.getColumnName()));
			d.end_at = c.getString(c.getColumnIndex(DealColumns.END_AT
					.getColumnName()));
			d.scheduled_date = c
					.getString(c.getColumnIndex(DealColumns.SCHEDULED_DATE
							.getColumnName()));
			d.discount_formula = c
					.getString(c.getColumnIndex(DealColumns.DISCOUNT_FORMULA
							.getColumnName()));
			d.mbp = c.getInt(c.getColumnIndex(DealColumns.MBP.getColumnName()));
			d.min_stay = c.getInt(c.getColumnIndex(DealColumns.MIN_STAY
					.getColumnName()));
			d.max_stay = c.getInt(c.getColumnIndex(DealColumns.MAX_STAY
					.getColumnName()));

			d.position = c.getInt(c.getColumnIndex(DealColumns.POSITION.getColumnName()));

			// Nested hotel parts are created up front so the field assignments below and callers
			// such as getFirstImage do not hit null parts when no hotel row matches.
			d.hotel = new Hotel();
			d.hotel.address = new Address();
			d.hotel.address.cityObject = new CityObject();
			d.hotel.description = new Description();
			d.hotel.pictures = new ArrayList<Pictures>();
			d.multiNightRules = new ArrayList<MultiNightRules>();
			d.addedValues = new ArrayList<AddedValues>();
			d.multiNightRulesDealDetails = new ArrayList<MultiNightRules>();
			d.addedValuesDealDetails = new ArrayList<AddedValues>();
			d.marketingCity = new MarketingCity();
			int hotelId = c.getInt(c.getColumnIndex(DealColumns.HOTEL_ID
					.getColumnName()));
			d.hotel.id = hotelId;
			// A second query fetches the hotel row by the id stored in the deal row; it is closed
			// further down only when it is non-null.
			Cursor hotelCursor = context.getContentResolver().query(
					HotelsTable.HOTELS_URI, HotelsTable.PROJECTION,
					HotelColumns.ID.getColumnName() + "=?",
					new String[] { String.valueOf(hotelId) }, null);

			Gson gson = new Gson();

			// Each JSON column is decoded with a TypeToken so Gson keeps the generic element type
			// of the lists; these results replace the empty lists created above.
			Type t = new TypeToken<MarketingCity>() {
			}.getType();
			d.marketingCity = gson.fromJson(c.getString(c.getColumnIndex(DealColumns.MARKETING_CITY.getColumnName())), t);

			t = new TypeToken<List<MultiNightRules>>() {}.getType();
			d.multiNightRules = gson.fromJson(
					c.getString(c.getColumnIndex(DealColumns.MULTINIGHTRULES_JSON
							.getColumnName())), t);

			t = new TypeToken<List<AddedValues>>() {}.getType();
			d.addedValues = gson.fromJson(
					c.getString(c.getColumnIndex(DealColumns.ADDEDVALUES_JSON
							.getColumnName())), t);
			
			t = new TypeToken<List<MultiNightRules>>() {}.getType();
			d.multiNightRulesDealDetails = gson.fromJson(
					c.getString(c.getColumnIndex(DealColumns.MULTINIGHTRULES_DEALDETAILS_JSON
							.getColumnName())), t);

			t = new TypeToken<List<AddedValues>>() {}.getType();
			d.addedValuesDealDetails = gson.fromJson(
					c.getString(c.getColumnIndex(DealColumns.ADDEDVALUES_DEALDETAILS_JSON
							.getColumnName())), t);

			// insertDeal writes this column as Gson's JSON text of the number, e.g. 12.5 becomes
			// "12.5", which is read back here as a double.
			d.addedValuesBarComplement = c.getDouble(c.getColumnIndex(DealColumns.ADDED_VALUES_BAR_COMPLEMENT.getColumnName()));
			
			if (hotelCursor != null) {
				// Only the first matching hotel row is used; with no row, the hotel keeps its id
				// and the empty parts created above.
				if (hotelCursor.moveToFirst()) {
					d.hotel.nb_star = hotelCursor
							.getInt(hotelCursor.getColumnIndex(HotelColumns.NB_STAR
									.getColumnName()));

					d.hotel.address.street_1 = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.STREET_1
									.getColumnName()));

					d.hotel.address.country = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.COUNTRY
									.getColumnName()));

					// The single CITY column fills both cityObject.name and address.city, so both
					// hold the same text after a read.
					d.hotel.address.cityObject.name = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.CITY
									.getColumnName()));

					d.hotel.address.city = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.CITY
									.getColumnName()));

					d.hotel.address.zip_code = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.ZIP_CODE
									.getColumnName()));

					d.hotel.address.city_id = hotelCursor
							.getInt(hotelCursor.getColumnIndex(HotelColumns.CITY_ID
									.getColumnName()));

					d.hotel.address.latitude = hotelCursor
							.getDouble(hotelCursor.getColumnIndex(HotelColumns.LATITUDE
									.getColumnName()));

					d.hotel.address.longitude = hotelCursor
							.getDouble(hotelCursor.getColumnIndex(HotelColumns.LONGITUDE
									.getColumnName()));

					d.hotel.description.teaser = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.TEASER
									.getColumnName()));

					d.hotel.description.a_propos = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.A_PROPOS
									.getColumnName()));

					d.hotel.description.about_rooms = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.ABOUT_ROOMS
									.getColumnName()));

					d.hotel.description.food_and_drink = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.FOOD_AND_DRINK
									.getColumnName()));

					d.hotel.description.environs = hotelCursor
							.getString(hotelCursor.getColumnIndex(HotelColumns.ENVIRONS
									.getColumnName()));

					// Pictures are kept as one JSON string in the hotel row and decoded into a
					// typed list.
					d.hotel.pictures = gson.fromJson(
							hotelCursor.getString(hotelCursor
									.getColumnIndex(HotelColumns.PICTURES_JSON
											.getColumnName())),
							new TypeToken<List<Pictures>>() {
							}.getType());
				}

				hotelCursor.close();
			}

		}
		return d;
	}

	/**
	 * Looks a deal up by id and returns null when the query gives no cursor or no row; only the
	 * first row is read and the cursor is always closed when it is non-null.
	 */
	public static Deal getFromId(Context context, int id) {
		final Cursor cursor = context.getContentResolver().query(
				DealTable.DEALS_URI, DealTable.PROJECTION,
				DealColumns.ID.getColumnName() + "=?",
				new String[] { String.valueOf(id) }, null);

		Deal d = null;

		if (cursor != null) {

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				d = getFromCursor(context, cursor);
			}

			cursor.close();
		}

		return d;
	}	

    /**
     * insertDeal
     *
     * @param cityId
     * @param dealPosition
     * @param operations
     * @param isFromDealList
     *            : boolean set true if call from DealList
     *            : boolean set false if call from Deal Details
     */
    private void insertDeal(int cityId, int dealPosition,
                            ArrayList<ContentProviderOperation> operations, boolean isFromDealList) {

    	// Reads the stored copy of this deal, using the application's current activity as context,
    	// so that JSON lists which the current source does not provide can be written back
    	// unchanged.
    	Deal d = Deal.getFromId(MyApplication.getCurrentActivity(), id);
    	
        // The stored lists default to empty, so when the deal is not yet stored the columns taken
        // from them receive "[]".
        ArrayList<MultiNightRules> multiNightRulesDB = new ArrayList<MultiNightRules>();
        ArrayList<MultiNightRules> multiNightRulesDealDetailsDB = new ArrayList<MultiNightRules>();
        ArrayList<AddedValues> addedValuesDB = new ArrayList<AddedValues>();
        ArrayList<AddedValues> addedValuesDealDetailsDB = new ArrayList<AddedValues>();
        
        if (d != null) {

        	// Each stored list is copied into a new ArrayList and skipped when null, leaving the
        	// empty default in place.
        	if (d.multiNightRules != null)multiNightRulesDB = new ArrayList<MultiNightRules>(d.multiNightRules);
        	if (d.multiNightRulesDealDetails != null)multiNightRulesDealDetailsDB = new ArrayList<MultiNightRules>(d.multiNightRulesDealDetails);
        	if (d.addedValues != null)addedValuesDB = new ArrayList<AddedValues>(d.addedValues);
        	if (d.addedValuesDealDetails != null)addedValuesDealDetailsDB = new ArrayList<AddedValues>(d.addedValuesDealDetails);
        }
       
        final Gson gson = MiscUtils.createGson();
        ContentValues values = new ContentValues();
        // Non-positive cityId or dealPosition leaves that column out of the insert values instead
        // of writing 0.
        if (cityId > 0) {
            values.put(DealColumns.CITY_ID.getColumnName(), cityId);
        }
        if (dealPosition > 0) {
            values.put(DealColumns.POSITION.getColumnName(), dealPosition);
        }
        values.put(DealColumns.ID.getColumnName(), this.id);
        values.put(DealColumns.NAME.getColumnName(), this.name);
        values.put(DealColumns.BAR.getColumnName(), this.bar);
        values.put(DealColumns.BDR.getColumnName(), this.bdr);
        values.put(DealColumns.CURRENCY.getColumnName(), this.currency);
        values.put(DealColumns.GUEST_NB.getColumnName(), this.guest_nb);
        // ContentValues stores booleans as 1 or 0, which matches the == 1 test used when reading.
        values.put(DealColumns.IS_CANCELABLE.getColumnName(), this.is_cancelable);
        values.put(DealColumns.IS_REFUNDABLE.getColumnName(), this.is_refundable);
        values.put(DealColumns.STATUS.getColumnName(), this.status);
        values.put(DealColumns.START_AT.getColumnName(), this.start_at);
        values.put(DealColumns.END_AT.getColumnName(), this.end_at);
        values.put(DealColumns.SCHEDULED_DATE.getColumnName(), this.scheduled_date);
        values.put(DealColumns.DISCOUNT_FORMULA.getColumnName(), this.discount_formula);
        values.put(DealColumns.HOTEL_ID.getColumnName(), hotel.id);

        /** Hotel creation */
        ContentProviderOperation.Builder hotelBuilder = ContentProviderOperation
                .newDelete(HotelsTable.HOTELS_URI);
        hotelBuilder.withSelection(HotelColumns.ID.getColumnName() + "=?",
                new String[] { hotel.id + "" });
        operations.add(hotelBuilder.build());

        ContentValues hotelValues = new ContentValues();
        hotelValues.put(HotelColumns.ID.getColumnName(), hotel.id);
        hotelValues.put(HotelColumns.NB_STAR.getColumnName(), hotel.nb_star);
        if (hotel.address != null) {
            hotelValues.put(HotelColumns.STREET_1.getColumnName(),
                    hotel.address.street_1);
            hotelValues.put(HotelColumns.COUNTRY.getColumnName(),
                    hotel.address.country);
            // The city name comes from cityObject when present and otherwise from address.city.
            if (hotel.address.cityObject != null) {
                hotelValues.put(HotelColumns.CITY.getColumnName(),
                        hotel.address.cityObject.name);
            } else {
                hotelValues.put(HotelColumns.CITY.getColumnName(), hotel.address.city);
            }
            hotelValues.put(HotelColumns.ZIP_CODE.getColumnName(), hotel.address.zip_code);
            hotelValues
                    .put(HotelColumns.CITY_ID.getColumnName(), hotel.address.city_id);
            hotelValues.put(HotelColumns.LATITUDE.getColumnName(),
                    hotel.address.latitude);
            hotelValues.put(HotelColumns.LONGITUDE.getColumnName(),
                    hotel.address.longitude);
        }

        if (hotel.description != null) {
            hotelValues.put(HotelColumns.TEASER.getColumnName(),
                    hotel.description.teaser);
            hotelValues.put(HotelColumns.A_PROPOS.getColumnName(),
                    hotel.description.a_propos);
            hotelValues.put(HotelColumns.ABOUT_ROOMS.getColumnName(),
                    hotel.description.about_rooms);
            hotelValues.put(HotelColumns.FOOD_AND_DRINK.getColumnName(),
                    hotel.description.food_and_drink);
            hotelValues.put(HotelColumns.ENVIRONS.getColumnName(),
                    hotel.description.environs);
        }
        // Pictures are written as one JSON string, the form getFromCursor decodes with a
        // TypeToken.
        hotelValues.put(HotelColumns.PICTURES_JSON.getColumnName(),
                gson.toJson(hotel.pictures));

        values.put(DealColumns.MBP.getColumnName(), this.mbp);
        values.put(DealColumns.MIN_STAY.getColumnName(), this.min_stay);
        values.put(DealColumns.MAX_STAY.getColumnName(), this.max_stay);

        values.put(DealColumns.MARKETING_CITY.getColumnName(), gson.toJson(marketingCity));
        
        // From the deal list, the list columns get the stored values back and this object's
        // multiNightRules and addedValues go into the deal-details columns; from deal details it
        // is the reverse, so each call changes only one pair of columns.
        if (isFromDealList) {
            values.put(DealColumns.MULTINIGHTRULES_JSON.getColumnName(),
                    gson.toJson(multiNightRulesDB));
            values.put(DealColumns.ADDEDVALUES_JSON.getColumnName(),
                    gson.toJson(addedValuesDB));
            values.put(DealColumns.MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName(),
                    gson.toJson(multiNightRules));
            values.put(DealColumns.ADDEDVALUES_DEALDETAILS_JSON.getColumnName(),
                    gson.toJson(addedValues));
        } else {
            values.put(DealColumns.MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName(),
                    gson.toJson(multiNightRulesDealDetailsDB));
            values.put(DealColumns.ADDEDVALUES_DEALDETAILS_JSON.getColumnName(),
                    gson.toJson(addedValuesDealDetailsDB));
            values.put(DealColumns.MULTINIGHTRULES_JSON.getColumnName(),
                    gson.toJson(multiNightRules));
            values.put(DealColumns.ADDEDVALUES_JSON.getColumnName(),
                    gson.toJson(addedValues));
        }
            
        // Written as Gson's JSON text of the double rather than as a number value.
        values.put(DealColumns.ADDED_VALUES_BAR_COMPLEMENT.getColumnName(), gson.toJson(this.addedValuesBarComplement));

        // The hotel insert follows its delete, and the deal insert is added last; nothing is
        // applied here, as the caller applies the operation list.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(HotelsTable.HOTELS_URI);
        builder.withValues(hotelValues);
        operations.add(builder.build());

        ContentProviderOperation.Builder builderDeal = ContentProviderOperation
                .newInsert(DealTable.DEALS_URI);
        builderDeal.withValues(values);
        operations.add(builderDeal.build());
    }


    /**
     * Builds a Deal from the scalar columns of the current row only: no hotel query and no JSON
     * columns are read, so the rule lists and nested objects are empty and hotel.id stays 0;
     * returns null for a null cursor.
     */
    protected Deal createDealFromCursor(Cursor cursor) {
        Deal d = null;
        if (cursor != null) {
            d = new Deal();
            d.id = cursor.getInt(cursor.getColumnIndex(DealColumns.ID.getColumnName()));
            d.name = cursor.getString(cursor.getColumnIndex(DealColumns.NAME.getColumnName()));
            d.bar = cursor.getString(cursor.getColumnIndex(DealColumns.BAR.getColumnName()));
            d.bdr = cursor.getString(cursor.getColumnIndex(DealColumns.BDR.getColumnName()));
            d.currency = cursor.getString(cursor.getColumnIndex(DealColumns.CURRENCY.getColumnName()));
            d.guest_nb = cursor.getInt(cursor.getColumnIndex(DealColumns.GUEST_NB.getColumnName()));
            d.is_cancelable = (cursor.getInt(cursor.getColumnIndex(DealColumns.IS_CANCELABLE.getColumnName())) == 1);
            d.is_refundable = (cursor.getInt(cursor.getColumnIndex(DealColumns.IS_REFUNDABLE.getColumnName())) == 1);
            d.status = cursor.getString(cursor.getColumnIndex(DealColumns.STATUS.getColumnName()));
            d.start_at = cursor.getString(cursor.getColumnIndex(DealColumns.START_AT.getColumnName()));
            d.end_at = cursor.getString(cursor.getColumnIndex(DealColumns.END_AT.getColumnName()));
            d.discount_formula = cursor.getString(cursor.getColumnIndex(DealColumns.DISCOUNT_FORMULA.getColumnName()));
            d.scheduled_date = cursor.getString(cursor.getColumnIndex(DealColumns.SCHEDULED_DATE.getColumnName()));
            d.mbp = cursor.getInt(cursor.getColumnIndex(DealColumns.MBP.getColumnName()));
            d.min_stay = cursor.getInt(cursor.getColumnIndex(DealColumns.MIN_STAY.getColumnName()));
            d.max_stay = cursor.getInt(cursor.getColumnIndex(DealColumns.MAX_STAY.getColumnName()));
            d.position = cursor.getInt(cursor.getColumnIndex(DealColumns.POSITION.getColumnName()));

            d.addedValuesBarComplement = cursor.getDouble(cursor.getColumnIndex(DealColumns.ADDED_VALUES_BAR_COMPLEMENT.getColumnName()));

            d.multiNightRules = new ArrayList<MultiNightRules>();
            d.multiNightRulesDealDetails = new ArrayList<MultiNightRules>();
            d.marketingCity = new MarketingCity();

            d.hotel = new Hotel();
            d.hotel.address = new Address();
            d.hotel.address.cityObject = new CityObject();
            d.hotel.description = new Description();
            d.hotel.pictures = new ArrayList<Pictures>();

        }
        return d;
    }

    /**
     * Used to get Added values Teaser from list
     *
     * @param addedValuesList
     * @return titles separated by commas
     */
    public String getAddedValuesTeaser(List<AddedValues> addedValuesList) {
        // Joins the titles with ", " between items and none after the last: ["Breakfast", "Spa"]
        // gives "Breakfast, Spa", and an empty list gives "".
        String teaser = "";
        int position = 1;
        for (AddedValues addedValue : addedValuesList) {
            teaser = teaser + addedValue.title;
            if (position < addedValuesList.size()) {
                teaser = teaser + ", ";
            }
            position++;
        }

        return teaser;
    }

    /**
     * Discount percent of the given price against the original price for the night number.
     * @return 0 when the price is not above -1
     */
    public int getCurrentDiscountPercentWithNightNumber(double currentPrice, int nightNumber) {
        // Floors the share saved against getOriginalPriceWithNightNumber: original 200 and current
        // 150 give 100 × (1 − 0.75) = 25; a current price above the original gives a negative
        // result, e.g. 220 gives −10.
        if (currentPrice > -1) {
            double originalPrice = getOriginalPriceWithNightNumber(nightNumber);
            double percent = 100 * (1 - (currentPrice / originalPrice));
            return (int) Math.floor(percent);
            }

        return 0;
    }

    /**
     * Get the path of the price between la bdr and bar.
     *
     * @return precentage
     */
    public float getCurrentPricePathPercent() {

        // Maps mCurrentPrice onto a 0–100 scale where bdr gives 100 and bar with its mbp markup
        // removed gives 0; bar "220", mbp 10, bdr "100" and a current price of 150 give 100 − 5000
        // / (220 / 1.1 − 100) = 50. bar and bdr must parse as decimals.
        final float percentInPath = 100;
        final double priceFragment = mCurrentPrice - Double.valueOf(bdr);
        final double priceFragmentPercent = priceFragment * percentInPath;

        // mbp × 0.01f is a float, so 1 + mbp % carries float rounding into the divisor.
        return (float) (percentInPath - ((priceFragmentPercent) / (Double.valueOf(bar)
                .doubleValue() / ((1 + mbp * 0.01f)) - (Double.valueOf(bdr)))));

    }

    /**
     * Get discount percent of the given price against the BAR
     * @return pourcent discount
     */
    public int getDiscountPercent(double currentPrice) {

        // Truncates toward zero: bar "200" and current price 150 give (50 / 200) × 100 = 25.
        double bar = Double.parseDouble(this.bar);
        return (int) ((bar - currentPrice) / bar * 100);
    }

    /**
     * Get the first image found with position : 1
     *
     * @return the image url, or null
     */
    public String getFirstImage() {

        String url = null;
        // Returns base_url followed by the small flavour of the first picture at position 1, or
        // null if none has that position; hotel.pictures must be non-null.
        for (final Pictures p : hotel.pictures) {
            if (p.position == 1) {
                url = p.base_url + p.flavours.small;
                break;
            }
        }

        return url;
    }

    /**
     * getMultiNightRulesFRomDeal
     *
     * @return the rule matching the night's date, or null if the rule has no date
     */
    public MultiNightRules getMultiNightRulesFRomDeal(int nightNumber, String arrivalDate) {

        MultiNightRules multiNightRulesFRomDeal = null;

        // The rule for night n sits at index n − 2, since night 1 is the base deal; with 3 rules,
        // nights 2 to 4 pass this check, and nightNumber must be at least 2.
        if (!(multiNightRules == null) && !multiNightRules.isEmpty() && multiNightRules.size() >= nightNumber - 1) {
            multiNightRulesFRomDeal = multiNightRules.get(nightNumber - 2);
            // A rule without a date is answered with null rather than returned by position.
            if (multiNightRulesFRomDeal != null && multiNightRulesFRomDeal.date != null && !multiNightRulesFRomDeal.date.isEmpty()) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date aDate;
                try {
                    // The night's date is the arrival date (yyyy-MM-dd) plus nightNumber − 1 days,
                    // e.g. night 3 falls two days after arrival.
                    aDate = df.parse(arrivalDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(aDate);
                    cal.add(Calendar.DAY_OF_YEAR, nightNumber - 1);
                    aDate = cal.getTime();
                    String dealDate = df.format(aDate);

                    // When the rule found by position carries another date, the list is searched
                    // for a rule with the night's date; if none matches, the rule found by
                    // position is kept.
                    if (!multiNightRulesFRomDeal.date.equals(dealDate)) {
                        for (MultiNightRules multiNightRules2 : multiNightRules) {
                            if (dealDate.equals(multiNightRules2.date)) {
                                multiNightRulesFRomDeal = multiNightRules2;
                                break;
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    multiNightRulesFRomDeal = null;
                }
            } else {
                multiNightRulesFRomDeal = null;
            }
        }
        return multiNightRulesFRomDeal;
    }

    /**
     * Keeps only the added values whose optional flag is false, in their original order, in a new
     * list; together with getOptionalAddedValues it splits every element of the input.
     */
    public List<AddedValues> getNonOptionalAddedValues(List<AddedValues> addedValues) {
        List<AddedValues> nonOptionalAddedValues = new ArrayList<AddedValues>();
        for (AddedValues addedValue : addedValues) {
            if (!addedValue.optional) {
                nonOptionalAddedValues.add(addedValue);
            }
        }

        return nonOptionalAddedValues;
    }

    /**
     * Keeps only the optional added values, in their original order, in a new list.
     */
    public List<AddedValues> getOptionalAddedValues(List<AddedValues> addedValues) {
        List<AddedValues> optionalAddedValues = new ArrayList<AddedValues>();
        for (AddedValues addedValue : addedValues) {
            if (addedValue.optional) {
                optionalAddedValues.add(addedValue);
            }
        }

        return optionalAddedValues;
    }

    /**
     * getPriceWithNightNumber
     *
     * @return current price with nightNumber
     */
    public double getPriceWithNightNumber(Formula formula, int nightNumber) {

        // Night 1 is the base formula price, also stored in mCurrentPrice for
        // getCurrentPricePathPercent.
        double dealPrice = getPrice(formula);
        
        mCurrentPrice = dealPrice;

        //add the price of each further night
        if(multiNightRules != null) {

            // Nights 2 to nightNumber are added, but never beyond the number of rules plus one:
            // nightNumber 3 with one rule adds night 2 only.
            int nbLoop = Math.min(nightNumber, multiNightRules.size() + 1);
            for (int i = 2; i <= nbLoop; i++) {
                String priceFormula = formula.getNightFormula(i);
                try {
                    if(priceFormula != null) {
                        // Each night formula is filled from this deal's fields and evaluated;
                        // unlike getPrice, no custom log function is registered here.
                        final Mustache mustacheRendered = new DefaultMustacheFactory().compile(new StringReader(priceFormula), "formule");
                        StringWriter writerRendered = new StringWriter();
                        mustacheRendered.execute(writerRendered, this);
                        String computedFormulaForHighPriceRendered = writerRendered.getBuffer().toString();
                        writerRendered.close();
                        dealPrice += new ExpressionBuilder(computedFormulaForHighPriceRendered).build().calculate();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }

        return dealPrice;
    }

    /**
     * getOriginalPriceWithNightNumber
     *
     * @return price without formule calc
     */
    public double getOriginalPriceWithNightNumber(int nightNumber) {

        // Sums bar prices without formulas: bar "100" with rule bars "90" and "80" gives 270 for
        // night 3, plus that night's complement.
        double priceWith = Double.parseDouble(this.bar);

        if(multiNightRules != null) {
            int nbLoop = Math.min(nightNumber, multiNightRules.size() + 1);
            for (int i = 2; i <= nbLoop; i++) {
                priceWith += Double.parseDouble(multiNightRules.get(i - 2).bar);
            }

            // Night 1 adds the deal's own complement and later nights add that of the rule for
            // that night; no complement is added when multiNightRules is null.
            priceWith += nightNumber == 1 ? addedValuesBarComplement : getAddedValuesBarComplementForNightNumber(nightNumber);
        }

        return priceWith;
    }

    /**
     * Returns the complement of the rule at index nightNumber − 2, or 0 when the list is too
     * short: 3 rules and nightNumber 5 give 0.
     */
    private double getAddedValuesBarComplementForNightNumber(int nightNumber){
        return (multiNightRules != null && multiNightRules.size()>=nightNumber-1) ? multiNightRules.get(nightNumber-2).addedValuesBarComplement : 0;
    }
    /**
     * Get natural price from formula
     */
    public double getPrice(Formula formula) {

        // Mustache placeholders in the formula are filled from this deal's public fields, so
        // {{bdr}} + 10 with bdr "100" renders as "100 + 10" and evaluates to 110.
        MustacheFactory mustacheFactory = new DefaultMustacheFactory();

        String computedFormulaForHighPrice = null;

        if(formula != null) {
            final String originalFormula = formula.getFormula();
            final Mustache mustache = mustacheFactory.compile(new StringReader(originalFormula), "formule");
            StringWriter writer = new StringWriter();
            mustache.execute(writer, this);
            computedFormulaForHighPrice = writer.getBuffer().toString();

            try {
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                // Redefines log as the base-10 logarithm of its first argument for this
                // evaluation.
                CustomFunction logFunction = new CustomFunction("log") {
                    @Override
                    public double applyFunction(double... v) {
                        return Math.log10(v[0]);
                    }
                };

                return new ExpressionBuilder(computedFormulaForHighPrice).withCustomFunction(logFunction)
                        .build().calculate();
            } catch (UnknownFunctionException e) {
                e.printStackTrace();
            } catch (EmptyStackException e) {
                e.printStackTrace();
            } catch (UnparsableExpressionException e) {
                e.printStackTrace();
            } catch (InvalidCustomFunctionException e) {
                e.printStackTrace();
            }

        }

        return 0;   
    }

    /**
     * getTimeEllapsed
     *
     * @return seconds elapsed since the start of the deal
     */
    public long getTimeEllapsed() {

        long time = 0;
        // The pattern with Z expects a numeric offset such as +0100 after the seconds.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ");

        Date now = Calendar.getInstance().getTime();
        try {
            Date endTime = formatter.parse(start_at);

            // Millisecond difference divided by 1000 and truncated: a deal that started 90.5
            // seconds ago gives 90; before the start the value is negative, and a start_at that
            // does not parse gives 0.
            time = (now.getTime() - endTime.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * getTimeTotal
     *
     * @return total
     */
    public long getTimeTotal() {

        long time = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            Date startTime = formatter.parse(start_at);
            Date endTime = formatter.parse(end_at);
            // Deal length in whole seconds, e.g. a two-hour deal gives 7200; 0 when either date
            // does not parse.
            time = (endTime.getTime() - startTime.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Adds this deal's operations as seen from deal details: the deal-details list columns keep
     * their stored values.
     */
    public void insertDealFromDealDetails(int cityId, int dealPosition,
        ArrayList<ContentProviderOperation> operations) {
        insertDeal(cityId, dealPosition, operations, false);
    }

    /**
     * Adds this deal's operations as seen from the deal list: the deal-list list columns keep
     * their stored values.
     */
    public void insertDealFromDealList(int cityId, int dealPosition, ArrayList<ContentProviderOperation> operations) {
        insertDeal(cityId, dealPosition, operations, true);
    }
}
