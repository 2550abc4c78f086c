/*
 * Custom setting for one module: a module id, a key and a list of CsValue entries, reachable
 * through public fields or through the matching getters and setters.
 */
package com.quarivo.mobilepro.model.bbsCustomSettings;

import java.util.ArrayList;

public class BBSCustomSettings {
    public String csModuleID;
    public String csKey;
    public ArrayList<CsValue> csValue;

    public String getCsKey() {
        return csKey;
    }

    public String getCsModuleID() {
        return csModuleID;
    }

    public ArrayList<CsValue> getCsValue() {
        return csValue;
    }

    public void setCsKey(String csKey) {
        this.csKey = csKey;
    }

    public void setCsModuleID(String csModuleID) {
        this.csModuleID = csModuleID;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setCsValue(ArrayList<CsValue> csValue) {
        this.csValue = csValue;
    }
}
