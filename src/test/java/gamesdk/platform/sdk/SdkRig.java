/*
 * Harness shared by the pay and login tests. The constructor starts the StandIn HTTP server on a
 * free port and clears static SDK state. It gives the app manifest meta-data with test values,
 * boots the SDK, points YXD_HOST at the server and creates an activity. init, login and loginWith
 * call the SDK and then block in await, which pumps the main looper until the AccountCallback
 * methods below or the login callback have filled told or user. Static helpers find views in shown
 * dialogs by resource name, read toasts, clear double-tap guards and trap System.exit. stop must
 * run after each test to free the port and close dialogs.
 */
package gamesdk.platform.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.mivivan.myappcsjs.Util.ApkUpdateReceiver;
import com.mivivan.myappcsjs.dialog.DownloadProgressDialog;
import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.utils.SdkHelper;
import com.sun.net.httpserver.HttpServer;

import game.sdk.core.callback.AccountCallback;
import game.sdk.core.config.GameConfig;
import game.sdk.core.floating.FloatingWindow;
import game.sdk.core.model.OrderInfo;
import gamesdk.core.internal.facade.SdkFacade;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.PrefsUtil;
import sdk.core.base.util.boot.SdkBootstrap;
import standin.EventApi;
import standin.PayApi;
import standin.PlatformApi;
import standin.StandIn;

/** The stand-in server on a free port, an activity, and the SDK started through ChannelSdk as the channel does. */
public class SdkRig implements AccountCallback {
    final HttpServer server;
    /** The stand-in's address, as YXD_HOST takes it. */
    final String address;
    final Activity activity;
    /**
     * The ChannelSdk singleton, shared by every rig in the process; this is why the constructor
     * calls reset().
     */
    final ChannelSdk sdk = ChannelSdk.getInstance();
    /** What the channel's AccountCallback was told: "init 10005", "logout 100016", "delete 100017"… */
    final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a write from the login callback on any thread is seen by await's polls on the
     * test thread.
     */
    volatile OrderInfo user;

    SdkRig() throws Exception {
        // Port 0 lets the system pick a free port, and address is built from the port actually
        // bound.
        server = StandIn.start(0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Statics are cleared before the SDK boots, so boot starts from a fresh-install state.
        reset();
        Bundle meta = new Bundle();
        // Each key is given "test-" plus its name; twitterKey, for example, becomes
        // "test-twitterKey".
        for (String key : new String[]{"com.facebook.sdk.ApplicationId", "googleOAuthClientId", "instagramAppId", "twitterKey", "twitterSecret"}) {
            meta.putString(key, "test-" + key);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The meta-data goes into the package info Robolectric keeps for the app, so later reads
        // of applicationInfo.metaData return it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SdkBootstrap.start(RuntimeEnvironment.getApplication());
        sdk.onProxyCreate(RuntimeEnvironment.getApplication());
        // Every later SDK request goes to the local server, from the activity's onCreate onward.
        host(address);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(activity);
    }

    /** The SDK as on a fresh install: no accounts on the stand-in, no saved login, no double-tap guard. */
    public static void reset() {
        // Clears the server's accounts and settings, recorded events, orders, and the staged and
        // recorded billing purchases.
        PlatformApi.reset();
        EventApi.clear();
        PayApi.reset();
        BillingClient.reset();
        advance();
        // Clearing PrefsUtil's static store drops any login saved by an earlier test.
        ReflectionHelpers.setStaticField(PrefsUtil.class, "store", null);
        // These singletons keep their state across tests, so their loading dialog, floating-window
        // setup and shown-ball flags go back to the start.
        ReflectionHelpers.setField(SdkFacade.getInstance(), "loadingDialog", null);
        ReflectionHelpers.setField(FloatingWindow.getInstance(), "initialized", false);
        ReflectionHelpers.setField(LoginFlow.getInstance(), "floatShown", false);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        GameConfig.isInitialized = false;
        // The config starts uninitialized, logged out, with no email or user, and in debug mode.
        GameConfig.isDebug = true;
        GameConfig.isLoggedIn = false;
        GameConfig.email = null;
        GameConfig.userInfo.clear();
        GameConfig.extraMap.clear();
        // Turns off use of the backup host, which the fallback test leaves on.
        SdkFacade.getInstance().setUseSecondUrl(false);
    }

    /** An address on this machine where nothing listens (a port just freed). */
    public static String deadHost() throws java.io.IOException {
        // Binds a free loopback port with a backlog of 1, reads it, and closes the socket on
        // leaving the block, so nothing listens there once the address is returned.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    void host(String host) {
        // Changes only the app config entry, so it affects requests made after this call.
        SdkFacade.getInstance().getAppConfig().put("YXD_HOST", host);
    }

    /** initialize as the channel calls it, then waits for its answer. */
    SdkRig init() {
        sdk.initialize(PlatformApi.APP_ID, PlatformApi.APP_KEY, "pkg", false, this);
        // Waits for the first entry in told, whatever init reported. On a rig that already has
        // entries, it returns at once.
        await(() -> !told.isEmpty());
        return this;
    }

    /** init, then login; returns when the game's login callback has the user. */
    SdkRig login() {
        init();
        // Returns as soon as login is called. Callers wait on user or on the login screen
        // themselves.
        sdk.login(info -> user = info);
        return this;
    }

    /** init and login through one of the login screen's buttons, agreeing to create the account. */
    SdkRig loginWith(String button) {
        login();
        // Waits for the button, taps it, confirms the account-creation prompt, and then waits for
        // the game to get the user.
        await(() -> view(button) != null);
        click(button);
        await(() -> view("tv_tips_right") != null);
        click("tv_tips_right");
        await(() -> user != null);
        return this;
    }

    /** The floating ball over the activity, found by its hint; null when it is not shown. */
    public static View ball(Activity activity) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The ball is found by its hint text, and the parent of the first match is returned as the
        // ball itself.
        activity.getWindow().getDecorView().findViewsWithText(found, "打开个人中心", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    void stop() {
        // Stops with no delay and closes every dialog still shown, so none carries into the next
        // test.
        server.stop(0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    /** Runs the main looper until the condition holds (the SDK's requests run on its own threads). */
    public static void await(BooleanSupplier done) {
        // At most 500 rounds of idling and 10 ms sleeps, about 5 s, before the test fails. The
        // condition is checked after each idle, so await(() -> true) idles the looper exactly
        // once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the job and says whether it ended in System.exit, which the update and store paths
     * call after handing over; the call is stopped so that the tests go on.
     */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable job) {
        // The previous manager is restored in finally, so the trap ends even if the job throws
        // something else.
        SecurityManager before = System.getSecurityManager();
        boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Recorded before throwing, so the result is true even when the job catches the
                // SecurityException itself.
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            job.run();
        } catch (SecurityException e) {
            // the stopped exit, if the code did not catch it itself
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }

    /** An app on the device, in the given package, that takes such an intent. */
    public static void installed(Intent intent, String packageName) {
        // Registers an app in that package, with an activity named "Main", that the package
        // manager resolves for the intent.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * Waits for ApkUpdateReceiver's progress watch to close its dialog (it runs on its own thread), marks the
     * download done and sends the completion broadcast; says whether it ended in System.exit.
     */
    public static boolean completeDownload(Activity activity) {
        // Waits until no DownloadProgressDialog is showing, meaning the receiver's watch has
        // finished.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DownloadProgressDialog && d.isShowing()));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marks the request under ApkUpdateReceiver.downloadId as successful before the broadcast
        // reads its status.
        shadowOf(shadowOf(downloads).getRequest(ApkUpdateReceiver.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast and the idle that delivers it run inside exits, so an exit from the
        // receiver is caught and reported.
        return exits(() -> {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    /** As if the SDK's 1 s guards against double taps had run out. */
    public static void advance() {
        // A zero timestamp puts the last tap far in the past, so the next tap passes each guard.
        ReflectionHelpers.setStaticField(SdkHelper.class, "lastDoubleClick", 0L);
        ReflectionHelpers.setStaticField(SdkHelper.class, "lastRepeat", 0L);
        ReflectionHelpers.setStaticField(DeviceUtil.class, "lastClickTime", 0L);
    }

    public static Dialog dialog() {
        // The latest dialog even after it is dismissed, which is why callers also check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    static int id(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Returns 0 when no id has that name.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The view, by its resource name, of the latest showing dialog that has one. */
    public static <T extends View> T view(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, skipping dismissed ones, so a view on a
        // dialog that covers another is the one found.
        for (int i = shown.size() - 1; i >= 0; i--) {
            T v = shown.get(i).isShowing() ? shown.get(i).findViewById(id(name)) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static String text(String name) {
        // Fails with a NullPointerException when no shown dialog has the view.
        return String.valueOf(((TextView) view(name)).getText());
    }

    public static void click(String name) {
        view(name).performClick();
    }

    static void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    /** Text of the latest toast (SdkHelper.dispatchMessage), once it has been shown. */
    static String toast() {
        // Idles first, so a toast posted to the main looper has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        // A toast view may itself be the TextView or may hold it under android.R.id.message.
        return String.valueOf((v instanceof TextView ? (TextView) v : (TextView) v.findViewById(android.R.id.message)).getText());
    }

    @Override
    public void deleteAccount(int statusCode, String msg) {
        // Entries read, for example, "delete 100017", as the tests compare them.
        told.add("delete " + statusCode);
    }

    @Override
    public void fbDdlResult(TreeMap tm) {
    }

    @Override
    public void googleIRResult(TreeMap tm) {
    }

    @Override
    public void initResult(int statusCode, String msg) {
        // Entries read, for example, "init 10005"; init's wait ends at the first such entry.
        told.add("init " + statusCode);
    }

    @Override
    public void logoutResult(int statusCode, String msg) {
        // Entries read, for example, "logout 100016", which the login test waits for after
        // switchAccount.
        told.add("logout " + statusCode);
    }
}
