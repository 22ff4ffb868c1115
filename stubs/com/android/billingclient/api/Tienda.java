// Stand-in for the store behind Google Play's billing service: the catalogue that the Play Console would hold
// (-Dtienda.catalogo="id|name|price;..." or a test's System.setProperty), the purchases it holds, and what only a
// test's own call sets: the buyer pays, the store is unavailable, the connection drops.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tienda {

    public static boolean disponible = true;
    public static boolean pagaElComprador = false;
    public static final List<Purchase> compras = new ArrayList<>();
    static Runnable conexion = () -> { };

    private Tienda() {}

    /** The connection to the store drops, as when Google Play's service is killed. */
    public static void desconectar() {
        conexion.run();
    }

    static Map<String, ProductDetails> catalogo() {
        Map<String, ProductDetails> productos = new LinkedHashMap<>();
        for (String producto : System.getProperty("tienda.catalogo", "").split(";")) {
            String[] campos = producto.split("\\|");
            if (campos.length == 3) {
                productos.put(campos[0].trim(), new ProductDetails(campos[0].trim(), campos[1], campos[2]));
            }
        }
        return productos;
    }
}
