// Stand-in for the Play-services class wallet.wobs.CommonWalletObject (a wallet object and its id); not Play services itself.
package com.google.android.gms.wallet.wobs;

public class CommonWalletObject {
    String zzfl;
}
