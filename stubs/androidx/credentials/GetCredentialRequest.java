// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * build accepts an empty option list here, while the library's request throws
 * IllegalArgumentException for one.
 */
public class GetCredentialRequest {
    final List<CredentialOption> credentialOptions;

    private GetCredentialRequest(List<CredentialOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    public static class Builder {
        private final List<CredentialOption> credentialOptions = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption credentialOption) {
            credentialOptions.add(credentialOption);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(credentialOptions);
        }
    }
}
