/*
 * Shows a date as read-only text inside a CustomTextInputLayout. The user picks the date in a
 * material date picker dialog or clears it with a trailing icon. A tap opens the picker; the
 * chosen day goes through onDateSet into setDate, which stores epoch milliseconds and writes the
 * formatted text through setText. notifyDateChanged then clears the error and tells the listener.
 * The constructor reads hint and text attributes before inflation: the hint is applied later in
 * onFinishInflate, while the text is only stored. Most setters assume inflation has finished.
 */
package com.quarivo.mobilepro.ui.components;

import app.core.LabelManager;
import app.core.LanguageManager;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.res2.StyleableRes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateControl extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    private static final int clearIconResId = DrawableRes.clearIcon;

    private CustomTextInputLayout inputLayout;

    private String text;
    private CharSequence hint;
    /**
     * Epoch milliseconds of the chosen day, or null when none is set or it was cleared. getText
     * holds its formatted form.
     */
    private Long date;
    public String contentDescription;
    private DateControlListener listener;
    /**
     * Width in pixels of the touch area at the field's right edge that clears the date. It stays 0
     * until onFinishInflate reads the drawable.
     */
    private int clearIconWidth;

    private boolean clearButtonEnabled;
    private Drawable clearIcon;

    private DatePickerDialog datePickerDialog;

    public DateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Errors are cleared only when a listener is set, so without one a shown error stays after the
     * date changes.
     */
    private void notifyDateChanged() {
        if (listener != null) {
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
            listener.onChanged(DateControl.this);
        }
    }

    /**
     * The icon shows only while the view is enabled, the text is non-empty and the clear button is
     * on. A release whose x lies inside the rightmost clearIconWidth pixels (say x 290 on a 300 px
     * field with a 24 px icon) empties the text, hides the icon, sets date to null and notifies.
     * Other touches return false and go on to the normal click handling.
     */
    private void updateClearButton() {
        final EditText editText = inputLayout.getEditText();
        if (null != editText && isEnabled()) {
            if (editText.getText().length() > 0 && clearButtonEnabled) {
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);

                editText.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (event.getX() > v.getWidth() - clearIconWidth) {
                                v.clearFocus();
                                ((EditText) v).setText("");
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                date = null;
                                notifyDateChanged();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else {
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Runs from the constructor, before onFinishInflate, while inputLayout is still null. So
     * setHint only stores the hint, and setText only stores the text and logs.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DateControl);
            try {
                setHint(a.getString(StyleableRes.DateControl_hint));
                setText(a.getString(StyleableRes.DateControl_text));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * With all of these off, the edit text takes no focus or keyboard, and taps reach only the
     * click listener that opens the picker.
     */
    private static void setEditTextInteractive(EditText editText, boolean interactive) {
        editText.setFocusable(interactive);
        editText.setFocusableInTouchMode(interactive);
        editText.setClickable(interactive);
        editText.setLongClickable(interactive);
        editText.setCursorVisible(interactive);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int selectedYear, int selectedMonth, int selectedDay) {
        // Any failure is swallowed here: date keeps its old value and the listener is not called.
        try {
            // The picker's month is zero-based, hence the + 1. For example, day 5 and month 2 give
            // 5/3/year, which the dd/MM/yyyy parser reads as the 5th of March.
            String value = selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear;
            @SuppressLint("SimpleDateFormat") Date d = new SimpleDateFormat("dd/MM/yyyy").parse(value);
            SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy ", Locale.getDefault());
            f.format(d);
            // setDate stores the millis and formats the visible text itself, in the MEDIUM style
            // of the LanguageManager locale.
            setDate(d.getTime());
            notifyDateChanged();
        } catch (Exception e) {
        }
    }

    public Long getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public CharSequence getHint() {
        return hint;
    }

    /**
     * Changes only the layout's disabled properties and the background; this method itself does
     * not call setEnabled on the control.
     */
    public void setInputEnabled(boolean isEnabled, boolean useDisabledBackground) {
        UnderlinedTextInput editText = (UnderlinedTextInput) inputLayout.getEditText();
        if (null != editText) {
            if (isEnabled) {
                inputLayout.setDisableProperties(false);
                editText.resetBackground();
            } else {
                inputLayout.setDisableProperties(true);
                editText.setDisabledBackground(useDisabledBackground);
            }
        }
    }


    /**
     * Unlike BarcodeScanner.showError there is no null check, so calling this before inflation
     * throws.
     */
    public void showError(boolean enabled, String message) {
        inputLayout.setErrorEnabled(enabled);
        if (enabled) {
            inputLayout.setError(message);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inputLayout = findViewById(ResourceIds.dateInput);
        inputLayout.setHint(getHint());
        EditText editText = inputLayout.getEditText();

        inputLayout.setContentDescription(inputLayout.getContentDescription());

        if (editText == null) {
            Log.v("DateControl", "onFinishInflate failed getEditText()");
            return;
        }

        // Sets the process-wide default Locale, which every later default-locale formatting in the
        // app uses. For culture names hi-IN and mr-IN it becomes English; for all others it is the
        // LanguageManager locale.
        String currentName = LanguageManager.getInstance().getCultureName();
        if (currentName != null && (currentName.equalsIgnoreCase("hi-IN") || currentName.equalsIgnoreCase("mr-IN"))) {
            Locale currentLocale = new Locale("en");
            Locale.setDefault(currentLocale);
        } else {
            Locale.setDefault(LanguageManager.getInstance().getLocale());
        }

        // Fetched once per inflation and captured by the click handler below; the second argument
        // is passed to LabelManager as given.
        String labelOk = LabelManager.getInstance().getLabel("lblOk", 9);
        String labelCancel = LabelManager.getInstance().getLabel("lblCancel", 9);

        setEditTextInteractive(editText, false);

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled controls ignore taps. getContext() must be a FragmentActivity, or the
                // cast throws.
                if (!isEnabled()) return;

                FragmentActivity activity = (FragmentActivity) getContext();

                Calendar now = Calendar.getInstance();

                // One dialog is created lazily and then reused. Each tap re-initializes it with
                // today's date and a fresh listener, so the picker always opens on today rather
                // than on the stored date.
                if (datePickerDialog == null) {
                    datePickerDialog = DatePickerDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {
                        onDateSet(view1, year, monthOfYear, dayOfMonth);
                    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                } else {
                    DatePickerDialog.OnDateSetListener onDateSetListener = (view1, year, monthOfYear, dayOfMonth) -> {
                        onDateSet(view1, year, monthOfYear, dayOfMonth);
                    };
                    datePickerDialog.initialize(onDateSetListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                }
                datePickerDialog.setAccentColor(Color.parseColor("#1B838B"));
                datePickerDialog.show(activity.getSupportFragmentManager(), "Datepickerdialog");
                datePickerDialog.setOkText(labelOk);
                datePickerDialog.setCancelText(labelCancel);
            }
        });

        clearIcon = getResources().getDrawable(clearIconResId);
        if (clearIcon != null) {
            clearIconWidth = clearIcon.getIntrinsicWidth();
        }
    }

    public void setBoldBackground(boolean isBold) {
        UnderlinedTextInput editText = (UnderlinedTextInput) inputLayout.getEditText();
        if (null != editText) {
            editText.setBoldBackground(isBold);
            editText.setContentDescription(contentDescription);
        }
    }

    /**
     * Takes effect at once through updateClearButton and is checked again each time setText runs.
     */
    public void setClearButtonEnabled(boolean clearButtonEnabled) {
        this.clearButtonEnabled = clearButtonEnabled;
        updateClearButton();
    }

    /**
     * A null value empties the text. A non-null one is shown in the MEDIUM date style of the
     * LanguageManager locale, independent of the process default locale set in onFinishInflate.
     */
    public void setDate(Long date) {
        this.date = date;
        String formattedDate = "";
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().getLocale());
        if (date != null) {
            formattedDate = df.format(new Date(date));
        }
        setText(formattedDate);
    }

    public void setDateControlListener(DateControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        View view = inputLayout.getEditText();
        if (view != null) {
            view.setEnabled(isEnabled);
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (inputLayout != null) {
            inputLayout.setHint(hint);
        }
    }

    /**
     * Masks the shown text with the password input type; false returns to plain text.
     */
    public void setPrivacy(boolean isPrivacy) {
        TextView editText = inputLayout.getEditText();
        if (editText != null) {
            if (isPrivacy) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    /**
     * Always stores the text, but writes it to the edit text and refreshes contentDescription and
     * the clear icon only once inputLayout exists.
     */
    public void setText(String text) {
        this.text = text;
        EditText editText = null;
        if (inputLayout != null) {
            editText = inputLayout.getEditText();
        }
        if (editText != null) {
            editText.setText(text);
            editText.setContentDescription(contentDescription);
            updateClearButton();
        } else {
            Log.v("DateControl", "setDate failed");
        }
    }

    public interface DateControlListener {
        void onChanged(DateControl dateControl);
    }


}
