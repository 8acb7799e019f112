package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the mobile ads SDK's banner view (an ad service, not rebuilt here). It never
 * fills: every load reports ERROR_CODE_NO_FILL to the listener once the caller's code has run.
 */
public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Needs no size or unit id here, whereas the real view throws IllegalStateException without
     * them.
     */
    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
