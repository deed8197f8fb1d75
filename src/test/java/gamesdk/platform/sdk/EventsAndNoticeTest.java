/*
 * Drives the SDK through SdkRig and checks three things: what reaches the Facebook and Firebase
 * loggers, what reaches the role-event endpoints recorded by EventApi, and how NoticeLoader
 * handles a good answer, an HTML page, an unknown kind and a stopped server. Each section clears
 * the logged events first so that it sees only its own. Each test builds its own SdkRig, and
 * tearDown stops it.
 */
package gamesdk.platform.sdk;

import static gamesdk.platform.sdk.SdkRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivivan.sdk.utils.AssetUtils;

import game.sdk.core.config.GameConfig;
import gamesdk.core.internal.facade.SdkFacade;
import gamesdk.core.internal.tracking.EventTracker;
import sdk.internal.core.notice.NoticeLoader;
import sdk.internal.core.pay.PayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.EventApi;

/** Analytics (Facebook, Firebase, the role-event endpoints) and notices. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndNoticeTest {
    SdkRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
    }

    static void clearLogs() {
        AppEventsLogger.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
    }

    /** "name:value" of each event the stand-in SDK logged, value being the given parameter. */
    static List<String> facebook(String param) {
        List<String> out = new ArrayList<>();
        for (AppEventsLogger.LoggedEvent e : AppEventsLogger.getLoggedEvents()) {
            // A missing parameter and a missing parameter map both print null, so a login without
            // a registration method gives login:null.
            out.add(e.name + ":" + (e.parameters == null ? null : e.parameters.get(param)));
        }
        return out;
    }

    static List<String> firebase(String param) {
        List<String> out = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) {
            out.add(e.name + ":" + (e.params == null ? null : e.params.get(param)));
        }
        return out;
    }

    static void purchase(SdkRig rig, String roleId) {
        PayInfo pay = new PayInfo();
        // The amount is in cents: 1999 is reported as a value of 19.99.
        pay.setAmount(1999);
        pay.setProductId("gems_100");
        pay.setRoleId(roleId);
        EventTracker.getInstance().purchase(rig.activity, pay.toEventJson());
    }

    @Test
    public void loginRegistrationCustomEventAndPurchasesReachFacebookFirebaseAndTheServer() throws Exception {
        rig = new SdkRig();
        clearLogs();
        // The new Facebook account yields a login event and a registration event with facebook as
        // its method, in that order.
        rig.loginWith("main_facebook_login");
        assertEquals(Arrays.asList("login:null", AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION + ":facebook"),
                facebook(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD));
        assertEquals(Arrays.asList("login:null", "sign_up:facebook"), firebase(FirebaseAnalytics.Param.CONTENT));

        clearLogs();
        // event_type 3 posts to the login path with the user's yxdtoken and the role fields, all
        // arriving as strings.
        rig.sdk.uploadEvent("{\"event_type\":3,\"event_name\":\"role_login\",\"event_value\":\"r7\",\"server_id\":7,"
                + "\"server_name\":\"S7\",\"role_id\":\"r7\",\"role_name\":\"Ann\",\"role_level\":12,\"role_vip\":2}");
        await(() -> !EventApi.received().isEmpty());
        EventApi.RoleEvent sent = EventApi.received().get(0);
        assertEquals("login", sent.path);
        assertEquals(GameConfig.userInfo.get("yxdtoken"), sent.fields.get("yxdtoken"));
        assertEquals("7 S7 r7 Ann 12 2", String.join(" ", sent.fields.get("server_id"), sent.fields.get("server_name"),
                sent.fields.get("role_id"), sent.fields.get("role_name"), sent.fields.get("role_level"), sent.fields.get("role_vip")));
        assertEquals(Arrays.asList("role_login:r7"), facebook(AppEventsConstants.EVENT_PARAM_CONTENT));
        assertEquals(Arrays.asList("role_login:r7"), firebase(FirebaseAnalytics.Param.CONTENT));

        clearLogs();
        purchase(rig, "r7");
        // Two purchases by the same role give two purchase events and only one hd_first_purchase,
        // which Facebook logs without a content id. Purchases post nothing to EventApi; its only
        // entry is the role_login.
        purchase(rig, "r7");
        // Cents reported as dollars; the first purchase of a role is reported once.
        assertEquals(Arrays.asList("fb_mobile_purchase:gems_100", "hd_first_purchase:null", "fb_mobile_purchase:gems_100"),
                facebook(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals(19.99, AppEventsLogger.getLoggedEvents().get(0).valueToSum, 1e-9);
        assertEquals(Arrays.asList("purchase:gems_100", "hd_first_purchase:gems_100", "purchase:gems_100"),
                firebase(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals(19.99, FirebaseAnalytics.getLoggedEvents().get(0).params.getDouble(FirebaseAnalytics.Param.PRICE), 1e-9);
        assertEquals(1, EventApi.received().size());
    }

    @Test
    public void purchaseFilterDropsPurchasesAndEachRoleHasItsOwnFirstPurchase() throws Exception {
        rig = new SdkRig().init();
        clearLogs();
        // purchase_filter is read once when EventTracker loads, so the static is written directly.
        // The finally block restores it for the purchases below.
        SdkFacade.getInstance().getAppConfig().put("purchase_filter", "1");
        // As EventTracker reads it when it loads.
        ReflectionHelpers.setStaticField(EventTracker.class, "testPurchaseMode", AssetUtils.getBooleanConfig("purchase_filter"));
        try {
            purchase(rig, "r1");
            assertTrue(AppEventsLogger.getLoggedEvents().isEmpty());
            assertTrue(FirebaseAnalytics.getLoggedEvents().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(EventTracker.class, "testPurchaseMode", false);
        }
        // r1's filtered purchase was not counted, so its next one is still reported as first, and
        // r2 gets its own first purchase.
        purchase(rig, "r1");
        purchase(rig, "r2");
        assertEquals(Arrays.asList("purchase:gems_100", "hd_first_purchase:gems_100", "purchase:gems_100", "hd_first_purchase:gems_100"),
                firebase(FirebaseAnalytics.Param.ITEM_ID));
    }

    @Test
    public void roleEventsGoToTheEndpointOfTheirTypeSignedAndOthersAreNotSent() throws Exception {
        rig = new SdkRig().login();
        // Of these six events, three are sent: one to register and two to roleinfo.
        for (String event : new String[]{"{}", "{\"event_type\":1,\"role_id\":\"r1\"}", "{\"role_id\":\"r1\"}",
                "{\"event_type\":2,\"role_id\":\"r1\",\"create_time\":\"1700000000\",\"area_code\":\"eu\"}",
                "{\"event_type\":4,\"role_id\":\"r1\"}", "{\"event_type\":5,\"role_id\":\"r1\",\"area_code\":\"\"}"}) {
            rig.sdk.uploadEvent(event);
        }
        await(() -> EventApi.received().size() >= 3);
        // The short sleep gives any further sends time to arrive, so an extra event would show up
        // in the list.
        Thread.sleep(100);
        List<String> got = new ArrayList<>();
        for (EventApi.RoleEvent e : EventApi.received()) {
            Map<String, String> f = e.fields;
            got.add(e.path + " " + f.get("role_id") + " " + f.get("create_time") + " " + f.get("area_code"));
        }
        // Sorted because the requests can be handled in any order.
        got.sort(null);
        assertEquals(Arrays.asList("register r1 1700000000 eu", "roleinfo r1 null null", "roleinfo r1 null null"), got);
    }

    @Test
    public void noticeOfAKindHandsTitleAndContentAndAnUnknownKindShowsTheServersMessage() throws Exception {
        rig = new SdkRig().init();
        String[] got = new String[2];
        // The callback gives content before title, so got is filled title first to match
        // EventApi.notices.
        NoticeLoader.loadNotice(rig.activity, 2, (content, title) -> {
            got[0] = title;
            got[1] = content;
        });
        await(() -> got[0] != null);
        assertEquals(Arrays.asList(EventApi.notices.get("2")), Arrays.asList(got));

        // a proxy's page in place of the answer, naming both words, is a network error too
        rig.server.createContext("/proxy/api/game/policyinfo", x -> {
            byte[] page = "<html><body>502: no status, no data</body></html>".getBytes();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        rig.host(rig.address + "/proxy");
        NoticeLoader.loadNotice(rig.activity, 2, (content, title) -> fail());
        await(() -> SdkRig.string("core_net_error").equals(SdkRig.toast()));
        // Restores the real host before the next load.
        rig.host(rig.address);

        // For an unknown kind the server's message is shown as a toast and the callback is never
        // called.
        NoticeLoader.loadNotice(rig.activity, 9, (content, title) -> fail());
        await(() -> "no notice of kind 9".equals(SdkRig.toast()));

        rig.server.stop(0);
        // With the server stopped, the failed connection gives the same network-error toast.
        NoticeLoader.loadNotice(rig.activity, 2, (content, title) -> fail());
        await(() -> SdkRig.string("core_net_error").equals(SdkRig.toast()));
    }
}
