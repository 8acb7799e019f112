package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's listener (an ad service, not rebuilt here). The stand-in
 * never fills, so only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * Lacks the real listener's onAdOpened and onAdClosed.
     */
    public void onAdLoaded() {
    }
}
