/*
 * Immutable holder pairing a string value with a Boolean flag; both are fixed at construction, and
 * either may be null.
 */
package com.quarivo.mobilepro.modules.bbs;

public class ValueFlagPair {
    private String value;
    private Boolean enabled;

    public ValueFlagPair(String value, Boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }
    public String getValue() {
        return value;
    }
}
