/*
 * Fetches a policy or notice text of a given kind from the server and shows it through a dialog
 * callback. A loading indicator is shown, the signed POST runs on the facade's shared executor,
 * and the indicator is dismissed from that worker thread. The response is then parsed on the UI
 * thread. On success the title and content go to the callback; otherwise the server message or a
 * network error is shown.
 */
package sdk.internal.core.notice;

import android.app.Activity;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.SdkHelper;

import game.sdk.core.callback.DialogCallback;
import sdk.platform.app.config.ApiUrls;
import gamesdk.core.internal.facade.SdkFacade;
import game.sdk.core.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLoader {

    private static final String TAG = "reeaheavr";

    /**
     * kind is sent as its decimal string, so kind 2 becomes the parameter "2". The params are
     * built on the calling thread before the worker starts.
     */
    public static void loadNotice(final Activity activity, final int kind, final DialogCallback callback) {
        final RequestParams params = new RequestParams();
        params.putParam("kind", kind + "");

        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.policyInfoUrl();
                final String response = HttpPoster.post(url, params.buildSignedParams(),1);
                // The loading indicator is dismissed before parsing, so it closes on failure as
                // well as on success.
                SdkFacade.getInstance().dismissLoading();

                // Parsing and the callback run on the UI thread, because the callback and the
                // message helpers may touch views.
                SdkFacade.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logInfo(TAG, "result:" + response);

                        // A null body, one lacking either key, or one that is not JSON is reported as
                        // a network error, and the callback is then never called.
                        if (null != response && response.contains("status") &&response.contains("data")) {
                            //解析返回数据
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.optString("message");

                                // optJSONObject yields null when "data" is missing or is not an
                                // object; that case takes the message branch instead of calling
                                // the callback.
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                int status = jsonObject.optInt("status");
                                if (status == 0 && dataObj!=null) {
                                    String title = dataObj.optString("Title");
                                    String content = dataObj.optString("Content");
                                    // The argument order is content first, then title.
                                    callback.onNotice(content, title);
                                } else {
                                    // optString returns an empty string when "message" is absent,
                                    // so the text dispatched may be empty.
                                    SdkHelper.dispatchMessage(msg);
                                }
                            } catch (JSONException e) {
                                SdkHelper.reportNetError(activity);
                            }
                        } else {
                            SdkHelper.reportNetError(activity);
                        }
                    }
                });
            }
        });


    }
}
