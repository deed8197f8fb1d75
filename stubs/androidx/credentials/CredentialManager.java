// Stand-in for Jetpack Credential Manager (androidx.credentials): no credential provider here.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

/**
 * Answers on the caller's executor with the credential of the request's first option, or with
 * an error when there is none or the request was cancelled.
 */
public class CredentialManager {
    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Unlike the library, which involves the user and credential providers, this picks the
        // first option's own credential with no UI. An empty request or a cancelled signal gives a
        // plain GetCredentialException.
        executor.execute(() -> {
            if (request.credentialOptions.isEmpty()
                    || (cancellationSignal != null && cancellationSignal.isCanceled())) {
                callback.onError(new GetCredentialException("no credential"));
            } else {
                callback.onResult(new GetCredentialResponse(request.credentialOptions.get(0).provide()));
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request,
                                          CancellationSignal cancellationSignal, Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
