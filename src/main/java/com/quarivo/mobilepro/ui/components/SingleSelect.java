/*
 * Turns a CustomTextInputLayout with a read-only EditText into a dropdown. A tap, or a focus gain
 * that follows a touch, opens a ListPopupWindow filled by a SingleSelectAdapter of Option items.
 * Picking a row copies the option title into the field, stores the option id as checkedId, and
 * strikes the text through for inactive options. Listeners and getCheckedId report the id, not the
 * text; setValue goes the other way, finding an option by id and showing its title.
 * lockedByAuditor replaces the popup with a message dialog, and confirmChange lets AuditManager
 * refuse a change away from the current selection. Child views exist only after onFinishInflate.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ColorIds;
import res.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res.StyleableIds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import logging.Logger;

import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;

import androidx.core.content.ContextCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import java.util.List;

/**
 * A custom single-select picker styled like an underlined TextInputLayout dropdown.
 */
public class SingleSelect extends FrameLayout  implements View.OnClickListener{

    //region -- Fields --
    private InputMethodManager inputMethodManager;
    /**
     * When true, picking a different option while one is already selected first asks
     * AuditManager.checkSectionQuestions about the current id, and a false answer cancels the
     * pick; set through setListenerAndConfirm.
     */
    Boolean confirmChange = false;
    /**
     * When true, showOptionsPopup shows a dialog instead of the list unless AuditManager reports
     * syncing or disabled, and showClearButton keeps the clear button hidden.
     */
    Boolean lockedByAuditor = false;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext is already set here;
     * the cast throws ClassCastException when the view is inflated with a context that is not a
     * FragmentActivity.
     */
    FragmentActivity activity = (FragmentActivity)getContext();
    /**
     * One popup is reused for every opening, so showOptionsPopup sets its adapter, anchor and
     * listeners again each time before showing it.
     */
    final ListPopupWindow popup = new ListPopupWindow(activity);

    public String value;
    /** Uid of the form control this select is bound to. */
    public String controlUid;

    // attributes
    private LinearLayout container;
    /**
     * Null until the first showClearButton call inflates it; hideClearButton does nothing before
     * then.
     */
    private CheckableImageButton clearButton;
    private CustomTextInputLayout inputLayout;
    private UnderlinedTextInput underlinedInput;
    private SingleSelectListener listener;

    private boolean clearButtonEnabled = true;
    /**
     * Set by a touch on the field and cleared when the popup is dismissed; the focus listener
     * opens the popup only while this is true, so focus gained without a touch does not open the
     * list.
     */
    private boolean userInteracting = false;
    private CharSequence hint;
    /**
     * Read from the SingleSelect_text attribute and applied in onFinishInflate, because
     * inputLayout does not exist yet during construction.
     */
    private String initialText; // text passed from xml that should appear in edit text
    /**
     * Read from a module setting in onFinishInflate; when true the shared popup is made modal, and
     * nothing switches it back off.
     */
    private boolean popupModal;
    /**
     * Id of the selected Option, or null for no selection; this is what listeners receive, and it
     * is kept apart from the displayed text.
     */
    private String checkedId;

    private static final int clearIconRes = DrawableIds.ic_clear;

    private Drawable clearIcon;
    private SingleSelectAdapter adapter;
    //endregion


    public SingleSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedId = null;


        // Child views are not looked up until onFinishInflate, so at this point setHint can only
        // store the hint.
        initAttributes(context, attrs);
    }

    /**
     * @return the first FrameLayout child of the CustomTextInputLayout, or the layout itself if there is none
     */
    private ViewGroup getPrivateFrame() {
        // just find the first FrameLayout among the children
        for (int i = 0; i < this.inputLayout.getChildCount(); i++) {
            View child = this.inputLayout.getChildAt(i);
            if(child instanceof FrameLayout) {
                return (ViewGroup)child;
            }
        }
        // Falls back to the layout itself so showClearButton always has a parent to add the button
        // to.
        return inputLayout;
    }

    private void hideClearButton() {
        if(this.clearButton != null) {
            this.clearButton.setVisibility(View.GONE);
        }
    }

    private void showClearButton() {
        // The button is inflated with attachToRoot false, added explicitly, and kept in the field,
        // so later calls reuse the same instance.
        if(this.clearButton == null) {
            ViewGroup frame = getPrivateFrame();
            this.clearButton = (CheckableImageButton) LayoutInflater.from(getContext()).inflate(LayoutIds.clear_check, frame, false);
            this.clearButton.setImageDrawable(this.clearIcon);
            this.clearButton.setOnClickListener(this);
            frame.addView(this.clearButton);
        }
        this.clearButton.setVisibility(View.VISIBLE);
        // A locked control never shows the button: the visibility set just above is overridden
        // here.
        if(lockedByAuditor)
        {
            this.clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a listener, not even the error reset. With a listener, a non-null
     * selection clears any error set by setErrorState before the listener receives the id, which
     * is null after clearing.
     */
    private void notifyTextChanged() {
        if(this.listener != null) {
            if(getCheckedId() != null)
            {
                // if there is a valid entry, the error state gets cleared
                this.inputLayout.setError(null);
                this.inputLayout.setErrorEnabled(false);
            }
            this.listener.OnTextChanged(SingleSelect.this, getCheckedId());
        }
    }

    private void updateClearButton() {
        // The regular font is applied to the field again on every call, before the clear-button
        // decision.
        Typeface trebuchet_ms_gilroReg = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

        EditText editText;
        editText = (EditText) inputLayout.getEditText();
        editText.setTypeface(trebuchet_ms_gilroReg);
        // While the control is disabled the button is left as it is; setEnabled(false) hides it
        // separately.
        if(isEnabled()) {
            // The button is shown only when the field holds text and clearing has not been
            // switched off by setClearButtonEnabled.
            if (editText.getText().length() > 0 && this.clearButtonEnabled) {

                showClearButton();
            } else {
                hideClearButton();
            }
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // The TypedArray is recycled in finally, so it is returned even when reading a value
            // throws.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SingleSelect);
            try {
                setHint(a.getString(StyleableIds.SingleSelect_inputHint));
                this.initialText = a.getString(StyleableIds.SingleSelect_text);
            } finally {
                a.recycle();
            }
        }
        // Loaded once and handed to the clear button when it is first inflated.
        this.clearIcon = getResources().getDrawable(clearIconRes);

        this.inputMethodManager = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);
    }



    /**
     * OK handler for the lock dialog. The dialog is not cancelable and has only a positive button,
     * so this dismiss is how it closes.
     */
    private static void dismissOnPositive(DialogInterface dialogInterface, int btn)
    {
        switch (btn) {
            case DialogInterface.BUTTON_POSITIVE:
                dialogInterface.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // nothing will happen if negative button is clicked.
                break;
        }
    }

    /**
     * Makes the EditText display-only: TYPE_NULL and no soft input on focus keep the keyboard
     * away. Calling setOnClickListener afterwards in onFinishInflate makes the view clickable
     * again, so taps still reach the popup.
     */
    private static void configureReadOnlyField(EditText editText, boolean enableInteraction) {
        Typeface trebuchet_ms_gilroReg = Typeface. createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

        editText.setInputType(InputType.TYPE_NULL); // mimic TextView behavior

        editText.setShowSoftInputOnFocus(false);

        editText.setClickable(enableInteraction);
        editText.setLongClickable(enableInteraction);
        editText.setCursorVisible(enableInteraction);
        editText.setTypeface(trebuchet_ms_gilroReg);
        // Triggers the Done editor action on the field, as though the user had finished editing.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void showOptionsPopup(final EditText input) {


        // When locked and neither syncing nor disabled, a dialog is shown and the option popup
        // does not open.
        if (lockedByAuditor && (!AuditManager.getInstance().isSyncing) && (!AuditManager.getInstance().disabled) ) {
            // Positive clicks close the dialog; the popup is not shown, and the return below skips
            // every later step.
            DialogInterface.OnClickListener dialogClickListener = SingleSelect::dismissOnPositive;
            LabelManager labelManager = LabelManager.getInstance();
            new AlertDialog.Builder(getContext())
                    .setMessage(labelManager.getLabel("msgPleaseContactLeadAuditorToChangeTheStatus",11))
                    .setCancelable(false)
                    .setPositiveButton(labelManager.getLabel("lblOk",9), dialogClickListener)
                    .show();
            return;
        }

        // The adapter must already be set. Its checked id is refreshed from the control so the
        // selected row shows the check icon.
        this.getAdapter().setCheckedId2(this.getCheckedId());

        popup.setAdapter(this.getAdapter());
        popup.setAnchorView(inputLayout);
        // Modal mode is only ever turned on here, and the flag stays on for later openings.
        if (popupModal)
        {
            popup.setModal(true);
        }
        Typeface trebuchet_ms_gilroReg = Typeface. createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // text from option list
                TextView listText = view.findViewById(ResourceIds.tvItem);
                // The check runs only when confirmChange is on, the chosen title differs from the
                // field text and an id is already selected, so a first choice or the same title
                // skips it. The current id must parse as a long: with checkedId "42" and a new
                // title, checkSectionQuestions(0, 42) returning false keeps the old text and id.
                if(confirmChange && (!input.getText().toString().equals(listText.getText().toString())) && (getCheckedId()!=null))
                {
                    // check first section questions
                    if (!AuditManager.getInstance().checkSectionQuestions(0, Long.parseLong(getCheckedId()))) {
                        // After a refusal the field keeps its old text and id, but the listener is
                        // still called so the caller can react.
                        refreshClearButtonState(SingleSelect.this);

                        // notify opener of change, but that there is a problem with the change
                        notifyChanged(SingleSelect.this);
                        if (popup.isShowing()) {
                            popup.dismiss();
                            userInteracting = false;
                        }
                        return;
                    }
                }

                // text from edit text
                input.setText(listText.getText());
                listText.setTypeface(trebuchet_ms_gilroReg);
                input.setTypeface(trebuchet_ms_gilroReg);
                // item is from option list;
                try
                {
                    setCheckedId(((Option) getAdapter().getItem(position)).id);
                    CustomTextInputLayout textField = getInputLayout(SingleSelect.this);
                    EditText editText = (EditText) textField.getEditText();
                    editText.setTypeface(trebuchet_ms_gilroReg);
                    // Inactive options are struck through. The flag is cleared for active ones so
                    // a strike-through from an earlier choice does not carry over.
                    if (!((Option) getAdapter().getItem(position)).IsActive) {
                        editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        editText.setPaintFlags(editText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
                catch (Exception e)
                {

                }

                // dismiss popup

                try{
                    // Resetting userInteracting on dismiss stops a later focus gain without a
                    // touch from reopening the popup.
                    if(popup.isShowing())
                    {
                        popup.dismiss();
                        userInteracting = false;
                    }
                }
                catch (Exception e)
                {
                    Logger.error(e.toString());
                }
                // The clear button is updated from the text just set, and then the listener
                // receives the new id.
                refreshClearButtonState(SingleSelect.this);
                notifyChanged(SingleSelect.this);
            }
        });

        // dismiss popup if focus is moved away from parent container
        this.container.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    try{
                        popup.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });
        // show must run before getListView, which has no list until the popup is showing; the id
        // is then set on that list.
        popup.show();
        ListView listView = popup.getListView();
        listView.setId(ResourceIds.monster_selector);
    }


    //region -- Getters/Setters --
    public String getCheckedId() {
        return this.checkedId;
    }

    public Editable getText() {
        Editable res = null;
        if(this.inputLayout != null) {
            EditText editText = this.inputLayout.getEditText();

            if(editText != null) {
                res= editText.getText();
            }

        }

        // Returns null when the layout or its EditText is missing and only logs at verbose level,
        // so callers must handle null.
        if(res == null) {
            Log.v("SingleSelect", "getText failed");
        }

        return res;
    }

    public void setText(CharSequence text) {
        // Called from onFinishInflate with initialText, which may be null; TextView shows null as
        // empty text. Before inflation this only logs.
        if(this.inputLayout != null) {
            Typeface trebuchet_ms_gilroReg = Typeface. createFromAsset(getContext().getAssets() , "fonts/gilroy-regular.otf");
            TextView te = (TextView)this.inputLayout.getEditText();
            if(te != null) {
                te.setText(text);
                te.setTypeface(trebuchet_ms_gilroReg);
                // Every text change made through this method refreshes the clear button; setValue
                // relies on this.
                updateClearButton();
                return;
            }
        }
        // if we get here, we failed to set the text
        Log.v("SingleSelect", "setText failed");
    }

    /**
     * Only stores the id: it neither changes the text nor notifies the listener, so callers pair
     * it with setText.
     */
    public void setCheckedId(String checkedId) {
        this.checkedId = checkedId;
    }
    public SingleSelectAdapter getAdapter() {
        return adapter;
    }
    /**
     * The adapter is read each time the popup opens and on each setValue call, so a replacement
     * takes effect on the next use.
     */
    public void setAdapter(SingleSelectAdapter adapter) {
        this.adapter = adapter;
    }
    public CharSequence getHint() {
        return hint;
    }
    /**
     * The hint is stored even before inflation so that onFinishInflate can apply it later.
     */
    public void setHint( CharSequence hint) {
        this.hint = hint;

        if(this.inputLayout != null) {
            this.inputLayout.setHint(hint);
        }
    }
    public void setErrorState(boolean showError, String errorText)
    {
        // Uses inputLayout directly, so this must be called after onFinishInflate.
        this.inputLayout.setErrorEnabled(showError);
        if(showError) {
            this.inputLayout.setError(errorText);
        }
    }
    public void setSingleSelectListener(SingleSelectListener listener) {
        this.listener = listener;
    }
    /**
     * Replaces any listener set earlier. confirmChange is read each time an option is picked.
     */
    public void setListenerAndConfirm(SingleSelectListener listener,Boolean confirmChange) {

        this.confirmChange = confirmChange;
        this.listener = listener;
    }
    /**
     * The lock is read when the popup opens and when the clear button is shown. A button that is
     * already visible stays visible until the next show or hide.
     */
    public void setListenerAndLock(SingleSelectListener listener,Boolean lock) {

        this.lockedByAuditor = lock;
        this.listener = listener;
    }

    public void setClearButtonEnabled(boolean clearButtonEnabled) {
        this.clearButtonEnabled = clearButtonEnabled;
        this.updateClearButton();
    }
    //endregion

    //region -- Click listeners --
    @Override
    public void onClick(View view) {
        // Only the clear button registers this object as its click listener, so this is the clear
        // action. Setting the text directly skips updateClearButton, which is why the button is
        // hidden explicitly, and the listener receives null.
        EditText editText = this.inputLayout.getEditText();
        if (editText != null) {
            editText.clearFocus();
            editText.setText("");
        }
        setCheckedId(null);
        hideClearButton();
        notifyTextChanged();
    }
    //endregion



    //-- View overrides --
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Typeface trebuchet_ms_gilroReg = Typeface. createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

        // Child views are looked up here. Most methods that use inputLayout assume this has
        // already run.
        this.inputLayout = findViewById(ResourceIds.txtOption);
        this.underlinedInput = findViewById(ResourceIds.edtOptionText);
        this.container = findViewById(ResourceIds.inputLayout);
        this.underlinedInput.setTypeface(trebuchet_ms_gilroReg);
        // Read once per inflation and used by showOptionsPopup.
        this.popupModal = ModuleSyncManager.getInstance().getBooleanSetting("AndroidAutomationYN", 9L, false);

        // if they already attempted to set a hint in code, try it again
        setHint(getHint());

        // if they already attempted to set the text in code, try again
        setText(this.initialText);

        // All listeners below need the EditText; without it the field has no way to open the
        // popup.
        final EditText editText = this.inputLayout.getEditText();
        if(editText != null) {
            configureReadOnlyField(editText, false);
            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch continue to normal handling, so click and
                    // focus events still fire; the flag only records that a real touch happened.
                    userInteracting = true;
                    return false;
                }
            });

            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled controls ignore taps.
                    if(isEnabled()) {
                        Logger.info("OnClick");
                        try {
                            openPopup(SingleSelect.this, editText);
                            userInteracting = true;
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                }
            });

            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A first tap on an unfocused field gives it focus instead of a click, so this
                    // branch opens the list in that case. Focus gained without a prior touch does
                    // not open it.
                    if (isEnabled() && userInteracting && hasFocus) {
                        Logger.info("OnFocusChange");
                        try {
                            openPopup(SingleSelect.this, editText);
                            if(getBackground()!=null) {
                                // Backgrounds are compared by ConstantState, which drawables
                                // loaded from the same resource share. While focused, the bolded
                                // underline on this control is swapped for the blue one.
                                if (getBackground().getConstantState() == getResources().getDrawable(DrawableIds.underlined_input_bolded_background).getConstantState()) {
                                    setBackgroundResource(DrawableIds.blue_underline);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    } else {
                        if(getBackground()!=null) {
                            // On blur, or when the popup is not opened, the blue underline goes
                            // back to the bolded background.
                            if (getBackground().getConstantState() == getResources().getDrawable(DrawableIds.blue_underline).getConstantState()) {
                                setBackgroundResource(DrawableIds.underlined_input_bolded_background);
                            }
                        }

                    }
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The enabled state is passed to the EditText so both views agree; inputLayout must
        // already exist.
        View forPassTroughToEditText = this.inputLayout.getEditText();
        if(forPassTroughToEditText != null) {
            forPassTroughToEditText.setEnabled(enabled);
        }
        // Re-enabling does not bring the clear button back; the next setText or
        // setClearButtonEnabled call decides.
        if(!enabled) {
            hideClearButton();
        }
    }

    //-- Public functions --
    /**
     * Resets the background of the underlined input
     */
    public void resetBackground() {
        // Does nothing before inflation.
        if (this.underlinedInput != null) {
            this.underlinedInput.setBackgroundResource(ColorIds.white);
        }
    }

    /**
     * Styles the control as enabled or disabled
     * @param isEnabled
     * @param isOdd
     */
    public void setDisabledStyle(boolean isEnabled, boolean isOdd) {
        EditText editText = this.inputLayout.getEditText();
        // Assumes the layout's EditText is an UnderlinedTextInput; the cast throws
        // ClassCastException otherwise.
        UnderlinedTextInput ultimateBoss = (UnderlinedTextInput)editText;
        if(isEnabled) {
            this.inputLayout.setDisableProperties(false);
            ultimateBoss.resetBackground();
        }
        else {
            this.inputLayout.setDisableProperties(true);
            ultimateBoss.setDisabledBackground(isOdd);
        }
    }

    public void setBoldBackground(boolean isEnabled) {
        EditText editText = this.inputLayout.getEditText();
        UnderlinedTextInput ultimateBoss = (UnderlinedTextInput)editText;

        // Unlike setDisabledStyle, a missing EditText is tolerated here.
        if (ultimateBoss!=null) {
            ultimateBoss.setBoldBackground(isEnabled);
        }
    }


    /**
     * Set the text color from a HexColor value
     * @param hex to set, Eg. #FFFFFF
     */
    public void setHexColor(final String hex)
    {
        if (this.inputLayout != null) {
            TextView te = (TextView) this.inputLayout.getEditText();
            if (te != null) {
                // Exact white is replaced by asphalt, so "#FFFFFF" gives asphalt while "#ff0000"
                // is parsed as red. The test is case-sensitive, so "#ffffff" is parsed and shown
                // as white.
                if ("#FFFFFF".equals(hex)) {
                    te.setTextColor(getResources().getColor(ColorIds.asphalt));
                } else {
                    try {
                        te.setTextColor(Color.parseColor(hex));
                    }catch (Exception e)
                    {
                        // Anything Color.parseColor rejects, such as "#12" or null, falls back to
                        // asphalt.
                        te.setTextColor(getResources().getColor(ColorIds.asphalt));
                    }
                }
            }


        }
    }



    //region -- Public Methods --
    /**
     * Selects the Option whose id matches and shows its title.
     * @param value id of the option to select
     */
    public void setValue(String value) {

        // Linear search by id, where the first match wins. A null value, or an id not found,
        // clears both the text and the id; a missing adapter returns without changing either.
        // Unlike picking from the popup, this never notifies the listener.
        if(value != null) {
            Adapter adapter = getAdapter();
            if(adapter == null) {
                return;
            }

            Option option = null;
            try {
                for (int i = 0; i < adapter.getCount(); i++) {
                    option = (Option) adapter.getItem(i);
                    if (option.id.equals(value)) {
                        setText(option.title);
                        if (!option.IsActive) {
                            this.inputLayout.getEditText().setPaintFlags(this.inputLayout.getEditText().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            this.inputLayout.getEditText().setPaintFlags(this.inputLayout.getEditText().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        setCheckedId(option.id);
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception in the loop, for example an item that is not an Option, is logged
                // and then falls through to clearing.
                Logger.error(e.toString());
            }

        }

        setText("");
        setCheckedId(null); // no match
    }


    public void dismissPopup()
    {
        if (this.popup.isShowing())
        {
            // Also resets userInteracting, as the item listener does, so that the next focus gain
            // needs a touch first.
            this.popup.dismiss();
            this.userInteracting = false;
        }

    }
    //endregion




    //region -- Static Input Handlers --
    static String peekCheckedId(SingleSelect editText) {
        return editText.checkedId;
    }

    /**
     * These static wrappers give package code access to private state. The item listener uses
     * notifyChanged, getInputLayout and refreshClearButtonState, and the click and focus listeners
     * use openPopup.
     */
    static void notifyChanged(SingleSelect editText) {
        editText.notifyTextChanged();
    }

    static CustomTextInputLayout getInputLayout(SingleSelect editText) {
        return editText.inputLayout;

    }
    static void refreshClearButtonState(SingleSelect editText) {
        editText.updateClearButton();
    }
    static void openPopup(SingleSelect editText, EditText targetEditText) {
        editText.showOptionsPopup(targetEditText);
    }
    static boolean isUserInteracting(SingleSelect editText) {
        return editText.userInteracting;
    }
    /**
     * Changing this flag outside a touch decides whether the next focus gain opens the popup.
     */
    static void setUserInteracting(SingleSelect editText, boolean interacting) {
         editText.userInteracting = interacting;
    }
    //endregion






    //region -- Support classes --

    /**
     * Callback for text changes.
     */
    public interface SingleSelectListener {
        /**
         * Fires when the selection changes
         * @param sender the SingleSelect owner of the list
         * @param id the Option id gleaned from the popup
         */
        void OnTextChanged(SingleSelect sender, String id);
    }

    /**
     * Data adapter for use in the popup selector.
     */
    public static class SingleSelectAdapter extends ArrayAdapter {

        private static final int checkedIconRes = DrawableIds.ic_check_black_24dp;

        private Context context;
        /**
         * Copy of the control's selection, pushed in by showOptionsPopup before each opening; the
         * row with this id gets the check icon.
         */
        private String checkedId;
        /**
         * The same list passed to ArrayAdapter; getView reads options from it by position.
         */
        List options;
        private Drawable checkedIcon;

        public SingleSelectAdapter(Context context, int resource, List options) {
            super(context, resource, options);

            this.context = context;
            this.options = options;
            loadCheckedIcon(context);
        }

        private void loadCheckedIcon(Context context) {
            this.checkedIcon = context.getResources().getDrawable(checkedIconRes);
            if(this.checkedIcon == null) {
                Log.v("SingleSelect", "Adapter can't find drawable");
            }
        }

        public void setCheckedId2(String checkedId) {
            this.checkedId = checkedId;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            // A null list or a null entry yields an empty View in that position instead of an
            // option row.
            Option option = (this.options != null && this.options.get(position) != null) ? (Option)this.options.get(position) : null;

            if(option == null) {
                return new View(this.context);
            }

            // Rows are recycled, so the color, subtitle visibility, typeface and check icon are
            // set on every call. This clears whatever a previous option left on the row.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                view = inflater.inflate(LayoutIds.option_item, container, false);
            }

            Typeface trebuchet_ms_gilroReg = Typeface. createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

            ConstraintLayout menuLayout = view.findViewById(ResourceIds.constraintLayout);
            TextView labelView = view.findViewById(ResourceIds.tvItem);

            TextView subLabelView = view.findViewById(ResourceIds.txtSubTitle);

            labelView.setText(option.title);
            labelView.setTypeface(trebuchet_ms_gilroReg);
            subLabelView.setTypeface(trebuchet_ms_gilroReg);
            if (!option.IsActive) {
                labelView.setTextColor(getContext().getResources().getColor(ColorIds.spanish_gray));
            } else {
                labelView.setTextColor(getContext().getResources().getColor(ColorIds.primary_text_default_material_light));
            }
            if (option.subtitle != null) {
                subLabelView.setVisibility(View.VISIBLE);
                subLabelView.setText(option.subtitle);
            } else {
                subLabelView.setVisibility(View.GONE);
            }
            AuditSectionEntity sectionEntity = option.getSectionEntity();
            // Section status overrides the active or inactive color: a section that is not
            // applicable, or is completed, turns the title green and bold.
            Boolean isCompleted = AuditManager.getInstance().isSectionCompleted(sectionEntity,false);
            if (sectionEntity!=null){
            if (sectionEntity.SectionApplicability==false || isCompleted){
                labelView.setTextColor(ContextCompat.getColor(getContext(), ColorIds.apple_green));
                labelView.setTypeface(null, Typeface.BOLD);
            }
            }

            // odd rows are shaded, even rows stay transparent
            Drawable checkIcon = null;
            int shadingColor = context.getResources().getColor(ColorIds.table_shading);
            // For positions 0 to 3, rows 1 and 3 get the shading color, while 0 and 2 get color 0,
            // which is fully transparent.
            menuLayout.setBackgroundColor(position % 2 != 0 ? shadingColor : 0);



            // A null drawable on the other rows removes a check icon left behind by a recycled
            // view.
            if(this.checkedId != null && this.checkedId.equals(((Option)getItem(position)).id)) {
                checkIcon = this.checkedIcon;
            }
            labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);

            return view;
        }


    }
    //endregion
}
