package com.c4m.verylastroom.database.data.provider;

import android.net.Uri;

/**
 * Contains the base content URI of the provider.
 */
public abstract class ProviderContract {

    // Authority of the ContentProvider
    private static final String AUTHORITY = "com.c4m.verylastroom.database.provider.vlrProvider";

    // Content URI for the contract
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);


    // Constructors

    private ProviderContract() {}

    // Lets the table classes of this package reach the private constructor
    ProviderContract(byte unused) {
        // Chains to the private constructor, so only subclasses in this package can be created.
        this();
    }
}
