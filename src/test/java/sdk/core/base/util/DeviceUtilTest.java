/*
 * Checks that DeviceUtil.showToast, called from a worker thread, still shows a toast.
 * SdkBootstrap.start runs first, and the worker is joined. The main looper is then idled so that
 * whatever the worker posted to it runs before ShadowToast is read.
 */
package sdk.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import sdk.core.base.util.boot.SdkBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void messageFromAWorkerThreadIsShownAsAToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkBootstrap.start(app);
        Thread worker = new Thread(() -> DeviceUtil.showToast(app, "network error"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("network error", ((TextView) toast.getView()).getText().toString());
    }
}
