// Stand-in for androidx.credentials (Credential Manager): hears the answer of a request.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
