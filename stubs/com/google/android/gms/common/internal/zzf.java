// Stand-in for the Play-services class common.internal.zzf (a client's settings); not Play services itself.
package com.google.android.gms.common.internal;

public final class zzf {
}
