// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    /**
     * This is a concrete class carrying only a message, while the library's exception is abstract
     * and also carries an error type.
     */
    public ClearCredentialException(String message) {
        super(message);
    }
}
