/*
 * Plain mutable holder with public fields and no checks; RequestDataOrderBase copies six of them
 * into an order request.
 */
package com.elvolio.core.model;

/**
 * One payment as the game asks for it; amount is in the smallest unit of the currency.
 */
public class PayParam {
    /**
     * Example: 499 in a currency with two decimals stands for 4.99.
     */
    public int amount;
    public int productType;
    public String currency;
    public String productId;
    public String productName;
    public String type;
    public String roleId;
    public String roleLevel;
    public String roleName;
    public String serverId;
    public String serverName;
    public String googleProduct;
    public String extra;
    public Object payWay;

    public PayParam() {
    }
}
