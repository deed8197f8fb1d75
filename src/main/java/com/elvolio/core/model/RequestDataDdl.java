/*
 * Its three snake_case fields become JSON keys exactly as named, since the shared Gson uses no
 * naming policy.
 */
package com.elvolio.core.model;

import android.app.Activity;

/**
 * Deferred-deep-link report sent to the login server.
 */
public class RequestDataDdl extends RequestDataBase {
    public String extra_params;
    public String ad_plat;
    public String comp_uid;

    public RequestDataDdl(Activity context) {
        super(context);
    }
}
