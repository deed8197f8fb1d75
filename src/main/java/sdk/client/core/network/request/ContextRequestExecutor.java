/*
 * Binds a context, a result callback and optionally the payload class to the base executor, so
 * callers can construct one and call execute.
 */
package sdk.client.core.network.request;

import android.content.Context;

import hdod.vry.reeaheavr.channel.ResultCallback;

public class ContextRequestExecutor extends BaseRequestExecutor {

    /**
     * Leaves responseType null, so parsing falls back to Object.class.
     */
    public ContextRequestExecutor(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public ContextRequestExecutor(Context context, ResultCallback callback, Class responseType) {
        this.context = context;
        this.callback = callback;
        this.responseType = responseType;
    }
}
