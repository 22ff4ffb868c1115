// Stand-in for Google Play's billing library: what a purchase flow buys (its own builder).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    List<ProductDetailsParams> productos;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productos) {
        this.productos = productos;
        return this;
    }

    /**
     * The account id is dropped here, while Play Billing keeps it for the purchase flow.
     */
    public BillingFlowParams setObfuscatedAccountId(String cuenta) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static final class ProductDetailsParams {
        ProductDetails detalle;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails detalle) {
            this.detalle = detalle;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
