/*
 * translateJson writes comp_uid and client_switch back to JSON with the shared Gson, which leaves
 * out null fields by default.
 */
package com.elvolio.core.model;

import android.content.Context;

import com.elvolio.core.util.gson.GsonFactory;

/**
 * Data of the login-server verify answer.
 */
public class ResponseDataLoginVerify {
    public String comp_uid;
    public String client_switch;

    public String translateJson(Context context) {
        return GsonFactory.getSingletonGson().toJson(this);
    }
}
