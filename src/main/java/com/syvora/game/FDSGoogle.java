/*
 * Asks Credential Manager for a sign-in-with-Google credential and passes the resulting ID token
 * to the game. entrar() builds the request on the UI thread from the given web client id. The
 * result is delivered on a single-thread executor owned by the plugin. There the credential type
 * is checked and the token is taken out, and each callback emits exactly one of token, cancelado
 * or fallo.
 */
package com.syvora.game;

import android.app.Activity;
import android.os.CancellationSignal;

import androidx.collection.ArraySet;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

// Google Sign-In (Credential Manager): entregar el id token para iniciar
// sesión en el juego.
//   Pedir: entrar(web_client_id)
//   Señales: token(id_token), cancelado(), fallo(mensaje)
public class FDSGoogle extends GodotPlugin {

    @Override
    public String getPluginName() {
        return "FDSGoogle";
    }

    /**
     * One background thread shared by every entrar() call, so result callbacks run one at a time.
     */
    private final Executor ejecutor = Executors.newSingleThreadExecutor();

    public FDSGoogle(Godot godot) {
        super(godot);
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> signals = new ArraySet<>();
        signals.add(new SignalInfo("token", String.class));
        signals.add(new SignalInfo("fallo", String.class));
        signals.add(new SignalInfo("cancelado"));
        return signals;
    }

    @UsedByGodot
    public void entrar(String web_client_id) {
        final Activity a = getActivity();
        // With no activity, it returns without sending any signal.
        if (a == null) return;
        runOnUiThread(() -> {
            // The web client id is the server client that the ID token is issued for.
            GetSignInWithGoogleOption opcion = new GetSignInWithGoogleOption
                .Builder(web_client_id).build();
            GetCredentialRequest pedido = new GetCredentialRequest.Builder()
                .addCredentialOption(opcion).build();
            // A new manager is created for each request, tied to the current activity.
            CredentialManager manager = CredentialManager.create(a);
            // Callbacks run on the plugin's single-thread executor, not the UI thread, so the signals
            // are emitted from that thread.
            manager.getCredentialAsync(a, pedido, new CancellationSignal(),
                ejecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse resultado) {
                        Credential credencial = resultado.getCredential();
                        // Only a custom credential of the Google ID token type is accepted; any
                        // other credential leads to fallo with a fixed message.
                        if (credencial instanceof CustomCredential
                                && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                                    .equals(credencial.getType())) {
                            try {
                                // Parses the credential's data bundle; any parse error becomes
                                // fallo with the prefix "respuesta: ".
                                GoogleIdTokenCredential g = GoogleIdTokenCredential
                                    .createFrom(credencial.getData());
                                emitSignal("token", g.getIdToken());
                            } catch (Exception e) {
                                emitSignal("fallo", "respuesta: " + e.getMessage());
                            }
                        } else {
                            emitSignal("fallo", "tipo de credencial inesperado");
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // A null message becomes an empty string, so the contains checks below
                        // cannot throw.
                        String msg = e.getMessage() == null ? "" : e.getMessage();
                        // Una cancelación que menciona el código 16 o reauth
                        // no se toma como la X del usuario: va como fallo.
                        if (e instanceof GetCredentialCancellationException
                                && !msg.contains("16")
                                && !msg.toLowerCase().contains("reauth")) {
                            // For example, a cancellation whose message is "cancelled by the user"
                            // gives cancelado, while one whose message contains "16" gives fallo
                            // with "GetCredentialCancellationException: " followed by the message.
                            emitSignal("cancelado");
                        } else {
                            // Every other error is reported with its class name, so the game can
                            // tell the failure kinds apart.
                            emitSignal("fallo", e.getClass().getSimpleName() + ": " + msg);
                        }
                    }
                });
        });
    }
}
