/*
 * Stand-in for the Gainsight PX SDK's Account (see GainsightPX.java): a group id, name, named
 * values and custom attributes, kept in memory.
 */
package com.gainsight.px.mobile;

import java.util.HashMap;
import java.util.Map;

public class Account {
    private final String id;
    private String name;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> customAttributes = new HashMap<>();

    public Account(String id) {
        this.id = id;
    }

    public Account putName(String name) {
        this.name = name;
        return this;
    }

    public Account put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Account putCustomAttributes(Map<String, Object> attributes) {
        customAttributes.putAll(attributes);
        return this;
    }
}
