/*
 * Reports purchases, registrations, logins and custom events to Facebook App Events through an
 * AppEventsLogger created in init. When the Facebook SDK is not already running, init tries to
 * start it with the app id from the manifest meta-data, and it stores the outcome in
 * notInitialized. Every reporting method returns early while that flag is set, so init must run
 * before any event is sent. Purchases also record a one-time first-purchase event per role in
 * shared preferences, while the lifecycle callbacks only forward to the no-op TrackerDispatch
 * defaults.
 */
package sdk.game.core.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;

import game.sdk.core.config.GameConfig;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTracker implements Tracker {

    /**
     * Created only in init once the SDK reports itself initialised, and null otherwise, which is
     * why every user of it checks notInitialized first.
     */
    private AppEventsLogger logger;
    /**
     * Starts true so that events are dropped until init has confirmed the SDK is running.
     */
    private boolean notInitialized = true;

    private static final String logTag = "dvheggdde";

    @Override
    public void onResume(Context context) {
        TrackerDispatch.defaultOnResume(this, context);
    }

    @Override
    public void onStart(Context context) {
        TrackerDispatch.defaultOnStart(this, context);
    }

    @Override
    public void purchase(Context context, String jsonStr) {
        LogUtils.logInfo(logTag, "Facebook purchase 事件  jsonStr: " + jsonStr);
        // The payload is logged before this check, so it appears in the log even when nothing is
        // reported.
        if (notInitialized) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws on a missing key, and parseInt below throws on a non-integer price;
            // both land in the catch, and the purchase is not reported.
            String roleId = jsonObject.getString("role_id");
            String amount = jsonObject.getString("price");
            // 上报美元
            String productId = jsonObject.getString("product_id");
            String currencyUnit = "USD";
            // The price is in hundredths: "499" gives 499 * 0.01 = 4.99 as a double, and it is
            // always reported as USD whatever the order's currency.
            double amount_float = Integer.parseInt(amount) * 0.01;

            LogUtils.logInfo(logTag, "金额amount_float : " + amount_float);
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyUnit);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
            params.putDouble("VALUE", amount_float);

            logger.logPurchase(BigDecimal.valueOf(amount_float), Currency.getInstance(currencyUnit), params);
            // Runs after the purchase event, so a role's first purchase produces both events.
            recordFirstPurchase(context,roleId,productId,amount_float);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires hd_first_purchase only when the role id has no entry yet in the gw_fbFirstPurchase
     * preferences; the stored value is the amount as text, so it is never empty, and later
     * purchases by the same role skip the event.
     */
    private void recordFirstPurchase(Context context,String role_id,String product_id,double amount){
        if (notInitialized) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("gw_fbFirstPurchase", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        String has_first = sp.getString(role_id,"");
        if (TextUtils.isEmpty(has_first)){
            et.putString(role_id,amount+"");
            et.apply();
            et.commit();
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "gwFirstPurchase");
            params.putDouble("VALUE", amount);
            logger.logEvent("hd_first_purchase", params);
        }
    }

    @Override
    public void uploadEvent(Context context, String jsonStr) {
        if (notInitialized) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString yields an empty string for a missing key, so an event without event_value
            // is still sent with an empty content parameter.
            String eventName = jsonObject.optString("event_name");
            String eventValue = jsonObject.optString("event_value");

            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, eventValue);
            logger.logEvent(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void init(Context context) {
        String facebookAppId = (String) SdkHelper.getMetaData(context, "com.facebook.sdk.ApplicationId");
        LogUtils.logInfo(logTag, "init facebookAppId: " + facebookAppId);
        // Initialises explicitly only when the SDK did not start by itself and an app id is
        // present; in that case the context must be an Activity, because it is cast to reach the
        // Application.
        if (!FacebookSdk.isInitialized()) {
            if (!TextUtils.isEmpty(facebookAppId)) {
                LogUtils.logInfo(logTag, "fb自动初始化失败，主动再初始化");
                FacebookSdk.setApplicationId(facebookAppId);
                FacebookSdk.sdkInitialize(((Activity) context).getApplication());
            }
        }
        // Reads the SDK state again after the attempt, so the flag reflects both automatic and
        // explicit initialisation.
        notInitialized = !FacebookSdk.isInitialized();
        LogUtils.logInfo("fb初始化结果： " + FacebookSdk.isInitialized());
        if (notInitialized) {
            return;
        }
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void onPause(Context context) {
        TrackerDispatch.defaultOnPause(this, context);
    }

    @Override
    public void registerAccount(Context context, String jsonStr) {
        if (notInitialized) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The "platform" field becomes the registration method; a missing field throws, and
            // the event is skipped.
            String tag = jsonObject.getString("platform");

            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, tag);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onStop(Context context) {
        TrackerDispatch.defaultOnStop(this, context);
    }

    @Override
    public void onApplicationCreate(Application application) {

        // Runs without checking notInitialized, unlike the event methods.
        AppEventsLogger.activateApp(application);

        boolean isDebug = GameConfig.isDebug;
        // Debug logging of app events is switched on only when GameConfig.isDebug is set.
        if (isDebug) {
            FacebookSdk.setIsDebugEnabled(isDebug);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void login(Context context, String userId) {
        if (notInitialized) {
            return;
        }
        // Logs a plain "login" event; the userId argument is not sent.
        logger.logEvent("login");
    }
}
