/*
 * Request outcome callback: the typed ResponseResult on success, or the Throwable on failure.
 */
package hdod.vry.reeaheavr.channel;

import com.elvolio.core.model.ResponseResult;

public interface ResultCallback<T> {

    void onSuccess(ResponseResult<T> result);

    void onFailed(Throwable exception);
}
