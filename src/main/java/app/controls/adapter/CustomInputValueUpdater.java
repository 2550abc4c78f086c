/*
 * Runs once a debounce delay ends: it stores the field's current text as the control's value,
 * clears the field's error when text is present, and tells the adapter the control changed.
 */
package app.controls.adapter;

import app.res2.ResourceIds;

import android.text.Editable;

import com.quarivo.mobilepro.model.Control;

class CustomInputValueUpdater implements Runnable {
    final Editable text;
    final CustomInputWatcher outer;

    CustomInputValueUpdater(CustomInputWatcher outer, Editable text) {
        this.text = text;
        this.outer = outer;
    }

    @Override
    public void run() {
        final Control control = outer.adapter.findControlById((String) outer.layout.getTag(ResourceIds.tagControlId));
        // Only the trim decides emptiness: " a " is stored untrimmed, while "  " stores null.
        boolean hasText = text.toString().trim().length() > 0;
        control.setValueId(hasText ? text.toString() : null);
        if (hasText) {
            outer.layout.setError(null);
            outer.layout.setErrorEnabled(false);
        }
        ControlAdapter2.notifyControlChangedStatic(outer.adapter, control);
    }
}
