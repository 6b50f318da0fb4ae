/*
 * Stand-in for the anjlab in-app billing library's purchase record (see BillingProcessor).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
