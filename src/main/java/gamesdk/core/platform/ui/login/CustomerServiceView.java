/*
 * Shows the customer-service contact dialog. bindViews wires the copy and back buttons, then
 * starts loadCustomerInfo, which fetches contact data on SdkFacade.executor and passes the parsed
 * "data" object to applyCustomerInfo on the UI thread. applyCustomerInfo fills in each contact's
 * text or hides its row. The copy buttons later put whatever those rows show onto the clipboard.
 * Fetch and parse failures are only logged, so the rows keep whatever text they already had.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;

import sdk.platform.app.config.ApiUrls;
import gamesdk.core.internal.facade.SdkFacade;
import game.sdk.core.model.RequestParams;
import gamesdk.platform.core.ui.base.BaseDialogController;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceView extends BaseDialogController {

    private static final String TAG = CustomerServiceView.class.getSimpleName();
    private TextView twitterText;
    private TextView fbText;
    private LinearLayout twitterLayout;
    private LinearLayout fbLayout;

    public CustomerServiceView(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    private void loadCustomerInfo() {
        final RequestParams params = new RequestParams();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking call, kept off the UI thread.
                final String result = HttpPoster.post(ApiUrls.customerInfoUrl(), params.buildSignedParams(), 3);
                LogUtils.logInfo(TAG, "getCustomerInfo. result: " + result);
                // A null or empty reply ends the fetch with only a log entry.
                if (TextUtils.isEmpty(result)) {
                    LogUtils.logError("getCustomerInfo failed. result: " + result);
                    return;
                }
                try {
                    // The response embeds JSON objects as escaped strings; unwrap them before parsing
                    String result2 = result.replace("\\", "");
                    // Example: the raw text "data":"{\"x\":1}" becomes "data":"{"x":1}" once
                    // backslashes are removed, then "data":{"x":1}" after the first quote swap,
                    // then "data":{"x":1} after the second. Removing every backslash also removes
                    // escapes inside ordinary string values.
                    String result3 = result2.replace("\"{", "{");
                    String result4 = result3.replace("}\"", "}");
                    JSONObject jsonObject = new JSONObject(result4);
                    // getJSONObject throws if "data" is missing or is not an object; that lands in
                    // the catch below and is only logged.
                    final JSONObject data = jsonObject.getJSONObject("data");
                    SdkFacade.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyCustomerInfo(data);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logError("getCustomerInfo failed. error: " + e);
                }
            }
        });
    }

    /**
     * Each contact entry is shown only when its status is 1. A missing entry, or any other status
     * (a missing status counts as 0), makes its row INVISIBLE, which still keeps the row's space
     * in the layout.
     */
    private void applyCustomerInfo(JSONObject customerInfo) {
        LogUtils.logInfo(TAG, "解析customer: " + customerInfo);
        if (customerInfo == null) {
            LogUtils.logError("获取customer失败");
            return;
        }
        JSONObject object = customerInfo.optJSONObject("Facebook");
        if (object == null) {
            LogUtils.logError("获取customerFB失败");
            fbLayout.setVisibility(View.INVISIBLE);
        } else {
            int status = object.optInt("status", 0);
            if (status == 1) {
                String msg = object.optString("msg");
                // If "msg" is absent, optString yields an empty string, so the row is visible but
                // blank.
                fbText.setText(msg);
            } else {
                fbLayout.setVisibility(View.INVISIBLE);
            }
        }
        JSONObject object2 = customerInfo.optJSONObject("Twitter");
        if (object2 == null) {
            LogUtils.logError("获取customerTwitter失败");
            twitterLayout.setVisibility(View.INVISIBLE);
        } else {
            int status2 = object2.optInt("status", 0);
            if (status2 == 1) {
                String msg2 = object2.optString("msg");
                twitterText.setText(msg2);
            } else {
                twitterLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void bindViews() {
        twitterText = (TextView) findView("yxd_customer_twitter");
        fbText = (TextView) findView("yxd_customer_fb");
        twitterLayout = (LinearLayout) findView("ll_tt");
        fbLayout = (LinearLayout) findView("ll_fb");

        View copyFbButton = findView("yxd_customer_fb_copy");
        copyFbButton.setOnClickListener(this);
        View copyTwitterButton = findView("yxd_customer_twitter_copy");
        copyTwitterButton.setOnClickListener(this);

        View backButton = findView("btn_back");
        backButton.setOnClickListener(this);
        // Called last, so every field that applyCustomerInfo touches is assigned before a reply
        // can arrive.
        loadCustomerInfo();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (findId("yxd_customer_fb_copy") == id) {
            // Copies the text the view shows at click time. Before the fetch completes, that is
            // whatever the row held initially.
            SdkHelper.copyToClipboard(activity, fbText.getText().toString());
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_copy_facebook"));
        } else if (findId("yxd_customer_twitter_copy") == id) {
            SdkHelper.copyToClipboard(activity, twitterText.getText().toString());
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_copy_twitter"));
        } else if (findId("btn_back") == id) {
            dialog.cancel();
        }

    }

    @Override
    public String getLayoutName() {
        return "yxd_customer";
    }

    @Override
    protected String getTitle() {
        return "yxd_contact_customer_service";
    }
}
