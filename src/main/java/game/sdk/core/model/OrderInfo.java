/*
 * Mutable order and account record with all fields public; price and currency are kept as strings.
 */
package game.sdk.core.model;

/**
 * 订单信息载体。
 */
public class OrderInfo {
    public int areaSwitch;
    public String uid;
    public String areaList;
    public String serverId;
    public String productId;
    public String price;
    public String currency;
    public String productName;
    public String orderId;
}
