/*
 * Plays one scripted session in order and prints each step with a [run] prefix instead of
 * asserting. Resource requests go through Rig.intercept. Each bridge call is followed by a Looper
 * drain, and the page's answer is read from the WebView's last evaluated script. The order
 * matters: resBaseUrl and codeCfg come before the resource requests, the downloads are awaited
 * before main.js is asked for again, and login comes before the SDK screens are clicked. Its only
 * checks are the awaits, which fail or hang if an expected step never happens.
 */
package com.mivivan.webgame;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import com.mivivan.myappcsjs.config.AppConfig;
import com.mivivan.myappcsjs.resource.ResourceCacheManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gamesdk.platform.sdk.SdkRig;
import sdk.core.base.util.GwLog;
import standin.StandIn;

/**
 * The start command (README): {@code mvn -q test -Dtest=ShellRun}. It starts the stand-in server
 * on the port of the shipped settings and the launcher under Robolectric, whose WebView runs no
 * page, so the page's part is played here: the engine's requests through GameWebView's client and
 * the page's calls to the bridge. Its name keeps it out of the plain {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRun {
    private Rig rig;

    @Test
    public void run() throws IOException {
        Properties shipped = new Properties();
        // The relative path means the run must start in the module directory.
        shipped.load(new FileInputStream("src/main/assets/appinfo.properties"));
        // Turns on the server's and the game's logging and sends Robolectric's Log output to
        // stdout, so that output interleaves with the [run] lines.
        StandIn.verbose = true;
        GwLog.gameLogEnabled = true;
        ShadowLog.stream = System.out;
        // Rig is built with fill false, so the launcher loads the settings itself. Only the port
        // is taken from the shipped file.
        rig = new Rig(URI.create(shipped.getProperty("base_url")).getPort(), false).launch();
        say("settings loaded: " + AppConfig.settings);
        say("the WebView loads " + shadowOf(rig.web).getLastLoadedUrl());

        // The page (assets release-1.0/index.html) and what its script asks for.
        request(AppConfig.settings.get("game_url"));
        // The first argument is the callback name, as getClipboardTxt("paste") answering
        // paste(...) in ShellTest shows; empty means none.
        call("resBaseUrl", () -> rig.web.jsBridge.resBaseUrl("", rig.base));
        call("codeCfg", () -> rig.web.jsBridge.codeCfg("", "[\"" + rig.base + "client/release-1.0/main.js\",\""
                + rig.base + "proto/1/preload.ss\",\"" + rig.base + "proto/1/data.ss\"]"));
        // Read before the six requests so that awaitDownloads counts only the downloads they
        // start.
        long done = ResourceCacheManager.executor.getCompletedTaskCount();
        for (String path : new String[] {"client/release-1.0/main.js", "proto/1/preload.ss", "proto/1/data.ss",
                "res/ui/title.json", "res/lang/en.json", "webp/res/ui/bg.webp"}) {
            request(rig.base + path);
        }
        // Five of the six are expected to download. title.json is served from the unpacked zip, as
        // ShellTest checks.
        Rig.awaitDownloads(done, 5);
        // Asked for again after its download, main.js should now be served by the app.
        request(rig.base + "client/release-1.0/main.js");

        // What main.js calls.
        call("md5ResCfg", () -> rig.web.jsBridge.md5ResCfg("", "{\"main.js\":\"1\",\"data.ss\":\"1\",\"preload.ss\":\"1\"}"));
        call("getGameVersion", () -> rig.web.jsBridge.getGameVersion("onGameVersion"));
        call("curLanguage", () -> rig.web.jsBridge.curLanguage("onLanguage", null));
        call("gameDebugLog", () -> rig.web.jsBridge.gameDebugLog("", "main.js loaded"));

        // The SDK started with the launcher (its init answer is in the log); the page logs in, and
        // the player picks Facebook on the SDK's login screen and agrees to a new game account.
        call("login", () -> rig.web.jsBridge.login("onLogin", ""));
        // The SDK screens appear asynchronously, so each click waits first for its view, which
        // SdkRig finds by resource name.
        SdkRig.await(() -> SdkRig.view("main_facebook_login") != null);
        say("the SDK shows its login screen; the player taps Facebook, then agrees to create an account");
        SdkRig.click("main_facebook_login");
        SdkRig.await(() -> SdkRig.view("tv_tips_right") != null);
        SdkRig.click("tv_tips_right");
        // String.valueOf turns null into "null", so startsWith does not throw before any script
        // has been evaluated.
        SdkRig.await(() -> String.valueOf(shadowOf(rig.web).getLastEvaluatedJavascript()).startsWith("onLogin("));
        say("the login server verified it; the page was answered: " + shadowOf(rig.web).getLastEvaluatedJavascript());

        // The game page fails to load: the backup line is loaded.
        rig.client.onReceivedError(rig.web, Rig.request(AppConfig.settings.get("game_url")), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        say("after a load error the WebView loads " + shadowOf(rig.web).getLastLoadedUrl());
        rig.server.stop(0);
    }

    private void request(String url) {
        // Any non-null response counts as served by the app.
        say((rig.intercept(url) == null ? "queued for download: " : "served by the app: ") + url);
    }

    private void call(String name, Runnable bridgeCall) {
        // The answer is printed only when the call changed the last evaluated script. An answer
        // identical to the previous script is printed as no answer.
        String before = shadowOf(rig.web).getLastEvaluatedJavascript();
        bridgeCall.run();
        // Bridge methods post their work to the main Looper, so nothing is answered until it is
        // drained.
        Rig.idle();
        String after = shadowOf(rig.web).getLastEvaluatedJavascript();
        say("page called native." + name + (after == null || after.equals(before) ? "" : "; answered: " + after));
    }

    private static void say(String line) {
        System.out.println("[run] " + line);
    }
}
