package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad size (an ad service, not rebuilt here).
 */
public final class AdSize {

    /**
     * Has no dimensions, unlike the real one's full-width, automatic-height size.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
