/*
 * Runs on the UI thread after ExchangeRunnable gets a reply: ends the loading indicator, then
 * passes the reply and the original request context to LoginResultHandler.handleExchangeResult.
 */
package com.mivivan.sdk.login;

import gamesdk.core.internal.facade.SdkFacade;

class ShowResultRunnable implements Runnable {
    final ExchangeRunnable outer;
    final String result;

    ShowResultRunnable(ExchangeRunnable outer, String result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        SdkFacade.getInstance().dismissLoading();
        outer.owner.handleExchangeResult(outer.context, outer.url, outer.params, result, outer.tag, outer.loginType);
    }
}
