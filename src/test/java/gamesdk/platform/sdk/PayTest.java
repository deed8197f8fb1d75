/*
 * Exercises the SDK's payment path from end to end under Robolectric. Each test logs in through
 * SdkRig with the pay modes the server returns, calls pay, and reads the game's answers from told.
 * PayApi shows which orders reached the server and with what fields, and BillingClient shows which
 * purchase tokens were consumed or acknowledged. The tests cover Google Play purchases, product
 * preload, the floating chooser and its web page, subscriptions that a later login queries again,
 * and GWC orders. setUp and tearDown clear the static Firebase events, the chooser singleton and
 * the rig, so no state carries from one test into the next.
 */
package gamesdk.platform.sdk;

import static gamesdk.platform.sdk.SdkRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivivan.sdk.utils.SdkHelper;

import game.sdk.core.callback.PayCallback;
import game.sdk.core.ui.dialog.WebDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sdk.game.core.pay.ui.FloatingPayWindow;
import sdk.internal.core.pay.GooglePayManager;
import sdk.internal.core.pay.PayInfo;
import standin.PayApi;
import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Stays null until start runs, which is why tearDown checks it.
     */
    SdkRig rig;
    /** What the game's pay callback was told: "ok …" or "fail …". */
    final List<String> told = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The logged-event list is class-level, and purchaseEvent returns the first PURCHASE it
        // finds, so events left by an earlier test would be read instead.
        FirebaseAnalytics.clearLoggedEvents();
    }

    @After
    public void tearDown() {
        // The chooser is a singleton and outlives the test, so a window left open would still be
        // attached when the next test starts.
        FloatingPayWindow.getInstance().dismiss();
        // Null when start was never called or SdkRig's constructor threw.
        if (rig != null) {
            rig.stop();
        }
    }

    /** Logged in through the SDK with the pay modes the server hands out. */
    void start(String payModes) throws Exception {
        rig = new SdkRig();
        // Set after new SdkRig(), whose reset() calls PlatformApi.reset(), and before the login
        // that follows.
        PlatformApi.payModes = payModes;
        rig.loginWith("main_facebook_login");
    }

    /**
     * Amounts are in minor units: with USD, 199 is reported as a price of 1.99 and 1999 is shown
     * as "$19.99". "Gem pack" is checked on the chooser, and the role id is blanked by one test to
     * get a refusal.
     */
    static PayInfo info(String productId, String currency, int amount) {
        PayInfo p = new PayInfo();
        p.setCpOrderId("cp-1");
        p.setProductId(productId);
        p.setProductName("Gem pack");
        p.setAmount(amount);
        p.setCurrency(currency);
        p.setServerId(3);
        p.setRoleId("role-9");
        return p;
    }

    void pay(PayInfo p) {
        // Tests pay several times in a row, so the double-tap guards are cleared first to keep the
        // new call from counting as a repeat.
        SdkRig.advance();
        rig.sdk.pay(rig.activity, p, new PayCallback() {
            @Override
            public void onPayFail(String message) {
                // Answers are stored with an "ok " or "fail " prefix and the SDK's message, so a
                // test compares one string, for example "fail user canceled".
                told.add("fail " + message);
            }

            @Override
            public void onPaySuccess(String message) {
                told.add("ok " + message);
            }
        });
    }

    /** Pays and waits for the game's answer. */
    String payAndWait(PayInfo p) {
        // Remembering the size first makes the returned answer the one added by this call. In the
        // first test the second call sees before = 1 and returns told.get(1).
        int before = told.size();
        pay(p);
        await(() -> told.size() > before);
        return told.get(before);
    }

    /**
     * Returns null when nothing was logged, and the caller then fails on event.params.
     */
    static FirebaseAnalytics.LoggedEvent purchaseEvent() {
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) {
            if (FirebaseAnalytics.Event.PURCHASE.equals(e.name)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void googlePlayUnpaidFailsAndPaidIsVerifiedConsumedAndReported() throws Exception {
        start("22");
        // No purchase is staged, so the billing flow ends as a cancel.
        assertEquals("fail user canceled", payAndWait(info("gems.100", "USD", 199)));
        // Even the cancelled attempt left one order on the server, marked with subscribe "0".
        assertEquals(1, PayApi.orders().size());
        assertEquals("0", PayApi.orders().get(0).get("subscribe"));

        // Stages a purchased state for the next billing flow, so the second pay of the same item
        // succeeds.
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        assertEquals("ok success", payAndWait(info("gems.100", "USD", 199)));
        Map<String, String> order = PayApi.orders().get(1);
        assertEquals("1", order.get("paid"));
        List<String> consumed = BillingClient.getConsumedTokens();
        assertEquals(1, consumed.size());
        // The single consumed token starts with the product id and a dot, which ties it to the
        // gems.100 purchase.
        assertTrue(consumed.get(0).startsWith("gems.100."));
        FirebaseAnalytics.LoggedEvent event = purchaseEvent();
        assertEquals("gems.100", event.params.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The 199 minor units of the order come back as a price of 1.99.
        assertEquals(1.99, event.params.getDouble(FirebaseAnalytics.Param.PRICE), 1e-9);
    }

    @Test
    public void preloadQueriesProductDetailsAndInvalidInfoIsRefusedBeforeAnyOrder() throws Exception {
        start("22");
        // The private cache is read by reflection and emptied, so the expected count of 3 covers
        // only this preload: two in-app ids plus one subscription.
        Map<String, ProductDetails> cache = ReflectionHelpers.getField(GooglePayManager.getInstance(), "productDetailsCache");
        cache.clear();
        rig.sdk.preloadProduct(Arrays.asList("gems.100", "gems.500"), Collections.singletonList("vip.month"));
        await(() -> cache.size() == 3);
        assertEquals(BillingClient.ProductType.SUBS, cache.get("vip.month").getProductType());
        assertEquals(BillingClient.ProductType.INAPP, cache.get("gems.500").getProductType());

        // A blank role id and a zero amount are each refused with the same message. Neither
        // reaches the server, so the order list stays empty.
        PayInfo noRole = info("gems.100", "USD", 199);
        noRole.setRoleId("");
        assertEquals("fail 参数异常", payAndWait(noRole));
        assertEquals("fail 参数异常", payAndWait(info("gems.100", "USD", 0)));
        assertTrue(PayApi.orders().isEmpty());
    }

    /** The chooser's view, once it is on screen. */
    View chooser() {
        // The view is read by reflection. A non-null parent shows the window is attached, which
        // here means the chooser is on screen.
        View w = ReflectionHelpers.getField(FloatingPayWindow.getInstance(), "contentView");
        assertTrue(w.getParent() != null);
        return w;
    }

    @Test
    public void chooserShowsAmountAndProductThenRunsGoogleOrTheXlaWebPageOrCloses() throws Exception {
        // Unlike the "22" used elsewhere, these modes make pay open the chooser instead of going
        // straight to Google Play.
        start("22,35");
        pay(info("gems.100", "USD", 1999));
        View w = chooser();
        assertEquals("$19.99", ((TextView) w.findViewById(SdkRig.id("tv_amount"))).getText().toString());
        assertEquals("Gem pack", ((TextView) w.findViewById(SdkRig.id("tv_product_name"))).getText().toString());
        assertEquals(View.GONE, w.findViewById(SdkRig.id("main_aba_p")).getVisibility());
        // The label is compared with SdkHelper's decoding of a Base64 constant rather than with a
        // literal.
        assertEquals(new String(SdkHelper.base64Decode("eHNvbGxhIHBheQ==")),
                ((TextView) w.findViewById(SdkRig.id("tv_xso"))).getText().toString());
        assertTrue(((BitmapDrawable) ((ImageView) w.findViewById(SdkRig.id("iv_xso_icon"))).getDrawable()).getBitmap() != null);
        // Google's button closes the chooser and runs billing with nothing staged, so the game
        // hears a cancel.
        w.findViewById(SdkRig.id("main_google_pay")).performClick();
        await(() -> !told.isEmpty());
        assertNull(w.getParent());
        assertEquals("fail user canceled", told.get(0));
        assertEquals("0", PayApi.orders().get(0).get("subscribe"));

        pay(info("gems.100", "USD", 1999));
        // The other button creates an order without a subscribe field and loads the server's pay
        // page for that order id in a WebDialog.
        chooser().findViewById(SdkRig.id("main_xso_p")).performClick();
        await(() -> SdkRig.dialog() instanceof WebDialog && SdkRig.dialog().isShowing());
        WebDialog web = (WebDialog) SdkRig.dialog();
        Map<String, String> order = PayApi.orders().get(1);
        assertNull(order.get("subscribe"));
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("/pay/page?order_id=" + order.get("order_id")));
        // Sending the page to the CONTINUE_SUCCESS address with the order id closes the dialog.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
                PayApi.CONTINUE_SUCCESS + "?order_id=" + order.get("order_id"));
        assertFalse(web.isShowing());

        pay(info("gems.100", "USD", 1999));
        View again = chooser();
        again.findViewById(SdkRig.id("ib_close_top")).performClick();
        // The condition is already true, so this only idles the main looper once to let the close
        // run.
        SdkRig.await(() -> true);
        assertNull(again.getParent());
        // Closing created no third order. told still holds only the Google cancel, so the web
        // page's success gave the game no answer either.
        assertEquals(2, PayApi.orders().size());
        assertEquals(1, told.size());
    }

    @Test
    public void subscriptionIsOrderedAndAcknowledgedAndLoginRequeriesPurchases() throws Exception {
        start("22");
        PayInfo vip = info("vip.subscribe.month", "USD", 499);
        // With a subscribe value set, the order is sent with subscribe "1", and the purchase is
        // acknowledged rather than consumed.
        vip.setSubscribe("12");
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        assertEquals("ok success", payAndWait(vip));
        assertEquals("1", PayApi.orders().get(0).get("subscribe"));
        assertEquals(1, BillingClient.getAcknowledgedTokens().size());
        assertTrue(BillingClient.getConsumedTokens().isEmpty());

        // A purchase whose receipt cannot reach the server stays unconsumed …
        BillingClient.setNextPurchase(Purchase.PurchaseState.PURCHASED);
        pay(info("gems.100", "USD", 199));
        // The host is switched only after pay returns, so the order reaches the live server while
        // the later receipt check finds a port with nothing listening.
        rig.host(SdkRig.deadHost());
        await(() -> told.size() == 2);
        assertEquals("fail pay lose order", told.get(1));
        assertTrue(BillingClient.getConsumedTokens().isEmpty());
        // … until the next login queries the purchases again: verified and consumed, the subscription left as it is.
        rig.host(rig.address);
        SdkRig.advance();
        // The next login queries purchases again. The pending one is verified and consumed, and
        // the callback of the earlier pay finally answers. The acknowledged-token count stays at
        // 1, so the subscription is not acknowledged again.
        rig.sdk.login(info -> rig.user = info);
        await(() -> told.size() == 3);
        assertEquals("ok success", told.get(2));
        assertEquals("1", PayApi.orders().get(1).get("paid"));
        assertEquals(1, BillingClient.getConsumedTokens().size());
        assertEquals(1, BillingClient.getAcknowledgedTokens().size());

        // Opens the Play subscriptions page for this app's package, which is read back from the
        // next started activity.
        rig.sdk.loadSysSubscribe();
        SdkRig.await(() -> true);
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + rig.activity.getPackageName(),
                shadowOf(rig.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gwcIsSettledByItsOrderAndAnOrderTheServerRefusesFails() throws Exception {
        // Before billing is set up, a query of purchases is skipped rather than failing.
        new GooglePayManager().queryInAppPurchases();
        start("22");
        // No purchase is staged, yet the GWC order is paid, and the game gets GWC's own success
        // message.
        assertEquals("ok GWC币支付成功", payAndWait(info("gems.100", "GWC", 500)));
        assertEquals("1", PayApi.orders().get(0).get("paid"));
        // Clearing the server's state makes it refuse the next order. pay answers with the
        // order-creation failure, and no second order is recorded.
        PlatformApi.reset();
        assertEquals("fail 支付失败，订单创建失败", payAndWait(info("gems.100", "USD", 199)));
        assertEquals(1, PayApi.orders().size());
    }
}
