/*
 * Exercises the rewarded-ad plugin. iniciar asks for consent and loads an ad, unidad switches the
 * ad unit and starts a load, listo tells whether an ad is ready, and mostrar shows it with
 * verification data. Outcomes arrive as cargado, premio, cerrado and fallo signals. The unit
 * "mala" fails to load, so tests can count its retries by advancing the main looper's clock.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AdsTest extends Juego {

    private static final String UNIDAD = "ca-app-pub-3940256099942544/5224354917";
    /**
     * The exact signal that a load of the unit "mala" records; fallosTras counts how often it
     * appears.
     */
    private static final String FALLO = "FDSAds.fallo(carga 1: Invalid ad unit id: mala)";

    private FDSAds ads;

    @Before
    public void ads() {
        ads = plugin("FDSAds");
    }

    @Test
    public void iniciaCargaYMuestraConPremio() throws Exception {
        ads.iniciar(UNIDAD);
        esperar("FDSAds.cargado()");
        assertTrue(ads.listo());
        ads.mostrar("datos", "jugador7");
        // mostrar records premio and cerrado during the call itself, so the list holds them
        // without waiting.
        assertEquals(List.of("FDSAds.cargado()", "FDSAds.premio(Reward, 1)", "FDSAds.cerrado()"), godot.getSignals());
        assertEquals("jugador7", RewardedAd.ultimaVerificacion.getUserId());
        assertEquals("datos", RewardedAd.ultimaVerificacion.getCustomData());
        // El siguiente anuncio se carga solo.
        correr();
        assertTrue(ads.listo());
    }

    @Test
    public void sinConsentimientoNoArranca() throws Exception {
        System.setProperty("ump.consentimiento", "false");
        ads.iniciar(UNIDAD);
        esperar("FDSAds.fallo(sin consentimiento)");
        assertEquals(1, godot.getSignals().size());
    }

    @Test
    public void sinAnuncioFallaYCarga() {
        ads.unidad("mala");
        correr();
        ads.mostrar("datos", "jugador7");
        correr();
        // The expected order is the failed load, then the refusal to show with nothing loaded,
        // then a new failed load started after that refusal.
        assertEquals(List.of(FALLO, "FDSAds.fallo(no hay anuncio cargado)", FALLO), godot.getSignals());
    }

    @Test
    public void otraUnidadQueFallaReintentaDosVeces() throws Exception {
        ads.unidad(UNIDAD);
        correr();
        assertTrue(ads.listo());
        ads.unidad("mala");
        assertFalse(ads.listo());
        // The clock moves cumulatively. There is one failure by 29 s, the second at 30 s, a third
        // within the next 60 s, and none after another 600 s. A failing unit is therefore retried
        // twice and then left alone.
        assertEquals(1, fallosTras(29));
        assertEquals(2, fallosTras(1));
        assertEquals(3, fallosTras(60));
        assertEquals(3, fallosTras(600));
    }

    @Test
    public void laCargaDeLaUnidadAnteriorNoQueda() {
        ads.unidad(UNIDAD);
        ads.unidad("ca-app-pub-1/2");
        // Only the first queued task runs here and the ad is still not ready. After the rest runs,
        // a single cargado shows that only the latest unit's load counts.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(ads.listo());
        correr();
        assertEquals(List.of("FDSAds.cargado()"), godot.getSignals());
    }

    private int fallosTras(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
        return Collections.frequency(godot.getSignals(), FALLO);
    }
}
