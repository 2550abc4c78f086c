/*
 * Keeps one process-wide, unbounded map from string keys to arbitrary objects, created when the
 * class loads; entries stay until removed, and no access is locked.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
    private static ObjectCache instance = new ObjectCache();
    private final Map entries = new HashMap<>();

    public static ObjectCache getInstance()
    {
        return instance;
    }

    private ObjectCache()
    {
    }

    /**
     * Returns whether the key was present; a key mapped to null still counts.
     */
    public boolean remove(String key)
    {
        if (this.entries.containsKey(key))
        {
            this.entries.remove(key);
            return true;
        }

        return false;
    }

    public void put(String key, Object value)
    {
        this.entries.put(key, value);
    }

    public boolean contains(String key)
    {
        return this.entries.containsKey(key);
    }

    public Object get(String key)
    {
        return this.entries.get(key);
    }
}
