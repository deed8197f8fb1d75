// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

public class ClearCredentialStateRequest {
}
