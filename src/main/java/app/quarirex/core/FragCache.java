/*
 * Holds string values in one static map that all fragments share, keyed by fragment name and key
 * joined with a dot, so fragment "A" with key "x" is stored under "A.x". put is synchronized on
 * the class.
 */
package app.quarirex.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a fragment keeps across its view being torn down, by fragment and key.
 */
public class FragCache {

    private static final Map<String, String> cache = new HashMap<>();

    public static synchronized void put(String fragment, String key, String value) {
        cache.put(fragment + "." + key, value);
    }
}
