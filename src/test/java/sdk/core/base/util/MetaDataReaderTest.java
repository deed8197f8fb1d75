/*
 * Writes two manifest meta-data entries into Robolectric's package info: UserPlugin under
 * ysd_sdk_user and AppProxy under ysd_sdk_application. It then checks that MetaDataReader builds
 * plugin 1 from the first entry, with the given activity passed to its constructor. It also checks
 * that AppListenerLoader builds one proxy and hands it the application as its base context. Plugin
 * 2 has no entry, so getPlugin returns null for it.
 */
package sdk.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import sdk.core.base.app.ApplicationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataReaderTest {

    /**
     * Kept public and static with a public Activity constructor, because only its class name
     * reaches MetaDataReader.
     */
    public static class UserPlugin {
        final Activity activity;

        public UserPlugin(Activity activity) {
            this.activity = activity;
        }
    }

    public static class AppProxy implements ApplicationListener {
        /**
         * Static so that the test can see what onProxyAttachBaseContext received on an instance
         * the test never holds.
         */
        static Context attached;

        @Override
        public void onProxyAttachBaseContext(Context base) {
            attached = base;
        }

        @Override
        public void onProxyCreate(Application application) {
        }
    }

    @Test
    public void pluginsAndApplicationProxyAreMadeFromTheManifestMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("ysd_sdk_user", UserPlugin.class.getName());
        meta.putString("ysd_sdk_application", AppProxy.class.getName());
        // Set before the activity is built and before either reader runs, so both see these
        // entries.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        UserPlugin user = (UserPlugin) MetaDataReader.getInstance().getPlugin(activity, 1);
        assertSame(activity, user.activity);
        assertNull(MetaDataReader.getInstance().getPlugin(activity, 2));

        List<ApplicationListener> proxies = new ArrayList<>();
        AppListenerLoader.load(app, proxies);
        // load appends to the list it is given. Exactly one listener comes from the single
        // ysd_sdk_application entry.
        assertEquals(1, proxies.size());
        assertSame(app, AppProxy.attached);
    }
}
