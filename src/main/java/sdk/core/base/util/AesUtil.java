/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, moving ciphertext as
 * Base64 text without line breaks. encrypt produces what decrypt accepts when both use the same
 * key string. Both methods return null on any failure instead of throwing.
 */
package sdk.core.base.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Log tag passed to GwLog.
     */
    private static final String TAG = "hh";

    /**
     * CBC needs a 16-byte IV, and the same bytes also form the key, so only a key string of
     * exactly 16 UTF-8 bytes gets past init. Any other length ends in the catch and returns null.
     */
    public static String decrypt(String k, String encrypted) {


        try {
            // the key also serves as the IV
            IvParameterSpec iv = new IvParameterSpec(k.getBytes("UTF-8"));
            SecretKeySpec key = new SecretKeySpec(k.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] original = cipher.doFinal(base64Decode(encrypted));

            // Decoded with the platform default charset, which matches how encrypt turns the
            // plaintext into bytes.
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 解码
     * @return byte[]
     */
    public static byte[] base64Decode(String data) {

        // Empty or null input gives null, and decrypt then fails and returns null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return Base64.decode(data.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 编码
     * @param data
     * @return String
     */
    public static  String base64Encode(byte[] data) {

        // Null input gives an empty string, not null.
        if (data == null) {
            GwLog.info(TAG, "base64Encode data 为空 ");
            return "";
        } else {
            return Base64.encodeToString (data, Base64.NO_WRAP);

        }
    }

    /**加密
     * @param key key
     * @param plainText 明文
     * @return String
     */
    public static String encrypt(String key, String plainText) {
        try {
            GwLog.info(TAG ,"url: encrypt");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // The plaintext is encoded with the platform default charset, and decrypt decodes it
            // the same way.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());

            return base64Encode(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


}
