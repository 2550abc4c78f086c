/*
 * Debounces a Material TextInputLayout field: edits cancel all pending work on the handler, text
 * beyond the counter maximum is cut off, and a TextInputValueUpdater posted 100 ms later writes
 * the value, so a burst of keystrokes gives one update.
 */
package app.controls.adapter;

import app.res2.ResourceIds;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Trigger text debounce for input field
 */
class TextInputWatcher implements TextWatcher {
    final ControlAdapter2 adapter; // we need manager of controls for access like setting value
    final Handler handler;
    final TextInputLayout layout;

    TextInputWatcher(ControlAdapter2 adapter, Handler handler, TextInputLayout layout) {
        this.adapter = adapter;
        this.handler = handler;
        this.layout = layout;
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
        // if the skip flag tag is set, only reset it
        Boolean waitingToUpdate = (Boolean) layout.getTag(ResourceIds.tagFlag);
        if (waitingToUpdate != null ? waitingToUpdate : false) layout.setTag(ResourceIds.tagFlag, false);
        else {
            // A maximum of zero or less skips trimming; with a maximum of 5, "abcdefg" becomes
            // "abcde".
            int maxLength = layout.getCounterMaxLength();
            if (maxLength > 0) {
                int length = s.length();
                if (length > maxLength) s.delete(maxLength, length);
            }
            // Removing again before posting keeps at most one update pending, even when the delete
            // above re-entered this method.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new TextInputValueUpdater(this, s), 100);
        }


    }
}
