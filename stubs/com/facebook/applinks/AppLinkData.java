// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The deferred link is handed out once, on the main looper: null unless a test has set one.
 */
public class AppLinkData {
    private static volatile Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Test hook: the next fetch answers with this target (null: no deferred link). */
    public static void setDeferredLink(Uri targetUri) {
        deferredTargetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        final Uri target = deferredTargetUri;
        deferredTargetUri = null;
        // Answers on the main looper, where Facebook's answers on a background thread after a
        // server call.
        new Handler(Looper.getMainLooper()).post(() ->
                completionHandler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target)));
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    @Override
    public String toString() {
        return "AppLinkData{" + targetUri + "}";
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
