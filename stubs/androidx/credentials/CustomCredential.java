// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    private final Bundle data;

    public CustomCredential(String type, Bundle data) {
        super(type);
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
