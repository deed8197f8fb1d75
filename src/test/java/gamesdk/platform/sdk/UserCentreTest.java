/*
 * Walks the floating ball's user centre, the SDK's exit box and its web dialog under Robolectric.
 * SdkRig's static helpers find views by resource name, type into them, click them and read their
 * text. Each test builds its own rig, one logged in through the main_facebook_login view and one
 * only initialized, and tearDown stops it. The first test chains email binding, customer service,
 * back-key folding and logout through the same ball, so each step starts from the menu state the
 * previous one left behind.
 */
package gamesdk.platform.sdk;

import static gamesdk.platform.sdk.SdkRig.await;
import static gamesdk.platform.sdk.SdkRig.click;
import static gamesdk.platform.sdk.SdkRig.id;
import static gamesdk.platform.sdk.SdkRig.string;
import static gamesdk.platform.sdk.SdkRig.text;
import static gamesdk.platform.sdk.SdkRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import game.sdk.core.config.GameConfig;
import game.sdk.core.floating.FloatingWindow;
import game.sdk.core.ui.dialog.FloatExitBox;
import game.sdk.core.ui.dialog.WebDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    SdkRig rig;

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Taps the floating ball, then the menu's button. */
    void menu(String button) {
        await(() -> SdkRig.ball(rig.activity) != null);
        SdkRig.ball(rig.activity).performClick();
        // The menu's buttons are looked up from the root view of FloatingWindow's logo view, where
        // the opened menu lives, not from the activity.
        FloatingWindow.getInstance().getLogoView().getRootView().findViewById(id(button)).performClick();
    }

    @Test
    public void floatingBallBindsEmailShowsCustomerServiceAndLogsOut() throws Exception {
        rig = new SdkRig().loginWith("main_facebook_login");
        menu("yxd_float_logo_email");
        await(() -> SdkRig.view("yxd_bind_btn") != null);
        type("yxd_bind_edit_email", "cat@example.com");
        click("yxd_bind_code_btn");
        // The code that PlatformApi issued for bind_email to this address is read back and typed
        // in, so no mail is needed.
        await(() -> PlatformApi.issuedCode("bind_email", "cat@example.com") != null);
        type("yxd_bind_edit_code", PlatformApi.issuedCode("bind_email", "cat@example.com"));
        click("yxd_bind_btn");
        // The success dialog reuses yxd_bind_success_title. Opening the email item again after
        // binding shows that same layout, titled for the bound email and showing the address,
        // instead of the bind form.
        await(() -> SdkRig.view("yxd_confirm") != null);
        assertEquals(string("yxd_success"), text("yxd_bind_success_title"));
        click("yxd_confirm");
        menu("yxd_float_logo_email");
        await(() -> SdkRig.view("yxd_confirm") != null);
        assertEquals(string("yxd_bind_email_title"), text("yxd_bind_success_title"));
        assertEquals("cat@example.com", text("yxd_bind_email_msg"));
        click("yxd_confirm");

        menu("yxd_float_logo_customer");
        // The copied clipboard text is compared with this view's text, so the wait lasts until it
        // has been filled.
        await(() -> SdkRig.view("yxd_customer_fb") != null && !text("yxd_customer_fb").isEmpty());
        click("yxd_customer_fb_copy");
        ClipboardManager clip = (ClipboardManager) rig.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text("yxd_customer_fb"), String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
        assertEquals(string("yxd_copy_facebook"), SdkRig.toast());
        click("btn_back");

        // Back on the open menu folds it back to the ball.
        SdkRig.ball(rig.activity).performClick();
        // While the menu is open the ball view is gone, so SdkRig.ball gives null.
        assertNull(SdkRig.ball(rig.activity));
        View open = FloatingWindow.getInstance().getLogoView().getRootView();
        open.layout(0, 0, 1, 1); // as its window would; a key reaches only a laid-out view
        open.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> SdkRig.ball(rig.activity) != null);

        menu("yxd_float_logo_logout");
        // Logout reports code 100016 to the game and brings back the email login view. The later
        // asserts show it also clears GameConfig.isLoggedIn and removes the ball.
        await(() -> rig.told.contains("logout 100016") && SdkRig.view("main_email_login") != null);
        assertFalse(GameConfig.isLoggedIn);
        assertNull(SdkRig.ball(rig.activity));
    }

    @Test
    public void exitBoxAndWebDialog() throws Exception {
        rig = new SdkRig().init();
        rig.sdk.onExit();
        // The box's floatView is read by reflection to reach its message and buttons.
        View box = ReflectionHelpers.getField(FloatExitBox.getInstance(), "floatView");
        assertEquals(string("yxd_exit_game"), ((TextView) box.findViewById(id("yxd_exit_message"))).getText().toString());
        box.findViewById(id("yxd_exit_cancel")).performClick();
        // Cancel detaches the box's view from its parent, which closes it without exiting.
        assertNull(box.getParent());

        // showWebView opens a WebDialog with the title in tv_title and loads the URL in its
        // webView, which the web view shadow records.
        rig.sdk.showWebView(rig.activity, "https://help.example/faq", "FAQ");
        await(() -> SdkRig.dialog() instanceof WebDialog);
        WebDialog web = (WebDialog) SdkRig.dialog();
        assertEquals("FAQ", text("tv_title"));
        assertEquals("https://help.example/faq", shadowOf(web.webView).getLastLoadedUrl());
    }
}
