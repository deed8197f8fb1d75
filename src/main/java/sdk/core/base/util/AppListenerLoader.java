/*
 * Builds the list of ApplicationListener objects named in the app's manifest meta-data, then calls
 * onProxyAttachBaseContext on each one. Every meta-data key containing "_sdk_application" supplies
 * a class name, and DeviceUtil.createApplicationListener creates the instance.
 */
package sdk.core.base.util;

import android.content.Context;
import android.os.Bundle;

import sdk.core.base.app.ApplicationListener;

import java.util.List;
import java.util.Set;

public class AppListenerLoader {
    private static final String TAG = "eg";

    /**
     * Appends to the caller's list, and then every listener in it, including any that were already
     * there, gets the attach call.
     */
    public static void load(Context context, List<ApplicationListener> listeners) {
        GwLog.info(TAG, "初始化ApplicationListeners:");
        Bundle metaData = MetaDataReader.getInstance().getMetaData(context);
        if (metaData != null && metaData.size() > 0) {
            Set<String> keySet = metaData.keySet();
            for (String key : keySet) {
                GwLog.info(TAG,"Application key:" + key);
                if (key.contains("_sdk_application")) {
                    String application = (String) metaData.get(key);
                    ApplicationListener listener = DeviceUtil.createApplicationListener(application);
                    // A class that cannot be loaded or created comes back null and is skipped.
                    if (listener != null) {
                        listeners.add(listener);
                    }
                }
            }
        }
        for (ApplicationListener listener: listeners) {
            listener.onProxyAttachBaseContext(context);
        }
    }
}
