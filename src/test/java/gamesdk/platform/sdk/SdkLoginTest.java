/*
 * Drives the SDK's login screens through SdkRig. Each test builds a rig, sometimes changes the
 * server's settings or host first, and then clicks views by resource name. It then waits on the
 * rig's told list, its user, or the latest dialog. The tests cover which buttons init turns on,
 * Facebook sign-up and quick login from the saved token, and the email register, reset and login
 * forms. They also cover the other providers' token exchange, Instagram returns without a code, a
 * failed exchange, the welcome view, floating ball and account deletion, and init's host fallback
 * and refusal. tearDown stops the server and closes every dialog.
 */
package gamesdk.platform.sdk;

import static gamesdk.platform.sdk.SdkRig.await;
import static gamesdk.platform.sdk.SdkRig.click;
import static gamesdk.platform.sdk.SdkRig.id;
import static gamesdk.platform.sdk.SdkRig.string;
import static gamesdk.platform.sdk.SdkRig.text;
import static gamesdk.platform.sdk.SdkRig.type;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivan.sdk.utils.LocalUserStore;
import com.mivivan.sdk.utils.account.AccountStore;
import com.mivivan.sdk.view.widget.WelcomeDialog;

import game.sdk.core.config.GameConfig;
import game.sdk.core.ui.dialog.LoadingDialog;
import game.sdk.core.ui.dialog.WebDialog;
import gamesdk.core.internal.facade.SdkFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    /**
     * Null until a test builds it. A constructor that throws leaves it null.
     */
    SdkRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void loginWithoutSavedTokenShowsTheMethodsInitTurnedOn() throws Exception {
        rig = new SdkRig();
        // Set after new SdkRig(), whose reset() clears PlatformApi, and before init; "0" hides the
        // Twitter button.
        PlatformApi.gameSettings.put("login_twitter", "0");
        rig.login();
        await(() -> SdkRig.dialog() != null && SdkRig.dialog().isShowing());
        assertEquals(View.VISIBLE, SdkRig.view("main_google_login").getVisibility());
        assertEquals(View.VISIBLE, SdkRig.view("main_facebook_login").getVisibility());
        assertEquals(View.GONE, SdkRig.view("main_twitter_login").getVisibility());
    }

    @Test
    public void facebookLoginCreatesTheAccountOnConsentThenQuickLoginUsesTheSavedToken() throws Exception {
        rig = new SdkRig().loginWith("main_facebook_login");
        String uid = rig.user.uid;
        // The user handed to the game carries the server token in serverId.
        assertEquals(GameConfig.userInfo.get("yxdtoken"), rig.user.serverId);
        assertTrue(GameConfig.isLoggedIn);

        // Clearing the flag and the user, and then logging in without any click, shows that the
        // saved token alone gets the same uid back.
        GameConfig.isLoggedIn = false;
        rig.user = null;
        SdkRig.advance();
        rig.sdk.login(info -> rig.user = info);
        await(() -> rig.user != null);
        assertEquals(uid, rig.user.uid);
    }

    @Test
    public void emailRegisterRefusesBadFieldsLogsInWithTheCodeThenLoginOffersTheAccountAndResetsItsPassword() throws Exception {
        rig = new SdkRig();
        rig.login();
        await(() -> SdkRig.dialog() != null && SdkRig.dialog().isShowing());
        click("main_email_login");
        click("yxd_to_create_account");
        // Each refusal is checked through its toast before the next field is filled: no email, no
        // code, passwords that differ, and policies not agreed.
        click("yxd_register_btn");
        assertEquals(string("yxd_email_null"), SdkRig.toast());
        type("yxd_edit_email", "ann@example.com");
        click("yxd_register_btn");
        assertEquals(string("yxd_code_null"), SdkRig.toast());
        click("yxd_register_code_btn");
        // The code is taken from what the server issued for the "register" purpose and this email,
        // once the request has arrived.
        await(() -> PlatformApi.issuedCode("register", "ann@example.com") != null);
        type("yxd_register_edit_code", PlatformApi.issuedCode("register", "ann@example.com"));
        type("yxd_edit_account_name", "Ann");
        type("yxd_edit_password", "secret1");
        type("yxd_again_edit_password", "secret2");
        click("yxd_register_btn");
        assertEquals(string("yxd_password_different"), SdkRig.toast());
        type("yxd_again_edit_password", "secret1");
        click("yxd_register_btn");
        assertEquals(string("yxd_agree_policies"), SdkRig.toast());
        click("yxd_email_check");
        click("yxd_register_btn");
        // The success screen shows the chosen account name, and "Play" hands the user to the game
        // with that nickname.
        await(() -> SdkRig.view("yxd_play_game") != null);
        assertEquals("Ann", text("yxd_register_email_name"));
        click("yxd_play_game");
        await(() -> rig.user != null);
        assertEquals("Ann", GameConfig.userInfo.get("nick_name"));

        // the account made here is offered on the login form; its password is reset
        rig.sdk.switchAccount();
        // switchAccount answers logout 100016 and returns to the login screen. The email form is
        // then filled with the account just made.
        await(() -> rig.told.contains("logout 100016") && SdkRig.view("main_email_login") != null);
        click("main_email_login");
        assertEquals("ann@example.com", text("yxd_edit_email"));
        // The divider and then the forgot link open the reset form. It reuses the register form's
        // fields, and its code is issued for "password_reset".
        click("yxd_tv_divider");
        click("tv_forgot_pass");
        type("yxd_edit_email", "ann@example.com");
        click("yxd_register_code_btn");
        await(() -> PlatformApi.issuedCode("password_reset", "ann@example.com") != null);
        type("yxd_register_edit_code", PlatformApi.issuedCode("password_reset", "ann@example.com"));
        type("yxd_edit_password", "secret9");
        type("yxd_again_edit_password", "secret9");
        click("yxd_register_btn");
        await(() -> SdkRig.view("yxd_play_game") != null);
        assertEquals(string("yxd_update_password_success"), text("yxd_register_success_title"));
        click("yxd_play_game");

        // the login form: the saved list, a refused blank password, the old password, the new one
        click("yxd_account_login_data");
        // The saved-accounts popup lists exactly the one account.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // A blank password is refused before any request is sent.
        type("yxd_login_edit_password", "");
        click("yxd_login_btn");
        assertEquals(string("enterYouPW"), SdkRig.toast());
        type("yxd_login_edit_password", "secret1");
        // The user is cleared so the waits below can only be met by a new login. The old password
        // is refused with the server's message.
        rig.user = null;
        click("yxd_login_btn");
        await(() -> "wrong email or password".equals(SdkRig.toast()));
        type("yxd_login_edit_password", "secret9");
        click("yxd_login_btn");
        await(() -> rig.user != null);
        // The saved account string must not contain the new password.
        assertFalse(AccountStore.getAccount(rig.activity).contains("secret9"));
        // The row's delete button removes the saved account, after which no user items remain.
        list.getAdapter().getView(0, null, list).findViewById(id("iv_delUserAccount")).performClick();
        assertNull(LocalUserStore.loadUserItems(rig.activity));
    }

    /**
     * Each sign-in's token is exchanged with the server; an unknown account is created on consent,
     * and a returning player (a fresh Twitter token, a fresh Play Games code) reaches it again.
     */
    @Test
    public void googlePlayGamesTwitterAndInstagramLoginsAreExchangedWithTheServer() throws Exception {
        rig = new SdkRig();
        rig.login();
        // Each pair is a button and the loginType it must store. Twitter and Play Games appear
        // twice to cover a returning player.
        String[][] ways = {{"main_google_login", "1"}, {"main_google_pgs_login", "5"}, {"main_twitter_login", "3"},
                {"main_instagram_login", "4"}, {"main_twitter_login", "3"}, {"main_google_pgs_login", "5"}};
        java.util.Map<String, String> users = new java.util.HashMap<>();
        for (String[] way : ways) {
            // switchAccount at the end of each round goes back to the login screen, so every round
            // waits for it.
            await(() -> SdkRig.view("main_email_login") != null);
            rig.user = null;
            click(way[0]);
            // Instagram signs in through a WebDialog. Sending it to the return address with a code
            // completes the sign-in.
            if (way[1].equals("4")) {
                WebDialog auth = (WebDialog) SdkRig.dialog();
                shadowOf(auth.webView).getWebViewClient().shouldOverrideUrlLoading(auth.webView,
                        "https://api.sdk.example/auth/instagram?code=ig-code-1");
            }
            // Only a button's first sign-in meets the account-creation prompt, which shows cancel
            // and confirm. A returning player goes straight in.
            if (!users.containsKey(way[0])) {
                await(() -> SdkRig.view("tv_tips_right") != null);
                assertEquals(string("yxd_cancel") + string("yxd_confirm"), text("tv_tips_left") + text("tv_tips_right"));
                click("tv_tips_right");
            }
            await(() -> rig.user != null);
            assertEquals(way[1], LocalUserStore.getEmailInfoValue(rig.activity, "loginType"));
            // computeIfAbsent stores the uid the first time and returns it on the repeat, so the
            // second Twitter and Play Games logins must reach the same uid.
            assertEquals(users.computeIfAbsent(way[0], w -> rig.user.uid), rig.user.uid);
            rig.sdk.switchAccount();
        }
        // Four different buttons gave four different uids: each provider's sign-in made its own
        // account.
        assertEquals(4, new java.util.HashSet<>(users.values()).size());
    }

    /** An Instagram return address without a code (no query, an empty value) fails the sign-in; the login screen stays. */
    @Test
    public void anInstagramReturnWithoutACodeLeavesTheLoginScreen() throws Exception {
        rig = new SdkRig();
        rig.login();
        // One address has no query and the other has an empty code. After both, the Instagram
        // button is still on screen.
        for (String back : new String[]{"https://api.sdk.example/auth/instagram", "https://api.sdk.example/auth/instagram?code="}) {
            await(() -> SdkRig.view("main_instagram_login") != null);
            click("main_instagram_login");
            WebDialog auth = (WebDialog) SdkRig.dialog();
            shadowOf(auth.webView).getWebViewClient().shouldOverrideUrlLoading(auth.webView, back);
        }
        assertNotNull(SdkRig.view("main_instagram_login"));
    }

    @Test
    public void aFailedExchangeTakesTheSpinnerDown() throws Exception {
        rig = new SdkRig();
        rig.login();
        await(() -> SdkRig.view("main_google_login") != null);
        // With the server stopped before the click, the exchange cannot connect. The loading
        // dialog must then be dismissed and no user handed over.
        rig.server.stop(0);
        click("main_google_login");
        await(() -> SdkRig.dialog() instanceof LoadingDialog && !SdkRig.dialog().isShowing());
        assertNull(rig.user);
    }

    @Test
    public void afterLoginTheGameGetsTheUserWithWelcomeAndBallAndCanDeleteTheAccount() throws Exception {
        rig = new SdkRig().loginWith("main_facebook_login");
        assertEquals(GameConfig.userInfo.get("user_id"), rig.user.uid);
        assertEquals(GameConfig.userInfo.get("yxdtoken"), rig.user.serverId);
        // A new account's area list reaches the game as "[]".
        assertEquals("[]", rig.user.areaList);
        View welcome = WelcomeDialog.getInstance().welcomeView;
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertTrue(String.valueOf(((TextView) welcome.findViewById(id("yxd_welcome_info"))).getText())
                .endsWith(string("yxd_welcome")));
        assertNotNull(SdkRig.ball(rig.activity));

        // The first delete answers 100017. A second delete, after the double-tap guards are
        // cleared, answers 100018.
        rig.sdk.deleteAccount();
        await(() -> rig.told.contains("delete 100017"));
        SdkRig.advance();
        rig.sdk.deleteAccount();
        await(() -> rig.told.contains("delete 100018"));
    }

    /** No answer from the platform host: init is sent once more, to the backup host. */
    @Test
    public void initFallsBackToTheBackupHostAndFillsTheConfig() throws Exception {
        rig = new SdkRig();
        // The backup host is the live server, and YXD_HOST points at a port with nothing
        // listening.
        SdkFacade.getInstance().getAppConfig().put("YXD_SECOND_HOST", rig.address);
        rig.host(SdkRig.deadHost());
        PlatformApi.gameSettings.put("login_twitter", "0");
        rig.init();
        // A single answer: init reported once, after the retry, and not once per host.
        assertEquals("[init 10005]", rig.told.toString());
        assertTrue(GameConfig.isInitialized);
        assertTrue(GameConfig.floatEnabled);
        assertEquals("1", GameConfig.loginGoogle);
        assertEquals("0", GameConfig.loginTwitter);
        assertEquals(PlatformApi.APP_ID, GameConfig.extraMap.get("app_id"));
    }

    @Test
    public void initRefusedByTheServerReports10004() throws Exception {
        rig = new SdkRig();
        // A key other than PlatformApi.APP_KEY makes the server refuse init.
        rig.sdk.initialize(PlatformApi.APP_ID, "another-key", "pkg", false, rig);
        await(() -> !rig.told.isEmpty());
        assertEquals("[init 10004]", rig.told.toString());
    }
}
