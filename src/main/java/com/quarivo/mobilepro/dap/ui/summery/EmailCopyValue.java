/*
 * One value for one control: the control's uid, the value as an untyped Object, and a string
 * naming its data type. Defaults are empty strings and a bare Object, so nothing is null unless a
 * setter passes null.
 */
package com.quarivo.mobilepro.dap.ui.summery;

public final class EmailCopyValue {

    private Object Value = new Object();

    private String ValueDataType = "";

    private String ControlUid = "";

    public final String getControlUid() {
        return this.ControlUid;
    }

    public final Object getValue() {
        return this.Value;
    }

    public final String getValueDataType() {
        return this.ValueDataType;
    }

    public final void setControlUid(String str) {
        this.ControlUid = str;
    }

    public final void setValue(Object obj) {
        this.Value = obj;
    }

    public final void setValueDataType(String str) {
        this.ValueDataType = str;
    }
}
