// Stand-in for the Play-services class Wearable.WearableOptions.Builder; not Play services itself.
package com.google.android.gms.wearable;

public final class Wearable$WearableOptions$Builder {
}
