/*
 * Checks that starting the activity loads exactly five plugins and that together they declare
 * exactly the expected signals, each named Plugin.signal.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.junit.Test;

public class MotorTest extends Juego {

    @Test
    public void elMotorCargaLosCincoPluginsDelManifiesto() {
        assertEquals(Set.of("FDSPagos", "FDSAds", "FDSActualizar", "FDSGoogle", "FDSAvisos"),
                godot.getPlugins().keySet());
        // The TreeSet sorts the names, so the string comparison does not depend on plugin or
        // declaration order.
        Set<String> senales = new TreeSet<>();
        for (GodotPlugin p : godot.getPlugins().values()) {
            for (SignalInfo s : p.getPluginSignals()) senales.add(p.getPluginName() + "." + s.getName());
        }
        assertEquals("[FDSActualizar.cancelada, FDSActualizar.estado, FDSActualizar.fallo, FDSAds.cargado, "
                + "FDSAds.cerrado, FDSAds.fallo, FDSAds.premio, FDSAvisos.permiso, FDSGoogle.cancelado, "
                + "FDSGoogle.fallo, FDSGoogle.token, FDSPagos.cancelada, FDSPagos.compra, FDSPagos.fallo, "
                + "FDSPagos.listo, FDSPagos.productos]", senales.toString());
    }
}
