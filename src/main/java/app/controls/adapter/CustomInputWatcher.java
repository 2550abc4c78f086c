/*
 * Debounces typing into a custom text input layout. Each edit cancels pending work on the handler,
 * cuts text past the layout's counter maximum, and schedules a CustomInputValueUpdater 100 ms
 * later, so only the last edit in a burst updates the control. A true flag tag on the layout lets
 * one change pass without an update.
 */
package app.controls.adapter;

import app.res2.ResourceIds;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

/**
 * Listens for text changes and triggers debounce update
 */
class CustomInputWatcher implements TextWatcher {
    final ControlAdapter2 adapter;
    final Handler handler;
    final CustomTextInputLayout layout;

    CustomInputWatcher(ControlAdapter2 adapter, Handler handler, CustomTextInputLayout layout) {
        this.adapter = adapter;
        this.handler = handler;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null token removes every pending callback and message on this handler, not only the
        // ones this watcher posted.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Boolean waitingToUpdate = (Boolean) layout.getTag(ResourceIds.tagFlag);
        if (waitingToUpdate != null ? waitingToUpdate : false) layout.setTag(ResourceIds.tagFlag, false);

        else{
            int maxLength = layout.getCounterMaxLength();
            if (maxLength > 0) {
                int length = s.length();
                if (length > maxLength) s.delete(maxLength, length);
            }
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new CustomInputValueUpdater(this, s), 100);
        }
    }
}
