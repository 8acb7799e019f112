package com.google.android.gms.ads;

import android.location.Location;

/**
 * Stand-in for the mobile ads SDK's ad request (an ad service, not rebuilt here).
 */
public final class AdRequest {

    /** The answer of an ad service that has no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Ignores the location, which the real builder adds to the request.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
