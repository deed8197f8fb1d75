package com.elvolio.channel;

import android.app.Activity;

import com.elvolio.core.model.RequestDataLoginBase;

/**
 * Login verify request for this channel; loginVerify fills every field below.
 */
public class RequestLoginYsdData extends RequestDataLoginBase {
    private static final String CLASS_NAME = RequestLoginYsdData.class.getSimpleName();
    public String uid;
    public String yxdtoken;
    /**
     * JSON text keyed by "2001"; left unset when no message token was received.
     */
    public String message_token;
    public String currency;

    public RequestLoginYsdData(Activity context) {
        super(context);
    }
}
