// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
