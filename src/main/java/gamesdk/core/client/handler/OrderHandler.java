/*
 * Submits an order request to the server and routes the typed reply. A successful reply that
 * carries data goes to the subclass's onOrderSuccess; every other outcome goes to
 * ProxyManager.onPayFail with a gw code and a message. Subclasses fix T to their order response
 * type.
 */
package gamesdk.core.client.handler;

import android.content.Context;

import com.elvolio.core.model.PayParam;
import com.elvolio.core.model.RequestDataOrderBase;
import com.elvolio.core.model.ResponseDataOrderBase;
import com.elvolio.core.model.ResponseResult;

import hdod.vry.reeaheavr.channel.ResultCallback;
import hdod.vry.reeaheavr.network.ServerRequests;
import sdk.core.base.util.GwLog;
import gamesdk.core.client.proxy.ProxyManager;

public abstract class OrderHandler<T extends ResponseDataOrderBase> {

    private static final String TAG = "reeaheavr";

    public abstract void onOrderSuccess(T data);

    private void reportOrderError(PayParam payParam, String gwCode, String errMsg) {
        ProxyManager.getInstance().onPayFail(gwCode, errMsg);
    }

    public void submitOrder(final Context context, RequestDataOrderBase orderReq, final PayParam payParam) {
        ResultCallback<T> resultCallback = new ResultCallback<T>() {
            @Override
            public void onSuccess(ResponseResult<T> response) {
                GwLog.info(TAG, "onSuccess,data: " + response.data);
                // A reply marked successful but with null data is not treated as success; it falls
                // through to the code checks below like a failure.
                if (response.success() && response.data != null) {
                    onOrderSuccess(response.data);
                } else if (response.code == 3001 || response.code == 3003) {
                    reportOrderError(payParam, "1535", response.code + "_下单失败_" + response.message);
                } else {
                    reportOrderError(payParam, response.code + "", response.code + "_下单失败_" + response.message);
                }
            }

            @Override
            public void onFailed(Throwable caught) {
                // Transport failures always use gw code 19, the same code LoginHandler uses for
                // its failures.
                reportOrderError(payParam, "19", "_下单失败_网络异常");
            }
        };
        ServerRequests.sendOrder(context, orderReq, resultCallback);
    }
}
