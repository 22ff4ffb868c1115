// Stand-in for Google Play's billing library: a product of the store's catalogue.
package com.android.billingclient.api;

public final class ProductDetails {

    private final String id;
    private final String nombre;
    private final OneTimePurchaseOfferDetails oferta;

    ProductDetails(String id, String nombre, String precio) {
        this.id = id;
        this.nombre = nombre;
        // Every product gets a one-time offer here, so this getter never gives null, unlike Play
        // Billing for subscriptions.
        this.oferta = new OneTimePurchaseOfferDetails(precio);
    }

    public String getProductId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oferta;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String precio;

        OneTimePurchaseOfferDetails(String precio) {
            this.precio = precio;
        }

        public String getFormattedPrice() {
            return precio;
        }
    }
}
