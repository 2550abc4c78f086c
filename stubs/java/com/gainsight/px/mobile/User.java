/*
 * Stand-in for the Gainsight PX SDK's User (see GainsightPX.java): an identified user's id, e-mail
 * and custom attributes, kept in memory.
 */
package com.gainsight.px.mobile;

import java.util.HashMap;
import java.util.Map;

public class User {
    private final String ide;
    private String email;
    private final Map<String, Object> customAttributes = new HashMap<>();

    public User(String ide) {
        this.ide = ide;
    }

    public String getIde() {
        return ide;
    }

    public User putEmail(String email) {
        this.email = email;
        return this;
    }

    public User putCustomAttributes(Map<String, Object> attributes) {
        customAttributes.putAll(attributes);
        return this;
    }
}
