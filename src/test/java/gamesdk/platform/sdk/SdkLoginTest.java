package gamesdk.platform.sdk;

import static gamesdk.platform.sdk.SdkRig.await;
import static gamesdk.platform.sdk.SdkRig.click;
import static gamesdk.platform.sdk.SdkRig.id;
import static gamesdk.platform.sdk.SdkRig.string;
import static gamesdk.platform.sdk.SdkRig.text;
import static gamesdk.platform.sdk.SdkRig.type;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mivivan.sdk.utils.LocalUserStore;

import game.sdk.core.config.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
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
        PlatformApi.gameSettings.put("login_twitter", "0");
        rig.login();
        await(() -> SdkRig.dialog() != null && SdkRig.dialog().isShowing());
        assertEquals(View.VISIBLE, SdkRig.view("main_google_login").getVisibility());
        assertEquals(View.VISIBLE, SdkRig.view("main_facebook_login").getVisibility());
        assertEquals(View.GONE, SdkRig.view("main_twitter_login").getVisibility());
    }

    @Test
    public void facebookLoginCreatesTheAccountOnConsentThenQuickLoginUsesTheSavedToken() throws Exception {
        rig = new SdkRig();
        rig.login();
        await(() -> SdkRig.dialog() != null && SdkRig.dialog().isShowing());
        SdkRig.click("main_facebook_login");
        await(() -> SdkRig.view("tv_tips_right") != null);
        SdkRig.click("tv_tips_right");
        await(() -> rig.user != null);
        String uid = rig.user.uid;
        assertEquals(GameConfig.userInfo.get("yxdtoken"), rig.user.serverId);
        assertTrue(GameConfig.isLoggedIn);

        GameConfig.isLoggedIn = false;
        rig.user = null;
        SdkRig.advance();
        rig.sdk.login(info -> rig.user = info);
        await(() -> rig.user != null);
        assertEquals(uid, rig.user.uid);
    }

    @Test
    public void emailRegisterRefusesBadFieldsThenLogsInWithTheCode() throws Exception {
        rig = new SdkRig();
        rig.login();
        await(() -> SdkRig.dialog() != null && SdkRig.dialog().isShowing());
        click("main_email_login");
        click("yxd_to_create_account");
        click("yxd_register_btn");
        assertEquals(string("yxd_email_null"), SdkRig.toast());
        type("yxd_edit_email", "ann@example.com");
        click("yxd_register_btn");
        assertEquals(string("yxd_code_null"), SdkRig.toast());
        click("yxd_register_code_btn");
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
        await(() -> SdkRig.view("yxd_play_game") != null);
        assertEquals("Ann", text("yxd_register_email_name"));
        click("yxd_play_game");
        await(() -> rig.user != null);
        assertEquals("Ann", GameConfig.userInfo.get("nick_name"));
    }

    @Test
    public void emailLoginOffersSavedAccountsAndResetsThePassword() throws Exception {
        rig = new SdkRig();
        rig.login();
        await(() -> SdkRig.dialog() != null && SdkRig.dialog().isShowing());
        // an account made earlier on this device (register as the previous test does)
        click("main_email_login");
        click("yxd_to_create_account");
        type("yxd_edit_email", "bob@example.com");
        click("yxd_register_code_btn");
        await(() -> PlatformApi.issuedCode("register", "bob@example.com") != null);
        type("yxd_register_edit_code", PlatformApi.issuedCode("register", "bob@example.com"));
        type("yxd_edit_account_name", "Bob");
        type("yxd_edit_password", "secret1");
        type("yxd_again_edit_password", "secret1");
        click("yxd_email_check");
        click("yxd_register_btn");
        await(() -> SdkRig.view("yxd_play_game") != null);
        click("yxd_play_game");
        await(() -> rig.user != null);

        rig.sdk.switchAccount();
        await(() -> rig.told.contains("logout 100016") && SdkRig.view("main_email_login") != null);
        click("main_email_login");
        assertEquals("bob@example.com", text("yxd_edit_email"));
        click("yxd_tv_divider");
        click("tv_forgot_pass");
        type("yxd_edit_email", "bob@example.com");
        click("yxd_register_code_btn");
        await(() -> PlatformApi.issuedCode("password_reset", "bob@example.com") != null);
        type("yxd_register_edit_code", PlatformApi.issuedCode("password_reset", "bob@example.com"));
        type("yxd_edit_password", "secret9");
        type("yxd_again_edit_password", "secret9");
        click("yxd_register_btn");
        await(() -> SdkRig.view("yxd_play_game") != null);
        assertEquals(string("yxd_update_password_success"), text("yxd_register_success_title"));
        click("yxd_play_game");

        // the login form: the saved list, a refused blank password, the old password, the new one
        click("yxd_account_login_data");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        type("yxd_login_edit_password", "");
        click("yxd_login_btn");
        assertEquals(string("enterYouPW"), SdkRig.toast());
        type("yxd_login_edit_password", "secret1");
        rig.user = null;
        click("yxd_login_btn");
        await(() -> "wrong email or password".equals(SdkRig.toast()));
        type("yxd_login_edit_password", "secret9");
        click("yxd_login_btn");
        await(() -> rig.user != null);
        list.getAdapter().getView(0, null, list).findViewById(id("iv_delUserAccount")).performClick();
        assertNull(LocalUserStore.loadUserItems(rig.activity));
    }

    @Test
    public void initFillsTheConfigAndTurnsOnTheLoginMethods() throws Exception {
        rig = new SdkRig();
        PlatformApi.gameSettings.put("login_twitter", "0");
        rig.init();
        assertEquals("[init 10005]", rig.told.toString());
        assertTrue(GameConfig.isSandbox);
        assertTrue(GameConfig.floatEnabled);
        assertEquals("1", GameConfig.modeFlag);
        assertEquals("0", GameConfig.stateIdle);
        assertEquals(PlatformApi.APP_ID, GameConfig.extraMap.get("app_id"));
    }
}
