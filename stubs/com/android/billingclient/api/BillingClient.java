// Stand-in for Google Play's billing client (Play Billing Library 8): it talks to Tienda, the store that stands in
// for Google Play, instead of Google Play's billing service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private PurchasesUpdatedListener listener;
    private boolean conectado = false;

    /** The client is its own builder. */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    /**
     * build checks nothing in this stub. The library's builder throws when no purchases listener
     * was set or pending purchases were not enabled.
     */
    public BillingClient build() {
        return this;
    }

    /**
     * Setup is reported before startConnection returns, while the library reports it later from
     * its service connection.
     */
    public void startConnection(BillingClientStateListener estado) {
        conectado = Tienda.disponible;
        Tienda.conexion = () -> {
            conectado = false;
            estado.onBillingServiceDisconnected();
        };
        estado.onBillingSetupFinished(new BillingResult(conectado
                ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener respuesta) {
        List<ProductDetails> lista = new ArrayList<>();
        if (conectado) {
            Map<String, ProductDetails> catalogo = Tienda.catalogo();
            for (QueryProductDetailsParams.Product producto : params.productos) {
                ProductDetails detalle = catalogo.get(producto.id);
                if (detalle != null) lista.add(detalle);
            }
        }
        respuesta.onProductDetailsResponse(resultado(), new QueryProductDetailsResult(lista));
    }

    /** Opens the payment for one product; the buyer's answer reaches the listener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens in this stub, unlike the library,
        // which shows Google Play's screen on it.
        if (!conectado) return resultado();
        ProductDetails detalle = params.productos.get(0).detalle;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Purchase compra : Tienda.compras) {
                if (compra.getProducts().contains(detalle.getProductId())) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
            }
            if (!Tienda.pagaElComprador) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase compra = new Purchase(detalle.getProductId(), UUID.randomUUID().toString(),
                    "GPA." + UUID.randomUUID().toString().substring(0, 23));
            Tienda.compras.add(compra);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(compra));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener respuesta) {
        respuesta.onQueryPurchasesResponse(resultado(),
                conectado ? new ArrayList<>(Tienda.compras) : new ArrayList<>());
    }

    private BillingResult resultado() {
        return new BillingResult(conectado ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
