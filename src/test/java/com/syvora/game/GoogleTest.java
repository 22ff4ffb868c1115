/*
 * Tests sign-in through FDSGoogle.entrar, whose outcome is a token, cancelado or fallo signal. The
 * account comes from the google.cuenta property, and any other answer is forced through
 * CredentialManager.respuesta; Juego resets both. With an account, the token is a JWT whose
 * payload names the client id and the address.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class GoogleTest extends Juego {

    private static final String CLIENTE = "123-abc.apps.googleusercontent.com";

    private FDSGoogle google;

    @Before
    public void google() {
        google = plugin("FDSGoogle");
    }

    @Test
    public void entraConLaCuentaYDaElToken() throws Exception {
        System.setProperty("google.cuenta", "ana@example.com");
        google.entrar(CLIENTE);
        String senal = esperar("FDSGoogle.token(");
        // Strips the prefix and the closing parenthesis, so "FDSGoogle.token(h.p.)" becomes
        // "h.p.". The payload is the second dot-separated part, in URL-safe Base64.
        String token = senal.substring("FDSGoogle.token(".length(), senal.length() - 1);
        JSONObject datos = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1])));
        assertEquals(CLIENTE, datos.getString("aud"));
        assertEquals("ana@example.com", datos.getString("email"));
    }

    @Test
    public void sinCuentaSeCancela() throws Exception {
        google.entrar(CLIENTE);
        // Without google.cuenta no credential is chosen, and the plugin reports that as cancelado.
        esperar("FDSGoogle.cancelado()");
    }

    @Test
    public void lasRespuestasRarasSonFallo() throws Exception {
        String tipo = GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL;
        Object[] respuestas = {
            new GetCredentialCancellationException("Error 16"),
            new GetCredentialCancellationException("Reauth needed"),
            new GetCredentialException("sin red"),
            new CustomCredential("otro.tipo", new Bundle()),
            new CustomCredential(tipo, new Bundle()),
        };
        // These are paired by index with respuestas. Cancellations carrying these messages count
        // as fallo, not cancelado. A custom credential of another type is rejected, and the right
        // type with an empty bundle fails when the token is read.
        List<String> esperadas = List.of(
                "FDSGoogle.fallo(GetCredentialCancellationException: Error 16)",
                "FDSGoogle.fallo(GetCredentialCancellationException: Reauth needed)",
                "FDSGoogle.fallo(GetCredentialException: sin red)",
                "FDSGoogle.fallo(tipo de credencial inesperado)",
                "FDSGoogle.fallo(respuesta: The data holds no Google ID token)");
        for (int i = 0; i < respuestas.length; i++) {
            CredentialManager.respuesta = respuestas[i];
            google.entrar(CLIENTE);
            // Each expected text differs, so esperar, which searches every recorded signal, finds
            // the one this round added.
            esperar(esperadas.get(i));
        }
    }

    @Test
    public void entrarVariasVecesNoJuntaHilos() throws Exception {
        long antes = hilos();
        for (int i = 0; i < 3; i++) google.entrar(CLIENTE);
        esperar("FDSGoogle.cancelado()");
        // Executors' default thread factory names its threads pool-N-thread-M, and three sign-ins
        // may add at most one of them.
        assertTrue(hilos() - antes <= 1);
    }

    private static long hilos() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }
}
