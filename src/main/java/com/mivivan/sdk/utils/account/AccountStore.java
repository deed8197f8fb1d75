/*
 * Saves one account record as a JSON string under a single preferences key and reads that raw JSON
 * back; the password is replaced by a salted PBKDF2 hash before it is stored, and clearing goes
 * through the shared preferences store.
 */
package com.mivivan.sdk.utils.account;

import android.content.Context;
import android.util.Base64;

import com.mivivan.sdk.utils.prefs.PrefsStore;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore extends PrefsStore{
    public static void saveAccount(Context context, String key ,String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", key);
            // If hashing fails the value is null, and org.json's put with a null value leaves no
            // pwd entry in the record.
            jsonObject.put("pwd", hashPassword(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(context, "yxgame_account", jsonObject.toString());
    }

    // only a salted hash of the password is kept: nothing reads it back
    private static String hashPassword(String password) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // Stored as Base64 salt, a colon, then Base64 hash; the 16 salt bytes give 24
            // characters and the 32-byte hash gives 44.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearAccount(Context context) {
        // Wipes the whole preferences file, not only the account key.
        clear(context);
    }

    public static String getAccount(Context context) {
        // Returns the stored JSON text itself, or an empty string when nothing has been saved.
        return getString(context, "yxgame_account", "");
    }
}
