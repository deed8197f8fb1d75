/*
 * Maps a payment's amount to a product id key from PayManager's price tables. Currency "GWC" uses
 * the getProductInfoCn table, and every other currency uses getRechargeProto.
 */
package sdk.core.base.util;

import com.elvolio.core.model.PayParam;

import game.sdk.base.manager.PayManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RechargeUtil {
    private static final String TAG = "vry";

    public static String generateCpProductId(PayParam data) {
        String productId = null;
        HashMap<String,Integer> productInfo = null;
        PayManager payManager = PayManager.getInstance();
        productInfo = payManager.getRechargeProto();
        String currency = data.currency;
        if ("GWC".equals(currency)) {
            productInfo = payManager.getProductInfoCn();
        }


        // A missing table gives "", while a table with no match gives null.
        if (productInfo == null) {
            GwLog.error(TAG, "productInfo 为空，请检查js的 sendRechargeProto 接口");
            return "";
        }

        Set<String> keySet = productInfo.keySet();
        Iterator<String> iter = keySet.iterator();
        int amount = data.amount;

        while (iter.hasNext()) {
            String key = iter.next();
            int value = productInfo.get(key).intValue();

            // The key must be numeric and lie in [1101, 1200). For example, amount 30 against
            // {"1101":6, "1105":30} returns "1105". HashMap order is unspecified, so when two keys
            // share an amount, either one may be returned.
            if (amount == value && Integer.valueOf(key) >= 1101 && Integer.valueOf(key) < 1200) {
                productId = key;
                break;
            }

        }

        return productId;
    }
}
