/*
 * Holds the user plugin loaded in init and the game's LoginResultCallback, and passes the game's
 * account calls on to the plugin. init must run first; until it does, userPlugin is null and every
 * call takes its no-plugin path. The plugin reports back through onLoginSuccess, onLoginFailed and
 * onLoginAreaInfo. Each posts to the UI thread through ProxyManager and delivers to whichever
 * callback setLoginCallback stored last. Area selection sets the login host and token on
 * ProxyManager before handing over to the plugin.
 */
package game.sdk.base.manager;

import android.app.Activity;

import hdod.vry.reeaheavr.channel.ChannelApi;
import game.sdk.base.callback.LoginResultCallback;
import hdod.vry.reeaheavr.SdkListener;
import game.sdk.base.config.ServerConfig;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.GwLog;
import sdk.core.base.util.MetaDataReader;
import com.mivivan.sdk.utils.SdkHelper;
import gamesdk.core.client.proxy.ProxyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that routes the game's login calls to the user plugin. Results go back to the game
 * through runOnUiThread.
 */
public class LoginManager {

    private static final String TAG = "vhve";
    private Activity activity;
    private ChannelApi userPlugin;
    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static LoginManager instance;
    /**
     * Serves every later result until setLoginCallback replaces it; it is never cleared.
     */
    private LoginResultCallback loginCallback;
    /**
     * "1" means under review and "0" means passed, as the setAuditStatus log states. The value is
     * only stored and returned here.
     */
    private String auditStatus = "1";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Logs on every call that finds no plugin, so repeated calls log repeatedly.
     */
    private boolean isPluginNull() {
        if (null == userPlugin) {
            GwLog.info(TAG, "userPlugin is null ");
            return true;
        }
        return false;
    }

    public void onLoginAreaInfo(final JSONObject areaInfo){
        // Posted to the UI thread so the game hears every result there, whatever thread the plugin
        // reports on. loginCallback is read when the task runs, not when it is posted.
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loginCallback) {
                    loginCallback.onResult(areaInfo);
                } else {
                    GwLog.info(TAG,"onYxdLoginAreaInfo 登录回调对象为空，请检查登录接口");
                }
            }
        });
    }


    /**
     * A missing plugin is only logged. Afterwards exit, logout and openUri fall back to local
     * handling, and the other calls do nothing.
     */
    public void init(Activity activity) {
        // A later init replaces both the stored activity and the plugin.
        this.activity = activity;
        // plugin type 1: user plugin
        userPlugin = (ChannelApi) MetaDataReader
                .getInstance().getPlugin(activity, 1);
        GwLog.info(TAG, "userPlugin:" + userPlugin);
		if (userPlugin == null) {
            GwLog.info(TAG, "userPlugin 未空，请检查配置或代码");
		}
    }

    /**
     * 退出游戏
     *
     * @param exitCallback
     */
    public void exit(final SdkListener exitCallback) {
        GwLog.info(TAG, "exit called ");
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a plugin, the game's own exit runs through onExitRequested.
                if (isPluginNull()) {
                    GwLog.info(TAG, "默认使用cp退出");
                    exitCallback.onExitRequested();
                } else {
                    userPlugin.exit(exitCallback);
                }
            }
        });

    }

    public void showPlayStoreScoreUi(Activity activity){
        GwLog.info(TAG, "showPlayStoreScoreUi");
        // Not posted to the UI thread; the plugin runs on the caller's thread, as deleteAccount,
        // loadSysSubscribe, closeUserCenter and uploadEvent also do.
        if (isPluginNull()) {
            return;
        }
        userPlugin.showPlayStoreScoreUi(activity);
    }

    /**
     * 登录失败回调
     */

    public void onLoginFailed(final int type, final String msg) {
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loginCallback) {
                    // As with success and area info, the failure is dropped with only a log when
                    // no callback has been set.
                    loginCallback.onFailure(type,msg);
                } else {
                    GwLog.info(TAG,"onLoginFailToCp  登录回调对象为空，请检查登录接口");
                }
            }
        });
    }

    public void deleteAccount() {
        GwLog.info(TAG, "deleteAccount");
        if (isPluginNull()) {
            return;
        }
        userPlugin.deleteAccount();
    }

    /**
     * 设置版本审核状态
     */
    public void setAuditStatus(String auditStatus) {
        GwLog.info(TAG, " setAuditStatus,(1:审核 ; 0:过审)  auditStatus: " + auditStatus);
        // Any string is stored without checks, and getAuditStatus returns it unchanged.
        this.auditStatus = auditStatus;
    }

    /**
     * Setting the callback starts login right away, so this is the login entry point. The
     * fast-click check in login can drop it.
     */
    public void setLoginCallback(LoginResultCallback callback) {
        // The callback is stored before login starts, so a result from the plugin finds it already
        // in place.
        this.loginCallback = callback;
        login();
    }

    public void loadSysSubscribe() {
        GwLog.info(TAG, "loadSysSubscribe");
        if (isPluginNull()) {
            return;
        }
        userPlugin.loadSysSubscribe();
    }

    /**
     * 选择区域
     *
     * @param param
     */
    public void areaSelect(String param) {

        GwLog.info(TAG, "areaSelect info： " + param);

        if (isPluginNull()) {
            return;
        }
        // If param is not valid JSON, the exception is printed and nothing changes.
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString gives "" when area_select is absent, so then only an entry with an empty
            // or missing area_code can match.
            String areaCode = jsonObject.optString("area_select");
            // The area list arrives as a JSON-array string. A null list ends the selection without
            // a log.
            String serverResult = ServerConfig.getAreaList();// 服务区域列表
            if (serverResult == null) {
                return;
            }
            // A list that is not a JSON array throws, and the catch below prints it.
            JSONArray result = new JSONArray(serverResult);
            for(int i = 0;i<result.length();i++){
                JSONObject object = result.getJSONObject(i);
                // The first matching entry wins. With no match, host, token and plugin are all
                // left untouched.
                if (areaCode.equals(object.optString("area_code"))){
                    String url = object.optString("login_url", "");
                    String packageId = object.optString("cp_package_id", "");
                    GwLog.info(TAG, "选择了区域url： " + url);
                    // An empty login_url ends the selection. Later entries are not checked.
                    if (url.isEmpty()) {
                        GwLog.info(TAG, "login_url 为空，请检查配置： ");
                        return;
                    }
                    // The trailing slash is needed because ApiUrls appends "login-server/"
                    // directly: "H/api" becomes "H/api/" and then "H/api/login-server/".
                    if (!url.endsWith("/")) {
                        url = url + "/";
                    }
                    // Host and token are set before the plugin call, so both are already in place
                    // when userPlugin.areaSelect runs. A missing cp_package_id sets the token to
                    // "".
                    ProxyManager.getInstance().setLoginHost(url);
                    ProxyManager.getInstance().setToken(packageId);
                    // The plugin receives the page's original param string, not the chosen entry.
                    userPlugin.areaSelect(param);
                    return;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeUserCenter() {
        GwLog.info(TAG, "closeUserCenter");
        if (isPluginNull()) {
            return;
        }
        userPlugin.closeUserCenter();
    }

    /**
     * Without a plugin, SdkCore.onLogout is called directly so the game still gets its logout.
     */
    public void logout(){
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GwLog.info(TAG, "logout called ");
                if (isPluginNull()) {
                    GwLog.info(TAG, "测试环境logout called ");
                    // ProxyManager.onLogout stands in for the plugin's logout, so the game still
                    // gets its result.
                    ProxyManager.getInstance().onLogout();
                } else {
                    userPlugin.logout();
                }

            }
        });

    }

    /**
     * With no plugin the URI is opened on the calling thread. Only the plugin path is posted to
     * the UI thread.
     */
    public void openUri(final Activity activity, final String url) {
        GwLog.info(TAG, "openUri url：" + url);
        if (isPluginNull()) {
            SdkHelper.openUrl(activity, url);
            return;
        }
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the activity and url are captured, so the plugin uses the values passed in
                // this call.
                userPlugin.openUri(activity, url);
            }
        });
    }

    public void uploadEvent(String info) {
        GwLog.info(TAG, "uploadEvent");

        if (isPluginNull()) {
            return;
        }
        // Null or empty events are dropped, and only after the plugin check.
        if (null == info || info.isEmpty()) {
            return;
        }
        userPlugin.uploadEvent(info);
    }

    /**
     * 登录成功回调
     *
     * @param str
     */

    public void onLoginSuccess(final String str) {
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loginCallback) {
                    loginCallback.onSuccess(str);
                } else {
                    GwLog.info(TAG,"onLoginSuccessToCp 登录回调对象为空，请检查登录接口");
                }

            }
        });

    }

    /**
     * 登录接口
     */
    public void login() {
        GwLog.info(TAG, "login called; userPlugin==" + userPlugin);
        // A repeat call inside the fast-click window is dropped without any login callback.
        if (DeviceUtil.isFastClick()) {
            GwLog.info(TAG, "isDoubleLoginClick=true");
            return;
        }

        // Posted even when already on the UI thread, so the plugin's login always runs after login
        // has returned.
        ProxyManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The plugin is read when the task runs, not when login is called.
                if (isPluginNull()) {
                    GwLog.info(TAG, " mContext is null 请检查代码");
                    return;
                }
                userPlugin.login();

            }
        });
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    /**
     * Does nothing, and the argument is ignored.
     */
    public void onReserved(String reserved) {
    }
}
