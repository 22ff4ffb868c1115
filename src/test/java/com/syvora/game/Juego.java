/*
 * Base for the plugin tests. Before each test it clears the system properties and static fields
 * read by the billing, update and sign-in code, then builds the Godot activity so its plugins
 * start from those defaults. Subclasses fetch plugins by name and drive asynchronous work with
 * correr and esperar.
 */
package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.credentials.CredentialManager;

import com.android.billingclient.api.Tienda;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.godotengine.godot.Godot;
import org.godotengine.godot.GodotActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Base de las pruebas: el juego arrancado como lo arranca el sistema, con los
// stand-ins en su estado inicial.
@RunWith(RobolectricTestRunner.class)
public abstract class Juego {

    protected GodotActivity juego;
    protected Godot godot;

    @Before
    public void arrancar() {
        // Static fields and system properties outlive a test, so they are reset before the
        // activity and its plugins read them.
        for (String p : new String[] { "tienda.catalogo", "tienda.version", "google.cuenta", "ump.consentimiento" }) {
            System.clearProperty(p);
        }
        Tienda.disponible = true;
        Tienda.pagaElComprador = false;
        Tienda.compras.clear();
        AppUpdateManager.sinConexion = false;
        AppUpdateManager.aceptaElUsuario = false;
        CredentialManager.respuesta = null;
        juego = Robolectric.buildActivity(GodotActivity.class).setup().get();
        godot = juego.getGodot();
    }

    @SuppressWarnings("unchecked")
    protected <T> T plugin(String nombre) {
        // The cast is unchecked, so a wrong type only fails where the caller assigns the result.
        return (T) godot.getPlugin(nombre);
    }

    /** Corre lo que está esperando en el hilo principal. */
    protected void correr() {
        // idle runs only tasks that are already due; work delayed on the looper's clock needs
        // idleFor, as AdsTest uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deja correr lo pendiente hasta que llegue una señal que empiece así, y la devuelve. */
    protected String esperar(String senal) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about 2 s. The match runs against every signal recorded so
        // far, so an older signal with the same prefix is returned at once.
        for (int i = 0; i < 100; i++) {
            correr();
            for (String s : godot.getSignals()) {
                if (s.startsWith(senal)) return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no llegó " + senal + " en " + godot.getSignals());
    }
}
