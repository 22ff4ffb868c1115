// Stand-in for androidx.credentials (Credential Manager): the picker closed with nothing chosen.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {

    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
