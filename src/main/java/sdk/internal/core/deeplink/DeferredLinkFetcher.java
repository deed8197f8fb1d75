/*
 * Asks the Facebook SDK once for deferred app link data and, if any arrives, passes its target URI
 * to the SDK facade inside a map under the key "fbddl".
 */
package sdk.internal.core.deeplink;

import android.content.Context;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.mivivan.sdk.utils.LogUtils;

import gamesdk.core.internal.facade.SdkFacade;

import java.util.TreeMap;

public class DeferredLinkFetcher {
    private static final String TAG = "reeaheavr";

    public static void fetchDeferredLink(Context context) {
        LogUtils.logInfo("FBDeepLink", "deferredDeepLinking");
        AppLinkData.fetchDeferredAppLinkData(context,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        LogUtils.logInfo(TAG, "fb深度链接回调 onDeferredAppLinkDataFetched appLinkData：" + appLinkData);
                        // A null result means no deferred link was found, so the facade is
                        // notified only when link data exists.
                        if (appLinkData != null) {
                            Uri targetUrl = appLinkData.getTargetUri();
                            LogUtils.logInfo(TAG, "targetUri ：" + targetUrl);
                            // The map holds a single entry and is sent through notifyFbDdlResult.
                            TreeMap map = new TreeMap();
                            map.put("fbddl", targetUrl.toString());
                            SdkFacade.getInstance().notifyFbDdlResult(map);
                        }
                    }
                });
    }
}
