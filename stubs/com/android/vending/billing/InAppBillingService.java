package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing service (a billing service, not rebuilt here). It
 * answers unpaid: nothing is owned and no purchase goes through. Only a test's own call to
 * markOwned makes an item owned.
 */
public final class InAppBillingService {

    private static final List<String> owned = new ArrayList<>();

    private InAppBillingService() {
    }

    /** The SKUs the user owns. */
    public static List<String> getPurchases() {
        return new ArrayList<>(owned);
    }

    /** Whether buying the SKU went through; the stand-in takes no payment. */
    public static boolean buy(String sku) {
        return false;
    }

    /** For tests only: makes the SKU owned, as a purchase made elsewhere would. */
    public static void markOwned(String sku) {
        owned.add(sku);
    }

    /** For tests only: forgets every owned SKU. */
    public static void reset() {
        owned.clear();
    }
}
