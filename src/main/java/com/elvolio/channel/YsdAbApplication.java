/*
 * Receives the host application's lifecycle hooks through ApplicationListener. Creation is logged
 * and handed to the ChannelSdk singleton. Base-context attach, configuration changes and
 * termination go to ApplicationProxyHelper, with this listener passed along.
 */
package com.elvolio.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import sdk.core.base.app.ApplicationListener;
import hdod.vry.reeaheavr.channel.ApplicationProxyHelper;
import sdk.core.base.util.GwLog;
import gamesdk.platform.sdk.ChannelSdk;

public class YsdAbApplication implements ApplicationListener {
    private static final String CLASS_NAME = YsdAbApplication.class.getSimpleName();
    /**
     * Only creation reaches the channel SDK directly; the other three hooks go through the helper.
     */
    @Override
    public void onProxyCreate(Application app) {
        GwLog.info(CLASS_NAME, "onProxyCreate");
        ChannelSdk.getInstance().onProxyCreate(app);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        ApplicationProxyHelper.attachBaseContext(this, base);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        ApplicationProxyHelper.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onProxyTerminate() {
        ApplicationProxyHelper.onTerminate(this);
    }
}
