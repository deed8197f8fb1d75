// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

public class PasswordCredential extends Credential {
    private final String id;
    private final String password;

    public PasswordCredential(String id, String password) {
        // The type is this class's name, unlike the library's TYPE_PASSWORD_CREDENTIAL constant.
        super(PasswordCredential.class.getName());
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
