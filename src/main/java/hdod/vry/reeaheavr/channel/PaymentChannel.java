/*
 * Payment contract for a channel: start a purchase from a PayParam and preload two lists of
 * product ids.
 */
package hdod.vry.reeaheavr.channel;

import com.elvolio.core.model.PayParam;

import java.util.List;

public interface PaymentChannel {

    void pay(PayParam payParam);

    void preLoadProduct(List<String> productList, List<String> subProductList);
}
