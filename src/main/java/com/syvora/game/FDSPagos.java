/*
 * Connects the Godot game to Google Play Billing for one-time in-app products and reports every
 * outcome back through the signals declared in getPluginSignals. The game must call iniciar first;
 * the "listo" signal then means the client is connected. productos queries product details and
 * caches them in detalles, and comprar can only open the purchase screen for ids cached that way.
 * Finished purchases arrive in onPurchasesUpdated or through pendientes, and both pass each one to
 * avisar, which emits one "compra" signal per product.
 */
package com.syvora.game;

import android.app.Activity;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puente entre el juego y Google Play Billing (los pagos dentro de la app).
 * Desde Godot se llama a los métodos de abajo, y Google Play avisa por señales
 * cuando algo se compra, se cancela o falla.
 */
public class FDSPagos extends GodotPlugin implements PurchasesUpdatedListener {

    // La conexión con Google Play y los paquetes consultados en esta sesión
    private BillingClient cliente = null;
    /**
     * Set only by the billing connection callbacks: true after a setup result of OK, false after a
     * failed setup or a disconnect.
     */
    private boolean conectado = false;
    /**
     * Product details keyed by product id. productos fills it, comprar reads it, and a later query
     * for the same id replaces the earlier entry.
     */
    private final Map<String, ProductDetails> detalles = new HashMap<>();

    public FDSPagos(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return "FDSPagos";
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        // "compra" carries the product id, purchase token and order id; "productos" carries a JSON
        // array string; "fallo" carries a readable message.
        Set<SignalInfo> senales = new ArraySet<>();
        senales.add(new SignalInfo("listo"));
        senales.add(new SignalInfo("productos", String.class));
        senales.add(new SignalInfo("compra", String.class, String.class, String.class));
        senales.add(new SignalInfo("fallo", String.class));
        senales.add(new SignalInfo("cancelada"));
        return senales;
    }

    /** Se conecta con Google Play. Se llama desde Godot. */
    @UsedByGodot
    public void iniciar() {
        Activity actividad = getActivity();
        // A second call, or a call without an activity, does nothing and emits no signal, so only
        // one client is ever built.
        if (actividad == null || cliente != null) {
            return;
        }
        cliente = BillingClient.newBuilder(actividad)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .build();
        conectar();
    }

    /** Abre (o vuelve a abrir) la conexión con Google Play. */
    private void conectar() {
        cliente.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult resultado) {
                // The reconnection in listoOAviso also calls conectar, so this callback can run
                // more than once for the same client.
                conectado = resultado.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (conectado) {
                    emitSignal("listo");
                } else {
                    emitSignal("fallo", "No se pudo conectar con Google Play ("
                            + resultado.getResponseCode() + ")");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                conectado = false;
            }
        });
    }

    /**
     * Every public query or purchase goes through this check. When the client exists but is
     * disconnected, it starts a reconnection and still fails the current call, so the game must
     * retry after "listo" arrives.
     */
    private boolean listoOAviso() {
        if (cliente == null) {
            emitSignal("fallo", "Google Play no está iniciado");
            return false;
        }
        if (!conectado) {
            conectar();
            emitSignal("fallo", "Conectando con Google Play, probá de nuevo en un momento");
            return false;
        }
        return true;
    }

    /** Le pide a Google Play los paquetes (vienen en un JSON por la señal). */
    @UsedByGodot
    public void productos(String ids) {
        if (!listoOAviso()) {
            return;
        }
        List<QueryProductDetailsParams.Product> lista = new ArrayList<>();
        // Ids arrive as one comma-separated string; each is trimmed and blanks are skipped, so "a,
        // ,b " becomes the two products "a" and "b".
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                lista.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id.trim())
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }
        }
        QueryProductDetailsParams consulta = QueryProductDetailsParams.newBuilder()
                .setProductList(lista).build();
        cliente.queryProductDetailsAsync(consulta, (resultado, respuesta) -> {
            if (resultado.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                emitSignal("fallo", "Google Play no devolvió los paquetes ("
                        + resultado.getResponseCode() + ")");
                return;
            }
            JSONArray mercado = new JSONArray();
            try {
                for (ProductDetails detalle : respuesta.getProductDetailsList()) {
                    // The details must be cached here, because comprar looks the id up in this map
                    // and cannot open a purchase for an id that no earlier query returned.
                    detalles.put(detalle.getProductId(), detalle);
                    ProductDetails.OneTimePurchaseOfferDetails oferta =
                            detalle.getOneTimePurchaseOfferDetails();
                    JSONObject paquete = new JSONObject();
                    paquete.put("id", detalle.getProductId());
                    paquete.put("nombre", detalle.getName());
                    // The price is sent as an empty string when a product has no one-time offer.
                    paquete.put("precio", oferta != null ? oferta.getFormattedPrice() : "");
                    mercado.put(paquete);
                }
            } catch (Exception error) {
                // A failure partway through the loop sends only "fallo", although the entries
                // already put into detalles stay cached.
                emitSignal("fallo", "Error leyendo los paquetes: " + error.getMessage());
                return;
            }
            emitSignal("productos", mercado.toString());
        });
    }

    /** Abre la pantalla de pago de Google Play para un paquete. */
    @UsedByGodot
    public void comprar(String id, String cuenta) {
        if (!listoOAviso()) {
            return;
        }
        // An id that was never returned by productos is reported the same way as a missing
        // activity.
        ProductDetails detalle = detalles.get(id);
        Activity actividad = getActivity();
        if (detalle == null || actividad == null) {
            emitSignal("fallo", "Ese paquete no está disponible");
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productos = new ArrayList<>();
        productos.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(detalle).build());
        // The account string from the game is attached to the purchase, so the same value can
        // later be matched with the purchase on Google Play's side.
        BillingFlowParams flujo = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productos)
                .setObfuscatedAccountId(cuenta).build();
        // The purchase screen is launched on the UI thread. A non-OK launch result is reported at
        // once, while the purchase outcome itself arrives later in onPurchasesUpdated.
        runOnUiThread(() -> {
            BillingResult resultado = cliente.launchBillingFlow(actividad, flujo);
            if (resultado.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                emitSignal("fallo", "No se pudo abrir el pago ("
                        + resultado.getResponseCode() + ")");
            }
        });
    }

    /** Busca compras que se hayan hecho y todavía no se entregaron. */
    @UsedByGodot
    public void pendientes() {
        if (!listoOAviso()) {
            return;
        }
        cliente.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                (resultado, compras) -> {
                    // A failed query emits no signal at all, unlike the other queries.
                    if (resultado.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    for (Purchase compra : compras) {
                        avisar(compra);
                    }
                });
    }

    /** Google Play llama acá cuando un pago termina (bien, cancelado o fallado). */
    @Override
    public void onPurchasesUpdated(BillingResult resultado, List<Purchase> compras) {
        int codigo = resultado.getResponseCode();
        // An OK code with a null list does not match this branch and falls through to the final
        // "fallo" branch.
        if (codigo == BillingClient.BillingResponseCode.OK && compras != null) {
            for (Purchase compra : compras) {
                avisar(compra);
            }
        } else if (codigo == BillingClient.BillingResponseCode.USER_CANCELED) {
            emitSignal("cancelada");
        } else if (codigo == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The product is already owned, so owned purchases are queried again, and each one in
            // the purchased state is reported to the game as a "compra".
            pendientes();
        } else {
            emitSignal("fallo", "Google Play no pudo completar el pago (" + codigo + ")");
        }
    }

    /** Manda la señal de compra al juego (una por cada paquete comprado). */
    private void avisar(Purchase compra) {
        // Only purchases in the purchased state emit signals; a purchase in any other state emits
        // nothing here.
        if (compra.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // A purchase that covers several products emits one signal per product id, and each signal
        // carries the same token. A null order id is sent as an empty string.
        for (String id : compra.getProducts()) {
            emitSignal("compra", id, compra.getPurchaseToken(),
                    compra.getOrderId() == null ? "" : compra.getOrderId());
        }
    }
}
