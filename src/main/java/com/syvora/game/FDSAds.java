/*
 * Shows rewarded video ads. iniciar() first asks for consent and then starts the ad SDK once,
 * which triggers the first load. cargar() keeps at most one ad loaded or loading. unidad()
 * switches the ad unit and discards any load still running for the old one. mostrar() uses up the
 * loaded ad and preloads the next one after the ad is closed or fails to show. The load state
 * (anuncio, cargando, reintentos, cargas) is changed inside runOnUiThread blocks and the load
 * callbacks.
 */
package com.syvora.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArraySet;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

// Publicidad recompensada de AdMob, y el consentimiento (GDPR) que la precede.
// Es opcional: si el juego no lo inicia, nunca arranca nada y no pide consentimiento.
//   Cargar/recargar: cargar()
//   Ver: mostrar(custom_data, user_id_servidor)
//   Señales: cargado(), fallo(mensaje), premio(tipo, cantidad), cerrado()
public class FDSAds extends GodotPlugin {

    @Override
    public String getPluginName() {
        return "FDSAds";
    }

    /**
     * Loaded ad waiting to be shown; cleared by mostrar() and unidad(), so each loaded ad is shown
     * at most once.
     */
    private RewardedAd anuncio = null;
    /**
     * Empty until iniciar() or unidad() sets it; cargar() does nothing while it is empty.
     */
    private String unidad = "";
    /**
     * True while a load is in flight, so cargar() does not start a second one.
     */
    private boolean cargando = false;
    /**
     * Retries used since the last successful load; reset only when a load succeeds.
     */
    private int reintentos = 0;
    /** Counts the loads started, so a load that unidad() has replaced is dropped when it ends. */
    private int cargas = 0;
    /**
     * Makes sure the SDK start runs once, even though several consent paths call arrancarAds().
     */
    private final AtomicBoolean arrancado = new AtomicBoolean(false);

    public FDSAds(Godot godot) {
        super(godot);
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> signals = new ArraySet<>();
        signals.add(new SignalInfo("cargado"));
        signals.add(new SignalInfo("fallo", String.class));
        signals.add(new SignalInfo("premio", String.class, Integer.class));
        signals.add(new SignalInfo("cerrado"));
        return signals;
    }

    @UsedByGodot
    public void iniciar(String unit_id) {
        // Stored before the activity check, so the unit is kept even if there is no activity yet.
        this.unidad = unit_id;
        final Activity a = getActivity();
        if (a == null) return;
        runOnUiThread(() -> {
            ConsentInformation ci = UserMessagingPlatform.getConsentInformation(a);
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            ci.requestConsentInfoUpdate(a, params, () -> {
                // Muestra el formulario solo si hace falta.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(a, err -> {
                    // Checked after the form closes, whether or not it reported an error.
                    if (ci.canRequestAds()) {
                        arrancarAds(a);
                    } else {
                        emitSignal("fallo", "sin consentimiento");
                    }
                });
            }, err -> {
                // Sin poder consultar el consentimiento: arrancar igual.
                arrancarAds(a);
            });
            // Checks right away, without waiting for the update, so ads can start from a consent
            // status already stored; arrancado stops the callbacks above from starting them a
            // second time.
            if (ci.canRequestAds()) arrancarAds(a);
        });
    }

    // La inicialización del SDK de publicidad corre una sola vez.
    private void arrancarAds(Activity a) {
        // Only the first caller flips false to true; every later caller returns here.
        if (!arrancado.compareAndSet(false, true)) return;
        // The initialization runs on its own thread, and its completion posts the first cargar()
        // back to the UI thread.
        new Thread(() -> MobileAds.initialize(a, status -> {
            runOnUiThread(this::cargar);
        })).start();
    }

    @UsedByGodot
    public void cargar() {
        final Activity a = getActivity();
        if (a == null || unidad.isEmpty()) return;
        runOnUiThread(() -> {
            // Does nothing if an ad is already loaded or a load is running.
            if (cargando || anuncio != null) return;
            cargando = true;
            // n is this load's number. For example, load 3 starts, then unidad() starts load 4;
            // when load 3 finishes, n=3 and cargas=4, so it is ignored.
            final int n = ++cargas;
            RewardedAd.load(a, unidad, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        if (n != cargas) return;
                        reintentos = 0;
                        anuncio = ad;
                        cargando = false;
                        emitSignal("cargado");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (n != cargas) return;
                        // The failed load is discarded.
                        anuncio = null;
                        cargando = false;
                        emitSignal("fallo", "carga " + error.getCode() + ": " + error.getMessage());
                        // Hasta dos reintentos, con espera creciente.
                        if (reintentos < 2) {
                            // The wait is 30000 ms times reintentos: 30 s before the first retry
                            // and 60 s before the second. After that, failures schedule nothing
                            // until a load succeeds and resets the count.
                            reintentos++;
                            new Handler(Looper.getMainLooper()).postDelayed(
                                () -> cargar(), 30000L * reintentos);
                        }
                    }
                });
        });
    }

    @UsedByGodot
    public void unidad(String unit_id) {
        runOnUiThread(() -> {
            this.unidad = unit_id;
            // Dropping the old ad and clearing cargando lets the cargar() below start a new load
            // at once; because cargas goes up, a load still pending for the old unit is ignored
            // when it ends.
            anuncio = null;
            cargando = false;
            cargar();
        });
    }

    @UsedByGodot
    public boolean listo() {
        // True only between a successful load and the next mostrar() or unidad().
        return anuncio != null;
    }

    @UsedByGodot
    public void mostrar(String custom_data, String user_id) {
        final Activity a = getActivity();
        if (a == null) return;
        runOnUiThread(() -> {
            RewardedAd ad = anuncio;
            if (ad == null) {
                emitSignal("fallo", "no hay anuncio cargado");
                // Reports that nothing is loaded and starts a load, so a later call can succeed.
                cargar();
                return;
            }
            // Cleared before showing, so a second mostrar() cannot reuse this ad.
            anuncio = null; // un anuncio por carga

            // Datos para la verificación del lado del servidor (SSV).
            ad.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(user_id)
                .setCustomData(custom_data)
                .build());

            // Both the close and the show-failure paths preload the next ad, since anuncio is
            // already null.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    emitSignal("cerrado");
                    cargar(); // precarga el siguiente
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    emitSignal("fallo", "mostrar " + error.getCode() + ": " + error.getMessage());
                    cargar();
                }
            });

            // Se avisa al juego del premio obtenido.
            ad.show(a, item -> emitSignal("premio", item.getType(), item.getAmount()));
        });
    }
}
