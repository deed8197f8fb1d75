/*
 * Resolves an advertising ID for a caller through a listener callback. It uses a cached value when
 * one exists; otherwise it fetches on a background thread and caches the outcome, including a
 * sentinel for failure.
 */
package app.sdk.core.tracking;

import android.content.Context;
import android.text.TextUtils;

import hdod.vry.reeaheavr.channel.ReportListener;
import sdk.core.base.util.GwLog;
import sdk.core.base.util.PrefsUtil;

/**
 * 广告ID加载器
 */
public class AdIdLoader {

   private static final String TAG = "vhve";

    /**
     * On the cached path the listener runs on the caller's thread. After a fetch it runs on the
     * new worker thread, so callers must not assume either thread.
     */
    public static void load(Context context, ReportListener reportListener) {
        String aid = PrefsUtil.getAid(context);
        if (!TextUtils.isEmpty(aid)) {
            GwLog.info(TAG, "广告缓存ID:" + aid);
            // The sentinel cached after a failed or empty fetch is reported as null and returns
            // early, so a failed lookup is not retried on later calls.
            if ("unknow_adid".equals(aid)) {
                reportListener.onResult(null);
            } else {
                reportListener.onResult(aid);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = null;
                try {
                    adId = AdIdFetcher.from(context).fetch();
                    GwLog.info(TAG, "广告ID:" + adId);
                    if (!TextUtils.isEmpty(adId)) {
                        PrefsUtil.setAid(context, adId);
                    } else {
                        PrefsUtil.setAid(context, "unknow_adid");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GwLog.info(TAG, "异常，此手机广告ID无法获取");
                    PrefsUtil.setAid(context, "unknow_adid");
                }
                // If the fetch throws, adId is still null here. An empty fetch result is passed on
                // as the empty string, not as null.
                reportListener.onResult(adId);
            }
        }).start();

    }
}
