package hdod.vry.reeaheavr.channel;

import android.app.Application;
import android.content.Context;

/**
 * Mirrors Application.attachBaseContext and onCreate, which Android calls in that order.
 */
public interface ApplicationProxy {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate(Application application);
}
