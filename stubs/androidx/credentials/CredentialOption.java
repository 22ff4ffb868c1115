// Stand-in for androidx.credentials (Credential Manager): a kind of credential that a request accepts.
package androidx.credentials;

public abstract class CredentialOption {
}
