// Stand-in for Google Play's billing library: the kind of purchases that a query asks for (its own builder).
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    /**
     * The type is ignored here, while Play Billing keeps it for the query.
     */
    public QueryPurchasesParams setProductType(String tipo) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
