/*
 * The two outcomes of a payment: success with a PayResult, or failure with a reason and a message.
 */
package game.sdk.base.callback;

import com.elvolio.core.model.PayResult;

/**
 * The game's pay result.
 */
public interface PayResultCallback {

    void onPaySuccess(PayResult payResult);

    void onPayFail(String reason, String message);
}
