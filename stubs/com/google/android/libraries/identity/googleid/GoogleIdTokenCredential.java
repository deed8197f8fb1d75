// Stand-in for Google Identity (com.google.android.libraries.identity.googleid): no Google account here.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

/**
 * A Google ID token credential, carried in a CustomCredential's data under the keys below.
 */
public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "google-id-token";
    static final String KEY_ID = "id";
    static final String KEY_ID_TOKEN = "id_token";
    static final String KEY_DISPLAY_NAME = "display_name";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    /**
     * No check here; Google Identity throws GoogleIdTokenParsingException when the data holds no
     * valid token.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }

    public String getDisplayName() {
        return getData().getString(KEY_DISPLAY_NAME);
    }
}
