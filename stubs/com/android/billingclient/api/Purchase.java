// Stand-in for Google Play's billing library: a purchase that the store holds.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        /**
         * Play Billing also defines PENDING and UNSPECIFIED_STATE, which this stub never gives.
         */
        public static final int PURCHASED = 1;
    }

    private final String producto;
    private final String token;
    private final String orden;

    Purchase(String producto, String token, String orden) {
        this.producto = producto;
        this.token = token;
        this.orden = orden;
    }

    public List<String> getProducts() {
        return List.of(producto);
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOrderId() {
        return orden;
    }

    /** The store's stand-in holds only paid purchases. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
