/*
 * Maps the currency codes USD, CNY and VND to their display symbols at construction.
 */
package sdk.internal.core.pay;

import java.util.HashMap;

/**
 * 预设的一些常见货币符号。
 */
public class CurrencySymbols extends HashMap<String, String> {

    public CurrencySymbols() {
        put("USD", "$");
        put("CNY", "￥");
        put("VND", "₫");
    }
}
