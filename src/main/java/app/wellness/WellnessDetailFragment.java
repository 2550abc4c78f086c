/*
 * Shows one wellness check as a form and saves it. The form is built by parsing a raw JSON form
 * definition into a ControlAdapter2 and filling it from the WellnessEntity. Each edit comes back
 * through onControlChanged, which copies scalar values into the entity and sets the modified flag.
 * The three multi-select lists are copied only in onPause and saveWellness. Picker round trips
 * rely on shared state: onPause caches the entity in ObjectCache under "wellness_detail_screen",
 * the picker's result is held by MainActivity, and onResume and onCreateView read both back.
 * Saving validates, hands the entity and the three lists to WellnessManager, leaves the screen and
 * broadcasts a count update.
 */
package app.wellness;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;

import app.wellness2.WellnessManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quarivo.mobilepro.data.wellness.WellnessEntity;
import com.quarivo.mobilepro.data.wellness.WellnessLookupEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MultiSelectFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registered as the adapter's change listener in onCreateView, so every control edit is routed to
 * onControlChanged.
 */
public class WellnessDetailFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {

    /**
     * Must be set before onCreateView runs, otherwise the view goes back at once. When returning
     * from a picker it is replaced by the copy cached in ObjectCache.
     */
    public WellnessEntity wellness;
    /**
     * Chooses the Home handling in onOptionsItemSelected: false goes to the wellness landing
     * fragment tag, true uses checkCancel or the superclass handler.
     */
    public boolean cancelOnBack = false;

    /**
     * Set in onCreateView and used there to enable controls; onPrepareOptionsMenu also needs it
     * before the Save item can show.
     */
    private boolean canEdit;

    /**
     * When true, saveWellness adds the WELLNESS_SAVED extra and sets MainActivity's navigation
     * target. In some paths setupPreviousReportedControl then offers all previously reported
     * options instead of those that exclude this WellnessId.
     */
    protected boolean manageMode;

    //Receiver implemented to reset previous reported wellness field
    private BroadcastReceiver previouslyReportedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives broadcasts only between onResume and onPause, where it is registered and
            // unregistered. It rebuilds the previously reported control when the manager announces
            // new data, for example after downloadPreviouslyReported.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.previouslyreportedwellnesschecksupdated")) {
                Log.v("WellnessDetailFragment", "setup PREVIOUS_REPORTED_WELLNESS_CHECK");
                setupPreviousReportedControl();
            }

        }
    };

    /**
     * Opens a MultiSelectFragment for a multi-select control. The picker's result is not returned
     * here; MainActivity holds it, and restoreSelectedValues reads it in onResume.
     */
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                String type = intent.getStringExtra("Dropdown");
                // Only the value "Dropdown" opens a picker; any other value of that extra falls
                // through and does nothing.
                switch (type) {
                    case "Dropdown":
                        MultiSelectFragment fragment = new MultiSelectFragment();
                        ArrayList<String> selectedIds = new ArrayList<>();
                        ArrayList filteredItems = intent.getParcelableArrayListExtra("GetOptions");
                        fragment.enableBackArrow = true;
                        // The requesting control's id, option list, current selection and hint are
                        // passed to the picker, which builds its list and title from them.
                        fragment.listType = intent.getStringExtra("CONTROL_ID");
                        fragment.filteredItems = filteredItems;
                        fragment.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS");
                        fragment.title = intent.getStringExtra("hint");

                        // Both branches use the same tag. Tablets go through replaceFragmentWithToolbar and
                        // other devices through replaceFragment.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(fragment, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            replaceFragment(fragment, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };

    /**
     * Runs from onResume, and only when onPause has already cached the entity. For each of the
     * three multi-select controls: if MainActivity's selected control id names it, the picked
     * values go into both the control and the entity and modified is set. Otherwise the entity's
     * own list is put back into the control. Example: after picking two body parts,
     * DESCRIBE_BODY_PART_OF_CONCERN gets those two ids and Save can appear, while the other two
     * controls are restored from the entity.
     */
    private void restoreSelectedValues() {
        if (ObjectCache.getInstance().contains("wellness_detail_screen")) {
            if (((MainActivity) getActivity()).getSelectedControlId() != null
                    && ((MainActivity) getActivity()).getSelectedControlId().equals("PREVIOUS_REPORTED_WELLNESS_CHECK")) {
                // This control takes its list through setValuesList directly; the other two go
                // through setListValue.
                adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").setValuesList(((MainActivity) getActivity()).getSelectedValues());
                wellness.PreviousReportedWellneddCheck = ((MainActivity) getActivity()).getSelectedValues();
                modified = true;
            } else {
                adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").setValuesList(wellness.PreviousReportedWellneddCheck);
            }
        }
        if (ObjectCache.getInstance().contains("wellness_detail_screen")) {
            if (((MainActivity) getActivity()).getSelectedControlId() != null
                    && ((MainActivity) getActivity()).getSelectedControlId().equals("ACTION_TAKEN")) {
                setListValue("ACTION_TAKEN", ((MainActivity) getActivity()).getSelectedValues());
                wellness.ActionTakenUsers = ((MainActivity) getActivity()).getSelectedValues();
                modified = true;
            } else {
                setListValue("ACTION_TAKEN", wellness.ActionTakenUsers);
            }
        }
        if (ObjectCache.getInstance().contains("wellness_detail_screen")) {
            if (((MainActivity) getActivity()).getSelectedControlId() != null
                    && ((MainActivity) getActivity()).getSelectedControlId().equals("DESCRIBE_BODY_PART_OF_CONCERN")) {
                setListValue("DESCRIBE_BODY_PART_OF_CONCERN", ((MainActivity) getActivity()).getSelectedValues());
                wellness.DescribeBodyPartsofConcern = ((MainActivity) getActivity()).getSelectedValues();
                modified = true;
            } else {
                setListValue("DESCRIBE_BODY_PART_OF_CONCERN", wellness.DescribeBodyPartsofConcern);
            }
        }
    }

    /**
     * Stops without saving if any rule in validateForm fails. The three child lists are built from
     * the controls' current value lists, not from the entity's list fields, so they reflect what
     * is on screen.
     */
    private void saveWellness() {
        if (!validateForm()) {
            return;
        }
        WellnessManager manager = WellnessManager.getInstance();
        manager.saveWellnessCheck(wellness,
                manager.buildActionsTaken(adapter.findControlById("ACTION_TAKEN").getValuesList(), wellness),
                manager.buildBodyParts(adapter.findControlById("DESCRIBE_BODY_PART_OF_CONCERN").getValuesList(), wellness),
                manager.buildPreviouslyReported(adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").getValuesList(), wellness));
        // After the save call, it shows the saved toast, pops back, then broadcasts the left-pane
        // count update.
        Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
        goBackStack();
        final Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
        if (manageMode) {
            intent.putExtra("WELLNESS_SAVED", "true");
            ((MainActivity) getActivity()).setLmsNavigationTarget("ManageWellness");
        }
        // Uses the context held by AppContextHolder rather than the fragment's activity.
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

    }

    /**
     * Checks every required control that is not hidden, without stopping at the first failure.
     * Each failing control gets an error entry and a refresh, and the list ends up scrolled to the
     * last failing one. Returns false if any check failed.
     */
    private boolean validateForm() {
        boolean validated = true;
        //Assessment date should not be greater than current date
        for (Control control : (ArrayList<Control>) adapter.getControls()) {
            if (control.getRequired() && !control.getHidden()) {
                String id = control.getId();
                // A control counts as empty only when it has no non-empty valueId and no non-empty
                // values list. For example, a multi-select with one selected id and a null valueId
                // passes.
                if (!((control.getValueId() != null) && (control.getValueId().length() > 0))
                        && (control.getValuesList() == null || control.getValuesList().size() == 0)) {
                    Log.v("WellnessDetailFragment", "Required" + id);
                    adapter.errors.put(id, requiredMessage);
                    int position = adapter.notifyControlChangedById(id);
                    layoutManager.scrollToPosition(position);
                    validated = false;
                }
                // The date rules sit inside the required and visible check, so they only apply to
                // date controls that are required and shown.
                switch (id) {
                    case "ASSESSMENT_DATE":
                        // Both sides are truncated to the day, so a time later today passes; only
                        // a later calendar day fails.
                        if (wellness.AssessmentDate != null && AppUtils.truncateToDay(wellness.AssessmentDate).after(AppUtils.truncateToDay(new Date()))) {
                            adapter.errors.put(id, LabelManager.getInstance().getLabel("lblAssessmentDateShouldNotBeFutureDate", 27));
                            layoutManager.scrollToPosition(adapter.notifyControlChangedById(id));
                            validated = false;
                        }
                        break;
                    case "FOLLOW_UP_DATE":

                        // The follow-up rule applies only when HealthCareStatusId equals 1000L;
                        // for any other status the case is skipped.
                        if (!AppUtils.objectsEqual(1000L, wellness.HealthCareStatusId)) {
                            break;
                        }
                        // Fails when no follow-up date is set, or when the assessment day falls
                        // after the follow-up day. For example, assessment on the 10th with
                        // follow-up on the 9th fails, and both on the 10th passes.
                        if ((wellness.FollowupDate == null) || (wellness.AssessmentDate != null && AppUtils.truncateToDay(wellness.AssessmentDate).after(AppUtils.truncateToDay(wellness.FollowupDate)))) {
                            adapter.errors.put(id, LabelManager.getInstance().getLabel("lblFollowUpDateShouldNotBeLessThanAssessmentDate", 27));
                            layoutManager.scrollToPosition(adapter.notifyControlChangedById(id));
                            validated = false;
                        }
                        break;
                }
            }
        }

        return validated;
    }

    /**
     * Copies the entity into the controls. Ids and booleans are converted to strings through
     * AppUtils.
     */
    private void populateFields() {
        // Assign values to the controls using values from the model
        setStringValue("WELLNESS_ID", wellness.WellnessId);
        if (wellness.AssessmentDate != null) {
            // Saved records show the assessment at the start of its day; unsaved ones keep the
            // exact millisecond value.
            if (wellness.Saved) {
                setStringValue("ASSESSMENT_DATE", AppUtils.longToString(AppUtils.getStartOfDayMillis(wellness.AssessmentDate)));
            } else {
                setStringValue("ASSESSMENT_DATE", AppUtils.longToString(wellness.AssessmentDate.getTime()));
            }
        }

        if(wellness.Saved) {
            //set selected value of employees
            Control employeeControl = adapter.findControlById("EMPLOYEE_NAME");
            //setting employee id and name for the saved object
           setLongValue("EMPLOYEE_NAME", this.wellness.EmployeeId);
            adapter.notifyControlChangedById(employeeControl.getId());
        }else {
            // For an unsaved record the employee is restored only when returning with a cached
            // entity, and its options are replaced with the unreported-employee list from
            // WellnessManager.
            if(ObjectCache.getInstance().contains("wellness_detail_screen")) {
                setStringValue("EMPLOYEE_NAME", AppUtils.longToString(wellness.EmployeeId));
            }
            Control employeeControl = adapter.findControlById("EMPLOYEE_NAME");
            // set unreported employees options
            ArrayList empOptions = WellnessManager.getInstance().getUnreportedEmployeeOptions(WellnessLookupEntity.WELLNESS_LOOKUP_EMPLOYEES);
            employeeControl.setOptions(empOptions);
            adapter.notifyControlChangedById(employeeControl.getId());
        }

        setStringValue("EMPLOYEE_DEPARTMENT", AppUtils.longToString(wellness.DepartmentId));
        setStringValue("EMPLOYEE_SHIFT", AppUtils.longToString(wellness.ShiftId));
        setStringValue("SUPERVISOR_NAME", AppUtils.longToString(wellness.SupervisorId));
        setStringValue("EMPLOYEE_PRESENT", AppUtils.booleanToYesNo(wellness.EmployeePresent));
        setStringValue("WHY_EMPLOYEE_ABSENT", AppUtils.longToString(wellness.WhyEmployeeAbsentId));
        setStringValue("EMPLOYEE_ABSENT_REASON_DETAILS", wellness.EmployeeAbsentReasonDetails);
        setStringValue("HEALTH_CONCERN", AppUtils.longToString(wellness.HealthConcernId));
        // Body parts and actions taken are loaded from WellnessManager by EntityId, not from the
        // entity's lists. When a cache exists, restoreSelectedValues later overwrites them with
        // the entity's lists.
        setListValue("DESCRIBE_BODY_PART_OF_CONCERN", WellnessManager.getInstance().getBodyPartsIds(this.wellness.EntityId));
       setStringValue("WAS_IT_PREVIOUSLY_REPORTED", AppUtils.booleanToYesNo(wellness.PreviouslyReported));
        setStringValue("PREVIOUS_REPORT_DESCRIPTION", wellness.PreviousReportDescription);
        // Asks the manager to refresh lookups and download previous reports for this employee. The
        // control is built now by setupPreviousReportedControl and rebuilt when
        // previouslyReportedReceiver fires.
        WellnessManager.getInstance().refreshPreviouslyReportedLookups(this.wellness.EmployeeId);
        WellnessManager.getInstance().downloadPreviouslyReported(this.wellness.EmployeeId);

        setStringValue("STATUS_OF_RCII", AppUtils.longToString(wellness.RCIIStatusId));
        setStringValue("HEALTH_CARE_STATUS", AppUtils.longToString(wellness.HealthCareStatusId));

        if (wellness.FollowupDate != null) {
            setStringValue("FOLLOW_UP_DATE", AppUtils.longToString(wellness.FollowupDate.getTime()));
        }
        setStringValue("SAFETY_CONCERN", AppUtils.booleanToYesNo(wellness.SafetyConcern));
        setListValue("ACTION_TAKEN", WellnessManager.getInstance().getActionsTakenIds(this.wellness.EntityId));
        // payload4 is set on the comments control before its text is written.
        adapter.findControlById("ADDITIONAL_DETAILS_OR_COMMENTS").payload4 = "RESTRICT";
        setStringValue("ADDITIONAL_DETAILS_OR_COMMENTS", wellness.AdditionalDetailsOrComments);
        // Called last, after the previously reported lookups were refreshed and the other controls
        // filled.
        setupPreviousReportedControl();
    }

    /**
     * Fills the options and selection of PREVIOUS_REPORTED_WELLNESS_CHECK. It returns at once when
     * the form has no such control. It branches on whether WellnessManager holds stored ids for
     * this EntityId, then on manageMode and on whether the entity already has selections.
     */
    private void setupPreviousReportedControl() {
        Control control = adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK");
        if (control == null) {
            return;
        }
        ArrayList<String> previouslyReported = WellnessManager.getInstance().getPreviouslyReportedIds(this.wellness.EntityId);
        // Stored ids exist: options are those excluding this WellnessId, and an empty option list
        // leaves the control's current options as they are.
        if (previouslyReported.size() > 0) {
            //Setting options and value.
            ArrayList prevoptions = WellnessManager.getInstance().getPreviouslyReportedOptionsExcluding(wellness.WellnessId);

            if (prevoptions.size() > 0) {
                control.setOptions(prevoptions);
            }
            // Removes duplicate ids through a HashSet, which also drops their order. For example,
            // ["a","b","a"] becomes two entries in hash order.
            Set<String> allWellnessIdList = new HashSet<String>();
            allWellnessIdList.addAll(previouslyReported);
            previouslyReported.clear();
            previouslyReported.addAll(allWellnessIdList);

            // With a cached entity, the entity's in-progress list wins over the stored ids, so
            // picks made before a picker or pause survive.
            if (ObjectCache.getInstance().contains("wellness_detail_screen")) {
                setListValue("PREVIOUS_REPORTED_WELLNESS_CHECK", this.wellness.PreviousReportedWellneddCheck);
                adapter.notifyControlChangedById("PREVIOUS_REPORTED_WELLNESS_CHECK");
            } else {
                control.setValuesList(previouslyReported);
            }
        } else {
            if (wellness != null) {
                // No stored ids, but the record has an EntityId and no selections. Options exclude
                // this WellnessId; if there are none and manageMode is set, the stored ids and the
                // full option list are used instead.
                if (wellness.EntityId != null && wellness.PreviousReportedWellneddCheck.size() == 0) {
                    ArrayList prevoptions = WellnessManager.getInstance().getPreviouslyReportedOptionsExcluding(wellness.WellnessId);
                    if (prevoptions != null && prevoptions.size() > 0) {
                        control.setOptions(prevoptions);
                    } else {

                        if (manageMode) {
                            setListValue("PREVIOUS_REPORTED_WELLNESS_CHECK", WellnessManager.getInstance().getPreviouslyReportedIds(this.wellness.EntityId));
                            prevoptions = WellnessManager.getInstance().getPreviouslyReportedOptions();
                            if (prevoptions != null && prevoptions.size() > 0) {
                                control.setOptions(prevoptions);
                            }
                        }
                    }
                } else {

                    // No stored ids, and either no EntityId or the entity already holds
                    // selections. Options depend on manageMode, and the entity's list becomes the
                    // value.
                    if (manageMode) {//all wellness
                        ArrayList prevoptions = WellnessManager.getInstance().getPreviouslyReportedOptions();

                        if (prevoptions != null && prevoptions.size() > 0) {
                            control.setOptions(prevoptions);
                        }
                    } else {//create and update wellness
                        ArrayList prevoptions = WellnessManager.getInstance().getPreviouslyReportedOptionsExcluding(wellness.WellnessId);
                        if (prevoptions != null && prevoptions.size() > 0) {
                            control.setOptions(prevoptions);
                        }
                    }
                    setListValue("PREVIOUS_REPORTED_WELLNESS_CHECK", this.wellness.PreviousReportedWellneddCheck);
                    adapter.notifyControlChangedById("PREVIOUS_REPORTED_WELLNESS_CHECK");
                }
            }
        }
        // Every path past the null check ends by refreshing the control row and rebuilding the
        // visible list, so option or hidden changes show.
        adapter.notifyControlChangedById(control.getId());
        adapter.rebuildVisibleControls();
    }

    /**
     * Broadcasts to the main activity to set the toolbar title label and turn off the bottom bar.
     * Called from onCreateView and again from each onResume.
     */
    private void updateTitleBar() {
        final Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", LabelManager.getInstance().getLabel("lblPerformWellnessCheck", 27));
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Acts only when HEALTH_CONCERN has no value. It then hides seven concern-related controls,
     * refreshing each, and rebuilds the visible list. It never un-hides them. Any exception inside
     * is caught and ignored, leaving the hides made so far in place.
     */
    public void hideConcernFields() {
        //hide the concern related fields while no health concern is selected
        try {
            if (!(adapter.findControlById("HEALTH_CONCERN").getValue() != null)) {
                adapter.findControlById("DESCRIBE_BODY_PART_OF_CONCERN").setHidden(true);
                adapter.notifyControlChangedById("DESCRIBE_BODY_PART_OF_CONCERN");
                adapter.findControlById("PREVIOUS_REPORT_DESCRIPTION").setHidden(true);
                adapter.notifyControlChangedById("PREVIOUS_REPORT_DESCRIPTION");
                adapter.findControlById("WAS_IT_PREVIOUSLY_REPORTED").setHidden(true);
                adapter.notifyControlChangedById("WAS_IT_PREVIOUSLY_REPORTED");
                adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").setHidden(true);
                adapter.notifyControlChangedById("PREVIOUS_REPORTED_WELLNESS_CHECK");
                adapter.findControlById("STATUS_OF_RCII").setHidden(true);
                adapter.notifyControlChangedById("STATUS_OF_RCII");
                adapter.findControlById("FOLLOW_UP_DATE").setHidden(true);
                adapter.notifyControlChangedById("FOLLOW_UP_DATE");
                adapter.findControlById("HEALTH_CARE_STATUS").setHidden(true);
                adapter.notifyControlChangedById("HEALTH_CARE_STATUS");
                adapter.rebuildVisibleControls();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Called from onPause before the entity is cached. The employee is overwritten only when its
     * control has a value. Null value lists become new empty lists, so the entity's three list
     * fields are not null after this call.
     */
    public void readControlsIntoEntity() {
        //copy the values from the controls
        if (adapter.findControlById("EMPLOYEE_NAME").getValue() != null) {
            wellness.EmployeeId = AppUtils.toLongOrNull(adapter.findControlById("EMPLOYEE_NAME").getValue());
        }

        wellness.PreviousReportedWellneddCheck = adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").getValuesList() == null ? new ArrayList<>() : adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").getValuesList();
        wellness.ActionTakenUsers = adapter.findControlById("ACTION_TAKEN").getValuesList() == null ? new ArrayList<>() : adapter.findControlById("ACTION_TAKEN").getValuesList();
        wellness.DescribeBodyPartsofConcern = adapter.findControlById("DESCRIBE_BODY_PART_OF_CONCERN").getValuesList() == null ? new ArrayList<>() : adapter.findControlById("DESCRIBE_BODY_PART_OF_CONCERN").getValuesList();
    }

    /**
     * One case per control id. Scalar controls are converted, compared with the entity, and
     * written only when they differ, which also sets modified. The three multi-select ids only set
     * modified, since their lists are copied on pause and save. After the switch, every call turns
     * the back arrow on and invalidates the menu so onPrepareOptionsMenu can show Save.
     */
    @Override
    public void onControlChanged(Control control) {
        //assign the data to the appropriate model object fields
        switch (control.getId()) {
            case "WELLNESS_ID":
                // Text controls carry their text in valueId. equalsOrBothEmpty is used so that
                // switching between null and "" is not treated as an edit.
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), wellness.WellnessId)) {
                    wellness.WellnessId = control.getValueId();
                    modified = true;
                }
                break;
            case "ASSESSMENT_DATE":
                Date assessmentDate = AppUtils.parseDateFromMillis(control.getValue());
                // Dates are compared by day, so a change of time within the same day is not
                // stored.
                if (!AppUtils.isSameDay(assessmentDate, wellness.AssessmentDate)) {
                    wellness.AssessmentDate = assessmentDate;
                    modified = true;
                }
                break;
            case "EMPLOYEE_NAME":
                // A new employee triggers a refresh and download of that employee's previous
                // reports. It also clears ACTION_TAKEN and the entity's previous-reported list,
                // then rebuilds that control. Clearing the list first means a cached-entity
                // rebuild writes an empty selection.
                Long employeeId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(employeeId, wellness.EmployeeId)) {
                    wellness.EmployeeId = employeeId;
                    WellnessManager.getInstance().refreshPreviouslyReportedLookups(wellness.EmployeeId);
                    WellnessManager.getInstance().downloadPreviouslyReported(wellness.EmployeeId);
                    modified = true;

                    // When the employee is cleared, its options go back to the unreported-employee
                    // list.
                    if (employeeId == null) {
                        Control employeeControl = adapter.findControlById("EMPLOYEE_NAME");
                        //set unreported employees options
                        ArrayList empOptions = WellnessManager.getInstance().getUnreportedEmployeeOptions(WellnessLookupEntity.WELLNESS_LOOKUP_EMPLOYEES);
                        employeeControl.setOptions(empOptions);
                        adapter.notifyControlChangedById(employeeControl.getId());
                    }
                    adapter.findControlById("ACTION_TAKEN").setValuesList(null);
                    wellness.PreviousReportedWellneddCheck.clear();
                    //populating previously reported choice list based upon updated employee id
                    setupPreviousReportedControl();
                }
                break;
            case "EMPLOYEE_DEPARTMENT":
                Long departmentId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(departmentId, wellness.DepartmentId)) {
                    wellness.DepartmentId = departmentId;
                    modified = true;
                }
                break;
            case "EMPLOYEE_SHIFT":
                Long shiftId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(shiftId, wellness.ShiftId)) {
                    wellness.ShiftId = shiftId;
                    modified = true;
                }
                break;
            case "SUPERVISOR_NAME":
                Long supervisiorId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(supervisiorId, wellness.SupervisorId)) {
                    wellness.SupervisorId = supervisiorId;
                    modified = true;
                }
                break;
            case "EMPLOYEE_PRESENT":
                // Yes calls hideConcernFields, which only hides fields while HEALTH_CONCERN is
                // empty. No clears actions taken and the entity's previous-reported list.
                Boolean employeePresented = AppUtils.isYes(control.getValue());
                if (!AppUtils.objectsEqual(employeePresented, wellness.EmployeePresent)) {
                    wellness.EmployeePresent = employeePresented;
                    if (wellness.EmployeePresent.equals(true)) {
                        hideConcernFields();
                        modified = true;

                    } else {
                        adapter.findControlById("ACTION_TAKEN").setValuesList(null);
                        wellness.PreviousReportedWellneddCheck.clear();
                        modified = true;
                    }
                }
                break;
            case "WHY_EMPLOYEE_ABSENT":
                Long employeeAbsentId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(employeeAbsentId, wellness.WhyEmployeeAbsentId)) {
                    wellness.WhyEmployeeAbsentId = employeeAbsentId;
                    modified = true;
                }
                break;
            case "EMPLOYEE_ABSENT_REASON_DETAILS":
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), wellness.EmployeeAbsentReasonDetails)) {
                    wellness.EmployeeAbsentReasonDetails = control.getValueId();
                    modified = true;
                }
                break;
            case "HEALTH_CONCERN":
                Long healthConcernId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(healthConcernId, wellness.HealthConcernId)) {
                    wellness.HealthConcernId = healthConcernId;
                    modified = true;
                    // empty the body part of concerns
                    adapter.findControlById("DESCRIBE_BODY_PART_OF_CONCERN").setValuesList(null);
                }
                break;
            case "DESCRIBE_BODY_PART_OF_CONCERN":
                modified = true;
                break;
            case "PREVIOUS_REPORT_DESCRIPTION":
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), wellness.PreviousReportDescription)) {
                    wellness.PreviousReportDescription = control.getValueId();
                    modified = true;
                }
                break;
            case "WAS_IT_PREVIOUSLY_REPORTED":
                Boolean previouslyReported = AppUtils.isYes(control.getValue());
                if (!AppUtils.objectsEqual(previouslyReported, wellness.PreviouslyReported)) {
                    wellness.PreviouslyReported = previouslyReported;
                    // Answering no clears the linked previous checks on the control; yes leaves
                    // them.
                    if (wellness.PreviouslyReported.equals(false)) {
                        adapter.findControlById("PREVIOUS_REPORTED_WELLNESS_CHECK").setValuesList(null);
                    }
                    modified = true;
                }
                break;
            case "PREVIOUS_REPORTED_WELLNESS_CHECK":
                modified = true;
                break;
            case "STATUS_OF_RCII":
                Long statusId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(statusId, wellness.RCIIStatusId)) {
                    wellness.RCIIStatusId = statusId;
                    modified = true;
                }
                break;
            case "HEALTH_CARE_STATUS":
                Long careId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(careId, wellness.HealthCareStatusId)) {
                    wellness.HealthCareStatusId = careId;
                    modified = true;
                }
                break;
            case "FOLLOW_UP_DATE":
                Date followupDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.isSameDay(followupDate, wellness.FollowupDate)) {
                    wellness.FollowupDate = followupDate;
                    modified = true;
                }
                break;
            case "SAFETY_CONCERN":
                Boolean safetyConcern = AppUtils.isYes(control.getValue());
                if (!AppUtils.objectsEqual(safetyConcern, wellness.SafetyConcern)) {
                    wellness.SafetyConcern = safetyConcern;
                    // Answering no clears the actions-taken selection.
                    if (wellness.SafetyConcern.equals(false)) {
                        adapter.findControlById("ACTION_TAKEN").setValuesList(null);
                    }
                    modified = true;
                }
                break;
            case "ACTION_TAKEN":
                modified = true;
                break;
            case "ADDITIONAL_DETAILS_OR_COMMENTS":
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), wellness.AdditionalDetailsOrComments)) {
                    wellness.AdditionalDetailsOrComments = control.getValueId();
                    modified = true;
                }
                break;
            default:
                Log.v("WellnessDetailFragment", "OnControlFired doesn't handle event");
        }

        isEnableBackArrow = true;
        invalidateOptionsMenu();
    }

    /**
     * Order matters here. It inflates the layout, returns early when there is no entity, and takes
     * the cached entity when coming back from a picker. It then parses the form and builds the
     * adapter, sets enablement and the department filter, populates and translates. The listener
     * is attached only after the values are written.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.wellnessDetail, container, false);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);

        if (wellness == null) {
            //something went wrong
            goBackStack();
            return rootView;
        }

        if (ObjectCache.getInstance().contains("wellness_detail_screen")) {
            // The cache is used only when MainActivity has a selected control id. Otherwise the
            // passed-in entity is kept, even if a cached one exists.
            if (((MainActivity) getActivity()).getSelectedControlId() != null) {
                wellness = (WellnessEntity) ObjectCache.getInstance().get("wellness_detail_screen");
            }
        }
        //Parse the form definition json file
        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.formDefinition)));

        //Create a control adapter and pass in the sections from the form definition json file
        adapter = new ControlAdapter2(this.getActivity(), inflater);
        adapter.setSectionCheckable(false);
        ArrayList<Section> sections = formHolder.form.sections;
        adapter.setSections(sections);
        ArrayList<Control> controls = adapter.getControls();

        //controls are editable if not saved or the user is allowed to edit existing records
        canEdit = !wellness.Saved || wellness.CanUpdate;
        for (Control control : controls) {
            //WellnessId -> disable completely
            if (control.getId().compareTo("WELLNESS_ID") != 0)
                control.setEnabled(canEdit);
        }

        Control empDeptControl = adapter.findControlById("EMPLOYEE_DEPARTMENT");
        // A comma-separated type list becomes an in-clause filter with distinct rows. For example,
        // "A,B" yields Type in('A','B'). A null result leaves the control's source untouched.
        String departmentMap = ModuleSyncManager.getInstance().getDepartmentType(empDeptControl.getId(), 27L);
        if (departmentMap != null) {
            empDeptControl.getSource().filter = "Type in('" + departmentMap.replace(",", "','") + "')";
            empDeptControl.getSource().distinct = true;
        }
        //populate fields from the model
        populateFields();
        //translate controls
        ControlTranslator.translateControls(adapter.getControls(), 27);
        // Registered after populateFields and translation, so the listener is not yet set while
        // the entity's values are written into the controls.
        adapter.setChangeListener3(this);
        recyclerView.setAdapter(adapter);
        initLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(this);

        //Retains this fragment instance across configuration changes.
        setRetainInstance(true);
        addDocumentInfo(wellness);
        setHasOptionsMenu(true);
        updateTitleBar();
        this.invalidateOptionsMenu();
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorBackground));
        enableBackArrow = true;
        // On tablets the title is blank. Unsaved records start without a back arrow; the first
        // edit turns it on through onControlChanged.
        if (checkifDeviceIsTablet()) {
            setTitle2("");
            if (!wellness.Saved) {
                enableBackArrow = false;
                isEnableBackArrow = false;
            }
        }

        return rootView;
    }

    /**
     * Save runs saveWellness, and Home chooses between cancel confirmation and plain navigation.
     * The cancel path is taken only when modified is set. Other items go to the superclass and
     * return its result; handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.actionSave) {
            saveWellness();
        } else if (id == android.R.id.home) {
            if (!cancelOnBack) {
                if (modified) {
                    checkCancel2("wellness.landing.fragment");
                } else {
                    navigateBack("wellness.landing.fragment");
                }
            } else {
                if (modified) {
                    checkCancel();
                } else {
                    super.onOptionsItemSelected(item);

                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Unregisters both receivers, copies the multi-select lists into the entity and caches it.
     * onResume and onCreateView can then restore the screen after a picker. The copy and the cache
     * are skipped when adapter is null.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(multiSelectReceiver);
        lbm.unregisterReceiver(previouslyReportedReceiver);
        if (adapter != null) {
            readControlsIntoEntity();
        }
        ((MainActivity) getActivity()).setCurrentTitle(null);
        if (adapter != null) {
            ObjectCache.getInstance().put("wellness_detail_screen", wellness);
        }
    }

    /**
     * The Save item is shown only when something changed and the user may edit. Its label is
     * styled with the regular typeface and the primary color across its full length.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //show the save option only when data has changed and editing is enabled for the user
        if (modified && canEdit) {
            menu.findItem(ResourceIds.actionSave).setVisible(true);
            StyledTypefaceSpan spLabel = new StyledTypefaceSpan("", regularType);
            SpannableString menuString = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            menuString.setSpan(spLabel, 0, menuString.length(), 0);
            menuString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary)), 0, menuString.length(), 0);
            menu.findItem(ResourceIds.actionSave).setTitle(menuString);
        }
    }

    /**
     * Pairs with onPause. It resets the title, restores picker results into the controls when the
     * adapter exists, and registers both receivers again.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitleBar();
        if (adapter != null) {
            restoreSelectedValues();
        }
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(previouslyReportedReceiver,
                        new IntentFilter("com.quarivo.wellnesscheck.notification.previouslyreportedwellnesschecksupdated"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(multiSelectReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

}
