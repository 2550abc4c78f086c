/*
 * Drives one observation entity through a JSON-built form. onViewCreated restores a cached copy,
 * builds and translates the sections, copies the entity into the controls, applies a pending
 * observer-picker result and fills the behaviour rows. onControlChanged writes each edit back onto
 * the entity and sets modified, which shows Save; saveObservation validates, gathers the behaviour
 * rows and person lists, and writes them through BBSManager. Both broadcast receivers are
 * registered only between onResume and onPause, and onPause caches an edited entity under
 * bbs_detail_screen so a recreated form can resume it.
 */
package app.bbs.detail;

import app.res2.ColorIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.LabelManager;
import app.core.ObjectCache;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import com.quarivo.mobilepro.data.bbs.BBSBehaviorEntity;
import com.quarivo.mobilepro.data.bbs.BBSEntity;
import com.quarivo.mobilepro.data.bbs.BBSWorkAreaBehaviorsEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MultiSelectFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * The observation form of module 21 (peer-to-peer when ObservationTypeId is 1000, group when it
 * is 1001). The header controls come from the raw form bbsDetailForm; the behaviours section holds
 * one bbsbehaviorcomponent control per behaviour, filled from the stored behaviours or, for a new
 * work area, from the work area's behaviour list. Save writes the observation, its behaviours,
 * observers and individuals observed locally and queues them in the outbox (BBSManager).
 */
public class BBSDetailFragment extends JsonFormFragment {

    /**
     * If the form has no section with this id, loadBehaviorControls and collectBehaviors do
     * nothing and the save writes no behaviours.
     */
    private static final String SECTION_BEHAVIORS = "SECTION_BEHAVIORS";

    /**
     * Must be set before the view is created, because onViewCreated leaves the screen at once when
     * it is null; edits are written onto it in place.
     */
    public BBSEntity observation;
    /**
     * Stored behaviours of the observation (BBSBehaviorEntity), loaded by the caller.
     */
    public ArrayList behaviours;
    /**
     * The work area whose behaviours are in behaviours; choosing another work area replaces them
     * with that area's behaviour list.
     */
    public Long zeroId;
    /**
     * After a save the screen returns to the BBS landing instead of the previous screen.
     */
    public boolean returnToList;
    /**
     * On tablets the cached screen state is not restored.
     */
    public boolean skipTabletRestore;
    /**
     * The observed type defaults of the module settings are applied (a new report); otherwise the
     * stored observed type is kept.
     */
    public boolean observedTypeChanging;
    public boolean isTabletLayout;

    /**
     * True for an unsaved observation or for a saved one whose CanUpdate is true; it decides
     * whether controls are enabled and whether Save can appear.
     */
    private boolean canEdit;
    /**
     * The observer picker is open; its choice is taken when the form shows again.
     */
    private boolean pickerOpen;

    // A multi-select of the form (the observers) asks for the picker screen.
    private final BroadcastReceiver dropdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MultiSelectFragment picker = new MultiSelectFragment();
            picker.enableBackArrow = true;
            // The requesting control's id goes to the picker; when the form is built again,
            // onViewCreated reads the choice from MainActivity's getMultiSelectControlId and
            // getMultiSelectValues.
            picker.listType = intent.getStringExtra("CONTROL_ID");
            picker.filteredItems = intent.getParcelableArrayListExtra("GetOptions");
            picker.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS");
            picker.title = intent.getStringExtra("hint");
            // the form is built again when the picker closes: what was typed in the behaviours goes into them first
            collectBehaviors();
            // Marks that this form opened the picker, so onViewCreated applies a picker result
            // only after such a round trip.
            pickerOpen = true;
            replaceFragment(picker, "com.quarivo.app.multiselectpicker", true);
        }
    };

    // The server Id of a new observation arrives after upload; the open form takes it over.
    private final BroadcastReceiver idAssignedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only Id is copied from the stored row, found by the local EntityId, so edits still
            // open in the form are kept.
            if (observation != null && observation.EntityId != null) {
                BBSEntity stored = BBSManager.getInstance().findByEntityId(observation.EntityId);
                if (stored != null) {
                    observation.Id = stored.Id;
                }
            }
        }
    };

    private void updateTitleBar() {
        // ObservationTypeId 1001 gives the group title; any other value, null included, gives the
        // peer-to-peer title.
        String title = AppUtils.objectsEqual(observation.ObservationTypeId, 1001L)
                ? LabelManager.getInstance().getLabel("lblReportObservationGroup", 21)
                : LabelManager.getInstance().getLabel("lblReportObservationPeerToPeer", 21);
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", title);
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Turns users into the string ids the list controls hold, skipping users without an id; a null
     * list gives an empty one.
     */
    private static ArrayList<String> idsOf(ArrayList<UserByPermissionEntity> users) {
        ArrayList<String> ids = new ArrayList<>();
        if (users != null) {
            for (UserByPermissionEntity user : users) {
                if (user.getId() != null) ids.add(String.valueOf(user.getId()));
            }
        }
        return ids;
    }

    /**
     * One behaviour control; its Bundle carries the values the BBSBehaviorComponent binds and
     * writes back, plus the behaviour's identity for the save.
     */
    private Control createBehaviorControl(String controlId, BBSBehaviorEntity behavior) {
        Control control = new Control();
        control.setId(controlId);
        control.setControlName(Control.BBSBEHAVIOREDITCOMPONENT);
        // Follows canEdit, so the behaviour rows of a read-only observation are shown but cannot
        // be changed.
        control.setEnabled(canEdit);
        Bundle data = new Bundle();
        control.setData(data);
        // The entity itself travels in the Bundle so collectBehaviors can recover it and write the
        // edited values onto it.
        data.putParcelable("Behavior", behavior);
        data.putString("Description", behavior.Description);
        // A null count is stored as 0 because a Bundle long cannot be null; Risk and NA are
        // treated the same way.
        data.putLong("Safe", behavior.Safe == null ? 0 : behavior.Safe);
        data.putLong("Risk", behavior.Risk == null ? 0 : behavior.Risk);
        data.putLong("NA", behavior.NA == null ? 0 : behavior.NA);
        data.putString("Comments", behavior.Comments);
        data.putBoolean("FeedBackGiven", Boolean.TRUE.equals(behavior.FeedbackGiven));
        data.putBoolean("HideNAColumn", Boolean.TRUE.equals(behavior.HideNAColumn));
        data.putBoolean("CommentRequired", Boolean.TRUE.equals(behavior.CommentRequired));
        return control;
    }

    /**
     * Fills the behaviours section: the stored behaviours while the work area is zeroId, else the
     * behaviours of the chosen work area, each starting at 0.
     */
    private void loadBehaviorControls() {
        Section section = adapter.findSection(SECTION_BEHAVIORS);
        if (section == null) return;
        // The section's controls are replaced, never appended, so switching work areas never mixes
        // rows of two areas.
        section.controls = new ArrayList<>();
        ArrayList<BBSBehaviorEntity> list = new ArrayList<>();
        // Stored rows are used only while zeroId equals the current work area. Example: a report
        // opened on area 5 with zeroId 5 shows its stored counts; choosing area 7 loads area 7's
        // list and moves zeroId to 7; choosing area 5 again loads a fresh list of zeros, so the
        // old counts are not restored.
        if (behaviours != null && zeroId != null && AppUtils.objectsEqual(zeroId, observation.WorkAreaId)) {
            for (Object item : behaviours) {
                // behaviours is an untyped list, so anything that is not a BBSBehaviorEntity is
                // skipped.
                if (item instanceof BBSBehaviorEntity) list.add((BBSBehaviorEntity) item);
            }
        } else {
            // Each item is cast to BBSWorkAreaBehaviorsEntity; any other type throws
            // ClassCastException.
            for (Object item : BBSManager.getInstance().listWorkAreaBehaviors(observation.WorkAreaId)) {
                BBSWorkAreaBehaviorsEntity areaBehavior = (BBSWorkAreaBehaviorsEntity) item;
                BBSBehaviorEntity behavior = new BBSBehaviorEntity();
                behavior.Id = areaBehavior.Id;
                behavior.Description = areaBehavior.Description;
                behavior.ClassificationName = areaBehavior.Classification;
                behavior.Safe = 0L;
                behavior.Risk = 0L;
                behavior.NA = 0L;
                behavior.FeedbackGiven = false;
                behavior.AtRiskFixedOnTheSpot = 0L;
                list.add(behavior);
            }
            // Remembered so the next call, such as the rebuild in onViewCreated after the picker,
            // reuses these entities instead of resetting them to zero.
            behaviours = list;
            zeroId = observation.WorkAreaId;
        }
        for (int i = 0; i < list.size(); i++) {
            // Row ids follow list position (BEHAVIOR_0, BEHAVIOR_1, and so on) and fall into the
            // default branch of onControlChanged.
            section.controls.add(createBehaviorControl("BEHAVIOR_" + i, list.get(i)));
        }
        adapter.setSections(adapter.getSections());
    }

    private void populateControls() {
        updateLongControl("OBSERVATION_TYPE", observation.ObservationTypeId);
        updateDateControl("OBSERVATION_DATE", observation.ObservationDate);
        updateLongControl("WORK_AREA", observation.WorkAreaId);
        updateLongControl("DEPARTMENT", observation.DepartmentId);
        updateLongControl("SHIFT", observation.ShiftId);
        updateLongControl("OBSERVERED_TYPE", observation.ObservedTypeId);
        updateStringControl("COMMENTS", observation.Comments);

        // A saved observation reads its people back from the database by EntityId; an unsaved one
        // uses the lists on the entity, which saveObservation fills.
        ArrayList<UserByPermissionEntity> observers = observation.Saved
                ? BBSManager.getInstance().listUsersByObservation(observation.EntityId) : observation.Observers;
        // Only one of the two observer controls carries values, chosen by ObserverIsEmployee, and
        // the other one is hidden just below.
        updateListControl(Boolean.TRUE.equals(observation.ObserverIsEmployee) ? "OBSERVER_EMPLOYEE" : "OBSERVER", idsOf(observers));
        ArrayList<UserByPermissionEntity> individuals = observation.Saved
                ? BBSManager.getInstance().listIndividualsByObservation(observation.EntityId) : observation.IndividualsObserved;
        // An ObservedTypeId of 1001 uses the individual description control; any other value uses
        // the plain one.
        updateListControl(AppUtils.objectsEqual(observation.ObservedTypeId, 1001L) ? "OBSERVED_INDIVIDUAL_DESCRIPTION" : "OBSERVED_DESCRIPTION", idsOf(individuals));

        ArrayList<String> hide = new ArrayList<>();
        hide.add(Boolean.TRUE.equals(observation.ObserverIsEmployee) ? "OBSERVER" : "OBSERVER_EMPLOYEE");
        adapter.hideControls(hide);

        BBSManager.getInstance().applyShiftVisibility(adapter, observation, "SHIFT");
        BBSManager.getInstance().applyObservedTypeVisibility(adapter, observation,
                adapter.findControl("OBSERVED_DESCRIPTION"),
                adapter.findControl("OBSERVED_INDIVIDUAL_DESCRIPTION"), !observedTypeChanging);
    }

    /**
     * A required control counts as empty when both its single value and its value list are empty;
     * hidden controls are never checked. Every empty one gets an error mark, and true is returned
     * only when none is found.
     */
    private boolean validateRequired() {
        boolean valid = true;
        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            if (section.controls == null) continue;
            for (Control control : section.controls) {
                if (control.getRequired() && !control.getHidden()) {
                    String val = control.getValueId();
                    ArrayList vals = control.getValuesList();
                    if ((val == null || val.length() == 0) && (vals == null || vals.isEmpty())) {
                        adapter.errors.put(control.getId(), requiredMessage);
                        int index = adapter.notifyControlChanged(control.getId());
                        // valid is still true only for the first failing control, so the list
                        // scrolls to the first error in form order; an index below 0 means the
                        // adapter did not find it and nothing scrolls.
                        if (valid && index >= 0) layoutManager.scrollToPosition(index);
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Writes each row's Bundle values onto its entity, links the entity to the observation, and
     * recomputes the totals from Safe and Risk only, leaving NA out. Example: safe 3 and risk 1
     * give a total of 4 and 300 / 4 = 75 percent; safe 1 and risk 2 give 100 / 3 = 33 by integer
     * division; no counts give 0 instead of dividing by zero.
     */
    private ArrayList<BBSBehaviorEntity> collectBehaviors() {
        ArrayList<BBSBehaviorEntity> result = new ArrayList<>();
        Section section = adapter.findSection(SECTION_BEHAVIORS);
        if (section == null || section.controls == null) return result;
        long safe = 0, risk = 0;
        for (Control control : section.controls) {
            Bundle data = control.getData();
            BBSBehaviorEntity behavior = data.getParcelable("Behavior");
            // A control without an entity under Behavior is skipped, so it is neither saved nor
            // counted.
            if (behavior == null) continue;
            behavior.ObservationEntityId = observation.EntityId;
            behavior.ObservationId = observation.Id;
            behavior.Safe = data.getLong("Safe");
            behavior.Risk = data.getLong("Risk");
            behavior.NA = data.getLong("NA");
            behavior.Comments = data.getString("Comments");
            behavior.FeedbackGiven = data.getBoolean("FeedBackGiven");
            behavior.HideNAColumn = data.getBoolean("HideNAColumn");
            behavior.CommentRequired = data.getBoolean("CommentRequired");
            safe += behavior.Safe;
            risk += behavior.Risk;
            result.add(behavior);
        }
        observation.TotalObservations = safe + risk;
        observation.SafePercentage = (safe + risk) == 0 ? 0L : (safe * 100) / (safe + risk);
        return result;
    }

    private void saveObservation() {
        // The error marks are already on the form, so nothing is written.
        if (!validateRequired()) return;

        BBSManager manager = BBSManager.getInstance();
        // Collected first so TotalObservations and SafePercentage are set on the observation
        // before it is written.
        ArrayList<BBSBehaviorEntity> behaviorList = collectBehaviors();
        Control observerControl = adapter.findControl(Boolean.TRUE.equals(observation.ObserverIsEmployee) ? "OBSERVER_EMPLOYEE" : "OBSERVER");
        ArrayList<UserByPermissionEntity> observers = manager.buildObserverEntities(
                observerControl == null ? null : observerControl.getValuesList(), observation.EntityId);
        Control observedControl = adapter.findControl(AppUtils.objectsEqual(observation.ObservedTypeId, 1001L)
                ? "OBSERVED_INDIVIDUAL_DESCRIPTION" : "OBSERVED_DESCRIPTION");
        ArrayList<UserByPermissionEntity> individuals = manager.buildIndividualEntities(
                observedControl == null || observedControl.getHidden() ? null : observedControl.getValuesList(), observation.EntityId);
        observation.Observers = observers;
        observation.IndividualsObserved = individuals;

        // Rows of an earlier save are replaced by the ones written now.
        if (observation.Saved) {
            manager.deleteObservers(observation.EntityId);
            manager.deleteIndividualsObserved(observation.EntityId);
        }
        // Saved and modified change only on success; after a failure the form stays open with its
        // edits and a toast asks to try again.
        if (manager.saveObservation(observation, behaviorList, observers, individuals)) {
            observation.Saved = true;
            modified = false;
            // The cached copy is dropped so that opening the form again does not restore the
            // pre-save edits.
            ObjectCache.getInstance().remove("bbs_detail_screen");
            Intent intent = new Intent("com.quarivo.bbsentity.notification.listupdated");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            // returnToList goes back to the BBS landing screen; otherwise the previous screen is
            // shown.
            if (returnToList) {
                navigateBack("bbs.landing.fragment");
            } else {
                goBackStack();
            }
        } else {
            Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblTryAgain", 9), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onControlChanged(Control control) {
        String value = control.getValueId();
        switch (control.getId()) {
            case "OBSERVATION_DATE":
                // The date control holds milliseconds, and only a change of day counts: moving the
                // time within the same day does not mark the form modified.
                Date date = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.isSameDay(date, observation.ObservationDate)) {
                    observation.ObservationDate = date;
                    modified = true;
                }
                break;
            case "WORK_AREA":
                Long workArea = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(workArea, observation.WorkAreaId)) {
                    observation.WorkAreaId = workArea;
                    // The rows are rebuilt for the new area, which discards any counts typed for
                    // the old one.
                    loadBehaviorControls();
                    modified = true;
                }
                break;
            case "DEPARTMENT":
                Long department = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(department, observation.DepartmentId)) {
                    observation.DepartmentId = department;
                    modified = true;
                }
                break;
            case "SHIFT":
                Long shift = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(shift, observation.ShiftId)) {
                    observation.ShiftId = shift;
                    modified = true;
                }
                break;
            case "OBSERVERED_TYPE":
                Long observedType = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(observedType, observation.ObservedTypeId)) {
                    observation.ObservedTypeId = observedType;
                    // Passes true here, while populateControls passes true only when
                    // observedTypeChanging is false.
                    BBSManager.getInstance().applyObservedTypeVisibility(adapter, observation,
                            adapter.findControl("OBSERVED_DESCRIPTION"),
                            adapter.findControl("OBSERVED_INDIVIDUAL_DESCRIPTION"), true);
                    modified = true;
                }
                break;
            case "COMMENTS":
                // Null and empty count as equal, so clearing an already empty comment does not
                // mark the form modified.
                if (!AppUtils.equalsOrBothEmpty(value, observation.Comments)) {
                    observation.Comments = value;
                    modified = true;
                }
                break;
            default:
                // Observers, individuals observed and behaviour rows are read at save time.
                modified = true;
        }
        // Every change refreshes the menu, so onPrepareOptionsMenu can show Save now that modified
        // may be true.
        isEnableBackArrow = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (observation == null) {
            goBackStack();
            return;
        }
        // The filter screen stores a marker string under the same key; only an observation is
        // restored.
        Object cached = ObjectCache.getInstance().get("bbs_detail_screen");
        // A cached observation replaces the passed one unless skipTabletRestore is set on a
        // tablet; checkifDeviceIsTablet is called only when the flag is set.
        if (cached instanceof BBSEntity && !(skipTabletRestore && checkifDeviceIsTablet())) {
            observation = (BBSEntity) cached;
        }
        // Computed after the restore, so edit rights follow the entity actually shown.
        canEdit = !observation.Saved || Boolean.TRUE.equals(observation.CanUpdate);

        // The form is read from the raw JSON on every view creation, so any earlier control state
        // exists only on the observation entity.
        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.bbsDetailForm)));
        adapter.setExpanded(false);
        adapter.setSections(formHolder.form.sections);
        ControlTranslator.translateSections(adapter.getSections(), 21);
        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            if (section.controls == null) continue;
            for (Control control : section.controls) {
                // The observation type is never editable; every other control follows canEdit.
                control.setEnabled(canEdit && !"OBSERVATION_TYPE".equals(control.getId()));
            }
        }
        // The entity's values go in first, so the picker choice applied next wins over the stored
        // observers.
        populateControls();
        MainActivity main = (MainActivity) getActivity();
        // The host must be MainActivity; the cast throws for any other activity.
        if (pickerOpen && main.getMultiSelectControlId() != null) {
            pickerOpen = false;
            updateListControl(main.getMultiSelectControlId(), main.getMultiSelectValues());
            modified = true;
        }
        loadBehaviorControls();

        setHasOptionsMenu(true);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorBackground));
        enableBackArrow = true;
        updateTitleBar();
        Log.v("BBSDetailFragment", "observation " + observation.EntityId + " type " + observation.ObservationTypeId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.actionSave) {
            saveObservation();
            return true;
        } else if (item.getItemId() == android.R.id.home && modified) {
            checkCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(ResourceIds.actionSave);
        if (item == null) return;
        StyledTypefaceSpan typefaceSpan = new StyledTypefaceSpan("", regularType);
        SpannableString title = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
        title.setSpan(typefaceSpan, 0, title.length(), 0);
        item.setTitle(title);
        // Save is shown only when there are changes and the user may edit.
        item.setVisible(modified && canEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers act only while the form is resumed and are removed in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(idAssignedReceiver,
                new IntentFilter("com.quarivo.bbsentity.notification.bbsidassigned"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dropdownReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(idAssignedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dropdownReceiver);
        // An edited observation is cached so that onViewCreated can restore it when the form is
        // created again.
        if (observation != null && modified) {
            ObjectCache.getInstance().put("bbs_detail_screen", observation);
        }
    }
}
