/*
 * Drives the update plugin through revisar and then actualizar, and reads each outcome from the
 * signals recorded on the Godot object. The store's offered version comes from the tienda.version
 * property, and AppUpdateManager's static flags aceptaElUsuario and sinConexion decide whether the
 * user accepts and whether the check reaches the store. Juego clears all of these before each
 * test, so every test sets what it needs first.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;

import com.google.android.play.core.appupdate.AppUpdateManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ActualizarTest extends Juego {

    private FDSActualizar actualizar;

    @Before
    public void actualizar() {
        actualizar = plugin("FDSActualizar");
    }

    @Test
    public void hayNuevaYElUsuarioDiceAhoraNo() throws Exception {
        System.setProperty("tienda.version", "2");
        actualizar.revisar();
        esperar("FDSActualizar.estado(true, 2)");
        actualizar.actualizar();
        esperar("FDSActualizar.cancelada()");
    }

    @Test
    public void aceptadaNoSeCancelaYQuedaEnCurso() throws Exception {
        System.setProperty("tienda.version", "2");
        AppUpdateManager.aceptaElUsuario = true;
        actualizar.revisar();
        esperar("FDSActualizar.estado(true, 2)");
        actualizar.actualizar();
        // Una actualización en curso cuenta como nueva aunque la tienda ya no ofrezca otra.
        System.setProperty("tienda.version", "1");
        actualizar.revisar();
        esperar("FDSActualizar.estado(true, 1)");
        // Exactly two signals, both estado, show that an accepted flow records no cancelada and no
        // fallo.
        assertEquals(2, godot.getSignals().size());
    }

    @Test
    public void sinNuevaOSinTiendaNoHay() throws Exception {
        System.setProperty("tienda.version", "1");
        actualizar.revisar();
        esperar("FDSActualizar.estado(false, 1)");
        // Un flujo sin actualización para ese tipo falla con su mensaje.
        actualizar.actualizar();
        esperar("FDSActualizar.fallo(No update of type 1)");
        AppUpdateManager.sinConexion = true;
        actualizar.revisar();
        // With sinConexion set, the same check reports no update and 0 in place of the offered
        // version.
        esperar("FDSActualizar.estado(false, 0)");
    }

    @Test
    public void actualizarAntesDeRevisarFalla() {
        actualizar.actualizar();
        // No esperar is needed because the failure is recorded during the call itself, and it is
        // the only signal.
        assertEquals(List.of("FDSActualizar.fallo(Primero hay que revisar)"), godot.getSignals());
    }
}
