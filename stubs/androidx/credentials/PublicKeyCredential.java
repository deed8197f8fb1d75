// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

public class PublicKeyCredential extends Credential {
    private final String authenticationResponseJson;

    public PublicKeyCredential(String authenticationResponseJson) {
        // The type is this class's name, unlike the library's TYPE_PUBLIC_KEY_CREDENTIAL constant.
        super(PublicKeyCredential.class.getName());
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
