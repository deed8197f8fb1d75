// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

public abstract class Credential {
    private final String type;

    protected Credential(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
