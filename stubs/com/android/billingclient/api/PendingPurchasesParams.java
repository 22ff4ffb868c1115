// Stand-in for Google Play's billing library: the pending purchases that a client accepts (its own builder).
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    /**
     * This call records nothing, while Play Billing's builder keeps the choice.
     */
    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
