/*
 * getRequest passes this to the shared Gson, which serializes by the runtime class, so a
 * subclass's public fields land in the body.
 */
package com.elvolio.core.model;

import android.app.Activity;

import com.elvolio.core.util.gson.GsonFactory;

/**
 * Body of a login-server request: the public fields of the subclass, as JSON.
 */
public class RequestDataBase {

    public RequestDataBase(Activity context) {
    }

    public String getRequest() {
        return GsonFactory.getSingletonGson().toJson(this);
    }
}
