/*
 * Gson instances are thread-safe, so one static instance built when the class loads serves every
 * caller.
 */
package com.elvolio.core.util.gson;

import com.google.gson.Gson;

/**
 * One shared Gson for the SDK's request bodies and server answers.
 */
public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getSingletonGson() {
        return GSON;
    }
}
