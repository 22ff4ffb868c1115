/*
 * Checks the store for a newer build of the app and starts an immediate in-app update, reporting
 * to the Godot game through the estado, cancelada and fallo signals. revisar() fetches the update
 * info, keeps it in ultima and emits estado. actualizar() reuses that saved info, so it only runs
 * after a revisar() call has succeeded. The AppUpdateManager is created lazily from the current
 * activity and kept in gestor for every later call.
 */
package com.syvora.game;

import android.app.Activity;

import androidx.collection.ArraySet;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

// Avisa y pone al día el juego desde la store.
//   Revisar: revisar()
//   Instalar: actualizar()
//   Señales: estado(habia_nueva, version), cancelada(), fallo(mensaje)
public class FDSActualizar extends GodotPlugin {

    @Override
    public String getPluginName() {
        return "FDSActualizar";
    }

    /**
     * Created on first use by gestor(); stays null while there is no activity.
     */
    private AppUpdateManager gestor = null;
    /**
     * Set on every successful revisar(), even when no update is available; actualizar() refuses to
     * start while it is still null.
     */
    private AppUpdateInfo ultima = null;

    public FDSActualizar(Godot godot) {
        super(godot);
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> signals = new ArraySet<>();
        signals.add(new SignalInfo("estado", Boolean.class, Integer.class));
        signals.add(new SignalInfo("cancelada"));
        signals.add(new SignalInfo("fallo", String.class));
        return signals;
    }

    /**
     * Returns null while getActivity() is null, and tries to create the manager again on the next
     * call.
     */
    private AppUpdateManager gestor() {
        if (gestor == null && getActivity() != null) {
            gestor = AppUpdateManagerFactory.create(getActivity());
        }
        return gestor;
    }

    @UsedByGodot
    public void revisar() {
        AppUpdateManager g = gestor();
        if (g == null) {
            // Without a manager no check is possible, so the game still gets an answer: no update,
            // version 0.
            emitSignal("estado", false, 0);
            return;
        }
        g.getAppUpdateInfo()
            .addOnSuccessListener(info -> {
                ultima = info;
                int e = info.updateAvailability();
                // True for an available update that allows the immediate type, or when an update
                // started earlier is still in progress. For example, UPDATE_AVAILABLE with only
                // the flexible type allowed gives false.
                boolean haynueva = (e == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                        || e == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
                // The version code is sent even when haynueva is false.
                emitSignal("estado", haynueva, info.availableVersionCode());
            })
            .addOnFailureListener(e -> emitSignal("estado", false, 0));
    }

    @UsedByGodot
    public void actualizar() {
        final Activity a = getActivity();
        final AppUpdateManager g = gestor();
        // ultima is only filled by a successful revisar(), so calling this first always ends in
        // fallo.
        if (a == null || g == null || ultima == null) {
            emitSignal("fallo", "Primero hay que revisar");
            return;
        }
        // The update flow is started from the UI thread.
        runOnUiThread(() -> {
            try {
                g.startUpdateFlow(ultima, a,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build())
                    .addOnSuccessListener(resultado -> {
                        // RESULT_OK = Android arrancó la descarga/flujo; cualquier
                        // otra cosa lo cerró el usuario.
                        if (resultado == null || resultado != Activity.RESULT_OK) {
                            // The null check must come first, because comparing a null Integer
                            // with RESULT_OK would unbox it and throw.
                            emitSignal("cancelada");
                        }
                    })
                    .addOnFailureListener(e -> emitSignal("fallo", String.valueOf(e.getMessage())));
            } catch (Exception e) {
                // Catches exceptions thrown while the flow is being started; failures of the
                // returned task go to the failure listener instead.
                emitSignal("fallo", String.valueOf(e.getMessage()));
            }
        });
    }
}
