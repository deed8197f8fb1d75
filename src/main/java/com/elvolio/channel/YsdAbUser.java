/*
 * Implements ChannelApi for this channel by passing account actions to the YsdAbSdkWrap singleton.
 * Building an instance initializes the wrapper with the given Activity, so one must exist before
 * login or payment runs. Logout maps to an account switch, and PluginChecks answers the three
 * capability checks.
 */
package com.elvolio.channel;

import android.app.Activity;

import hdod.vry.reeaheavr.channel.ChannelApi;
import hdod.vry.reeaheavr.channel.PluginChecks;
import hdod.vry.reeaheavr.SdkListener;

public class YsdAbUser implements ChannelApi {
    /**
     * Runs the wrapper's full init on each construction, which adds another ProxyManager activity
     * listener each time.
     */
    public YsdAbUser(Activity context) {
        YsdAbSdkWrap.getInstance().init(context);
    }

    @Override
    public void login() {
        YsdAbSdkWrap.getInstance().login();
    }

    @Override
    public void logout() {
        YsdAbSdkWrap.getInstance().switchAccount();
    }

    @Override
    public void closeUserCenter() {
        YsdAbSdkWrap.getInstance().closeUserCenter();
    }

    @Override
    public void exit(SdkListener exitListener) {
        YsdAbSdkWrap.getInstance().exit(exitListener);
    }

    @Override
    public void deleteAccount() {
        YsdAbSdkWrap.getInstance().deleteAccount();
    }

    @Override
    public void loadSysSubscribe() {
        YsdAbSdkWrap.getInstance().loadSysSubscribe();
    }

    @Override
    public void openUri(Activity activity, String channelWebUri) {
        YsdAbSdkWrap.getInstance().openUri(activity, channelWebUri);
    }

    @Override
    public void areaSelect(String areaInfo) {
        // The area info is passed on but ignored; this only starts server verify.
        YsdAbSdkWrap.getInstance().areaSelect(areaInfo);
    }

    @Override
    public void uploadEvent(String params) {
        YsdAbSdkWrap.getInstance().uploadEvent(params);
    }

    @Override
    public void showPlayStoreScoreUi(Activity activity) {
        YsdAbSdkWrap.getInstance().showPlayStoreScoreUi(activity);
    }

    @Override
    public boolean isSupportLogout() {
        return PluginChecks.isLogoutEnabled(this);
    }

    @Override
    public boolean showAccountCenter() {
        return PluginChecks.showAccountCenter(this);
    }

    @Override
    public boolean isSupportAccountCenter() {
        return PluginChecks.isAccountCenterEnabled(this);
    }
}
