/*
 * Shows a text field with a dropdown of Option entries that the user can filter by typing and pick
 * one from, keeping the picked option's id in checkedId and reporting changes to a Listener. It
 * works in one of two modes. When singleAutoComplete is set, gaining focus or clicking clear sends
 * a local broadcast carrying the options and the selection, so another screen handles the choice.
 * Otherwise a ListPopupWindow anchored to the input layout shows the nested OptionAdapter, each
 * text edit runs its OptionFilter, and the filter's completion callback shows the popup. The
 * popup, the shared option list and the two mode flags are static, so every instance shares them,
 * and inputLayout is only found in onFinishInflate, which must run before most methods.
 */
package com.quarivo.mobilepro.ui.components;

import app.core.AppContextHolder;
import app.core.ModuleSyncManager;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleableRes;
import app.util.AppUtils;
import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.internal.CheckableImageButton;
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as its own filter listener, so every filter run started here ends in onFilterComplete, and
 * as the click listener of the lazily created clear button.
 */
public class SingleSelectFilterable extends FrameLayout implements
        Filter.FilterListener, android.view.View.OnClickListener {

    private static final int iconResId;

    /**
     * Static, so at most one popup exists across all instances; any instance's dismissPopup closes
     * it and nulls the reference, and constructing a new instance does the same through init.
     */
    private static ListPopupWindow popupWindow;
    /**
     * Set by a clear click in single auto-complete mode; the next onDropdownClick consumes it
     * instead of sending the dropdown broadcast, and selectById treats it as a pending clear.
     * Being static, one instance's click affects every instance.
     */
    public static Boolean clearOnNextClick = false;
    /**
     * When true and a selection exists, gaining focus sends the adapter's full source list instead
     * of its current, possibly filtered, items.
     */
    public static Boolean keepSelection = false;
    private CheckableImageButton clearButton;

    /**
     * Options sent with the dropdown broadcast; reassigned by every OptionAdapter on creation and
     * addAll and by the focus handler, so it holds whichever list was assigned last across all
     * instances.
     */
    private static ArrayList sharedOptions;

    private OptionAdapter adapter;
    private boolean automationMode;
    /**
     * Starts as an empty string, not null, so notifyListener clears the error state even before
     * any choice; it becomes null after a clear.
     */
    private String checkedId = "";
    public String controlId;
    private String defaultText;
    private Drawable icon;
    private InputMethodManager inputMethodManager;

    private CustomTextInputLayout inputLayout;
    private boolean required = false;
    public DapCell.Control item;
    private Listener listener;
    /**
     * Text saved when the popup opens; restored on focus loss when the typed text is not an exact
     * option title. If focus is lost before the delayed runnable saves it, it may still be null,
     * and setText then takes its failure path.
     */
    private String lastText;

    /**
     * Set by setTextWithIgnore so the TextWatcher skips one filter run; the watcher resets it on
     * the first edit it sees.
     */
    private boolean suppressFilter = false;
    public boolean singleAutoComplete;
    private CharSequence hint;
    /**
     * Ids of the chosen option, sent with the dropdown broadcast; selectById keeps at most one
     * entry in it.
     */
    private ArrayList selectedItems=new ArrayList();
    static {
        iconResId = DrawableRes.dropdownIcon;
    }

    public SingleSelectFilterable(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * Reads the hint and default text from XML attributes. inputLayout is still null here, so
     * setHint only stores the hint and onFinishInflate later pushes both into the view. Calling
     * dismissPopup first closes a popup left open by any other instance.
     */
    private void init(Context paramContext, AttributeSet paramAttributeSet) {
        dismissPopup();
        if (paramAttributeSet != null) {
            TypedArray array = paramContext.obtainStyledAttributes(
                    paramAttributeSet, StyleableRes.searchAttrs);
            try {
                setHint(array.getString(StyleableRes.hintAttr));
                defaultText = array.getString(StyleableRes.defaultTextAttr);
            } finally {
                // Recycled in finally so the attribute array is returned even when reading an
                // attribute fails.
                array.recycle();
            }

        }
        // Kept for the clear button, which is inflated later and reuses this drawable.
        icon = getResources().getDrawable(iconResId);
        inputMethodManager = (InputMethodManager) paramContext
                .getSystemService("input_method");
    }

    /**
     * Handles a tap in the inline popup. Tapping the already checked option deselects it and keeps
     * the list open; any other option is written into the field, stored as checkedId and reported.
     */
    private void onOptionSelected(CustomTextInputLayout layout,
                                  AdapterView parent, View view, int position, long id) {
        Option item = getAdapter().getItem(position);
        if (item != null) {
            if (AppUtils.equalsOrBothEmpty(item.id, getCheckedId())) {
                //don't close dialog if clicking the same value, allow user to get a new value
                setCheckedId(null);
                // A null constraint makes OptionFilter return its whole snapshot, so every option
                // is listed again while the popup stays open.
                getAdapter().getFilter().filter(null, this);
            } else {
                // Hide the keyboard
                inputMethodManager.hideSoftInputFromWindow(layout.getEditText().getWindowToken(), 0);

                // ...and dismiss the list
                dismissPopup();

                try{
                    TextView temp = inputLayout.getEditText();
                    // Inactive options are shown struck through; for active ones the flag is
                    // removed, because the same edit text may still carry it from an earlier pick.
                    // Any failure here is swallowed, so the selection still goes ahead.
                    if (!item.IsActive) {
                        temp.setPaintFlags(temp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        temp.setPaintFlags(temp.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                }catch (Exception e){

                }

                // setText runs the TextWatcher, which refilters with the new text; clearFocus then
                // runs the focus handler's lost-focus path, which keeps this text only if it
                // matches an option title exactly.
                setText(item.toString());
                setCheckedId(item.id);
                layout.getEditText().clearFocus();
                updateClearButton();
                // Reported last, after the id is stored, so the listener receives the new id.
                notifyListener();
            }
        }
    }

    /**
     * An empty constraint restores the full list and, through onFilterComplete, shows the popup if
     * any options exist; skipped when no popup has been built.
     */
    private void showKeyboardAndFilter(EditText editText) {
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        if (popupWindow != null) {
            getAdapter().getFilter().filter("", this);
            popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        }
    }

    /**
     * popupWindow may have been dismissed and nulled by the time this delayed call runs; the
     * exception from setPromptPosition is then caught and logged, while the filter still runs and
     * onFilterComplete checks for null itself.
     */
    private void refreshFilter() {
        getAdapter().getFilter().filter("", this);
        try {
            popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }


    /**
     * Second step after scheduleFocusRestore: shows the keyboard at once and, if a popup exists,
     * refilters 200 ms later.
     */
    private void showKeyboardDelayed(EditText editText, Handler handler) {


        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        if (popupWindow != null) {
            handler.postDelayed(SingleSelectFilterable.this::refreshFilter, 200L);
        }
    }

    private void showKeyboardWithFilter(final Handler handler, final EditText editText) {
        // Posted on the same handler with the same 500 ms delay as the popup-building runnable in
        // the focus handler, and just after it, so it normally runs once the popup has been built.
        handler.postDelayed(() -> SingleSelectFilterable.this.showKeyboardAndFilter(editText), 500L);
    }


    /**
     * Dismiss failures are ignored and the reference is cleared either way, so the next focus
     * builds a fresh popup.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception ex) {
            }
            popupWindow = null;
        }

    }

    /**
     * Used after a clear: 500 ms later the keyboard is shown, and 200 ms after that the list is
     * refiltered.
     */
    private void scheduleFocusRestore(final EditText editText, final Handler handler) {
        try {
            handler.postDelayed(() -> SingleSelectFilterable.this.showKeyboardDelayed(editText, handler), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks down the ContextWrapper chain until an Activity is found; returns null if the chain
     * ends without one, for example with an application context.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The clear button goes into the first FrameLayout child of the input layout; if there is
     * none, the input layout itself is used.
     */
    private ViewGroup getPrivateFrame() {
        int i = 0;
        View view;
        while (i < inputLayout.getChildCount()) {
            view = inputLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                return (ViewGroup) view;
            }
            i++;
        }
        return inputLayout;
    }

    /**
     * Initializes the ListPopupWindow and links it to a specified input layout
     * so that it can be filled and shown
     */
    private void setupPopup(final CustomTextInputLayout layout) {
        // initialize the ListPopupWindow
        popupWindow = new ListPopupWindow(getContext());
        // Rebuilt on every focus gain, after any earlier popup has been dismissed; the adapter's
        // current, possibly filtered, list is what it shows.
        popupWindow.setAdapter(getAdapter());
        popupWindow.setAnchorView(layout);
        popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        // The automation setting is read in onFinishInflate, so it only affects popups built after
        // inflation.
        if (automationMode) {
            // In automation mode the popup is modal
            popupWindow.setModal(true);
        }
        // The lambda captures the layout passed in here, so onOptionSelected hides the keyboard
        // and clears focus on that layout's edit text.
        popupWindow.setOnItemClickListener((parent, view, position, id)
                -> SingleSelectFilterable.this.onOptionSelected(layout, parent, view, position, id));
    }

    private void hideClearButton() {
        if (clearButton != null) {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated only once per instance and then only toggled between visible and gone.
     */
    private void showClearButton() {
        if (clearButton == null) {
            ViewGroup frame = getPrivateFrame();
            clearButton = (CheckableImageButton) LayoutInflater
                    .from(getContext()).inflate(LayoutIds.clearButtonLayout, frame, false);
            clearButton.setImageDrawable(icon);
            // Clear clicks go to this view's onClick, which empties the field and the selection.
            clearButton.setOnClickListener(this);
            frame.addView(clearButton);
        }
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * The error is cleared only when an id is present, so after a clear (null id) an existing
     * error stays; the listener is still told the new id, null included.
     */
    private void notifyListener() {
        if (listener != null) {
            if (getCheckedId() != null) {
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);
            }
            listener.OnTextChanged(this, getCheckedId());
        }
    }

    public boolean isSingleAutoComplete() {
        return singleAutoComplete; //Determines whether or not to use the single select dropdown
    }

    /**
     * Normally broadcasts a request to open the external single-select dropdown with the control
     * id, options, current selection and hint, plus position, control uid and required flag when a
     * DapCell control is set. If a clear is pending, it consumes the flag instead.
     */
    public void onDropdownClick(View view) {
        if (!clearOnNextClick) {
            Intent _intent = new Intent("com.quarivo.mobilepro.singleselectdropdown");
            _intent.putExtra("Dropdown", "Dropdown");
            _intent.putExtra("CONTROL_ID", this.controlId);
            _intent.putExtra("GetOptions", sharedOptions);
            _intent.putExtra("GET_SELECTED_ITEMS", selectedItems);
            _intent.putExtra("hint", this.hint);
            if (item != null) {
                _intent.putExtra("Position", item.getPosition());
                _intent.putExtra("DapControlId", item.getControl().getUid());
                _intent.putExtra("isRequired", required);
            }
            // getActivity can return null when no Activity is in the context chain; the broadcast
            // is sent through that result as it is.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_intent);
        } else {
            // Consumes the pending clear: the selection is dropped and the clicked view loses
            // focus without the dropdown opening.
            clearOnNextClick = false;
            selectedItems.clear();
            view.setFocusable(false);
            view.clearFocus();
        }
    }

    /**
     * The second flag is passed to setDisabledBackground only when disabling; enabling resets the
     * underline background. The edit text must be an UnderlinedTextInput for the cast to succeed.
     */
    public void setEditable(boolean isEditable, boolean paramBoolean) {
        UnderlinedTextInput temp = (UnderlinedTextInput) inputLayout.getEditText(); //Underline support
        if (temp != null) {
            if (isEditable) {
                inputLayout.setDisableProperties(false);
                temp.resetBackground();
            } else {
                inputLayout.setDisableProperties(true);
                temp.setDisabledBackground(paramBoolean);
            }

        }
    }

    /**
     * The message is set only when invalid; passing false hides the error without replacing its
     * text.
     */
    public void setErrorState(boolean isInvalid, String errorMessage) {
        inputLayout.setErrorEnabled(isInvalid);
        if (isInvalid) {
            inputLayout.setError(errorMessage);
        }
    }

    /**
     * Searches the adapter's current items, which may be a filtered subset, for an exact id match.
     * Example: id "7" found at index 2 sets that title, checkedId "7" and selectedItems ["7"], and
     * returns true.
     */
    public boolean selectById(String id) {
        if (id != null) {
            OptionAdapter adapter = getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Option item = adapter.getItem(i);
                if (item.id.equals(id)) {
                    // Both branches show the title; they differ only in adding or removing the
                    // strike-through for inactive options.
                    if (!item.IsActive) {
                        this.inputLayout.getEditText().setPaintFlags(this.inputLayout.getEditText().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        setText(item.title);
                    } else {
                        this.inputLayout.getEditText().setPaintFlags(this.inputLayout.getEditText().getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        setText(item.title);
                    }
                    setCheckedId(item.id);

                    if (selectedItems.size() > 0) {
                        selectedItems.clear();
                    }
                    selectedItems.add(item.id);
                    // Only the auto-complete mode reports programmatic selections to the listener;
                    // the popup mode stays silent here.
                    if (isSingleAutoComplete()) {
                        notifyListener();
                    }
                    return true;
                }
            }
        }
        // With no match, or a null id, a pending clear is completed by simulating a clear-button
        // click, and the method still reports true.
        if (clearOnNextClick) {
            onClick(this.inputLayout);
            return true;
        }
        // Otherwise the field, the selection and checkedId are reset and false is returned.
        setText("");
        selectedItems.clear();
        setCheckedId(null);
        return false;
    }

    public String getCheckedId() {
        return this.checkedId;
    }

    public DapCell.Control getItem() {
        return this.item;
    }

    /**
     * Returns null, after logging, when the layout or its edit text is missing.
     */
    public Editable getText() {
        if (inputLayout != null) {
            EditText editText = inputLayout.getEditText();
            if (editText != null) {
                return editText.getText();
            }

        }
        Log.v("SingleSelectFilterable", "getText failed");
        return null;
    }

    /**
     * Runs when the clear button is clicked and from selectById. In auto-complete mode it first
     * sets clearOnNextClick, so the onDropdownClick call below only consumes that flag; in popup
     * mode the flag is usually false and onDropdownClick sends the dropdown broadcast.
     */
    public void onClick(View view) {
        if (isSingleAutoComplete()) {
            //Clicked X at end of Edittext
            clearOnNextClick = true;
        }
        EditText inputText = inputLayout.getEditText();
        Handler handler = new Handler();
        if (inputText != null) {
            inputText.clearFocus();
            inputText.setText("");
        }
        setCheckedId(null);
        hideClearButton();
        // The listener receives a null id, meaning nothing is selected.
        notifyListener();
        onDropdownClick(view);
        scheduleFocusRestore(inputText, handler);
    }

    /**
     * Shows the popup only when the filter found matches, a popup exists and it is not already
     * showing; with zero matches the popup is left as it is.
     */
    public void onFilterComplete(int count) {
        if (count > 0 && popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.show();
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inner views exist only from here on, so most methods used before inflation completes
        // fall into their null branches.
        inputLayout = (CustomTextInputLayout) findViewById(ResourceIds.inputContainer);
        // Pushes the hint stored during init into the now available layout.
        setHint(getHint());
        // A null default text, when the attribute is absent, makes setText take its failure path
        // and send the dismiss broadcast.
        setText(defaultText);
        automationMode = ModuleSyncManager.getInstance().getBooleanSetting("AndroidAutomationYN", 9L, false);
        final EditText editText = inputLayout.getEditText();
        if (editText != null) {
            final Handler handler = new Handler();
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // setSingleLine also sets max lines and horizontal scrolling, so the two later calls
            // override those values and let long titles wrap while the IME action stays Done.
            editText.setSingleLine(true);
            editText.setMaxLines(Integer.MAX_VALUE);
            editText.setHorizontallyScrolling(false);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View recycledView, boolean hasFocus) {
                    // With no options loaded, the listener is asked for them; without a listener
                    // or with a null result the handler returns early, which also skips the
                    // lost-focus handling below.
                    if (getAdapter() == null || getAdapter().getCount() == 0) {
                        if (listener == null) {
                            return;
                        }
                        ArrayList temp = listener.requestOptions(SingleSelectFilterable.this);
                        if (temp == null) {
                            return;
                        }
                        getAdapter().clear();
                        getAdapter().addAll(temp);
                    }
                    if (hasFocus && isEnabled()) {
                        // Auto-complete mode: picks which list to send with the broadcast and
                        // opens the external dropdown instead of the popup.
                        if (isSingleAutoComplete()) {
                            if (selectedItems.size() == 0) {
                                // With nothing selected, the adapter's current items, possibly
                                // filtered by earlier typing, are sent; with a selection, the
                                // constructor's source list is sent.
                                sharedOptions = (ArrayList) getAdapter().items;
                                if (sharedOptions.size() == 0) {
                                    sharedOptions.clear();
                                }
                            } else {
                                sharedOptions = (ArrayList) getAdapter().sourceList;
                                if (sharedOptions.size() == 0) {
                                    sharedOptions.clear();
                                }
                            }
                            if (keepSelection) {
                                if (selectedItems.size() > 0) {
                                    //keep the selection
                                    sharedOptions = (ArrayList) getAdapter().sourceList;
                                    if (sharedOptions.size() == 0) {
                                        sharedOptions.clear();
                                    }
                                }
                            }
                            onDropdownClick(recycledView);
                            return;
                        } else {
                            Log.v("SingleSelectFilterable", "Has focus");
                            // Cancels any runnables still pending from an earlier focus change
                            // before scheduling new ones.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    // After 500 ms the current text is saved for restoring on
                                    // focus loss, the check mark is set on the selected option,
                                    // and a fresh popup is built and shown.
                                    lastText = editText.getText().toString();
                                    getAdapter().setSelectedId(getCheckedId());
                                    dismissPopup();
                                    setupPopup(inputLayout);
                                    try {
                                        editText.requestFocus();
                                        popupWindow.show();
                                    } catch (Exception e) {
                                        // If showing fails, for example because the window is not
                                        // ready yet, the same runnable is retried every 500 ms.
                                        handler.postDelayed(this, 500);
                                    }


                                }
                            }, 500);

                            showKeyboardWithFilter(handler, editText);
                            return;
                        }
                    }
                    // Lost focus: pending work is cancelled and the popup closed. If the text is
                    // not exactly one of the currently listed titles, the saved text is put back
                    // and the listener notified.
                    Log.v("SingleSelectFilterable", "Lost focus");
                    handler.removeCallbacksAndMessages(null);
                    dismissPopup();
                    if (getAdapter().indexOfTitle(editText.getText().toString()) == -1) {
                        setText(lastText);
                        updateClearButton();
                        notifyListener();
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    Log.v("SingleSelectFilterable", "After:" + editable.toString());
                    // One edit is skipped after setTextWithIgnore; every other edit refilters the
                    // list with the full current text.
                    if (suppressFilter) {
                        suppressFilter = false;
                    } else if (getAdapter() == null) {
                        Log.v("SingleSelectFilterable", "Empty adapter");
                    } else {
                        getAdapter().getFilter().filter(editable.toString(), SingleSelectFilterable.this);
                    }
                }

                public void beforeTextChanged(CharSequence charSequence, int param2Int1, int param2Int2, int param2Int3) {
                }

                public void onTextChanged(CharSequence charSequence, int param2Int1, int param2Int2, int param2Int3) {
                }
            });
            // The popup is static and may belong to another instance, so an existing one is made
            // non-modal.
            if (popupWindow != null) {
                popupWindow.setModal(false);
            }

        } else {
            Log.v("SingleSelectFilterable", "onFinishInflate failed");
        }
    }

    /**
     * Most paths call getAdapter without a null check, so an adapter should be set before the
     * field gets focus or text.
     */
    public void setAdapter(OptionAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBoldBackground(boolean isBold) {
        UnderlinedTextInput editText = (UnderlinedTextInput) this.inputLayout.getEditText(); //Underline support
        if (editText != null) {
            editText.setBoldBackground(isBold);
        }
    }

    public void setCheckedId(String checkedOptionID) {
        this.checkedId = checkedOptionID;
    }

    /**
     * Disabling hides the clear button; enabling does not show it again until updateClearButton
     * runs.
     */
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        EditText editText = inputLayout.getEditText();
        if (editText != null) {
            editText.setEnabled(isEnabled);
        }
        if (!isEnabled) {
            hideClearButton();
        }
    }

    /**
     * Stored even before inflation so onFinishInflate and the dropdown broadcast can use it.
     */
    public void setHint(CharSequence paramCharSequence) {
        this.hint = paramCharSequence;
        if (inputLayout != null) {
            inputLayout.setHint(paramCharSequence);
        }
    }


    public void setItem(DapCell.Control item) {
        this.item = item;
    }

    public void setSingleAutoCompleteFromDapModule(boolean isSingleAutoComplete) {
        this.singleAutoComplete = isSingleAutoComplete;
    }

    public void setSingleSelectFilterableListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears and appends instead of replacing the text, so the TextWatcher sees both edits and
     * refilters.
     */
    public void setText(CharSequence paramCharSequence) {
        if (this.inputLayout != null && paramCharSequence != null) {
            EditText editText = inputLayout.getEditText();
            if (editText != null) {
                editText.getText().clear();
                editText.append(paramCharSequence);
                updateClearButton();
                return;
            }
        }
        // Reached when the layout or edit text is missing or the text is null: a dismiss broadcast
        // is sent and the failure logged.
        Intent intent = new Intent("com.quarivo.mobilepro.singleSelectdismiss");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        Log.v("SingleSelectFilterable", "setText failed");
    }

    /**
     * Same as setText but without refiltering. The flag is set twice because the first
     * afterTextChanged from the clear resets it, and the append must also be skipped.
     */
    public void setTextWithIgnore(CharSequence paramCharSequence) {
        if (this.inputLayout != null && paramCharSequence != null) {
            EditText editText = inputLayout.getEditText();
            if (editText != null) {
                suppressFilter = true;
                editText.getText().clear();
                suppressFilter = true;
                editText.append(paramCharSequence);
                updateClearButton();
                return;
            }
        }
        Log.v("SingleSelectFilterable", "setText failed");
    }

    /**
     * The clear button is shown only for non-empty text in an enabled view.
     */
    private void updateClearButton() {
        EditText inputText = inputLayout.getEditText();
        AppUtils.disableSuggestions(inputText);
        if (inputText != null) {
            if (inputText.getText().length() > 0 && isEnabled()) {
                showClearButton();
            } else {
                hideClearButton();
            }
        }
    }

    public OptionAdapter getAdapter() {
        return this.adapter;
    }

    public CharSequence getHint() {
        return this.hint;
    }

    /**
     * OnTextChanged receives the selected id, null after a clear; requestOptions is called on
     * focus when the adapter has no options and may return null to skip loading.
     */
    public static interface Listener {
        public void OnTextChanged(SingleSelectFilterable parent, String Id);

        public ArrayList requestOptions(SingleSelectFilterable parent);
    }


    /**
     * Keeps its own item lists next to ArrayAdapter's. items is what the list shows and counts,
     * and is replaced by each filter result; filteredItems is the unfiltered snapshot every filter
     * starts from.
     */
    public static class OptionAdapter extends ArrayAdapter {
        private static final int checkIconRes;

        private List items;
        private Context context;
        /**
         * Snapshot taken from items on the first filter run and reset by clear and addAll, so the
         * next filter takes a new snapshot.
         */
        private ArrayList filteredItems;
        private Drawable checkIcon;
        private String selectedId;
        private OptionFilter optionFilter;
        /**
         * Guards the adapter's own lists, which the filter reads on its worker thread.
         */
        private final Object lock = new Object(); // Use separate lock value from parent class rather than mLock value in the parent class.

        /**
         * The list given to the list constructor; stays null with the other constructor.
         */
        List sourceList;

        static {
            checkIconRes = DrawableRes.checkMark;
        }

        public OptionAdapter(Context paramContext, int paramInt1) {
            super(paramContext, paramInt1);
            this.context = paramContext;
            initItems(null);
        }

        public OptionAdapter(Context paramContext, int paramInt, List paramList) {
            super(paramContext, paramInt, paramList);
            this.context = paramContext;
            sourceList = paramList;
            initItems(paramList);
        }

        /**
         * Loads and tints the check mark, adopts the given list or an empty one as items, and also
         * replaces the static sharedOptions, so creating any adapter changes what every instance
         * broadcasts.
         */
        private void initItems(List paramList) {
            this.checkIcon = getContext().getResources().getDrawable(checkIconRes);
            this.checkIcon.setColorFilter(getContext().getResources().getColor(ColorIds.iconTint), PorterDuff.Mode.SRC_IN);
            if (paramList != null) {
                this.items = paramList;
            } else {
                this.items = new ArrayList();
            }
            if (paramList != null) {
                sharedOptions = (ArrayList) paramList;
            } else {
                sharedOptions = new ArrayList();
            }
        }

        /**
         * ArrayAdapter's list constructor keeps the given list, so super.addAll already appends to
         * sourceList; the check skips a second append when items is that same list. sharedOptions
         * then gets a copy of the result.
         */
        public void addAll(Collection paramCollection) {
            super.addAll(paramCollection);
            synchronized (lock) { // Use dedicated lock rather than the parent class lock
                this.filteredItems = null;
                if (this.items == null) {
                    this.items = new ArrayList();
                }
                if (sharedOptions == null) {
                    sharedOptions = new ArrayList();
                }
                if (this.items != sourceList) {
                    this.items.addAll(paramCollection);
                }
                sharedOptions = new ArrayList(this.items);
            }
        }

        /**
         * Clears whichever list items currently refers to, which after filtering is the last
         * filter result rather than the source list.
         */
        public void clear() {
            super.clear();
            synchronized (lock) { // Use dedicated lock rather than the parent class lock
                this.filteredItems = null;
                if (this.items != null) {
                    this.items.clear();
                }
            }
        }

        /**
         * An empty list yields a blank Option instead of an error; a non-empty list is indexed
         * without range checks.
         */
        public Option getItem(int index) {
            Option item;
            if (items != null) {
                if (items.size() > 0) {
                    item = (Option) items.get(index);
                } else {
                    item = new Option();
                }
            } else {
                if (filteredItems.size() > 0) {
                    item = (Option) filteredItems.get(index);
                } else {
                    item = new Option();
                }
            }
            return item;
        }

        /**
         * Exact, case-sensitive title match over the shown items. For example, after typing "ab"
         * narrows the list to "Cab", "cab" returns -1, and the focus handler restores the saved
         * text.
         */
        public int indexOfTitle(String paramString) {
            int i = 0;
            if (items != null) {
                int length = items.size();
                while (i < length) {
                    if (((Option) items.get(i)).title != null && ((Option) items.get(i)).title.equals(paramString)) {
                        return i;
                    }
                    i++;
                }
            } else {
                int length = 0;
                if (filteredItems != null) {
                    length = filteredItems.size();
                }
                while (i < length) {
                    if (((Option) filteredItems.get(i)).title != null && ((Option) filteredItems.get(i)).title.equals(paramString)) {
                        return i;
                    }
                    i++;
                }
            }
            return -1;
        }

        /**
         * Counts the shown, possibly filtered, items, which is what the popup and selectById
         * iterate over.
         */
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            if (filteredItems != null) {
                return filteredItems.size();
            }
            return 0;
        }

        /**
         * Created once and reused, so every filter request goes through the same filter.
         */
        public Filter getFilter() {
            if (this.optionFilter == null) {
                synchronized (lock) {
                    this.optionFilter = new OptionFilter();
                }
            }
            return this.optionFilter;
        }

        public View getView(int index, View convertView, ViewGroup parent) {
            Option item = (items != null && items.get(index) != null) ? (Option) items.get(index) : null;
            if (item == null) {
                return new View(this.context);
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(LayoutIds.optionItemLayout, parent, false);
            }
            // The font asset is loaded again on each row bind.
            Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
            ConstraintLayout constraintLayout = convertView.findViewById(ResourceIds.optionItemLatout);
            TextView textTitle = convertView.findViewById(ResourceIds.optionTextTitle);
            textTitle.setTypeface(typeface);
            TextView textSubTitle = convertView.findViewById(ResourceIds.optionTextSubTitle);
            textSubTitle.setTypeface(typeface);
            textTitle.setText(item.title);
            if (!item.IsActive) {
                textTitle.setTextColor(getContext().getResources().getColor(ColorIds.inactiveText));
            } else {
                textTitle.setTextColor(getContext().getResources().getColor(ColorIds.activeText));
            }
            if (!AppUtils.objectsEqual(item.subtitle, null)) {
                textSubTitle.setVisibility(View.VISIBLE);
                textSubTitle.setText(item.subtitle);
            } else {
                textSubTitle.setVisibility(View.GONE);
            }
            int stripeColor = context.getResources().getColor(ColorIds.stripeColor);
            if (constraintLayout != null) {
                // Odd rows get the stripe colour and even rows a transparent background; for
                // example, index 3 is striped and index 4 is not.
                constraintLayout.setBackgroundColor(index % 2 != 0 ? stripeColor : 0);
            }
            Drawable dawable = null;
            // The check mark marks the row whose id equals the id set through setSelectedId before
            // the popup opened.
            if ((selectedId != null) && (selectedId.equals(getItem(index).id))) {
                dawable = checkIcon;
            }
            textTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, dawable, null);
            return convertView;
        }

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
        }

        private class OptionFilter extends Filter {
            /**
             * Runs on the filter's worker thread. The snapshot is taken on the first run and
             * reused, so typing more never filters an already narrowed list.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (OptionAdapter.this.filteredItems == null) {
                    synchronized (OptionAdapter.this.lock) {
                        OptionAdapter.this.filteredItems = new ArrayList(OptionAdapter.this.items);
                    }
                }
                // An empty or null constraint returns a copy of the whole snapshot.
                if (constraint == null || constraint.length() == 0) {
                    synchronized (OptionAdapter.this.lock) {
                        ArrayList list = new ArrayList(OptionAdapter.this.filteredItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    String searchStr = constraint.toString().toLowerCase();
                    synchronized (OptionAdapter.this.lock) {
                        ArrayList values = new ArrayList(OptionAdapter.this.filteredItems);
                        int count = values.size();
                        ArrayList newValues = new ArrayList();
                        for (int i = 0; i < count; i++) {
                            Option item = (Option) values.get(i);
                            // Case-insensitive substring match on the option's text or its
                            // subtitle; for example, "ab" matches an option titled "Cab" and one
                            // whose subtitle is "Lab".
                            if (item.toString().toLowerCase().contains(searchStr) || (item.subtitle != null && item.subtitle.toLowerCase().contains(searchStr))) {
                                newValues.add(item);
                            }
                        }
                        results.values = newValues;
                        results.count = newValues.size();
                    }
                }
                return results;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces items with the result list, so getCount,
                // getItem and indexOfTitle then see only the matches.
                OptionAdapter.this.items = (List) results.values;
                // Notifies a data change for matches and an invalidation when nothing matched.
                if (results.count > 0) {
                    OptionAdapter.this.notifyDataSetChanged();
                } else {
                    OptionAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }
}
