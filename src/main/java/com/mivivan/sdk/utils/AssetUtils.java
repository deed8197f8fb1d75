/*
 * Reads files bundled in the app's assets as text, key/value maps or images, and checks for a file
 * under external storage. readProperties and loadConfig go through parseProperties, which does the
 * actual parsing and closes the stream it is given. Failures are printed and turned into null
 * rather than thrown, so callers must check for null. The stream-reading methods rely on
 * closeQuietly for cleanup in their finally blocks.
 */
package com.mivivan.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import game.sdk.base.config.AppInfo;
import gamesdk.core.internal.facade.SdkFacade;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AssetUtils {

    /**
     * Opens the asset and hands the stream to parseProperties, which closes it. Any exception,
     * such as a missing asset, yields null.
     */
    @SuppressLint("NewApi")
    public static Map<String, String> readProperties(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            return parseProperties(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the asset cannot be read, props is null and that null is passed straight to the AppInfo
     * constructor.
     */
    public static AppInfo loadConfig(Context context, String assetName) {
        Map<String, String> props = readProperties(context, assetName);

        return new AppInfo(props);
    }

    /** The asset's image, or null when it cannot be read. */
    public static Bitmap decodeBitmap(Context context, String assetName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, so the asset stream is released even after
            // decodeStream returns.
            closeQuietly(is);
        }
    }

    /** A switch in appinfo.properties (as loaded by SdkFacade): on when it reads "1" or "true". */
    public static boolean getBooleanConfig(String key) {
        String value = SdkFacade.getInstance().getAppConfig().getString(key);
        // The constant is on the left, so a missing key (null) gives false; "TRUE" counts as on,
        // but "yes" does not.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * The name is resolved relative to the external storage root and may name a file or a
     * directory.
     */
    public static boolean existsOnSdcard(String file) {
        File f = new File(Environment.getExternalStorageDirectory(), file);
        return f.exists();
    }

    /**
     * Closes a closeable without throwing an exception when it fails.
     * @param closeable The object to close.
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so that callers can pass a stream that was never opened.
        if(closeable==null){
            return;
        }
        try {
            closeable.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the asset's lines with no separator, so a file holding "a" and "b" on two lines comes
     * back as "ab". Returns null on any failure.
     */
    public static String readAsset(Context context, String filename) {

        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(filename));
            reader = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(isr);
        }

        return null;
    }

    /**
     * Loads the stream with java.util.Properties, so its escape and comment rules apply, then
     * copies the entries into a plain map with keys and values trimmed. When two keys become equal
     * after trimming, the first one seen is kept. Returns null on an IOException, and the caller's
     * stream is closed either way.
     */
    public static Map<String, String> parseProperties(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        Properties properties = new Properties();

        try {
            properties.load(reader);
            Map<String, String> map = new HashMap<>(30);
            for (Object keyObj : properties.stringPropertyNames()) {
                String key = keyObj.toString().trim();
                String value = properties.getProperty(key).trim();
                if (map.containsKey(key) == false) {
                    map.put(key, value);
                }
            }
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(isr);
        }
        return null;
    }
}
