/*
 * The constructor copies six fields from the PayParam once, so later edits to the param never
 * reach the request. The amount keeps PayParam's smallest-unit value.
 */
package com.elvolio.core.model;

import android.app.Activity;

/**
 * Order request sent to the login server, filled from the game's pay param.
 */
public class RequestDataOrderBase extends RequestDataBase {
    public String product_id;
    public int amount;
    public String currency;
    public String type;
    public String role_id;
    public String server_id;

    /**
     * param must not be null, because its fields are read directly.
     */
    public RequestDataOrderBase(Activity context, PayParam param) {
        super(context);
        product_id = param.productId;
        amount = param.amount;
        currency = param.currency;
        type = param.type;
        role_id = param.roleId;
        server_id = param.serverId;
    }
}
