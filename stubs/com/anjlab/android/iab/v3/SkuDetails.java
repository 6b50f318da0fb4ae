/*
 * Stand-in for the anjlab in-app billing library's product details (see BillingProcessor).
 */
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String currency;
    public final Double priceValue;

    public SkuDetails(String productId, String currency, Double priceValue) {
        this.productId = productId;
        this.currency = currency;
        this.priceValue = priceValue;
    }
}
