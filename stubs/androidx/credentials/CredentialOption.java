// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

/**
 * One kind of credential a request asks for. The stand-in has no provider apps, so each option
 * makes the credential that its provider would hand back.
 */
public abstract class CredentialOption {
    protected abstract Credential provide();
}
