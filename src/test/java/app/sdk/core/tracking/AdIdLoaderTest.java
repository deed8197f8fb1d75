/*
 * Checks that AdIdLoader reads the advertising ID once and keeps the outcome in prefs. A failed
 * read answers null and stores "unknow_adid", and while that stays, a newly available ID is not
 * fetched. Clearing the stored value lets the next load fetch, answer and store the ID.
 */
package app.sdk.core.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import sdk.core.base.util.PrefsUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdIdLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns the callback into a future; the 5-second limit makes a callback that never comes fail
     * the test instead of hanging it.
     */
    private String load() throws Exception {
        CompletableFuture<String> id = new CompletableFuture<>();
        AdIdLoader.load(context, id::complete);
        return id.get(5, TimeUnit.SECONDS);
    }

    /**
     * The fetcher's ID is static, so it is cleared for the next test.
     */
    @After
    public void noId() {
        AdIdFetcher.setAdvertisingId(null);
    }

    @Test
    public void advertisingIdIsReadOnceAndCachedWithAMarkerWhenItFails() throws Exception {
        PrefsUtil.setAid(context, "");
        assertNull(load());
        assertEquals("unknow_adid", PrefsUtil.getAid(context));

        AdIdFetcher.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
        // The marker is stored, so load answers null without asking the fetcher.
        assertNull(load());

        PrefsUtil.setAid(context, "");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", load());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", PrefsUtil.getAid(context));
    }
}
