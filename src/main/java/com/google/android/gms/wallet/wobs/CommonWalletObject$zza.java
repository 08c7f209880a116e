/*
 * Wraps the CommonWalletObject passed to the constructor; zzdJ sets that object's zzfl field and
 * returns this builder for chaining, and zzuW returns the same object.
 */
package com.google.android.gms.wallet.wobs;

public final class CommonWalletObject$zza {
    final CommonWalletObject zzaFb;
    
    CommonWalletObject$zza(final CommonWalletObject walletObject) {
        this.zzaFb = walletObject;
    }
    
    public final CommonWalletObject$zza zzdJ(final String value) {
        this.zzaFb.zzfl = value;
        return this;
    }
    
    public final CommonWalletObject zzuW() {
        return this.zzaFb;
    }
}
