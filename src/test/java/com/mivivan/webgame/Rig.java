/*
 * Builds the fixture that ShellRun and ShellTest drive: a StandIn HttpServer, AppConfig settings
 * that are either empty or loaded from appinfo.properties and rewritten to the server's port, and
 * a launched BaseActivity. From the activity it keeps the GameWebView and its WebViewClient. Call
 * the constructor first and then launch(), because launch uses base and the running server. The
 * static helpers then feed URLs to the client, drain the main Looper and wait on the download
 * executor. The caller owns the server and must stop it.
 */
package com.mivivan.webgame;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.mivivan.myappcsjs.config.AppConfig;
import com.mivivan.myappcsjs.resource.ResourceCacheManager;
import com.mivivan.sdk.utils.AssetUtils;
import com.mivivan.webgame.Util.GameResManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.sdk.core.tracking.DeepLinkManager;
import com.elvolio.channel.YsdAbSdkWrap;
import game.sdk.core.ad.RewardVideoManager;
import gamesdk.core.client.proxy.ProxyManager;
import gamesdk.core.internal.facade.SdkFacade;
import gamesdk.platform.sdk.SdkRig;
import standin.LoginServerApi;
import standin.StandIn;

/** The stand-in server, the settings pointed at it, the launcher, and the page's part in a run. */
class Rig {
    HttpServer server;
    /**
     * The root URL with the port actually bound and a trailing slash. launch strips the slash for
     * the SDK hosts, so a base ending ':40123/' gives hosts ending ':40123'.
     */
    String base;
    BaseActivity activity;
    /**
     * The first child of the content view, cast to GameWebView. launch throws ClassCastException
     * if the layout puts anything else first.
     */
    GameWebView web;
    WebViewClient client;

    /** Starts the stand-in; with fill set, loads the shipped settings pointed at its port. */
    Rig(int port, boolean fill) throws IOException {
        // ShellTest passes 0. base reads the port back from the bound address, so it is right
        // whichever port was actually bound.
        server = StandIn.start(port);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Clearing first drops settings left by an earlier test in the same JVM. With fill false
        // the settings stay empty and loaded is false; ShellTest's first test shows the settings
        // are present after launch in that case.
        AppConfig.settings.clear();
        AppConfig.loaded = fill;
        if (fill) {
            AppConfig.settings.putAll(AssetUtils.readProperties(RuntimeEnvironment.getApplication(), "appinfo.properties"));
            // Rewrites every value containing ':8765/' so that URLs such as game_url reach this
            // server. Values without that text are left unchanged.
            AppConfig.settings.replaceAll((k, v) -> v.replace(":8765/", ":" + server.getAddress().getPort() + "/"));
        }
    }

    /**
     * Starts the launcher and waits for the bundled resources to be unpacked. The SDK (already
     * attached by the Application) is pointed at the stand-in, and its singletons start afresh.
     */
    Rig launch() {
        // ResourceCacheManager sets its folders once per process; each test has its own.
        ReflectionHelpers.setStaticField(ResourceCacheManager.class, "fileVersions", null);
        // Everything up to the activity build must happen before BaseActivity is created, so that
        // the SDK it starts already sees the new hosts and empty singletons.
        SdkRig.reset();
        LoginServerApi.reset();
        // The SDK hosts take base without its trailing slash, while the login host below keeps it.
        SdkFacade.getInstance().getAppConfig().put("YXD_HOST", base.substring(0, base.length() - 1));
        SdkFacade.getInstance().getAppConfig().put("YXD_SECOND_HOST", base.substring(0, base.length() - 1));
        ProxyManager.getInstance().setLoginHost(base);
        // A null token makes every launch start logged out.
        ProxyManager.getInstance().setToken(null);
        // ReflectionHelpers throws if any of these classes has no static field named instance.
        for (Class<?> c : new Class<?>[]{PlatformImpl.class, YsdAbSdkWrap.class, RewardVideoManager.class, DeepLinkManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // setup() runs create, start and resume, so the GameWebView exists before the lookups
        // below.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        web = (GameWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(web).getWebViewClient();
        // Blocks until the stored unzipType reads "1". Without this wait, tests would race the
        // unpacking of the bundled zip.
        SdkRig.await(() -> "1".equals(GameResManager.getGameVer(activity, "unzipType")));
        return this;
    }

    /**
     * A null result means the client neither served the URL from the app nor refused it. ShellRun
     * reports that as queued for download.
     */
    WebResourceResponse intercept(String url) {
        return client.shouldInterceptRequest(web, url);
    }

    /** Runs what the page's bridge calls posted to the launcher's Handler. */
    static void idle() {
        // Only the main Looper is drained; downloads on ResourceCacheManager.executor need
        // awaitDownloads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until count more resource downloads have ended. */
    static void awaitDownloads(long doneBefore, int count) {
        // Counts completed tasks, so a failed download counts as well. Read doneBefore before
        // making the requests, or tasks that finish quickly go uncounted.
        SdkRig.await(() -> ResourceCacheManager.executor.getCompletedTaskCount() >= doneBefore + count);
    }

    /**
     * A main-frame GET with no headers, used to hand a failed page's URL to onReceivedError.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
