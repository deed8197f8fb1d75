package hdod.vry.reeaheavr.channel;

import android.app.Activity;

import hdod.vry.reeaheavr.SdkListener;

/**
 * Actions a channel implements; PluginChecks reports login, pay and area select as disabled for
 * any instance.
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

    void areaSelect(String debugInfo);
}
