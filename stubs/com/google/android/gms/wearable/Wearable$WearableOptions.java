// Stand-in for the Play-services class Wearable.WearableOptions; not Play services itself.
package com.google.android.gms.wearable;

public final class Wearable$WearableOptions {
    public Wearable$WearableOptions(final Wearable$WearableOptions$Builder builder) {
    }
}
