/*
 * Holds two string-keyed lookup maps: custom ones as JSON objects and system ones as JSON arrays.
 * Both are null until set. The getters return the stored maps themselves, so changes made through
 * them change this entity.
 */
package com.quarivo.mobilepro.dap.store.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public final class DAPCommonLookupsEntity {
    private Map<String, JsonObject> customDefined;
    private Map<String, JsonArray> systemDefined;

    public final Map<String, JsonObject> getCustomDefined() {
        return this.customDefined;
    }

    public final Map<String, JsonArray> getSystemDefined() {
        return this.systemDefined;
    }

    public final void setCustomDefined(Map<String, JsonObject> map) {
        this.customDefined = map;
    }

    public final void setSystemDefined(Map<String, JsonArray> map) {
        this.systemDefined = map;
    }
}
