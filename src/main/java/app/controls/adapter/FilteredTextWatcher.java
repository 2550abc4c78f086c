/*
 * Debounces typing into a custom text input layout. On overflow it also appends a LengthFilter to
 * the EditText, so later input is capped as it is typed. Each edit cancels the handler's pending
 * work, and a FilteredValueUpdater runs 100 ms after the last edit. A true flag tag skips one
 * change and clears itself.
 */
package app.controls.adapter;

import app.res2.ResourceIds;

import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Arrays;

import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

/**
 * Triggers debounced update
 */
class FilteredTextWatcher implements TextWatcher {
    final ControlAdapter2 adapter;
    final Handler handler;
    final CustomTextInputLayout layout;
    final EditText editText;

    FilteredTextWatcher(ControlAdapter2 adapter, Handler handler, CustomTextInputLayout layout, EditText editText) {
        this.adapter = adapter;
        this.handler = handler;
        this.layout = layout;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Boolean waitingToUpdate = (Boolean) layout.getTag(ResourceIds.tagFlag);
        // A null tag counts as false, so a field that never sets the flag is always handled.
        if (waitingToUpdate != null ? waitingToUpdate : false) layout.setTag(ResourceIds.tagFlag, false);
        else {
            int maxLength = layout.getCounterMaxLength();
            // The excess text is removed here. A LengthFilter is added to any filters already set
            // and limits later input.
            if (maxLength > 0 && s.length() > maxLength) {
                InputFilter[] filters = editText.getFilters();
                InputFilter[] extended = Arrays.copyOf(filters, filters.length + 1);
                extended[filters.length] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(extended);
                // Example: maximum 10 with 12 characters gives delete(10, 12), dropping the last
                // two; the delete re-enters this method, and the nested call posts an update that
                // the outer call then replaces.
                s.delete(maxLength, s.length());
            }
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new FilteredValueUpdater(this, s), 100);
        }
    }
}
