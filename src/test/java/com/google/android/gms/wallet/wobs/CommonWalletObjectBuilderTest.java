/*
 * Checks that the builder fills the object given to its constructor: chained zzdJ calls set its
 * zzfl field, with the last call winning, and zzuW returns that same instance.
 */
package com.google.android.gms.wallet.wobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CommonWalletObjectBuilderTest {
    @Test
    public void setsIdOnTheObjectItBuilds() {
        CommonWalletObject walletObject = new CommonWalletObject();
        CommonWalletObject$zza builder = new CommonWalletObject$zza(walletObject);

        CommonWalletObject built = builder.zzdJ("first").zzdJ("pass-42").zzuW();

        assertSame(walletObject, built);
        assertEquals("pass-42", built.zzfl);
    }
}
