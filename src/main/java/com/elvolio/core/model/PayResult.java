/*
 * getPayResult stores the given param by reference, so later changes to that param show through
 * the result.
 */
package com.elvolio.core.model;

/**
 * The result of a finished payment, holding the param it was paid for.
 */
public class PayResult {
    public PayParam payParam;

    public static PayResult getPayResult(PayParam param) {
        PayResult result = new PayResult();
        result.payParam = param;
        return result;
    }
}
