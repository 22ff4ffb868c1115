// Stand-in for Google Play's billing library: the products that a query asks for (its own builder).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {

    List<Product> productos;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> productos) {
        this.productos = productos;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static final class Product {
        String id;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String id) {
            this.id = id;
            return this;
        }

        /**
         * The type is dropped and never checked, while Play Billing's build requires one.
         */
        public Product setProductType(String tipo) {
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
