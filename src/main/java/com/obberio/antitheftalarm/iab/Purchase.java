/*
 * Holds an owned item's type and SKU exactly as given to the constructor; neither value is checked
 * or changed afterwards.
 */
package com.obberio.antitheftalarm.iab;

/**
 * An owned item: its type and its SKU.
 */
public class Purchase {
    String itemType;
    String sku;

    public Purchase(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
