/*
 * Exercises the launcher end to end under Robolectric, with a fresh StandIn server on a free port
 * for each test. Each test launches a Rig and then calls the WebView client and the bridge
 * directly. It checks settings, loaded URLs, files written to the cache and the dialogs shown.
 * Expected file contents come from the server's copies under stubs/standin/www and are read as
 * UTF-8. Static state such as AppConfig.settings and ResourceCacheManager.executor carries over
 * between tests. Rig therefore clears the settings and resets singletons on every launch, and
 * executor counts are always read just before the requests they measure.
 */
package com.mivivan.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;

import com.mivivan.myappcsjs.Util.ApkUpdateReceiver;
import com.mivivan.myappcsjs.config.AppConfig;
import com.mivivan.myappcsjs.dialog.DownloadProgressDialog;
import com.mivivan.myappcsjs.resource.ResourceCacheManager;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.webgame.Util.GameResManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import gamesdk.platform.sdk.SdkRig;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private Rig rig;

    @After
    public void stopServer() {
        // rig stays null if a test never built one, as onlyAHigherAppVersionIsAMajorUpdate shows.
        if (rig != null) {
            rig.server.stop(0);
        }
    }

    @Test
    public void startLoadsSettingsUnpacksTheResourceZipAndLoadsTheGame() throws IOException {
        // With fill false the launcher must load the settings itself, which the first assertion
        // checks.
        rig = new Rig(0, false).launch();
        assertEquals("gameres", AppConfig.settings.get("gameResName"));
        // The bridge object must be exactly the one registered under the name native.
        assertSame(rig.web.jsBridge, shadowOf(rig.web).getJavascriptInterface("native"));
        assertEquals(AppConfig.settings.get("game_url"), shadowOf(rig.web).getLastLoadedUrl());
        // This file comes from the unpacked bundled zip, not from the server.
        assertEquals("{\"title\":\"Sample game\"}\n", read(ResourceCacheManager.getLocalResPath("ui/title.json")));
        // Both file-URL access settings must be off.
        assertFalse(rig.web.getSettings().getAllowFileAccessFromFileURLs() || rig.web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void theGamesPagesLoadInTheViewOtherPagesOpenInTheBrowser() throws IOException {
        rig = new Rig(0, true).launch();
        String page = AppConfig.settings.get("game_url") + "?server=2";
        // Both calls return true. A URL that is game_url plus a query is loaded in the same
        // WebView, and any other URL starts an activity carrying it.
        assertTrue(rig.client.shouldOverrideUrlLoading(rig.web, page));
        assertTrue(rig.client.shouldOverrideUrlLoading(rig.web, "https://ads.example/offer"));
        assertEquals(page, shadowOf(rig.web).getLastLoadedUrl());
        assertEquals("https://ads.example/offer", shadowOf(rig.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gameFilesComeFromAssetsTheUnpackedZipTheCacheOrADownload() throws IOException {
        rig = new Rig(0, true).launch();
        String main = rig.base + "client/release-1.0/main.js";
        // These calls, followed by a Looper drain, must come before intercepting. They set the
        // resource base and the code version that the gameVer check below reads.
        rig.web.jsBridge.resBaseUrl("", rig.base);
        rig.web.jsBridge.codeCfg("", "[\"" + main + "\",\"" + rig.base + "proto/1/preload.ss\",\"" + rig.base + "proto/1/data.ss\"]");
        Rig.idle();
        // game_url itself is answered from the app's copy, which must equal the server's
        // index.html.
        assertEquals(www("client/release-1.0/index.html"), text(rig.intercept(AppConfig.settings.get("game_url"))));
        assertEquals("{\"title\":\"Sample game\"}\n", text(rig.intercept(rig.base + "res/ui/title.json")));

        long done = ResourceCacheManager.executor.getCompletedTaskCount();
        // Neither file is cached yet, so intercept returns null and queues a download.
        assertNull(rig.intercept(main));
        assertNull(rig.intercept(rig.base + "res/lang/en.json"));
        Rig.awaitDownloads(done, 2);
        // gameVer is the main.js path after client/, so .../client/release-1.0/main.js gives
        // release-1.0/main.js.
        assertEquals("release-1.0/main.js", GameResManager.getGameVer(rig.activity, "gameVer"));
        assertEquals(www("client/release-1.0/main.js"), text(rig.intercept(main)));
        assertEquals(www("res/lang/en.json"), text(rig.intercept(rig.base + "res/lang/en.json")));
    }

    @Test
    public void aFailedGamePageLoadsTheBackupThenOffersARetry() throws IOException {
        rig = new Rig(0, true).launch();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // The first failure loads the backup line instead of the game page.
        rig.client.onReceivedError(rig.web, Rig.request(AppConfig.settings.get("game_url")), error);
        String second = shadowOf(rig.web).getLastLoadedUrl();
        // The t parameter is appended with &, so gameSecondUrl must already carry a query.
        assertTrue(second.startsWith(AppConfig.settings.get("gameSecondUrl") + "&t="));

        // When the backup fails too, ConnectTipDialog is shown instead of another load.
        rig.client.onReceivedError(rig.web, Rig.request(second), error);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ConnectTipDialog && tip.isShowing());
        // Agreeing must close the tip and reload exactly once; idle runs whatever was posted to
        // the main Looper.
        tip.findViewById(ResourceUtils.getId(rig.activity, "game_agree")).performClick();
        Rig.idle();
        assertFalse(tip.isShowing());
        assertEquals(1, shadowOf(rig.web).getReloadInvocations());
    }

    @Test
    public void bridgeCallsReachTheCacheAndAnswerThePage() throws IOException {
        rig = new Rig(0, true).launch();
        GameJsInterface page = rig.web.jsBridge;
        ShadowWebView shown = shadowOf(rig.web);
        // A relative resBaseUrl: URLs under base + v2/res/ map to cache paths, so v2/res/ui/a.png
        // gives ui/a.png.
        page.resBaseUrl("", "v2/");
        page.md5ResCfg("", "{\"main.js\":\"3\"}");
        // Of the two codeCfg calls, the later one sets the version whose cache status is checked
        // below. The first call's main.js is not under client/.
        page.codeCfg("", "[\"" + rig.base + "js/main.js\",\"" + rig.base + "proto/2/preload.ss\",\"" + rig.base + "proto/2/data.ss\"]");
        page.codeCfg("", "[\"" + rig.base + "client/release-2/main.js\",\"" + rig.base + "proto/2/preload.ss\",\"" + rig.base + "proto/2/data.ss\"]");
        Rig.idle();
        assertEquals("ui/a.png", ResourceCacheManager.toRelativePath(rig.base + "v2/res/ui/a.png"));
        // md5ResCfg's JSON is stored verbatim in fileJsonCfg.json, and a later call replaces it
        // whole.
        assertEquals("{\"main.js\":\"3\"}", read(ResourceCacheManager.getCachePath("fileJsonCfg.json")));
        page.md5ResCfg("", "{\"main.js\":\"3\",\"ui.js\":\"1\"}");
        Rig.idle();
        assertEquals("{\"main.js\":\"3\",\"ui.js\":\"1\"}", read(ResourceCacheManager.getCachePath("fileJsonCfg.json")));
        assertEquals(1, ResourceCacheManager.getCacheStatus("release-2/main.js"));
        // The whole cache directory must be removed, not only the files in it.
        page.clearLResCache("");
        Rig.idle();
        assertFalse(new File(ResourceCacheManager.cacheDir).exists());

        page.setClipboardTxt("", "abc");
        // The answer is the callback name applied to the quoted text, for example paste("abc").
        page.getClipboardTxt("paste");
        Rig.idle();
        assertEquals("paste(\"abc\")", shown.getLastEvaluatedJavascript());
        page.getGameVersion("version");
        Rig.idle();
        assertEquals("version(\"1.0\")", shown.getLastEvaluatedJavascript());
        // An unsupported fr is replaced: curLanguage returns en both directly and through the
        // callback, and writes en back to the settings.
        AppConfig.settings.put("curLang", "fr");
        assertEquals("en", page.curLanguage("lang", null));
        Rig.idle();
        assertEquals("lang(\"en\")", shown.getLastEvaluatedJavascript());
        assertEquals("en", AppConfig.settings.get("curLang"));
    }

    @Test
    public void otherUrlsPassThroughAndADownloadShortOfItsLengthIsDeleted() throws IOException {
        rig = new Rig(0, true).launch();
        // An API path is neither served nor queued, so the executor's task count must not change.
        long queued = ResourceCacheManager.executor.getTaskCount();
        assertNull(rig.intercept(rig.base + "api/v1.0/game/init"));
        assertEquals(queued, ResourceCacheManager.executor.getTaskCount());

        // Declares 64 bytes but sends 16 and closes, so the client receives a body shorter than
        // its length.
        rig.server.createContext("/proto/9/", exchange -> {
            exchange.sendResponseHeaders(200, 64);
            exchange.getResponseBody().write(new byte[16]);
            exchange.close();
        });
        long done = ResourceCacheManager.executor.getCompletedTaskCount();
        assertNull(rig.intercept(rig.base + "proto/9/data.ss"));
        Rig.awaitDownloads(done, 1);
        // The short file must not remain in the cache.
        assertFalse(new File(ResourceCacheManager.getCachePath("9/data.ss")).exists());
    }

    @Test
    public void onlyAHigherAppVersionIsAMajorUpdate() {
        // The result depends on order: true from 2.9 to 3.0, false the other way.
        assertTrue(GameResManager.isMajorVersionUpdate("2.9", "3.0"));
        assertFalse(GameResManager.isMajorVersionUpdate("3.0", "2.9"));
        // the app is 1.0
        assertFalse(ApkUpdateReceiver.isNewerVersion(RuntimeEnvironment.getApplication(), "1.0", true));
    }

    @Test
    public void anUpdateHandedToCheckUpdateOpensTheStoreTheBrowserOrDownloadsAndInstalls() throws IOException {
        rig = new Rig(0, true).launch();
        // The receiver is read from the activity's private apkReceiver field.
        ApkUpdateReceiver receiver = ReflectionHelpers.getField(rig.activity, "apkReceiver");
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + rig.activity.getPackageName())).setPackage("store.example");
        // Registers store.example with the market intent, so that updateType 3 naming that package
        // opens the store.
        SdkRig.installed(store, "store.example");

        // updateType 3 opens the store and 1 opens the URL in the browser; agreeTo returns true
        // for both.
        assertTrue(agreeTo(receiver, "store.example", 3));
        assertEquals(store.getData(), shadowOf(rig.activity).getNextStartedActivity().getData());
        assertTrue(agreeTo(receiver, rig.base + "game.apk", 1));
        assertEquals(rig.base + "game.apk", shadowOf(rig.activity).getNextStartedActivity().getDataString());

        // updateType 2 makes agreeTo return false and shows DownloadProgressDialog; completing the
        // download then starts the installer.
        assertFalse(agreeTo(receiver, rig.base + "game.apk", 2));
        assertTrue(SdkRig.dialog() instanceof DownloadProgressDialog);
        // Kept so that this download can be removed after the installer has started.
        long id = ApkUpdateReceiver.downloadId;
        assertTrue(SdkRig.completeDownload(rig.activity));
        assertEquals("application/vnd.android.package-archive", shadowOf(rig.activity).getNextStartedActivity().getType());
        // a download removed (cancelled) while watched: the watch ends and closes its dialog
        ApkUpdateReceiver.downloadManager.remove(id);
        // Watching a removed download must end the watch and close the dialog, which the await
        // checks.
        receiver.monitorDownload(id);
        SdkRig.await(() -> !SdkRig.dialog().isShowing());

        // the prompt's cancel closes it
        receiver.checkUpdate("{\"data\":{\"updateUrl\":\"" + rig.base + "game.apk\",\"updateType\":2}}");
        SdkRig.await(() -> SdkRig.view("game_cancel") != null);
        SdkRig.click("game_cancel");
        assertNull(SdkRig.view("game_cancel"));
    }

    /** checkUpdate with the update JSON, as its caller would hand it; then agreeing to the prompt. */
    private static boolean agreeTo(ApkUpdateReceiver receiver, String url, int type) {
        // Dismissing earlier dialogs first keeps an older prompt's game_agree from being found.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        receiver.checkUpdate("{\"data\":{\"updateUrl\":\"" + url + "\",\"updateType\":" + type + "}}");
        SdkRig.await(() -> SdkRig.view("game_agree") != null);
        // Returns SdkRig.exits for the click on game_agree; the store and browser cases expect
        // true, the download case false.
        return SdkRig.exits(() -> SdkRig.click("game_agree"));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static String www(String path) throws IOException {
        return read("stubs/standin/www/" + path);
    }

    /**
     * The response must be non-null, so only call this after intercept has served the URL.
     */
    private static String text(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
