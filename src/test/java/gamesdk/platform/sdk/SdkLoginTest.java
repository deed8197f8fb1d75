package gamesdk.platform.sdk;

import static gamesdk.platform.sdk.SdkRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import game.sdk.core.config.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
