/*
 * Sends role events to the game's own backend as signed HTTP posts. uploadEvent parses a JSON
 * string, picks a URL from event_type, and passes the role fields to postEvent. postEvent builds a
 * sorted parameter map with app and token values from GameConfig, signs it with the app key, and
 * posts it on SdkFacade.executor, off the calling thread. Every other callback only logs or
 * forwards to the no-op TrackerDispatch defaults.
 */
package sdk.game.core.stats;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.GameConfig;
import gamesdk.core.internal.facade.SdkFacade;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YxdTracker implements Tracker {

    @Override
    public void onResume(Context context) {
        TrackerDispatch.defaultOnResume(this, context);
    }

    @Override
    public void onStart(Context context) {
        TrackerDispatch.defaultOnStart(this, context);
    }

    @Override
    public void uploadEvent(Context context, String jsonStr) {
        // Null or empty input is ignored; a string that is not JSON throws and is caught below.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try{
            JSONObject object = new JSONObject(jsonStr);
            if(object.length() == 0){
                Log.e("GWSDK", "YxdEvent uploadEvent failed, param is empty.");
                return;
            }

            // Missing numeric fields default to 0, and missing text fields default to null.
            int type = object.optInt("event_type", 0);
            int server_id = object.optInt("server_id", 0);
            int level = object.optInt("role_level", 0);
            int vip = object.optInt("role_vip", 0);
            String roleId = object.optString("role_id", null);
            String roleName = object.optString("role_name", null);
            String createTime = object.optString("create_time", null);
            String area_code = object.optString("area_code", null);
            String server_name = object.optString("server_name", null);

            String url = null;
            // Event types 2 and 3 go to the role register and role login URLs, and types 4 and 5
            // both go to the role info URL; any other type, including the default 0, leaves url
            // null, so nothing is posted.
            switch (type) {
                case 2:
                    url = ApiUrls.roleRegisterUrl();
                    break;
                case 3:
                    url = ApiUrls.roleLoginUrl();
                    break;
                case 4:
                case 5:
                    url = ApiUrls.roleInfoUrl();
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(url)) {
                postEvent(url, server_id, level, vip, roleId, roleName, createTime, area_code, server_name);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void postEvent(final String url, int server_id,
                           int level, int vip, String roleId, String roleName,
                           String createTime, String area_code, String server_name) {
        // TreeMap keeps the keys in sorted order, so buildSign sees them alphabetically whatever
        // order they were put in.
        final TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("app_id", GameConfig.userMap.get("app_id"));
        params.put("yxdtoken", GameConfig.userInfo.get("yxdtoken"));
        params.put("server_id", String.valueOf(server_id));
        params.put("server_name", server_name);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", String.valueOf(level));
        params.put("role_vip", String.valueOf(vip));
        // Timestamp in milliseconds at build time, included among the signed fields.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // create_time and area_code are left out entirely when empty rather than sent blank.
        if (!TextUtils.isEmpty(createTime)) {
            params.put("create_time", createTime);
        }
        if (!TextUtils.isEmpty(area_code)) {
            params.put("area_code", area_code);
        }
        // Computed last so that it is built from all the other parameters; changing any entry
        // after this line would leave the sign stale.
        params.put("sign", SdkHelper.buildSign(params, GameConfig.userMap.get("app_key")));

        // The post runs on the shared executor, so uploadEvent returns before the request
        // completes, and the request's outcome is not seen here.
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPoster.post(url, params, 1);
            }
        });
    }

    @Override
    public void init(Context context) {

        LogUtils.logInfo("YxdEvent,  init:");

    }

    @Override
    public void onPause(Context context) {
        TrackerDispatch.defaultOnPause(this, context);
    }

    @Override
    public void registerAccount(Context context, String jsonStr) {
        TrackerDispatch.defaultRegisterAccount(this, context, jsonStr);
    }

    @Override
    public void onStop(Context context) {
        TrackerDispatch.defaultOnStop(this, context);
    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void login(Context context, String userId) {
        TrackerDispatch.defaultLogin(this, context, userId);
    }

    @Override
    public void purchase(Context context, String jsonStr){
        TrackerDispatch.defaultPurchase(this, context, jsonStr);
    }
}
