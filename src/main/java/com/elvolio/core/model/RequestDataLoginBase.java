/*
 * Adds no fields, so getRequest on a bare instance yields an empty JSON object.
 */
package com.elvolio.core.model;

import android.app.Activity;

/**
 * Base of the channel login requests sent to the login server.
 */
public class RequestDataLoginBase extends RequestDataBase {

    public RequestDataLoginBase(Activity context) {
        super(context);
    }
}
