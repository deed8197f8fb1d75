/*
 * Round-trips a JSON body through AesUtil with a 16-character key. It checks that the sealed text
 * differs from the plain text, and that decrypting with another key of the same length gives null
 * rather than throwing.
 */
package sdk.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
    private static final String KEY = "0123456789abcdef";

    @Test
    public void bodyEncryptionRoundTripsAndRefusesAnotherKey() {
        String sealed = AesUtil.encrypt(KEY, "{\"status\":0}");
        assertNotEquals("{\"status\":0}", sealed);
        assertEquals("{\"status\":0}", AesUtil.decrypt(KEY, sealed));
        assertNull(AesUtil.decrypt("fedcba9876543210", sealed));
    }
}
