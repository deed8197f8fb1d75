/*
 * Drives the SDK's update prompt under Robolectric. Each test sets the update version, URL type
 * and URL that PlatformApi.gameSettings hands back, runs initialize with dev mode off, and then
 * accepts the prompt and checks what was started. offer and agree are the shared steps. A fresh
 * SdkRig is built before each test and stopped after it, and url is derived from that rig's
 * address, so it can only be set in start. Type 1 starts the URL as an activity, type 3 aims the
 * same intent at the app's own package, and type 2 hands the URL to DownloadManager.
 */
package gamesdk.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mivivan.myappcsjs.Util.ApkUpdateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformApi;

/** The SDK's update prompt, offered by init data. */
@RunWith(RobolectricTestRunner.class)
public class SdkUpdateTest {
    private SdkRig rig;
    private String url;

    @Before
    public void start() throws Exception {
        rig = new SdkRig();
        url = rig.address + "/game.apk";
    }

    @After
    public void stop() {
        rig.stop();
    }

    /** init (not in dev mode, as in production) with the server naming a version; the prompt, if any. */
    private AlertDialog offer(String version, String type) {
        // These settings feed the init response. rig.told is cleared so that the await below only
        // sees callbacks from this init.
        PlatformApi.gameSettings.put("update_version", version);
        PlatformApi.gameSettings.put("url_type", type);
        PlatformApi.gameSettings.put("update_url", url);
        rig.told.clear();
        rig.sdk.initialize(PlatformApi.APP_ID, PlatformApi.APP_KEY, "pkg", false, rig);
        // Waits for either outcome: a prompt when an update is offered, or a callback to the game
        // when init goes on as usual. In the second case getLatestAlertDialog is null, and offer
        // returns that null.
        SdkRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || !rig.told.isEmpty());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean agree(AlertDialog prompt) {
        // agree is true when SdkRig.exits sees an exit from the click, as with types 1 and 3,
        // where the activity also finishes. Type 2 gives false. Idling the main looper runs
        // whatever the click posted.
        return SdkRig.exits(() -> {
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void anEqualVersionInitsAsUsualANewerOneOpensTheUpdateUrl() {
        // An equal version gives no prompt, and init reports code 10005 to the game. "1.0.0" is
        // treated like "1.0", so trailing zero parts don't make a version newer.
        assertNull(offer("1.0", "1"));
        assertEquals("[init 10005]", rig.told.toString());
        assertNull(offer("1.0.0", "1"));

        // a part added to an equal version is newer
        assertTrue(agree(offer("1.0.1", "1")));
        assertEquals(url, shadowOf(rig.activity).getNextStartedActivity().getDataString());
        assertTrue(rig.activity.isFinishing());
    }

    @Test
    public void typeThreeOpensTheUrlInTheStore() {
        // SdkRig.installed makes this package-scoped view intent resolvable before the prompt is
        // accepted. Type 3 then starts an intent whose data and package the asserts below compare
        // with it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(rig.activity.getPackageName());
        SdkRig.installed(store, rig.activity.getPackageName());

        assertTrue(agree(offer("2.0", "3")));
        Intent opened = shadowOf(rig.activity).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        assertEquals(rig.activity.getPackageName(), opened.getPackage());
    }

    @Test
    public void typeTwoDownloadsAndTheFinishedDownloadIsInstalled() {
        // Type 2 doesn't exit. Instead it queues a DownloadManager request whose id is kept in
        // ApkUpdateReceiver.downloadId, and that request's URI is the update URL.
        assertFalse(agree(offer("1.1", "2")));
        DownloadManager downloads = (DownloadManager) rig.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(ApkUpdateReceiver.downloadId);
        assertEquals(url, shadowOf(request).getUri().toString());

        // Completing that download starts an install activity typed with the APK MIME type.
        assertTrue(SdkRig.completeDownload(rig.activity));
        Intent install = shadowOf(rig.activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the shell's receiver hears the same completion, and leaves the install to the first
        SdkRig.exits(() -> new ApkUpdateReceiver(rig.activity).onReceive(rig.activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        assertNull(shadowOf(rig.activity).getNextStartedActivity());
    }
}
