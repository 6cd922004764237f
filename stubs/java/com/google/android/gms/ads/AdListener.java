// Stand-in for the ads SDK's AdListener: callbacks with empty bodies.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
