// Stand-in for androidx.credentials' Credential Manager with Google's account provider, which needs Google Play
// services. The device's Google account is the setting -Dgoogle.cuenta (none by default): with one, a request
// holding a GetSignInWithGoogleOption gets an unsigned id token issued for that option's web client id and the
// account; with none, the picker closes with nothing chosen. A test's own call can set another answer.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class CredentialManager {

    /** A test's own answer: a GetCredentialException or a Credential, given in place of the account's. */
    public static Object respuesta = null;

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /**
     * The context and the cancellation signal are ignored in this stub. The library shows its
     * account picker on that context and stops the request when the signal is cancelled.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Object r = respuesta;
        String cuenta = System.getProperty("google.cuenta", "");
        for (CredentialOption option : request.getCredentialOptions()) {
            if (r == null && !cuenta.isEmpty() && option instanceof GetSignInWithGoogleOption) {
                Bundle data = new Bundle();
                data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN,
                        token(((GetSignInWithGoogleOption) option).getServerClientId(), cuenta));
                r = new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
            }
        }
        final Object answer = r != null ? r : new GetCredentialCancellationException("No credential was chosen");
        executor.execute(() -> {
            if (answer instanceof GetCredentialException) {
                callback.onError((GetCredentialException) answer);
            } else {
                callback.onResult(new GetCredentialResponse((Credential) answer));
            }
        });
    }

    /** An unsigned JWT whose payload names the client id (aud) and the account (email). */
    private static String token(String clientId, String cuenta) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> payload = Map.of("iss", "https://accounts.google.com", "aud", clientId,
                "sub", cuenta, "email", cuenta, "iat", now, "exp", now + 3600);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(new JSONObject(payload).toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
