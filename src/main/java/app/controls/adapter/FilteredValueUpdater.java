/*
 * Runs after the watcher's 100 ms delay and reads the Editable at that moment, so it sees the
 * latest text; it stores that text, or null when blank, as the control's value and then notifies
 * the adapter.
 */
package app.controls.adapter;

import app.res2.ResourceIds;

import android.text.Editable;

import com.quarivo.mobilepro.model.Control;

/**
 * Updates control value and clears error
 */
class FilteredValueUpdater implements Runnable {
    final Editable text;
    final FilteredTextWatcher outer;

    FilteredValueUpdater(FilteredTextWatcher outer, Editable text) {
        this.text = text;
        this.outer = outer;
    }

    @Override
    public void run() {
        final Control control = outer.adapter.findControlById((String)outer.layout.getTag(ResourceIds.tagControlId));
        boolean hasText = text.toString().trim().length() > 0;
        control.setValueId(hasText ? text.toString() : null);
        if (hasText) {
            // An empty field keeps whatever error it already shows.
            outer.layout.setError(null);
            outer.layout.setErrorEnabled(false);
        }
        ControlAdapter2.notifyControlChangedStatic(outer.adapter, control);
    }
}
