/*
 * Implements a compound input that keeps a list of Item options and a separate list of selected
 * item ids, and shows each selected item as a removable brick in a FlowLayout. Every item gets a
 * brick, and only the bricks of selected items are visible. Items are picked in one of two ways.
 * The local ListPopupWindow lists the unselected items, optionally filtered by the typed text.
 * Alternatively, a local broadcast hands the options and selection to another receiver. Each
 * change reaches the MultiSelectListener through OnTextChanged, and requestOptions lazily supplies
 * options when none are set. onFinishInflate must run before setItems, setEnabled, setError or
 * setHint can reach the child views. Items and selected ids are saved in a Bundle and come back
 * through setItems.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ColorIds;
import res.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res.StyleableIds;

import app.core.AppContextHolder;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger;

import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Input that lets the user pick several options, shown as removable bricks.
 */
public class MultiSelect extends LinearLayout {
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both must use the same
     * three keys for a restore to find its data.
     */
    private static String SELECTED_ITEMS_KEY = "SelectedItems";
    private static String ITEMS_KEY = "Items";
    private static String SUPER_CLASS_KEY = "SuperClass";
    /**
     * Static, so one typeface is shared by every instance; each init call loads it again, and
     * createBrickView applies it to the close button of each brick.
     */
    private static Typeface materialIconsTypeface;
    /**
     * When this is non-null, the click and focus listeners always take the broadcast path, and
     * openDropdown adds position, control uid and the required flag to its intent.
     */
    public DapCell.Control dapControl;
    /**
     * Sent as an extra in the dismiss and dropdown broadcasts, and compared against a fixed list
     * of ids to choose between the broadcast dropdown and the local popup.
     */
    public String controlId;
    /**
     * drawableStateChanged tints the FlowLayout background only while this is true;
     * setDisabledBackground turns it off before it removes that background.
     */
    boolean tintEnabled = true;
    private Context context;
    private EditText editText;
    private ListPopupWindow popupWindow;
    private MultiSelectListener listener;
    private boolean required = false;
    /**
     * The full option list, as Item objects. rebuildBricks creates one brick per entry, and
     * populateItemsForPopup treats an empty list as the signal to ask the listener for options.
     */
    private ArrayList items = new ArrayList();
    /**
     * Not read by this view except to pass into the dropdown broadcast and back into setItems;
     * only setItems changes it, and it is not saved with the instance state.
     */
    private ArrayList options = new ArrayList();
    /**
     * The adapter was built around this exact list instance, so populateItemsForPopup clears and
     * refills it in place; assigning a new list here would leave the adapter showing stale rows.
     */
    private ArrayList filteredItems = new ArrayList();
    /**
     * Holds item id strings, not Item objects, and every lookup compares them with Item.getId.
     * setItems, updateItems and restore replace it with the caller's list, and getSelectedItems
     * and the listener get this same list.
     */
    private ArrayList selectedItems = new ArrayList();
    /**
     * Set only when init receives an attribute set; it is unboxed in several listeners, so it
     * needs that attribute path to have run.
     */
    private Boolean filterEnabled;
    private FlowLayout flowLayout;
    /**
     * Pairs each Item with its brick so a click on a brick can find its item and a selection can
     * find its brick; rebuildBricks clears and refills it.
     */
    private ArrayList brickHolders = new ArrayList();
    private LayoutInflater inflater;
    private InputMethodManager inputMethodManager;
    private ItemAdapter adapter;
    private LinearLayout anchorLayout;
    private ImageView dropdownIcon;
    private CharSequence hint;
    private CustomTextInputLayout textInputLayout;
    int focusedColor;
    int unfocusedColor;
    private LinearLayout borderLayout;
    private boolean boldBackground;
    /**
     * The decor root view and the layout listener registered on it, kept so attach and detach can
     * remove or re-add the same listener.
     */
    private View keypadRootView;
    private ViewTreeObserver.OnGlobalLayoutListener keypadListener;

    /**
     * Inflation constructor; init reads the XML attributes here, but the child views are only
     * found later, in onFinishInflate.
     */
    public MultiSelect(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * Adds the item's id once: if the id is already in selectedItems nothing is added, yet
     * refreshEditText and the listener still run. For example, picking item "a" twice leaves ["a"]
     * but calls OnTextChanged twice.
     */
    private void selectItem(final Item item) {
        Logger.log("MultiSelect", "selectItem:");
        Boolean itemFound = false;
        for (String current : (ArrayList<String>) selectedItems) {
            if (current.equals(item.getId())) {
                itemFound = true;
                break;
            }
        }

        if (!itemFound) {
            // Item does not override equals, so the brick lookup matches by reference; an Item
            // that is not one of the current items gets no visible brick, though its id is still
            // added.
            View view = findViewForItem(item);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }

            selectedItems.add(Item.idOf(item));
        }
        Logger.log("MultiSelect", "Item added to selected list:" + item.getTitle());
        refreshEditText();
        notifySelectionChanged();
    }

    /**
     * With a selection and no focus, the field shrinks to 5sp and holds one space so the bricks
     * show without an empty typing row. Otherwise it clears the text and grows to 30sp. When
     * filtering is on, the setText call also fires the TextWatcher, which refilters the popup, and
     * clearing the text resets the filter.
     */
    private void refreshEditText() {
        if (selectedItems.size() > 0 && !editText.hasFocus()) {
            editText.setHeight(toPixels(TypedValue.COMPLEX_UNIT_SP, 5));
            editText.setText(" ");
        } else {
            editText.setText("");
            editText.setHeight(toPixels(TypedValue.COMPLEX_UNIT_SP, 30));
        }
        Logger.log("MultiSelect", "TuneEditText: return after tuning");
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity and returns null if none is found;
     * only the keypad setup in onFinishInflate checks for that null.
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
     * Clears only the holder list, not the views; setItems removes the FlowLayout's children
     * first, so bricks are not doubled. Every item gets a brick, which stays hidden unless its id
     * is selected.
     */
    private void rebuildBricks() {
        brickHolders.clear();

        for (Item item : (ArrayList<Item>) items) {
            View view = createBrickView(item);
            flowLayout.addView(view);
            brickHolders.add(new BrickHolder(item, view));

            if (!isSelected(item)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

        // A local broadcast tagged with this control's id is sent after every rebuild.
        Intent intent = new Intent("com.quarivo.mobilepro.dismiss");
        intent.putExtra("ControlId", controlId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private View createBrickView(final Item item) {
        // Inflated without a parent, so FlowLayout.LayoutParams are set by hand; the margin of 2
        // and padding of 4 are raw pixels, not dp.
        final View view = this.inflater.inflate(LayoutIds.brick, null);

        MarginLayoutParams layoutParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(2, 2, 2, 2);
        view.setLayoutParams(layoutParams);
        view.setPadding(4, 4, 4, 4);

        // The font is loaded from assets again for every brick built.
        Typeface gilroy_regular = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        final TextView textView = view.findViewById(ResourceIds.brick_button);
        textView.setTypeface(gilroy_regular);

        final TextView closeButton = view.findViewById(ResourceIds.close_button);
        // The enabled state is copied when the brick is built. setEnabled also updates bricks
        // that already exist.
        closeButton.setEnabled(isEnabled());

        closeButton.setTypeface(materialIconsTypeface);

        // Removing a brick deselects its item, then refills the popup list so the item can be
        // picked again, and hides the brick. Focus moves to the FlowLayout, away from the text
        // field, and the keyboard is hidden only when filtering is off.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("MultiSelect", "OnClick X on brick:");
                Item item = MultiSelect.this.findItemByView(view);
                MultiSelect.this.deselectItem(item);
                MultiSelect.this.populateItemsForPopup();
                view.setVisibility(View.GONE);
                if (!filterEnabled) {
                    hideKeyboard();
                }
                flowLayout.requestFocus();
            }
        });

        textView.setText(Item.titleOf(item));

        // Inactive items keep their brick but show it struck through.
        if (!Item.isActiveOf(item)) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        closeButton.setText("\ue5c9");

        textView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.black));
        return view;
    }

    /**
     * Removes one id after first deduplicating the list through a HashSet, which also reorders it
     * into set order. For example, ["b","a","b"] becomes {a,b}, and removing "a" leaves ["b"]. The
     * listener is notified one second later on a Handler bound to the calling thread's looper, not
     * right away.
     */
    private void deselectItem(Item item) {
        Logger.log("MultiSelect", "deselectItem:");
        String selectedItemId = null;

        for (String current : (ArrayList<String>) selectedItems) {
            if (current.equals(item.getId())) {
                selectedItemId = current;
                break;
            }
        }
        Set<String> s = new HashSet<String>();
        s.addAll(selectedItems);
        selectedItems.clear();
        selectedItems.addAll(s);
        selectedItems.remove(selectedItemId);
        Logger.log("MultiSelect", "deselectItem: Item removed from selected list:" + item.getTitle());
        refreshEditText();
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        notifySelectionChanged();
                    }
                },
                1000);
    }


    /**
     * Linear search over the bricks by view; returns null when the view belongs to no holder.
     */
    private Item findItemByView(View view) {
        for (BrickHolder brickHolder : (ArrayList<BrickHolder>) brickHolders) {
            if (BrickHolder.viewOf(brickHolder).equals(view)) {
                return BrickHolder.itemOf(brickHolder);
            }
        }

        return null;
    }

    /**
     * Linear search matching Items by reference; returns null when the item has no brick.
     */
    private View findViewForItem(Item item) {
        for (BrickHolder brickHolder : (ArrayList<BrickHolder>) brickHolders) {
            if (BrickHolder.itemOf(brickHolder).equals(item)) {
                return BrickHolder.viewOf(brickHolder);
            }
        }

        return null;
    }

    /**
     * Passes the argument straight to the five focus, click and cursor flags, so true makes the
     * field interactive and false locks it.
     */
    private void setReadOnly(final boolean _readOnly) {
        editText.setFocusable(_readOnly);
        editText.setFocusableInTouchMode(_readOnly);
        editText.setClickable(_readOnly);
        editText.setLongClickable(_readOnly);
        editText.setCursorVisible(_readOnly);
    }

    /**
     * Does nothing without a listener. Otherwise it clears any error on the input layout first,
     * then passes the live selectedItems list, not a copy.
     */
    private void notifySelectionChanged() {
        if (listener != null) {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
            listener.OnTextChanged(this, selectedItems);
        }
    }

    private void hideKeyboard() {
        if (editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Runs from the constructor, before any child view exists. setHint therefore only stores the
     * hint here, and onFinishInflate later applies it to the input layout.
     */
    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        materialIconsTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons-Regular.ttf");

        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attributeSet,
                    StyleableIds.MultiSelect);

            setHint(typedArray.getString(StyleableIds.MultiSelect_hint));

            // Defaults to false when the attribute is absent.
            filterEnabled = typedArray.getBoolean(StyleableIds.MultiSelect_filterEnabled, false);
            typedArray.recycle();
        }

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focus and unfocus tint colors are read once here and reused by drawableStateChanged.
        focusedColor = getResources().getColor(ColorIds.colorControlFocused);
        unfocusedColor = getResources().getColor(ColorIds.colorControlUnfocused);
    }

    /**
     * True when any selected id equals the item's id; a null selection list counts as nothing
     * selected.
     */
    private boolean isSelected(Item item) {
        if (selectedItems != null) {
            for (String current : (ArrayList<String>) selectedItems) {
                if (current.equals(item.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds filteredItems from items. An item is kept when filtering is off, or when its
     * upper-cased title contains the upper-cased text, and only if its id is not selected. With
     * titles "Abc" and "Xyz" and text "ab", only "Abc" is kept. Empty text matches every titled
     * item. Items with a null title are left out only while filtering is on.
     */
    private void populateItemsForPopup() {
        Logger.log("MultiSelect", "populateItemsForPopup...");

        if (items.isEmpty() && listener != null) {
            // The listener's list is expected to hold Option objects, and each one is cast and
            // converted to an Item.
            ArrayList l = listener.requestOptions(this);

            if (l != null) {
                ArrayList tmp = new ArrayList(l.size());
                Logger.log("MultiSelect", "populateItemsForPopup from dynamic filter");
                for (Object o : l) {
                    Option option = (Option) o;
                    tmp.add(new Item(option.id, option.title, option.subtitle, option.IsActive));
                }

                // Lazy load: the first time the popup is filled with no items, options come from
                // the listener. setItems then keeps the current selection and rebuilds every
                // brick.
                this.setItems(options, tmp, selectedItems);
            }
        }

        // Cleared in place because the adapter wraps this exact list.
        this.filteredItems.clear();

        String filter = editText.getText().toString().toUpperCase();
        Logger.log("MultiSelect", "filter >" + filter + "<");

        for (Item item : (ArrayList<Item>) items) {
            Boolean itemFound = false;
            String title = item.getTitle();

            // && binds tighter than ||, so the title test applies only when filtering is on.
            if (!filterEnabled || title != null && title.toUpperCase().contains(filter)) {
                for (String selectedItem : (ArrayList<String>) selectedItems) {
                    if (selectedItem.equals(item.getId())) {
                        itemFound = true;
                        break;
                    }
                }

                if (!itemFound) {
                    filteredItems.add(item);
                }
            }
        }

        // Triggers drawableStateChanged so the background tint follows the new state. The adapter
        // is not notified here; the TextWatcher calls notifyDataSetChanged itself afterwards.
        refreshDrawableState();
    }

    /**
     * Shows nothing itself. It sends a local broadcast carrying the control id, options, selected
     * ids and hint, and the selected id list goes in as a Serializable extra.
     */
    public void openDropdown() {
        Intent intent = new Intent("com.quarivo.mobilepro.multiselectdropdown");
        intent.putExtra("Dropdown", "Dropdown");
        intent.putExtra("CONTROL_ID", controlId);
        intent.putExtra("GetOptions", options);
        intent.putExtra("GET_SELECTED_ITEMS", selectedItems);
        intent.putExtra("hint", hint);

        if (dapControl != null) {
            intent.putExtra("Position", dapControl.getPosition());
            intent.putExtra("DapControlId", dapControl.getControl().getUid());
            intent.putExtra("isRequired", required);
        }

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The border layout is looked up on every call, while the FlowLayout is looked up only if
     * onFinishInflate has not already stored it.
     */
    public void applyBackgrounds() {
        borderLayout = findViewById(ResourceIds.border_layout);
        borderLayout.setBackground(getResources().getDrawable(DrawableIds.border_layout));

        if (flowLayout != null) {
            flowLayout.setBackground(getResources().getDrawable(DrawableIds.multiselect_bg));
        } else {
            flowLayout = (FlowLayout) this.findViewById(ResourceIds.flowLayout);
            flowLayout.setBackground(getResources().getDrawable(DrawableIds.multiselect_bg));
        }
    }

    /**
     * Keeps the caller's three lists by reference, so later changes made by either side are
     * shared. It removes every brick view before rebuilding, because rebuildBricks only clears its
     * holder list. It needs flowLayout, so onFinishInflate must have run.
     */
    public void setItems(ArrayList _options, ArrayList _items, ArrayList _selectedItems) {
        this.items = _items;
        this.options = _options;
        this.selectedItems = _selectedItems;
        flowLayout.removeAllViews();
        this.rebuildBricks();
        this.refreshEditText();
    }

    /**
     * Unlike setItems, this does not rebuild the bricks, so their visibility stays as it was; it
     * only resizes the text field and notifies the listener.
     */
    public void updateItems(ArrayList selectedOptions, ArrayList _items) {
        this.items = _items;
        this.selectedItems = selectedOptions;
        this.refreshEditText();
        this.notifySelectionChanged();
    }

    /**
     * required mirrors showError and goes into the dropdown broadcast as isRequired. The message
     * is set only when showing the error; hiding it just disables the error.
     */
    public void setError(boolean showError, String msg) {
        textInputLayout.setErrorEnabled(showError);
        this.required = showError;

        if (showError) {
            textInputLayout.setError(msg);
        }
    }

    /**
     * Restores this view only and skips its children, so the EditText and the other child views do
     * not restore their own state; onRestoreInstanceState rebuilds the content from the Bundle.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray array) {
        super.dispatchThawSelfOnly(array);
    }

    /**
     * Saves this view only and skips its children, so the Bundle from onSaveInstanceState is the
     * only state kept.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray array) {
        super.dispatchFreezeSelfOnly(array);
    }

    /**
     * Tints the FlowLayout background with the focus color while the text field has focus.
     * Otherwise it uses the unfocus color when nothing is selected and boldBackground is set, and
     * black in every other case. mutate keeps the tint from spreading to other users of the same
     * drawable.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.getDrawableState();
        Drawable drawable = flowLayout.getBackground();

        if (tintEnabled) {
            if (editText.hasFocus()) {
                drawable.mutate().setColorFilter(focusedColor, PorterDuff.Mode.SRC_IN);
            } else if (selectedItems.isEmpty() && boldBackground) {
                drawable.mutate().setColorFilter(unfocusedColor, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public DapCell.Control getItem() {
        return this.dapControl;
    }

    public MultiSelectListener getMultiSelectListener() {
        return listener;
    }

    /**
     * Returns the live list, so changes made by the caller change this view's selection.
     */
    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    public ArrayList<Item> getmItems() {
        return items;
    }

    /**
     * Finds the child views and builds the popup, adapter and listeners. Every later call that
     * touches child views depends on this having run.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.log("MultiSelect", "OnFinishInflate...");
        flowLayout = (FlowLayout) this.findViewById(ResourceIds.flowLayout);
        this.editText = (EditText) this.findViewById(ResourceIds.editText);

        Typeface gilroy_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gilroy-regular.otf");

        this.editText.setTypeface(gilroy_regular);

        // need this to turn off suggestions
        this.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        this.anchorLayout = (LinearLayout) this.findViewById(ResourceIds.anchor_layout);

        this.dropdownIcon = (ImageView) this.findViewById(ResourceIds.multiselect);
        this.dropdownIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiSelect.this.openDropdown();
            }
        });

        this.textInputLayout = (CustomTextInputLayout) this.findViewById(ResourceIds.text_input_layout);
        this.textInputLayout.setHint(getHint());
        textInputLayout.setPadding(0, 0, 0, 0);
        textInputLayout.isMultiSelect = true;

        if (this.editText != null) {
            Logger.log("MultiSelect", "OnFinishInflate,  create components:");
            final Handler handler = new Handler();
            this.popupWindow = new ListPopupWindow(this.getContext());
            // The adapter is bound to the filteredItems instance, which is why that list is only
            // ever changed in place.
            this.adapter = new ItemAdapter(this.context, LayoutIds.item_adapter_view, ResourceIds.item_name, this.filteredItems);
            this.popupWindow.setAdapter(this.adapter);
            this.popupWindow.setAnchorView(this.anchorLayout);

            // With filtering on, the popup allows the keyboard; with it off, the text field cannot
            // take focus, so taps only reach its click listener.
            if (this.filterEnabled) {
                this.popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            } else {
                this.editText.setFocusable(false);
                this.editText.setFocusableInTouchMode(false);
                this.editText.setCursorVisible(false);
            }

            // After a pick, the list is recomputed so the chosen item drops out, and the popup is
            // closed with any exception ignored. When filtering is on, focus moves to the
            // FlowLayout so the text field loses focus and its focus listener shrinks it.
            this.popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    Logger.log("MultiSelect", "Popup window OnItemClick position:" + String.valueOf(position));
                    Logger.log("MultiSelect", "Popup window OnItemClick Item name:" + ((Item) MultiSelect.this.adapter.getItem(position)).toString());
                    MultiSelect.this.selectItem((Item) MultiSelect.this.adapter.getItem(position));
                    MultiSelect.this.populateItemsForPopup();

                    try {
                        MultiSelect.this.popupWindow.dismiss();
                    } catch (Exception e) {
                    }

                    if (filterEnabled) {
                        flowLayout.requestFocus();
                    }

                    hideKeyboard();

                }
            });

            // Any listed control id, or any control with dapControl set, opens the broadcast
            // dropdown. Everything else uses the local popup: focus is moved, the field is
            // resized, the list is refilled and the popup is shown. For example, controlId "SHIFT"
            // broadcasts, while a null controlId and null dapControl show the popup.
            OnClickListener clickListener = new OnClickListener() {
                public void onClick(View view) {
                    Logger.log("MultiSelect", "OnClick on Compound Component or mEditText");
                    if (controlId != null && (controlId.equals("AUDIT_DEPARTMENT") || controlId.equals("Assets") || controlId.equals("Employees") ||
                            controlId.equals("SubTypeContractors")
                            || controlId.equals("OTHER_EMP_PICKER_ID") ||
                            controlId.equals("AUDIT_LEAD_AUDITORS") || controlId.equals("AUDIT_TEAM_MEMBERS") || controlId.equals("AUDIT_RESPONSIBLE_PERSONS") ||
                            controlId.equals("EMPLOYEES") || controlId.equals("Contractors") || controlId.equals("FINDING_CLOSED_BY") || controlId.equals("txtNames_SelectAssociateSamples") ||
                            controlId.equals("txtRootCause") || controlId.equals("txtNames_Owner") || controlId.equals("txtAsset") || controlId.equals("imsInjuryAsset") || controlId.equals("imsNearMissAsset") ||
                            controlId.equals("AUTHORISED_TEAM") || controlId.equals("txtContractor") || controlId.equals("txtNames_VerifyUser") || controlId.equals("txtNames_Approvers") ||
                            controlId.equals("txtNames_VerifiedBy") || controlId.equals("OWNERS") || controlId.equals("PREVIOUS_REPORTED_WELLNESS_CHECK") || controlId.equals("ACTION_TAKEN") || controlId.equals("DESCRIBE_BODY_PART_OF_CONCERN") || controlId.equals("OBSERVER_ID_EMPLOYEE") || controlId.equals("OBSERVERED_EMPLOYEE")
                            || controlId.equals("OBSERVERED_USER") || controlId.equals("OBSERVER_ID_USER")
                            || controlId.equals("OWNERS") || controlId.equals("INJURED_BODY_PART") || controlId.equals("TRAFFIC_ROAD_CONDITION") || controlId.equals("WEATHER_CONDITION") || controlId.equals("WORK_AREAS")
                            || controlId.equals("OBSERVER") || controlId.equals("INDIVIDUALS_OBSERVED") || controlId.equals("SHIFTS") || controlId.equals("INCIDENT_TYPE") || controlId.equals("SHIFT") || controlId.equals("DEPARTMENT") ||
                            controlId.equals("IDENTIFY_THE_HAZADOUS_MATERIAL") || controlId.equals("ROOT_CAUSE_CONTROL") || controlId.equals("SEARCH_DEPARTMENT") || controlId.equals("SEARCH_TYPE") || controlId.equals("SEARCH_WORK_AREA") ||
                            controlId.equals("SEARCH_TASK") || controlId.equals("SEARCH_JOB") || dapControl != null)) {
                        openDropdown();
                    } else {
                        if (MultiSelect.this.filterEnabled) {
                            MultiSelect.this.editText.requestFocus();

                            if (dapControl != null) {
                                openDropdown();
                            }


                        } else {
                            MultiSelect.this.flowLayout.requestFocus();
                        }


                        MultiSelect.this.refreshEditText();
                        MultiSelect.this.populateItemsForPopup();
                        MultiSelect.this.popupWindow.show();
                    }
                }
            };

            this.anchorLayout.setOnClickListener(clickListener);
            this.editText.setOnClickListener(clickListener);
            // The same id list decides the path. On the broadcast path, gaining focus opens the
            // dropdown. On the local path, the field is resized on every focus change, gaining
            // focus refills the list, and losing focus cancels pending handler posts and closes
            // the popup.
            this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    Log.v("MultiSelect", "On Focus change editText:" + String.valueOf(hasFocus));
                    if (controlId != null && (controlId.equals("AUDIT_DEPARTMENT") || controlId.equals("Assets") || controlId.equals("Employees") ||
                            controlId.equals("OTHER_EMP_PICKER_ID") ||
                            controlId.equals("AUDIT_LEAD_AUDITORS") || controlId.equals("AUDIT_TEAM_MEMBERS")
                            || controlId.equals("SubTypeContractors")
                            || controlId.equals("AUDIT_RESPONSIBLE_PERSONS") ||
                            controlId.equals("EMPLOYEES") || controlId.equals("Contractors") || controlId.equals("FINDING_CLOSED_BY") || controlId.equals("txtNames_SelectAssociateSamples") ||
                            controlId.equals("txtRootCause") || controlId.equals("txtNames_Owner") || controlId.equals("txtAsset") || controlId.equals("imsInjuryAsset") || controlId.equals("imsNearMissAsset") ||
                            controlId.equals("AUTHORISED_TEAM") || controlId.equals("txtContractor") || controlId.equals("txtNames_VerifyUser") || controlId.equals("txtNames_Approvers") ||
                            controlId.equals("txtNames_VerifiedBy") || controlId.equals("OWNERS") || controlId.equals("PREVIOUS_REPORTED_WELLNESS_CHECK") || controlId.equals("ACTION_TAKEN") || controlId.equals("DESCRIBE_BODY_PART_OF_CONCERN") || controlId.equals("OBSERVER_ID_EMPLOYEE") || controlId.equals("OBSERVERED_EMPLOYEE")
                            || controlId.equals("OBSERVERED_USER") || controlId.equals("OBSERVER_ID_USER")
                            || controlId.equals("OWNERS") || controlId.equals("INJURED_BODY_PART") || controlId.equals("TRAFFIC_ROAD_CONDITION") || controlId.equals("WEATHER_CONDITION") || controlId.equals("WORK_AREAS")
                            || controlId.equals("OBSERVER") || controlId.equals("INDIVIDUALS_OBSERVED") || controlId.equals("SHIFTS") || controlId.equals("INCIDENT_TYPE") || controlId.equals("SHIFT") || controlId.equals("DEPARTMENT") ||
                            controlId.equals("IDENTIFY_THE_HAZADOUS_MATERIAL") || controlId.equals("ROOT_CAUSE_CONTROL") || controlId.equals("SEARCH_DEPARTMENT") || controlId.equals("SEARCH_TYPE") || controlId.equals("SEARCH_WORK_AREA") ||
                            controlId.equals("SEARCH_TASK") || controlId.equals("SEARCH_JOB") || dapControl != null)) {
                        if (hasFocus) {
                            openDropdown();
                        }
                    } else {
                        MultiSelect.this.refreshEditText();
                        if (hasFocus) {

                            MultiSelect.this.populateItemsForPopup();
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                }
                            }, 1000);
                        } else {
                            handler.removeCallbacksAndMessages(null);
                            try {
                                MultiSelect.this.popupWindow.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }


                }
            });

            // Each edit refilters and refreshes the adapter. The popup shows only while there are
            // matches and the field has focus; otherwise it is closed.
            if (this.filterEnabled) {
                TextWatcher textWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable editable) {
                        Logger.log("MultiSelect", "After text changed... >" + editable + "<");
                        MultiSelect.this.populateItemsForPopup();
                        MultiSelect.this.adapter.notifyDataSetChanged();
                        if (MultiSelect.this.filteredItems.size() > 0 && MultiSelect.this.editText.hasFocus()) {
                            if (MultiSelect.this.popupWindow != null) {
                                MultiSelect.this.popupWindow.show();
                            }
                        } else if (MultiSelect.this.popupWindow != null) {
                            try {
                                MultiSelect.this.popupWindow.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };

                this.editText.addTextChangedListener(textWatcher);
            }
        }

        // Watches the whole window's layout to detect the soft keyboard, so a showing popup can be
        // laid out again when the visible area shrinks.
        Activity activity = this.getActivity();

        if (activity != null) {
            final View rootView = activity.getWindow().getDecorView().getRootView();
            keypadRootView = rootView;
            keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    // A gap over 100 pixels counts as an open keyboard. For example, a 2000 pixel
                    // root with a visible frame of 0 to 1200 gives 800, and the popup is shown
                    // again. A frame of 0 to 1950 gives 50, and nothing happens.
                    if (keypadHeight > 100) {
                        // keyboard is opened
                        if (MultiSelect.this.popupWindow != null && MultiSelect.this.popupWindow.isShowing()) {
                            Logger.log("MultiSelect", "Keyboard is changed. Reshow popup. ");
                            // Calling show() on a popup that is already showing updates its size
                            // and position for the new space.
                            popupWindow.show();
                        }
                    }
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(keypadListener);
        }
    }

    /**
     * Removing before adding keeps the listener from being registered twice, since onFinishInflate
     * already added it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (keypadListener != null) {
            keypadRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keypadListener);
            keypadRootView.getViewTreeObserver().addOnGlobalLayoutListener(keypadListener);
        }
    }

    /**
     * Removes the listener so the root view stops calling into a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (keypadListener != null) {
            keypadRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keypadListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only a Bundle from onSaveInstanceState is unpacked. It passes the current options field back
     * in, since options are not saved, and setItems rebuilds every brick. Any other Parcelable
     * goes straight to the superclass.
     */
    protected void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            super.onRestoreInstanceState(bundle.getParcelable(SUPER_CLASS_KEY));
            ArrayList _selectedItems = bundle.getStringArrayList(SELECTED_ITEMS_KEY);
            ArrayList _items = bundle.getParcelableArrayList(ITEMS_KEY);
            this.setItems(options, _items, _selectedItems);
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_CLASS_KEY, super.onSaveInstanceState());
        // Items are saved through Item.writeToParcel, so flagged is lost on restore.
        bundle.putParcelableArrayList(ITEMS_KEY, items);
        bundle.putStringArrayList(SELECTED_ITEMS_KEY, selectedItems);
        return bundle;
    }

    /**
     * refreshDrawableState makes drawableStateChanged pick up the new flag.
     */
    public void setBoldBackground(boolean _boldBackground) {
        boldBackground = _boldBackground;
        this.refreshDrawableState();
    }

    /**
     * Replaces the background of the input layout's own EditText, if it has one.
     */
    public void setControlBackground(final Drawable drawable) {
        View edittext = textInputLayout.getEditText();
        if (edittext != null) {
            edittext.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Tinting is turned off first, so drawableStateChanged never reaches the background this
     * method removes. The required flag only chooses which disabled border drawable is used.
     */
    public void setDisabledBackground(Boolean isRequired) {
        tintEnabled = false;
        borderLayout = (LinearLayout) this.findViewById(ResourceIds.border_layout);
        if (isRequired) {
            if (flowLayout != null) {
                flowLayout.setBackground(null);
            }
            borderLayout.setBackground(getResources().getDrawable(DrawableIds.border_layout_required_disabled));

        } else {
            if (flowLayout != null) {
                flowLayout.setBackground(null);
            }
            borderLayout.setBackground(getResources().getDrawable(DrawableIds.border_layout_disabled));

        }
    }

    /**
     * Passes the state to each child control and to the close button of each brick that already
     * exists; it needs the views found in onFinishInflate.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        dropdownIcon.setEnabled(enabled);
        textInputLayout.setEnabled(enabled);
        flowLayout.setEnabled(enabled);
        anchorLayout.setEnabled(enabled);
        for (BrickHolder brickHolder : (ArrayList<BrickHolder>) brickHolders) {
            BrickHolder.viewOf(brickHolder).findViewById(ResourceIds.close_button).setEnabled(enabled);
        }
    }

    /**
     * Stores the hint always, but applies it only once the input layout exists; before
     * onFinishInflate it is applied there instead.
     */
    public void setHint(CharSequence _hint) {
        this.hint = _hint;
        if (this.textInputLayout != null) {
            this.textInputLayout.setHint(_hint);
        }
    }

    public void setItem(DapCell.Control item) {
        this.dapControl = item;
    }

    /**
     * The listener is stored first. The dropdown icon is made visible only when the listener's
     * class name contains the given text, and any exception, such as from a null listener, is
     * ignored.
     */
    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        this.listener = multiSelectListener;
        try {
            if (multiSelectListener.getClass().getName().contains("MultipleViewHolder") == true) {
                this.dropdownIcon.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Replaces only the item list and leaves the bricks and selection untouched.
     */
    public void setmItems(ArrayList<Item> _mItems) {
        this.items = _mItems;
    }

    /**
     * Converts with the system display metrics, not this view's resources. For example, 30sp at a
     * scaled density of 2 gives 60 pixels.
     */
    int toPixels(int unit, float value) {
        return (int) TypedValue.applyDimension(
                unit,
                value,
                Resources.getSystem().getDisplayMetrics());
    }

    public CharSequence getHint() {
        return hint;
    }

    /**
     * OnTextChanged receives the live list of selected ids. requestOptions is called only while
     * items is empty and should return Option objects or null.
     */
    public interface MultiSelectListener {
        void OnTextChanged(MultiSelect multiSelect, ArrayList selectedItems);

        ArrayList requestOptions(MultiSelect multiSelect);
    }

    /**
     * A selectable option. The id links it to selectedItems, the title is shown and filtered on,
     * and inactive items are drawn struck through or greyed.
     */
    public static class Item implements Parcelable {
        /**
         * Rebuilds Items through the Parcel constructor, which is how getParcelableArrayList
         * restores saved items.
         */
        public static final Creator<Item> CREATOR = new Creator() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        private String id;
        private String title;
        private String subtitle;
        private boolean flagged;
        private boolean active;

        /**
         * flagged starts false and is not a constructor argument.
         */
        public Item(String id, String title, String subtitle, boolean active) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.active = active;
        }

        /**
         * Reads id, title, subtitle and active in the order writeToParcel wrote them. flagged
         * is not stored, so an Item read from a parcel has it false.
         */
        public Item(Parcel parcel) {
            this.id = parcel.readString();
            this.title = parcel.readString();
            this.subtitle = parcel.readString();
            this.active = parcel.readInt() != 0;
        }

        static boolean isActiveOf(Item item) {
            return item.active;
        }

        static String idOf(Item item) {
            return item.id;
        }

        static String titleOf(Item item) {
            return item.title;
        }

        static String subtitleOf(Item item) {
            return item.subtitle;
        }

        public int describeContents() {
            return 0;
        }

        public String getId() {
            return id;
        }

        public boolean isActive() {
            return this.active;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public void setFlagged(boolean _flagged) {
            flagged = _flagged;
        }

        /**
         * ArrayAdapter fills the item_name text view from toString, so the title is the row text.
         */
        public String toString() {
            return title;
        }

        /**
         * Field order must match the Parcel constructor; active is stored as 1 or 0.
         */
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(id);
            parcel.writeString(title);
            parcel.writeString(subtitle);
            parcel.writeInt(active ? 1 : 0);
        }

    }

    /**
     * An immutable pair of an Item and its brick view, used only for lookups within this class.
     */
    private static class BrickHolder {
        private Item item;
        private View view;

        public BrickHolder(Item item, View view) {
            this.item = item;
            this.view = view;
        }

        static Item itemOf(BrickHolder brickHolder) {
            return brickHolder.item;
        }

        static View viewOf(BrickHolder brickHolder) {
            return brickHolder.view;
        }
    }

    /**
     * Non-static, so getView can read the outer filteredItems and context.
     */
    public class ItemAdapter extends ArrayAdapter {
        public ItemAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * Styles each row before handing the prepared view to ArrayAdapter, which reuses a
         * non-null convertView and sets its text from the item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int color = context.getResources().getColor(ColorIds.multiselect_light_cyan);
            if (convertView == null) {
                convertView = LayoutInflater.from(this.getContext()).inflate(LayoutIds.item_adapter_view, parent, false);
            }

            // Reads the outer filteredItems directly, the same list this adapter wraps.
            Item item = (Item) filteredItems.get(position);
            Typeface gilroy_regular = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
            TextView textView = convertView.findViewById(ResourceIds.item_name);
            textView.setTypeface(gilroy_regular);

            // Inactive items are shown in grey rather than struck through.
            if (!Item.isActiveOf(item)) {
                textView.setTextColor(this.getContext().getResources().getColor(ColorIds.strike_trough_grey));
            } else {
                textView.setTextColor(this.getContext().getResources().getColor(ColorIds.comb_grey));
            }


            ConstraintLayout cl = (ConstraintLayout) convertView.findViewById(ResourceIds.cl);
            TextView tvDescription = (TextView) convertView.findViewById(ResourceIds.tvDescription);
            tvDescription.setTypeface(gilroy_regular);


            // Rows alternate: even positions are transparent and odd ones light cyan, so position
            // 3 is cyan.
            cl.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : color);
            tvDescription.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : color);
            // The subtitle row is shown only when AppUtils.objectsEqual reports the subtitle
            // differs from null; otherwise it is emptied and hidden.
            if (!AppUtils.objectsEqual(Item.subtitleOf(item), null)) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(Item.subtitleOf(item));
            } else {
                tvDescription.setText("");
                tvDescription.setVisibility(View.GONE);
            }

            return super.getView(position, convertView, parent);
        }
    }
}
