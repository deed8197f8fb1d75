// Stand-in for Google Identity (com.google.android.libraries.identity.googleid): no Google account here.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;
import androidx.credentials.CustomCredential;

/**
 * Asks for a Google ID token for the server client id. The stand-in device has one Google
 * account; each sign-in gives it a new token, made from the client id, the account and a counter.
 */
public class GetGoogleIdOption extends CredentialOption {
    private static final String ACCOUNT_ID = "google-user";
    private static int tokenCount;

    private final String serverClientId;

    private GetGoogleIdOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    protected Credential provide() {
        int n;
        synchronized (GetGoogleIdOption.class) {
            n = ++tokenCount;
        }
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.KEY_ID, ACCOUNT_ID);
        data.putString(GoogleIdTokenCredential.KEY_DISPLAY_NAME, "Google User");
        data.putString(GoogleIdTokenCredential.KEY_ID_TOKEN, serverClientId + ":" + ACCOUNT_ID + ":" + n);
        return new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static class Builder {
        private String serverClientId;

        /**
         * Ignored; in Google Identity, true offers only accounts already used with the app.
         */
        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            return this;
        }

        /**
         * Ignored; Google Identity then signs a lone returning account in without a prompt.
         */
        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(serverClientId);
        }
    }
}
