// Stand-in for the IronSource SDK (com.ironsource): no mediation network here.
package com.ironsource.sdk.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps metadata per resource name in memory; an update merges its keys into what is kept.
 */
public class MetadataStore {
    private final Map<String, JSONObject> metadata = new HashMap<>();

    public synchronized void updateMetadata(String name, JSONObject update) throws JSONException {
        JSONObject kept = metadata.get(name);
        if (kept == null) {
            kept = new JSONObject();
            metadata.put(name, kept);
        }
        for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
            String key = keys.next();
            kept.put(key, update.get(key));
        }
    }
}
