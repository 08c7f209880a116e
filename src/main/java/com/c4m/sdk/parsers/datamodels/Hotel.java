package com.c4m.sdk.parsers.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a hotel, with its address, description and pictures.
 */
public class Hotel {

    public int id;
    public int nb_star;
    public String name, phone_number;

    /**
     * The JSON keys are capitalised, and SerializedName maps them onto lower-case fields.
     */
    @SerializedName("Address")
    public Address address;

    @SerializedName("Description")
    public Description description;

    @SerializedName("Pictures")
    public List<Pictures> pictures = new ArrayList<Pictures>();

}
