/*
 * Renders a form as a RecyclerView. setSections supplies the sections, each holding controls, and
 * rebuildItems flattens them into visibleItems: each visible section with a title, header action
 * or icon gets a synthesized header row, followed by its non-hidden controls. Each row's view type
 * is its control's layout id. onCreateViewHolder inflates that layout and attaches a per-type
 * listener once, and bindViewHolder copies the Control model into the recycled view. Listeners
 * write input back into the Control, run its declared actions (show, hide, set, require and so on)
 * through handleActions, and report through notifyControlUpdated to the single
 * ControlChangeListener. While the RecyclerView is computing layout, action handling, row
 * notifications and rebuilds are posted to a Handler and run later, because notifying then is
 * rejected.
 */
package app.controls.adapter;

import app.res.ViewIds;

import app.res2.ColorIds;
import app.res2.DimenRes;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleRes;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import logging.Logger;

import app.util.AppUtils;
import app.util.DensityUtils;

import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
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
import com.quarivo.mobilepro.ui.components.DateControl;
import com.quarivo.mobilepro.ui.components.DrawingView;
import com.quarivo.mobilepro.ui.components.JSONLayout;
import com.quarivo.mobilepro.ui.components.MultiSelect;
import com.quarivo.mobilepro.ui.components.MultiSelectListWithIcon;
import com.quarivo.mobilepro.ui.components.SectionHeader;
import com.quarivo.mobilepro.ui.components.SegmentedGroup;
import com.quarivo.mobilepro.ui.components.SegmentedGroup2;
import com.quarivo.mobilepro.ui.components.SingleSelect;
import com.quarivo.mobilepro.ui.components.SingleSelectFilterable;
import com.quarivo.mobilepro.ui.components.TimePicker;
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput;
import com.quarivo.mobilepro.ui.components.audit.AuditQuestion;
import com.quarivo.mobilepro.ui.components.audit.AuditSection;
import com.quarivo.mobilepro.ui.components.bbs.BBSBehaviorComponent;
import com.quarivo.mobilepro.ui.components.calendar.CalendarGeneralControl;
import com.quarivo.mobilepro.ui.components.calendar.CalendarImageControl;
import com.quarivo.mobilepro.ui.components.calendar.CalendarSoundControl;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;
import com.quarivo.mobilepro.ui.components.iims.ButtonControl;
import com.quarivo.mobilepro.ui.components.iims.ReportScreencontrol;
import com.quarivo.mobilepro.ui.components.lms.CustomGraphView;
import com.quarivo.mobilepro.ui.components.wellness.MultiSelectList;
import com.quarivo.mobilepro.ui.main.CellWithCountView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/*
 * Raw JSON form format (res/raw/<form>.json, read by GsonHelper.parseFormHolder into model.FormHolder):
 *   {"form": {"id": "...", "title": "...",
 *     "sections": [{"id": "SECTION_ID", "title": "...", "icon": "...", "hidden": "YES|NO",
 *                   "controls": [ <control> ... ]}],
 *     "templates": [{"name": "...", "content": <control>}]}}
 *   <control> = {"id": "CONTROL_ID", "title": "...", "type": "<type>", "required": "YES|NO",
 *     "requirederror": "...", "maxlength": 50, "maxlines": 3, "editable": "YES|NO", "hidden": "YES|NO",
 *     "valueId": "...", "value": "...", "helperText": "...",
 *     "options": [{"id": "1", "title": "...", "value": "...", "subtitle": "...", "default": "YES",
 *                  "actions": [<action>]}],
 *     "source": {"table": "...", "title": "...", "value": "...", "subtitle": "...", "order": "...",
 *                "filter": "Col = #OTHER_CONTROL_ID#", "distinct": true, "active": "YES"},
 *     "actions": [<action>], "views": [ <control> ... ] (for "layout" / "layout_no_card"),
 *     "orientation": "horizontal|vertical", "alignment": "right"}
 *   <action> = {"action": "show|hide|enable|disable|require|optional|clear|set", "value": "...", "elements": ["CONTROL_ID", ...],
 *               "if": [{"control": "CONTROL_ID", "comparison": "=", "value": "..."}]}
 *   <type> (model.Control.getType, each a layout id in app.res2.LayoutIds): text, textfield, textarea,
 *     singleselector, singleselectpicker, singleselectgroup, singleselectgroup2, multiselector,
 *     multiselectpicker, multiselectlist, multiselectlistwithicon, datepicker, timepicker, switch, sign,
 *     barcode, button, forward, sectionheader, createdupdated, layout, layout_no_card, report,
 *     calendarimagecontrol, calendarsoundcontrol, calendargeneralcontrol, auditsection,
 *     auditsectionvisible, auditquestion, bbsbehaviorcomponent, bbsbehaviorsection, bbscustomheader,
 *     bbsbehaviourbulkedit, icon, separatorsummary, createims, indicator, button_percentage,
 *     circulargraphview, pinview_image, actions_list_with_count.
 */
/// Adapter that flattens sections and their controls into one list of items
public class ControlAdapter extends RecyclerView.Adapter
        implements PinView.ImageListener {

    /**
     * Validation messages keyed by control id. Bind methods read this map to put a row into its
     * error state. scrollToFirstError looks for the first visible row with a non-empty entry.
     * notifyControlUpdated removes a control's entry once the listener has seen it, so a message
     * lasts only until the next user change to that control.
     */
    public final HashMap errors = new HashMap<>();

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Both icon typefaces are read from assets once, in the constructor. bindViewHolder then picks
     * one per row from the control's icon font, so binding does not reload a font file.
     */
    private final Typeface iconTypeface;
    private final Typeface odysseyTypeface;

    private final int itemSpacing;

    private ControlChangeListener changeListener;
    private ValueResolver valueResolver;
    /**
     * When false, notifyControlUpdated drops callbacks only while a bind is in progress (binding
     * is true). Listener-driven changes outside a bind are still delivered either way.
     */
    private boolean notifyEnabled;

    /**
     * Flat list of top-level controls as last passed to setControls, returned as is by
     * getControlsList. It holds no header rows and no controls nested inside json layouts, and
     * removeControl does not update it.
     */
    private ArrayList allControls;
    private ArrayList sections;      // all sections with their controls
    private ArrayList visibleItems = new ArrayList<>();   // flattened list of visible section headers and controls
    /**
     * Read only when a section header is bound, to decide whether its divider shows. Changing it
     * through setExpanded does not redraw rows already on screen.
     */
    private boolean sectionsExpanded = false;

    /**
     * Carries posted handleActions calls and posted row-change notifications. Each post runs on a
     * later loop pass, after the current layout computation has finished.
     */
    private Handler handler = new Handler();
    /**
     * Used only for deferred rebuilds. All its pending messages are removed before each post, so
     * several rebuild requests made during one layout pass collapse into a single rebuild.
     */
    private Handler deferredHandler = new Handler();
    /**
     * Source of the stable ids returned by getItemId. setControls hands out the current value and
     * then increments it, while rebuildItems increments first and then assigns, so ids from the
     * two paths do not collide.
     */
    private long nextUniqId = 0L;

    /**
     * Read only when a json layout holder is created. Setting it later does not add or remove
     * click listeners on holders that already exist.
     */
    public boolean clickEnabled;

    int lastPosition = 0;
    int lastCount = 0;

    /**
     * Set on attach and cleared on detach. A null value makes the isComputingLayout guards pass
     * straight through, and makes onItemClicked and scrollToFirstError do nothing.
     */
    private RecyclerView recyclerView;
    /**
     * True for the length of the payload bindViewHolder. It lets notifyControlUpdated tell
     * programmatic view updates made during a bind apart from real user changes.
     */
    private boolean binding;

    /**
     * Delegates with change notifications enabled, so listener callbacks fire even when they are
     * triggered during a bind.
     */
    public ControlAdapter(Context context, LayoutInflater inflater) {
        this(context, inflater, true);
    }

    /**
     * RecyclerView binds through the payload overload below, which this class overrides. This
     * overload is reached only when it is called directly, and it forwards to the two-argument
     * bindViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    public ControlAdapter(Context context, LayoutInflater inflater, boolean in_notifyEnabled) {

        // save context from the activity
        this.context = context;

        this.inflater = inflater;

        // save flag to enable / disable change notifications while binding
        this.notifyEnabled = in_notifyEnabled;

        // Typeface.createFromAsset fails with a runtime exception when the asset is missing, so a
        // missing font file prevents the adapter from being constructed at all.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons-Regular.ttf");

        this.odysseyTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Odyssey-Icons.ttf");

        itemSpacing = context.getResources().getDimensionPixelSize(DimenRes.item_spacing);

        // Stable ids let RecyclerView match rows to their holders across the notifyDataSetChanged
        // calls made by rebuildItems. The setting has to be made before any observer registers,
        // which is why it happens in the constructor.
        setHasStableIds(true);

    }

    /**
     * Payloads are passed through so that a json layout can do a partial rebind when
     * notifyControlChangedWithPayload supplied a payload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List payloads) {
        bindViewHolder((ImageViewHolder) viewHolder, i, payloads);
    }

    /**
     * All conditions must pass for the action to run, and a null list passes. Each target value is
     * read first from a control found in these sections, and otherwise from the ValueResolver.
     * When neither yields a value, null is compared. Example: condition {control A, comparison
     * "eq", value "2"}; if A's value is "2" the check continues, and if it is "3" this method
     * returns false and handleActions skips that action.
     */
    private boolean evaluateConditions(ArrayList conditions) {
        if (conditions != null) {
            for (Condition condition : (ArrayList<Condition>) conditions) {
                Control target = findControl(condition.control);
                String targetValueId = null;
                if (target != null) {
                    // Read the latest value from the actual control
                    targetValueId = target.getValue();
                } else if (valueResolver != null) {
                    // Fall back to ValueResolver for controls not in this adapter
                    targetValueId = valueResolver.resolveValue(condition.control);
                }

                // Only "eq" is recognised here. It uses equalsOrBothEmpty, so a null target still
                // matches an empty condition value. Any other comparison string makes the whole
                // condition list fail.
                switch (condition.comparison) {
                    case "eq":
                        if (!AppUtils.equalsOrBothEmpty(targetValueId, condition.value))
                            return false;
                        break;
                    default:
                        // unsupported comparisons fail the condition
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes the current user's full name into each listed control. When there is no current user,
     * nothing changes and nothing is notified. The break only leaves the current section's loop,
     * so a matching id in a later section is set too. The listener is told about every matched
     * control, but only non-hidden ones are redrawn, because hidden controls have no row in
     * visibleItems.
     */
    private void applyUsernameValue(ArrayList elements) {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user != null) {
            for (String element : (ArrayList<String>) elements) {
                for (Section section : (ArrayList<Section>) sections) {
                    for (Control control : section.controls) {
                        if (AppUtils.objectsEqual(control.getId(), element)) {
                            control.setValueId(user.FullName);
                            notifyControlUpdated(control);
                            if (!control.getHidden()) {
                                notifyControlChanged(control.getId());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A new Date is created for every matched control, so controls set by one action can differ by
     * a few milliseconds. The value is stored through longToString as epoch milliseconds, the form
     * bindDateControl parses back.
     */
    private void applyNowValue(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        control.setValueId(AppUtils.longToString((new Date()).getTime()));
                        notifyControlUpdated(control);
                        if (!control.getHidden()) {
                            notifyControlChanged(control.getId());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike the "now" action, the timestamp is computed once before the loop, so every listed
     * control receives the same value: the current time of day one calendar day ahead.
     */
    private void applyTomorrowDate(ArrayList elements) {
        // Add one day to current date
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);
        String tomorrow = AppUtils.longToString(c.getTime().getTime());
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        control.setValueId(tomorrow);
                        notifyControlUpdated(control);
                        if (!control.getHidden()) {
                            notifyControlChanged(control.getId());
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * The current user is looked up for each matched control, and nothing changes when there is
     * none. Multi-select types append the user id to their existing values list, without checking
     * whether it is already there; other types replace valueId with the id.
     */
    private void applyUserValue(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
                        if (user != null) {
                            if (control.getType() == LayoutIds.multi_select || control.getType() == LayoutIds.multi_select_alt) {
                                ArrayList<String> values;
                                if (control.getValuesList() == null) {
                                    values = new ArrayList<>();
                                } else {
                                    values = control.getValuesList();
                                }
                                values.add(AppUtils.longToString(user.Id));
                                control.setValuesList(values);

                            } else {
                                control.setValueId(AppUtils.longToString(user.Id));
                            }

                            notifyControlUpdated(control);
                            if (!control.getHidden()) {
                                notifyControlChanged(control.getId());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the id of the current location from LocationManager. When that location is null, no
     * listed control is touched or notified.
     */
    private void applyLocationValues(ArrayList elements) {
        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            for (String element : (ArrayList<String>) elements) {
                for (Section section : (ArrayList<Section>) sections) {
                    for (Control control : section.controls) {
                        if (AppUtils.objectsEqual(control.getId(), element)) {
                            control.setValueId(AppUtils.longToString(location.Id));
                            notifyControlUpdated(control);
                            if (!control.getHidden()) {
                                notifyControlChanged(control.getId());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Actions run in list order, and each one's conditions are checked against the state left by
     * the actions before it, so an earlier "set" can enable or block a later action in the same
     * list. Action names with no case below are ignored. A null list returns at once, which lets
     * callers pass getActions() results without checking them.
     */
    public void handleActions(ArrayList actions) {

        if (actions == null) {
            return;
        }

        // RecyclerView rejects change notifications made while it computes layout, and several
        // actions notify or rebuild. The whole list is therefore deferred. When the posted call
        // runs, it checks the layout state again and can post once more.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            // Post request to run in next cycle
            Log.d("RecyclerAdapter2", "handleActions() posted because isComputingLayout");
            handler.post(() -> handleActionsPosted(actions));
            return;
        }

        // Each action's elements list is read by every case below, so an action that reaches a
        // case must carry an elements list.
        for (Action action : (ArrayList<Action>) actions) {
            if (!evaluateConditions(action.conditions)) {
                continue;
            }

            switch (action.action) {
                case "set":
                    // "set" can cascade: setValueAndActions runs the actions that the control
                    // returns for its new value, which re-enters handleActions.
                    setValueAndActions(action.elements, action.value);
                    break;

                case "show":
                    showControls(action.elements);
                    break;

                case "hide":
                    hideControls(action.elements);
                    break;

                case "require":
                    setRequired(action.elements);
                    break;

                case "optional":
                    clearRequired(action.elements);
                    break;

                case "enable":
                    enableControls(action.elements);
                    break;

                case "disable":
                    disableControls(action.elements);
                    break;

                case "clear":
                    clearValues(action.elements);
                    break;

                case "now":
                    applyNowValue(action.elements);
                    break;

                case "tomorrow":
                    applyTomorrowDate(action.elements);
                    break;

                case "user":
                    applyUserValue(action.elements);
                    break;

                case "username":
                    applyUsernameValue(action.elements);
                    break;

                case "location":
                    applyLocationValues(action.elements);
                    break;
            }
        }
    }

    /**
     * Called only from posted runnables. It re-enters handleActions, which checks the layout state
     * again before doing any work.
     */
    private void handleActionsPosted(ArrayList actions) {
        handleActions(actions);
    }

    /**
     * Returns null unless the control has a source that is dynamic or active and a value can be
     * found for its where variable: first from a control in this adapter, then from the
     * ValueResolver. As a side effect, source.filter is rewritten from that value and stays on the
     * Source for later loads. A non-empty source subtitle selects the BbsSyncHelper loader that
     * also takes subtitles; otherwise the simple loader is used.
     */
    private ArrayList loadOptions(Control control) {

        if (control != null) {
            Source source = control.getSource();
            if (source != null) {
                if (source.isDynamic() || source.isActive()) {
                    // update filter
                    String whereVariable = source.getWhereVariable();
                    Control whereControl = findControl(whereVariable);
                    if (whereControl != null) {
                        // getValue of the filter control is the input to the where clause, so when
                        // the value of another control changes, the options reloaded for this
                        // control follow it.
                        source.filter = source.getWhereClause(whereControl.getValue());
                        if (source.subtitle != null && !source.subtitle.equalsIgnoreCase("")) {
                            return BbsSyncHelper.loadOptions(source, control.getValueId(), control.getValuesList());
                        } else {
                            return BbsSyncHelper.loadOptionsSimple(source, control.getValueId(), control.getValuesList());
                        }
                    } else if (valueResolver != null) {
                        // A null from the resolver leaves the filter unchanged and makes this
                        // method return null. The caller then gets no options instead of options
                        // built from a stale filter.
                        String resolvedValue = valueResolver.resolveValue(whereVariable);
                        if (resolvedValue != null) {
                            source.filter = source.getWhereClause(resolvedValue);
                            if (source.subtitle != null && !source.subtitle.equalsIgnoreCase("")) {
                                return BbsSyncHelper.loadOptions(source, control.getValueId(), control.getValuesList());
                            } else {
                                return BbsSyncHelper.loadOptionsSimple(source, control.getValueId(), control.getValuesList());
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Changes only the enabled flag and redraws the row. The change listener is not told, since no
     * value changed. Hidden controls keep the flag and show it when they next become visible.
     */
    public void enableControls(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        control.setEnabled(true);
                        if (!control.getHidden()) {
                            notifyControlChanged(control.getId());
                        }
                        break;
                    }
                }
            }
        }
    }

    public void disableControls(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        control.setEnabled(false);
                        if (!control.getHidden()) {
                            notifyControlChanged(control.getId());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each element may name either a section or a control; setHiddenById decides which. The list
     * is rebuilt once after all elements are marked, not once per element.
     */
    public void hideControls(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            setHiddenById(element, true);
        }
        rebuildItems();
    }

    /**
     * Section ids are checked before that section's controls, and only the first match anywhere is
     * changed: the labelled break ends the whole search once a control matches. A section is
     * hidden through its "YES"/"NO" string, a control through its boolean. No rebuild happens
     * here, so direct callers need rebuildItems or applyChanges before the list reflects the
     * change.
     */
    public void setHiddenById(String element, boolean hidden) {
        sections:

        for (Section section : (ArrayList<Section>) sections) {
            if (AppUtils.equalsOrBothEmpty(element, section.id)) {
                section.hidden = (hidden ? "YES" : "NO");
                break;
            } else {
                for (Control control : section.controls) {
                    if (AppUtils.equalsOrBothEmpty(element, control.getId())) {
                        control.setHidden(hidden);
                        break sections;
                    }
                }
            }
        }
    }


    /**
     * Mirrors hideControls. A control shown inside a section that is still hidden stays off the
     * list, because rebuildItems skips the whole section.
     */
    public void showControls(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            setHiddenById(element, false);
        }
        rebuildItems();
    }

    /**
     * No row is redrawn, so the bold required background shows only when the row is next bound,
     * for example after a rebuild or a later notifyControlChanged.
     */
    private void setRequired(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        control.setRequired(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same as setRequired but clears the flag, and it skips sections whose controls list is null.
     */
    private void clearRequired(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                if (section.controls != null) {
                    for (Control control : section.controls) {
                        if (AppUtils.objectsEqual(control.getId(), element)) {
                            control.setRequired(false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each matching control runs the actions returned by setValueAndGetActions before the listener
     * hears about it, so the listener sees the state after the cascade. The position lookup in
     * notifyControlChanged happens after any rebuild those actions caused.
     */
    private void setValueAndActions(ArrayList elements, String value) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                if (section.controls != null) {
                    for (Control control : section.controls) {
                        if (AppUtils.objectsEqual(control.getId(), element)) {
                            handleActions(control.setValueAndGetActions(value));
                            notifyControlUpdated(control);
                            if (!control.getHidden()) {
                                notifyControlChanged(control.getId());
                            }
                            break;   // Break out of the controls loop
                        }
                    }
                }
            }
        }
    }

    /**
     * Only valueId is cleared. A multi-select's values list is left as it was, and the control's
     * own actions are not run for the cleared value.
     */
    public void clearValues(ArrayList elements) {
        for (String element : (ArrayList<String>) elements) {
            for (Section section : (ArrayList<Section>) sections) {
                if (section.controls == null) {
                    continue;
                }
                for (Control control : section.controls) {
                    if (AppUtils.objectsEqual(control.getId(), element)) {
                        control.setValueId(null);
                        notifyControlUpdated(control);
                        if (!control.getHidden()) {
                            notifyControlChanged(control.getId());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The view's privacy mode is on only when the control's payload equals "password". The error
     * message, if any, comes from the shared errors map, and required controls get a bold
     * background.
     */
    private void bindDateControl(ImageViewHolder holder, int i) {
        DateControl v = (DateControl) holder.card;
        Control m = (Control) visibleItems.get(i);
        v.setPrivacy("password".equals(m.payload) ? true : false);
        v.setHint(m.getTitle());
        v.setContentDescription(m.getId());
        v.setClearButtonEnabled(m.getClearButtonEnabled());

        try {
            // valueId holds epoch milliseconds as text. A null value also ends up in the catch,
            // because parsing a null string throws NumberFormatException; so null, empty and
            // non-numeric values all show an empty date.
            long date = Long.valueOf(m.getValueId()).longValue();
            v.setDate(Long.valueOf(date));
        } catch (NumberFormatException e) {
            // not a valid number: show no date
            v.setDate(null);
        }
        // This field, not the view's accessibility description, is what onDateChanged uses to find
        // the control. It is rewritten on every bind, so a recycled view updates the control it
        // currently shows.
        v.contentDescription = m.getId();

        String errorMsg = (String) errors.get(m.getId());
        if (errorMsg != null) {
            v.showError(true, errorMsg);
        } else {
            v.showError(false, null);
        }

        v.setBoldBackground(m.getRequired());
    }

    /**
     * Attached once per created view. The lambda finds its control through the view's
     * contentDescription field at call time, so it stays correct after the view is recycled.
     */
    private void attachDateListener(ImageViewHolder holder) {
        ((DateControl) holder.card).setDateControlListener((d) -> onDateChanged(d));
    }

    /**
     * findControl's result is used without a check, so the contentDescription set in
     * bindDateControl must name a control that still exists in the sections.
     */
    private void onDateChanged(DateControl d) {
        Control m = findControl(d.contentDescription);
        m.setValueId(AppUtils.longToString(d.getDate()));
        notifyControlUpdated(m);
    }

    private void bindEmpty(ImageViewHolder vh) {
    }

    /**
     * The clicked view's parent is the row view, whose adapter position indexes visibleItems. A
     * negative position, which RecyclerView reports for a view that is not in the list, is
     * ignored. Only the listener is told; no actions run.
     */
    private void onItemClicked(View v) {
        if (recyclerView != null) {
            int i = recyclerView.getChildAdapterPosition((View) v.getParent());
            if (i >= 0 && i <= visibleItems.size()) {
                Control s = (Control) visibleItems.get(i);
                notifyControlUpdated(s);
            }
        }
    }

    private void bindPinViewHolder(ImageViewHolder holder) {
        LinearLayout cardLayout = (LinearLayout) holder.card;
        PinView pinView = cardLayout.findViewById(ResourceIds.pin_view);
    }

    /**
     * Holds the pin view of the most recently bound pin row. onImageReady acts on this field, so
     * with several pin rows only the last bound one is revealed by an image callback.
     */
    PinView pinView;

    /**
     * The pin view starts hidden and becomes visible either here, when a stored image path exists
     * and the control has no coordinates, or later through onImageReady. A LayoutImageLoadTask is
     * started on every bind with the control's layout id, module id and coordinates.
     */
    private void bindPinView(ImageViewHolder holder, int i) {
        LinearLayout cardLayout = (LinearLayout) holder.card;
        this.pinView = cardLayout.findViewById(ResourceIds.pin_view);
        this.pinView.setVisibility(View.GONE);
        final Control control = (Control) visibleItems.get(i);
        pinView.label = control.getId();
        pinView.setContentDescription(control.getId());
        Long layoutClickedId = control.getLayoutId();
        Long clickedPointsLayout = control.getModuleId();
        String xCor = control.getxCoordinate();
        String yCor = control.getyCoordinate();
        loadImage(this.context, pinView, layoutClickedId, clickedPointsLayout, xCor, yCor);
        this.pinView.setImgListener(this);

        // When the "imgPath" setting is present, the bitmap is decoded straight from that file
        // path, in addition to the load task started above.
        if (SecureSettings.getInstance().getConfigValue("imgPath") != null) {
            this.pinView.setImageBitmap(BitmapFactory.decodeFile(SecureSettings.getInstance().getConfigValue("imgPath")));

            // && binds tighter than ||, so the view is shown when both coordinates are null or
            // both are the text "0.0". Example: null/null and "0.0"/"0.0" show it; "12.5"/"3"
            // leave it hidden until onImageReady runs.
            if (xCor == null && yCor == null || Objects.equals(xCor, "0.0") && Objects.equals(yCor, "0.0"))
                this.pinView.setVisibility(View.VISIBLE);

            // A final local copy is needed because the anonymous listener outlives this bind, and
            // the pinView field may point to another row by the time layout happens.
            final PinView boundPinView = this.pinView;
            ViewTreeObserver vto = boundPinView.getViewTreeObserver();
            // Pin placement waits for layout so the view has its measured size. The listener
            // removes itself once it has placed the pin on a measured view.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    positionPinView(boundPinView, xCor, yCor);
                    if (boundPinView.getMeasuredWidth() > 0)
                        boundPinView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }


        TextView v = (TextView) cardLayout.findViewById(ResourceIds.pin_view_title);
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/gilroy-regular.otf");
        v.setTypeface(typeface);
        v.setText(control.getTitle());
        pinView.setEnabled(control.getEnabled());

        // A pin click only notifies the listener with this row's control; it runs none of the
        // control's actions.
        pinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyControlUpdated(control);
            }
        });

    }

    /**
     * The bitmap argument is not read. The callback only makes the last bound pin view visible if
     * it is still gone.
     */
    @Override
    public void onImageReady(Bitmap i) {

        Logger.tag("RecylerAdapter2").debug("OnImageChanged called");
        if (pinView.getVisibility() == View.GONE)
            pinView.setVisibility(View.VISIBLE);
    }


    /**
     * Stored "Xaxix"/"Yaxix" settings, when both exist, take precedence over the control's
     * coordinates. Exactly (0, 0) calls movePin(0, 0); any other pair calls placePin. Example:
     * "0.0"/"0.0" moves to the origin, while "0.5"/"0" places a pin at (0.5, 0), because only both
     * zero counts as unset. Non-numeric text throws NumberFormatException from parseFloat.
     */
    public static void positionPinView(PinView pinView, String xCor, String yCor) {

        if (SecureSettings.getInstance().getConfigValue("Xaxix") != null
                && SecureSettings.getInstance().getConfigValue("Yaxix") != null) {
            float xValue = Float.parseFloat(SecureSettings.getInstance().getConfigValue("Xaxix"));
            float yValue = Float.parseFloat(SecureSettings.getInstance().getConfigValue("Yaxix"));
            if (xValue == 0.0 && yValue == 0.0)
                pinView.movePin(0, 0);
            else
                pinView.placePin(xValue, yValue);
        } else {
            // A coordinate stored as the literal text "null" counts as absent, the same as a Java
            // null, so nothing is placed.
            if ((xCor != null && !xCor.equalsIgnoreCase("null")) &&
                    (yCor != null && !yCor.equalsIgnoreCase("null"))) {
                float xValue = Float.parseFloat(xCor);
                float yValue = Float.parseFloat(yCor);
                if (xValue == 0.0 && yValue == 0.0)
                    pinView.movePin(0, 0);
                else
                    pinView.placePin(xValue, yValue);
            }
        }

    }

    /**
     * Each call creates and executes a new LayoutImageLoadTask for the given view, so every bind
     * of a pin row starts its own load.
     */
    void loadImage(Context context, PinView imgView,
                   Long layoutId, Long moduleId,
                   String xCoordinate, String yCoordinate) {
        new LayoutImageLoadTask(context, imgView, layoutId, moduleId,
                xCoordinate, yCoordinate).execute();
    }

    private void bindCellWithCountEmpty(ImageViewHolder holder) {
        final CellWithCountView sectionHeader = (CellWithCountView) holder.card;

    }

    /**
     * Title, count and background are applied only when non-null. A null value leaves whatever the
     * recycled view last showed. The click listener is replaced on each bind and captures this
     * row's control, which is passed to the listener.
     */
    private void bindCellWithCount(ImageViewHolder holder, int i) {
        final CellWithCountView myres = (CellWithCountView) holder.card;

        final Control finalS = (Control) visibleItems.get(i);


        myres.controlId = finalS.getId();

        if (finalS.getTitle() != null)
            myres.setActionText(finalS.getTitle());

        if (finalS.getActionCount() != null)
            myres.setSessionCount(finalS.getActionCount());

        if (finalS.getView_background() != null)
            myres.setCountBackground(finalS.getView_background());

        myres.setHidden(finalS.getHidden());

        myres.setContentDescription(finalS.getId());

        myres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyControlUpdated(finalS);
            }
        });

    }

    /**
     * Walks up from the touched view to the nearest RecyclerView ancestor. On ACTION_DOWN it stops
     * the list from intercepting, so a drag inside a multi-line field scrolls the field instead of
     * the list, and it re-enables interception on up or cancel. Returning false lets the EditText
     * handle the event itself.
     */
    private static boolean onRecyclerTouch(View v, MotionEvent event) {
        // Disallow RecyclerView to intercept touch events.
        for (ViewParent nextVP = v.getParent(); ; nextVP = nextVP.getParent()) {
            if (nextVP instanceof RecyclerView) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        nextVP.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        nextVP.requestDisallowInterceptTouchEvent(false);
                }
                return false; // extend EditTxt, no consume event
            }
            // No RecyclerView ancestor was found before the root, so true is returned and the
            // touch is consumed.
            if (nextVP.getParent() == null) {
                return true; // extend EditTxt consume the event
            }
        }
    }

    /**
     * Binds a plain TextInputLayout row from its control. Filters are rebuilt on each bind:
     * restricted characters when payload4 is "RESTRICT", plus a length filter when a max length is
     * set. A non-null maxvalue then replaces the whole filter array, so such a field carries only
     * the max-value filter.
     */
    public void bindTextInput(TextInputLayout layout, Control control, boolean plainText) {

        // use setTag for ID or row. In RecyclerView, ID might be recycled!
        layout.setTag(ResourceIds.tag_control_id, control.getId());
        // The flag must be set before setText below, because the text watcher's afterTextChanged
        // consumes it to skip the programmatic text instead of treating it as user input.
        layout.setTag(ResourceIds.tag_expect_update, true);
        layout.setHint(control.getTitle());
        layout.setContentDescription(control.getId());

        if (AppUtils.objectsEqual(AppUtils.getScreenDensity(context), AppUtils.ScreenDensity.XHIGH)) {
            // apply custom style to the layout
            layout.setErrorTextAppearance(StyleRes.error_text_xhigh);
        }

        UnderlinedTextInput ti = (UnderlinedTextInput) layout.getEditText();
        if (ti != null) {
            if (String.valueOf("RESTRICT").equals(control.payload4)) {
                InputFilter filter = (source, start, end, dest, dstart, dend) ->
                        filterRestrictedChars(source, start, end, dest, dstart, dend);
                if (control.getMaxlength() != null) {
                    InputFilter filterLength = new InputFilter.LengthFilter(control.getMaxlength());

                    ti.setFilters(new InputFilter[]{filter, filterLength});
                } else {
                    ti.setFilters(new InputFilter[]{filter});
                }
            } else if (control.getMaxlength() != null) {

                ti.setFilters(new InputFilter[]{new InputFilter.LengthFilter(control.getMaxlength())});
            } else {
                ti.setFilters(new InputFilter[]{});
            }

            if (control.getMaxvalue() != null) {
                ti.setFilters(new InputFilter[]{maxValueFilter(control.getMaxvalue())});
            }

            // A blank or whitespace-only valueId is shown as an empty field, not as the spaces.
            String value = "";
            if (control.getValueId() != null && !control.getValueId().trim().isEmpty()) {
                value = control.getValueId();
            }
            ti.setText(value);
            DensityUtils.setEditable(ti, control.getEnabled() && control.getEditable());
            ti.setBoldBackground(control.getRequired());

            // A null max-lines setting means no line limit.
            int maxLines;
            Integer ms = control.getMaxlines();
            if (ms != null) {
                maxLines = ms;
            } else {
                maxLines = Integer.MAX_VALUE;
            }
            ti.setMaxLines(maxLines);

            ti.setContentDescription(control.getId());

            // The payload picks the keyboard: "password" masks the text, "number" allows digits
            // only, "number_decimal" allows a sign and a decimal point, and
            // "number_decimal_withoutSigned" allows a decimal point but no sign. Any other payload
            // leaves plain text.
            int inputType = InputType.TYPE_CLASS_TEXT;

            if ("password".equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if ("number".equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if ("number_decimal".equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else if (String.valueOf("number_decimal_withoutSigned").equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
                inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            // The multi-line flag is added on top of whatever class was chosen, so a numeric
            // multi-line field keeps its number keyboard.
            if (plainText) {
                // allow editing in several lines
                inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }

            ti.setInputType(inputType);

        }

        String errorMsg = (String) errors.get(control.getId());
        if (errorMsg != null) {
            layout.setErrorEnabled(true);
            layout.setError(errorMsg);
        } else {
            layout.setErrorEnabled(false);
        }

        // The counter is enabled whenever a max length exists. Its limit falls back to 0 when
        // there is none, but the counter is then disabled.
        Integer maxLength = control.getMaxlength();
        layout.setCounterMaxLength(maxLength != null ? maxLength : 0);
        layout.setCounterEnabled(maxLength != null);

        // remove the padding around the counter
        if (maxLength != null) {
            // The counter's parent is looked up by id. Any failure, such as the counter view not
            // existing yet, is swallowed and the padding stays as it was.
            try {
                View v = (View) layout.findViewById(ViewIds.counter_text).getParent();
                v.setPadding(0, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same binding as the TextInputLayout overload, with three differences: a max length of 0 adds
     * no length filter, the control's color overrides the text color, and helper text is shown.
     * Example: maxlength 0 gives no LengthFilter, but the counter below is still enabled with a
     * limit of 0, because it only checks for null.
     */
    public void bindTextInput(CustomTextInputLayout layout, Control control, boolean plainText, ImageViewHolder holder) {

        // use setTag for ID or row. In RecyclerView, ID might be recycled!
        layout.setTag(ResourceIds.tag_control_id, control.getId());
        layout.setTag(ResourceIds.tag_expect_update, true);
        layout.setHint(control.getTitle());
        layout.setContentDescription(control.getId());

        if (AppUtils.objectsEqual(AppUtils.getScreenDensity(context), AppUtils.ScreenDensity.XHIGH)) {
            // apply custom style to the layout
            layout.setErrorTextAppearance(StyleRes.error_text_xhigh);
        }

        UnderlinedTextInput ti = (UnderlinedTextInput) layout.getEditText();

        if (ti != null) {

            if (String.valueOf("RESTRICT").equals(control.payload4)) {
                InputFilter filter = (source, start, end, dest, dstart, dend) ->
                        filterRestrictedChars(source, start, end, dest, dstart, dend);
                if (control.getMaxlength() == null || control.getMaxlength() == 0) {
                    ti.setFilters(new InputFilter[]{filter});
                } else {
                    InputFilter filterLength = new InputFilter.LengthFilter(control.getMaxlength());
                    ti.setFilters(new InputFilter[]{filter, filterLength});
                }

            } else {

                if (control.getMaxlength() == null || control.getMaxlength() == 0)
                    ti.setFilters(new InputFilter[]{});
                else
                    ti.setFilters(new InputFilter[]{new InputFilter.LengthFilter(control.getMaxlength())});
            }

            if (control.getMaxvalue() != null) {
                ti.setFilters(new InputFilter[]{maxValueFilter(control.getMaxvalue())});
            }

            String value = "";
            if (control.getValueId() != null && !control.getValueId().trim().isEmpty()) {
                value = control.getValueId();
            }
            ti.setText(value);
            DensityUtils.setEditable(ti, control.getEnabled() && control.getEditable());
            ti.setBoldBackground(control.getRequired());

            // will override the color specified in style
            if (control.color != null && !control.color.equalsIgnoreCase("")) {
                // Color.parseColor throws IllegalArgumentException for text it does not recognise,
                // and this call sits outside any try block.
                ti.setTextColor(Color.parseColor(control.color));
            }

            int maxLines;
            Integer ms = control.getMaxlines();
            if (ms != null) {
                maxLines = ms;
            } else {
                maxLines = Integer.MAX_VALUE;
            }
            ti.setMaxLines(maxLines);

            ti.setContentDescription(control.getId());

            int inputType = InputType.TYPE_CLASS_TEXT;


            if ("password".equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if ("number".equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if ("number_decimal".equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else if (String.valueOf("number_decimal_withoutSigned").equals(control.payload)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
                inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            if (plainText) {
                // allow editing in several lines
                inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }

            ti.setInputType(inputType);
        }

        String errorMsg = (String) errors.get(control.getId());
        if (errorMsg != null) {
            layout.setErrorEnabled(true);
            layout.setError(errorMsg);

        } else {
            layout.setErrorEnabled(false);
        }

        Integer maxLength = control.getMaxlength();
        layout.setCounterMaxLength(maxLength != null ? maxLength : 0);
        layout.setCounterEnabled(maxLength != null);

        // remove the padding around the counter
        if (maxLength != null) {
            try {
                View v = (View) layout.findViewById(ViewIds.counter_text).getParent();
                v.setPadding(0, 0, 0, 0);
            } catch (Exception e) {
            }
        }
        // helper text, hidden while an error is shown
        try {

            Typeface tf = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

            // Helper text is handled only when a holder is passed and its card is this layout.
            // Callers passing a null holder leave the helper view untouched. When there is no
            // helper text, the view is emptied and hidden so a recycled row does not show another
            // control's hint.
            if (holder != null && holder.card instanceof CustomTextInputLayout) {
                if (control.helperText != null) {
                    TextView helperText = (TextView) layout.findViewById(ResourceIds.helper_text);
                    helperText.setText(control.helperText);
                    helperText.setTypeface(tf);
                    if (errorMsg != null)
                        helperText.setVisibility(View.GONE);
                    else
                        helperText.setVisibility(View.VISIBLE);
                } else {
                    TextView helperText = (TextView) layout.findViewById(ResourceIds.helper_text);
                    if (helperText != null) {
                        helperText.setText(null);
                        helperText.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The multi-line flag comes from the view type, so the same binder serves both text_input
     * layouts.
     */
    private void bindCustomTextInput(ImageViewHolder holder, int position) {
        bindTextInput((CustomTextInputLayout) holder.card, (Control) visibleItems.get(position),
                holder.getItemViewType() == LayoutIds.text_input_multiline, holder);
    }

    private void attachTextInputListener(ImageViewHolder holder) {
        attachTextWatcher((CustomTextInputLayout) holder.card);
    }


    /**
     * Per the InputFilter contract, returning "" drops the entire inserted chunk and null accepts
     * it unchanged. Pasting "a/b" therefore inserts nothing at all, not just "ab".
     */
    private CharSequence filterRestrictedChars(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rejects input containing <, >, / or \
        for (int i = start; i < end; i++) {
            Character c = source.charAt(i);
            if (!isAllowedChar(c)) {
                return "";
            }
        }
        return null;
    }


    private boolean isAllowedChar(Character c) {
        String chartoString = c.toString();
        return !chartoString.equals("<") && !chartoString.equals(">")
                && !chartoString.equals("/") && !chartoString.equals("\\");
    }

    /**
     * The JSONLayout gets this adapter so its nested controls can use the adapter's lookups and
     * notifications, and the payloads allow partial rebinds. The decoration below runs only when
     * payload and payload2 are both Strings.
     */
    private void bindJsonLayout(ImageViewHolder holder, int position, List payloads) {
        final JSONLayout myres = (JSONLayout) holder.card;
        final Control ctrl = (Control) visibleItems.get(position);
        myres.setAdapter(this);
        myres.bind(ctrl, payloads);
        myres.setContentDescription(ctrl.getId());


        if (ctrl.payload != null && ctrl.payload2 != null) {
            if (ctrl.payload instanceof String && ctrl.payload2 instanceof String) {

                // Three levels up from the card is the enclosing container view that holds the
                // bigger and smaller text views; this depends on the nesting of the json layout
                // container.
                View cardView = (View) holder.card.getParent().getParent().getParent();

                Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/gilroy-regular.otf");

                TextView biggerText = (TextView) cardView.findViewById(ResourceIds.bigger_text);

                biggerText.setTypeface(tf);

                TextView smallerText = (TextView) cardView.findViewById(ResourceIds.smaller_text);

                biggerText.setText((String) ctrl.payload);
                smallerText.setTypeface(tf);

                // For ids starting with "appr" and a non-null payload4, payload2 is the smaller
                // text, payload4 its background color and payload3 the bigger text's background.
                // Otherwise payload2 is the bigger text's background color and the smaller text is
                // hidden. All of these strings go through Color.parseColor.
                if (ctrl.payload4 != null && ctrl.getId().startsWith("appr")) {
                    cardView.findViewById(ResourceIds.placeholder);
                    smallerText.setVisibility(View.VISIBLE);
                    smallerText.setBackgroundColor(Color.parseColor((String) ctrl.payload4));
                    biggerText.setBackgroundColor(Color.parseColor((String) ctrl.payload3));
                    smallerText.setText((String) ctrl.payload2);
                } else {
                    biggerText.setBackgroundColor(Color.parseColor((String) ctrl.payload2));
                    smallerText.setVisibility(View.GONE);
                }

                new LinearLayout.LayoutParams(-1, -1);
            }
        }
    }

    /**
     * Wired only when clickEnabled is true at creation time; clicks then report the row's control
     * through onItemClicked.
     */
    private void attachJsonLayoutClick(ImageViewHolder holder) {
        JSONLayout myres = (JSONLayout) holder.card;
        if (clickEnabled)
            myres.setOnClickListener((v) -> onItemClicked(v));
    }

    private void bindDrawing(ImageViewHolder holder, int i) {
        final DrawingView myres = (DrawingView) holder.card;
        final Control finalM = (Control) visibleItems.get(i);
    }


    private void bindDrawingEmpty(ImageViewHolder holder) {
        final DrawingView myres = (DrawingView) holder.card;

    }

    private void bindGraphEmpty(ImageViewHolder holder) {
        final CustomGraphView myres = (CustomGraphView) holder.card;
    }

    /**
     * The view's label holds the control id. The selected ids replace the control's values list,
     * and no actions run.
     */
    private void onMultiSelectListChanged(MultiSelectList multiSelectList) {
        Control control = findControl(multiSelectList.label);
        if (control != null) {
            control.setValuesList(multiSelectList.getSelectedID());
            notifyControlUpdated(control);
        }
    }


    /**
     * The int parameter is the row position. Only the options and the label that links later
     * callbacks to the control are set here.
     */
    private void bindMultiSelectList(ImageViewHolder holder, int action) {
        MultiSelectList myres = (MultiSelectList) holder.card;
        Control m = (Control) visibleItems.get(action);

        myres.setOptions(m.getOptions());
        myres.label = m.getId();
    }


    private void attachMultiSelectListListener(ImageViewHolder holder) {
        MultiSelectList multiselectlist = (MultiSelectList) holder.card;
        multiselectlist.setMultiSelectListListener((v) -> onMultiSelectListChanged(v));
    }


    /**
     * Builds view items from the control's options, and builds the selected items from the stored
     * values list matched against those options by BbsSyncHelper.intersectOptions. The raw values
     * list is passed as well, with an empty list in place of null.
     */
    private void bindMultiSelect(ImageViewHolder holder, int i) {
        MultiSelect multiSelect = (MultiSelect) holder.card;
        Control m = (Control) visibleItems.get(i);

        multiSelect.controlId = m.getId();
        multiSelect.setHint(m.getTitle());
        multiSelect.setContentDescription(m.getId());

        ArrayList<Option> op = m.getOptions();

        ArrayList items = new ArrayList<>();
        if (op != null && op.size() > 0) {
            items = new ArrayList<>(op.size());
            for (Option o : op) {
                MultiSelect.Item item = new MultiSelect.Item(o.id, o.title, o.subtitle, o.IsActive);
                items.add(item);
            }
        }

        ArrayList selectedItems = new ArrayList<>();
        if (m.getValuesList() != null && m.getValuesList().size() > 0) {
            ArrayList<Option> addedOptions = BbsSyncHelper.intersectOptions(m, m.getValuesList(), op);
            if (addedOptions != null) {
                for (Option o : addedOptions) {
                    MultiSelect.Item item = new MultiSelect.Item(o.id, o.title, o.subtitle, o.IsActive);
                    selectedItems.add(item);
                }
            }
        }
        multiSelect.setItems(items, selectedItems,
                m.getValuesList() != null ? m.getValuesList() :
                        new ArrayList());

        String errorMsg = (String) errors.get(m.getId());

        if (errorMsg != null) {
            multiSelect.setError(true, errorMsg);
        } else {
            multiSelect.setError(false, null);
        }

        multiSelect.setBoldBackground(m.getRequired());
    }


    /**
     * The int parameter is the row position. The controlId set here is what applyMultiSelectIcon
     * later uses to find the control.
     */
    private void bindMultiSelectWithIcon(ImageViewHolder holder, int action) {
        MultiSelectListWithIcon myres = (MultiSelectListWithIcon) holder.card;
        Control m = (Control) visibleItems.get(action);

        myres.setOptions(m.getOptions());
        myres.controlId = m.getId();
    }

    private void attachMultiSelectIconListener(ImageViewHolder holder) {
        MultiSelectListWithIcon msl = (MultiSelectListWithIcon) holder.card;
        msl.setMultiSelectListListener((v) -> applyMultiSelectIcon(v));
    }

    /**
     * The selected ids replace the control's values list; a missing control is ignored.
     */
    private void applyMultiSelectIcon(MultiSelectListWithIcon m) {
        Control control = findControl(m.controlId);
        if (control != null) {
            control.setValuesList(m.getSelectedID());
            notifyControlUpdated(control);
        }
    }

    /**
     * The control's payload must be an AuditQuestionEntity, otherwise the cast fails here.
     */
    private void bindAuditQuestion(ImageViewHolder holder, int i) {
        AuditQuestion myres = (AuditQuestion) holder.card;
        Control m = (Control) visibleItems.get(i);
        myres.label = m.getId();
        myres.setQuestion((AuditQuestionEntity) m.payload);
    }

    private void attachAuditQuestionListener(ImageViewHolder holder) {
        AuditQuestion myres = (AuditQuestion) holder.card;
        myres.setListener((v) -> onAuditQuestionChanged(v));
    }

    /**
     * The control's value is not written here. The listener receives the control whose payload
     * holds the question entity the view was given.
     */
    private void onAuditQuestionChanged(AuditQuestion v) {
        Control m = findControl(v.label);
        notifyControlUpdated(m);
    }

    /**
     * The control's value, when present, is parsed as the selected index, and non-numeric text
     * throws NumberFormatException. payload2 must be an AuditProgramEntity. Departments from
     * payload4 are passed only when its SubTypeDataId is non-zero, otherwise null. payload holds
     * the section list.
     */
    private void bindAuditSection(ImageViewHolder holder, int i) {
        AuditSection myres = (AuditSection) holder.card;
        Control m = (Control) visibleItems.get(i);
        myres.extraText = m.getId();

        String value = m.getValue();
        if (value != null) {
            myres.selectedIndex = (Integer.valueOf(value));
        }

        AuditProgramEntity audit = (AuditProgramEntity) m.payload2;
        myres.setProgram(audit);


        if ((Long) audit.SubTypeDataId != 0) {
            myres.setDepartments((ArrayList) m.payload4);
        } else
            myres.setDepartments(null);

        myres.setSections((ArrayList) m.payload);
    }

    /**
     * Stores the view's result on the control: value as the new value, payload3 the score and
     * payload5 the validity flag, which other code reads from the control after the listener call.
     */
    private void onAuditSectionChanged(AuditSection myres, String value, Long score, Boolean valid) {
        Control m = findControl(myres.extraText);
        m.setValue(value);
        m.payload3 = score;
        m.payload5 = valid;
        notifyControlUpdated(m);
    }

    private void attachAuditSectionListener(ImageViewHolder holder) {
        AuditSection myres = (AuditSection) holder.card;
        myres.setListener((complianceSection, value, score, valid) -> onAuditSectionChanged(complianceSection, value, score, valid));
    }

    private void attachBBSBehaviorListener(ImageViewHolder holder) {
        ((BBSBehaviorComponent) holder.card).setChangeListener((component) -> onBBSDataChanged(component));
    }

    /**
     * Copies the component's state into the control's Bundle under the same keys bindBBSBehavior
     * reads, so a rebind shows the edited values. "Description" is only read, never written back.
     * A null controlId makes this a no-op.
     */
    private void onBBSDataChanged(BBSBehaviorComponent component) {
        if (component.controlId != null) {
            Log.v("RecyclerAdapter2", "onDataChanged: " + component.controlId);
            Control control = findControl(component.controlId);
            Bundle data = control.getData();
            data.putLong("Safe", component.getSafeValue());
            data.putLong("Risk", component.getRiskValue());
            data.putLong("NA", component.getNaValue());
            data.putString("Comments", component.getComment());
            data.putBoolean("FeedBackGiven", component.getFeedbackProvided());
            data.putBoolean("HideNAColumn", component.getHideNAColumn());
            data.putBoolean("CommentRequired", component.getCommentRequired());
            Log.v("RecyclerAdapter2", "bundle: " + data.toString());
            notifyControlUpdated(control);
        }
    }

    private void attachSectionHeaderListener(ImageViewHolder holder) {
        ((SectionHeader) holder.card).setButtonClickedListener((control) -> onSectionHeaderButtonClicked(control));
    }

    /**
     * A header button reports the header's control. For section headers that is the Control
     * synthesized in rebuildItems, not one of the section's controls.
     */
    private void onSectionHeaderButtonClicked(Control control) {
        if (control != null) {
            notifyControlUpdated(control);
        }
    }

    /**
     * The three calendar binders share this pattern: a status background from
     * setAttachmentBackground, the value passed as the attachment reference, and the icon label
     * hidden.
     */
    private void bindCalendarGeneral(ImageViewHolder holder, int position) {
        CalendarGeneralControl myres = (CalendarGeneralControl) holder.card;

        setAttachmentBackground(position, myres);

        myres.bindAttachment(((Control) visibleItems.get(position)).getValue(), null);

        holder.label.setVisibility(View.GONE);
    }

    private void bindCalendarSound(ImageViewHolder holder, int position) {

        CalendarSoundControl myres = (CalendarSoundControl) holder.card;

        setAttachmentBackground(position, myres);

        myres.showAttachment(((Control) visibleItems.get(position)).getValue(), null);

        holder.label.setVisibility(View.GONE);
    }

    private void bindCalendarImage(ImageViewHolder holder, int position) {

        CalendarImageControl myres = (CalendarImageControl) holder.card;

        setAttachmentBackground(position, myres);

        myres.showAttachment(((Control) visibleItems.get(position)).getValue(), null);

        holder.label.setVisibility(View.GONE);
    }

    /**
     * payload2 must be the entity id String. Any failure in the lookup, including a failed cast,
     * is logged and treated as no attachment.
     */
    private void setAttachmentBackground(int position, LinearLayout card) {

        AttachmentEntity attachment = null;
        try {
            attachment = AttachmentProvider.getInstance().findByEntityId(
                    ((String) ((Control) visibleItems.get(position)).payload2));
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        // A non-zero Id is checked first, so an attachment that has an Id counts as uploaded
        // whatever its status code. Example: Id 15 with status 406 shows uploaded; Id 0 with
        // status 406 shows rejected; anything else shows pending.
        if (attachment != null && attachment.Id != null && attachment.Id != 0) {
            card.setBackgroundResource(DrawableRes.attachment_uploaded);
        } else if (attachment != null && attachment.StatusCode != null && attachment.StatusCode == (long) 406) {
            card.setBackgroundResource(DrawableRes.attachment_rejected);
        } else {

            card.setBackgroundResource(DrawableRes.attachment_pending);
        }
    }

    /**
     * Only the field key is bound here; the scanner's result is not written back through this
     * adapter.
     */
    private void bindBarcode(ImageViewHolder holder, int position) {
        BarcodeScanner myres = (BarcodeScanner) holder.card;
        myres.fieldKey = ((Control) visibleItems.get(position)).getId();

    }

    /**
     * The contentDescription field links the picker to its control for onTimeChanged. Input is
     * allowed only when the control is both enabled and editable.
     */
    private void bindTimePicker(ImageViewHolder holder, int i) {
        TimePicker myres = (TimePicker) holder.card;
        Control s = (Control) visibleItems.get(i);
        myres.contentDescription = s.getId();
        myres.setHint(s.getTitle());
        myres.setContentDescription(s.getId());
        myres.setTime(s.getValue());
        String errorMsg = (String) errors.get(s.getId());
        if (errorMsg != null) {
            myres.setError(true, errorMsg);
        } else {
            myres.setError(false, null);
        }

        myres.setBoldBackground(s.getRequired());
        myres.setClearButtonEnabled(s.getClearButtonEnabled());
        myres.setEnabled(s.getEnabled() && s.getEditable());
    }

    /**
     * Stores the time through setValue, not setValueId, and runs no actions.
     */
    private void onTimeChanged(TimePicker timePicker, String value) {
        Control m = findControl(timePicker.contentDescription);
        if (m != null) {
            m.setValue(value);
            notifyControlUpdated(m);
        }
    }

    private void attachTimePickerListener(ImageViewHolder holder) {
        ((TimePicker) holder.card).setListener((timePicker, value) -> onTimeChanged(timePicker, value));
    }

    /**
     * Both branches clear the margins. The divider appears only on header rows after the first,
     * and only while sections are expanded. Example: a header at position 0 never shows a divider,
     * while one at position 5 shows it only after setExpanded(true).
     */
    private void bindSectionHeader(ImageViewHolder holder, int i) {
        final SectionHeader sectionHeader = (SectionHeader) holder.card;
        final Control finalS = (Control) visibleItems.get(i);

        sectionHeader.setControl(finalS);
        sectionHeader.setContentDescription(finalS.getId());

        ViewGroup.MarginLayoutParams cardViewMarginParams = (ViewGroup.MarginLayoutParams) sectionHeader.getLayoutParams();

        boolean dividerVisible;
        if (i == 0) {
            cardViewMarginParams.setMargins(0, 0, 0, 0);
            dividerVisible = false;
        } else {
            cardViewMarginParams.setMargins(0, 0, 0, 0);
            dividerVisible = true;
        }

        if (sectionsExpanded) {
            sectionHeader.setDividerVisible(dividerVisible);
        } else {
            sectionHeader.setDividerVisible(false);
        }

    }

    /**
     * The payload fields must hold IncidentReportEntity objects and a Boolean in payload2;
     * otherwise the casts fail here.
     */
    private void bindReportScreen(ImageViewHolder holder, int position) {
        final ReportScreencontrol myres = (ReportScreencontrol) holder.card;
        final Control control = (Control) visibleItems.get(position);
        myres.controlId = control.getId();
        myres.setData((IncidentReportEntity) control.payload, (Boolean) control.payload2, (IncidentReportEntity) control.payload3, (IncidentReportEntity) control.payload4);

    }

    /**
     * The first entry of the values list is the title and the second is the value. With a single
     * entry the value view is not touched, so it keeps whatever it showed before.
     */
    private void bindTextPair(ImageViewHolder holder, int i) {

        LinearLayout cardLayout = (LinearLayout) holder.card;

        TextView title = (TextView) cardLayout.findViewById(ResourceIds.pair_title);

        ArrayList<String> values = ((Control) visibleItems.get(i)).getValuesList();
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regularitalic.otf");
        if (values != null) {
            title.setText(values.get(0));
            title.setTypeface(typeface);
            // A one-element list leaves the pair's value view untouched.
            if (values.size() > 1) {
                TextView value = (TextView) cardLayout.findViewById(ResourceIds.pair_value);
                value.setText(values.get(1));
                value.setTypeface(typeface);
            }
        }

    }

    /**
     * A new adapter is built from the options on each bind. The value field holds the control id,
     * which onSingleSelectChanged uses to find the control, not the selected value.
     */
    private void bindSingleSelect(ImageViewHolder holder, int i) {
        SingleSelect myres = (SingleSelect) holder.card;
        Control s = (Control) visibleItems.get(i);
        myres.value = s.getId();
        myres.setHint(s.getTitle());

        // replace entire adapter..
        myres.setAdapter(new SingleSelect.SingleSelectAdapter(this.context, LayoutIds.select_item, ((Control) visibleItems.get(i)).getOptions()));
        myres.setValue(s.getValueId());
        String errorMsg = (String) errors.get(s.getId());
        if (errorMsg != null) {
            myres.setErrorState(true, errorMsg);
        } else {
            myres.setErrorState(false, null);
        }

        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        UnderlinedTextInput singleSelectEditText = (UnderlinedTextInput) myres.findViewById(ResourceIds.single_select_input);
        singleSelectEditText.setTypeface(typeface);

        singleSelectEditText.setInputType(inputTypeFor(s));
        myres.setBoldBackground(s.getRequired());
        myres.setClearButtonEnabled(s.getClearButtonEnabled());
        myres.setContentDescription(myres.value);
        singleSelectEditText.setContentDescription(myres.value);
        myres.setEnabled(s.getEnabled() && s.getEditable());


    }

    private void attachSingleSelectListener(ImageViewHolder holder) {
        ((SingleSelect) holder.card).setSingleSelectListener((singleSelect, value) -> onSingleSelectChanged(singleSelect, value));
    }


    /**
     * Order matters: valueId is set first, then the selected option's actions, then the
     * control-level actions, then the listener. Example: choosing option "2", whose actions show
     * X, under a control whose actions require Y, shows X, then requires Y, then notifies. When no
     * option id matches, only the control-level actions run.
     */
    private void onSingleSelectChanged(SingleSelect v, String value) {
        Control m = findControl(v.value);
        m.setValueId(value);

        for (Option option : m.getOptions()) {
            if (option.id.equals(value)) {
                // run the actions of the selected option
                if (option.actions != null) {
                    handleActions(option.actions);
                }
                break;
            }
        }

        handleActions(m.getActions());
        notifyControlUpdated(m);
    }

    /**
     * Rebuilds all segments on every bind. The default segment is the last option marked "YES";
     * when none is marked and the control has a source, the first option is the default. The
     * "segmenteg.group.no.default.for.dynamic" payload suppresses any default.
     */
    private void bindSegmentedGroup(ImageViewHolder holder, int i) {
        LinearLayout cardLayout = (LinearLayout) holder.card;
        SegmentedGroup mySegmentedGroup = cardLayout.findViewById(ResourceIds.segmented_group);

        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

        Control finalS = (Control) visibleItems.get(i);
        // controlId is cleared while segments are rebuilt and selected, so any callback fired by
        // those calls finds no key in onSegmentChanged and is ignored. It is set again near the
        // end of this method.
        mySegmentedGroup.controlId = null;
        mySegmentedGroup.removeAllSegments();
        mySegmentedGroup.clearCheck();

        String defaultTitle = null;

        ArrayList<Option> op = finalS.getOptions();
        if (op == null) {
            // try to reload
            op = loadOptions(finalS);
        }
        if (op != null) {

            // Radio button ids count up from 1 in option order.
            int j = 1;
            for (Option option : op) {
                RadioButton option1 = (RadioButton) this.inflater.inflate(LayoutIds.segment_radio_button, mySegmentedGroup, false);
                option1.setId(j++);
                option1.setTypeface(typeface);
                mySegmentedGroup.addSegment(option.title, option1);
                // Later options marked default overwrite earlier ones, so the last marked option
                // wins.
                if (String.valueOf("YES").equals(option.isDefault)) {
                    defaultTitle = option.title;
                }
            }
            // fallback to first item if no title was marked as default
            if (defaultTitle == null
                    && finalS.getSource() != null
                    && op.size() > 0) {

                defaultTitle = op.get(0).title;
            }
        }

        if (String.valueOf("segmenteg.group.no.default.for.dynamic").equals(finalS.payload)) {
            defaultTitle = null;
        }
        mySegmentedGroup.setEnabled(finalS.getEnabled());
        mySegmentedGroup.setRequired(finalS.getRequired());

        String errorMsg = (String) errors.get(finalS.getId());
        // While an error is shown, the error state replaces any selection. Otherwise the stored
        // title wins, then the default. Example: no stored title and default "No" selects "No",
        // and applyOptionValue stores its id and runs its actions, so the default is written into
        // the model on first bind.
        if (TextUtils.isEmpty(errorMsg)) {
            String current = finalS.getValueTitle();

            if (current != null) {
                mySegmentedGroup.selectSegment(current);
            } else if (defaultTitle != null) {
                mySegmentedGroup.selectSegment(defaultTitle);
            } else {
                mySegmentedGroup.clearCheck();
            }
            if (current == null && defaultTitle != null) {
                applyOptionValue(defaultTitle, finalS);
            }
        } else {
            mySegmentedGroup.setRequiredError(errorMsg);
        }
        mySegmentedGroup.updateSegmentLayout();

        // Set only after all selections have been made, so only later user taps reach
        // onSegmentChanged.
        mySegmentedGroup.controlId = finalS.getId();
        mySegmentedGroup.setContentDescription(finalS.getId());

        TextView title = (TextView) cardLayout.findViewById(ResourceIds.segmented_group_title);
        title.setTypeface(typeface);
        title.setText(finalS.getTitle());
    }

    private void attachSegmentedListener(ImageViewHolder holder) {
        SegmentedGroup mySegmentedGroup2 = ((LinearLayout) holder.card).findViewById(ResourceIds.segmented_group);
        mySegmentedGroup2.setSegmentedGroupListener((group, value) -> onSegmentChanged(group, value));
    }

    /**
     * An empty value means the user unselected a segment; that empty or null value is stored as
     * valueId and no option actions run. Otherwise the title is resolved to its option.
     */
    private void onSegmentChanged(SegmentedGroup s, String value) {
        String key = s.controlId;
        Control m = null;
        if (key != null) {
            m = findControl(key);
            if (m != null) {
                if (TextUtils.isEmpty(value)) {
                    // clear control selection (unselected)
                    m.setValueId(value);
                    notifyControlUpdated(m);
                } else {
                    applyOptionValue(value, m);
                }
            }
        }


    }

    /**
     * Options are matched by title, not id. The first match sets valueId to that option's id and
     * runs its actions. The listener is told even when no title matches, with the value left
     * unchanged; null options skip everything, including the notification.
     */
    private void applyOptionValue(String value, Control m) {
        ArrayList<Option> options = m.getOptions();
        if (options != null) {
            for (Option option : options) {
                if (!option.title.equals(value)) {
                    continue;
                }

                m.setValueId(option.id);

                if (option.actions != null) {
                    handleActions(option.actions);
                }
                break;
            }
            notifyControlUpdated(m);
        }
    }

    /**
     * Multi-select variant of the segmented group. Stored values are applied as the selection, at
     * most three segments may be chosen, and controlId is cleared during the rebuild for the same
     * reason as in bindSegmentedGroup.
     */
    private void bindSegmentedGroup2(ImageViewHolder holder, int i) {
        final LinearLayout cardLayout = (LinearLayout) holder.card;
        final SegmentedGroup2 mySegmentedGroup = (SegmentedGroup2) cardLayout.findViewById(ResourceIds.segmented_group);
        Control finalS = (Control) visibleItems.get(i);
        mySegmentedGroup.setControlId(null);
        mySegmentedGroup.removeAllSegments();
        mySegmentedGroup.uncheckAll();
        ArrayList<String> dv = new ArrayList<>();
        ArrayList<Option> op = finalS.getOptions();
        if (op == null) {
            // try to reload
            op = loadOptions(finalS);
        }
        mySegmentedGroup.setSegmentsFromOptions(op);
        if (finalS.getValuesList() != null) {
            mySegmentedGroup.setValues(finalS.getValuesList());
        }

        mySegmentedGroup.setMaximumSelection(3);

        if (String.valueOf("multi.segmented.group.no.default.for.dynamic").equals(finalS.payload)) {
            dv = null;
        }
        mySegmentedGroup.setEnabled(finalS.getEnabled());
        mySegmentedGroup.setRequired(finalS.getRequired());

        String errorMsg = (String) errors.get(finalS.getId());
        if (TextUtils.isEmpty(errorMsg)) {
            ArrayList<String> ds = (ArrayList<String>) finalS.getValuesList();
            if (ds != null && ds.size() > 0) {
                mySegmentedGroup.setValues(ds);
            } else if (dv != null && dv.size() > 0) {
                mySegmentedGroup.setValues(dv);
            } else {
                mySegmentedGroup.uncheckAll();
            }
            // With no stored values and no suppressing payload, applyOptionsFromValues runs with
            // the empty default list. It then sets nothing but still notifies the listener.
            if (ds == null && dv != null) {
                applyOptionsFromValues(dv, finalS);
            }
        } else {
            mySegmentedGroup.setRequiredError(errorMsg);
        }
        mySegmentedGroup.updateSegmentLayout();
        mySegmentedGroup.setControlId(finalS.getId());
        mySegmentedGroup.setContentDescription(finalS.getId());
        TextView title = (TextView) cardLayout.findViewById(ResourceIds.segmented_group_title);
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        title.setTypeface(typeface);
        title.setText(finalS.getTitle());
    }

    private void attachMultiSegmentedListener(ImageViewHolder holder) {
        SegmentedGroup2 mySegmentedGroup = ((LinearLayout) holder.card).findViewById(ResourceIds.segmented_group);
        mySegmentedGroup.setSegmentedGroupListener((group, values) -> onMultiSegmentChanged(group, values));
    }

    /**
     * Option values are compared with the incoming values ignoring case, and the option's own
     * spelling is stored, in option order. Example: options A, B, C and incoming ["c", "a"] store
     * ["A", "C"], run A's actions and then C's, and notify once. When nothing matches, the stored
     * list is left as it was.
     */
    private void applyOptionsFromValues(List<String> values, Control m) {

        ArrayList<Option> options = m.getOptions();
        ArrayList<String> ids = new ArrayList<>();
        if (options != null) {
            for (int i = 0; i <= options.size() - 1; i++) {
                for (int j = 0; j <= values.size() - 1; j++) {
                    if (!options.get(i).value.equalsIgnoreCase(values.get(j))) {
                        continue;
                    }
                    ids.add(String.valueOf(options.get(i).value));
                    m.setValuesList(ids);
                    if (options.get(i).actions != null) {
                        handleActions(options.get(i).actions);
                    }
                    break;
                }
            }
            notifyControlUpdated(m);
        }

    }

    /**
     * An empty or null selection stores an empty list, not null, and runs no option actions. Any
     * other selection goes through applyOptionsFromValues.
     */
    private void onMultiSegmentChanged(SegmentedGroup2 s, List<String> values) {
        Control m = null;
        if (s.getControlId() != null) {
            m = findControl(s.getControlId());
            if (m != null) {
                if (values == null || values.isEmpty() == true) {
                    ArrayList<String> ids = new ArrayList<String>();
                    m.setValuesList(ids);
                    for (int i = 0; values != null && i <= values.size() - 1; i++) {
                        ids.add(String.valueOf(values.get(i)));
                        m.setValuesList(ids);
                    }
                    notifyControlUpdated(m);
                } else {
                    applyOptionsFromValues(values, m);
                }
            }
        }
    }

    /**
     * A toggle button whose pressed state comes from valueId being "YES". The icons are drawables
     * looked up by the control's image names.
     */
    private void bindButtonControl(ImageViewHolder holder, int i) {
        ButtonControl myres = (ButtonControl) holder.card;
        Control finalS = (Control) visibleItems.get(i);

        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        TextView btnText = (TextView) myres.findViewById(ResourceIds.btn_makeready_text);
        btnText.setTypeface(typeface);
        ImageView btnIcon = (ImageView) myres.findViewById(ResourceIds.btn_makeready_icon);
        btnText.setText(finalS.getTitle());
        btnText.setEnabled(false);
        int btnIconOff = drawableId(finalS.getImage());
        int btnIconOn = drawableId(finalS.getImageselected());
        applyButtonIcon(btnText, btnIcon, btnIconOff);

        // The click listener is replaced on each bind and captures this row's control and views.
        // Each tap flips the pressed state, stores "YES" or "NO", swaps icon and text color, runs
        // the control's actions and then notifies.
        boolean isMakeReady = "YES".equals(finalS.getValueId()) ? true : false;
        myres.setButtonPressed(isMakeReady);

        //set the initial icon and text color based on button pressed or not
        if (isMakeReady) {
            btnText.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
            btnText.setEnabled(true);
            btnIcon.setImageDrawable(ContextCompat.getDrawable(this.context, btnIconOn));
        }

        ArrayList posted = finalS.getActions();
        myres.setOnClickListener(v -> {
            myres.setButtonPressed(myres.pressed = !myres.pressed);
            if (myres.pressed == true) {
                finalS.setValue("YES");
                btnIcon.setImageDrawable(ContextCompat.getDrawable(this.context, btnIconOn));
                btnText.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
                btnText.setContentDescription(finalS.getId());
                btnText.setEnabled(true);
            } else {
                finalS.setValue("NO");
                btnIcon.setImageDrawable(ContextCompat.getDrawable(this.context, btnIconOff));
                btnText.setTextColor(ContextCompat.getColor(this.context, ColorIds.button_text_inactive));
                btnText.setEnabled(false);
            }
            // handle actions
            if (posted != null) {
                // The action list is the one read at bind time, so changes to the control's
                // actions after binding take effect only after the next bind.
                handleActions(posted);
            }
            notifyControlUpdated(finalS);
        });
    }

    /**
     * Shows the control's value field as the button text with the icon hidden, then requests a
     * redraw of that control's row. That rebind can overwrite what this method set, depending on
     * the row's type.
     */
    public void bindButtonText(ButtonControl myres, Control finalS) {
        TextView btn_makeready_text = (TextView) myres.findViewById(ResourceIds.btn_makeready_text);
        ImageView btn_makeready_icon = (ImageView) myres.findViewById(ResourceIds.btn_makeready_icon);
        btn_makeready_icon.setVisibility(View.INVISIBLE);
        if (btn_makeready_text != null) {
            btn_makeready_text.setText(finalS.value);
            new ConstraintLayout.LayoutParams(-1, -2);
            Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

            btn_makeready_text.setContentDescription(finalS.getId());
            btn_makeready_text.setTypeface(typeface);
            btn_makeready_text.setTextAlignment(1);
            notifyControlChanged(finalS.getId());
        }
    }

    /**
     * Same as bindButtonText, plus the inactive text color.
     */
    public void bindButtonTextSingle(ButtonControl myres, Control finalS) {
        TextView btn_makeready_text = (TextView) myres.findViewById(ResourceIds.btn_makeready_text);
        ImageView btn_makeready_icon = (ImageView) myres.findViewById(ResourceIds.btn_makeready_icon);
        btn_makeready_icon.setVisibility(View.INVISIBLE);
        if (btn_makeready_text != null) {
            btn_makeready_text.setText(finalS.value);
            new ConstraintLayout.LayoutParams(-1, -2);

            btn_makeready_text.setContentDescription(finalS.getId());
            btn_makeready_text.setTypeface(Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf"));
            btn_makeready_text.setTextAlignment(1);
            btn_makeready_text.setTextColor(ContextCompat.getColor(this.context, ColorIds.button_text_inactive));
            notifyControlChanged(finalS.getId());
        }
    }

    private void bindSingleSelectFilterable(ImageViewHolder holder, int i) {
        SingleSelectFilterable myres = (SingleSelectFilterable) holder.card;
        Control finalS = (Control) visibleItems.get(i);

        bindFilterable(myres, finalS);
    }

    private void attachSingleSelectFilterableListener(ImageViewHolder holder) {
        SingleSelectFilterable myres = (SingleSelectFilterable) holder.card;
        attachFilterable(myres);
    }

    public void attachFilterable(SingleSelectFilterable v) {
        v.setSingleSelectFilterableListener(new SingleSelectFilterable.Listener() {
            // Each text change stores the new value and runs the control's actions and then its
            // source's actions before notifying. A control that cannot be found is ignored.
            @Override
            public void OnTextChanged(SingleSelectFilterable v, String value) {
                Control c = findControl(v.controlId);
                if (c != null) {
                    c.setValueId(value);
                    handleActions(c.getActions());
                    Source source = c.getSource();
                    if (source != null) {
                        handleActions(source.actions);
                    }
                    notifyControlUpdated(c);
                }
            }

            // Options come from loadOptions, which returns null unless the source is dynamic or
            // active and its filter value can be resolved.
            @Override
            public ArrayList requestOptions(SingleSelectFilterable v) {
                Control c = findControl(v.controlId);
                return loadOptions(c);
            }
        });
    }

    /**
     * Static options are used when present; otherwise options are loaded through the source
     * filter. When the stored id matches no option, a String payload is shown as the text through
     * setTextWithIgnore.
     */
    public void bindFilterable(SingleSelectFilterable myres, Control finalS) {
        myres.controlId = finalS.getId();
        myres.setHint(finalS.getTitle());
        EditText textEdit = (UnderlinedTextInput) myres.findViewById(ResourceIds.filterable_input);
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        textEdit.setTypeface(typeface);
        textEdit.setInputType(inputTypeFor(finalS));
        myres.setContentDescription(myres.controlId);
        textEdit.setContentDescription(myres.controlId);

        // init with filter value
        SingleSelectFilterable.OptionAdapter adapter;
        if (((Control) finalS).getOptions() != null) {
            adapter = new SingleSelectFilterable.OptionAdapter(this.context, LayoutIds.select_item, ((Control) finalS).getOptions());
        } else {
            adapter = new SingleSelectFilterable.OptionAdapter(this.context, LayoutIds.select_item);
            ArrayList options = loadOptions(finalS);
            if (options != null) {
                adapter.addAll(options);
            }
        }
        myres.setAdapter(adapter);

        if (!myres.selectById(finalS.getValueId())) {
            // fallback to textual value
            if (finalS.payload != null && finalS.payload instanceof String) {
                myres.setTextWithIgnore((String) finalS.payload);
            }
        }

        String errorMsg = (String) errors.get(finalS.getId());
        if (errorMsg != null) {
            myres.setErrorState(true, errorMsg);
        } else {
            myres.setErrorState(false, null);
        }

        myres.setBoldBackground(finalS.getRequired());
        myres.setEnabled(finalS.getEnabled() && finalS.getEditable());
    }

    /**
     * Shows the given icon for the button and the inactive text color.
     *
     * @param btnText   Button text/label
     * @param btnIcon   Button icon (setImageDrawable applied)
     * @param drawaleId drawable resource id, as returned by drawableId()
     */
    private void applyButtonIcon(TextView btnText, ImageView btnIcon, int drawaleId) {

        btnIcon.setImageDrawable(ContextCompat.getDrawable(this.context, drawaleId));
        btnText.setTextColor(ContextCompat.getColor(this.context, ColorIds.button_text_inactive));
    }

    // looks up a drawable of this package by its name
    private int drawableId(String name) {
        String packageName = this.context.getPackageName();
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        int identifier = this.context.getResources().getIdentifier(packageName + ":drawable/" + name, null, null);
        System.out.println("IMG ID :: " + identifier);
        System.out.println("PACKAGE_NAME :: " + packageName);
        return identifier;
    }

    /**
     * Runs the shared icon binding (label glyph, typeface, drawable, required tint) and then
     * dispatches on the holder's view type to one type binder. binding is true throughout, so
     * notifyControlUpdated can drop callbacks set off by setText, selections and similar
     * programmatic updates when notifications are disabled.
     */
    public void bindViewHolder(ImageViewHolder holder, int position, List payloads) {
        binding = true;
        holder.itemView.setId(position);

        Control m = (Control) visibleItems.get(position);

        // changes of enabled state
        holder.card.setEnabled(m.getEnabled());

        // bind icon label
        if (holder.label != null) {
            // Required controls get the required color on the icon glyph; all others get the
            // default color, so recycled rows are always reset.
            holder.label.setText(m.getIconchar());

            if (m.getRequired()) {
                // make symbol bold when mandatory. Use color for that
                holder.label.setTextColor(holder.label.getResources().getColor(ColorIds.icon_required));
            } else {

                holder.label.setTextColor(holder.label.getResources().getColor(ColorIds.icon_default));
            }
        }

        // set correct typeface
        if (holder.label != null && m.getIconfont() != null && m.getIconfont().equals("odyssey")) {
            // Which icon typeface applies depends on the control's icon font, and it is reapplied
            // on every bind because recycled labels may hold the other one.
            holder.label.setTypeface(this.odysseyTypeface);
        } else if (holder.label != null) {
            holder.label.setTypeface(this.iconTypeface);
        }

        // The outer test already ensures a drawable name, so the inner one always passes. The name
        // is resolved by getIdentifier, which yields 0 for an unknown name.
        if (holder.image != null && m.getIconDrawable() != null) {

            // set drawable for text input icon
            holder.image.setVisibility(View.VISIBLE);

            if (m.getIconDrawable() != null) {

                holder.image.setVisibility(View.VISIBLE);

                int drawableType = context.getResources().getIdentifier(m.getIconDrawable(),
                        "drawable",
                        context.getPackageName());

                holder.image.setImageResource(drawableType);

                // show mandatory symbol
                if (m.getRequired()) {
                    // make symbol bold when mandatory. Use color for that
                    holder.image.setColorFilter(ContextCompat.getColor(context, ColorIds.icon_required),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    holder.image.setColorFilter(ContextCompat.getColor(context, ColorIds.icon_default),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }

        // Binding
        if (holder.getItemViewType() == LayoutIds.single_select) {
            bindSingleSelect(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.date_control) {
            bindDateControl(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.single_select_filterable) {
            bindSingleSelectFilterable(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.segmented_group) {
            bindSegmentedGroup(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.text_input ||
                holder.getItemViewType() == LayoutIds.text_input_multiline) {
            bindCustomTextInput(holder, position);

        } else if (holder.getItemViewType() == LayoutIds.multi_select ||
                holder.getItemViewType() == LayoutIds.multi_select_alt) {
            bindMultiSelect(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.bbs_behavior) {
            bindBBSBehavior(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.section_header) {
            bindSectionHeader(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.calendar_image) {
            bindCalendarImage(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.calendar_sound) {
            bindCalendarSound(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.calendar_general) {
            bindCalendarGeneral(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.multi_select_list) {
            bindMultiSelectList(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.multi_select_list_icon) {
            bindMultiSelectWithIcon(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.text_pair) {
            bindTextPair(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.audit_section ||
                holder.getItemViewType() == LayoutIds.audit_section_alt) {
            bindAuditSection(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.audit_question) {
            bindAuditQuestion(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.report_screen) {
            bindReportScreen(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.drawing_view) {
            bindDrawing(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.barcode_scanner) {
            bindBarcode(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.time_picker) {
            bindTimePicker(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.button_control) {
            bindButtonControl(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.json_layout ||
                holder.getItemViewType() == LayoutIds.json_layout_nested) {
            bindJsonLayout(holder, position, payloads);
        } else if (holder.getItemViewType() == LayoutIds.multi_segmented_group) {
            bindSegmentedGroup2(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.pin_view) {
            bindPinView(holder, position);
        } else if (holder.getItemViewType() == LayoutIds.cell_with_count) {
            bindCellWithCount(holder, position);
        } else {

            // View types with no binder here, such as the graph view, get only the shared icon
            // binding above.
            Log.v("RecyclerAdapter2", "onBindViewHolder Unsupported item type");
        }

        binding = false;
    }

    /**
     * Inflates the layout whose id is the view type and attaches one listener per created view.
     * Listeners then find their control through ids or tags that each bind rewrites. Every layout
     * must contain a view with the card id, while the icon label and image are optional.
     */
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for an unrecognised type. The text input layout is inflated in
        // its place so that inflation does not fail.
        if (viewType == 0) {
            Log.v("RecyclerAdapter2", "Can't inflate invalid layout. Using textfield instead");
            viewType = LayoutIds.text_input;
        } else if (viewType == LayoutIds.json_layout) {
            viewType = LayoutIds.json_layout_container;
        }

        View view = this.inflater.inflate(viewType, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.label = (TextView) view.findViewById(ResourceIds.icon_label);
        holder.image = (ImageView) view.findViewById(ResourceIds.icon_image);
        if (holder.label != null) {
            holder.label.setTypeface(this.iconTypeface);
        }
        holder.card = view.findViewById(ResourceIds.card);

        // attach listeners once per created view
        if (viewType == LayoutIds.single_select) {
            attachSingleSelectListener(holder);
        } else if (viewType == LayoutIds.single_select_filterable) {
            attachSingleSelectFilterableListener(holder);
        } else if (viewType == LayoutIds.date_control) {
            attachDateListener(holder);
        } else if (viewType == LayoutIds.multi_select || viewType == LayoutIds.multi_select_alt) {
            attachMultiSelectListener(holder);
        } else if (viewType == LayoutIds.text_input_multiline || viewType == LayoutIds.text_input) {
            attachTextInputListener(holder);
        } else if (viewType == LayoutIds.bbs_behavior) {
            attachBBSBehaviorListener(holder);
        } else if (viewType == LayoutIds.section_header) {
            attachSectionHeaderListener(holder);
        } else if (viewType == LayoutIds.segmented_group) {
            attachSegmentedListener(holder);
        } else if (viewType == LayoutIds.multi_select_list) {
            attachMultiSelectListListener(holder);
        } else if (viewType == LayoutIds.multi_select_list_icon) {
            attachMultiSelectIconListener(holder);
        } else if (viewType == LayoutIds.audit_section || viewType == LayoutIds.audit_section_alt) {
            attachAuditSectionListener(holder);
        } else if (viewType == LayoutIds.audit_question) {
            attachAuditQuestionListener(holder);
        } else if (viewType == LayoutIds.drawing_view) {
            bindDrawingEmpty(holder);
        } else if (viewType == LayoutIds.barcode_scanner) {
            bindEmpty(holder);
        } else if (viewType == LayoutIds.time_picker) {
            attachTimePickerListener(holder);
        } else if (viewType == LayoutIds.button_control || viewType == LayoutIds.report_screen) {
            // nothing to attach
        } else if (viewType == LayoutIds.json_layout_container || viewType == LayoutIds.json_layout_nested) {
            attachJsonLayoutClick(holder);
        } else if (viewType == LayoutIds.graph_view) {
            bindGraphEmpty(holder);
        } else if (viewType == LayoutIds.multi_segmented_group) {
            attachMultiSegmentedListener(holder);
        } else if (viewType == LayoutIds.pin_view) {
            bindPinViewHolder(holder);
        } else if (viewType == LayoutIds.cell_with_count) {
            bindCellWithCountEmpty(holder);
        }
        // Holders for the button and report types are returned with no listener attached; their
        // binders set what they need.
        return holder;
    }

    /**
     * Reads the control's Bundle. Keys that are missing come back as 0, false or null, so a new
     * behaviour row starts with zero counts and unchecked flags.
     */
    private void bindBBSBehavior(ImageViewHolder holder, int position) {
        BBSBehaviorComponent myres = (BBSBehaviorComponent) holder.card;
        Control control = (Control) visibleItems.get(position);
        myres.setEnabled(control.getEnabled());
        myres.setContentDescription(control.getId());


        Bundle b = control.getData();

        myres.setSafeValue(b.getLong("Safe"));
        myres.setRiskValue(b.getLong("Risk"));
        myres.setNaValue(b.getLong("NA"));
        myres.setDescription(b.getString("Description"));
        myres.setComment(b.getString("Comments"));
        myres.setFeedbackProvided(b.getBoolean("FeedBackGiven"));
        myres.setHideNAColumn(b.getBoolean("HideNAColumn"));
        myres.setCommentRequired(b.getBoolean("CommentRequired"));
        myres.setFieldWithRequiredComment(BBSManager.getCommentRequirement());
        // Labels are fetched from LabelManager on every bind, using one fixed label group for all
        // five texts.
        LabelManager lm = LabelManager.getInstance();
        Integer labelGroupId = 21;
        myres.setFeedbackProvidedLabelText(lm.getLabel("lblFeedbackProvided", labelGroupId));
        myres.setCommentLabelText(lm.getLabel("lblComments", labelGroupId));
        myres.setSafeValueLabelText(lm.getLabel("lblSafe", labelGroupId));
        myres.setRiskValueLabelText(lm.getLabel("lblAtRisk", labelGroupId));
        myres.setNaValueLabelText(lm.getLabel("lblNotApplicable", labelGroupId));

        myres.controlId = control.getId();

        // When the form's OBSERVATION_TYPE control holds the value 1001, selection from the
        // drop-down is enabled. Otherwise this bind does not set the flag and the view keeps what
        // it had.
        Control observationType = findControl("OBSERVATION_TYPE");

        if(observationType != null) {
            if(String.valueOf(1001L).equals(observationType.getValueId())) {
                myres.setCanSelectFromDropDown(Boolean.TRUE);
            }
        }
        // Called last so the view redraws once with every value set above.
        myres.updateViews();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Header rows reuse their section's uniqId, so a header keeps its id across rebuilds.
     * Positions outside the list return -1.
     */
    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < visibleItems.size()) {
            return ((Control) visibleItems.get(position)).uniqId;
        }
        return -1L;
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
    }

    /**
     * The view type is the control's layout id. An unrecognised type yields 0 and is logged;
     * onCreateViewHolder substitutes a text input layout for it.
     */
    @Override
    public int getItemViewType(int pos) {

        int result = ((Control) visibleItems.get(pos)).getType();
        if (result == 0) {
            Log.v("RecyclerAdapter2", "getItemViewType can't recognize type for ID: " + ((Control) visibleItems.get(pos)).getId());
        }
        return result;
    }

    // findControl() et al.

    private Control findNestedControl(Control control, String target) {
        // Depth-first search through a json layout's views. Nested json layouts are entered only
        // after their own id has failed to match.
        for (Control nested : control.views) {
            if (AppUtils.equalsOrBothEmpty(target, nested.getId())) {
                return nested;
            }

            int type = nested.getType();
            if (type == LayoutIds.json_layout ||
                    type == LayoutIds.json_layout_nested) {
                Control found = findNestedControl(nested, target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match in section order. Nested json layouts are searched depth-first.
     * Nested controls are found here but are not rows of visibleItems, so notifyControlChanged
     * returns -1 for them.
     */
    public Control findControl(String target) {
        for (Section section : (ArrayList<Section>) sections) {
            if (section.controls == null) {
                continue;
            }

            for (Control control : section.controls) {
                if (AppUtils.equalsOrBothEmpty(target, control.getId())) {
                    return control;
                } else {

                    int type = control.getType();
                    if (type == LayoutIds.json_layout ||
                            type == LayoutIds.json_layout_nested) {
                        Control found = findNestedControl(control, target);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the field itself, so changes made by the caller change the adapter's list.
     */
    public ArrayList getControlsList() {
        return allControls;
    }

    public ArrayList<Control> getControls() {
        return getControlsList();
    }

    public Control getControl(String target) {
        return findControl(target);
    }

    /**
     * Redraws the visible row of the control and returns its position, or -1 when it has no row or
     * the call was deferred.
     */
    public int refreshControl(String accessKey) {
        return notifyControlChangedById(accessKey);
    }

    public int notifyControlChanged(String accessKey) {
        return notifyControlChangedWithPayload(accessKey, null);
    }

    /**
     * Returns the position of the first visible row with this id. It returns -1 when the control
     * is hidden, nested in a json layout, absent, or when the call was deferred; a deferred call
     * still fires later. The payload reaches bindViewHolder for a partial rebind.
     */
    public int notifyControlChangedWithPayload(final String accessKey, Object payload) {

        if (recyclerView != null && recyclerView.isComputingLayout()) {
            // Post request to run in next cycle
            Log.d("RecyclerAdapter2", "notifyControlChanged() posted because isComputingLayout");
            handler.post(() -> notifyControlChangedPosted(accessKey, payload));
            return -1;
        }

        for (int i = 0, size = visibleItems.size(); i < size; i++) {
            if (((Control) visibleItems.get(i)).getId().equals(accessKey)) {
                notifyItemChanged(i, payload);
                return i;
            }
        }

        return -1;
    }

    private void notifyControlChangedPosted(String accessKey, Object payload) {
        notifyControlChangedWithPayload(accessKey, payload);
    }

    /**
     * Same lookup as notifyControlChangedWithPayload, without a payload. A deferred call re-enters
     * this method, so it checks the layout state again when it runs.
     */
    public int notifyControlChangedById(final String accessKey) {

        if (recyclerView != null && recyclerView.isComputingLayout()) {
            // Post request to run in next cycle
            Log.d("RecyclerAdapter2", "notifyControlChanged() posted because isComputingLayout");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyControlChangedById(accessKey);
                }
            });
            return -1;
        }

        for (int i = 0, size = visibleItems.size(); i < size; i++) {
            if (((Control) visibleItems.get(i)).getId().equals(accessKey)) {
                notifyItemChanged(i);
                return i;
            }
        }

        return -1;
    }

    // clear and rebuild visibleItems, then refresh the list
    public void rebuildItems() {

        // Only the most recent deferred rebuild is kept. Rebuilding needs no arguments, so
        // dropping earlier ones loses nothing.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            // post the changes to run in next run loop
            deferredHandler.removeCallbacksAndMessages(null);
            deferredHandler.post(() -> retryRefresh());
            return;
        }

        // A new list replaces the old one, so a reference obtained from getVisibleItems before
        // this call no longer tracks the rows.
        visibleItems = new ArrayList<>();

        for (Section section : (ArrayList<Section>) sections) {

            // A uniqId of -1 marks an unassigned id. Assigning ids here, the first time a section
            // or control is seen, keeps them stable across rebuilds. Example: setSections with
            // section S holding A and B gives A 0 and B 1 in setControls, then S 3 here, because
            // the counter is already at 2.
            if (section.uniqId == -1) {
                section.uniqId = ++nextUniqId;
            }

            // A hidden section drops both its header and all its controls, whatever their own
            // hidden flags are.
            if ("YES".equals(section.hidden)) {
                continue;
            }

            // A new header Control is made on every rebuild, but it carries the section's uniqId,
            // so RecyclerView treats it as the same item.
            if (!TextUtils.isEmpty(section.title) ||
                    section.headerAction != null ||
                    !TextUtils.isEmpty(section.icon)) {
                // make an item to represent the Section Header
                Control header = new Control();
                header.uniqId = section.uniqId;
                header.setType(LayoutIds.section_header);
                header.setTitle(section.title);
                header.setId(section.id);
                header.headerAction = section.headerAction;
                header.icon = section.icon;

                // The "DocumentInfo" section gets no header row, but its visible controls are
                // still listed.
                if (!"DocumentInfo".equals(section.id)) {
                    visibleItems.add(header);
                }
            }

            if (section.controls == null) {
                continue;
            }

            for (Control control : section.controls) {
                if (control.uniqId == -1) {
                    control.uniqId = ++nextUniqId;
                }

                if (!control.getHidden()) {
                    visibleItems.add(control);
                }
            }
        }
        // A full refresh. Since ids are stable, RecyclerView can still reuse the holders of rows
        // that kept their ids.
        notifyDataSetChanged();
    }

    private void retryRefresh() {
        rebuildItems();
    }

    public void applyChanges() {
        rebuildItems();
    }

    /**
     * Returns false on every path. A blank value shows no dialog. Otherwise a localized
     * invalid-input dialog appears when a Context is available, and its OK button clears the
     * value.
     */
    public boolean showInvalidDialog(Control m) {
        String currentValue = m.getValueId();
        if (AppUtils.objectsEqual(currentValue, "")
                || AppUtils.objectsEqual(currentValue, null)
                || currentValue.trim().length() <= 0) {
            return false;
        }

        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(LabelManager.getInstance().getLabel("lblInvalidInput", 15))
                    .setMessage(LabelManager.getInstance().getLabel("msgEnteravaluelessthan168hours", 15))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialogInterface, i) -> onInvalidDialogOk(m, dialogInterface, i))
                    .show();
        }

        return false;
    }

    /**
     * Clearing valueId alone would not update the field, so the list is rebuilt. The field is
     * rebound empty, and the expect-update flag stops that empty text from being read back as user
     * input.
     */
    private void onInvalidDialogOk(Control m, DialogInterface dialogInterface, int i) {
        m.setValueId(null);
        rebuildItems();
    }

    /**
     * Attached once per multi-select view. Both callbacks find their control through the view's
     * controlId, which bindMultiSelect rewrites on every bind.
     */
    private void attachMultiSelectListener(ImageViewHolder holder) {
        ((MultiSelect) holder.card).setMultiSelectListener(new MultiSelect.MultiSelectListener() {
            @Override
            public void OnTextChanged(MultiSelect v, ArrayList values) {
                Control m = findControl(v.controlId);
                // An empty selection is stored as null, not as an empty list, so a required check
                // on the values list sees it as unset.
                m.setValuesList(values.size() <= 0 ? null : values);
                notifyControlUpdated(m);
            }

            @Override
            public ArrayList requestOptions(MultiSelect v) {
                Control m = findControl(v.controlId);
                return loadOptions(m);
            }
        });
    }

    /**
     * Trims one trailing character when more than two digits follow the dot, and rebuilds so the
     * field shows the result. Example: "12.345" has its dot at index 2, and 6 - 2 = 4 > 3, giving
     * "12.34"; "1.23" gives 4 - 1 = 3 and is kept.
     */
    public void trimDecimal(String value, Control m) {
        if (!AppUtils.objectsEqual(value, "")
                && !AppUtils.objectsEqual(value, null)
                && value.toString().length() > 3
                && value.contains(".")) {
            int occurrenceOfDot = value.indexOf(".");
            if (value.length() - occurrenceOfDot > 3) {
                //Deletes the typed amount to two digits after dot.
                m.setValueId(value.substring(0, value.length() - 1));
                rebuildItems();
            }
        }
    }

    /**
     * Called from afterTextChanged for controls whose payload5 is "true". Deleting from the
     * Editable fires afterTextChanged again, so the trimming repeats until no more than two
     * decimals remain. Example: "12.345" has its dot at 2 and three decimals, so the character at
     * index 5 is removed, leaving "12.34".
     */
    public void trimDecimalInput(Editable s, Control m) {
        if (AppUtils.objectsEqual(s, null)
                || AppUtils.objectsEqual(s, "")) {
            return;
        }
        String id = s.toString();
        int occurrenceOfDot = id.indexOf(".");
        // Text starting with a dot: "." alone only changes the local copy, while ".5" is parsed
        // and stored as valueId "0.5". The dot index is then 0, so the check below returns without
        // trimming.
        if (!AppUtils.objectsEqual(id, "") && AppUtils.objectsEqual(id.substring(0, 1), ".")) {
            if (id.trim().length() == 1) {
                // only one character decimal point
                id = "0";
            } else {
                id = Float.valueOf(Float.parseFloat(s.toString())).toString();
                m.setValueId(id);
                if (id.length() - occurrenceOfDot - 1 > 3) {

                    s.delete(occurrenceOfDot + 3, occurrenceOfDot + 4);
                }
            }
        }
        // A dot at index 0, or no dot at all (index -1), needs no trimming.
        if (occurrenceOfDot <= 0) {
            return;
        } else {
            if (id.length() - occurrenceOfDot - 1 > 2) {

                s.delete(occurrenceOfDot + 3, occurrenceOfDot + 3 + 1);
            }
        }
    }

    /**
     * Blank text becomes null and "." becomes "0". Whole numbers lose their decimals ("5.0" and
     * "007" both give "5" and "7"), and fractions use Double.toString ("2.50" gives "2.5"). Text
     * that is not a number throws NumberFormatException.
     */
    public String normalizeNumber(String id) {
        if (AppUtils.objectsEqual(id, "") || AppUtils.objectsEqual(id, null) || id.trim().length() <= 0) {
            return null;
        }
        if (AppUtils.objectsEqual(id, ".")) {
            return "0";
        }
        Double doubleVal = Double.parseDouble(id);
        // Whole values print through %d without a fraction; any other value uses Double's own
        // text.
        String formattedVal = (doubleVal == doubleVal.longValue())
                ? String.format("%d", doubleVal.longValue())
                : String.format("%s", doubleVal);

        // Input starting with a dot keeps Double's form even when the value is whole, so ".0"
        // gives "0.0" rather than "0".
        if (AppUtils.objectsEqual(id.substring(0, 1), ".")) {
            formattedVal = String.format("%s", doubleVal);
        }

        // Where Double.toString switches to exponent form, the input is returned unchanged.
        // Example: "10000000" parses to a double printed as "1.0E7", so "10000000" is returned as
        // typed.
        if (doubleVal.toString().toLowerCase().contains("e")) {
            return id;
        }

        return formattedVal;
    }

    /**
     * Consulted when a control id is not found in this adapter's sections: in action conditions
     * and for the filter values of dynamic option sources.
     */
    public interface ValueResolver {
        String resolveValue(String controlId);
    }

    public void setValueResolver(ValueResolver resolver) {
        this.valueResolver = resolver;
    }

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    public interface ControlChangeListener {
        void onControlChanged(Control m);
    }

    public void setChangeListener2(ControlChangeListener listener) {
        changeListener = listener;
    }

    public void setChangeListener(ControlChangeListener listener) {
        setChangeListener2(listener);
    }

    /**
     * Controls whose uniqId is -1 receive the current counter value before it is incremented. The
     * list is stored by reference, and a rebuild follows.
     */
    public void setControls(ArrayList controls) {
        for (Control control : (ArrayList<Control>) controls) {
            if (control.uniqId == -1) {
                control.uniqId = nextUniqId++;
            }
        }
        this.allControls = controls;
        rebuildItems();
    }

    /**
     * Stores the sections by reference and derives the flat top-level control list from them,
     * without nested json layout views. setControls already rebuilds, so the call below makes a
     * second rebuild.
     */
    public void setSections(ArrayList sections) {

        this.sections = sections;

        ArrayList controlsFromSections = new ArrayList();
        for (Section section : (ArrayList<Section>) sections) {
            if (section.controls == null) {
                continue;
            }
            for (Control item : section.controls) {
                controlsFromSections.add(item);
            }
        }
        setControls(controlsFromSections);

        rebuildItems();
    }

    /**
     * Only stores the flag; header dividers change when those rows are next bound.
     */
    public void setExpanded(boolean expanded) {
        sectionsExpanded = expanded;
    }

    public Section findSection(String sectionId) {
        for (Section section : (ArrayList<Section>) sections) {
            if (AppUtils.equalsOrBothEmpty(sectionId, section.id)) {
                return section;
            }
        }
        return null;
    }

    public Section getSection(String sectionId) {
        return findSection(sectionId);
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    /**
     * The reference is replaced on each rebuild, so callers should fetch it again after any show,
     * hide or removal.
     */
    public ArrayList getVisibleItems() {
        return visibleItems;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        this.recyclerView = null;
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    /**
     * Only visible rows are searched, so an error on a hidden control does not scroll. The first
     * visible row with a non-empty message is used.
     */
    public void scrollToFirstError() {
        for (int i = 0, size = visibleItems.size(); i < size; i++) {
            Control control = (Control) visibleItems.get(i);
            if (!TextUtils.isEmpty((String) errors.get(control.getId()))) {

                if (recyclerView != null) {
                    recyclerView.getLayoutManager().scrollToPosition(i);
                }

                break;
            }
        }
    }

    // find control and call the changeListener
    public void notifyControlUpdated(Control m) {
        // Suppression needs both conditions, so notifications from user input outside a bind pass
        // even when notifyEnabled is false.
        if (!notifyEnabled && binding) {
            return;
        }

        // The error entry is removed after the listener returns, but the row is not redrawn, so
        // its error stays on screen until the row is next bound. With no listener or a null
        // control, the errors map is left untouched.
        if (changeListener != null && m != null) {
            changeListener.onControlChanged(m);
            errors.remove(m.getId());
        }
    }

    /**
     * Removes a whole section when its id matches, otherwise the first top-level control with that
     * id in the section. Nested json layout views are not searched, and the flat control list from
     * setControls is not changed.
     */
    public boolean removeControl(String target) {
        for (int i = 0, size = sections.size(); i < size; i++) {
            Section section = (Section) sections.get(i);

            if (AppUtils.equalsOrBothEmpty(target, section.id)) {
                sections.remove(i);
                rebuildItems();
                return true;
            }

            ArrayList<Control> cs = section.controls;
            for (int j = 0, csSize = cs.size(); j < csSize; j++) {
                if (AppUtils.equalsOrBothEmpty(target, cs.get(j).getId())) {
                    cs.remove(j);
                    rebuildItems();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the section's controls with an empty list but does not rebuild, so callers need
     * applyChanges or rebuildItems before the rows disappear.
     */
    public boolean clearSectionControls(String target) {
        for (Section s : (ArrayList<Section>) sections) {
            if (AppUtils.equalsOrBothEmpty(target, s.id)) {
                s.controls = new ArrayList<Control>();
                return true;
            }
        }
        return false;
    }

    public boolean clearSection(String target) {
        return clearSectionControls(target);
    }

    /**
     * Reloads options for every top-level control with a dynamic source and redraws its row. The
     * options can become null when the filter value cannot be resolved, and sources that are only
     * active are not refreshed here.
     */
    public void refreshDynamicOptions() {
        for (Section s : (ArrayList<Section>) sections) {
            if (s.controls == null) {
                continue;
            }
            for (Control m : s.controls) {
                Source source = m.getSource();
                // The selected options are recomputed only when a values list exists, matching it
                // against the newly loaded options.
                if (source != null && source.isDynamic()) {
                    m.setOptions(loadOptions(m));
                    if(m.getValuesList() != null) {
                       m.setSelectedOptions(BbsSyncHelper.intersectOptions(m, m.getValuesList(), m.getOptions()));
                    }
                    notifyControlChanged(m.getId());
                }
            }
        }
    }

    // ************ TextWatcher / View OnFocus ********************

    public void attachTextWatcher(CustomTextInputLayout layout) {
        // One watcher, touch listener and focus listener per created view. Each callback finds its
        // control through the layout tag that every bind rewrites, since the holder is recycled
        // across controls.
        EditText editText = layout.getEditText();
        if (editText != null) {

            // Each view has its own handler, so cancelling a pending delayed commit in one field
            // does not affect another.
            Handler textChangedHandler = new Handler();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancels any pending delayed commit, so a fresh keystroke restarts the 100 ms
                    // wait.
                    textChangedHandler.removeCallbacksAndMessages(null);

                    Control control = findControl((String) layout.getTag(ResourceIds.tag_control_id));
                    // Numeric controls whose payload5 is "true" keep the cursor at the end while
                    // typing.
                    if ("true".equals(control.payload5)) {

                        editText.setSelection(editText.getText().length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The first change after a bind is the programmatic setText. It only consumes
                    // the flag and is not written back to the control or reported to the listener.
                    Boolean expectUpdate = (Boolean) layout.getTag(ResourceIds.tag_expect_update);
                    if (expectUpdate == null ? false : expectUpdate) {
                        layout.setTag(ResourceIds.tag_expect_update, false);

                    } else {
                        Control m = findControl((String) layout.getTag(ResourceIds.tag_control_id));

                        if ("true".equals(m.payload5)) {
                            trimDecimalInput(s, m);
                        }

                        Integer maxValue = m.getMaxlength();
                        if (maxValue == null) {
                            maxValue = 0;
                        } else {
                            maxValue = m.getMaxlength();
                        }

                        // When the text reaches exactly the max length, a length filter is added
                        // to the current filters unless one is already there.
                        if (maxValue > 0 && s.length() == maxValue) {
                            // Example: with a max length of 10 and a filter array holding only the
                            // max-value filter, reaching 10 characters appends LengthFilter(10),
                            // so further typing is capped.
                            InputFilter lengthFilter = new InputFilter.LengthFilter(maxValue);
                            InputFilter[] current = editText.getFilters();
                            boolean hasLengthFilter = false;
                            for (InputFilter f : current) {
                                if (f instanceof InputFilter.LengthFilter) {
                                    hasLengthFilter = true;
                                }
                            }
                            if (!hasLengthFilter) {
                                InputFilter[] filters = Arrays.copyOf(current, current.length + 1);
                                filters[current.length] = lengthFilter;
                                editText.setFilters(filters);
                            }
                        }

                        // The commit runs 100 ms after the last edit. It reads s, the live
                        // Editable, so it sees the text as it is when the timer fires and not when
                        // it was posted.
                        textChangedHandler.removeCallbacksAndMessages(null);
                        // add some delay which finish when use stops typing
                        textChangedHandler.postDelayed(() -> {
                            Control control = findControl((String) layout.getTag(ResourceIds.tag_control_id));
                            // Whitespace-only text is stored as null, so it counts as empty.
                            boolean hasText = s.toString().trim().length() > 0;
                            if (control != null) {
                                control.setValueId(hasText ? s.toString() : null);
                            }
                            // The error display is cleared only once real text exists; clearing
                            // the field keeps or waits for its error.
                            if (hasText) {
                                layout.setError(null);
                                layout.setErrorEnabled(false);

                                Typeface tf = Typeface.createFromAsset(
                                        AppContextHolder.getInstance().getContext().getAssets(),
                                        "fonts/gilroy-regular.otf");
                                if (control != null && control.helperText != null) {
                                    TextView helperText = (TextView) layout.findViewById(ResourceIds.helper_text);
                                    if (helperText != null) {
                                        helperText.setText(control.helperText);
                                        helperText.setTypeface(tf);
                                        helperText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // A control that could not be found passes null here, which
                            // notifyControlUpdated ignores.
                            notifyControlUpdated(control);
                        }, 100L);
                    }
                }
            });

            editText.setOnTouchListener((v, event) -> onRecyclerTouch(v, event));

            // notify upon focus change
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Acts only when a numeric control (payload5 "true") loses focus: "." counts as 0,
                // the hours-per-week control gets a dialog above 168, and the value is normalized
                // through normalizeNumber. The row is then redrawn so the field shows the
                // normalized text.
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Control m = findControl((String) layout.getTag(ResourceIds.tag_control_id));
                    String currentValue = m.getValueId();

                    if ("true".equals(m.payload5) && hasFocus == false) {
                        // number normalization. Handle leading dot for numbers

                        if (!AppUtils.objectsEqual(currentValue, "")
                                && !AppUtils.objectsEqual(currentValue, null)
                                && currentValue.trim().length() > 0) {
                            String id = currentValue;

                            if (id.equals(".")) {
                                id = "0";
                            }
                            // Double.parseDouble throws for non-numeric text, so this check
                            // assumes the numeric input type kept the value numeric.
                            if (m.getId().equals("HOURS_WORKED_PER_WEEK") && Double.parseDouble(id) > 168.0) {
                                showInvalidDialog(m);
                            }

                            m.setValue(normalizeNumber(m.getValue()));
                        }
                        notifyControlChanged(m.getId());
                    }
                }
            });
        }
    }

    /**
     * The same payload-to-keyboard mapping as in the text input binders, used by the single-select
     * and filterable fields.
     */
    private int inputTypeFor(Control c) {

        int inputType = InputType.TYPE_CLASS_TEXT;

        if ("password".equals(c.payload)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if ("number".equals(c.payload)) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if ("number_decimal".equals(c.payload)) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (String.valueOf("number_decimal_withoutSigned").equals(c.payload)) {
            inputType = InputType.TYPE_CLASS_NUMBER;
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        return inputType;
    }

    /**
     * Accepts an edit only if the resulting text matches digits with at most two decimals and its
     * numeric value is at most maxValue. Example with maxValue 100: typing "1" after "10" gives
     * "101" and is rejected, and "12.345" fails the pattern.
     */
    private InputFilter maxValueFilter(Integer maxValue) {
        // A new filter object is made per call, holding maxValue for the field it is set on.
        return new InputFilter() {
            int maxlen = 100;
            int decimalDigitsLen = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                //Get the old value of the field(with the new value)
                StringBuilder oldString = new StringBuilder(dest);

                //Get the value of the text to add.
                CharSequence textToAdd = source.subSequence(start, end);
                String text = textToAdd.toString();

                //Add the new text in the of the old text String
                oldString.replace(dstart, dend, text);

                double inputField = 0;
                try {
                    // Text that is not a number, such as "." or "", leaves inputField at
                    // 0, so only the pattern decides for it.
                    inputField = Double.parseDouble(String.valueOf(oldString.toString()));
                } catch (NumberFormatException nfe) {
                }

                // The pattern allows optional digits, then an optional dot with at most two
                // digits, so "", ".", "5." and ".25" pass while "-1" and "1.234" fail.
                if (inputField > maxValue //check the value
                        || !oldString.toString().matches("(([0-9]{1})([0-9]{0,})?)?(\\.[0-9]{0,2})?")) {
                    // For a rejected deletion (empty source), returning the removed text puts it
                    // back. Example: with maxValue 100, deleting "." from "1.50" would give 150,
                    // so the dot is restored. A rejected insertion is dropped.
                    if (source.length() == 0) {
                        return dest.subSequence(dstart, dend);
                    } else {
                        return "";
                    }
                }

                return null; //All is ok -> return:
            }
        };
    }
}
