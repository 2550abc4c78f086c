/*
 * Shows and edits one person involved in an incident report as a dynamic form. The form comes from
 * a JSON definition in a raw resource and is rendered by ControlAdapter2 in a RecyclerView.
 * onCreateView copies the report, reads setting flags, fills the controls from employeeInvolved,
 * then applies per-field permissions, privacy hiding and section locking. onControlChanged writes
 * each edited value back into employeeInvolved and sets modified. A personnel-type change re-runs
 * the show/hide rule sets and wipes the entity's person fields. The Save menu item validates and
 * inserts the entity. When employeeSaveRequested is set, it also saves the whole report with its
 * child lists and updates the summary fragment's cached report before navigating back.
 * incidentReport and employeeInvolved must be assigned before the view is created.
 */
package incident.ui;

import app.controls.adapter.ControlAdapter2;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import app.incident2.IncidentDataManager;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import androidx.core.content.ContextCompat;

import android.graphics.Color;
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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Registered as the adapter's change listener in onCreateView through setChangeListener3, so every
 * control edit arrives in onControlChanged.
 */
public class IncidentEmployeeDetailFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener{
    private View rootView;


    /**
     * Report that owns the person being edited. It must be set before onCreateView: with null the
     * fragment navigates back at once. Its CanUpdate, Saved, CanView, CreatedBy and EntityId drive
     * permissions, enabling and the report-level save.
     */
    public IncidentReportEntity incidentReport;
    /**
     * Built in onCreateView from incidentReport with AppUtils.copyParcelable. Its assetEntities
     * and AuthorisedTeams lists are then assigned from the original by reference. It is used for
     * the lock checks that disable the sections and by deleteUnsaved.
     */
    public IncidentReportEntity editableReport;

    /**
     * Taken from incidentReport.CanUpdate in populateEmployeeForm, where null counts as true. It
     * decides control enabling for saved or viewable reports, the section lock and whether the
     * Save item appears.
     */
    private boolean canEdit;

    /**
     * Filled by bindControls together with the other cached Control fields. It stays null until
     * updateFieldVisibility has run.
     */
    private Control firstNameControl;

    /**
     * Read by loadConfigFlags with a default of true. populateEmployeeForm applies it to the
     * EMPLOYEE control before the per-type rule methods, which may set that flag again from the
     * same setting with a default of false.
     */
    private boolean employeeRequired;
    /**
     * When this flag is false, addPrefixWhenHidden and addPrefixWhenRestricted both put
     * EMPLOYEE_NAME_PREFIX on the hide list. When it is true, only the near-miss flag can hide the
     * prefix.
     */
    private boolean prefixHidden;

    /**
     * Loaded from WRAIMS_NearMissEmployeeHide, default true. For personnel types 1005 and 1006 it
     * hides CONTRACTOR after applyContractorRules has shown it, and addPrefixWhenRestricted uses
     * it to hide the prefix.
     */
    private boolean nearMissEmployeeHidden;

    /**
     * Assigned only in loadIncidentRepository, which onCreateView calls before
     * populateEmployeeForm. saveEmployeeDetail, updateFieldVisibility and deleteUnsaved read it.
     */
    private IncidentDataManager incidentRepo;

    /**
     * Rebuilt from getEmploymentActiveLocations each time the supervisor selection changes, then
     * turned into the EMPLOYEE_SUPERVISOR options.
     */
    private ArrayList supervisorList;
    /**
     * Contractor id carried into the form from outside. It is used to restore the CONTRACTOR value
     * when the personnel type or the employee changes, and to decide whether a
     * further-classification change re-checks OTHER_CONTRACTOR. This class only reads it and
     * resets it to null after a successful insert.
     */
    public Long selectedContractorId = null;
    /**
     * Other-contractor name paired with selectedContractorId. It is copied into
     * employeeInvolved.OtherContractorName wherever the contractor is restored, and reset to an
     * empty string after a successful insert.
     */
    public String otherContractorText = "";

    private boolean summaryLoaded = false;
    /**
     * Refreshed from the current location's USLocationYN before choosing supervisor-contact and
     * display rules. applyFurtherClassification instead sets it from the negation of
     * isNonUsLocation, so its value depends on which method ran last.
     */
    public boolean usLocation;

    /**
     * Holds the last list returned by getActiveEmployeeLocations in loadEmployeeOptions. Its
     * entries are cast to EmployeeEntityByLocation to build the EMPLOYEE options.
     */
    private ArrayList employeeList;

    /**
     * Entity the form edits and persistEmployeeEntity inserts. populateEmployeeForm returns early
     * when it is null. Most onControlChanged branches dereference it without a check, so it must
     * be set before the view is created.
     */
    public IncidentEmployeeInvolvedEntity employeeInvolved;




    /**
     * True until populateEmployeeForm finishes. While it is true, the rule methods skip clearing
     * control values and the supervisor email and phone handlers ignore values. This keeps loading
     * a saved record from wiping or re-marking its own data.
     */
    public Boolean initialLoad = true;

    /**
     * When true, a successful employee insert is followed by a save of the whole report with its
     * near miss, body parts, witnesses, employees and attachments.
     */
    public boolean employeeSaveRequested = false;


    /**
     * Control references cached by bindControls from the adapter. Only updateFieldVisibility and
     * validateRequiredFields read them, so bindControls must have run first.
     */
    private Control employeeControl;
    private Control middleNameControl;
    private Control lastNameControl;
    private Control prefixControl;
    private Control employeeIdControl;
    private Control genderControl;
    private Control jobTitleControl;
    private Control hireDateControl;
    private Control supervisorControl;
    private Control supervisorEmailControl;
    private Control supervisorPhoneControl;


    /**
     * Sets one control's access from two permission lookups, Edit and View, for the same entity
     * type. fallback is the "self" or "Others" string chosen in applyCreatedByAccess. A missing
     * control is skipped, but the two permission lookups still run.
     */
    private void applyFieldAccess(String controlId, String entityType, String fallback) {
        Control c = adapter.findControlById(controlId);

        // A permission id that is null or 0 means not granted. For example, an Edit id of 0 with a
        // View id of 7 gives a visible, read-only control.
        Long idEdit = IncidentDataManager.getInstance().getPermissionId(entityType, "Edit", fallback);
        Long idView = IncidentDataManager.getInstance().getPermissionId(entityType, "View", fallback);

        boolean editable = idEdit != null && idEdit != 0;
        boolean visible = idView != null && idView != 0;


        if (c != null) {
            boolean isCreator = true;

            // The report's CanUpdate decides only for reports created by someone else. The creator
            // gets whatever the Edit permission says. A null CanUpdate counts as editable.
            if (fallback != null && fallback.equalsIgnoreCase("Others")) {
                isCreator = incidentReport.CanUpdate == null || incidentReport.CanUpdate;
            }

            // For the creator case both enabled and editable follow the Edit permission. Otherwise
            // the control is only disabled and its editable flag is left as it was.
            if (isCreator) {
                c.setEnabled(editable);
                c.setEditable(editable);
            } else {
                c.setEnabled(false);
            }

            // A missing View permission restricts the control. setControlRestricted only masks a
            // control that already holds a value.
            setControlRestricted(c, !visible);
        }
    }


    /**
     * Runs from the Save menu item. persistEmployeeEntity validates and inserts first; on failure
     * nothing else happens and the user stays on the form with the errors shown.
     */
    private void saveEmployeeDetail() {
        if(persistEmployeeEntity()){
            // Clears the carried contractor state once the entity is stored, so a later type or
            // employee change does not restore it again.
            selectedContractorId = null;
            otherContractorText = "";
            IncidentDataManager db = IncidentDataManager.getInstance();

           if(employeeSaveRequested) {
               ArrayList nearMisses = new ArrayList();
               // The near miss is looked up by report id and its EntityId is used to read the body
               // parts. All child lists are read back from the store after the insert, so they
               // include the employee just saved.
               BaseEntity nearMiss = db.getNearMissByReportId(incidentReport.EntityId);
               nearMisses.add(nearMiss);

               ArrayList bodyParts = db.getBodyPartsByImsEntityId(nearMiss.EntityId);
               ArrayList employeesInvolved = db.getEmployeesInvolved2(incidentReport.EntityId);
               ArrayList witnesses = db.getWitnessesWithAndWithoutReport(incidentReport.EntityId);
               // Action items are passed as a new empty list rather than read from the store.
               ArrayList<IMSActionItemEntity> actionItems = new ArrayList<IMSActionItemEntity>();
               ArrayList summaryAttachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId);
               // The toast only reports the report-level save. The employee insert has already
               // succeeded at this point either way.
               if (db.saveIncidentReportWithChildren(incidentReport, nearMisses, bodyParts, witnesses, employeesInvolved, actionItems, summaryAttachments)) {
                   Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
               } else {
                   Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblGenericCommunicationError", 9), Toast.LENGTH_SHORT).show();
               }

               FragmentManager fm = getActivity().getSupportFragmentManager();
               // The summary screen is found by its fragment tag and cast to
               // IncidentDetailFragment. Without it, no cache update happens.
               if (fm.findFragmentByTag("incident.module.summary.fragment") != null) {


                   IncidentDetailFragment df = (IncidentDetailFragment) fm.findFragmentByTag("incident.module.summary.fragment");
                   // When the summary has no cached report yet, it adopts incidentReport itself
                   // with the lists just read. An existing cache keeps its other lists.
                   if (df.cachedReport == null) {
                       df.cachedReport = incidentReport;
                       df.cachedReport.nearMisses = nearMisses;


                       df.cachedReport.summaryAttachments = summaryAttachments;
                       df.cachedReport.witnesses = witnesses;
                       df.cachedReport.actionItems = actionItems;
                       df.cachedReport.employeesInvolved = employeesInvolved;

                   }
                   // When both lists have entries, the summary's employee list is re-read from the
                   // repository, replacing what it held.
                   if (employeesInvolved.size() > 0 && df.cachedReport.employeesInvolved.size() > 0) {


                       df.cachedReport.employeesInvolved = incidentRepo.getEmployeesInvolved2(incidentReport.EntityId);

                   }
                   // Set on the summary fragment after its cache is updated.
                   df.reloadCancelled = true;

               }
           }
            // Runs after any successful insert, whether or not the report-level save was requested
            // or succeeded.
            navigateBack(null);

        }

    }

    /* ---------- Validation ---------- */

    private boolean validateRequiredFields() {
        boolean valid = true;
        LabelManager lm = LabelManager.getInstance();
        // Short date format of the device locale, used only to print the entity's hire date in the
        // future-date message.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);


        ArrayList<Control> controls = adapter.getControls();
        for (Control control : controls) {


            // Optional or hidden controls are never flagged, so hiding a required control removes
            // it from validation.
            if (!control.getRequired() || control.getHidden() )
                continue;

            String id = control.getId();

            // A control passes if either form of value is present. For example, a multi-select
            // with one entry in its values list and no value id still passes.
            if ((control.getValueId() == null || control.getValueId().length() == 0) && (control.getValuesList() == null || control.getValuesList().size() == 0)) {
                Log.v("IncEmployeeDetailFrag","Required" + id);
                adapter.errors.put(id, requiredMessage);
                int index = adapter.notifyControlChangedById(id);
                layoutManager.scrollToPosition(index);
                valid = false;
            }

        }

            // The hire-date check runs once after the loop over required controls, but only
            // while the entity already has a HireDate. It compares the control's date after
            // truncating both to the day. With today the 10th, a hire date of the 10th passes and
            // the 11th fails. The message shows the entity's HireDate.
            if (!hireDateControl.getHidden()) {
                Date hireDate = AppUtils.truncateToDay(hireDateControl.getDateValue());

                if (employeeInvolved != null && employeeInvolved.HireDate != null) {
                    Date today = AppUtils.truncateToDay(new Date());
                    if (today.compareTo(hireDate) < 0) {
                        adapter.errors.put("EMPLOYEE_HIRE_DATE", lm.getLabel("lblYoucannotenterfuturedate", 15) + " " + dateFormat.format(employeeInvolved.HireDate));
                        int index = adapter.notifyControlChangedById("EMPLOYEE_HIRE_DATE");
                        layoutManager.scrollToPosition(index);
                        // Returns at once, after the required-field errors were flagged.
                        return false;
                    }

                }

            }

        // False when at least one required control was empty. The hire-date branch can also return
        // false earlier.
        return valid;
    }

    /* ---------- Control clearing ---------- */

    private void clearControlValues(ArrayList<String> controlIds) {
        for (String id : controlIds) {
            Control control = adapter.findControlById(id);
            if (control != null) {

                /*---- clear control value and update UI--*/
                control.payload = null;
                // The row is refreshed before the values list is reset, so the displayed row
                // reflects the list as it was at that moment.
                control.setValueId(null);
                adapter.notifyControlChangedById(control.getId());
                if (control.getValuesList() != null) {
                    control.setValuesList(null);
                }

            }
        }
    }

    /* ---------- Near miss logic ---------- */

    private void applyNearMissRequirements() {
        Control employee = adapter.findControlById("EMPLOYEE");

        ModuleSyncManager syncManager = ModuleSyncManager.getInstance();
        // The setting defaults to false, so EMPLOYEE is optional unless the setting is on.
        employee.setRequired(syncManager.getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false));

        boolean hidden = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_NearMissEmployeeHide", 15L, true);
        applyEmployeeDisplayRules(hidden);

        Control id = adapter.findControlById("EMPLOYEE_ID");
        boolean idRequired = syncManager.getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPID_MANDATORY", 15L, false);
        id.setRequired(idRequired);
    }

    /* ---------- Employee logic ---------- */

    private void applyEmployeeRequirements() {
        Control employee = adapter.findControlById("EMPLOYEE");

        ModuleSyncManager syncManager = ModuleSyncManager.getInstance();
        boolean required = syncManager.getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false);
        employee.setRequired(required);

        Control last = adapter.findControlById("EMPLOYEE_NAME_LAST");
        last.setRequired(required);

        Control first = adapter.findControlById("EMPLOYEE_NAME_FIRST");
        first.setRequired(required);

        boolean hidden = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_NearMissEmployeeHide", 15L, true);
        applyEmployeeDisplayRules(hidden);

        Control id = adapter.findControlById("EMPLOYEE_ID");
        boolean idRequired = syncManager.getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPID_MANDATORY", 15L, false);
        boolean idMandatory = syncManager.getBooleanSetting("IsEmployeeIdMandatory", 9L, false);

        // EMPLOYEE_ID becomes required only when both settings are on. For example, with
        // WRAIMS_INCIDENT_NEARMISS_EMPID_MANDATORY true and IsEmployeeIdMandatory false it stays
        // optional.
        id.setRequired(idRequired && idMandatory);
    }

    /**
     * Applied for personnel type 1002. It hides the further-classification group when its setting
     * is off and sets the name-required flags. updatedIds is never filled, so the method only ever
     * hides controls.
     */
    private void applyUnsupervisedContractRules() {

        ArrayList<String> updatedIds = new ArrayList<String>();
        ArrayList<String> hiddenIds = new ArrayList<String>();

        ModuleSyncManager syncManager = ModuleSyncManager.getInstance();

        if (syncManager.getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true)) {
            // keep visible
        } else {
            hiddenIds.add("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");
            hiddenIds.add("CLIENT_COMPANY");
            hiddenIds.add("TYPE_OF_CLIENT_PERSONNEL");
            // With the classification hidden, the entity's FurtherClassifyYN is reset to null, so
            // a later save does not keep a stale classification.
            employeeInvolved.FurtherClassifyYN = null;
        }

        Control employee = adapter.findControlById("EMPLOYEE");
        boolean req = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false);
        employee.setRequired(req);

        Control last = adapter.findControlById("EMPLOYEE_NAME_LAST");
        last.setRequired(req);

        Control first = adapter.findControlById("EMPLOYEE_NAME_FIRST");
        first.setRequired(req);

        adapter.showControls(updatedIds);
        adapter.hideControls(hiddenIds);
    }

    /**
     * Name requirement rule used with applyThirdPartyRules for type 1003. The same setting,
     * default false, makes EMPLOYEE, first name and last name required together or optional
     * together.
     */
    private void applyEmployeeNameRequirements() {
        Control first = adapter.findControlById("EMPLOYEE_NAME_FIRST");
        Control last = adapter.findControlById("EMPLOYEE_NAME_LAST");
        Control employee = adapter.findControlById("EMPLOYEE");

        boolean req = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false);

        employee.setRequired(req);
        first.setRequired(req);
        last.setRequired(req);
    }

    /* ---------- Field disable ---------- */

    private void disableSection(String id) {
        Section section = adapter.findSectionById(id);
        for (Control c : section.controls) {
            c.setEnabled(false);
        }

        adapter.notifyControlChangedById(id);
    }

    /**
     * Re-binds the cached controls and, when personnel data privacy is on, hides all twelve person
     * and supervisor fields. Nothing is un-hidden when privacy is off, so earlier rule results
     * stay. It runs at the end of onCreateView and after each personnel-type change, so privacy
     * overrides the type rules.
     */
    private void updateFieldVisibility() {


        bindControls();
        if (incidentRepo.isPersonnelDataPrivacy()) {

            employeeControl.setHidden(true);
            firstNameControl.setHidden(true);
            middleNameControl.setHidden(true);
            lastNameControl.setHidden(true);
            prefixControl.setHidden(true);
            employeeIdControl.setHidden(true);
            genderControl.setHidden(true);
            jobTitleControl.setHidden(true);
            hireDateControl.setHidden(true);
            supervisorControl.setHidden(true);
            supervisorEmailControl.setHidden(true);
            supervisorPhoneControl.setHidden(true);


        }
        //apply filtering after setting everything


        adapter.rebuildVisibleControls();
    }


    /**
     * Caches the Control objects looked up by id from the current adapter. Any id missing from the
     * form definition leaves that field null.
     */
    private void bindControls() {

        employeeControl = adapter.findControlById("EMPLOYEE");
        firstNameControl = adapter.findControlById("EMPLOYEE_NAME_FIRST");
        middleNameControl = adapter.findControlById("EMPLOYEE_NAME_MI");
        lastNameControl = adapter.findControlById("EMPLOYEE_NAME_LAST");
        prefixControl = adapter.findControlById("EMPLOYEE_NAME_PREFIX");
        employeeIdControl = adapter.findControlById("EMPLOYEE_ID");
        genderControl = adapter.findControlById("EMPLOYEE_GENDER");
        jobTitleControl = adapter.findControlById("JOB_TITLE");
        hireDateControl = adapter.findControlById("EMPLOYEE_HIRE_DATE");
        supervisorControl = adapter.findControlById("EMPLOYEE_SUPERVISOR");
        supervisorEmailControl = adapter.findControlById("SUPERVISOR_EMIAL");
        supervisorPhoneControl = adapter.findControlById("SUPERVISOR_PHONE");


    }


    /**
     * Reads the three setting flags, all with a default of true. onCreateView calls it before
     * populateEmployeeForm, which reads these fields.
     */
    private void loadConfigFlags() {
        employeeRequired = ModuleSyncManager.getInstance()
                .getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, true);

        prefixHidden = ModuleSyncManager.getInstance()
                .getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SUFFIX", 15L, true);

        nearMissEmployeeHidden = ModuleSyncManager.getInstance()
                .getBooleanSetting("WRAIMS_NearMissEmployeeHide", 15L, true);
    }

    /**
     * Must run before populateEmployeeForm and updateFieldVisibility, which read incidentRepo.
     */
    private void loadIncidentRepository() {
        incidentRepo = IncidentDataManager.getInstance();
    }

    /**
     * When WRAIMS_NearMissEmployeeHide is on (the default), it hides pay rate and supervisor email
     * and phone. Both onCreateView and the personnel-type handler call it after
     * updatePayRateField, so it wins over a pay rate shown by that method.
     */
    private void hideEmployeePayAndContact() {
        boolean hidden = ModuleSyncManager.getInstance()
                .getBooleanSetting("WRAIMS_NearMissEmployeeHide", 15L, true);

        if (hidden) {
            Control payRate = adapter.findControlById("EMPLOYEE_PAY_RATE");
            payRate.setHidden(true);

            Control supervisorEmail = adapter.findControlById("SUPERVISOR_EMIAL");
            supervisorEmail.setHidden(true);

            Control supervisorPhone = adapter.findControlById("SUPERVISOR_PHONE");
            supervisorPhone.setHidden(true);

            adapter.rebuildVisibleControls();
        }
    }

    /**
     * Validation comes first, so an invalid form never reaches the insert. Returns the insert
     * result, which saveEmployeeDetail uses to decide whether to continue.
     */
    private boolean persistEmployeeEntity() {

        if (!validateRequiredFields())
            return false;


        if (employeeInvolved != null) {
            Control contractorControl = adapter.findControlById("CONTRACTOR");
            Control otherContractorControl = adapter.findControlById("OTHER_CONTRACTOR");
            // ContractorID is only overwritten when the control holds a numeric value. An empty
            // CONTRACTOR control keeps whatever id the entity already had.
            if (contractorControl != null && contractorControl.getLongValue() != null) {


                employeeInvolved.ContractorID =  contractorControl.getLongValue();


            }
            // OtherContractorName is stored only while that control is visible and has a value.
            // Otherwise it is saved as an empty string, so a hidden other-contractor field never
            // keeps old text.
            if (otherContractorControl != null && !otherContractorControl.getHidden() && otherContractorControl.getValue() != null) {

                employeeInvolved.OtherContractorName =  otherContractorControl.getValue();



            } else {

                employeeInvolved.OtherContractorName = "";
            }

        }

        return IncidentDataManager.getInstance().insertEntity(employeeInvolved);
    }

    /**
     * Rebuilds the contractor choices from all contractor lookups. title is the Description,
     * subtitle the Hierarchy, and both id and value are the lookup Id as text. A null or empty
     * lookup list, or a null control, leaves the options unchanged.
     */
    private void loadContractorOptions(Control contractorControl) {
        IncidentDataManager repo = IncidentDataManager.getInstance();
        ArrayList contractors = repo.getAllContractorLookups();

        if (contractors != null && contractors.size() > 0) {
            if (contractorControl != null) {
                ArrayList<Option> options = new ArrayList<>();
                for (int i = 0; i < contractors.size(); i++) {
                    Option option = new Option();
                    option.title = ((IMSEmployeeContractorLookupEntity) contractors.get(i)).Description;
                    option.subtitle = ((IMSEmployeeContractorLookupEntity) contractors.get(i)).Hierarchy;
                    option.id = String.valueOf(((IMSEmployeeContractorLookupEntity) contractors.get(i)).Id);
                    option.value = ((IMSEmployeeContractorLookupEntity) contractors.get(i)).Id.toString();
                    options.add(option);
                }
                contractorControl.setOptions(options);
                adapter.notifyControlChangedById(contractorControl.getId());
            }
        }
    }

    /**
     * Shows or hides supervisor phone and email together. US locations read ShowSupPhoneEmailUSYN;
     * others read WRAIMS_Supervisor_Email_Display_YN. Both default to false, so the two controls
     * are hidden unless a setting turns them on.
     */
    private void setSupervisorContactVisibility(Boolean defaultLocation) {
        if (defaultLocation) {
            boolean show = ModuleSyncManager.getInstance().getBooleanSetting("ShowSupPhoneEmailUSYN", 15L, false);
            if (show) {
                adapter.findControlById("SUPERVISOR_PHONE").setHidden(false);
                adapter.findControlById("SUPERVISOR_EMIAL").setHidden(false);
            } else {
                adapter.findControlById("SUPERVISOR_PHONE").setHidden(true);
                adapter.findControlById("SUPERVISOR_EMIAL").setHidden(true);
            }
        } else {
            boolean show = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", 15L, false);
            if (show) {
                adapter.findControlById("SUPERVISOR_PHONE").setHidden(false);
                adapter.findControlById("SUPERVISOR_EMIAL").setHidden(false);
            } else {
                adapter.findControlById("SUPERVISOR_PHONE").setHidden(true);
                adapter.findControlById("SUPERVISOR_EMIAL").setHidden(true);
            }
        }
        adapter.rebuildVisibleControls();
    }

    /**
     * Loads active employees for the given personnel type into employeeList and sets them as the
     * control's options. The option id and value are both the record Id as text and the title is
     * its Description. The same list is returned so callers can pick a value from it.
     */
    private ArrayList loadEmployeeOptions(Control employee, Long employeeType) {
        IncidentDataManager repo = IncidentDataManager.getInstance();
        employeeList = repo.getActiveEmployeeLocations(employeeType);

        ArrayList<Option> options = new ArrayList<>();
        for (int i = 0; i < employeeList.size(); i++) {
            Option option = new Option();
            option.title = ((EmployeeEntityByLocation) employeeList.get(i)).Description;
            option.id = String.valueOf(((EmployeeEntityByLocation) employeeList.get(i)).Id);
            option.value = ((EmployeeEntityByLocation) employeeList.get(i)).Id.toString();
            options.add(option);
        }
        employee.setOptions(options);
        return options;
    }

    /**
     * Applies the pay-rate settings to EMPLOYEE_PAY_RATE when the control exists. Shown, it gets
     * the entity's PayRateTypeId and a required flag from PayRateTypeMandatoryYN. Hidden, its
     * value is set to an empty string.
     */
    private void updatePayRateField() {
        Control payControl = adapter.findControlById("EMPLOYEE_PAY_RATE");
        if (payControl != null) {
            boolean isPayRateShow = ModuleSyncManager.getInstance().getBooleanSetting("ShowPayRateTypeYN", 15L, false);
            boolean isPayRateMandatory = ModuleSyncManager.getInstance().getBooleanSetting("PayRateTypeMandatoryYN", 15L, false);
            if (isPayRateShow) {
                payControl.setHidden(false);

                String controlId = payControl.getId();
                // A missing entity or PayRateTypeId falls back to 0. For example, a new entity
                // with no pay rate puts 0 into the control.
                Long employeeId = employeeInvolved != null && employeeInvolved.PayRateTypeId != null ? employeeInvolved.PayRateTypeId : 0L;
                setLongValue(controlId, employeeId);

                if (isPayRateMandatory)
                    payControl.setRequired(true);
                else
                    payControl.setRequired(false);
            } else {
                payControl.setHidden(true);
                setStringValue(payControl.getId(), "");
            }
            adapter.rebuildVisibleControls();
            adapter.notifyControlChangedById("EMPLOYEE_PAY_RATE");
        }
    }

    /**
     * Removes every supervisor option whose id equals employeeId as a string. The edited list is
     * put back on the control, and its values list is replaced with employeeControl's values list.
     * In both calls from onControlChanged, employeeControl is the supervisor control itself. Any
     * exception is printed and swallowed, so option cleanup never stops the change handler.
     */
    private void removeSupervisorOption(Control employeeControl, Long employeeId, boolean selected) {
        try {
            ArrayList<Option> optionList = adapter.findControlById("EMPLOYEE_SUPERVISOR").getOptions();
            new ArrayList<Option>(optionList);
            for (Iterator it = optionList.iterator(); it.hasNext(); ) {
                Option option = (Option) it.next();
                if (AppUtils.objectsEqual(option.id, AppUtils.longToString(employeeId))) {
                    it.remove();
                }
            }

            adapter.findControlById("EMPLOYEE_SUPERVISOR").setOptions(optionList);

            //refresh
            ArrayList<String> list = new ArrayList<String>();
            if (employeeControl.getValuesList() != null) {
                list = employeeControl.getValuesList();
            }
            adapter.findControlById("EMPLOYEE_SUPERVISOR").setValuesList(list);
            adapter.notifyControlChangedById("EMPLOYEE_SUPERVISOR");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ---------- Rule application ---------- */

    private void applyContractorRules() {
        // The order matters: applyExternalEmployeeRules hides CONTRACTOR, so it must run before
        // CONTRACTOR is shown and made required below.
        applyExternalEmployeeRules();

        applyEmployeeRequirements();

        Control contractor = adapter.findControlById("CONTRACTOR");
        contractor.setHidden(false);

        contractor.setRequired(true);

        adapter.notifyControlChangedById(contractor.getId());
    }

    /* ---------- Field restriction ---------- */

    private void setControlRestricted(Control control, boolean restricted) {

        if (restricted) {
            if (control.getValueId() != null) {
                control.payload = "password";
            }
        }
        adapter.refreshDynamicOptions();

    }

    /* ---------- Main form population ---------- */

    private void populateEmployeeForm() {

        if (employeeInvolved == null)
            return;

        Control department = adapter.findControlById("EMPLOYEE_DEPARTMENT");

        // The department source is filtered by the configured department types. For example, a
        // setting of "10,20" becomes the filter Type in('10','20'), with distinct rows.
        String departmentType = ModuleSyncManager.getInstance().getDepartmentType(department.getId(), 15L);
        department.getSource().filter = "Type in('" + departmentType.replace(",", "','") + "')";
        department.getSource().distinct = true;


        // Only addPrefixWhenHidden puts anything into hiddenFields, and visibleFields stays empty.
        // The per-type rule methods do their own showing and hiding.
        ArrayList<String> hiddenFields = new ArrayList<>();
        ArrayList<String> visibleFields = new ArrayList<>();

        /*--------          Permissions             -------*/

        if (incidentReport.CanUpdate != null) {
            canEdit = incidentReport.CanUpdate;
        } else {
            canEdit = true;
        }


        boolean employeeTypeIsMandatory = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPTYPE_MANDATORY", 15L, false);

        // A null or 0 classification is stored on the entity as 1001. The FURTHER_CLASSIFY control
        // therefore always receives the entity's own value below, and later logic never sees 0.
        if (employeeInvolved.FurtherClassifyYN == null || employeeInvolved.FurtherClassifyYN == 0L) {
            employeeInvolved.FurtherClassifyYN = 1001L;
        }


        /*------- Employee Type   -----*/


        setLongValue("EMPLOYEE_TYPE", employeeInvolved.PersonnelTypeID);


        adapter.findControlById("EMPLOYEE_TYPE").setRequired(employeeTypeIsMandatory);


        // Saved data only needs the stored value set. Unsaved data first loads the employee
        // options for the personnel type and then selects the stored employee, or nothing.
        if (employeeInvolved.employeeSaved || incidentReport.Saved) {
            setLongValue("EMPLOYEE", employeeInvolved.EmployeeInvolved);
        } else {

            ArrayList employeeList = new ArrayList();
            if (employeeInvolved.PersonnelTypeID != null) {
                employeeList = loadEmployeeOptions(adapter.findControlById("EMPLOYEE"), employeeInvolved.PersonnelTypeID);

                if(employeeInvolved.EmployeeInvolved != null) {
                    setOptionsWithValueId("EMPLOYEE", employeeList, String.valueOf(employeeInvolved.EmployeeInvolved));
                }else{
                    setOptionsWithValueId("EMPLOYEE", employeeList,"");
                }
            }

        }


        Control customerLastControl = adapter.findControlById("EMPLOYEE");
        // Applies the flag read with a default of true. For every personnel type handled below, a
        // rule method sets EMPLOYEE's required flag again from the same setting with a default of
        // false, so this value only remains when the type is null or unknown.
        customerLastControl.setRequired(employeeRequired);


        setStringValue("EMPLOYEE_NAME_LAST", employeeInvolved.LastName);
        setStringValue("EMPLOYEE_NAME_FIRST", employeeInvolved.FirstName);
        setStringValue("EMPLOYEE_NAME_MI", employeeInvolved.MiddleName);
        setLongValue("EMPLOYEE_NAME_PREFIX", employeeInvolved.Prefix);
        setStringValue("EMPLOYEE_ID", employeeInvolved.EmployeeID);

        setLongValue("EMPLOYEE_GENDER", employeeInvolved.Gender);
        setStringValue("JOB_TITLE", employeeInvolved.Title);
        setDateValue("EMPLOYEE_HIRE_DATE", employeeInvolved.HireDate);

        setLongValue("EMPLOYEE_DEPARTMENT", employeeInvolved.EmpDepartmentID);


        // A known contractor is selected by its id. Otherwise the control is blanked and the
        // stored ContractorID and Contractor_OffRoll are passed to addOption, so the record's
        // contractor can still be offered.
        if (employeeInvolved.ContractorID != null && IncidentDataManager.getInstance().hasContractorLookup(adapter.findControlById("CONTRACTOR"), employeeInvolved.ContractorID)) {

            setStringValue("CONTRACTOR", AppUtils.longToString(employeeInvolved.ContractorID));

        } else {


            setStringValue("CONTRACTOR", "");
            IncidentDataManager.getInstance().addOption(adapter.findControlById("CONTRACTOR"), employeeInvolved.ContractorID, employeeInvolved.Contractor_OffRoll);
            adapter.notifyControlChangedById("CONTRACTOR");

        }
        if (employeeInvolved.SupervisorID != null) {
            // When hasLocationDescription fails for the supervisor, the EMPLOYEE_SUPERVISOR value
            // is set from EmployeeInvolved instead. setSupervisorOption then runs for the control
            // in both cases.
            if (IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                setLongValue("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);

            } else {
                setLongValue("EMPLOYEE_SUPERVISOR", employeeInvolved.EmployeeInvolved);
            }

            IncidentDataManager.getInstance().setSupervisorOption(adapter.findControlById("EMPLOYEE_SUPERVISOR"), employeeInvolved, true);
            adapter.notifyControlChangedById(adapter.findControlById("EMPLOYEE_SUPERVISOR").getId());

        } else {
            setLongValue("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
        }

        setStringValue("SUPERVISOR_EMIAL", employeeInvolved.SupervisorEmailID);


        setStringValue("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE", employeeInvolved.FurtherClassifyYN != null && employeeInvolved.FurtherClassifyYN != 0L ? String.valueOf(employeeInvolved.FurtherClassifyYN) : "1001");


        setLongValue("TYPE_OF_CLIENT_PERSONNEL", employeeInvolved.TypeOfClientPersonnel);
        setStringValue("CLIENT_COMPANY", employeeInvolved.ClientCompany);
        setStringValue("NAME_OF_SUB_CONTRACTOR", employeeInvolved.SubContractorName);


        //Apply condition logic
        if (employeeInvolved.PersonnelTypeID != null) {
            // A Long compared with a long literal is unboxed, so these tests compare values, not
            // references. 1005 and 1006 are compared through their text form, which gives the same
            // result.
            if (employeeInvolved.PersonnelTypeID == 1001L) {


                applyInternalEmployeeRules();
                applyNearMissRequirements();


            } else if (employeeInvolved.PersonnelTypeID == 1002L) {

                applyContractorEmployeeRules();

                applyUnsupervisedContractRules();

                // The classification rule runs after the contractor-employee rule set, so its show
                // and hide choices for CONTRACTOR and NAME_OF_SUB_CONTRACTOR win.
                applyFurtherClassification(employeeInvolved.FurtherClassifyYN);


                // For type 1002 CONTRACTOR is made optional after the rule sets.
                if (adapter.findControlById("CONTRACTOR") != null) {
                    adapter.findControlById("CONTRACTOR").setRequired(false);
                    adapter.notifyControlChangedById("CONTRACTOR");
                }


            } else if (employeeInvolved.PersonnelTypeID == 1003L) {

                applyThirdPartyRules();
                applyEmployeeNameRequirements();

            } else if (employeeInvolved.PersonnelTypeID == 1004L) {

                applyExternalEmployeeRules();
                applyEmployeeRequirements();

            } else if ("1005".equals(employeeInvolved.PersonnelTypeID.toString()) || "1006".equals(employeeInvolved.PersonnelTypeID.toString())) {
                applyContractorRules();
                if (nearMissEmployeeHidden) {
                    adapter.findControlById("CONTRACTOR").setHidden(true);
                    adapter.notifyControlChangedById("CONTRACTOR");
                }

            }
        }


        // Types 1002 and 1003, and a missing type, always hide supervisor contact. Other types
        // follow the location-based settings, and the stored phone is restored only when present.
        if (employeeInvolved.PersonnelTypeID != null) {
            if (employeeInvolved.PersonnelTypeID == 1002L || employeeInvolved.PersonnelTypeID == 1003L) {
                adapter.findControlById("SUPERVISOR_PHONE").setHidden(true);
                adapter.findControlById("SUPERVISOR_EMIAL").setHidden(true);
            } else {
                usLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;
                setSupervisorContactVisibility(usLocation);

                if (employeeInvolved.SupervisorPhone != null) {
                    setStringValue("SUPERVISOR_PHONE", employeeInvolved.SupervisorPhone);

                }
            }
        } else {
            adapter.findControlById("SUPERVISOR_PHONE").setHidden(true);
            adapter.findControlById("SUPERVISOR_EMIAL").setHidden(true);
        }
        // Re-evaluates OTHER_CONTRACTOR against the CONTRACTOR visibility set above, so it must
        // come after the type rules.
        updateOtherContractorField(employeeInvolved, employeeInvolved.ContractorID);



        addPrefixWhenHidden(hiddenFields);
        // These four controls are marked with payload4 "RESTRICT".
        adapter.findControlById("EMPLOYEE_NAME_FIRST").payload4 = "RESTRICT";
        adapter.findControlById("EMPLOYEE_NAME_MI").payload4 = "RESTRICT";
        adapter.findControlById("EMPLOYEE_NAME_LAST").payload4 = "RESTRICT";
        adapter.findControlById("JOB_TITLE").payload4 = "RESTRICT";


        setTitle2(LabelManager.getInstance().getLabel("lblEmployeeIndividualsInvolved",15));

        adapter.showControls(visibleFields);
        adapter.hideControls(hiddenFields);

        // Cleared before the pay-rate update and before any later rule-method call, so from here
        // on a personnel-type change wipes field values.
        initialLoad = false;

        // Pay rate is hidden for 1002, 1003 and a missing type. For other types it follows
        // updatePayRateField.
        if (employeeInvolved.PersonnelTypeID != null) {
            if (employeeInvolved.PersonnelTypeID == 1002L || employeeInvolved.PersonnelTypeID == 1003L) {
                adapter.findControlById("EMPLOYEE_PAY_RATE").setHidden(true);
            } else {
                updatePayRateField();
            }
        } else {
            adapter.findControlById("EMPLOYEE_PAY_RATE").setHidden(true);
        }

        adapter.rebuildVisibleControls();
    }

    /**
     * Rule set used when the personnel type is 1001: directory-backed employee fields shown,
     * manual name and contractor fields hidden. Hiding runs after showing, so a prefix added by
     * addPrefixWhenRestricted ends up hidden.
     */
    private void applyInternalEmployeeRules() {
        ArrayList<String> visibleFields = new ArrayList<>();
        ArrayList<String> hiddenFields = new ArrayList<>();

        visibleFields.add("EMPLOYEE_TYPE");
        visibleFields.add("EMPLOYEE");

        visibleFields.add("EMPLOYEE_ID");

        visibleFields.add("EMPLOYEE_GENDER");
        visibleFields.add("JOB_TITLE");
        visibleFields.add("EMPLOYEE_HIRE_DATE");
        visibleFields.add("EMPLOYEE_DEPARTMENT");
        visibleFields.add("EMPLOYEE_SUPERVISOR");
        visibleFields.add("SUPERVISOR_EMIAL");
        visibleFields.add("SUPERVISOR_PHONE");

        visibleFields.add("EMPLOYEE_NAME_PREFIX");
        visibleFields.add("EMPLOYEE_PAY_RATE");
        hiddenFields.add("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");
        hiddenFields.add("EMPLOYEE_NAME_LAST");
        hiddenFields.add("EMPLOYEE_NAME_FIRST");
        hiddenFields.add("EMPLOYEE_NAME_MI");
        hiddenFields.add("TYPE_OF_CLIENT_PERSONNEL");
        hiddenFields.add("CLIENT_COMPANY");
        hiddenFields.add("NAME_OF_CONTRACTOR");
        hiddenFields.add("NAME_OF_SUB_CONTRACTOR");
        hiddenFields.add("CONTRACTOR");

        addPrefixWhenRestricted(hiddenFields);


        adapter.showControls(visibleFields);
        adapter.hideControls(hiddenFields);
        // After the first load, a type change also clears every field this set shows except
        // EMPLOYEE_TYPE, so values from the previous type do not carry over.
        if (!initialLoad) {
            visibleFields.remove("EMPLOYEE_TYPE");
            clearControlValues(visibleFields);
        }
    }


    /**
     * Adds the prefix to the hide list only when prefixHidden is false.
     */
    private void addPrefixWhenHidden(ArrayList<String> hiddenList) {
        if (!prefixHidden) {
            hiddenList.add("EMPLOYEE_NAME_PREFIX");
        }
    }

    /**
     * Hides the prefix when prefixHidden is false or the near-miss flag is on. For example,
     * prefixHidden true with nearMissEmployeeHidden true still hides it.
     */
    private void addPrefixWhenRestricted(ArrayList<String> hiddenList) {
        if (!prefixHidden || nearMissEmployeeHidden) {
            hiddenList.add("EMPLOYEE_NAME_PREFIX");
        }
    }

    /**
     * Shows the contractor-related fields for a further-classification value. With 1000 the client
     * fields follow WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN, and the contractor and
     * sub-contractor fields are hidden. With 1001 the contractor and sub-contractor names follow
     * settings that depend on location. Any other value, including null, only hides
     * NAME_OF_CONTRACTOR.
     */
    private void applyFurtherClassification(Long furtherClassify) {
        ArrayList<String> visibleList = new ArrayList<String>();
        ArrayList<String> hiddenFields = new ArrayList<String>();
        // Overwrites the shared usLocation field from isNonUsLocation, not from the current
        // location's USLocationYN.
        usLocation = !IncidentDataManager.getInstance().isNonUsLocation();
        boolean showContractorNameYN = ModuleSyncManager.getInstance().getBooleanSetting(
                "WRAIMS_INJURED_ILL_PERSON_CONTRACTOR_NAME", 15L, true);
        boolean showContractorNameUsYN = ModuleSyncManager.getInstance().getBooleanSetting(
                "WRAIMS_Name_of_Contractor_Display_YN", 15L, true);

        // Reads the same key as showContractorNameYN, so outside the US the contractor and
        // sub-contractor names share one setting.
        boolean showSubContractorNameYN = ModuleSyncManager.getInstance().getBooleanSetting(
                "WRAIMS_INJURED_ILL_PERSON_CONTRACTOR_NAME", 15L, true);
        boolean showSubContractorNameUSYN = ModuleSyncManager.getInstance().getBooleanSetting(
                "WRAIMS_Name_of_Sub_Contractor_Display_YN", 15L, true);
        if (AppUtils.objectsEqual(furtherClassify, 1000L)) {
            // Build visible list
            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true)) {
                visibleList.add("TYPE_OF_CLIENT_PERSONNEL");
            } else {
                hiddenFields.add("TYPE_OF_CLIENT_PERSONNEL");
            }

            // Build visible list
            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true)) {
                visibleList.add("CLIENT_COMPANY");
            } else {
                hiddenFields.add("CLIENT_COMPANY");
            }

            hiddenFields.add("NAME_OF_SUB_CONTRACTOR");


            hiddenFields.add("CONTRACTOR");
            hiddenFields.add("OTHER_CONTRACTOR");

        } else if (AppUtils.objectsEqual(furtherClassify, 1001L)) {
            if (!usLocation) {
                // Build visible list
                if (showContractorNameYN) {
                    visibleList.add("CONTRACTOR");
                } else {
                    hiddenFields.add("CONTRACTOR");
                }

                if (showSubContractorNameYN) {
                    visibleList.add("NAME_OF_SUB_CONTRACTOR");
                } else {
                    hiddenFields.add("NAME_OF_SUB_CONTRACTOR");
                }


            } else {
                // Build visible list
                if (showContractorNameYN && showContractorNameUsYN) {
                    visibleList.add("CONTRACTOR");
                } else {
                    hiddenFields.add("CONTRACTOR");
                }

                if (showSubContractorNameYN && showSubContractorNameUSYN) {
                    visibleList.add("NAME_OF_SUB_CONTRACTOR");
                } else {
                    hiddenFields.add("NAME_OF_SUB_CONTRACTOR");
                }


            }


            hiddenFields.add("NAME_OF_CONTRACTOR");
            hiddenFields.add("TYPE_OF_CLIENT_PERSONNEL");
            hiddenFields.add("CLIENT_COMPANY");
        }
        // NAME_OF_CONTRACTOR is hidden for every value, including the 1000 and 1001 cases.
        hiddenFields.add("NAME_OF_CONTRACTOR");
        adapter.showControls(visibleList);
        adapter.hideControls(hiddenFields);
        adapter.rebuildVisibleControls();
    }

    /**
     * Decides OTHER_CONTRACTOR after any contractor change. It is cleared first, then stays hidden
     * with no value unless CONTRACTOR is visible, contractorId is non-zero, the lookup exists and
     * its DisplayOtherYN is true. In the shown case it is required only for types 1005 and 1006,
     * and the entity's stored name is put back.
     */
    private void updateOtherContractorField(IncidentEmployeeInvolvedEntity entity, Long contractorId) {

        Control contractorControl = adapter.findControlById("CONTRACTOR");
        Control otherContractorControl = adapter.findControlById("OTHER_CONTRACTOR");




            IncidentDataManager.getInstance().clearControl(otherContractorControl);




            if (contractorControl == null || contractorControl.getHidden()) {
                otherContractorControl.setHidden(true);
                otherContractorControl.setValueId(null);
            } else if (contractorId == null || contractorId == 0L) {
                otherContractorControl.setHidden(true);
                otherContractorControl.setValueId(null);
            } else {
                try {
                    IMSEmployeeContractorLookupEntity contractor = IncidentDataManager.getInstance().getContractorLookup(contractorId);
                    if (contractor != null) {
                        Boolean otherYN = contractor.DisplayOtherYN;
                        if (otherYN != null && otherYN) {
                            otherContractorControl.setHidden(false);
                            if (entity != null && entity.PersonnelTypeID != null && (entity.PersonnelTypeID == 1005L || entity.PersonnelTypeID == 1006L)) {
                                otherContractorControl.setRequired(true);
                            } else {
                                otherContractorControl.setRequired(false);
                            }
                            if (entity != null && entity.OtherContractorName != null) {

                                setStringValue(otherContractorControl.getId(), entity.OtherContractorName);
                            }
                        } else {
                            otherContractorControl.setHidden(true);
                            otherContractorControl.setValueId(null);
                        }
                    } else {
                        otherContractorControl.setHidden(true);
                        otherContractorControl.setValueId(null);
                    }
                } catch (NumberFormatException e) {
                    otherContractorControl.setHidden(true);
                    otherContractorControl.setValueId(null);
                }
        }
        // The row refresh and visible-list rebuild run for every outcome.
        adapter.notifyControlChangedById(otherContractorControl.getId());
        adapter.rebuildVisibleControls();
    }


    /**
     * Rule set used when the personnel type is 1004, and by applyContractorRules for 1005 and
     * 1006. It shows the same directory fields as the internal set and hides the manual name,
     * client and contractor fields. applyContractorRules then shows CONTRACTOR again.
     */
    private void applyExternalEmployeeRules() {
        ArrayList<String> visibleFields = new ArrayList<>();
        ArrayList<String> hiddenFields = new ArrayList<>();


        visibleFields.add("EMPLOYEE_TYPE");
        visibleFields.add("EMPLOYEE");
        visibleFields.add("EMPLOYEE_ID");
        visibleFields.add("EMPLOYEE_GENDER");
        visibleFields.add("EMPLOYEE_NAME_PREFIX");
        visibleFields.add("JOB_TITLE");
        visibleFields.add("EMPLOYEE_HIRE_DATE");
        visibleFields.add("EMPLOYEE_DEPARTMENT");
        visibleFields.add("EMPLOYEE_SUPERVISOR");
        visibleFields.add("SUPERVISOR_EMIAL");
        visibleFields.add("SUPERVISOR_PHONE");
        visibleFields.add("EMPLOYEE_PAY_RATE");

        hiddenFields.add("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");

        hiddenFields.add("EMPLOYEE_NAME_LAST");
        hiddenFields.add("EMPLOYEE_NAME_FIRST");
        hiddenFields.add("EMPLOYEE_NAME_MI");


        hiddenFields.add("TYPE_OF_CLIENT_PERSONNEL");
        hiddenFields.add("CLIENT_COMPANY");

        hiddenFields.add("NAME_OF_CONTRACTOR");
        hiddenFields.add("NAME_OF_SUB_CONTRACTOR");
        hiddenFields.add("CONTRACTOR");

        addPrefixWhenRestricted(hiddenFields);


        adapter.showControls(visibleFields);
        adapter.hideControls(hiddenFields);
        // As in the other rule sets, values are cleared only after the first load and never for
        // EMPLOYEE_TYPE.
        if (!initialLoad) {
            visibleFields.remove("EMPLOYEE_TYPE");
            clearControlValues(visibleFields);
        }
    }

    /**
     * Rule set used when the personnel type is 1002: manual name fields, prefix, the
     * classification question and CONTRACTOR shown, directory-backed fields hidden.
     */
    private void applyContractorEmployeeRules() {
        ArrayList<String> visibleFields = new ArrayList<>();
        ArrayList<String> hiddenFields = new ArrayList<>();


        visibleFields.add("EMPLOYEE_TYPE");


        visibleFields.add("EMPLOYEE_NAME_LAST");
        visibleFields.add("EMPLOYEE_NAME_FIRST");
        visibleFields.add("EMPLOYEE_NAME_MI");
        visibleFields.add("EMPLOYEE_NAME_PREFIX");
        visibleFields.add("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");


        visibleFields.add("CONTRACTOR");


        hiddenFields.add("EMPLOYEE");
        hiddenFields.add("EMPLOYEE_ID");
        hiddenFields.add("EMPLOYEE_GENDER");
        hiddenFields.add("JOB_TITLE");
        hiddenFields.add("EMPLOYEE_HIRE_DATE");
        hiddenFields.add("EMPLOYEE_DEPARTMENT");
        hiddenFields.add("EMPLOYEE_SUPERVISOR");
        hiddenFields.add("SUPERVISOR_EMIAL");
        hiddenFields.add("SUPERVISOR_PHONE");
        hiddenFields.add("NAME_OF_SUB_CONTRACTOR");
        hiddenFields.add("EMPLOYEE_PAY_RATE");

        addPrefixWhenHidden(hiddenFields);

        adapter.showControls(visibleFields);
        adapter.hideControls(hiddenFields);
        // After the first load it clears the names, prefix and contractor together with the two
        // client fields. EMPLOYEE_TYPE and the classification answer keep their values, so
        // applyFurtherClassification can still use the classification.
        if (!initialLoad) {
            ArrayList<String> clear = new ArrayList<>();
            visibleFields.remove("EMPLOYEE_TYPE");
            visibleFields.remove("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");
            clear.addAll(visibleFields);

            clear.add("CLIENT_COMPANY");
            clear.add("TYPE_OF_CLIENT_PERSONNEL");
            clearControlValues(clear);
        }
    }

    /**
     * Rule set used when the personnel type is 1003: only the type, the manual name fields and the
     * prefix are shown. Every directory, supervisor, client, contractor and pay field is hidden.
     */
    private void applyThirdPartyRules() {
        ArrayList<String> visibleFields = new ArrayList<>();
        ArrayList<String> hiddenFields = new ArrayList<>();

        visibleFields.add("EMPLOYEE_TYPE");
        visibleFields.add("EMPLOYEE_NAME_LAST");
        visibleFields.add("EMPLOYEE_NAME_FIRST");
        visibleFields.add("EMPLOYEE_NAME_MI");
        visibleFields.add("EMPLOYEE_NAME_PREFIX");

        hiddenFields.add("EMPLOYEE_ID");
        hiddenFields.add("EMPLOYEE");
        hiddenFields.add("EMPLOYEE_GENDER");
        hiddenFields.add("JOB_TITLE");
        hiddenFields.add("EMPLOYEE_HIRE_DATE");
        hiddenFields.add("EMPLOYEE_DEPARTMENT");
        hiddenFields.add("EMPLOYEE_SUPERVISOR");
        hiddenFields.add("SUPERVISOR_EMIAL");
        hiddenFields.add("SUPERVISOR_PHONE");
        hiddenFields.add("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");
        hiddenFields.add("TYPE_OF_CLIENT_PERSONNEL");
        hiddenFields.add("CLIENT_COMPANY");
        hiddenFields.add("NAME_OF_CONTRACTOR");
        hiddenFields.add("NAME_OF_SUB_CONTRACTOR");
        hiddenFields.add("CONTRACTOR");
        hiddenFields.add("EMPLOYEE_PAY_RATE");


        addPrefixWhenHidden(hiddenFields);

        adapter.showControls(visibleFields);
        adapter.hideControls(hiddenFields);

        if (!initialLoad) {
            visibleFields.remove("EMPLOYEE_TYPE");
            clearControlValues(visibleFields);
        }
    }

    /**
     * When the parameter is true, the ten directory-backed fields are hidden. Otherwise each field
     * is shown or hidden by its own setting, and non-US locations consult more settings. Callers
     * pass WRAIMS_NearMissEmployeeHide, default true.
     */
    private void applyEmployeeDisplayRules(boolean nearMissVariant) {
        ArrayList<String> updatedIds = new ArrayList<String>();
        ArrayList<String> hiddenIds = new ArrayList<String>();
        usLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;
        if (nearMissVariant) {
            hiddenIds.add("EMPLOYEE");
            hiddenIds.add("EMPLOYEE_ID");
            hiddenIds.add("EMPLOYEE_GENDER");
            hiddenIds.add("JOB_TITLE");
            hiddenIds.add("EMPLOYEE_HIRE_DATE");
            hiddenIds.add("EMPLOYEE_DEPARTMENT");
            hiddenIds.add("EMPLOYEE_SUPERVISOR");
            hiddenIds.add("SUPERVISOR_EMIAL");
            hiddenIds.add("SUPERVISOR_PHONE");
            hiddenIds.add("EMPLOYEE_PAY_RATE");

        } else {
            ModuleSyncManager sync = ModuleSyncManager.getInstance();

            // These are added to the show list first. Hiding runs after showing, so a non-US
            // setting that also puts one on the hide list wins.
            updatedIds.add("EMPLOYEE_SUPERVISOR");
            updatedIds.add("SUPERVISOR_EMIAL");
            updatedIds.add("SUPERVISOR_PHONE");

            if (sync.getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SEX", 15L, true)) {
                updatedIds.add("EMPLOYEE_GENDER");
            } else {
                hiddenIds.add("EMPLOYEE_GENDER");
            }

            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true)) {
                updatedIds.add("JOB_TITLE");
            } else {
                hiddenIds.add("JOB_TITLE");
            }

            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", 15L, true)) {
                updatedIds.add("EMPLOYEE_DEPARTMENT");
            } else {
                hiddenIds.add("EMPLOYEE_DEPARTMENT");
            }

            if (!usLocation) {
                if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Hire_Date_Display_YN", 15L, true)) {
                    updatedIds.add("EMPLOYEE_HIRE_DATE");
                } else {
                    hiddenIds.add("EMPLOYEE_HIRE_DATE");
                }

                if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Employee_Individual_Involved_Display_YN", 15L, true)) {
                    updatedIds.add("EMPLOYEE");
                    updatedIds.add("EMPLOYEE_NAME_PREFIX");
                } else {
                    hiddenIds.add("EMPLOYEE");
                    hiddenIds.add("EMPLOYEE_NAME_PREFIX");
                }

                if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Employee_Id_Display_YN", 15L, true)) {
                    updatedIds.add("EMPLOYEE_ID");
                } else {
                    hiddenIds.add("EMPLOYEE_ID");
                }

                if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", 15L, true)) {
                    updatedIds.add("EMPLOYEE_SUPERVISOR");
                } else {
                    hiddenIds.add("EMPLOYEE_SUPERVISOR");
                }

                if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", 15L, true)) {
                    updatedIds.add("SUPERVISOR_EMIAL");
                } else {
                    hiddenIds.add("SUPERVISOR_EMIAL");
                }

            } else {
                // US locations only check the hire-date setting. EMPLOYEE, EMPLOYEE_ID and the
                // supervisor fields are always shown there, and SUPERVISOR_PHONE stays in the show
                // list from above.
                if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_HIRE_DATE", 15L, true)) {
                    updatedIds.add("EMPLOYEE_HIRE_DATE");
                } else {
                    hiddenIds.add("EMPLOYEE_HIRE_DATE");
                }

                updatedIds.add("EMPLOYEE");
                updatedIds.add("EMPLOYEE_ID");
                updatedIds.add("EMPLOYEE_SUPERVISOR");
                updatedIds.add("SUPERVISOR_EMIAL");
            }
        }
        adapter.showControls(updatedIds);
        adapter.hideControls(hiddenIds);
    }

    /* ---------- Permissions ---------- */

    private void applyCreatedByAccess() {
        boolean createdByMe = false;
        UserEntity activeUser = SecurityProvider.getInstance().getCurrentUser();
        if (activeUser != null)
            createdByMe = AppUtils.objectsEqual(activeUser.Id, incidentReport.CreatedBy);

        String fallback = createdByMe ? "self" : "Others";

        applyFieldAccess("EMPLOYEE_SUPERVISOR", "EMPLOYEE_SUPERVISOR", fallback);
        applyFieldAccess("SUPERVISOR_EMIAL", "SUPERVISOR_EMIAL", fallback);
        applyFieldAccess("EMPLOYEE_GENDER", "EMPLOYEE_GENDER", fallback);
        applyFieldAccess("EMPLOYEE_HIRE_DATE", "EMPLOYEE_HIRE_DATE", fallback);
        applyFieldAccess("EMPLOYEE_TYPE", "EMPLOYEE_TYPE", fallback);
        applyFieldAccess("EMPLOYEE", "EMPLOYEE", fallback);
        applyFieldAccess("EMPLOYEE_NAME_LAST", "EMPLOYEE_NAME_LAST", fallback);
        applyFieldAccess("EMPLOYEE_NAME_FIRST", "EMPLOYEE_NAME_FIRST", fallback);
        applyFieldAccess("EMPLOYEE_NAME_MI", "EMPLOYEE_NAME_MI", fallback);
        applyFieldAccess("EMPLOYEE_NAME_PREFIX", "EMPLOYEE_NAME_PREFIX", fallback);
        applyFieldAccess("EMPLOYEE_ID", "EMPLOYEE_ID", fallback);
        applyFieldAccess("JOB_TITLE", "JOB_TITLE", fallback);
        applyFieldAccess("EMPLOYEE_DEPARTMENT", "EMPLOYEE_DEPARTMENT", fallback);

    }

    /* ---------- UI callbacks ---------- */

    @Override
    public void onControlChanged(Control control) {

        String value = control.getValue();
        switch (control.getId()) {
            case "EMPLOYEE_PAY_RATE":
                Long payRateID = AppUtils.toLongOrNull(value);

                if (!AppUtils.objectsEqual(payRateID, employeeInvolved.PayRateTypeId)) {
                    employeeInvolved.PayRateTypeId = payRateID;
                    modified = true;
                }
                break;
            case "EMPLOYEE_HIRE_DATE":
                // The value is parsed as a millisecond time and compared by calendar day, so
                // picking another time on the same day is not a change.
                Date date = AppUtils.parseDateFromMillis(value);
                if (!AppUtils.isSameDay(date, employeeInvolved.HireDate)) {
                    employeeInvolved.HireDate = date;
                    modified = true;
                }
                break;

            case "SUPERVISOR_EMIAL":
                // Values pushed into this control while the form is first filled are ignored, so
                // loading does not mark the form modified.
                if (!initialLoad && !AppUtils.objectsEqual(value, employeeInvolved.SupervisorEmailID)) {
                    employeeInvolved.SupervisorEmailID = value;
                    modified = true;
                }
                break;

            case "EMPLOYEE_NAME_PREFIX":
                Long prefix = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(prefix, employeeInvolved.Prefix)) {
                    employeeInvolved.Prefix = prefix;
                    modified = true;
                }
                break;

            case "SUPERVISOR_PHONE":
                if (!initialLoad && !AppUtils.objectsEqual(value, employeeInvolved.SupervisorPhone)) {
                    employeeInvolved.SupervisorPhone = value;
                    modified = true;
                }
                break;

            case "EMPLOYEE_ID":
                if (!AppUtils.objectsEqual(value, employeeInvolved.EmployeeID)) {
                    employeeInvolved.EmployeeID = value;
                    modified = true;
                }
                break;

            case "EMPLOYEE_NAME_FIRST":
                if (!AppUtils.objectsEqual(value, employeeInvolved.FirstName)) {
                    employeeInvolved.FirstName = value;
                    modified = true;
                }
                break;

            case "EMPLOYEE_NAME_LAST":
                if (!AppUtils.objectsEqual(value, employeeInvolved.LastName)) {
                    employeeInvolved.LastName = value;
                    modified = true;
                }
                break;

            case "OTHER_CONTRACTOR":
                if (employeeInvolved != null) {
                    if (!AppUtils.objectsEqual(value, employeeInvolved.OtherContractorName)) {
                        // A null value is never stored, so emptying the field keeps the previous
                        // name on the entity.
                        if (!AppUtils.objectsEqual(value, null)) {
                            employeeInvolved.OtherContractorName = value;
                            modified = true;
                        }
                    }
                }

                break;

            case "FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE":
                Long furtherClassifyUnsupervisedConteactEmployeeYN = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(furtherClassifyUnsupervisedConteactEmployeeYN, employeeInvolved.FurtherClassifyYN)) {

                    employeeInvolved.FurtherClassifyYN = furtherClassifyUnsupervisedConteactEmployeeYN;
                    // Changing the classification immediately re-runs the contractor show and hide
                    // rules. OTHER_CONTRACTOR is re-checked only when a carried contractor id
                    // exists.
                    applyFurtherClassification(furtherClassifyUnsupervisedConteactEmployeeYN);
                    if (selectedContractorId != null) {


                        updateOtherContractorField(employeeInvolved, selectedContractorId);


                    }
                    modified = true;
                }
                break;
            case "EMPLOYEE_DEPARTMENT":
                Long department = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(department, employeeInvolved.EmpDepartmentID)) {
                    employeeInvolved.EmpDepartmentID = department;
                    modified = true;
                }
                break;


            case "EMPLOYEE_GENDER":
                Long genderID = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(genderID, employeeInvolved.Gender)) {
                    employeeInvolved.Gender = genderID;
                    modified = true;
                }
                break;

            case "NAME_OF_SUB_CONTRACTOR":
                if (!AppUtils.objectsEqual(value, employeeInvolved.SubContractorName)) {
                    employeeInvolved.SubContractorName = value;
                    modified = true;
                }
                break;
            case "TYPE_OF_CLIENT_PERSONNEL":
                Long nameOfClientPersonnel = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(nameOfClientPersonnel, employeeInvolved.TypeOfClientPersonnel)) {
                    employeeInvolved.TypeOfClientPersonnel = nameOfClientPersonnel;
                    modified = true;
                }
                break;


            case "JOB_TITLE":
                if (!AppUtils.objectsEqual(value, employeeInvolved.Title)) {
                    employeeInvolved.Title = value;
                    modified = true;
                }
                break;

            case "CONTRACTOR":
                Long contractorId = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(contractorId, employeeInvolved.ContractorID)) {
                    // The contractor options are rebuilt from the lookups before the new id is
                    // stored. OTHER_CONTRACTOR is then re-evaluated for that id.
                    loadContractorOptions(control);
                    employeeInvolved.ContractorID = contractorId;

                    modified = true;

                    updateOtherContractorField(employeeInvolved, contractorId);
                }
                break;

            case "EMPLOYEE_TYPE":
                Long employeeTypeId = AppUtils.toLongOrNull(value);

                // A real type change applies the rule set for the new type, picks
                // supervisor-contact visibility, wipes the person fields on the entity, re-applies
                // privacy hiding and the pay-rate rules, and refreshes options. Because
                // initialLoad is false by now, the rule sets also clear the controls they show.
                if (!AppUtils.objectsEqual(employeeTypeId, employeeInvolved.PersonnelTypeID)) {
                    employeeInvolved.PersonnelTypeID = employeeTypeId;
                    modified = true;

                    if (employeeTypeId != null) {
                        if (employeeTypeId == 1001L) {
                            applyInternalEmployeeRules();
                            applyNearMissRequirements();

                        } else if (employeeTypeId == 1002L) {
                            // Types 1002 and 1003 hide supervisor phone before their rule sets
                            // run.
                            adapter.findControlById("SUPERVISOR_PHONE").setHidden(true);
                            applyContractorEmployeeRules();
                            applyFurtherClassification(employeeInvolved.FurtherClassifyYN);
                            applyUnsupervisedContractRules();


                            if (adapter.findControlById("CONTRACTOR") != null) {
                                adapter.findControlById("CONTRACTOR").setRequired(false);
                                adapter.notifyControlChangedById("CONTRACTOR");

                                // A carried contractor id is restored into the control and the
                                // entity. Otherwise the control gets 0, which makes
                                // updateOtherContractorField hide OTHER_CONTRACTOR. The entity's
                                // ContractorID is nulled again by the field wipe that follows.
                                if (selectedContractorId != null) {
                                    setLongValue("CONTRACTOR", selectedContractorId);
                                    employeeInvolved.ContractorID =  selectedContractorId;

                                } else {
                                    setLongValue("CONTRACTOR", 0L);

                                }
                                if (otherContractorText != null) {
                                    employeeInvolved.OtherContractorName = otherContractorText;
                                }


                                updateOtherContractorField(employeeInvolved, employeeInvolved.ContractorID);


                            }
                        } else if (employeeTypeId == 1003L) {
                            adapter.findControlById("SUPERVISOR_PHONE").setHidden(true);
                            applyThirdPartyRules();
                            applyEmployeeNameRequirements();
                        } else if (employeeTypeId == 1004L) {
                            applyExternalEmployeeRules();
                            applyEmployeeRequirements();

                        } else if (employeeTypeId == 1005L || employeeTypeId == 1006L) {
                            applyContractorRules();
                            if (nearMissEmployeeHidden) {
                                adapter.findControlById("CONTRACTOR").setHidden(true);
                                adapter.notifyControlChangedById("CONTRACTOR");
                            }

                        }

                        // The supervisor contact rules are skipped for 1002 and 1003, which hid
                        // them above.
                        if (employeeTypeId != 1002L && employeeTypeId != 1003L) {
                            usLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;
                            setSupervisorContactVisibility(usLocation);
                        }
                        adapter.getDisplayedControls();
                    }
                    // Runs after the type rules and clears nineteen person fields.
                    // PersonnelTypeID, FurtherClassifyYN and OtherContractorName are kept. A
                    // contractor id restored by the 1002 branch is nulled here too.
                    if (employeeInvolved != null) {
                        employeeInvolved.EmployeeID = null;
                        employeeInvolved.EmployeeName = null;
                        employeeInvolved.Gender = null;
                        employeeInvolved.Title = null;
                        employeeInvolved.EmpDepartmentID = null;
                        employeeInvolved.SupervisorID = null;
                        employeeInvolved.SupervisorEmailID = null;
                        employeeInvolved.SupervisorPhone = null;
                        employeeInvolved.EmployeeInvolved = null;
                        employeeInvolved.Prefix = null;
                        employeeInvolved.FirstName = null;
                        employeeInvolved.MiddleName = null;
                        employeeInvolved.LastName = null;
                        employeeInvolved.HireDate = null;
                        employeeInvolved.TypeOfClientPersonnel = null;
                        employeeInvolved.ClientCompany = null;
                        employeeInvolved.SubContractorName = null;
                        employeeInvolved.ContractorID = null;
                        employeeInvolved.PayRateTypeId = null;
                    }


                    updateFieldVisibility();
                    // A null type also hides pay rate. hideEmployeePayAndContact then may hide it
                    // again together with the supervisor contact fields.
                    if (employeeTypeId == null || employeeTypeId == 1002L || employeeTypeId == 1003L) {
                        adapter.findControlById("EMPLOYEE_PAY_RATE").setHidden(true);
                    } else {
                        updatePayRateField();
                    }
                    hideEmployeePayAndContact();
                    adapter.refreshDynamicOptions();
                }

                // Runs on every EMPLOYEE_TYPE event with a non-null id, changed or not. It reloads
                // the employee choices for the type and puts a carried contractor back into
                // CONTRACTOR after the wipe above.
                if (employeeTypeId != null) {
                    loadEmployeeOptions(adapter.findControlById("EMPLOYEE"), employeeTypeId);
                    adapter.notifyControlChangedById("EMPLOYEE");

                    if (selectedContractorId != null && employeeInvolved != null) {


                        setLongValue("CONTRACTOR", selectedContractorId);
                        if (otherContractorText != null) {
                            employeeInvolved.OtherContractorName = otherContractorText;
                        }


                        updateOtherContractorField(employeeInvolved, selectedContractorId);


                    }

                }

                break;

            case "CLIENT_COMPANY":
                // A null value is ignored, so the stored client company survives a cleared field.
                if (value != null) {
                    if (!AppUtils.objectsEqual(value, employeeInvolved.ClientCompany)) {
                        employeeInvolved.ClientCompany = value;
                        modified = true;
                    }
                }
                break;

            case "EMPLOYEE_NAME_MI":
                if (!AppUtils.objectsEqual(value, employeeInvolved.MiddleName)) {
                    employeeInvolved.MiddleName = value;
                    modified = true;
                }
                break;

            case "EMPLOYEE_SUPERVISOR": {
                Long employeeSupervisor = AppUtils.toLongOrNull(value);
                // On a real change, a supervisor without a location description has its option
                // removed. The options are then rebuilt from active employment locations and the
                // selection is set again. Finally the pay rate, email and phone are filled from
                // the supervisor's record, or cleared when no record is found.
                if (!AppUtils.objectsEqual(employeeSupervisor, employeeInvolved.SupervisorID)) {
                    employeeInvolved.SupervisorID = employeeSupervisor;
                    if (employeeSupervisor != null) {
                        if (!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                            removeSupervisorOption(adapter.findControlById("EMPLOYEE_SUPERVISOR"), employeeInvolved.SupervisorID, false);
                        }
                    }
                    supervisorList = IncidentDataManager.getInstance().getEmploymentActiveLocations();

                    ArrayList<Option> options = new ArrayList<>();
                    for (int i = 0; i < supervisorList.size(); i++) {
                        Option option = new Option();
                        option.title = ((EmployeeEntityByLocation) supervisorList.get(i)).Description;
                        option.id = String.valueOf(((EmployeeEntityByLocation) supervisorList.get(i)).Id);
                        option.value = ((EmployeeEntityByLocation) supervisorList.get(i)).Id.toString();
                        options.add(option);

                    }

                    if (employeeInvolved.SupervisorID == null) {
                        setOptionsWithValueId("EMPLOYEE_SUPERVISOR", options, null);
                    } else {
                        setOptionsWithValueId("EMPLOYEE_SUPERVISOR", options, AppUtils.longToString(employeeInvolved.SupervisorID));
                    }

                    employeeInvolved.SupervisorID = employeeSupervisor;
                    EmployeeEntityByLocation employeeEntityByLocation = IncidentDataManager.getInstance().getEmployeeByLocationId(employeeSupervisor);

                    if (employeeEntityByLocation != null) {
                        setLongValue("EMPLOYEE_PAY_RATE", employeeEntityByLocation.PayRateTypeID);
                        employeeInvolved.PayRateTypeId = employeeEntityByLocation.PayRateTypeID;
                        setStringValue("SUPERVISOR_EMIAL", employeeEntityByLocation.EmailID);
                        employeeInvolved.SupervisorEmailID = employeeEntityByLocation.EmailID;
                        setStringValue("SUPERVISOR_PHONE", employeeEntityByLocation.SupervisorPhone);
                        // With a record, the controls and the entity both get the supervisor's
                        // PayRateTypeID, EmailID and SupervisorPhone. Without one, only the entity
                        // fields are nulled here and the controls are cleared through
                        // clearControlValues.
                        employeeInvolved.SupervisorEmailID = employeeEntityByLocation.EmailID;
                        employeeInvolved.SupervisorPhone = employeeEntityByLocation.SupervisorPhone;

                    } else {
                        employeeInvolved.PayRateTypeId = null;
                        employeeInvolved.SupervisorEmailID = null;
                        employeeInvolved.SupervisorPhone = null;

                        ArrayList<String> updateList = new ArrayList<String>();
                        updateList.add("EMPLOYEE_PAY_RATE");
                        updateList.add("SUPERVISOR_EMIAL");
                        updateList.add("SUPERVISOR_PHONE");

                        clearControlValues(updateList);
                    }
                    modified = true;
                }

                break;
            }

            case "EMPLOYEE": {
                if (employeeInvolved.PersonnelTypeID != null) {
                    // The option list is reloaded for the current personnel type on every EMPLOYEE
                    // event, before the value is compared.
                    loadEmployeeOptions(adapter.findControlById("EMPLOYEE"), employeeInvolved.PersonnelTypeID);

                }

                Long employeeId = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(employeeId, employeeInvolved.EmployeeInvolved)) {
                    // The option for the previous supervisor id is removed before the new
                    // employee's data is loaded.
                    removeSupervisorOption(adapter.findControlById("EMPLOYEE_SUPERVISOR"), employeeInvolved.SupervisorID, false);
                    employeeInvolved.EmployeeInvolved = employeeId;
                    EmployeeEntityByLocation employeeEntityByLocation = IncidentDataManager.getInstance().getEmployeeByLocationId(employeeId);


                    // The picked employee's directory record fills the controls first and then the
                    // entity fields. Permissions are re-applied at the end, because the fill can
                    // change which controls hold values and so which ones are masked.
                    if (employeeEntityByLocation != null) {
                        setStringValue("EMPLOYEE_ID", employeeEntityByLocation.EmployeeID);
                        setLongValue("EMPLOYEE_GENDER", employeeEntityByLocation.Gender);
                        setStringValue("JOB_TITLE", employeeEntityByLocation.JobTitle);
                        setDateValue("EMPLOYEE_HIRE_DATE", employeeEntityByLocation.HireDate);
                        setLongValue("EMPLOYEE_DEPARTMENT", employeeEntityByLocation.EmpDeptID);

                        // A supervisor id of 0 counts as none. That id is still written to the
                        // control, and the entity gets it further below.
                        if (employeeEntityByLocation.SupervisorID != null && employeeEntityByLocation.SupervisorID != 0L) {
                            employeeInvolved.SupervisorID = employeeEntityByLocation.SupervisorID;
                            setLongValue("EMPLOYEE_SUPERVISOR", employeeEntityByLocation.SupervisorID);

                            if (!IncidentDataManager.getInstance().hasLocationDescription(employeeEntityByLocation.SupervisorID, "")) {
                                IncidentDataManager.getInstance().setLocationSupervisorOption(adapter.findControlById("EMPLOYEE_SUPERVISOR"), employeeEntityByLocation, true);
                            }
                            employeeInvolved.SupervisorName = employeeEntityByLocation.SupervisorName;
                            adapter.notifyControlChangedById(adapter.findControlById("EMPLOYEE_SUPERVISOR").getId());
                        } else {
                            setLongValue("EMPLOYEE_SUPERVISOR", employeeEntityByLocation.SupervisorID);

                        }


                        setStringValue("SUPERVISOR_EMIAL", employeeEntityByLocation.SupervisorEmailID);

                        if (employeeEntityByLocation.SupervisorPhone != null) {
                            setStringValue("SUPERVISOR_PHONE", employeeEntityByLocation.SupervisorPhone);
                        }
                        setLongValue("EMPLOYEE_NAME_PREFIX", employeeEntityByLocation.Prefix);

                        // When the record's contractor is in the lookups, it is selected.
                        // Otherwise a carried contractor id is used, or the control is blanked and
                        // the record's contractor id and name are passed to addOption.
                        if (employeeEntityByLocation.ContractorID != null && IncidentDataManager.getInstance().hasContractorLookup(adapter.findControlById("CONTRACTOR"), employeeEntityByLocation.ContractorID)) {
                            setStringValue("CONTRACTOR", AppUtils.longToString(employeeEntityByLocation.ContractorID));
                            if (employeeEntityByLocation.ContractorID != null) {
                                employeeInvolved.ContractorID = employeeEntityByLocation.ContractorID;
                            }
                        } else {
                            if (selectedContractorId != null) {
                                setLongValue("CONTRACTOR", selectedContractorId);

                                if (otherContractorText != null) {
                                    employeeInvolved.OtherContractorName = otherContractorText;
                                }

                            } else {

                                setStringValue("CONTRACTOR", "");
                                control.getOptions();
                                IncidentDataManager.getInstance().addOption(adapter.findControlById("CONTRACTOR"), employeeEntityByLocation.ContractorID, employeeEntityByLocation.ContractorName);

                            }

                            adapter.notifyControlChangedById("CONTRACTOR");
                        }
                        // ContractorID is taken from the control here for the other-contractor
                        // check. Further below it is overwritten with the record's ContractorID.
                        employeeInvolved.ContractorID = adapter.findControlById("CONTRACTOR").getLongValue();


                        updateOtherContractorField(employeeInvolved, employeeInvolved.ContractorID);
                        // A prefix of 0 on the record is cleared from the control. The entity
                        // still receives 0 further below.
                        if (employeeEntityByLocation.Prefix != null && employeeEntityByLocation.Prefix.equals(0L)) {
                            ArrayList<String> clear = new ArrayList<>();
                            clear.add("EMPLOYEE_NAME_PREFIX");
                            clearControlValues(clear);
                        }
                        setLongValue("EMPLOYEE_PAY_RATE", employeeEntityByLocation.PayRateTypeID);


                        employeeInvolved.EmployeeID = employeeEntityByLocation.EmployeeID;
                        employeeInvolved.Gender = employeeEntityByLocation.Gender;
                        employeeInvolved.Title = employeeEntityByLocation.JobTitle;
                        employeeInvolved.EmpDepartmentID = employeeEntityByLocation.EmpDeptID;
                        employeeInvolved.SupervisorID = employeeEntityByLocation.SupervisorID;

                        employeeInvolved.SupervisorEmailID = employeeEntityByLocation.SupervisorEmailID;
                        employeeInvolved.SupervisorPhone = employeeEntityByLocation.SupervisorPhone;
                        employeeInvolved.Prefix = employeeEntityByLocation.Prefix;
                        employeeInvolved.ContractorID = employeeEntityByLocation.ContractorID;
                        employeeInvolved.PayRateTypeId = employeeEntityByLocation.PayRateTypeID;
                        applyCreatedByAccess();

                    }


                    // A cleared employee selection wipes the values of the directory-backed and
                    // contractor controls. Their visibility is not changed here.
                    if (employeeId == null) {
                        ArrayList<String> hideList = new ArrayList<String>();


                        hideList.add("EMPLOYEE");
                        hideList.add("EMPLOYEE_NAME_PREFIX");

                        hideList.add("EMPLOYEE_GENDER");
                        hideList.add("JOB_TITLE");
                        hideList.add("EMPLOYEE_HIRE_DATE");
                        hideList.add("EMPLOYEE_DEPARTMENT");
                        hideList.add("EMPLOYEE_SUPERVISOR");
                        hideList.add("SUPERVISOR_EMIAL");
                        hideList.add("SUPERVISOR_PHONE");
                        hideList.add("EMPLOYEE_ID");
                        hideList.add("CONTRACTOR");
                        hideList.add("EMPLOYEE_PAY_RATE");
                        hideList.add("OTHER_CONTRACTOR");
                        clearControlValues(hideList);


                    }
                    modified = true;
                }
                break;
            }
        }

        // Asks the host to rebuild the menu so onPrepareOptionsMenu can show Save once modified is
        // set.
        invalidateOptionsMenu();

    }

    /* ---------- Lifecycle ---------- */

    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();

        if (editableReport != null) {
            ArrayList<IncidentEmployeeInvolvedEntity> incidentEmployeeInvolvedEntities = editableReport.employeesInvolved;
            if (incidentEmployeeInvolvedEntities != null && incidentEmployeeInvolvedEntities.size() > 0) {
                incidentRepo.insertEntity(incidentEmployeeInvolvedEntities.get(0));
            }
        }

        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
    }


    /**
     * Builds the screen in a fixed order: parse the form, copy the report, translate labels, load
     * the repository and flags, fill the form, set enabled flags, apply permissions, apply privacy
     * and pay/contact hiding, attach the RecyclerView, then lock sections if needed.
     * updateFieldVisibility binds the controls and initLayoutManager sets layoutManager, both of
     * which validation needs later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.incidentEmployeeDetail, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.recyclerView);
        // Without a report there is nothing to edit: the fragment navigates back and returns the
        // bare inflated view.
        if (incidentReport == null) {
            navigateBack(null);
            return rootView;
        }

        FragmentActivity activity = getActivity();
        // The control sections come from the incident form definition, parsed from JSON in a raw
        // resource through GsonHelper.
        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(activity.getResources().openRawResource(RawIds.incidentForm)));

        adapter = new ControlAdapter2(activity, inflater);
        adapter.setSectionCheckable(false);
        adapter.setSections(formHolder.form.sections);

        // editableReport is made before any edits.
        editableReport = (IncidentReportEntity) AppUtils.copyParcelable(incidentReport);
        if (incidentReport.assetEntities != null) {
            editableReport.assetEntities = incidentReport.assetEntities;
        }
        if (incidentReport.AuthorisedTeams != null) {
            editableReport.AuthorisedTeams = incidentReport.AuthorisedTeams;
        }

        // Labels are translated before the listener is registered and the form is filled.
        ControlTranslator.translateControls(adapter.getControls(), 15);
        adapter.setChangeListener3(this);

        loadIncidentRepository();
        loadConfigFlags();
        populateEmployeeForm();


        ArrayList<Control> controls = adapter.getControls();
        for (Control control : controls) {

            // EMPLOYEE_ID and SUPERVISOR_EMIAL start disabled. Other controls follow canEdit for
            // saved or viewable reports and are enabled for new ones. applyCreatedByAccess runs
            // next and sets enabled again from permissions for thirteen controls, including
            // EMPLOYEE_ID.
            switch (control.getId()) {
                case "EMPLOYEE_ID":
                    control.setEnabled(false);
                    break;
                case "SUPERVISOR_EMIAL":
                    control.setEnabled(false);
                    break;
                default:
                    if (incidentReport.Saved || incidentReport.CanView) {
                        control.setEnabled(canEdit);
                    } else {
                        control.setEnabled(true);
                    }

            }
        }

        applyCreatedByAccess();
        updateFieldVisibility();
        hideEmployeePayAndContact();

        /*------  RecyclerView initialization   -------*/

        recyclerView.setAdapter(adapter);
        this.initLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(this);
        setHasOptionsMenu(true);
        // The fragment instance is kept across configuration changes, so fields such as
        // employeeInvolved and modified survive a rotation.
        setRetainInstance(true);
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setTitle2(LabelManager.getInstance().getLabel("lblInjuredIllPerson",15));
        enableBackArrow = true;


        IncidentDataManager incidentDataManager = IncidentDataManager.getInstance();
        // Both sections are disabled when the incident is locked and the user lacks report
        // permission, or when canEdit is false. The same happens when a saved report cannot be
        // edited after completion and its DetailReportStatus is 1000.
        if ((!incidentDataManager.isReportPermissionGranted() && incidentDataManager.isIncidentLocked(editableReport.EntityId)) || !canEdit ||
                (editableReport.Saved && (!incidentDataManager.canEditComplete(editableReport.EntityId)) && editableReport.DetailReportStatus == 1000)) {
            this.disableSection("SECTION_EMPLOYEE_DETAILS");
            this.disableSection("EMPLOYEE_COMPOSITE_SECTION");
        }


        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Save item is handled here; every other item goes to the base class.
        if (id == ResourceIds.actionSave) {
            saveEmployeeDetail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Save appears only after a change, and only when the user can edit or the report is new
        // (neither Saved nor CanView). This method never hides the item.
        if ((modified && canEdit) || (modified && !incidentReport.Saved && !incidentReport.CanView)) {
            menu.findItem(ResourceIds.actionSave).setVisible(true);
            // The first menu item also receives the styled Save title, which uses the accent color
            // and regularType as a typeface span.
            MenuItem firstItem = menu.getItem(0);

            MenuItem saveItem = menu.findItem(ResourceIds.actionSave);
            SpannableString saveTitle = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            saveTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.accent)), 0, saveTitle.length(), 0);
            saveTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, saveTitle.length(), 0);

            saveItem.setTitle(saveTitle);
            firstItem.setTitle(saveTitle);
        }
    }
}
