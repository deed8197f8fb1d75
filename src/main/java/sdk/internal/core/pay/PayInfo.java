/*
 * Holds the data for one in-game purchase order, set by the caller and read when the order request
 * is built. isValid checks the required fields in a fixed order before any payment starts.
 * toEventJson produces a small JSON event from the price, product and role. toString prints a
 * subset of the fields.
 */
package sdk.internal.core.pay;

import android.text.TextUtils;

import com.mivivan.sdk.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo implements Serializable {

    private String userId = null;   // 用户ID
    private String cpOrderId = null;  // 游戏内部订单号
    private String orderId = null; // 订单号
    /**
     * Starts as "prod"; PaymentManager overwrites it with the "env" value from the order response.
     */
    private String env = "prod"; // 环境

    private int amount = 0;        // 订单金额，单笔订单金额不可小于或等于0.
    /**
     * Null until setCurrency is called; routing and order creation compare it with the GWC
     * currency constant.
     */
    private String currency;        // 货币

    private String productId = null;         // 内购道具id
    private String productName = null;       // 内购道具名称

    private String productDetail = null;       // 内购道具详情描述

    private String extra = null;             // cp订单附加字段
    private int serverId = 0;            // 服务器ID

    private String serverName = null;         // 服务器名称
    private String roleId = null;          // 角色ID

    private String roleName = null;        // 角色名称

    /**
     * Routing sends an order with value 1 straight to the in-app product flow and skips the zfmode
     * check.
     */
    private int auditStatus = 0;   // 版号状态，值为1时只走应用内支付
    /**
     * Routing compares this with PayConstants.payChannel to pick the subscription flow.
     */
    private String subscribe = null; // 订阅计费点

    /**
     * Checks the fields in order and stops at the first failure, logging only that one. For
     * example, amount 0 with every other field set returns false after the amount message. userId,
     * orderId and currency are not checked.
     */
    public boolean isValid() {
        if (amount <= 0) {
            LogUtils.logInfo("amount 小于零，请cp检查接入代码");
            return false;
        }
        if (TextUtils.isEmpty(cpOrderId)) {
            LogUtils.logInfo("cpOrderId 为空，请cp检查接入代码");
            return false;
        }
        if (TextUtils.isEmpty(productId)) {
            LogUtils.logInfo("productId 为空，请cp检查接入代码");
            return false;
        }
        if (TextUtils.isEmpty(productName)) {
            LogUtils.logInfo("productName  为空，请cp检查接入代码");
            return false;
        }
        if (TextUtils.isEmpty(roleId)) {
            LogUtils.logInfo("roleId  为空，请cp检查接入代码");
            return false;
        }
        // Zero or a negative ID both fail, and the log calls the value empty.
        if (serverId <= 0) {
            LogUtils.logInfo("serverId  为空，请cp检查接入代码");
            return false;
        }
        return true;
    }


    public String getProductName() {
        return productName;
    }

    public void setSession(String session) {
    }

    public int getAmount() {
        return amount;
    }

    public String getSubscribe() {
        return subscribe;
    }
    public String getEnv() {
        return env;

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getAuditStatus() {
        return auditStatus;
    }


    public void setPayWay(String name) {
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setRoleLevel(int roleLevel) {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }


    /**
     * Carries only four fields. Under org.json, putting a null value removes the key, so a null
     * productId or roleId leaves that key out of the output.
     */
    public String toEventJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("event_type", 6);
            json.put("price", amount);
            json.put("product_id", productId);
            json.put("role_id", roleId);

        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }

        return json.toString();
    }

    @Override
    public String toString() {
        return "SDKPayInfo{" +
                "userId='" + userId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", amount=" + amount +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", serverId=" + serverId +
                ", roleId='" + roleId + '\'' +
                '}';
    }
}
