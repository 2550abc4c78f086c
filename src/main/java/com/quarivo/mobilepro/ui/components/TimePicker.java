/*
 * Wraps a text input so that a tap opens the platform time dialog, and shows the chosen time as
 * text. After inflation, onFinishInflate finds the CustomTextInputLayout child and its EditText,
 * turns off typing and routes taps to onClick. onClick seeds the dialog from the TimeValue if one
 * is set, otherwise from the "HH:MM" string. onTimeSet rounds the minute, stores the result in one
 * of the two forms, clears any error and notifies the listener. The setters for both forms use
 * editText, so they expect inflation to have finished.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ResourceIds;

import app.util.TimeValue;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import java.util.Locale;

public class TimePicker extends FrameLayout implements View.OnClickListener, TimePickerDialog.OnTimeSetListener   {

    /**
     * Assigned only in onFinishInflate; it stays null if the layout child or its EditText is
     * absent.
     */
    private EditText editText;
    private CustomTextInputLayout textInputLayout;
    private String time;
    private TimeValue timeValue;
    private OnTimeChangedListener listener;
    /**
     * Chooses the form onTimeSet writes, the TimeValue when true and the string otherwise; when
     * true it also opens the dialog in 12-hour mode.
     */
    public boolean useTimeValue = false;
    public boolean allowAnyMinute = false;
    /**
     * Applied to editText after every pick, replacing the description copied from the layout at
     * inflation.
     */
    public String contentDescription;

    public void setClearButtonEnabled(boolean enable) {
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Updates only the string form and the shown text; timeValue is untouched and the listener is
     * not called.
     */
    public void setTime(String time) {
        if(time != null) {
            // Dashes become colons, so "09-30" shows as "09:30". Null clears both the text and
            // the stored time.
            this.time = time.replace("-", ":");
            editText.setText(this.time);
        }
        else {
            this.time = null;
            editText.setText("");
        }
    }

    public void setListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if(listener != null)
            listener.onTimeChanged(this, time);
    }

    /**
     * onFinishInflate calls setOnClickListener after this, which makes the view clickable again on
     * Android, so taps still reach onClick while the keyboard and cursor stay off.
     */
    private static void setEditorEnabled(EditText editText, boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setClickable(enabled);
        editText.setLongClickable(enabled);
        editText.setCursorVisible(enabled);
    }

    public void setEnabledState(boolean enabled, boolean disableProperties) {
        // The cast expects the layout's EditText to be an UnderlinedTextInput; disableProperties
        // picks the red-border disabled background over the plain one.
        UnderlinedTextInput input = ((UnderlinedTextInput) textInputLayout.getEditText());
        if (input != null) {
            if (enabled) {
                textInputLayout.setDisableProperties(false);
                input.resetBackground();
            } else {
                textInputLayout.setDisableProperties(true);
                input.setDisabledBackground(disableProperties);
            }
        }
    }

    public void setBoldBackground(boolean bold) {
        UnderlinedTextInput input = ((UnderlinedTextInput) textInputLayout.getEditText());
        if (input != null) {
            input.setBoldBackground(bold);
        }
    }

    public void setError(boolean active, String error) {
        if(textInputLayout != null) {
            textInputLayout.setErrorEnabled(active);
            // When deactivating, setErrorEnabled(false) alone hides the message, so the error text
            // is left as it was.
            if (active)
                textInputLayout.setError(error);
        }
    }

    public CustomTextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    public void setHint(CharSequence hint) {
        if(textInputLayout != null) {
            textInputLayout.setHint(hint);
        }
    }

    @Override
    public void onClick(View v) {
        if(!isEnabled()) return;
        int h = 0;
        int m = 0;

        // A stored TimeValue takes precedence over the string, whichever mode useTimeValue
        // selects.
        if(timeValue != null) {
            h = timeValue.getHour();
            m = timeValue.getMinute();
        }
        else {
            // For "9-30", split gives ["9","30"], so h=9 and m=30. For "14", h=14 is kept and m
            // stays 0 once t[1] throws. A null time leaves both at 0.
            try {
                String[] t = time.replace("-", ":").split(":");
                h = Integer.parseInt(t[0]);
                m = Integer.parseInt(t[1]);
            }
            catch (Exception ignored) { }
        }
        TimePickerDialog dialog = new TimePickerDialog(getContext(), this, h, m, !useTimeValue);
        dialog.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textInputLayout = findViewById(ResourceIds.layout);

        if (textInputLayout != null) {
            editText = textInputLayout.getEditText();
            if(editText != null) {
                setEditorEnabled(editText, false);
                editText.setOnClickListener(this);
                editText.setContentDescription(textInputLayout.getContentDescription());
            }
        }
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        // Round down to a multiple of five minutes unless any minute is allowed
        if(!allowAnyMinute) {
            // For example, 37 becomes 35 and 59 becomes 55.
            minute -= (minute % 5);
        }

        if(useTimeValue) {
            // In this mode the string form keeps its earlier value, and that is the value the
            // listener receives.
            setTime2(new TimeValue(hourOfDay, minute));
        }
        else {
            // Locale.US keeps ASCII digits, so 7 and 5 become "07:05".
            time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
            if (editText != null) {
                editText.setText(time);
            }
        }
        editText.setContentDescription(contentDescription);
        setError(false, null);
        notifyListener();
    }

    public String getTime() {
        return time;
    }

    public TimeValue getTime2() {
        return timeValue;
    }

    /**
     * Like setTime, this does not call the listener; null clears the shown text.
     */
    public void setTime2(TimeValue timeValue) {
        this.timeValue = timeValue;

        if(timeValue != null) {
            editText.setText(timeValue.toDisplayString());
        }
        else {
            editText.setText("");
        }
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker datePicker, String time);
    }

}
