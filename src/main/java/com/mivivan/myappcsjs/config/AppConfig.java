/*
 * Holds process-wide mutable state in public static fields: string settings, a loaded flag, three
 * JSON objects and a debug switch, shared without synchronization.
 */
package com.mivivan.myappcsjs.config;

import java.util.HashMap;

import org.json.JSONObject;

public class AppConfig {
    public static HashMap<String, String> settings = new HashMap<>();
    public static boolean loaded;
    public static JSONObject gameConfig = null;
    public static JSONObject appInfo = null;
    public static JSONObject orders = null;
    public static boolean debug = false;


}
