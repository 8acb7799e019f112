/*
 * Carries one SKU string, set once by the constructor and read back unchanged.
 */
package com.obberio.antitheftalarm.iab;

/**
 * Product details of one SKU.
 */
public class SkuDetails {
    String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
