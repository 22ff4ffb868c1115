/*
 * Tests the purchase plugin against Tienda and its BillingClient. iniciar connects, productos
 * loads product details, comprar launches a purchase and pendientes reports owned purchases, and
 * each outcome is recorded as a signal. Tienda's static flags decide whether the store is
 * reachable and whether the buyer pays, and its purchase list persists within a test.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Tienda;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PagosTest extends Juego {

    private FDSPagos pagos;

    @Before
    public void catalogo() {
        // Catalog entries are separated by ';' and their fields by '|', in the order id, name,
        // price.
        System.setProperty("tienda.catalogo", "gemas_100|100 gemas|US$ 0,99;gemas_500|500 gemas|US$ 3,99");
        pagos = plugin("FDSPagos");
    }

    @Test
    public void conectaYListaLosProductosDelCatalogo() {
        pagos.iniciar();
        pagos.productos("otro, , gemas_500");
        // Only gemas_500 comes back, because the unknown id and the blank entry yield no product.
        assertEquals(List.of("FDSPagos.listo()",
                "FDSPagos.productos([{\"id\":\"gemas_500\",\"nombre\":\"500 gemas\",\"precio\":\"US$ 3,99\"}])"),
                godot.getSignals());
    }

    @Test
    public void sinTiendaOSinConexionFalla() {
        pagos.productos("gemas_100");
        Tienda.disponible = false;
        pagos.iniciar();
        // La conexión se cae: la llamada falla, reconecta y después anda.
        Tienda.disponible = true;
        Tienda.desconectar();
        pagos.productos("gemas_100");
        pagos.productos("gemas_100");
        List<String> senales = godot.getSignals();
        // In order: productos before iniciar fails, an unavailable store fails with code 3, and
        // the dropped connection reconnects, giving listo. The first call after that asks to try
        // again, and the next call succeeds.
        assertEquals(List.of("FDSPagos.fallo(Google Play no está iniciado)",
                "FDSPagos.fallo(No se pudo conectar con Google Play (3))",
                "FDSPagos.listo()",
                "FDSPagos.fallo(Conectando con Google Play, probá de nuevo en un momento)"), senales.subList(0, 4));
        assertTrue(senales.get(4).startsWith("FDSPagos.productos([{\"id\":\"gemas_100\""));
    }

    @Test
    public void unaCompraSinPagarSeCancela() throws Exception {
        pagos.iniciar();
        pagos.comprar("gemas_100", "cuenta");
        // Index 1 is used because index 0 is listo; a product cannot be bought before productos
        // has loaded it.
        assertEquals("FDSPagos.fallo(Ese paquete no está disponible)", godot.getSignals().get(1));
        pagos.productos("gemas_100");
        pagos.comprar("gemas_100", "cuenta");
        esperar("FDSPagos.cancelada()");
        assertTrue(Tienda.compras.isEmpty());
    }

    @Test
    public void unaCompraPagadaSeAvisaYSeVuelveAAvisar() {
        Tienda.pagaElComprador = true;
        pagos.iniciar();
        pagos.productos("gemas_100");
        pagos.comprar("gemas_100", "cuenta");
        // The purchase answer comes on a main-looper task, so correr must run before
        // Tienda.compras is read.
        correr();
        Purchase hecha = Tienda.compras.get(0);
        String compra = "FDSPagos.compra(gemas_100, " + hecha.getPurchaseToken() + ", " + hecha.getOrderId() + ")";
        // Ya la tiene: la tienda dice ITEM_ALREADY_OWNED y la compra se reenvía.
        pagos.comprar("gemas_100", "cuenta");
        correr();
        pagos.pendientes();
        // After listo and productos come three identical compra signals: one from the payment, one
        // from the already-owned answer and one from pendientes.
        assertEquals(List.of(compra, compra, compra), godot.getSignals().subList(2, 5));
        assertEquals(1, Tienda.compras.size());
    }
}
