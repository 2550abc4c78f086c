/*
 * Presents a form, built from a flat list of Control models, in a RecyclerView: it creates one row
 * view per control type and writes user edits back into the models. setControls or setSections
 * fills the master list `controls`, and rebuildVisibleControls derives `visibleControls`, the
 * subset that positions, item ids and view types are read from. onCreateViewHolder inflates the
 * layout named by the view type and attaches one listener per widget kind. bindItem then copies
 * the control's state into the row, and each listener finds its control again by the id stored on
 * the widget and reports it through ControlChangeListener. Actions tied to options and buttons run
 * through handleActions, which checks their conditions, shows, hides, fills, clears, enables or
 * requires other controls, and defers itself through `handler` while the RecyclerView is computing
 * layout. Audit status flags, pending validation errors and per-pin layout listeners are shared
 * state kept between binds.
 */
package app.controls.adapter;

import app.res2.ColorIds;
import app.res.DimenIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.util.AppUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.bbs.BBSBehaviorEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Action;
import com.quarivo.mobilepro.model.Condition;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.model.Source;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.pinViewControl.PinView;
import com.quarivo.mobilepro.ui.components.BarcodeScanner;
import com.quarivo.mobilepro.ui.components.ButtonNextControl;
import com.quarivo.mobilepro.ui.components.DateControl;
import com.quarivo.mobilepro.ui.components.DrawingView;
import com.quarivo.mobilepro.ui.components.JSONLayout;
import com.quarivo.mobilepro.ui.components.MultiSelect;
import com.quarivo.mobilepro.ui.components.MultiSelectListWithIcon;
import com.quarivo.mobilepro.ui.components.SectionHeader;
import com.quarivo.mobilepro.ui.components.SegmentedGroup;
import com.quarivo.mobilepro.ui.components.SingleSelect;
import com.quarivo.mobilepro.ui.components.SingleSelectFilterable;
import com.quarivo.mobilepro.ui.components.SwitchComponent;
import com.quarivo.mobilepro.ui.components.TimePicker;
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput;
import com.quarivo.mobilepro.ui.components.audit.AuditQuestion;
import com.quarivo.mobilepro.ui.components.audit.AuditSection;
import com.quarivo.mobilepro.ui.components.bbs.BBSBehaviorComponent;
import com.quarivo.mobilepro.ui.components.bbs.BBSBehaviourSectionHeader;
import com.quarivo.mobilepro.ui.components.bbs.BBSBulkComponent;
import com.quarivo.mobilepro.ui.components.calendar.CalendarGeneralControl;
import com.quarivo.mobilepro.ui.components.calendar.CalendarImageControl;
import com.quarivo.mobilepro.ui.components.calendar.CalendarSoundControl;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;
import com.quarivo.mobilepro.ui.components.iims.ButtonControl;
import com.quarivo.mobilepro.ui.components.iims.ReportScreencontrol;
import com.quarivo.mobilepro.ui.components.wellness.MultiSelectList;

import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import logging.Logger;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * RecyclerView adapter for dynamic controls
 */
public class ControlAdapter2 extends RecyclerView.Adapter implements PinView.ImageListener {
    /**
     * Receives each control that a widget listener or an action changed. notifyControlChanged is
     * the only caller, and it does nothing while no listener is set.
     */
    public interface ControlChangeListener {
        void onControlChanged(Control control);
    }

    /**
     * Supplies values for ids that are not in `controls`. evaluateConditions and loadSourceOptions
     * fall back to it when findControlById returns null, so conditions and source filters can name
     * ids this adapter does not hold.
     */
    public interface ValueResolver {
        String resolveValue(String control);
    }

    /**
     * Pending validation messages keyed by control id. Each bind method that shows an entry also
     * removes it, so a message is consumed by a single bind of that control's row.
     */
    public final HashMap errors = new HashMap<>();

    /**
     * When true, bindDateControl skips its notifyControlChanged call; nothing else in this class
     * reads it.
     */
    public boolean suppressChanges;
    /**
     * Chooses the text-input path. When true, text rows get CustomInputWatcher and
     * bindCustomTextInput; when false, they get attachTextInputListeners and bindTextInput.
     * onCreateViewHolder and bindItem both read it, and bindCustomTextInput casts the card to
     * CustomTextInputLayout, so the value must match the one in force when the holder was created.
     */
    public boolean editMode;
    /**
     * Read only by bindSectionHeader, where it decides whether dividers may show at all.
     */
    private boolean sectionCheckable;
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Master list in form order, hidden controls included. Every lookup by id and every action
     * walks it, casting the raw elements to Control.
     */
    private ArrayList controls;
    /**
     * Set by setSections and read only by findSectionById.
     */
    private ArrayList sections;
    /**
     * Controls whose hidden flag is false, in the same relative order as `controls`; adapter
     * positions index into it. hideControls and showControls edit it in place, and
     * rebuildVisibleControls replaces it.
     */
    private ArrayList visibleControls;
    private final Typeface typeface;
    private ControlChangeListener changeListener;

    private ValueResolver valueResolver;
    private final int sectionSpacing;
    /**
     * Takes handleActions and notifyControlChangedById calls that arrive during a layout pass and
     * runs them later. It is created on the thread that constructs the adapter.
     */
    private Handler handler = new Handler();
    /**
     * Set on attach and cleared on detach; it is used only to ask isComputingLayout before
     * notifying.
     */
    private RecyclerView recyclerView;

    /**
     * Next stable id handed out by setControls. It only grows, so the ids this adapter assigns
     * stay unique across calls.
     */
    private long uniqIdCounter = 0;
    /**
     * Shared audit state. updateAuditStatus sets these flags; the audit section, audit question
     * and section header binds read them; and bindAuditSection can replace auditPending with
     * auditFlagged.
     */
    private Boolean auditLocked = false;
    private Boolean auditPending = false;
    private Boolean auditFlagged = false;
    private Boolean auditCompleted = false;

    /**
     * The PinView from the most recent bindPinView call. onImageReady shows this one, whichever
     * row asked for the image.
     */
    PinView pinView;
    /**
     * Maps each PinView to the global layout listener currently registered on it, so a rebind can
     * remove the listener the previous bind left before adding its own.
     */
    private final HashMap<View, ViewTreeObserver.OnGlobalLayoutListener> pinLayoutListeners = new HashMap<>();

    /**
     * Loads the icon font once for all row labels and reads the section header margin. Stable ids
     * rely on getItemId returning each Control's uniqId. `controls` and `visibleControls` start
     * null, so setControls or setSections must run before the list asks for counts or items.
     */
    public ControlAdapter2(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.layoutInflater = layoutInflater;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons-Regular.ttf");
        sectionSpacing = context.getResources().getDimensionPixelSize(DimenIds.sectionHeaderMargin);

        setHasStableIds(true);
    }

    /**
     * For each id, disables the first control with that id in `controls` and refreshes its row if
     * it is visible; ids without a match are skipped. The break stops at the first match, so with
     * duplicate ids only the first control changes. Unlike the value setters, this does not call
     * notifyControlChanged.
     */
    public void disableControls(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setEnabled(false);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops change reports.
     */
    public void setChangeListener3(ControlAdapter2.ControlChangeListener l) {
        changeListener = l;
    }

    /**
     * Delegates to setChangeListener3.
     */
    public void setChangeListener(ControlAdapter2.ControlChangeListener l) {
        setChangeListener3(l);
    }

    /**
     *
     * @param newControls new list of controls
     */
    public void setControls(ArrayList newControls) {
        // assign stable ids to controls that have none yet
        for (Control c : (ArrayList<Control>) newControls) {
            // A uniqId of -1 marks a control without a stable id yet. Controls that already have
            // one keep it, so the same Control keeps its item id across calls. Example: with the
            // counter at 5, three new controls get 5, 6 and 7, and the counter ends at 8.
            if (c.uniqId == -1)
                c.uniqId = uniqIdCounter++;
        }

        // The caller's list object itself is kept, so later edits to it show only after
        // rebuildVisibleControls or a targeted notify.
        controls = newControls;
        rebuildVisibleControls();
    }

    public void setValueResolver(ValueResolver valueResolver) {
        this.valueResolver = valueResolver;
    }

    /**
     * Builds the EditText input type from the control's payload: "password", "number" and
     * "number_decimal" pick their classes, and anything else, including null or a non-String
     * payload, stays plain text. Text area rows then add the multi-line flag, so a "number" text
     * area gets TYPE_CLASS_NUMBER | TYPE_TEXT_FLAG_MULTI_LINE.
     */
    private int inputTypeFor(Control c, ImageViewHolder holder) {
        int type = InputType.TYPE_CLASS_TEXT;

        if ("password".equals(c.payload))
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        else if ("number".equals(c.payload))
            type = InputType.TYPE_CLASS_NUMBER;
        else if ("number_decimal".equals(c.payload))
            type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;

        // multiline
        if (holder.getItemViewType() == LayoutIds.itemTextArea)
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;

        return type;
    }


    /**
     * Accepts an edit only if the whole resulting text parses as an int no greater than max and
     * also matches the pattern of digits with an optional point and up to two decimals. The
     * builder replays the edit on a copy of the current text so that the result is what gets
     * tested. Example with max 50: typing 0 after "49" gives "490", which is above 50, so the 0 is
     * dropped. Text that does not parse as an int leaves `input` at 0, so the pattern alone
     * decides: "4.25" passes, and an empty field passes too.
     */
    private InputFilter createMaxValueFilter(final Integer max) {
        return new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end, Spanned destination, int dstart, int dend) {
                int maxDigits = 100;
                int maxDecimals = 2;

                StringBuilder builder = new StringBuilder(destination);
                builder.replace(dstart, dend,
                        source.subSequence(start, end).toString());

                int input = 0;
                try {
                    input = Integer.parseInt(builder.toString());
                } catch (NumberFormatException nfe) {
                }
                String regex = "(([0-9]{1})([0-9]{0,})?)?(\\.[0-9]{0,2})?";

                if ((input <= max)
                        && builder.toString().matches(regex)) {
                    return null;
                } else {
                    // When the edit is refused, a deletion (empty source) returns the removed
                    // span, which puts the deleted text back, and an insertion returns "", which
                    // drops it. Example with max 50: deleting the point from "4.25" would give
                    // "425", so the point is restored.
                    if (source.length() == 0)
                        return destination.subSequence(dstart, dend);
                    return "";
                }
            }
        };
    }

    /**
     * Wires a text row for the non-edit path. A CustomTextInputLayout card gets a
     * FilteredTextWatcher with the regular text font; any other card is cast to TextInputLayout
     * and gets a TextInputWatcher. Each watcher receives its own Handler, this adapter and the
     * card. The touch listener walks up to the first RecyclerView ancestor and asks it not to
     * intercept while a finger is down on the field, so touches inside the field are not taken
     * over by list scrolling.
     */
    private void attachTextInputListeners(ImageViewHolder holder) {
        if (holder.card instanceof CustomTextInputLayout) {
            CustomTextInputLayout card = (CustomTextInputLayout) holder.card;
            EditText editText = card.getEditText();
            // The font is set once per holder here rather than on each bind.
            editText.setTypeface(Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf"));
            Handler handler = new Handler();
            editText.addTextChangedListener(new FilteredTextWatcher(this, handler, card, editText));
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    ViewParent parent = v.getParent();
                    do {
                        if (parent instanceof RecyclerView) {
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    parent.requestDisallowInterceptTouchEvent(true);
                                    break;

                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    parent.requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                            // Returning false lets the EditText go on handling the touch itself
                            // after the intercept request.
                            return false;
                        }
                        parent = parent.getParent();
                    } while (parent != null);
                    // Reached only when no ancestor is a RecyclerView; returning true consumes the
                    // touch.
                    return true;
                }
            });
        } else {
            TextInputLayout card = (TextInputLayout) holder.card;
            EditText editText = card.getEditText();
            // A TextInputLayout without an EditText child gets neither a watcher nor a touch
            // listener.
            if (editText != null) {
                Handler handler = new Handler();
                editText.addTextChangedListener(new TextInputWatcher(this, handler, card));
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        ViewParent parent = v.getParent();
                        do {
                            if (parent instanceof RecyclerView) {
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        parent.requestDisallowInterceptTouchEvent(true);
                                        break;

                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        parent.requestDisallowInterceptTouchEvent(false);
                                        break;
                                }
                                return false;
                            }
                            parent = parent.getParent();
                        } while (parent != null);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Mirror of disableControls: enables the first match for each id and refreshes its visible
     * row, without reporting a change.
     */
    private void enableControls(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setEnabled(true);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Computes now plus one calendar day once, so every listed control gets the same timestamp
     * text. Calendar.DATE carries over into the next month and year as needed.
     */
    private void setTomorrowDate(ArrayList elements) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, 1);
        String tomorrow = AppUtils.longToString(calendar.getTime().getTime());

        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setValueId(tomorrow);
                    // The change is reported for every matching control, hidden ones included; for
                    // hidden controls only the row refresh is skipped. The other value setters
                    // below follow the same pattern.
                    notifyControlChanged(control);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Multi-select controls get the current user's id appended to their value list; every other
     * type has its single value replaced. Example: values ["12"] and user 7 give ["12", "7"], and
     * running the action again gives ["12", "7", "7"]. With no current user, the break inside the
     * null check is never reached, so the search for that id goes on through the rest of
     * `controls` without changing anything.
     */
    private void setCurrentUser(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    UserEntity entity = SecurityProvider.getInstance().getCurrentUser();
                    if (entity != null) {
                        if (control.getType() == LayoutIds.itemMultiSelect
                                || control.getType() == LayoutIds.itemMultiSelectAlt) {

                            // An existing list is appended to as it is; a new list is made only
                            // when there is none.
                            ArrayList<String> values = control.getValuesList() == null
                                    ? new ArrayList<>()
                                    : control.getValuesList();

                            values.add(AppUtils.longToString(entity.Id));

                            control.setValuesList(values);
                        } else
                            control.setValueId(AppUtils.longToString(entity.Id));

                        notifyControlChanged(control);

                        if (!control.getHidden())
                            notifyControlChangedById(control.getId());

                        break;

                    }
                }
            }
        }
    }

    /**
     * Copies the current user's FullName into each listed control. With no current user, the break
     * ends the search for that id at once, so the control keeps its value and no change is
     * reported.
     */
    private void setCurrentUserFullName(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
                    if (currentUser == null)
                        break;
                    String fullName = currentUser.FullName;
                    control.setValueId(fullName);
                    notifyControlChanged(control);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Rejects exactly the four characters <, >, / and \; every other character, spaces included,
     * is allowed.
     */
    private boolean isAllowedChar(Character c) {
        String character = c.toString();
        boolean allowed = !character.equals("<") && !character.equals(">")
                && !character.equals("/") && !character.equals("\\");
        return allowed;
    }

    /**
     * InputFilter body: returns "" to drop the whole inserted range when any character in it is
     * rejected, so pasting "a/b" inserts nothing. It returns null to keep the edit as typed.
     * Deletions have start equal to end and always pass.
     */
    private CharSequence filterAllowedChars(CharSequence source, int start, int end,
                                            Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; ++i) {
            if (!isAllowedChar(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }

    /**
     * Tests each inserted character against the symbol set. If any of them is in the set, the
     * whole insert is dropped, so "a<b" inserts nothing. An empty source (a deletion) returns
     * null, which leaves the deletion in effect.
     */
    private static CharSequence filterForbiddenSymbols(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
        // A null source is handled like an empty one and passes.
        if (source != null) {
            String symbol = "<>/\\";
            for (int i = start; i < end; ++i) {
                if (symbol.indexOf(source.charAt(i)) >= 0)
                    return "";
            }
        }
        return null;
    }

    /**
     * Same symbol set and behaviour as filterForbiddenSymbols; the TextInputLayout branch of
     * bindTextInput uses it.
     */
    private static CharSequence filterForbiddenSymbolsCompat(CharSequence source, int start, int end,
                                                             Spanned dest, int dstart, int dend) {
        if (source != null) {
            String symbol = "<>/\\";
            for (int i = start; i < end; ++i) {
                if (symbol.indexOf(source.charAt(i)) >= 0)
                    return "";
            }
        }
        return null;
    }

    /**
     * Writes the id of LocationManager's current location, as text, as the value of each listed
     * control.
     */
    private void setLocationValue(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setValueId(AppUtils.longToString(LocationManager.getInstance().getCurrentLocation().Id));
                    notifyControlChanged(control);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Each matching control gets the current time in milliseconds as text. The time is read
     * separately for each control, so two controls in one action can differ slightly.
     */
    private void setNowDate(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setValueId(AppUtils.longToString(new Date().getTime()));
                    notifyControlChanged(control);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Sets the value id to null rather than to an empty string, reports the change and refreshes
     * the visible row.
     */
    private void clearValues(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setValueId(null);
                    notifyControlChanged(control);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Changes only the model flag. No refresh is requested, so the row's bold background and
     * required-colour icon update the next time it is bound.
     */
    private void setRequired(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setRequired(true);
                    break;
                }
            }
        }
    }

    /**
     * Mirror of setRequired; the row also keeps its required look until it is rebound.
     */
    private void clearRequired(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    control.setRequired(false);
                    break;
                }
            }
        }
    }

    /**
     * Every condition must hold, and a null or empty list counts as true. Each condition reads the
     * current value of the control with that id, falls back to valueResolver, and otherwise
     * compares null. "eq" is the only comparison; any other string fails the whole check. Example:
     * with A holding "1", the list [A eq "1", A eq "2"] fails on its second condition.
     */
    private boolean evaluateConditions(ArrayList conditions) {
        if (null != conditions) {
            for (Condition condition : (ArrayList<Condition>) conditions) {
                Control control = findControlById(condition.control);
                String actualValue = null;

                if (null != control)
                    actualValue = control.getValue();
                else if (null != valueResolver)
                    actualValue = valueResolver.resolveValue(condition.control);

                switch (condition.comparison) {
                    case "eq":
                        if (!AppUtils.equalsOrBothEmpty(actualValue, condition.value))
                            return false;
                        break;

                    default:
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Runs, in list order, each action whose conditions pass, dispatching on the action name;
     * unknown names are ignored. Conditions read current values, so an earlier action can change
     * whether a later one applies. During a layout pass the whole list is re-posted to `handler`
     * and nothing runs now, because its steps call notify methods that RecyclerView does not allow
     * during layout.
     */
    public void handleActions(ArrayList actions) {
        if (null == actions)
            return;

        if (null != recyclerView && recyclerView.isComputingLayout()) {
            Log.d("RecyclerAdapter", "handleActions() posted because isComputingLayout");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActions(actions);
                }
            });

            return;
        }

        for (Action action : (ArrayList<Action>) actions) {

            if (!evaluateConditions(action.conditions))
                continue;

            ArrayList elements = action.elements;
            switch (action.action) {
                case "username":
                    setCurrentUserFullName(elements);
                    break;
                case "location":
                    setLocationValue(elements);
                    break;
                case "user":
                    setCurrentUser(elements);
                    break;
                case "now":
                    setNowDate(elements);
                    break;
                case "clear":
                    clearValues(elements);
                    break;
                case "show":
                    showControls(elements);
                    break;
                case "optional":
                    clearRequired(elements);
                    break;
                case "require":
                    setRequired(elements);
                    break;
                case "hide":
                    hideControls(elements);
                    break;
                case "enable":
                    enableControls(elements);
                    break;
                case "disable":
                    disableControls(elements);
                    break;
                case "tomorrow":
                    setTomorrowDate(elements);
                    break;
                // Sets each listed control to action.value; the actions tied to that value then
                // run, which re-enters handleActions.
                case "set":
                    handleActionsByValue(elements, action.value);
                    break;
            }
        }
    }

    /**
     * setValueAndGetActions stores the value and returns the actions tied to it. Those actions run
     * before this control's change is reported, so their effects on other controls are reported
     * first.
     */
    private void handleActionsByValue(ArrayList elements, String value) {
        for (String elementId : (ArrayList<String>) elements) {
            for (Control control : (ArrayList<Control>) controls) {
                if (AppUtils.objectsEqual(control.getId(), elementId)) {
                    ArrayList actions = control.setValueAndGetActions(value);
                    handleActions(actions);
                    notifyControlChanged(control);

                    if (!control.getHidden())
                        notifyControlChangedById(control.getId());

                    break;
                }
            }
        }
    }

    /**
     * Hide the control but retain it in the controls list to be later restored
     *
     * @param elements list of control Ids
     */
    public void hideControls(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {

            // Reset for each id, so one header in the list does not make later plain ids be
            // handled as sections.
            boolean isSection = false;
            // Only visible controls are searched, so an id that is already hidden or unknown is
            // skipped without any notify.
            for (int i = 0; i < visibleControls.size(); ++i) {
                Control control = (Control) visibleControls.get(i);
                if (control.getId().equals(elementId)) {

                    if (control.getType() == LayoutIds.itemSectionHeader)
                        isSection = true;

                    control.setHidden(true);
                    visibleControls.remove(i);

                    // For a header, hideSectionChildren marks every child in `controls` as
                    // section-hidden, including children already hidden on their own, while the
                    // loop below removes the children that were visible. elementHidden is left
                    // untouched on children, so showControls can still tell which of them were
                    // hidden by their own id.
                    if (isSection) {
                        hideSectionChildren(elementId);

                        // remove all subsequent controls of the section
                        while (i < visibleControls.size()) {
                            control = (Control) visibleControls.get(i);
                            if (control.getType() != LayoutIds.itemSectionHeader && !"DocumentInfoCreatedUpdated".equals(control.getId())) {
                                control.setHidden(true);

                                control.sectionHidden = true;
                                visibleControls.remove(i);
                                continue;
                            }
                            break;
                        }

                        // A full data set change covers every row removed in one step.
                        notifyDataSetChanged();
                    } else {
                        // Records that this control was hidden by its own id, so showing its
                        // section later leaves it hidden.
                        control.elementHidden = true;
                        notifyDataSetChanged();
                    }
                    // Only the first visible control with this id is hidden.
                    break;
                }
            }
        }
    }

    /**
     * Marks as section-hidden every control after the first header with this id, up to the next
     * header or the DocumentInfoCreatedUpdated control. It changes neither the hidden flag nor the
     * visible list. An id that is not found changes nothing.
     */
    public void hideSectionChildren(String sectionID) {
        int cSize = controls.size();
        for (int i = 0; i < cSize; ++i) {
            if (((Control) controls.get(i)).getId().equals(sectionID)) {
                // update 'hidden' status also for subsequent controls under the section

                for (int j = i + 1; j < cSize; ++j) {
                    Control subcontrol = (Control) controls.get(j);

                    if (subcontrol.getType() != LayoutIds.itemSectionHeader
                            && !"DocumentInfoCreatedUpdated".equals(subcontrol.getId()))
                        subcontrol.sectionHidden = true;
                    else break;
                }

                break;
            }
        }
    }

    /**
     * Reinserts hidden controls at their place in form order. displayIndex counts the visible
     * controls before position i in `controls`, which is the insert index because visibleControls
     * keeps form order. Example: controls [A, B(hidden), C] with visible [A, C]; showing B counts
     * A, reaches B with displayIndex 1 and inserts it between A and C.
     */
    public void showControls(ArrayList elements) {
        for (String elementId : (ArrayList<String>) elements) {
            // displayIndex tracks where in the visible list the control with id `elementId` belongs
            int displayIndex = 0;
            for (int i = 0; i < controls.size(); ++i) {
                Control control = (Control) controls.get(i);

                if (control.getHidden()) {
                    if (control.getId().equals(elementId)) {
                        // Cleared even when the section still hides the control, so the control
                        // returns once its section is shown.
                        control.elementHidden = false;

                        // check if hidden in section?
                        if (control.sectionHidden) {
                            break;
                        }

                        control.setHidden(false);
                        visibleControls.add(displayIndex, control);

                        // Showing a header restores its children up to the next header or
                        // DocumentInfoCreatedUpdated. Each child loses sectionHidden, and those
                        // not hidden by their own id are inserted right after the header in order;
                        // children with elementHidden stay out.
                        if (control.getType() == LayoutIds.itemSectionHeader) {

                            // Offset after the header, starting at 1. Example: a header inserted
                            // at visible index 2, with children x (hidden by its own id) and y,
                            // puts y at index 3 and leaves x out.
                            int displayIndex2 = 1;
                            // add back all hidden controls after the section to the visibleControls
                            for (int j = 1; i + j < controls.size(); ++j) {
                                Control subcontrol = (Control) controls.get(i + j);
                                if (subcontrol.getType() != LayoutIds.itemSectionHeader
                                        && !"DocumentInfoCreatedUpdated".equals(subcontrol.getId())) {

                                    subcontrol.sectionHidden = false;

                                    if (!subcontrol.elementHidden) {
                                        subcontrol.setHidden(false);
                                        visibleControls.add(displayIndex2 + displayIndex, subcontrol);
                                        displayIndex2++;
                                    }
                                } else
                                    break;
                            }

                            notifyDataSetChanged();

                            // The header row is also refreshed by id after the full change.
                            notifyControlChangedById(control.getId());
                        }
                        else {
                            notifyDataSetChanged();
                        }
                        // Only the first hidden control with this id is shown; visible controls
                        // are never matched, only counted.
                        break;
                    }
                }
                else
                    displayIndex++;
            }
        }
    }

    @Override
    public int getItemCount() {
        return visibleControls.size();
    }

    /**
     * Returns the auditCompleted flag as last set by updateAuditStatus; it is false before any
     * call.
     */
    public Boolean isCompleted() {
        return auditCompleted;
    }



    /**
     * Returns the first section whose id matches through AppUtils.equalsOrBothEmpty, or null.
     * setSections must have run first, since `sections` starts null.
     */
    public Section findSectionById(String id) {
        for (Section control : (ArrayList<Section>) sections) {
            if (AppUtils.equalsOrBothEmpty(id, control.id)) {
                return control;
            }
        }
        return null;
    }

    /**
     * Linear search of the full list, hidden controls included, returning the first match or null.
     * Every control needs a non-null id, because equals is called on it.
     */
    public Control findControlById(String id) {
        for (Control control : (ArrayList<Control>) controls) {
            if (control.getId().equals(id)) {
                return control;
            }
        }
        return null;
    }

    /**
     * Gives the control's uniqId as the stable id; positions out of range give NO_ID instead of
     * throwing.
     */
    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= visibleControls.size())
            return RecyclerView.NO_ID;
        return ((Control) visibleControls.get(position)).uniqId;
    }

    /**
     * The view type is the control's layout resource id, which onCreateViewHolder inflates
     * directly. A type of 0 is only logged here and is then handled by onCreateViewHolder's
     * text-input fallback.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ((Control) visibleControls.get(position)).getType();
        if (type == 0) {
            Log.v("RecyclerAdapter", "getItemViewType can't recognize type for ID: " + ((Control) visibleControls.get(position)).getId());
        }
        return type;
    }

    /**
     * Returns the live list that the adapter itself uses.
     */
    public ArrayList<Control> getControls() {
        return controls;
    }

    /**
     * Returns the live visible list that adapter positions index into.
     */
    public ArrayList getVisibleControls() {
        return visibleControls;
    }

    /**
     * Same list as getVisibleControls.
     */
    public ArrayList getDisplayedControls() {
        return visibleControls;
    }

    /**
     * Recomputes the visible list from each control's hidden flag and redraws every row. Section
     * children that hideControls hid carry the hidden flag, so they stay out; hidden flags set
     * elsewhere through setHidden take effect here.
     */
    public void rebuildVisibleControls() {
        visibleControls = new ArrayList(controls.size());
        for (Control i : (ArrayList<Control>) controls) {
            if (!i.getHidden())
                visibleControls.add(i);
        }
        Logger.debug(context.toString());
        notifyDataSetChanged();
    }

    /**
     * Refreshes the visible row with this id and returns its position, or -1 when the id is not
     * visible or the call was deferred. During layout it posts itself to `handler` to run later,
     * and the result of that later run is dropped. Example: with visible [A, B], id "B" refreshes
     * row 1 and returns 1; a hidden id returns -1 with no refresh.
     */
    public int notifyControlChangedById(final String id) {
        if (null != recyclerView && recyclerView.isComputingLayout()) {
            Log.d("RecyclerAdapter", "notifyControlChanged() posted because isComputingLayout");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyControlChangedById(id);
                }
            });

            return -1;
        }

        int cSize = visibleControls.size();
        for (int i = 0; i < cSize; ++i) {
            if (((Control) visibleControls.get(i)).getId().equals(id)) {
                notifyItemChanged(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * Common part of every bind: row view id, enabled state of the card, and icon glyph and image
     * tinted with the required or optional colour. It then dispatches on the holder's view type to
     * that type's bind. The image branch runs only when the control names a drawable, so a
     * recycled row whose new control has none keeps its earlier image and visibility.
     */
    public void bindItem(ImageViewHolder holder, int position) {
        holder.itemView.setId(position);
        final Control control = (Control) visibleControls.get(position);
        holder.card.setEnabled(control.getEnabled());

        if (null != holder.label) {
            holder.label.setText(control.getIconchar());
            if (control.getRequired()) {
                holder.label.setTextColor(holder.label.getResources()
                        .getColor(ColorIds.colorRequired));
            } else {
                holder.label.setTextColor(holder.label.getResources()
                        .getColor(ColorIds.colorOptional));
            }
        }
        if (null != holder.image && control.getIconDrawable() != null) {
            holder.image.setVisibility(View.VISIBLE);
            // getIconDrawable holds a drawable resource id as decimal text; text that is not a
            // number throws NumberFormatException.
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, Integer.parseInt(control.getIconDrawable())));
            if (control.getRequired()) {
                holder.image.setColorFilter(ContextCompat.getColor(context, ColorIds.colorRequired), PorterDuff.Mode.SRC_IN);
            } else {
                holder.image.setColorFilter(ContextCompat.getColor(context, ColorIds.colorOptional), PorterDuff.Mode.SRC_IN);
            }
        }

        if (holder.getItemViewType() == LayoutIds.itemSingleSelect) {
            bindSingleSelect(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.itemDateControl) {
            bindDateControl(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.itemSingleSelectFilterable) {
            bindSingleSelectFilterable(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.itemSegmentedGroup) {
            bindSegmentedGroup(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.itemTextInput || holder.getItemViewType() == LayoutIds.itemTextArea) {
            // editMode picks the binder for the same two view types. bindCustomTextInput needs a
            // CustomTextInputLayout card, while bindTextInput handles both card classes.
            if(editMode){
                bindCustomTextInput(holder, position);
            }else {
                bindTextInput(holder, position);
            }
        } else if (holder.getItemViewType() == LayoutIds.itemMultiSelect || holder.getItemViewType() == LayoutIds.itemMultiSelectAlt) {
            bindMultiSelect(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemBbsBehavior) {
            bindBbsBehavior(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemBbsBulk) {
            bindBbsBulk(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemBbsBehaviourHeader) {
            bindBbsBehaviourHeader(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemSectionHeader) {
            bindSectionHeader(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemCalendarImage) {
            bindCalendarImage(holder, position);
        }
         else if (holder.getItemViewType() == LayoutIds.itemCalendarSound) {
            bindCalendarSound(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemCalendarGeneral) {
            bindCalendarGeneral(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemMultiSelectList) {
            bindMultiSelectList(holder, position);
        }
        else if(holder.getItemViewType() == LayoutIds.itemMultiSelectListWithIcon){
            bindMultiSelectIcon(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemTwoValueText){
            bindTwoValueText(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemAuditSection || holder.getItemViewType() == LayoutIds.itemAuditSectionAlt) {
            bindAuditSection(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemAuditQuestion) {
            bindAuditQuestion(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.itemReportScreen) {
            bindReportScreen(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemDrawingView) {
            bindDrawingView(holder, position);
        }else if (holder.getItemViewType() == LayoutIds.itemBarcodeScanner) {
            bindBarcodeScanner(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemTimePicker){
            bindTimePicker(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemButtonControl){
            bindButtonControl(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemJsonLayout){
            bindJsonLayout(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemSwitch){
            bindSwitch(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemButtonNext){
            bindButtonNext(holder, position);
        }
        else if (holder.getItemViewType() == LayoutIds.itemPinView){
            bindPinView(holder, position);
        }
        else {
            // View types without a branch get only the common part above.
            Log.v("RecyclerAdapter", "onBindViewHolder Unsupported item type");
        }
    }

    /**
     * Inflates the layout whose resource id is the view type, finds the shared icon, image and
     * card views by fixed ids, and attaches each widget's listener once per holder. These
     * listeners carry no position; they find the control through an id that the bind step stores
     * on the widget, so a row must be bound before the user can act on it.
     */
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 falls back to the text input layout so the row still inflates; a JSON layout row
        // inflates its container layout instead.
        if (viewType == 0) {
            Log.v("RecyclerAdapter", "Can't inflate invalid layout. Using textfield instead");
            viewType = LayoutIds.itemTextInput;
        }else if(viewType == LayoutIds.itemJsonLayout){
            viewType = LayoutIds.itemJsonLayoutContainer;
        }

        View v = layoutInflater.inflate(viewType, parent, false);
        ImageViewHolder vh = new ImageViewHolder(v);

        vh.label = (TextView) v.findViewById(ResourceIds.controlIcon);
        vh.image = (ImageView) v.findViewById(ResourceIds.controlIconImage);
        // Only the label gets the icon font, and rows without a controlIcon view skip it.
        if (null != vh.label)
            vh.label.setTypeface(typeface);
        vh.card = v.findViewById(ResourceIds.controlCard);

        if (viewType == LayoutIds.itemSingleSelect)
            attachSingleSelectListener(vh);
        else if (viewType == LayoutIds.itemSingleSelectFilterable)
            attachSingleSelectFilterableListener(vh);
        else if (viewType == LayoutIds.itemDateControl)
            attachDateControlListener(vh);
        else if (viewType ==  LayoutIds.itemSegmentedGroup)
            attachSegmentedGroupListener(vh);
        else if (viewType == LayoutIds.itemMultiSelect || viewType == LayoutIds.itemMultiSelectAlt) {
            attachMultiSelectListener(vh);
        }
        else if (viewType == LayoutIds.itemMultiSelectList)
            attachMultiSelectListListener(vh);
        else if (viewType == LayoutIds.itemBbsBehavior) {
            attachBbsBehaviorListener(vh);
        }
		else if (viewType == LayoutIds.itemBbsBulk) {
            attachBbsBulkListener(vh);
        }
		else if (viewType == LayoutIds.itemBbsBehaviourHeader) {
            attachBbsBehaviourHeaderListener(vh);
        }
        else if (viewType == LayoutIds.itemSectionHeader){
            attachSectionHeaderListener(vh);
        }
        else if(viewType == LayoutIds.itemMultiSelectListWithIcon){
            attachMultiSelectIconListener(vh);
        }
        else if (viewType == LayoutIds.itemTextArea || viewType == LayoutIds.itemTextInput) {
            if(editMode) {
                attachCustomTextInputListener(vh);
            }else {
                attachTextInputListeners(vh);
            }
        }
        else if (viewType == LayoutIds.itemAuditSection || viewType == LayoutIds.itemAuditSectionAlt)
            attachAuditSectionListener(vh);
        else if (viewType == LayoutIds.itemAuditQuestion)
            attachAuditQuestionListener(vh);
        else if (viewType == LayoutIds.itemDrawingView)
            initDrawingView(vh);
        else if (viewType == LayoutIds.itemBarcodeScanner ) {
            bindNothing(vh);
        }
        else if (viewType == LayoutIds.itemTimePicker)
            attachTimePickerListener(vh);
        else if (viewType == LayoutIds.itemButtonControl || viewType == LayoutIds.itemReportScreen) {
            // no listener needed
        }
        else if (viewType == LayoutIds.itemSwitch)
            attachSwitchListener(vh);
        else if (viewType == LayoutIds.itemJsonLayout)
            attachJsonLayoutListener(vh);
        else if (viewType == LayoutIds.itemButtonNext) {
            // The next-button row gets both the click listener and the pin view lookup.
            attachLanguageClickListener(vh);
            initPinView(vh);
        }
        else if (viewType ==  LayoutIds.itemPinView) {
            initPinView(vh);
        }
        return vh;
    }

    /**
     * Kept so notify calls can check isComputingLayout; if the adapter is attached to two lists,
     * only the latest is kept.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    /**
     * With it cleared, later notify calls run at once instead of being deferred.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Edit-mode counterpart of attachTextInputListeners. The card must be a CustomTextInputLayout;
     * it gets a CustomInputWatcher and the same touch handling, which keeps the enclosing
     * RecyclerView from intercepting while the field is touched.
     */
    private void attachCustomTextInputListener(ImageViewHolder holder) {
        CustomTextInputLayout card = (CustomTextInputLayout) holder.card;
        EditText editText = card.getEditText();
        if (editText != null) {
            Handler handler = new Handler();
            editText.addTextChangedListener(new CustomInputWatcher(this, handler, card));
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    ViewParent parent = v.getParent();
                    do {
                        if (parent instanceof RecyclerView) {
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    parent.requestDisallowInterceptTouchEvent(true);
                                    break;

                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    parent.requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                            return false;
                        }
                        parent = parent.getParent();
                    } while (parent != null);
                    return true;
                }
            });
        }
    }

    private void initDrawingView(ImageViewHolder vh) {
        DrawingView drawView = (DrawingView) vh.card;
    }

    /**
     * Finds the control by the id bindSwitch stored in contentDescription and stores the switch
     * text as its value. selectOptionByTitle then maps that text to an option id, runs that
     * option's actions and reports the change. The change is reported only when the control has an
     * options list; text matching no title leaves the raw text as the value.
     */
    private void attachSwitchListener(ImageViewHolder vh) {
        SwitchComponent switchControl = (SwitchComponent) vh.card;
        switchControl.setSwitchControlListener(new SwitchComponent.SwitchChangeListener() {
            @Override
            public void OnSwitchChanged(SwitchComponent switchControl) {

                Control control = findControlById(switchControl.contentDescription);
                control.setValue(switchControl.getSwitchText());
                selectOptionByTitle(control.getValue(), control);
            }
        });
    }

    /**
     * Forwards each time change to onTimeChanged, which ignores pickers whose id matches no
     * control.
     */
    private void attachTimePickerListener(ImageViewHolder vh) {
        TimePicker timePicker = (TimePicker) vh.card;
        timePicker.setListener((control, value) -> onTimeChanged(control, value));
    }

    private void attachJsonLayoutListener(ImageViewHolder vh) {
        JSONLayout jsonLayout = (JSONLayout) vh.card;
        jsonLayout.setJsonLayoutListener(new JSONLayout.JsonLayoutListener() {
        });


    }

    /**
     * Each click sets the value to "YES" and reports it. The click never sets the value back and
     * runs no actions. The control is found by the controlId that bindButtonNext stored.
     */
    private void attachLanguageClickListener(ImageViewHolder vh) {

        ButtonNextControl languageControl = (ButtonNextControl) vh.card;
        languageControl.setLanguageClickListener(new ButtonNextControl.OnNextClickListener() {
            @Override
            public void onClicked(ButtonNextControl button) {
                Control control = findControlById(button.controlId);
                control.setValue("YES");
                notifyControlChanged(control);
            }
        });

    }

    private void initPinView(ImageViewHolder vh) {
        LinearLayout root = (LinearLayout) vh.card;
        PinView pinView = root.findViewById(ResourceIds.pinView);

    }

    /**
     * Flattens the sections into one control list. Each section gives a new header control, with
     * type, title, id and headerAction copied from it, followed by that section's controls in
     * order; a null controls list gives the header alone. setControls then assigns stable ids and
     * rebuilds the visible list. The header controls are new objects on every call.
     */
    public void setSections(ArrayList sections) {
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        this.sections = sections;
        ArrayList controls = new ArrayList();
        for (Section s : (ArrayList<Section>) sections) {
            Control sectionControl = new Control();
            sectionControl.setType(LayoutIds.itemSectionHeader);
            sectionControl.setTitle(s.title);
            sectionControl.setId(s.id);
            sectionControl.headerAction = s.headerAction;

            controls.add(sectionControl);
            if(s.controls != null) {
                for (Control subcontrol : (ArrayList<Control>) s.controls) {
                    controls.add(subcontrol);
                }
            }
        }
        setControls(controls);
    }

    /**
     * Replaces the whole value list with the widget's current selected ids on each change, finding
     * the control by the controlId that bindMultiSelectIcon stored.
     */
    private void attachMultiSelectIconListener(ImageViewHolder holder) {
        MultiSelectListWithIcon selectionList = (MultiSelectListWithIcon)holder.card;
        selectionList.setMultiSelectListListener(new MultiSelectListWithIcon.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(MultiSelectListWithIcon list) {
                Control control = findControlById(list.controlId);
                control.setValuesList(list.getSelectedID());
                notifyControlChanged(control);
            }
        });
    }

    /**
     * The SingleSelect's `value` field holds the control id, set in bindSingleSelect; `text` is
     * the chosen option id. After it is stored, only the first option with that id runs its
     * actions. The change is reported after those actions, so their effects on other controls are
     * reported first.
     */
    private void attachSingleSelectListener(ImageViewHolder holder) {
        SingleSelect select = (SingleSelect)holder.card;
        select.setSingleSelectListener(new SingleSelect.SingleSelectListener() {
            @Override
            public void OnTextChanged(SingleSelect ctrl, String text) {
                Control control = findControlById(ctrl.value);
                control.setValueId(text);
                ArrayList options = control.getOptions();
                for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
                    Option elem = (Option) iterator.next();
                    if (!elem.id.equals(text))
                        continue;
                    if (elem.actions != null)
                        handleActions(elem.actions);
                    break;
                }

                notifyControlChanged(control);
            }
        });
    }

    /**
     * Looks up a drawable by name in the app's own package through Resources.getIdentifier, which
     * returns 0 when no such drawable exists. It also prints the id and the package name to
     * standard output.
     */
    private int drawableResourceId(String name) {
        String packageName = context.getPackageName();
        int identifier = context.getResources().getIdentifier(packageName + ":drawable/" + name, null, null);
        PrintStream out = System.out;
        out.println("IMG ID :: " + identifier);
        out.println("PACKAGE_NAME :: " + packageName);
        return identifier;
    }

    /**
     * Gives the button its unpressed look: the given drawable and the normal text colour.
     */
    private void applyButtonIcon(@NonNull TextView label, ImageView icon, int resource) {
        icon.setImageDrawable(ContextCompat.getDrawable(context, resource));
        label.setTextColor(ContextCompat.getColor(context, ColorIds.colorText));
    }

    /**
     * Loads options for a control whose Source is dynamic or active, filtered by the value of the
     * control named in the source's where variable. That value comes from a control in this
     * adapter, even when it is null, or else from valueResolver. The where clause is stored on the
     * source before BbsSyncHelper loads options, passing the current value id and value list. The
     * result is null when the control or source is missing, the source is neither dynamic nor
     * active, or the resolver gives null.
     */
    private ArrayList loadSourceOptions(Control control) {
        if (null != control) {
            Source source = control.getSource();
            if (null != source && (source.isDynamic() || source.isActive())) {
                String control2 = source.getWhereVariable();
                Control parentControl = findControlById(control2);

                if (null != parentControl) {
                    String value2 = parentControl.getValue();
                    source.filter = source.getWhereClause(value2);

                    // loadOptions also fills subtitles when the source names a subtitle column.
                    if(null != source.subtitle && !source.subtitle.equalsIgnoreCase("")){
                       return BbsSyncHelper.loadOptions(source, control.getValueId(), control.getValuesList());
                    }
                    return BbsSyncHelper.loadOptions(source, control.getValueId(),control.getValuesList());


                } else if (null != valueResolver) {
                    String value = valueResolver.resolveValue(control2);
                    if (null != value) {
                        source.filter = source.getWhereClause(value);

                        if(null != source.subtitle && !source.subtitle.equalsIgnoreCase("")){
                            return BbsSyncHelper.loadOptions(source, control.getValueId(), control.getValuesList());
                        }
                        return BbsSyncHelper.loadOptions(source, control.getValueId(), control.getValuesList());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Single exit for change reports, and silent when no listener is set. Unlike
     * notifyControlChangedById, it never defers and refreshes no row.
     */
    private void notifyControlChanged(Control control) {
        if (null != changeListener)
            changeListener.onControlChanged(control);
    }

    /** Lets the debounced value updaters of this package report a changed control. */
    static void notifyControlChangedStatic(ControlAdapter2 adapter, Control control) {
        // Calls the private notifyControlChanged on the given adapter.
        adapter.notifyControlChanged(control);
    }

    /**
     * Stores the picked date as millisecond text under the id that bindDateControl put in the
     * widget's contentDescription field, then reports the change.
     */
    private void attachDateControlListener(ImageViewHolder holder) {

        DateControl dateControl = (DateControl)holder.card;
        dateControl.setDateControlListener(new DateControl.DateControlListener() {
            @Override
            public void onChanged(DateControl control) {
                Control ctrl = findControlById(control.contentDescription);

                ctrl.setValueId(AppUtils.longToString(control.getDate()));
                notifyControlChanged(ctrl);
            }
        });
    }

    /**
     * requestOptions lets the widget pull options on demand through loadSourceOptions, so a null
     * result means no options for the current parent value. OnTextChanged stores the chosen text
     * as the value id and reports the change.
     */
    private void attachSingleSelectFilterableListener(ImageViewHolder holder) {

        SingleSelectFilterable singleSelectFilterable = (SingleSelectFilterable) holder.card;
        singleSelectFilterable.setSingleSelectFilterableListener(new SingleSelectFilterable.Listener() {
            @Override
            public ArrayList requestOptions(SingleSelectFilterable control) {
                Control ctrl = findControlById(control.controlId);
                return loadSourceOptions(ctrl);
            }

            @Override
            public void OnTextChanged(SingleSelectFilterable control, String text) {
                Control ctrl = findControlById(control.controlId);
                ctrl.setValueId(text);
                notifyControlChanged(ctrl);
            }
        });

    }

    /**
     * Stores the control id in the widget's `value` field for the listener, builds a new dropdown
     * adapter from the control's options, then selects the stored value id. A pending error is
     * shown and removed. The control id also becomes the content description of the widget and its
     * inner input. The widget is enabled only when the control is both enabled and editable.
     */
    private void bindSingleSelect(ImageViewHolder holder, int position) {

        SingleSelect singleSelect = (SingleSelect)holder.card;

        Control label = (Control) visibleControls.get(position);
        singleSelect.value = label.getId();
        singleSelect.setHint(label.getTitle());

        singleSelect.setAdapter(new SingleSelect.SingleSelectAdapter(context, LayoutIds.singleSelectDropdownItem, label.getOptions()));

        singleSelect.setValue(label.getValueId());

        String errorText = (String) errors.get(label.getId());
        if (null != errorText) {
            singleSelect.setErrorState(true, errorText);
            errors.remove(label.getId());
        }

        Typeface typeFace = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        UnderlinedTextInput textInput = (UnderlinedTextInput)singleSelect.findViewById(ResourceIds.singleSelectInput);
        textInput.setTypeface(typeFace);
        textInput.setInputType(inputTypeFor(label, holder));

        singleSelect.setBoldBackground(label.getRequired());
        singleSelect.setClearButtonEnabled(label.getClearButtonEnabled());

        singleSelect.setContentDescription(singleSelect.value);
        textInput.setContentDescription(singleSelect.value);

        singleSelect.setEnabled(label.getEnabled() && label.getEditable());
    }

    /**
     * Static options win over the source: options are loaded through loadSourceOptions only when
     * getOptions() is null, and that load may add none. When the stored value id matches no
     * option, a String payload is shown as text through setTextWithIgnore instead.
     */
    private void bindSingleSelectFilterable(ImageViewHolder holder, int position) {
        SingleSelectFilterable singleSelect = (SingleSelectFilterable)holder.card;

        Control control = (Control)visibleControls.get(position);
        singleSelect.controlId = control.getId();
        singleSelect.setHint(control.getTitle());
        singleSelect.setContentDescription(control.getId());

        UnderlinedTextInput textInput = (UnderlinedTextInput)singleSelect.findViewById(ResourceIds.singleSelectFilterableInput);

        Typeface typeFace = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        textInput.setTypeface(typeFace);
        textInput.setInputType(inputTypeFor(control, holder));

        singleSelect.setContentDescription(singleSelect.controlId);
        textInput.setContentDescription(singleSelect.controlId);

        SingleSelectFilterable.OptionAdapter adapter;
        if (null != control.getOptions()) {
            adapter = new SingleSelectFilterable.OptionAdapter(context, LayoutIds.singleSelectDropdownItem, control.getOptions());
        }else{
            adapter = new SingleSelectFilterable.OptionAdapter(context, LayoutIds.singleSelectDropdownItem);
            ArrayList values = loadSourceOptions(control);
            if (null != values)
                adapter.addAll(values);
        }

        singleSelect.setAdapter(adapter);

        if (!singleSelect.selectById(control.getValueId())) {
            if (null != control.payload && control.payload instanceof String)
                singleSelect.setTextWithIgnore((String) control.payload);
        }

        String errorText = (String) errors.get(control.getId());
        if (null != errorText) {
            singleSelect.setErrorState(true, errorText);
            errors.remove(control.getId());
        } else {
            // a reused row must not keep another bind's error (a picked Audit showed the refused save's mark again)
            singleSelect.setErrorState(false, null);
        }

        singleSelect.setBoldBackground(control.getRequired());
        singleSelect.setEnabled(control.getEnabled() && control.getEditable());
    }

    /**
     * Parses the value id as epoch milliseconds; anything else clears the date. A null value id
     * also ends in setDate(null), because Long.valueOf(null) throws NumberFormatException. Unless
     * suppressChanges is set, every bind reports the control as changed, including rebinds caused
     * by scrolling.
     */
    private void bindDateControl(ImageViewHolder holder, int position) {
        DateControl dateControl = (DateControl)holder.card;

        Control control = (Control) visibleControls.get(position);


        dateControl.setHint(control.getTitle());
        dateControl.setContentDescription(control.getId());
        UnderlinedTextInput textInput = (UnderlinedTextInput)((TextInputLayout)dateControl.findViewById(ResourceIds.dateInput)).getEditText();
        textInput.setInputType(inputTypeFor(control, holder));
        dateControl.setClearButtonEnabled(control.getClearButtonEnabled());

        try {
            dateControl.setDate(Long.valueOf(control.getValueId()));
        }catch (NumberFormatException e){
            dateControl.setDate(null);
        }
        // The date listener reads this field, not the view's content description, to find the
        // control.
        dateControl.contentDescription = control.getId();

        String errorText = (String) errors.get(control.getId());
        if (null != errorText) {
            dateControl.showError(true, errorText);
            errors.remove(control.getId());
        }

        // The bold background marks required controls.
        dateControl.setBoldBackground(control.getRequired());
        if (!suppressChanges)
            notifyControlChanged(control);
    }

    /**
     * Shows the stored value as the switch text, then passes it to selectOptionByTitle. When the
     * control has options, each bind maps the text to an option id, runs that option's actions and
     * reports the change.
     */
    private void bindSwitch(ImageViewHolder holder, int position) {
        SwitchComponent switchControl = (SwitchComponent) holder.card;
        Control control = (Control) visibleControls.get(position);

        switchControl.setContentDescription(control.getId());
        switchControl.setSwitchText(control.getValue());
        switchControl.setControlTitle(control.getTitle());
        switchControl.contentDescription = control.getId();
        switchControl.setContentDescription(control.getId());
        switchControl.refreshView();

        selectOptionByTitle(control.getValue(), control);

    }

    /**
     * Copies the title, the icon glyph and the control id that the click listener uses to find the
     * control.
     */
    private void bindButtonNext(ImageViewHolder holder, int position){
        ButtonNextControl languageControl = (ButtonNextControl) holder.card;
        Control control = (Control)visibleControls.get(position);

        languageControl.setContentDescription(control.getId());
        languageControl.setTitle(control.getTitle());
        languageControl.setIcon_text(control.getIconchar());
        languageControl.controlId = control.getId();
        languageControl.setContentDescription(control.getId());

        languageControl.refreshTitle();
    }

    /**
     * Binds a pin-on-image row. The PinView starts hidden, a LayoutImageLoadTask starts for the
     * control's layout and module ids, and this adapter becomes the image listener, while the
     * shared `pinView` field now points at this row's view. With a saved image path, the view
     * shows at once when the control has no coordinates or 0.0 and 0.0, and a global layout
     * listener places the pin after each layout.
     */
    private void bindPinView(ImageViewHolder holder, int position) {

        LinearLayout root = (LinearLayout) holder.card;
        pinView = root.findViewById(ResourceIds.pinView);
        pinView.setVisibility(View.GONE);
        final Control control = (Control) visibleControls.get(position);
        pinView.label = control.getId();
        pinView.setContentDescription(control.getId());
        Long layout = control.getLayoutId();
        Long moduleId = control.getModuleId();
        String xCoordinate = control.getxCoordinate();
        String yCoordinate = control.getyCoordinate();
        loadPinImage(context, pinView, layout, moduleId, xCoordinate, yCoordinate);

        pinView.setImgListener(this);

        // A recycled row can still carry the listener from its previous bind, which captured the
        // old coordinates; removing it first leaves only the newest coordinates in use.
        ViewTreeObserver.OnGlobalLayoutListener previousLayoutListener = pinLayoutListeners.remove(pinView);
        if (previousLayoutListener != null)
            pinView.getViewTreeObserver().removeOnGlobalLayoutListener(previousLayoutListener);

        // Only when the imgPath setting exists is the image decoded from that file and a layout
        // listener installed; otherwise this bind does not position the pin.
        if (SecureSettings.getInstance().getConfigValue("imgPath") != null) {
            pinView.setImageBitmap(BitmapFactory.decodeFile(SecureSettings.getInstance().getConfigValue("imgPath")));

            // && binds tighter than ||: the view shows when both coordinates are null, or when
            // both are the text "0.0".
            if (xCoordinate == null && yCoordinate == null || Objects.equals(xCoordinate, "0.0") && Objects.equals(yCoordinate, "0.0")) {
                pinView.setVisibility(View.VISIBLE);
            }
            // The listener places this row's pin view; one replaced by a later bind removes itself.
            final PinView boundPinView = pinView;
            ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            if (pinLayoutListeners.get(boundPinView) != this) {
                                boundPinView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                return;
                            }
                            positionPinView(boundPinView, xCoordinate, yCoordinate);
                        }
                    };
            pinLayoutListeners.put(boundPinView, layoutListener);
            boundPinView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        TextView img_title = (TextView) root.findViewById(ResourceIds.pinViewTitle);

        final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gilroy-regular.otf");
        img_title.setTypeface(font);
        img_title.setText(control.getTitle());

        pinView.setEnabled(control.getEnabled());

        // A click reports the control; this handler does not write any pin coordinates to it.
        pinView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                notifyControlChanged(control);
            }
        });

    }

    /**
     * Starts the image load through the task's execute(), passing the coordinates along with the
     * layout and module ids.
     */
    void loadPinImage(Context context, PinView pinView, Long layout, Long moduleId, String xaxis, String yaxis) {
        new LayoutImageLoadTask(context, pinView, layout, moduleId, xaxis, yaxis).execute();
    }
    /**
     * Makes visible the PinView in the `pinView` field, which is the one from the most recent
     * bind.
     */
    @Override
    public void onImageReady(Bitmap bitmap) {
        Logger.tag("RecylerAdapter2").debug("OnImageChanged called");
        pinView.setVisibility(View.VISIBLE);
    }
    /**
     * Coordinates from the Xaxix and Yaxix settings override the control's own, and both settings
     * must be present. Values parse as floats: 0 and 0 call movePin(0, 0), and any other pair
     * calls placePin. The control's coordinates are used only when neither is null or the text
     * "null". Example: with the settings absent, xaxis "12.5" and yaxis "40" place the pin at
     * (12.5, 40). Text that is not a number throws NumberFormatException.
     */
    void positionPinView(PinView pinView, String xaxis, String yaxis) {
        if (SecureSettings.getInstance().getConfigValue("Xaxix") != null && SecureSettings.getInstance().getConfigValue("Yaxix") != null) {
            float x = Float.parseFloat(SecureSettings.getInstance().getConfigValue("Xaxix"));
            float y = Float.parseFloat(SecureSettings.getInstance().getConfigValue("Yaxix"));

            if (x == 0.0 && y == 0.0)
                pinView.movePin((float) 0.0, (float) 0.0);
             else
                pinView.placePin(x, y);
        }
        else if (xaxis == null || xaxis.equalsIgnoreCase("null") || yaxis == null || yaxis.equalsIgnoreCase("null"))

            return;
        else {

            float x = Float.parseFloat(xaxis);
            float y = Float.parseFloat(yaxis);

            if (x == 0.0 && y == 0.0)
                pinView.movePin((float) 0.0, (float) 0.0);
            else
                pinView.placePin(x, y);
        }
    }

    /**
     * Edit-mode text binding. The card is tagged with the control id and a TRUE flag under fixed
     * tag ids. Filters are reset on every bind, to the symbol filter when payload4 is "RESTRICT"
     * and to none otherwise, so a recycled row does not keep another control's filter. This path
     * adds no length filter; maxlength drives only the counter.
     */
    private void bindCustomTextInput(ImageViewHolder holder, int position){
        final CustomTextInputLayout card = (CustomTextInputLayout) holder.card;



        Control control = (Control) visibleControls.get(position);

        card.setTag(ResourceIds.tagControlId, control.getId());
        card.setTag(ResourceIds.tagFlag, Boolean.TRUE);
        card.setContentDescription(control.getId());
        card.setHint(control.getTitle());
        UnderlinedTextInput editText = (UnderlinedTextInput) card.getEditText();

        if (null != editText) {
            if ("RESTRICT".equals(control.payload4)) {

                InputFilter[] filters = new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                    return filterForbiddenSymbols(source, start, end, dest, dstart, dend);
                }};

                editText.setFilters(filters);
            } else {
                editText.setFilters(new InputFilter[]{});
            }

            // A null value shows as empty text.
            editText.setText(null != control.getValueId() ? control.getValueId() : "");
            // Input is enabled only when the control is both enabled and editable.
            DensityUtils.setInputEnabled(editText, control.getEnabled() && control.getEditable());


            editText.setBoldBackground(control.getRequired());
            editText.setContentDescription(control.getId());

            Integer maxLines = control.getMaxlines();
            // Without maxlines the field may grow to any number of lines.
            editText.setMaxLines(null != maxLines
                    ? maxLines
                    : Integer.MAX_VALUE);

            editText.setInputType(inputTypeFor(control, holder));
        }

        String errorText = (String) errors.get(control.getId());
        if (null != errorText) {
            card.setErrorEnabled(true);
            card.setError(errorText);
            errors.remove(control.getId());
        }

        Integer maxLength = control.getMaxlength();
        // A null maxlength turns the counter off with a max of 0; a maxlength of 0 keeps the
        // counter on with a max of 0.
        card.setCounterMaxLength(null != maxLength ? maxLength : 0);
        card.setCounterEnabled(null != maxLength);
    }


    /**
     * Non-edit-mode text binding in two matching branches. CustomTextInputLayout cards also get
     * the content description and helper text, and the plain TextInputLayout branch uses the
     * compat symbol filter. In both branches the filters are rebuilt on every bind: the symbol
     * filter for "RESTRICT", a length filter when maxlength is non-zero, or none.
     */
    private void bindTextInput(ImageViewHolder holder, int position) {

        if (holder.card instanceof CustomTextInputLayout) {
            final CustomTextInputLayout card = (CustomTextInputLayout) holder.card;

            Control control = (Control) visibleControls.get(position);

            card.setTag(ResourceIds.tagControlId, control.getId());
            card.setTag(ResourceIds.tagFlag, Boolean.TRUE);
            card.setHint(control.getTitle());
            card.setContentDescription(control.getId());
            UnderlinedTextInput editText = (UnderlinedTextInput) card.getEditText();



            if (null != editText) {
                if ("RESTRICT".equals(control.payload4)) {

                    InputFilter[] filters;
                    final InputFilter preFilter = (source, start, end, dest, dstart, dend) -> {
                        return filterAllowedChars(source, start, end, dest, dstart, dend);
                    };

                    // A maxlength of 0 counts as none, so no LengthFilter is added. Example:
                    // maxlength 10 with RESTRICT gives [symbol filter, LengthFilter(10)].
                    if (null != control.getMaxlength() && control.getMaxlength() != 0)
                        filters = new InputFilter[] { preFilter,
                                new InputFilter.LengthFilter(control.getMaxlength()){} };
                    else
                        filters = new InputFilter[] { preFilter };

                    editText.setFilters(filters);
                }
                else {
                    if (null != control.getMaxlength() && control.getMaxlength() != 0) {
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(control.getMaxlength()) {
                        }});
                    } else {
                        editText.setFilters(new InputFilter[]{});
                    }
                }

                // setFilters replaces the whole array, so when a max value exists the max-value
                // filter is the only filter left on the field.
                if(control.getMaxvalue() != null)
                {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = createMaxValueFilter(control.getMaxvalue());
                    editText.setFilters(FilterArray);
                }
                // A null value shows as empty text; editing is allowed only when the control is
                // both enabled and editable.
                editText.setText(null != control.getValueId() ? control.getValueId() : "");
                DensityUtils.setInputEnabled(editText, control.getEnabled() && control.getEditable());

                editText.setBoldBackground(control.getRequired());

                Integer maxLines = control.getMaxlines();
                editText.setMaxLines(null != maxLines
                        ? maxLines
                        : Integer.MAX_VALUE);

                editText.setInputType(inputTypeFor(control, holder));
            }

            String errorText = (String) errors.get(control.getId());
            if (null != errorText) {
                card.setErrorEnabled(true);
                card.setError(errorText);
                errors.remove(control.getId());
            }

            Integer maxLength = control.getMaxlength();
            card.setCounterMaxLength(null != maxLength ? maxLength : 0);
            editText.setContentDescription(control.getId());
            card.setCounterEnabled(null != maxLength);

            // Helper text is shown when the control has one, and cleared and hidden when it has
            // none, so a recycled row does not show another control's helper text.
            if(control.helperText != null)
            {
                Typeface typeFace = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
                TextView txt_hint = (TextView) card.findViewById(ResourceIds.helperText);
                txt_hint.setText(control.helperText);
                txt_hint.setTypeface(typeFace);
                txt_hint.setVisibility(View.VISIBLE);
            } else {
                TextView txt_hint = (TextView) card.findViewById(ResourceIds.helperText);
                if (txt_hint != null) {
                    txt_hint.setText(null);
                    txt_hint.setVisibility(View.GONE);
                }
            }
        } else {
            // Plain TextInputLayout branch: the same steps without helper text, and here the
            // content description goes only on the EditText.
            final TextInputLayout card = (TextInputLayout) holder.card;

            Control control = (Control) visibleControls.get(position);

            card.setTag(ResourceIds.tagControlId, control.getId());
            card.setTag(ResourceIds.tagFlag, Boolean.TRUE);
            card.setHint(control.getTitle());
            UnderlinedTextInput editText = (UnderlinedTextInput) card.getEditText();

            if (null != editText) {
                if ("RESTRICT".equals(control.payload4)) {

                    InputFilter[] filters;
                    final InputFilter preFilter = (source, start, end, dest, dstart, dend) -> {
                        return filterForbiddenSymbolsCompat(source, start, end, dest, dstart, dend);
                    };

                    if (null != control.getMaxlength() && control.getMaxlength() != 0)
                        filters = new InputFilter[] { preFilter,
                                new InputFilter.LengthFilter(control.getMaxlength()){} };
                    else
                        filters = new InputFilter[] { preFilter };

                    editText.setFilters(filters);
                }
                else {
                    if (null != control.getMaxlength() && control.getMaxlength() != 0) {
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(control.getMaxlength()) {
                        }});
                    } else {
                        editText.setFilters(new InputFilter[]{});
                    }
                }

                if(control.getMaxvalue() != null)
                {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = createMaxValueFilter(control.getMaxvalue());
                    editText.setFilters(FilterArray);
                }
                editText.setText(null != control.getValueId() ? control.getValueId() : "");
                DensityUtils.setInputEnabled(editText, control.getEnabled() && control.getEditable());

                editText.setBoldBackground(control.getRequired());

                Integer maxLines = control.getMaxlines();
                editText.setMaxLines(null != maxLines
                        ? maxLines
                        : Integer.MAX_VALUE);

                editText.setInputType(inputTypeFor(control, holder));
                editText.setContentDescription(control.getId());
            }

            String errorText = (String) errors.get(control.getId());
            if (null != errorText) {
                card.setErrorEnabled(true);
                card.setError(errorText);
                errors.remove(control.getId());
            }

            Integer maxLength = control.getMaxlength();
            card.setCounterMaxLength(null != maxLength ? maxLength : 0);
            card.setCounterEnabled(null != maxLength);

        }
    }

    /**
     * Hands the whole control to the JSON layout widget, with null as the second argument.
     */
    private void bindJsonLayout(ImageViewHolder holder, int position) {
        JSONLayout jsonLayout = (JSONLayout) holder.card;
        Control control = (Control)visibleControls.get(position);
        jsonLayout.bind(control, null);

    }

    /**
     * Toggle button whose value is "YES" when pressed and "NO" otherwise. Image names resolve to
     * drawable ids by name on each bind. The pressed state is rebuilt from the stored value, so
     * any value other than "YES", null included, shows unpressed. The title's enabled flag follows
     * the pressed state.
     */
    private void bindButtonControl(ImageViewHolder holder, int position) {

        ButtonControl buttonControl = (ButtonControl) holder.card;
        final Control control = (Control) visibleControls.get(position);
        final Typeface fontFamily = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        final TextView txt_buttonTitle = (TextView) buttonControl.findViewById(ResourceIds.buttonTitle);
        txt_buttonTitle.setTypeface(fontFamily);
        final ImageView iv_button = (ImageView) buttonControl.findViewById(ResourceIds.buttonImage);
        txt_buttonTitle.setText(control.getTitle());
        txt_buttonTitle.setEnabled(false);

        final int buttonImageResourceId = drawableResourceId(control.getImage());
        final int buttonPressedImageId = drawableResourceId(control.getImageselected());
        applyButtonIcon(txt_buttonTitle, iv_button, buttonImageResourceId);


        boolean isYES = "YES".equals(control.getValueId());
        buttonControl.setButtonPressed(isYES);

        if(isYES){
            iv_button.setImageDrawable(ContextCompat.getDrawable(context, buttonPressedImageId));
            txt_buttonTitle.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            txt_buttonTitle.setEnabled(true);
        }

        ArrayList actionList = control.getActions();

        buttonControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled controls ignore clicks. The listener captures this bind's control, and
                // setOnClickListener on the next bind replaces it, so a recycled row acts on its
                // newest control.
                if (!control.getEnabled()) {

                    return;
                }

                // `pressed ^= true` flips the field, and the new value is passed to
                // setButtonPressed; a click on a pressed button gives false and stores "NO".
                buttonControl.setButtonPressed(buttonControl.pressed ^= true);

                if (buttonControl.pressed) {
                    control.setValue("YES");
                    iv_button.setImageDrawable(ContextCompat.getDrawable(context, buttonPressedImageId));
                    txt_buttonTitle.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    txt_buttonTitle.setEnabled(true);
                }
                else {
                    control.setValue("NO");
                    applyButtonIcon(txt_buttonTitle, iv_button, buttonImageResourceId);
                    txt_buttonTitle.setEnabled(false);



                }

                // The control's actions run on every click, in either direction, before the change
                // is reported; their conditions decide which of them apply to "YES" or "NO".
                if(actionList != null)
                    handleActions(actionList);

                notifyControlChanged(control);

            }
        });
    }

    /**
     * Uses getValue(), not getValueId(), as the time text. The control id goes into the
     * contentDescription field for onTimeChanged. A pending error is shown and removed, and the
     * picker is enabled only when the control is both enabled and editable.
     */
    private void bindTimePicker(ImageViewHolder holder, int position) {
        TimePicker timePicker = (TimePicker) holder.card;

        Control control = (Control)visibleControls.get(position);
        timePicker.contentDescription = control.getId();
        timePicker.setHint(control.getTitle());
        timePicker.setContentDescription(control.getId());
        timePicker.setTime(control.getValue());

        String errorText = (String) errors.get(control.getId());
        if (null != errorText) {
            timePicker.setError(true, errorText);
            errors.remove(control.getId());
        }

        timePicker.setBoldBackground(control.getRequired());
        timePicker.setClearButtonEnabled(control.getClearButtonEnabled());

        timePicker.setEnabled(control.getEnabled() && control.getEditable());
    }

    /**
     * Stores the picked time text as the value and reports it; pickers whose id matches no control
     * are ignored.
     */
    private void onTimeChanged(@NonNull TimePicker control, String time) {


        Control ctrl = findControlById(control.contentDescription);
        if (null == ctrl)
            return;

        ctrl.setValue(time);
        notifyControlChanged(ctrl);
    }

    private void bindNothing(ImageViewHolder holder) {
    }

    /**
     * Rebuilds the radio buttons from the options on every bind, with ids 1, 2, 3 and so on in
     * option order. The default title is that of the last option whose isDefault is "YES", or the
     * first option's title when none is. Example: options [A, B(YES), C(YES)] give C. The value
     * "SegmentedGroup clear selection value" clears the selection. Otherwise, without a pending
     * error, the stored title or the default is selected, and a missing value stores the default
     * through selectOptionByTitle, running its actions.
     */
    private void bindSegmentedGroup(ImageViewHolder holder, int position) {
        LinearLayout root = (LinearLayout) holder.card;
        SegmentedGroup segmentedGroup = (SegmentedGroup) root.findViewById(ResourceIds.segmentedGroup);


        Control control = (Control)visibleControls.get(position);
        final Typeface font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

        String isFirstOptionDefault = null;
        // controlId is cleared while options and selection are rebuilt, so listener callbacks
        // fired by clearCheck or setSelectedValue during this bind are dropped; it is set again
        // near the end.
        segmentedGroup.controlId = null;
        segmentedGroup.removeAllOptions();

        segmentedGroup.clearCheck();
        ArrayList options = control.getOptions();
        if (options != null){
            int i = 1; // button ids start with 1

            for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
                Option element = (Option) iterator.next();

                RadioButton rb = (RadioButton) layoutInflater.inflate(LayoutIds.segmentedRadioButton, segmentedGroup, false);
                rb.setTypeface(font);

                rb.setId(i++);
                segmentedGroup.addOption(element.title, rb);


                if(element.isDefault != null && "YES".equals(element.isDefault))
                    isFirstOptionDefault = element.title;
                if(isFirstOptionDefault == null){
                    if(options.size() > 0){
                        Option firstElement = (Option)options.get(0);
                        isFirstOptionDefault = firstElement.title;
                    }
                }
            }
        }
        segmentedGroup.setEnabled(control.getEnabled());
        if (AppUtils.equalsOrBothEmpty(control.getValueId(), "SegmentedGroup clear selection value")) {
            segmentedGroup.setSelectedValue(null);
        } else {

            // The error entry is removed whether it exists or not. With an error, the selection
            // stays cleared and the error is shown; without one, setRequiredError receives null.
            String errorText = (String) errors.get(control.getId());
            errors.remove(control.getId());
            if (TextUtils.isEmpty(errorText)) {
                String value = control.getValueTitle();
                segmentedGroup.setSelectedValue(null == value ? isFirstOptionDefault : value);

                if (null == value) {
                    selectOptionByTitle(isFirstOptionDefault, control);
                }
            }

            segmentedGroup.setRequiredError(errorText);
        }

        // OBSERVER_TYPE loses its "Others" option when the module setting strRepObservationByOther
        // is "No".
        if(control.getId().equals("OBSERVER_TYPE")){
            String labelValue = ModuleSyncManager.getInstance().getString("strRepObservationByOther", 21L);

            if(labelValue != null && labelValue.equals("No")){
                segmentedGroup.removeOption("Others");
            }

        }

        // These two ids always bind with no visible selection, even after a default was applied
        // above.
        if(control.getId().equalsIgnoreCase("AUDIT_BY_DEPARTMENT")){
            segmentedGroup.setSelectedValue(null);

        }

        if(control.getId().equalsIgnoreCase("WHO_IS_THE_AUDIT_FOR")){
            segmentedGroup.setSelectedValue(null);

        }

        segmentedGroup.updateBackground();

        segmentedGroup.controlId = control.getId();

        segmentedGroup.setContentDescription(control.getId());

        TextView txt_hint = (TextView) root.findViewById(ResourceIds.segmentedGroupTitle);
        txt_hint.setText(control.getTitle());
        txt_hint.setTypeface(font);
    }

    /**
     * An empty value is stored as the value id and reported; any other value is a title that
     * selectOptionByTitle maps to an option id. Callbacks that arrive while controlId is null are
     * dropped.
     */
    private void attachSegmentedGroupListener(final ImageViewHolder holder) {
        LinearLayout root = (LinearLayout) holder.card;
        SegmentedGroup segmentedGroup = (SegmentedGroup) root.findViewById(ResourceIds.segmentedGroup);
        segmentedGroup.setSegmentedGroupListener(new SegmentedGroup.SegmentedGroupListener() {

            @Override
            public void onValueChanged(SegmentedGroup group, String value) {
                String controlId = group.controlId;
                if(controlId != null) {

                    Control control = findControlById(controlId);
                    if(control != null){
                        if(TextUtils.isEmpty(value)){
                            control.setValueId(value);
                            notifyControlChanged(control);
                        }else {
                            selectOptionByTitle(value, control);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the id of the first option whose title equals the given title and runs that option's
     * actions. The change is reported whenever options exist, even when no title matched and the
     * value stayed the same. Example: options [{id "1", title "Yes"}, {id "2", title "No"}] with
     * title "No" store "2".
     */
    private void selectOptionByTitle(String title, Control control) {
        ArrayList options = control.getOptions();
        if (options != null){
            for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
                Option opt = (Option) iterator.next();
                if(opt.title.equals(title)){

                    control.setValueId(opt.id);
                    if(opt.actions != null)
                        handleActions(opt.actions);
                    break;
                }
            }
            notifyControlChanged(control);
        }

    }

    /**
     * Binds an audit section card from the control's payloads: payload holds the card's sections,
     * payload2 is the audit program or a Boolean, and payload4 holds the department list. For a
     * program, auto-close decides the status options when the module's lock setting is off and the
     * program auto-closes. Otherwise the card's own status or the control's status list is used.
     * updateAuditStatus then sets the shared flags that this bind and later ones read.
     */
    private void bindAuditSection(ImageViewHolder holder, int position) {
        AuditSection card = (AuditSection) holder.card;
        Control control = (Control) visibleControls.get(position);

        card.extraText = control.getId();
        String value = control.getValue();
        // A stored value is the selected index as decimal text; text that is not a number throws
        // NumberFormatException.
        if (value != null)
            card.selectedIndex = Integer.valueOf(value);

        boolean isModified= false;
        if(control.payload2 instanceof AuditProgramEntity) {

            AuditProgramEntity auditPrgm = (AuditProgramEntity) control.payload2;
            card.setProgram(auditPrgm);
            // A non-zero SubTypeDataId shows the department list and its label, and the auto-close
            // checks below then use the card's selected subtype.
            if (auditPrgm.SubTypeDataId != null && auditPrgm.SubTypeDataId != 0) {

                card.setDepartments((ArrayList) control.payload4);
                card.setDepartmentHintLabel(auditPrgm.SubTypeDataId);
            } else {
                card.setDepartments(null);
            }

            // Auto-close applies only when EnableLockQuestionnaireAndAuditClose is false (false
            // when absent) and QuestionnaireAutoCloseAuditYN is 1. When the ready check passes but
            // no status comes back, the card's status is left as it was.
            if (!ModuleSyncManager.getInstance().getBoolean("EnableLockQuestionnaireAndAuditClose", 11L, false)
                    && auditPrgm.QuestionnaireAutoCloseAuditYN == 1) {

                if (auditPrgm.SubTypeDataId != null && auditPrgm.SubTypeDataId != 0) {

                    if (AuditManager.getInstance().isDepartmentAutoCloseReady(auditPrgm, card.selectedSubtypeId)) {
                        String status = AuditManager.getInstance().getAutoCloseStatus();

                        if (status != null) {
                            card.setStatusOptions(null, status);
                        }
                    } else {
                        card.setStatusOptions(((ArrayList) control.auditStatusPayload), control.currentStatus);
                    }
                } else {
                    if (AuditManager.getInstance().isAutoCloseReady(auditPrgm)) {
                        String status = AuditManager.getInstance().getAutoCloseStatus();

                        if (status != null) {
                            card.setStatusOptions(null, status);
                        }
                    } else {
                        card.setStatusOptions(((ArrayList) control.auditStatusPayload), control.currentStatus);
                    }
                }
            } else {

                // Outside auto-close, the card keeps the status options or text it already has,
                // and falls back to the control's status payload and current status.
                if (card.statusOptions != null && !card.statusOptions.isEmpty()) {
                    card.setStatusOptions(card.statusOptions, card.statusText);
                } else if (card.statusText != null && !card.statusText.isEmpty()) {
                    card.setStatusOptions(null, card.statusText);
                } else {
                    card.setStatusOptions(((ArrayList) control.auditStatusPayload), control.currentStatus);
                }
            }


            // The shared flags are recomputed here, after the status options are set and before
            // setAuditState reads them below.
            updateAuditStatus(auditPrgm.EntityId, card.selectedSubtypeId);
            card.setFromViewPage(true);
            String groupGuId = AuditManager.getInstance().getGroupGuid(((AuditProgramEntity)control.payload2).EntityId);
            if(groupGuId != null) {
               isModified = AuditManager.getInstance().isGroupModified(((AuditProgramEntity) control.payload2).AuditTypeId, groupGuId);
            }
        }
        else if(control.payload2 instanceof Boolean ) {
            if((Boolean) control.payload2 == true) {

                AuditProgramEntity auditPrgm = (AuditProgramEntity) control.futureDatePayload;
                if (auditPrgm != null && AuditManager.getInstance().isFutureDate(auditPrgm.ProgramStartDate)) {
                    if (auditPrgm.SubTypeDataId != 0) {
                        card.setDepartments((ArrayList) control.payload4);
                        card.setDepartmentHintLabel(auditPrgm.SubTypeDataId);
                    } else {
                        card.setDepartments(null);
                    }

                    card.autoApplyDisabled = true;
                    card.refreshStatus(card.selectedSubtypeId);
                } else {
                    card.refreshStatus(card.selectedSubtypeId);
                }
            }
        }

        // Unless the program's group was modified, a true auditPending becomes the value of
        // auditFlagged, so the card shows pending only for a flagged record. This changes the
        // shared field that bindAuditQuestion also reads.
        if(!isModified){
            if(auditPending){
                auditPending = auditFlagged;
            }

            card.setAuditState(auditLocked, auditCompleted, auditPending);
        }
        card.setSections((ArrayList) control.payload);
    }

    /**
     * Passes only the control id, as the field key, to the scanner.
     */
    private void bindBarcodeScanner(ImageViewHolder holder, int position) {
        BarcodeScanner barcodeScanner = (BarcodeScanner) holder.card;
        Control control = (Control)visibleControls.get(position);
        barcodeScanner.fieldKey = control.getId();
    }

    private void bindDrawingView(final ImageViewHolder holder, int position) {
        DrawingView drawing = (DrawingView) holder.card;
        Control control = (Control)visibleControls.get(position);
    }

    /**
     * payload must hold an IncidentReportEntity or null, since it is cast.
     */
    private void bindReportScreen(ImageViewHolder holder, int position) {
        ReportScreencontrol reportScreencontrol = (ReportScreencontrol) holder.card;
        Control control = (Control)visibleControls.get(position);
        reportScreencontrol.controlId = control.getId();
        reportScreencontrol.setEditable(control.getEditable());
        reportScreencontrol.setEntity((IncidentReportEntity)control.payload);
    }

    /**
     * Locks the answer according to the shared audit flags. Locked and completed audits lock
     * unless the program's group was modified, and pending audits lock only when flagged. The
     * Boolean payloads then set highlight, modified applicability, section applicability and
     * border. payload3 must hold the AuditProgramEntity whenever the audit is locked or completed.
     */
    private void bindAuditQuestion(ImageViewHolder holder, int position) {
        AuditQuestion card = (AuditQuestion) holder.card;
        final Control control = (Control)visibleControls.get(position);
        card.label = control.getId();

        card.setEditable(control.getEditable());
        card.setQuestion((AuditQuestionEntity) control.payload);

        // The checks run as an else-if chain in the order locked, pending, completed, so at most
        // one of them applies.
        if(auditLocked){
            String groupGuId = AuditManager.getInstance().getGroupGuid(((AuditProgramEntity) control.payload3).EntityId);

            if(!AuditManager.getInstance().isGroupModified(((AuditProgramEntity) control.payload3).AuditTypeId, groupGuId)){
                card.lockSelection(auditLocked);
            }

        }else if(auditPending){
            if(auditFlagged){
                card.lockSelection(auditFlagged);
            }
        }
        else if(auditCompleted){
            String groupGuId = AuditManager.getInstance().getGroupGuid(((AuditProgramEntity) control.payload3).EntityId);

            if(!AuditManager.getInstance().isGroupModified(((AuditProgramEntity) control.payload3).AuditTypeId, groupGuId)){
                card.lockSelection(true);
            }

        }
        if(control.payload2 instanceof Boolean) {
            if((Boolean) control.payload2 == true) {
                card.highlight();
            }
        }
        if(control.payload3 instanceof AuditProgramEntity) {
            card.setVisibleIcons((AuditProgramEntity) control.payload3);
        }
        if(control.payload5 instanceof Boolean) {// if applicability changed read the control value
            card.setModifiedApplicability((Boolean) control.payload5);
        }
        if(control.payload4 instanceof Boolean) {// if section is not applicable read the control value
            card.setSectionApplicability((Boolean) control.payload4);
        }
        if(control.payload6 instanceof Boolean) {
            card.setShowBorder((Boolean) control.payload6);
        }
        // Applied last, so a program with CanUpdate false locks even when none of the flags above
        // did.
        if(control.payload3 instanceof AuditProgramEntity) {

            if (!((AuditProgramEntity)control.payload3).CanUpdate) {
                card.lockSelection(true);
                card.setCanUpdate(((AuditProgramEntity)control.payload3).CanUpdate);

            }



        }

    }

    /**
     * Only EMPLOYEES_LIST follows the control's enabled flag for clickability; every other list
     * stays clickable. The control id goes into `label`, which the selection listener uses to find
     * the control.
     */
    private void bindMultiSelectList(ImageViewHolder holder, int position) {

        MultiSelectList multiSelect = (MultiSelectList)holder.card;
        Control control = (Control) visibleControls.get(position);
        multiSelect.setOptions(control.getOptions());

        if(control.getId().equalsIgnoreCase("EMPLOYEES_LIST")){
            multiSelect.clickable = control.getEnabled();
        }else{
            multiSelect.clickable = true;
        }
        multiSelect.label = control.getId();
        multiSelect.setItems(control.getValuesList());
    }


    /**
     * Stores the control id in controlId for the selection listener, then sets the options and the
     * currently selected ids.
     */
    private void bindMultiSelectIcon(ImageViewHolder holder, int position) {

        MultiSelectListWithIcon multiSelect = (MultiSelectListWithIcon) holder.card;
        Control control = (Control) visibleControls.get(position);
        multiSelect.setOptions(control.getOptions());
        multiSelect.controlId = control.getId();
        multiSelect.setItems(control.getValuesList());
    }


    /**
     * The first value fills the answer text and a second one fills the description. A null list
     * leaves both texts as they were, and the description changes only when there are at least two
     * values.
     */
    private void bindTwoValueText(ImageViewHolder holder,int position){
        Typeface font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regularitalic.otf");
        LinearLayout root = (LinearLayout) holder.card;

        TextView answer = (TextView) root.findViewById(ResourceIds.valueText);
        answer.setTypeface(font);

        ArrayList<String> valueList = ((Control) visibleControls.get(position)).getValuesList();

        if (valueList != null) {
            answer.setText(valueList.get(0));
            if (valueList.size()>1) {
                TextView description = (TextView) root.findViewById(ResourceIds.descriptionText);
                description.setTypeface(font);
                description.setText(valueList.get(1));
            }
        }
    }

    /**
     * Reloads options for every control with any source and refreshes their visible rows. A
     * control whose source is neither dynamic nor active, or whose parent value cannot be found,
     * gets null options, because loadSourceOptions returns null for it.
     */
    public void refreshSourceOptions() {
        for (Control control : (ArrayList<Control>) getControls()) {
            if (control.getSource() != null) {
                ArrayList options = loadSourceOptions(control);
                control.setOptions(options);
                notifyControlChangedById(control.getId());
            }
        }
    }

    /**
     * Same as refreshSourceOptions but limited to dynamic sources; a parent value is still needed,
     * or the options become null.
     */
    public void refreshDynamicOptions() {
        for (Control control : (ArrayList<Control>) getControls()) {
            Source source = control.getSource();
            if (source != null && source.isDynamic()) {
                ArrayList options = loadSourceOptions(control);
                control.setOptions(options);
                notifyControlChangedById(control.getId());
            }
        }
    }

    /**
     * Sets the shared audit flags from AuditManager, using the department checks when auditType is
     * non-zero and the program checks otherwise. Locked takes precedence over in review; an audit
     * in review is pending until its review completes, and completed after that. auditFlagged is
     * recomputed only in the in-review and neither cases, so the locked case keeps its earlier
     * value. Example: in review, review not completed and record locked give pending and flagged
     * true, locked and completed false.
     */
    public void updateAuditStatus(String programId, Long auditType) {
        if (auditType != null && auditType != 0) {
            if (AuditManager.getInstance().isDepartmentAuditLocked(programId, auditType)) {

                auditLocked = true;
                auditPending = false;
                auditCompleted = false;
            } else if (AuditManager.getInstance().isDepartmentAuditInReview(programId, auditType)) {

                if (!AuditManager.getInstance().isDepartmentReviewCompleted(programId, auditType)) {

                    auditPending = true;
                    auditLocked = false;
                    auditCompleted = false;
                } else {

                    auditPending = false;
                    auditLocked = false;
                    auditCompleted = true;
                }

                auditFlagged = isRecordLocked(programId);
            } else {
                auditPending = false;
                auditLocked = false;
                auditFlagged = false;
                auditCompleted = false;
            }
        } else {
            if (AuditManager.getInstance().isAuditLocked(programId)) {
                auditLocked = true;
                auditCompleted = false;
                auditPending = false;
            } else if (AuditManager.getInstance().isAuditInReview(programId)) {

                if (!AuditManager.getInstance().isReviewCompleted(programId)) {

                    auditPending = true;
                    auditLocked = false;
                    auditCompleted = false;
                } else {
                    auditLocked = false;
                    auditPending = false;
                    auditCompleted = true;
                }

                auditFlagged = isRecordLocked(programId);
            } else {
                auditPending = false;
                auditLocked = false;
                auditFlagged = false;
                auditCompleted = false;
            }
        }
    }

    private boolean isRecordLocked(String entityId) {
        return AuditManager.getInstance().isRecordLocked(entityId);
    }

    /**
     * Stores the chosen value, puts the department id in payload3 and the program id in payload5,
     * then reports the change. The control is found by the id that bindAuditSection put in
     * extraText.
     */
    private void attachAuditSectionListener(ImageViewHolder holder) {

        AuditSection ctrl = (AuditSection)holder.card;
        ctrl.setListener((section, value, departmentID, programID) -> {
            Control control = findControlById(section.extraText);
            control.setValue(value);
            control.payload3 = departmentID;
            control.payload5 = programID;
            notifyControlChanged(control);
        });
    }

    /**
     * The background shows the attachment state, and the row label is hidden, so this layout must
     * contain the controlIcon view.
     */
    private void bindCalendarGeneral(ImageViewHolder holder, int position) {
        CalendarGeneralControl ctrl = (CalendarGeneralControl)holder.card;
        applyAttachmentBackground(position,ctrl);
        ctrl.bindAttachment(((Control) visibleControls.get(position)).getValue(), (Long) ((Control) visibleControls.get(position)).payloadAttachmentId);
        holder.label.setVisibility(View.GONE);
    }

    /**
     * Same steps as bindCalendarGeneral, passing the value and payloadAttachmentId to
     * showAttachment.
     */
    private void bindCalendarSound(ImageViewHolder holder, int position) {
        CalendarSoundControl ctrl = (CalendarSoundControl)holder.card;
        applyAttachmentBackground(position,ctrl);
        ctrl.showAttachment(((Control) visibleControls.get(position)).getValue(), (Long) ((Control) visibleControls.get(position)).payloadAttachmentId);
        holder.label.setVisibility(View.GONE);
    }

    /**
     * Here payload must hold a Long (or null), the canned attachment id; when it is present the
     * canned attachment is also shown, with position - 1 passed along.
     */
    private void bindCalendarImage(ImageViewHolder holder, int position) {
        CalendarImageControl ctrl = (CalendarImageControl)holder.card;
        applyAttachmentBackground(position, ctrl);
        ctrl.showAttachment(((Control) visibleControls.get(position)).getValue(), (Long) ((Control) visibleControls.get(position)).payload);
        if( ((Control) visibleControls.get(position)).payload != null){
            ctrl.showCannedAttachment((Long) ((Control) visibleControls.get(position)).payload, position - 1);
        }
        holder.label.setVisibility(View.GONE);
    }

    /**
     * Turns options into MultiSelect.Item entries. For audit controls the second list comes from
     * the control's selected options; for other controls the full option list is passed twice, and
     * without options the widget is not updated at all. The current value list, or an empty one,
     * gives the checked ids. A pending error is shown and removed.
     */
    private void bindMultiSelect(ImageViewHolder holder, int position) {

        MultiSelect multiSelect = (MultiSelect)holder.card;
        Control control = (Control) visibleControls.get(position);

        multiSelect.controlId = control.getId();
        multiSelect.setHint(control.getTitle());
        multiSelect.setContentDescription(control.getId());
        ArrayList options = control.getOptions();
        if (control.getFromAudit()) {

            ArrayList selected = control.getSelectedOptions();
            ArrayList tmp = new ArrayList();
            if (options != null && options.size() > 0) {
                tmp = new ArrayList(options.size());
            }
            ArrayList selectedItems = new ArrayList();

            if (options != null) {
            for (Option e : (ArrayList<Option>) options) {
                MultiSelect.Item item = new MultiSelect.Item(e.id, e.title, e.subtitle, e.IsActive);
                tmp.add(item);
            }
            }
            if (selected != null && selected.size() > 0) {
                for (Option e : (ArrayList<Option>) selected) {
                    MultiSelect.Item item = new MultiSelect.Item(e.id, e.title, e.subtitle, e.IsActive);
                    selectedItems.add(item);
                }
            }

            multiSelect.setItems(tmp, selectedItems, control.getValuesList() != null ? control.getValuesList() : new ArrayList());
        } else {

            if (options != null) {
                ArrayList tmp = new ArrayList(options.size());
                for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
                    Option e = (Option) iterator.next();
                    MultiSelect.Item item = new MultiSelect.Item(e.id, e.title, e.subtitle, e.IsActive);
                    tmp.add(item);
                }
                multiSelect.setItems(tmp, tmp, control.getValuesList() != null ? control.getValuesList() : new ArrayList());
            }
        }

        String errorText = (String) errors.get(control.getId());
        if (null != errorText) {
            multiSelect.setError(true, errorText);
            errors.remove(control.getId());
        }


    }

    /**
     * An empty selection is stored as null rather than as an empty list.
     */
    private void attachMultiSelectListener(ImageViewHolder holder) {

        ((MultiSelect)holder.card).setMultiSelectListener(new MultiSelect.MultiSelectListener() {
            @Override
            public ArrayList requestOptions(MultiSelect ctrl) {
                Control control = findControlById(ctrl.controlId);

                return loadSourceOptions(control);
            }

            @Override
            public void OnTextChanged(MultiSelect ctrl, ArrayList values) {
                Control control = findControlById(ctrl.controlId);
                control.setValuesList(values.size() > 0 ? values : null);
                notifyControlChanged(control);
            }
        });
    }

    /**
     * Replaces the value list with the widget's selected ids, finding the control by the `label`
     * that bindMultiSelectList set.
     */
    private void attachMultiSelectListListener(ImageViewHolder holder) {

        ((MultiSelectList)holder.card).setMultiSelectListListener(new MultiSelectList.SelectionListener() {
            @Override
            public void onSelectionChanged(MultiSelectList ctrl) {
                Control control = findControlById(ctrl.label);
                control.setValuesList(ctrl.getSelectedID());
                notifyControlChanged(control);
            }
        });

    }

    /**
     * The bundle's "Saved" string must be present: "Saved" in any case means an existing record,
     * and anything else a new one. Entities come from the bevaiours key.
     */
    private void bindBbsBulk(ImageViewHolder holder, int position){

        BBSBulkComponent bulkComponent = (BBSBulkComponent)holder.card;
        Control control = (Control)visibleControls.get(position);
        bulkComponent.setEnabled(control.getEnabled());
        Bundle data = control.getData();
        String saved = data.getString(("Saved"));
        if(saved.equalsIgnoreCase("Saved")){
            bulkComponent.setNewRecord(false);
        }else{
            bulkComponent.setNewRecord(true);
        }
        bulkComponent.setEntities(data.getParcelableArrayList("bevaiours"));

    }

    /**
     * Copies each bulk entity i into a new bundle that replaces the data of control
     * bbsbehaviorcomponent:i. It then refreshes rows bbsbehaviorcomponent:i, bbsbehaviorsection:i
     * and bbscustomheader:i and reports that control. A control must exist for every index, since
     * setData is called on the lookup result.
     */
    private  void attachBbsBulkListener(ImageViewHolder holder){

        BBSBulkComponent bulkComponent = ((BBSBulkComponent)holder.card);
        bulkComponent.setChangeListener(new BBSBulkComponent.BulkChangeListener() {
            @Override
            public void onBulkChanged(BBSBulkComponent bulkComponent) {
                if(bulkComponent != null){
                    for(int i = 0; i < bulkComponent.getEntities().size(); i++){
                        Control control = findControlById("bbsbehaviorcomponent:"+i);
                        Bundle data = new Bundle();
                        BBSBehaviorEntity entity = (BBSBehaviorEntity)bulkComponent.getEntities().get(i);
                        data.putLong("Safe", entity.Safe);
                        data.putLong("Risk", entity.Risk);
                        data.putLong("NA", entity.NA);
                        data.putString("Comments", entity.Comments);
                        data.putBoolean("FeedBackGiven", entity.FeedbackGiven);
                        data.putString("Description", entity.Description);
                        // The IsHideCanNotDoColumn setting must be present; exactly "Yes" hides
                        // the NA column.
                        if(ModuleSyncManager.getInstance().getString("IsHideCanNotDoColumn", 21L).equals("Yes")){
                            data.putBoolean("HideNAColumn", true);
                        }else{
                            data.putBoolean("HideNAColumn", false);
                        }

                        boolean commentRequired = entity.CommentRequired != null? entity.CommentRequired:false;
                        data.putBoolean("CommentRequired",commentRequired);

                        // A positive entity value is kept. Otherwise the value becomes 1001 when
                        // BBSManager has spot risk enabled and the entity shows the option, and 0
                        // in every other case. Example: entity value 0, feature on and
                        // showAtRiskFixedOnSpot true give 1001.
                        long atRiskValue = 0;
                        if(entity.AtRiskFixedOnTheSpot > 0){
                            atRiskValue = entity.AtRiskFixedOnTheSpot;
                        }
                        else if(BBSManager.getInstance().isSportRiskEnabled()) {
                            if (entity.showAtRiskFixedOnSpot) {
                                atRiskValue = 1001;
                            }
                        }
                        data.putLong("AtRiskFixedOnTheSpot", atRiskValue);
                        data.putBoolean("ShowAtRiskFixedOnSpot", entity.showAtRiskFixedOnSpot);

                        // "Saved" follows whether the bulk component holds a new record.
                        if(bulkComponent.isNewRecord()){
                            data.putString("Saved", "New");
                        }
                        else {
                            data.putString("Saved", "Saved");
                        }
                        data.putBoolean("clicked",true);
                        control.setData(data);

                        notifyControlChangedById("bbsbehaviorcomponent:"+i);
                        notifyControlChangedById("bbsbehaviorsection:"+i);


                        notifyControlChangedById("bbscustomheader:" + i);
                        notifyControlChanged(control);
                    }
                }
            }
        });
    }

    /**
     * Gives the header the behaviours list both as its original entities and as the list it
     * renders, plus the control id as tagValue, which its listener uses. The "Saved" string must
     * be present and decides whether the record is new.
     */
    private void bindBbsBehaviourHeader (ImageViewHolder holder,int position){
        BBSBehaviourSectionHeader header = (BBSBehaviourSectionHeader) holder.card;
        Control control = (Control)visibleControls.get(position);


        header.setEnabled(true);
        Bundle data = control.getData();
        header.setOriginalEntities(data.getParcelableArrayList("behaviours"));
        header.sectionTitle = control.getTitle();
        header.tagValue = control.getId();
        String saved = data.getString(("Saved"));
        if(saved.equalsIgnoreCase("Saved")){
            header.setNewRecord(false);
        }
        else{
            header.setNewRecord(true);
        }
        header.extraEntities = data.getParcelableArrayList("behaviours");
        header.bindEntities(data.getParcelableArrayList("behaviours"));
    }

    /**
     * Like the bulk listener, rebuilds the data bundle of each bbsbehaviorcomponent:i from the
     * header's original entities, also storing the entity id under Source, and refreshes the
     * component and section rows. Afterwards the header's own control, found by tagValue, is
     * reported.
     */
    private  void attachBbsBehaviourHeaderListener(ImageViewHolder holder){
        BBSBehaviourSectionHeader header = ((BBSBehaviourSectionHeader)holder.card);
        header.setChangeListener(new BBSBehaviourSectionHeader.SectionChangeListener() {
            @Override
            public void onSectionChanged(@NonNull BBSBehaviourSectionHeader header, String tag) {
                if (null != header) {
                    for(int i = 0; i < header.getOriginalEntities().size(); i++) {
                        Control ctrl = findControlById("bbsbehaviorcomponent:"+i);

                        Bundle data = new Bundle();
                        BBSBehaviorEntity elem = (BBSBehaviorEntity)header.getOriginalEntities().get(i);
                        data.putLong("Safe", elem.Safe);
                        data.putLong("Risk", elem.Risk);
                        data.putLong("NA", elem.NA);
                        data.putString("Comments", elem.Comments);
                        data.putBoolean("FeedBackGiven", elem.FeedbackGiven);
                        data.putString("Description", elem.Description);
                        if(ModuleSyncManager.getInstance().getString("IsHideCanNotDoColumn", 21L).equals("Yes")){
                            data.putBoolean("HideNAColumn", true);
                        }else{
                            data.putBoolean("HideNAColumn", false);
                        }

                        boolean commentRequired = elem.CommentRequired != null? elem.CommentRequired:false;
                        data.putBoolean("CommentRequired",commentRequired);

                        long atRiskValue = 0;
                        if(elem.AtRiskFixedOnTheSpot > 0){
                            atRiskValue = elem.AtRiskFixedOnTheSpot;
                        }
                        else if (BBSManager.getInstance().isSportRiskEnabled()) {

                            if (elem.showAtRiskFixedOnSpot) {
                                atRiskValue = 1001;
                            }
                        }
                        data.putLong("AtRiskFixedOnTheSpot", atRiskValue);
                        data.putBoolean("ShowAtRiskFixedOnSpot", elem.showAtRiskFixedOnSpot);

                        data.putBoolean("clicked",true);

						boolean isNewRecord = header.getNewRecord();
                        if(isNewRecord){
                            data.putString("Saved", "New");
                        }else{
                            data.putString("Saved", "Saved");
                        }
                        data.putString("Source", elem.EntityId);

                        ctrl.setData(data);

                        notifyControlChangedById("bbsbehaviorcomponent:"+i);
                        notifyControlChangedById("bbsbehaviorsection:"+i);


						notifyControlChanged(ctrl);
                    }

                    // content header
                    notifyControlChanged(findControlById(header.tagValue));
					Log.d("RecyclerAdapter", header.tagValue);
                }
            }
        });


    }

    /**
     * The row at position 0 gets no margins and no divider; later headers get the section spacing
     * above and below. Dividers show only when sectionCheckable is set. The shared audit flags go
     * to the header on every bind.
     */
    private void bindSectionHeader (ImageViewHolder holder,int position){
        SectionHeader sectionHeader = (SectionHeader) holder.card;
        Control control = (Control)visibleControls.get(position);
        sectionHeader.setControl(control);
        sectionHeader.setContentDescription(control.getId());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sectionHeader.getLayoutParams();
        boolean visible;
        if(position == 0){
            params.setMargins(0, 0, 0, 0);
            visible = false;
        }
        else{
            params.setMargins(0, sectionSpacing, 0, sectionSpacing);
            visible = true;
        }

        if (sectionCheckable) {
            sectionHeader.setDividerVisible(visible);
        }
        else {
                sectionHeader.setDividerVisible(false);
        }

        sectionHeader.bindControl(control, auditLocked, auditCompleted, auditFlagged);
    }

    /**
     * Reports whichever control the header passes back.
     */
    private void attachSectionHeaderListener(ImageViewHolder holder){
        SectionHeader header = (SectionHeader) holder.card;
        header.setButtonClickedListener(new SectionHeader.ButtonClickedListener() {
            @Override
            public void onButtonClick(Control control) {
                notifyControlChanged(control);
            }
        });
    }

    /**
     * Copies the control's bundle into the component: counts, comment, flags, observation type and
     * record ids. The at-risk-on-spot box shows only when the bundle allows it and spot risk is
     * enabled. It is enabled only when both AtRiskFixedOnTheSpot and Risk are positive, and
     * checked only at exactly 1000. Example: AtRiskFixedOnTheSpot 1001 with Risk 2 gives an
     * enabled, unchecked box.
     */
    private void bindBbsBehavior(ImageViewHolder holder, int position){

        BBSBehaviorComponent bbsBehaviorComponent= (BBSBehaviorComponent)holder.card;
        Control control = (Control)visibleControls.get(position);
        bbsBehaviorComponent.setEnabled(control.getEnabled());
        Bundle data = control.getData();
        bbsBehaviorComponent.setBehaviorEntities(data.getParcelableArrayList("behaviours"));
        bbsBehaviorComponent.setSafeValue(data.getLong("Safe"));
        bbsBehaviorComponent.setRiskValue(data.getLong("Risk"));
        bbsBehaviorComponent.setNaValue(data.getLong("NA"));
        bbsBehaviorComponent.setDescription(data.getString(("Description")));
        bbsBehaviorComponent.setComment(data.getString("Comments"));
        bbsBehaviorComponent.setClickEvent(data.getBoolean("clicked"));
        bbsBehaviorComponent.setFeedbackProvided(data.getBoolean(("FeedBackGiven")));
        bbsBehaviorComponent.setHideNAColumn(data.getBoolean(("HideNAColumn")));
        bbsBehaviorComponent.setCommentRequired(data.getBoolean("CommentRequired"));

        bbsBehaviorComponent.setFieldWithRequiredComment(BBSManager.getCommentRequirement());

        bbsBehaviorComponent.setObservationType(data.getLong("observation"));

        bbsBehaviorComponent.setSourceEntityId(data.getString("Source"));
        bbsBehaviorComponent.setModuleEntiyId(data.getString("EntityId"));

        bbsBehaviorComponent.setSaved(data.getString("Saved"));

        CheckBox chkAtRiskAtSpot = bbsBehaviorComponent.findViewById(ResourceIds.atRiskFixedOnSpot);
        if(chkAtRiskAtSpot != null) {
            boolean flag = data.getBoolean("ShowAtRiskFixedOnSpot");
            if(flag) {
                if (BBSManager.getInstance().isSportRiskEnabled()) {
                    chkAtRiskAtSpot.setVisibility(View.VISIBLE);
                }
                else {
                    chkAtRiskAtSpot.setVisibility(View.GONE);
                }
            }
            else {
                chkAtRiskAtSpot.setVisibility(View.GONE);
            }

            long atRiskFixedOnSpotFlag = data.getLong("AtRiskFixedOnTheSpot");
            long atRiskFlag = data.getLong("Risk");
            if(atRiskFixedOnSpotFlag > 0 && atRiskFlag > 0) {
                chkAtRiskAtSpot.setEnabled(true);
                chkAtRiskAtSpot.setChecked(atRiskFixedOnSpotFlag == 1000);
            }
            else {
                chkAtRiskAtSpot.setEnabled(false);

                chkAtRiskAtSpot.setChecked(false);
            }
        }
        bbsBehaviorComponent.setAtRiskFixedOnSpot(data.getLong("AtRiskFixedOnTheSpot"));

        // Labels come from LabelManager under module 21.
        LabelManager labelManager = LabelManager.getInstance();
        bbsBehaviorComponent.setFeedbackProvidedLabelText(labelManager.getLabel("lblFeedbackProvided", 21));
        bbsBehaviorComponent.setCommentLabelText(labelManager.getLabel("lblComments", 21));
        bbsBehaviorComponent.setSafeValueLabelText(labelManager.getLabel("lblSafe", 21));
        bbsBehaviorComponent.setRiskValueLabelText(labelManager.getLabel("lblAtRisk", 21));
        bbsBehaviorComponent.setNaValueLabelText(labelManager.getLabel("lblNotApplicable", 21));
        bbsBehaviorComponent.setAtRiskOnSpotLabelText(labelManager.getLabel("lblAtRiskText", 21));

        bbsBehaviorComponent.controlId = control.getId();

        // check if obs. type == 1001 -> support dropdowns..
        Control control1 = findControlById("OBSERVATION_TYPE");
        if (control1 != null && String.valueOf(1001L).equals(control1.getValueId())) {
            bbsBehaviorComponent.setCanSelectFromDropDown(Boolean.TRUE);
        }

        bbsBehaviorComponent.setContentDescription(control.getId());
        bbsBehaviorComponent.render();
    }

    /**
     * Puts the component's current counts, comment, flags, at-risk value, saved state and clicked
     * state into the bundle from getData, then reports the control. Components without a controlId
     * are ignored.
     */
    private void attachBbsBehaviorListener(ImageViewHolder holder) {

        final BBSBehaviorComponent component = (BBSBehaviorComponent) holder.card;
        component.setChangeListener(new BBSBehaviorComponent.BehaviorChangeListener() {
            @Override
            public void onDataChanged(@NonNull BBSBehaviorComponent bbsBehaviorComponent) {

                if(bbsBehaviorComponent.controlId != null){
                    Log.v("RecyclerAdapter", "onDataChanged: " + bbsBehaviorComponent.controlId);
                    Control control = findControlById(bbsBehaviorComponent.controlId);
                    BaseBundle data = control.getData();
                    data.putLong("Safe", bbsBehaviorComponent.getSafeValue());
                    data.putLong("Risk", bbsBehaviorComponent.getRiskValue());
                    data.putLong("NA", bbsBehaviorComponent.getNaValue());
                    data.putString("Comments", bbsBehaviorComponent.getComment());
                    data.putBoolean("FeedBackGiven", bbsBehaviorComponent.getFeedbackProvided());
                    data.putBoolean("HideNAColumn", bbsBehaviorComponent.getHideNAColumn());
                    data.putBoolean("CommentRequired", bbsBehaviorComponent.getCommentRequired());
                    data.putLong("AtRiskFixedOnTheSpot", bbsBehaviorComponent.getAtRiskFixedOnSpot());
                    data.putString("Saved", bbsBehaviorComponent.getSaved());
                    data.putBoolean("clicked",component.isClicked());
                    notifyControlChanged(control);
                }

            }
        });
    }

    /**
     * Picks the row background. It is "present" when the attachment found by the uid in payload2
     * has a non-zero Id, or when the control has a payloadAttachmentId; "rejected" when that
     * attachment's StatusCode is 406; and "empty" otherwise. Lookup failures, including a payload2
     * that is not a String, are logged and treated as no attachment.
     */
    private void applyAttachmentBackground(int position,LinearLayout ctrl) {

        AttachmentEntity attachmentEntity = null;
        try {
            attachmentEntity = AttachmentProvider.getInstance().findByUid((String) ((Control) visibleControls.get(position)).payload2);
        }catch (Exception ex){
            Logger.error(ex.toString());
        }

        if(attachmentEntity != null && attachmentEntity.Id != null && attachmentEntity.Id != 0) {
            ctrl.setBackgroundResource(DrawableRes.drawableAttachmentPresent);
        }
        else if(((Control) visibleControls.get(position)).payloadAttachmentId != null){
            ctrl.setBackgroundResource(DrawableRes.drawableAttachmentPresent);
        }
        else {
            if (attachmentEntity != null && attachmentEntity.StatusCode != null && attachmentEntity.StatusCode == 406) {
                ctrl.setBackgroundResource(DrawableRes.drawableAttachmentRejected);
            }
            else {
                ctrl.setBackgroundResource(DrawableRes.drawableAttachmentEmpty);
            }
        }
    }

    /**
     * Reports the question's control, found by the label that bindAuditQuestion set.
     */
    private void attachAuditQuestionListener(ImageViewHolder holder) {
        AuditQuestion ctrl = (AuditQuestion)holder.card;
        ctrl.setListener(new AuditQuestion.OnQuestionChangedListener() {

            @Override
            public void onQuestionChanged(AuditQuestion ctrl) {
                Control control = findControlById(ctrl.label);
                notifyControlChanged(control);
            }
        });
    }

    /**
     * Takes effect on section header dividers at their next bind; existing rows change only when
     * they are rebound.
     */
    public void setSectionCheckable(boolean b) {
        sectionCheckable = b;
    }
}
