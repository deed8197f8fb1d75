/*
 * Checks that DefaultRequestParams adds the GameConfig fields, drops null values and signs the
 * request. The sign is the MD5 of the sorted key=value pairs joined with &, with app_key appended
 * directly after the last value.
 */
package game.sdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import game.sdk.core.config.GameConfig;
import sdkcore.platform.common.net.DefaultRequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    /**
     * Lowercase hex padded to 32 digits, so a digest starting with zero bytes keeps its full
     * length.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void signedParamsCarryCommonFieldsAndASignOverTheRest() throws Exception {
        // These maps are static and keep their values after this test.
        GameConfig.userMap.put("app_id", "1001");
        GameConfig.userMap.put("app_key", "KEY");
        GameConfig.extraMap.put("sdk_language", "en");
        RequestParams params = new DefaultRequestParams();
        params.putParam("yxdtoken", "tok");
        // The null value is dropped from the sent map, and the empty one is left out of the signed
        // text, as the expected string shows.
        params.putParam("email", null);
        params.putParam("extra", "");

        // A TreeMap, so keys come out sorted in the same order as the signed text.
        TreeMap<String, String> sent = params.buildSignedParams();
        String time = sent.get("time");
        assertEquals("1001", sent.get("app_id"));
        assertEquals("android", sent.get("platform"));
        assertEquals("1.6.7", sent.get("sdk_version"));
        assertFalse(sent.containsKey("email"));
        // sdk_language is sent as lang. Neither sign nor app_key appears among the pairs, and
        // app_key follows the yxdtoken value with no separator.
        String expected = md5("app_id=1001&lang=en&platform=android&sdk_version=1.6.7&time=" + time + "&yxdtoken=tokKEY");
        assertEquals(expected, sent.get("sign"));

        // a second signing (auto_create) covers the new field and not the old sign
        params.putParam("auto_create", "1");
        assertEquals(md5("app_id=1001&auto_create=1&lang=en&platform=android&sdk_version=1.6.7&time="
                + time + "&yxdtoken=tokKEY"), params.buildSignedParams().get("sign"));
    }
}
