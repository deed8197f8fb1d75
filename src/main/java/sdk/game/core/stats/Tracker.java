package sdk.game.core.stats;

import android.app.Application;
import android.content.Context;

/**
 * One analytics channel. TrackerManager calls each method on every registered channel.
 */
public interface Tracker {

    void init(Context context);

    void onResume(Context context);

    void onStart(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onApplicationCreate(Application application);

    void purchase(Context context, String jsonStr);

    /**
     * Receives the event as a JSON object string, and both channels parse it that way.
     */
    void uploadEvent(Context context, String jsonStr);

    void registerAccount(Context context, String jsonStr);

    void login(Context context, String userId);

}
