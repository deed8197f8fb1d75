/*
 * Static entry points for attaching and detaching an AdListener and for telling it about a load
 * failure, with the ad unit id and a message.
 */
package app.sdk.core.ads.callback;

public final class CallbackHelper {

    public static void attachListener(AdListener listener) {}

    public static void detachListener(AdListener listener) {}

    public static void notifyLoadFailed(AdListener listener, String adUnitId, String errorMessage) {}


}
