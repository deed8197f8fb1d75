/*
 * Static helpers that send SDK server requests through ContextRequestExecutor and report back
 * through a ResultCallback. The order and login-verify calls add the current user token from
 * ProxyManager to the end of their URL and parse into a typed response class. The ad report call
 * passes no response class and turns off the executor's dialog. sendGoogleDdlReport first waits
 * for the advertising id, then builds a report from extraParams and compUid, sends it through
 * sendDdl, and on success clears DeepLinkManager's params when compUid was given.
 */
package hdod.vry.reeaheavr.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elvolio.core.model.RequestDataDdl;
import com.elvolio.core.model.RequestDataLoginBase;
import com.elvolio.core.model.RequestDataOrderBase;
import com.elvolio.core.model.ResponseDataLoginVerify;
import com.elvolio.core.model.ResponseDataOrderBase;
import com.elvolio.core.model.ResponseResult;

import hdod.vry.reeaheavr.channel.ResultCallback;
import game.sdk.base.config.ApiUrls;
import sdk.client.core.network.request.BaseRequestExecutor;
import sdk.client.core.network.request.ContextRequestExecutor;
import sdk.core.base.util.GwLog;
import app.sdk.core.tracking.AdIdLoader;
import app.sdk.core.tracking.DeepLinkManager;
import gamesdk.core.client.proxy.ProxyManager;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequests {

    private static final String LOG_TAG = "vhve";

    public static void sendOrder(
            Context context, RequestDataOrderBase requestBody, ResultCallback callback) {
        // The token is joined to the URL with plain string concatenation, so a null token becomes
        // the text "null" in the URL.
        new ContextRequestExecutor(context, callback, ResponseDataOrderBase.class)
                .execute(
                        ApiUrls.getPayOrderUrl() + ProxyManager.getInstance().getUserToken(), requestBody,
                        1
                );
    }

    public static void sendLoginVerify(
            Context context, RequestDataLoginBase requestBody, ResultCallback callback) {
        // Same pattern as sendOrder, but the result is parsed as ResponseDataLoginVerify.
        new ContextRequestExecutor(context, callback, ResponseDataLoginVerify.class)
                .execute(
                        ApiUrls.getLoginUrl() + ProxyManager.getInstance().getUserToken(), requestBody,
                        1
                );
    }

    public static void sendDdl(Context context, RequestDataDdl ddl, ResultCallback callback) {
        // No response class is passed here, unlike the order and login calls.
        BaseRequestExecutor executor = new ContextRequestExecutor(context, callback);
        // Only this report turns the executor's dialog off; the order and login calls leave it at
        // its default.
        executor.setShowDialog(false);
        executor.execute(ApiUrls.getReportAdUrl(), ddl, 1);
    }

    public static void sendGoogleDdlReport(Context context, TreeMap extraParams, final String compUid) {

        // A null context is rejected before the lookup, since it is later cast and passed to the
        // request.
        if (context == null) {
            GwLog.info(LOG_TAG, "googleDdlReport context 未空，请检查代码");
            return;
        }

        // Everything below runs inside the loader's callback, so the report is sent only after the
        // lookup completes.
        AdIdLoader.load(
                context, advertisingId -> {
                    // A null or empty id keeps whatever device_id the caller already put in
                    // extraParams; a found id overwrites it in the caller's own map.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        GwLog.info(LOG_TAG, "谷歌广告id获取成功，替换到到 device_id");
                        extraParams.put("device_id", advertisingId);
                    }
                    // JSONObject copies the map entries at this point, so device_id must be
                    // replaced before this line to reach the report.
                    JSONObject jsonObject = new JSONObject(extraParams);
                    RequestDataDdl requestDdl =
                            new RequestDataDdl((Activity) context);
                    if (!TextUtils.isEmpty(compUid)) {
                        // The checked JSONException is rethrown unchecked, so it escapes the
                        // callback and no report is sent.
                        try {
                            jsonObject.put("comp_uid", compUid);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    requestDdl.extra_params = jsonObject.toString();
                    // gp广告渠道号
                    requestDdl.ad_plat = "3002";
                    // comp_uid is always set on the request, even when null or empty, while the
                    // JSON copy only gets it when non-empty.
                    requestDdl.comp_uid = compUid;
                    sendDdl(
                            context, requestDdl, new ResultCallback() {
                                @Override
                                public void onFailed(Throwable exception) {
                                    GwLog.info(LOG_TAG, "fbDdlResult onFailed 上传失败");
                                }

                                @Override
                                public void onSuccess(ResponseResult result) {
                                    GwLog.info(LOG_TAG, "fbDdlResult onSuccess 上传成功");
                                    // 请求成功 清理参数
                                    if (!TextUtils.isEmpty(compUid)) {
                                        DeepLinkManager.getInstance().getParams().clear();
                                    }
                                }
                            }
                    );
                }
        );
    }
}
