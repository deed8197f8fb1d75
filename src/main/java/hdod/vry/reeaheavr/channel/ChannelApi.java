package hdod.vry.reeaheavr.channel;

import android.app.Activity;

import hdod.vry.reeaheavr.SdkListener;

/**
 * Actions a channel implements; PluginChecks reports logout and the account centre as
 * unsupported for any instance.
 */
public interface ChannelApi {

    void login();

    void logout();

    void uploadEvent(String event);

    void openUri(Activity activity, String uri);

    void deleteAccount();

    void loadSysSubscribe();

    void exit(SdkListener listener);

    void closeUserCenter();

    void showPlayStoreScoreUi(Activity activity);

    void areaSelect(String areaInfo);

    boolean isSupportLogout();

    boolean showAccountCenter();

    boolean isSupportAccountCenter();
}
