/*
 * Declares the set of operations that the game shell expects from a platform SDK layer. It covers
 * lifecycle hooks, application setup, login and logout, payment, ads, product and price
 * configuration, and a few UI actions. Every method is abstract except onAppCreate, so a subclass
 * such as PlatformImpl must supply all of the rest.
 */
package com.mivivan.webgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivivan.myappcsjs.update.PlatformCallback;

import java.util.HashMap;

import org.json.JSONObject;

import app.sdk.core.ads.callback.AdListener;
import game.sdk.core.callback.PayCallback;

public abstract class PlatformBase {

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Hands over the Activity and the PlatformCallback that results are reported through. In
     * PlatformImpl this also starts the SDK, so it must come before any call that reports through
     * the callback.
     */
    public abstract void initialize(Activity activity, PlatformCallback callback);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void logout();

    public abstract void onNewIntent(Intent intent);

    public abstract void setProductIds(HashMap<String, Integer> productIds);

    public abstract void onReset();

    public abstract void areaSelect(String params);

    public abstract void onDestroy();

    /**
     * In PlatformImpl, payInfo is a JSON string, and the outcome is reported through the
     * PlatformCallback given to initialize.
     */
    public abstract void pay(String function, String payInfo, PayCallback callback);

    public abstract void onResume();

    public abstract void showRewardVideo();

    public abstract void preloadProducts();

    public abstract void openUri(Activity activity, String uri);

    public abstract void closeUserCenter();

    public abstract void showMessage(String params);

    public abstract void showPlayStoreScoreUi(Activity activity);

    public abstract void login();

    public abstract void setLoginHost(String host);

    public abstract void onBackPressed();

    public abstract void setAdListener(AdListener listener);

    public abstract void onStop();

    public abstract void setOrders(JSONObject params);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void initSdk();

    public abstract void sendEmail(String params);

    public abstract void bindActivity(Activity activity);

    public abstract void setPriceTable(HashMap<String, Integer> priceTable);

    /**
     * PlatformImpl forwards this to the SDK's initApplication, and attachApplication to the SDK's
     * init.
     */
    public abstract void initApplication(Application application);

    public abstract void loadSysSubscribe();

    public abstract void attachApplication(Application application, Context context);

    public abstract void onLowMemory();

    public abstract void setAuditStatus(String auditStatus);

    public abstract void uploadEvent(String s);

    /**
     * The only concrete method here. Its default does nothing, and PlatformImpl does not override
     * it.
     */
    public void onAppCreate() {
    }
}
