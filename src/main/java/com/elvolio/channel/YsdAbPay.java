/*
 * Payment entry point for this channel. Each call is passed unchanged to the shared YsdAbSdkWrap
 * instance, and the constructor keeps nothing from the Activity it receives.
 */
package com.elvolio.channel;

import android.app.Activity;

import com.elvolio.core.model.PayParam;

import hdod.vry.reeaheavr.channel.PaymentChannel;

import java.util.List;

public class YsdAbPay implements PaymentChannel {
    public YsdAbPay(Activity context) {

    }

    @Override
    public void pay(PayParam payInfo) {
        YsdAbSdkWrap.getInstance().pay(payInfo);
    }

    @Override
    public void preLoadProduct(List<String> productList, List<String> subProductList) {
        YsdAbSdkWrap.getInstance().preLoadProduct(productList, subProductList);
    }
}
