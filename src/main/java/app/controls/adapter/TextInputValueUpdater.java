/*
 * Debounced step for a Material text input: it looks up the control by the layout's control-id
 * tag, stores the untrimmed text or null when the trimmed text is empty, and notifies the adapter.
 */
package app.controls.adapter;

import app.res2.ResourceIds;

import android.text.Editable;

import com.quarivo.mobilepro.model.Control;

/**
 * Update value and clear errors after debounce
 */
class TextInputValueUpdater implements Runnable {
    final Editable text;
    final TextInputWatcher outer;

    TextInputValueUpdater(TextInputWatcher outer, Editable text) {
        this.text = text;
        this.outer = outer;
    }

    @Override
    public void run() {
        final Control control = outer.adapter.findControlById((String)outer.layout.getTag(ResourceIds.tagControlId));
        boolean hasText = text.toString().trim().length() > 0;
        control.setValueId(hasText ? text.toString() : null);
        // Clearing happens only for non-blank text, so an error shown on an empty field stays.
        if (hasText) {
            outer.layout.setError(null);
            outer.layout.setErrorEnabled(false);
        }
        ControlAdapter2.notifyControlChangedStatic(outer.adapter, control);
    }
}
