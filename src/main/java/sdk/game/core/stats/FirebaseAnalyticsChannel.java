/*
 * Implements Tracker on top of Firebase Analytics. init must run first, because it obtains the
 * FirebaseAnalytics instance that every event method uses. Each event method parses the caller's
 * JSON string into a Bundle and logs one Firebase event. purchase also logs a first-purchase event
 * once per role, tracked in shared preferences. Lifecycle callbacks are handed to the
 * TrackerDispatch defaults.
 */
package sdk.game.core.stats;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivivan.sdk.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsChannel implements Tracker {
    private static final String logTag = "vry";

    /**
     * Null until init runs. In uploadEvent and login, the resulting NullPointerException is not
     * caught.
     */
    private FirebaseAnalytics firebaseAnalytics;


    // Logs a one-time first purchase event per role, remembered in shared preferences
    private void logFirstPurchase(Context context, String roleId, String productId, double price){
        SharedPreferences sp = context.getSharedPreferences("gw_firebaseFirstPurchase",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // An empty stored value means the role has no first purchase yet. The stored value is the
        // price in whole units, for example "1.0" for 100 cents.
        String roleFirstPurchase = sp.getString(roleId, "");
        if (TextUtils.isEmpty(roleFirstPurchase)){
            edit.putString(roleId, price +"");
            edit.apply();
            edit.commit();

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT,"gwFirstPurchase");
            params.putString(FirebaseAnalytics.Param.ITEM_ID,productId);
            params.putInt(FirebaseAnalytics.Param.QUANTITY,1);
            params.putDouble(FirebaseAnalytics.Param.PRICE,price);

            // Because the price is stored before this event is logged, later purchases by the same
            // role skip this block.
            firebaseAnalytics.logEvent("hd_first_purchase",params);
            edit.clear();
        }
    }

    @Override
    public void uploadEvent(Context context, String jsonStr) {
        try {
            // optString returns an empty string for a missing key, so a missing event_name or
            // event_value is logged as empty rather than failing.
            JSONObject extrasJson =  new JSONObject(jsonStr);
            String event_name = extrasJson.optString("event_name");
            String event_value = extrasJson.optString("event_value");

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT,event_value);
            firebaseAnalytics.logEvent(event_name,params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    @Override
    public void purchase(Context context, String jsonStr) {
        LogUtils.logInfo(logTag,"firebase purchase 事件  jsonStr: " + jsonStr);
        try {
            JSONObject jsonObject  = new JSONObject(jsonStr);
            // getString throws when role_id, price or product_id is missing; the broad catch then
            // drops both the purchase event and the first-purchase check.
            String role_id = jsonObject.getString("role_id");

            String price = jsonObject.getString("price");

            String product_id = jsonObject.getString("product_id");
            // price is given in cents
            double amount_float = Integer.parseInt(price) *0.01;

            LogUtils.logInfo(logTag,"金额amount_float : " + amount_float);
            Bundle params = new Bundle();
            // The currency is always reported as USD, whatever the source of the price.
            params.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
            params.putString(FirebaseAnalytics.Param.ITEM_ID,product_id);
            params.putInt(FirebaseAnalytics.Param.QUANTITY,1);
            params.putDouble(FirebaseAnalytics.Param.PRICE,amount_float);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE,params);

            logFirstPurchase(context, role_id,product_id,amount_float);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerAccount(Context context, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing platform key throws, and the sign-up event is not logged.
            String platform = jsonObject.getString("platform");
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT,platform);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Context context, String userId) {
        // userId is ignored, so the event carries no parameters.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,null);
    }


    /**
     * Lifecycle hooks add nothing of their own; each one passes this tracker to the matching
     * TrackerDispatch default.
     */
    @Override
    public void onResume(Context context) {
        TrackerDispatch.defaultOnResume(this,context);
    }

    @Override
    public void onStart(Context context) {
       TrackerDispatch.defaultOnStart(this,context);
    }

    @Override
    public void onStop(Context context) {
        TrackerDispatch.defaultOnStop(this, context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        TrackerDispatch.defaultApplicationCreate(this,application);
    }

    @Override
    public void onPause(Context context) {
        TrackerDispatch.defaultOnPause(this,context);
    }
}
