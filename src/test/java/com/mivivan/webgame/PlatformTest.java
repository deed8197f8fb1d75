/*
 * End-to-end tests of the launcher Activity and its WebView, driven from the page's side. Rig
 * launches the Activity against a local server. Each test calls rig.web.jsBridge methods as the
 * page would and reads the reply from the last JavaScript the WebView evaluated, in the form
 * callback(value). Outcomes are checked against what LoginServerApi, PayApi, BillingClient,
 * FirebaseAnalytics and the SDK's own log recorded. SDK state is static and carries between steps,
 * so each test's calls depend on running in order.
 */
package com.mivivan.webgame;

import static gamesdk.platform.sdk.SdkRig.await;
import static gamesdk.platform.sdk.SdkRig.click;
import static gamesdk.platform.sdk.SdkRig.installed;
import static gamesdk.platform.sdk.SdkRig.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import game.sdk.base.config.ServerConfig;
import game.sdk.base.manager.PayManager;
import game.sdk.core.config.GameConfig;
import game.sdk.core.ui.dialog.FloatExitBox;
import game.sdk.core.ui.dialog.WebDialog;
import gamesdk.core.client.handler.LoginHandler;
import gamesdk.core.internal.facade.SdkFacade;
import gamesdk.platform.sdk.SdkRig;
import sdk.core.base.util.GwLog;
import sdk.internal.core.pay.GooglePayManager;
import standin.LoginServerApi;
import standin.PayApi;
import standin.PlatformApi;

/** The launcher drives the SDK: what the page asks through the bridge and what it hears back. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * The purchase the page sends: 199 in USD for page product 1001; tests derive variants with
     * replace, dropping role_name or swapping the product id to 1002 or 1003.
     */
    private static final String PAY = "{\"money\":199,\"moneyType\":\"USD\",\"productId\":\"1001\",\"productName\":\"Gems\","
            + "\"type\":1,\"role_id\":\"r1\",\"role_level\":3,\"role_name\":\"Ann\",\"server_id\":7,\"server_name\":\"S7\"}";
    private Rig rig;

    /**
     * Turns game logging back off, stops the rig's server and dismisses any dialog still shown, so
     * the next test starts from a clean screen.
     */
    @After
    public void stop() {
        GwLog.gameLogEnabled = false;
        rig.server.stop(0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    /** The launcher started, and the player logged in from the page with Facebook (a new account). */
    private void login() throws IOException {
        rig = new Rig(0, true).launch();
        rig.web.jsBridge.login("onLogin", "");
        // await polls until the Facebook login button exists; the tip dialog's right button then
        // confirms the new account.
        await(() -> view("main_facebook_login") != null);
        click("main_facebook_login");
        await(() -> view("tv_tips_right") != null);
        click("tv_tips_right");
        await(() -> answer("onLogin") != null);
    }

    /** What the page's callback was answered last, or null when the last answer went elsewhere. */
    private String answer(String callback) {
        String js = shadowOf(rig.web).getLastEvaluatedJavascript();
        try {
            // Strips "callback(" and ")" and parses the rest as the single item of a JSON array;
            // e.g. onLogin("1") gives ["1"] and so "1". A last call to another callback gives
            // null, and text that does not parse fails the test with the script attached.
            return js == null || !js.startsWith(callback + "(") ? null
                    : new JSONArray("[" + js.substring(callback.length() + 1, js.length() - 1) + "]").getString(0);
        } catch (JSONException e) {
            throw new AssertionError(js, e);
        }
    }

    private static boolean logged(String text) {
        // Only log lines under tag GW-CSJS-CORE are searched, by substring.
        return ShadowLog.getLogsForTag("GW-CSJS-CORE").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void theSdkStartsWithTheLauncherAndThePageLogsInThroughTheLoginServer() throws Exception {
        // Enables the game log so BaseActivity's init line is written; stop disables it again.
        GwLog.gameLogEnabled = true;
        login();
        // The code a good start logs; the failing-start test waits for 17 instead.
        assertTrue(logged("BaseActivity: init 16"));
        assertEquals("cu1", new JSONObject(answer("onLogin")).getString("comp_uid"));
        // One login reached the login server, keyed by package and the user_id the SDK stored.
        assertEquals(Arrays.asList("standin-package:" + GameConfig.userInfo.get("user_id")), LoginServerApi.logins);
        // A client switch without an ad gift, a missing one and one that is not JSON let the login go on.
        new LoginHandler().initAdGift(rig.activity, "{}");
        new LoginHandler().initAdGift(rig.activity, null);
        new LoginHandler().initAdGift(rig.activity, "off");

        // The account now has areas: the page hears them and picks one; a dead one tells why.
        PlatformApi.areaList = "[{\"area_code\":\"eu\",\"login_url\":\"" + rig.base + "down\",\"cp_package_id\":\"pkg-eu\"},"
                + "{\"area_code\":\"us\",\"login_url\":\"" + rig.base + "\",\"cp_package_id\":\"pkg-us\"}]";
        SdkRig.advance();
        rig.web.jsBridge.login("onLogin", "");
        // Waits for a reply that carries the area list; index 1 is the us entry from
        // PlatformApi.areaList.
        await(() -> answer("onLogin") != null && answer("onLogin").contains("area_list"));
        assertEquals("us", new JSONObject(answer("onLogin")).getJSONArray("area_list").getJSONObject(1).getString("area_code"));
        rig.web.jsBridge.areaSelect("onArea", "{\"area_select\":\"eu\"}");
        await(() -> answer("onArea") != null);
        // eu's login_url points at the server's down path, so choosing it is answered with the
        // failure text instead of a login.
        assertEquals("网络异常", answer("onArea"));
        rig.web.jsBridge.areaSelect("onArea2", "{\"area_select\":\"us\"}");
        await(() -> answer("onArea2") != null);
        // Choosing us logs in again, now keyed by that area's cp_package_id.
        assertEquals("pkg-us:" + GameConfig.userInfo.get("user_id"), LoginServerApi.logins.get(1));
    }

    @Test
    public void anSdkThatCannotStartIsReported() throws Exception {
        GwLog.gameLogEnabled = true;
        rig = new Rig(0, true);
        // The server is stopped before launch, so the start must fail and log code 17.
        rig.server.stop(0);
        rig.launch();
        await(() -> logged("BaseActivity: init 17"));
    }

    @Test
    public void thePagePaysWithAnOrderFromTheLoginServerAndHearsTheResult() throws Exception {
        login();
        // The page's orders map its product ids to store ids: 1001 to gem_small, 1003 to gem_big.
        rig.web.jsBridge.appInfo("", "{\"appInfo\":{\"en\":\"7\"},\"orders\":{\"1001\":\"gem_small\",\"1003\":\"gem_big\"}}");
        rig.web.jsBridge.pay("onPay", PAY.replace("\"role_name\":\"Ann\",", ""));
        Rig.idle();
        // Without role_name, no order is sent to the login server.
        assertTrue(LoginServerApi.orders.isEmpty());

        SdkRig.advance();
        rig.web.jsBridge.pay("onPay", PAY.replace("1001", "1003"));
        // For 1003 the order reaches the login server, yet the page hears 10006.
        await(() -> "10006".equals(answer("onPay")));
        assertTrue(LoginServerApi.orders.get(0).contains("\"product_id\":\"1003\""));

        // A product the login server sells is paid through the store, and the page hears 10007.
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        SdkRig.advance();
        rig.web.jsBridge.pay("onPay", PAY);
        await(() -> "10007".equals(answer("onPay")));
        // The order carries amount as a number and type and server_id as strings; role_name,
        // role_level, productName and server_name are not sent.
        assertEquals("{\"product_id\":\"1001\",\"amount\":199,\"currency\":\"USD\",\"type\":\"1\",\"role_id\":\"r1\",\"server_id\":\"7\"}",
                LoginServerApi.orders.get(1));
        // The store is asked for gem_small, the id the orders map gives 1001.
        assertEquals("gem_small", PayApi.orders().get(0).get("product_id"));
        // The finished purchase is consumed once.
        assertEquals(1, BillingClient.getConsumedTokens().size());

        // A product that the login server sells but the page's orders lack: the page hears it failed.
        SdkRig.advance();
        // A new callback name, so the await cannot match a reply left over from an earlier onPay.
        rig.web.jsBridge.pay("onPay2", PAY.replace("1001", "1002"));
        await(() -> "10006".equals(answer("onPay2")));
    }

    @Test
    public void beforeTheLoginAnAreaChoiceIsIgnoredAndAnAdIsAnsweredAsNotShown() throws Exception {
        rig = new Rig(0, true).launch();
        // Clears the area list kept from earlier tests, so no area can match before login.
        ServerConfig.setAreaList(null);
        rig.web.jsBridge.areaSelect("onArea", "{\"area_select\":\"eu\"}");
        rig.web.jsBridge.SdkIncentiveAdWatch("onAd", "");
        await(() -> answer("onAd") != null);
        // Before login the ad call answers 0; after login it answers 1.
        assertEquals("0", answer("onAd"));
    }

    @Test
    public void theBridgeReachesTheSdkForAdsProductsAccountAndPages() throws Exception {
        login();
        rig.web.jsBridge.SdkIncentiveAdWatch("onAd", "");
        await(() -> answer("onAd") != null);
        assertEquals("1", answer("onAd"));

        // 2000 maps to x, which the preload is expected not to find.
        rig.web.jsBridge.appInfo("", "{\"orders\":{\"1001\":\"gem_small\",\"1002\":\"vip_subscribe\",\"2000\":\"x\"}}");
        rig.web.jsBridge.preLoadProduct("", "");
        // The SDK's product cache is read by reflection and fills in the background, hence the
        // await.
        Map<String, ?> loaded = ReflectionHelpers.getField(GooglePayManager.getInstance(), "productDetailsCache");
        await(() -> loaded.containsKey("gem_small") && loaded.containsKey("vip_subscribe"));
        assertFalse(loaded.containsKey("x"));

        // loadRechargeProto fills PayManager's productInfoCn and sendRechargeProto its
        // rechargeProto, as the asserts below read.
        rig.web.jsBridge.loadRechargeProto("", "{\"1101\":99}");
        rig.web.jsBridge.sendRechargeProto("", "{\"1102\":199}");
        // Cleared so the check below can only match this upload.
        FirebaseAnalytics.clearLoggedEvents();
        rig.web.jsBridge.uploadEvent("", "{\"event_name\":\"level_up\",\"event_value\":\"5\"}");
        // Runs queued work so the tables and the event are in place before the asserts.
        Rig.idle();
        assertEquals(new HashMap<>(Map.of("1101", 99)), PayManager.getInstance().getProductInfoCn());
        assertEquals(new HashMap<>(Map.of("1102", 199)), PayManager.getInstance().getRechargeProto());
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.name.equals("level_up")));

        rig.web.jsBridge.openFBFans("", "https://fb.example/game");
        // The page link opens in an in-app WebDialog, not a new Activity.
        await(() -> SdkRig.dialog() instanceof WebDialog);
        assertEquals("https://fb.example/game", shadowOf(((WebDialog) SdkRig.dialog()).webView).getLastLoadedUrl());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@game.example"));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + rig.activity.getPackageName()));
        // Registers an app for each intent so both resolve and can be started.
        installed(mail, "app.example");
        installed(store, "app.example");
        rig.web.jsBridge.sendEmail("", "{\"uri\":\"help@game.example\"}");
        rig.web.jsBridge.SdkAppraiseScore("");
        rig.web.jsBridge.loadSysSubscribe("");
        Rig.idle();
        // the latest first
        assertEquals("play.google.com", shadowOf(rig.activity).getNextStartedActivity().getData().getHost());
        assertEquals(store.getData(), shadowOf(rig.activity).getNextStartedActivity().getData());
        assertEquals(mail.getData(), shadowOf(rig.activity).getNextStartedActivity().getData());

        // The floating ball is up after login, and closeUserCenter takes it down.
        assertNotNull(SdkRig.ball(rig.activity));
        rig.web.jsBridge.closeUserCenter("");
        Rig.idle();
        assertNull(SdkRig.ball(rig.activity));

        // The worker's completed-task count before the deletion; the loop below waits up to 500 ×
        // 10 ms = 5 s for it to rise.
        long done = SdkFacade.executor.getCompletedTaskCount();
        rig.web.jsBridge.deleteAccount("onDelete", "");
        // Runs the one main-thread task that hands the deletion to the worker.
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (int i = 0; i < 500 && SdkFacade.executor.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
        // the SDK's worker is done, and the main thread has not run since: the WebView has no answer yet
        assertNull(answer("onDelete"));
        await(() -> answer("onDelete") != null);
        // Once the main thread runs, the deletion is answered 1.
        assertEquals("1", answer("onDelete"));
        rig.web.jsBridge.logout("onLogout", "");
        await(() -> answer("onLogout") != null);
        // Logging out clears GameConfig.isLoggedIn.
        assertFalse(GameConfig.isLoggedIn);
    }

    @Test
    public void backAsksThePageFirstAndASecondPressSoonAfterOffersToExit() throws Exception {
        rig = new Rig(0, true).launch();
        // Clears any exit box left from earlier tests, so the null check below shows the first
        // press made none.
        ReflectionHelpers.setField(FloatExitBox.getInstance(), "floatView", null);
        rig.activity.onBackPressed();
        // The first back press goes to the page as a call to backButtonEvent.
        assertEquals("javascript:backButtonEvent()", shadowOf(rig.web).getLastLoadedUrl());
        Rig.idle();
        assertNull(ReflectionHelpers.getField(FloatExitBox.getInstance(), "floatView"));
        // The page's own exit inside 2 s of that.
        rig.web.jsBridge.exitGame("");
        Rig.idle();
        View box = ReflectionHelpers.getField(FloatExitBox.getInstance(), "floatView");
        // The box is attached and shows the exit-game string.
        assertNotNull(box.getParent());
        assertEquals(rig.activity.getString(game.sdk.res.R.string.yxd_exit_game),
                ((TextView) box.findViewById(game.sdk.res.R.id.yxd_exit_message)).getText().toString());
    }

    @Test
    public void deferredLinksReachTheLoginServerWithTheAccountAfterItsVerify() throws Exception {
        // Sets the Facebook deferred link and, in Google Analytics' prefs, a second link with a
        // gclid and a timestamp stored as the raw bits of the double 1234.5678.
        AppLinkData.setDeferredLink(Uri.parse("https://game.example/promo?c=fb"));
        RuntimeEnvironment.getApplication().getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                .putString("deeplink", "https://game.example/promo?c=gg").putString("gclid", "g1")
                .putLong("timestamp", Double.doubleToRawLongBits(1234.5678)).commit();
        login();
        // Each link is reported at once, then again with the account's comp_uid once it is verified.
        await(() -> LoginServerApi.reports.stream().filter(r -> r.contains("\"comp_uid\":\"cu1\"")).count() == 2);
        Map<String, JSONObject> verified = new HashMap<>();
        // Keeps only reports that carry comp_uid, one per ad_plat, with extra_params parsed from
        // its JSON string.
        for (String report : LoginServerApi.reports) {
            JSONObject r = new JSONObject(report);
            if (r.has("comp_uid")) {
                verified.put(r.getString("ad_plat"), new JSONObject(r.getString("extra_params")));
            }
        }
        // The report for ad_plat 3001 carries the Facebook link; the one for 3002 carries the
        // Google one.
        assertEquals("https://game.example/promo?c=fb", verified.get("3001").getString("fbddl"));
        assertEquals("cu1", verified.get("3001").getString("comp_uid"));
        assertEquals("https://game.example/promo?c=gg", verified.get("3002").getString("googleddl"));
        // Expected as 1234568, which is 1234.5678 × 1000 = 1234567.8 rounded to the nearest whole.
        assertEquals("1234568", verified.get("3002").getString("timestamp"));
        assertEquals("cu1", verified.get("3002").getString("comp_uid"));
    }
}
