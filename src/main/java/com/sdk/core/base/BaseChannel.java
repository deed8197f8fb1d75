/*
 * An abstract base for a login and payment channel that sends both flows through shared handlers
 * and the ProxyManager singleton. For payment, pay builds an order request from the proxy's
 * current activity and hands it to an OrderHandler; on order success the product id may be
 * regenerated before the response goes to the subclass's parseChannelPayInfo. For login,
 * subclasses call loginToSdkServer, which makes a new LoginHandler tagged with channelCode on
 * every call. Outcomes go back to the proxy through the onChannel* helpers, and subclasses supply
 * login, exit and parseChannelPayInfo.
 */
package com.sdk.core.base;

import com.elvolio.core.model.PayParam;
import com.elvolio.core.model.RequestDataLoginBase;
import com.elvolio.core.model.RequestDataOrderBase;
import com.elvolio.core.model.ResponseDataOrderBase;

import gamesdk.core.client.handler.LoginHandler;
import gamesdk.core.client.handler.OrderHandler;
import hdod.vry.reeaheavr.channel.LoginCallback;
import hdod.vry.reeaheavr.SdkListener;
import sdk.core.base.util.GwLog;
import sdk.core.base.util.RechargeUtil;
import gamesdk.core.client.proxy.ProxyManager;

public abstract class BaseChannel<T extends ResponseDataOrderBase> {
    private static String TAG = "reeaheavr";
    /**
     * 渠道号
     */
    protected String channelCode;
    /**
     * 拉起登录页面版本
     */
    protected int userVerifyVersion = 1;
    /**
     * 拉起支付页面版本
     */
    protected int payVersion = 1;

    public BaseChannel(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * Called only from the order-success callback, after param.productId may have been replaced,
     * so implementations see the final product id.
     */
    protected abstract void parseChannelPayInfo(T channelPayInfo, PayParam param);

    public abstract void login();

    /**
     * Builds the order request from the proxy's current activity and the same param, then
     * delegates to the synchronized overload.
     */
    protected void getChannelPayInfo(PayParam param) {
        getChannelPayInfo(
                new RequestDataOrderBase(ProxyManager.getInstance().getActivity(), param), param
        );
    }

    protected void loginToSdkServer(RequestDataLoginBase pageInfo) {
        loginToSdkServer(pageInfo, null);
    }

    /**
     * A null code is replaced by a default message, and the proxy always receives 19 as the first
     * argument.
     */
    protected void onChannelLoginFail(String code) {
        ProxyManager.getInstance().onLoginFailed(
                19, code == null ? "登录失败" : code
        );
    }

    protected void onChannelPaySuccess(PayParam param) {
        ProxyManager.getInstance().notifyPay(param);
    }

    public abstract void exit(SdkListener listener);

    /**
     * 统一处理渠道返回错误码
     *
     * @param serverErrorCode 错误码
     * @param errorMsg        错误信息
     */
    protected void onChannelPayFail(String serverErrorCode, String errorMsg) {
        ProxyManager.getInstance().onPayFail(serverErrorCode, errorMsg);
    }

    /**
     * 设置拉登接口版本
     */
    public void setUserVerifyVersion(int userVerifyVersion) {
        this.userVerifyVersion = userVerifyVersion;
    }

    /**
     * 设置支付接口版本
     */
    public void setPayVersion(int payVersion) {
        this.payVersion = payVersion;
    }

    /**
     * Locks on the channel instance and reaches the synchronized overload through
     * getChannelPayInfo(PayParam); Java monitors are reentrant, so taking the same lock twice on
     * one thread does not deadlock.
     */
    public synchronized void pay(PayParam param) {
        getChannelPayInfo(param);
    }

    protected void loginToSdkServer(RequestDataLoginBase pageInfo, LoginCallback loginCallback) {
        LoginHandler loginHandler = new LoginHandler();
        loginHandler.setLoginCallback(loginCallback);
        loginHandler.login(ProxyManager.getInstance().getActivity(), pageInfo, channelCode);
    }

    /**
     * The anonymous OrderHandler captures param, so the same object is edited and then passed on
     * when the order succeeds.
     */
    protected synchronized void getChannelPayInfo(
            RequestDataOrderBase requestPayInfo, final PayParam param) {
        new OrderHandler() {
            @Override
            public void onOrderSuccess(ResponseDataOrderBase response) {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric type,
                // and in that case parseChannelPayInfo is never reached.
                int serverProductId = Integer.parseInt(param.type);
                // The range is inclusive on both ends, so a type of "5000001" or "6000000" gets a
                // regenerated productId, while "6000001" keeps the caller's productId.
                if (serverProductId >= 5000001 && serverProductId <= 6000000) {
                    String productId = RechargeUtil.generateCpProductId(param);
                    GwLog.info(TAG, "获取新的cp索引 productId：" + productId);
                    param.productId = productId;
                }
                // The cast to T is unchecked; a response of another class passes here and only
                // fails with ClassCastException where the subclass uses it as T.
                parseChannelPayInfo((T) response, param);
            }
        }.submitOrder(ProxyManager.getInstance().getActivity(), requestPayInfo, param);
    }
}
