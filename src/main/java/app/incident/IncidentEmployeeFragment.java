/*
 * Drives a form editor for one person in an incident report that is shared through ObjectCache.
 * onViewCreated takes the report from the incident_report_3 key, or copies it there from
 * incident_report_10, and picks or creates the involved-person, injury and vehicle entities at
 * employeeIndex. It then parses the bundled injured-person form into the adapter and binds every
 * control by key, so loadEmployeeFields can copy entity values into the controls. After that,
 * onControlChanged reacts to each edit by control key: it sets modified and re-derives visibility,
 * requirement and enabled state from module settings, permissions and stored values. Saving goes
 * through saveIncident, which copies controls back with saveEmployeeFields, validates, and then
 * either persists through IncidentDataManager or caches a draft; onPause and deleteUnsaved keep
 * the cache and attachments in step when the user leaves.
 */
package app.incident;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import androidx.fragment.app.FragmentManager;
import app.core.AttachmentProvider;
import app.core.ModuleSyncManager;
import app.incident2.IncidentDataManager;
import app.filter.FilterFragment;
import app.util.AppUtils;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import com.quarivo.mobilepro.ui.main.MainActivity;
import java.util.ArrayList;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ObjectCache;
import java.util.Date;
import java.util.Iterator;
import android.app.AlertDialog;
import app.core.SecurityProvider;
import android.content.DialogInterface;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import androidx.fragment.app.FragmentActivity;
import com.quarivo.mobilepro.data.common.UserEntity;
import logging.Logger;
import app.util.TimeValue;
import app.res2.RawIds;
import app.res2.MenuIds;
import app.res2.ColorIds;
import app.res2.ResourceIds;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quarivo.mobilepro.model.Form;
import app.core.AttachmentManager;




/**
 * Fragment holding the employee-section controls. Its methods validate, clear, enable, mask and
 * show or hide them through formAdapter.
 *
 * Employee-involved screen of an incident report. Its controls are shown, hidden, required or
 * enabled according to module settings, all read under module 15L.
 *
 * Binds the employee section's form controls by key and sets their visibility, required state and
 * defaults from module settings, permissions and the loaded report, injury and vehicle records.
 *
 * Screen for one employee involved in an incident report. It shows and fills fields depending on
 * the employee type, the report's incident flags and module settings.
 *
 * IncidentEmployeeFragment
 * Loads incident employee involved fields into the form controls
 * and saves user input back to the employee involved entity.
 *
 * Edits one involved employee and that employee's injury within an incident report. Control values
 * are written back into the entities, checked, and then either saved or cached as a draft.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {

  /**
   * The Control fields declared here are bound by key in initControls, which onViewCreated calls
   * right after the form sections are set on the adapter. Until then they are null, so every
   * method that touches them must run after that point.
   */
  private Control homeAddress;
  private Control employeeId;
  private Control city;
  private Control employerFein;
  private Control employerName;
  private Control employeeNameLast;
  private Control employeeNameMi;
  private Control maritalStatus;
  private Control employeeHireDate;
  private Control dateEmployeeLastWorked;
  private Control dateReturnedToWork;
  private Control currentWeeklyWage;
  private Control hoursWorkedPerWeek;
  private Control employeeActivity;
  private Control daysWorkedPerWeek;
  private Control typeOfClientPersonnel;
  private Control stateHired;
  private Control employeeType;
  private Control initialMedicalTreatment;
  private Control dateReported;
  /**
   * Read back from the ObjectCache key "save" in onViewCreated and onResume, and written there by
   * onPause. saveIncident persists the report when this or skipCamera is true and only caches a
   * draft otherwise. deleteUnsaved also branches on it to decide which attachment list to write
   * back.
   */
  public boolean isLoaded;
  /**
   * Only read by saveIncident, where it forces the persisting path just as isLoaded does.
   */
  public boolean skipCamera;
  private Control specificWorkActivity;
  public IncidentReportEntity reportEntity;
  private Control natureOther;
  private Integer position;
  private Control causeOther;
  /**
   * Working copy of the report taken from ObjectCache in onViewCreated. Its involved-person list,
   * its vehicles and flags such as Injury, Vehicle, Property and Environment are read throughout.
   * saveIncident writes the edited entities back into it before saving or caching it.
   */
  private IncidentReportEntity incidentReport;
  /**
   * Employee id the record held when loadEmployeeFields ran. applyEmployeeLocation skips this id
   * in its duplicate check, so picking the person already stored on this record is not reported as
   * a duplicate.
   */
  private Long pendingId;
  /**
   * Entry of incidentReport.employeesInvolved at employeeIndex, or a new entity that onViewCreated
   * appended to that list. saveEmployeeFields copies identity, supervisor and contractor values
   * into it.
   */
  private IncidentEmployeeInvolvedEntity employeeInvolved;
  private IncidentVehicleEntity vehicle;
  /**
   * First element of employeeInvolved.injuryEntities, or a fresh entity from createInjury. Claim,
   * medical and case-severity values live here, and saveIncident puts it back at the head of
   * injuryEntities.
   */
  private IncidentInjuryEntity injury;
  /**
   * Set to the IncidentDataManager singleton in onCreate. Used for saving, for caching the report
   * under ObjectCache keys and for the report-state queries.
   */
  private IncidentDataManager lookupRepository;
  private Control jurisdictionState;
  private boolean savePending;
  private boolean employeeChanged;
  private boolean refreshPending;
  /**
   * Clone of attachments that refreshAttachmentSection takes whenever it loads a non-empty list.
   * uploadSavedAttachments and deleteUnsaved write this snapshot back when the screen is left
   * without saving.
   */
  private ArrayList attachments3;
  /**
   * Changed only through setSubmitFlag, which also sets canSave, and cleared by
   * refreshAttachmentSection when the claim attachment section is not shown.
   * updateClaimFieldsEnabled folds it into the enabled state, and onPrepareOptionsMenu uses it to
   * show the report, send and approve actions.
   */
  private boolean canEdit;
  /**
   * Becomes true only after saveIncident finishes. From then on deleteUnsaved writes the current
   * attachments back; before a save it writes the snapshot instead.
   */
  private boolean attachmentsLoaded;
  private Control employee;
  private Control dateFatalityOccurred;
  private ArrayList optionItems;
  private ArrayList employeesInvolved;
  private Control oshaContactDetails;
  private ArrayList employeeLocations;
  private Control dateFirstAidProvided;
  private Control bodyPartOther;
  private Control workersCompClaim;
  private Control supervisorEmail;
  private Control supervisorPhone;
  private final String oldSuffix = "_old";
  /**
   * Set by the EMPLOYEE case of onControlChanged: true after the selection is cleared to id 0,
   * false after any other selection. While it is true, the next EMPLOYEE event always goes through
   * applyEmployeeLocation, even when the id equals the stored one.
   */
  private boolean hasChanges = false;
  private boolean firstLoad = true;
  private boolean initialized = false;
  public Long resultId = null;
  public String resultValue = "";
  /**
   * Starts true and is not reassigned in this class. applyFieldRules and setFieldsEnabled combine
   * it with the claim status to decide whether fields may be edited.
   */
  private boolean editable = true;

  // Opens the multi-select picker when a dropdown control asks for it.
  private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
    // Registered in onResume through dataChangeReceiver, which points at this same receiver, and
    // unregistered in onPause, so it only reacts while the fragment is resumed.
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
        // Only the Dropdown extra value "Dropdown" opens the picker; any other value falls through
        // the switch and the broadcast is ignored.
        switch (intent.getStringExtra("Dropdown")) {
          case "Dropdown":
            FilterFragment filterFragment = new FilterFragment();
            ArrayList<Option> options = new ArrayList<>();
            options = intent.getParcelableArrayListExtra("GetOptions");
            filterFragment.enableBackArrow = true;
            // The picker receives the originating control id, the full option list carried in the
            // intent, the ids already selected and the hint text as its screen title.
            filterFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
            filterFragment.setAllItems(options);
            filterFragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
            filterFragment.setScreenTitle(intent.getStringExtra("hint"));

            // Tablets open the picker through replaceFragmentWithToolbar and phones through
            // replaceFragment; both calls use the same tag and pass true as the third argument.
            if (IncidentEmployeeFragment.this.checkifDeviceIsTablet()) {
              IncidentEmployeeFragment.this.replaceFragmentWithToolbar(filterFragment, "com.quarivo.app.multiselectpicker", true);
            } else {
              IncidentEmployeeFragment.this.replaceFragment(filterFragment, "com.quarivo.app.multiselectpicker", true);
            }

            Log.v("MultiSelectDropdown", "value");

            break;
        }
      }
    }
  };

  // Fills the employee fields from the injury record, falling back to the employee's location record.
  private void populateEmployeeDetailsByLocation() {
    // The location record is looked up from the employee control's value id; toLongOrNull turns an
    // empty or non-numeric id into null before the lookup.
    IncidentDataManager dbManager = IncidentDataManager.getInstance();
    EmployeeEntityByLocation attribute = dbManager.getEmployeeByLocationId(AppUtils.toLongOrNull(employee.getValueId()));

    // Each text field keeps the injury's own value when it is non-empty, and falls back to the
    // location record only when a record exists. Because && binds before ||, the test reads
    // (non-empty and non-null) or no record, so with no record the injury value is written even
    // when it is empty. Example: an EmployeeSSN of "" with a record present takes the record's
    // SocialSecurityNumber.
    if (!TextUtils.isEmpty(injury.EmployeeSSN) && injury.EmployeeSSN != null || attribute == null) {
      employeeSsn.setValue(injury.EmployeeSSN);
    } else {
      employeeSsn.setValue(attribute.SocialSecurityNumber);
    }
    // Date and id fields have no empty-string state, so only a null on the injury side lets the
    // location value through.
    if (injury.EmployeeDOB != null || attribute == null) {
      dateOfBirth.setValue(injury.EmployeeDOB);
    } else {
      dateOfBirth.setValue(attribute.DateOfBirth);
    }
    if (!TextUtils.isEmpty(injury.SupervisorPhone) && injury.SupervisorPhone != null || attribute == null) {
      supervisorPhone.setValue(injury.SupervisorPhone);
    } else {
      supervisorPhone.setValue(attribute.SupervisorPhone);
    }

    if (!TextUtils.isEmpty(injury.EmployeeHomeAddress) && injury.EmployeeHomeAddress != null || attribute == null) {
      homeAddress.setValue(injury.EmployeeHomeAddress);
    } else {
      homeAddress.setValue(attribute.EmpAddress);
    }
    if (!TextUtils.isEmpty(injury.EmployeeCity) && injury.EmployeeCity != null || attribute == null) {
      city.setValue(injury.EmployeeCity);
    } else {
      city.setValue(attribute.EmpCity);
    }
    // Written the other way round from the text fields: the location id is used only when the
    // injury id is null and a record exists; otherwise the injury id, which may be null, is set.
    if (injury.EmployeeStateID == null && attribute != null) {
      state.setValue(attribute.EmpStateID);
    } else {
      state.setValue(injury.EmployeeStateID);
    }
    if (!TextUtils.isEmpty(injury.EmployeeZip) && injury.EmployeeZip != null || attribute == null) {
      postalCode.setValue(injury.EmployeeZip);
    } else {
      postalCode.setValue(attribute.EmpZip);
    }

    if (!TextUtils.isEmpty(injury.EmployeeHomePhoneNumber) && injury.EmployeeHomePhoneNumber != null || attribute == null) {
      homePhone.setValue(injury.EmployeeHomePhoneNumber);
    } else {
      homePhone.setValue(attribute.EmpPhone);
    }
    if (injury.MaritalStatusID == null && attribute != null) {
      maritalStatus.setValue(attribute.MaritalStatus);
    } else {
      maritalStatus.setValue(injury.MaritalStatusID);
    }
    if (injury.HoursWorkedPerWeek == null && attribute != null) {
      hoursWorkedPerWeek.setValue(attribute.HoursPerWeek);
    } else {
      hoursWorkedPerWeek.setValue(injury.HoursWorkedPerWeek);
    }
    // A DaysPerWeek of 0 in the location record counts as no value, so the injury's
    // DaysWorkedPerWeek is written instead, even when that is null. Example: injury null and
    // record 5 gives 5; injury null and record 0 gives null.
    if (injury.DaysWorkedPerWeek == null && attribute != null && attribute.DaysPerWeek != 0) {
      daysWorkedPerWeek.setValue(attribute.DaysPerWeek);
    } else {
      daysWorkedPerWeek.setValue(injury.DaysWorkedPerWeek);
    }
    if (injury.CurrentWeeklyWage == null && attribute != null) {
      currentWeeklyWage.setValue(attribute.WeeklyWage);
    } else {
      currentWeeklyWage.setValue(injury.CurrentWeeklyWage);
    }
    if (!TextUtils.isEmpty(injury.EmployerFEINNumber) && injury.EmployerFEINNumber != null || attribute == null) {
      employerFein.setValue(injury.EmployerFEINNumber);
    } else {
      employerFein.setValue(attribute.FEIN);
    }
    if (!TextUtils.isEmpty(injury.EmployerName) && injury.EmployerName != null || attribute == null) {
      employerName.setValue(injury.EmployerName);
    } else {
      employerName.setValue(attribute.EmployerName);
    }
    // Supervisor id and email have no injury-side value here. They are taken from the record
    // whenever one exists, replacing what the controls held.
    if(attribute != null){
      employeeSupervisor.setValue(attribute.SupervisorID);
      supervisorEmail.setValue(attribute.SupervisorEmailID);
    }

    if (injury.StateHired == null && attribute != null) {
      stateHired.setValue(attribute.StateHired);
    } else {
      stateHired.setValue(injury.StateHired);
    }
    if (!TextUtils.isEmpty(injury.SupervisorPhone) && injury.SupervisorPhone != null || attribute == null) {
      supervisorPhone.setValue(injury.SupervisorPhone);
    } else {
      supervisorPhone.setValue(attribute.SupervisorPhone);
    }

    // Masks or unlocks date of birth, weekly wage and SSN for the merged values. With no record
    // applyFieldRules returns immediately and leaves the controls' masks unchanged.
    this.applyFieldRules(attribute);
  }

  private void populateContractorOptions(final Control contractorItem) {
    // Options are rebuilt from every contractor lookup, with Description as title, Hierarchy as
    // subtitle and the Id string as both id and value.
    ArrayList<IMSEmployeeContractorLookupEntity> matchList = IncidentDataManager.getInstance().getAllContractorLookups();

    // With no lookups or no control, the current options are left as they are.
    if (matchList != null && matchList.size() > 0 && contractorItem != null) {
      final ArrayList<Option> options = new ArrayList<>();

      for (int i = 0; i < matchList.size(); i++) {
        Option option = new Option();
        option.title = matchList.get(i).Description;
        option.subtitle = matchList.get(i).Hierarchy;
        option.id = String.valueOf(matchList.get(i).Id);
        option.value = matchList.get(i).Id.toString();
        options.add(option);
      }

      contractorItem.setOptions(options);

      adapter.notifyControlChanged(contractorItem.getId());
    }
  }

  private void populateEmployeeDetailsByLocationById() {

    IncidentDataManager dbManager = IncidentDataManager.getInstance();
    // Unlike populateEmployeeDetailsByLocation, this uses getEmployeeById and copies every field
    // straight from the record, replacing whatever the controls held. The claim handler calls it
    // when the report is already saved.
    EmployeeEntityByLocation attribute1 = dbManager.getEmployeeById(AppUtils.toLongOrNull(employee.getValueId()));

    if (attribute1 == null) {
      // With no record nothing is touched, so the controls keep their earlier values.
      return;
    }

    employeeSsn.setValue(attribute1.SocialSecurityNumber);
    dateOfBirth.setValue(attribute1.DateOfBirth);
    homeAddress.setValue(attribute1.EmpAddress);
    city.setValue(attribute1.EmpCity);
    state.setValue(attribute1.EmpStateID);
    postalCode.setValue(attribute1.EmpZip);
    homePhone.setValue(attribute1.EmpPhone);
    maritalStatus.setValue(attribute1.MaritalStatus);
    currentWeeklyWage.setValue(attribute1.WeeklyWage);
    hoursWorkedPerWeek.setValue(attribute1.HoursPerWeek);
    // A DaysPerWeek of 0 is skipped, so the days control keeps its previous value in that case.
    if (attribute1.DaysPerWeek != 0) {
      daysWorkedPerWeek.setValue(attribute1.DaysPerWeek);
    }
    stateHired.setValue(attribute1.StateHired);
    supervisorPhone.setValue(attribute1.SupervisorPhone);
    employerFein.setValue(attribute1.FEIN);
    employerName.setValue(attribute1.EmployerName);
  }

  private void initializeFormControls() {
    // Called from applyEditPermissions before loadEmployeeFields writes any values. The required
    // flags and visibility set here are the starting state that later calls adjust.
    this.updateWccRequiredFields();

    this.refreshFieldVisibility();

    // The initial medical treatment requirement comes from
    // WRAIMSInitialMedicalTreatmentMandatorySubmitYN and defaults to not required.
    initialMedicalTreatment.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSInitialMedicalTreatmentMandatorySubmitYN", 15L, false));

  }

  private void handleInjuredBodyPartSelection() {
    // Runs only when ObjectCache holds incident_employee_screen, which onPause puts there when the
    // screen is left without saving. If the activity's emptyListener() reports INJURED_BODY_PART,
    // the list returned by appTypeface() replaces both the control and injury.injuryBodyParts and
    // the screen counts as modified. Otherwise the stored body parts are put back into the
    // control.
    if (ObjectCache.getInstance().contains("incident_employee_screen") && ((MainActivity) getActivity()).emptyListener() != null
        && ((MainActivity) getActivity()).emptyListener().equals("INJURED_BODY_PART")) {
      updateListControl("INJURED_BODY_PART", ((MainActivity) getActivity()).appTypeface());
      injury.injuryBodyParts = ((MainActivity) getActivity()).appTypeface();
      modified = true;
      invalidateOptionsMenu();
    } else if (ObjectCache.getInstance().contains("incident_employee_screen")) {
      setListValue(injuredBodyPart, injury.injuryBodyParts);
    }
  }

  private void updateSupervisorFieldVisibility(Boolean enableControl, Boolean enableFlag) {
    // Every caller passes the current location's US flag as enableControl, and the claim answer as
    // enableFlag (FALSE when the claim question is hidden). In each branch, phone and email are
    // shown when that branch's display setting is on or the claim answer is TRUE; objectsEqual
    // makes a null answer count as not TRUE.
    if (enableControl.booleanValue()) {
      if (ModuleSyncManager.getInstance().getBooleanSetting("ShowSupPhoneEmailUSYN", 15L, false)) {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        adapter.findControl("SUPERVISOR_EMIAL").setHidden(false);
      } else if (AppUtils.objectsEqual(enableFlag, Boolean.TRUE)) {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        adapter.findControl("SUPERVISOR_EMIAL").setHidden(false);
      } else {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
        adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
      }

      // Only US locations can make the supervisor phone required, through its own mandatory
      // setting.
      if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_SUPERVISORPHONE_MANDATORY_YN", 15L, false)) {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setRequired(true);
      } else {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setRequired(false);
      }
    } else {
      // Non-US locations never require the supervisor phone. Their display setting is
      // WRAIMS_Supervisor_Email_Display_YN instead of ShowSupPhoneEmailUSYN.
      adapter.findControl("SUPERVISOR_PHONENUMBER").setRequired(false);

      if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", 15L, false)) {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        adapter.findControl("SUPERVISOR_EMIAL").setHidden(false);
      } else if (AppUtils.objectsEqual(enableFlag, Boolean.TRUE)) {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        adapter.findControl("SUPERVISOR_EMIAL").setHidden(false);
      } else {
        adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
        adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
      }
    }

    // Hidden and required flags only reach the list after rebuildItems, so both branches end here.
    adapter.rebuildItems();
  }

  private void uploadAttachments() {
    // Writes each current attachment through saveToDb; deleteUnsaved uses this after a successful
    // save.
    for (AttachmentEntity a : (ArrayList<AttachmentEntity>) attachments) {
      AttachmentProvider.getInstance().saveToDb(a);
    }
  }

  private void refreshAttachmentSection() {
    try {
      boolean visible = false;
      // The upload section is only filled when an injury exists, the claim question is visible
      // with its first option selected, and the report has been saved. In that case attachments
      // are reloaded, a snapshot is cloned into attachments3 when the list is non-empty, and
      // updateWccSubmitState recomputes canEdit.
      if (injury != null && !submitWorkersCompClaim.getHidden() && AppUtils.objectsEqual(submitWorkersCompClaim.getValueId(), "SUBMIT_WORKERS_COMPENSATION_CLAIM_OPTION_1")
          && ((BaseEntity) incidentReport).Saved) {
        loadAttachments();
        if (attachments != null && attachments.size() > 0) {
          attachments3 = (ArrayList) attachments.clone();
        }
        updateWccSubmitState();
        visible = true;
      } else {
        // Without a visible claim on a saved report nothing can be submitted, so canEdit is
        // cleared; onPrepareOptionsMenu then hides the report actions.
        canEdit = false;
      }

      Section uploadSect = adapter.findSection("txtUploadAttachment");

      this.lookupRepository.setSectionHidden(uploadSect, attachments);
      // The section is marked hidden unless the claim path above ran and there is at least one
      // attachment. Example: a saved report with the claim set but no files still hides the
      // section.
      uploadSect.hidden = (!visible || attachments.size() <= 0) ? "YES" : "NO";
      adapter.rebuildItems();
    } catch (Exception e) {
      // Any exception is printed, and the section keeps whatever state it had reached.
      e.printStackTrace();
    }
  }

  private void uploadSavedAttachments() {
    // Without a snapshot from refreshAttachmentSection there is nothing to restore.
    if (attachments3 == null) return;

    for (AttachmentEntity a : (ArrayList<AttachmentEntity>) attachments3) {
      AttachmentProvider.getInstance().saveToDb(a);
    }
  }

  private void setWccCheckedFromSettings() {
    // The setting is read as text with an empty default. "Yes" or "No", in any case, sets both the
    // control and injury.SubmitWCCYN. Any other value clears the control and makes it required,
    // leaving the entity unset so that validateForm makes the user answer.
    String wccChecked = ModuleSyncManager.getInstance().getSettingOrDefault("WRAIMS_WCC_CHECKED_YN", 15L, "");
    if ("Yes".equalsIgnoreCase(wccChecked)) {
      setBooleanValue(submitWorkersCompClaim, Boolean.TRUE);
      injury.SubmitWCCYN = Boolean.TRUE;
    } else if ("No".equalsIgnoreCase(wccChecked)){
      setBooleanValue(submitWorkersCompClaim, Boolean.FALSE);
      injury.SubmitWCCYN = Boolean.FALSE;
    } else {
      submitWorkersCompClaim.setValueId(null);
      submitWorkersCompClaim.setRequired(true);
    }
  }

  private void resetSegmentSelection() {
    // Resets the chronic-injury question: the payload marker is replaced, the selection is
    // cleared, and CaseInvolvedInjuryYN is stored as 0 rather than null. The classification
    // handlers call this right after clearSegmentFields.
    chronicInjury.payload = "segmenteg.group.no.default.for.dynamic";
    chronicInjury.setValueId(null);

    injury.CaseInvolvedInjuryYN = 0L;
    chronicInjury.setValueId(null);
    adapter.rebuildItems();
  }

  private void applyControlPermissions(String controlName, String operation, String sectionName) {
    // Two permission ids are fetched for the operation, one for Edit and one for View within the
    // given section name; a non-null, nonzero id counts as granted. Example: an Edit id of 0 and a
    // View id of 7 give a disabled, non-editable control whose value is not masked.
    Control c = adapter.findControl(controlName);
    Long permOne = IncidentDataManager.getInstance().getPermissionId(operation, "Edit", sectionName);
    Long permTwo = IncidentDataManager.getInstance().getPermissionId(operation, "View", sectionName);

    boolean edit = false;
    boolean secure = false;

    if (permOne != null && permOne != 0L) {
      edit = true;
    }

    if (permTwo != null && permTwo != 0L) {
      secure = true;
    }

    if (c != null) {
      // Records owned by someone else ("Others") can only be edited when the report itself allows
      // updates. Otherwise the control is disabled and its editable flag is left as it was.
      if (sectionName != null && sectionName.equalsIgnoreCase("Others")) {
        if (incidentReport != null && incidentReport.CanUpdate) {
          c.setEnabled(edit);
          c.setEditable(edit);
        } else {
          c.setEnabled(false);
        }
      } else {
        c.setEnabled(edit);
        c.setEditable(edit);
      }

      // Without View permission, a control that holds a value gets the password payload;
      // maskControlValue never removes an existing mask.
      maskControlValue(c, !secure);
    }
  }

  private ArrayList populateEmployeeOptions(final Control employeeItem) {
    // All employee locations are kept in employeeLocations and turned into options with
    // Description as title and the Id string as id and value. The options are set on the control
    // and also returned, so the caller can select the stored employee.
    employeeLocations = IncidentDataManager.getInstance().getAllEmployeeLocations();

    final ArrayList<Option> options = new ArrayList<>();
    for (int i = 0; i < employeeLocations.size(); i++) {
      Option option = new Option();
      option.title = ((EmployeeEntityByLocation) employeeLocations.get(i)).Description;
      option.id = String.valueOf(((EmployeeEntityByLocation) employeeLocations.get(i)).Id);
      option.value = ((EmployeeEntityByLocation) employeeLocations.get(i)).Id.toString();
      options.add(option);
    }
    employeeItem.setOptions(options);

    return options;
  }

  private void notifyInjuryDetailEmployeeSaved() {
    // If the injury detail screen is present under its tag, it is told to ignore changes according
    // to employeeSaved. saveIncident sets employeeSaved to true just before calling this.
    FragmentManager f = getActivity().getSupportFragmentManager();

    if (f.findFragmentByTag("incident.module.injury.detail.fragment") != null) {
      ((IncidentReportFragment) f.findFragmentByTag("incident.module.injury.detail.fragment")).setIgnoreChanges(employeeInvolved.employeeSaved);
    }
  }

  private ArrayList buildActiveEmployeeOptions(final Control employeeItem, Long injuryId) {
    // Callers pass employeeInvolved.PersonnelTypeID as injuryId. Unlike populateEmployeeOptions,
    // the list is not set on the control; callers hand it to updateOptionsControl together with
    // the id to select.
    employeesInvolved = IncidentDataManager.getInstance().getActiveEmployeeLocations(injuryId);

    ArrayList<Option> options = new ArrayList<>();
    for (int i = 0; i < employeesInvolved.size(); i++) {
      Option option = new Option();
      option.title = ((EmployeeEntityByLocation) employeesInvolved.get(i)).Description;
      option.id = String.valueOf(((EmployeeEntityByLocation) employeesInvolved.get(i)).Id);
      option.value = ((EmployeeEntityByLocation) employeesInvolved.get(i)).Id.toString();
      options.add(option);
    }

    return options;
  }

  private void attachAttachmentControls(Section section) {
    // Every adapter control whose id starts with "attachment:" is added to the upload section
    // once; a null or empty control list is replaced with a new list first. A null section leaves
    // everything unchanged.
    if (section != null) {
      for (Control control : (ArrayList<Control>) adapter.getControlsList()) {
        if (control.getId().startsWith("attachment:")) {
          if (section.controls == null || section.controls.size() <= 0) {
            section.controls = new ArrayList<>();
            section.controls.add(control);
          } else {
            if (!section.controls.contains(control)) {
              section.controls.add(control);
            }
          }
        }
      }
    }
  }

  private void lockWccFieldsWhenReadOnly() {
    // Both settings must read "Yes", in any case, for the claim question to be locked. Nothing
    // here re-enables it, so once locked it stays locked while these controls exist.
    String wccChecked = ModuleSyncManager.getInstance().getSettingOrDefault("WRAIMS_WCC_CHECKED_YN", 15L, "");
    String froiReadOnly = ModuleSyncManager.getInstance().getSettingOrDefault("FROIClaimReadOnly", 15L, "");

    if ("Yes".equalsIgnoreCase(wccChecked) && "Yes".equalsIgnoreCase(froiReadOnly)) {
      submitWorkersCompClaim.setEnabled(false);
      submitWorkersCompClaim.setEditable(false);
    }
  }
    private Control jobTitle;
    private IncidentVehicleEntity incidentVehicle;
    private Control employeeSsn;

    private boolean validateForm()
    {
        // Old errors are dropped first, so afterwards the map holds only problems found in this
        // run.
        adapter.errors.clear();

        boolean result = true;

        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            if(section.controls != null) {
                for(Control c: section.controls) {
                    // Only required controls that are visible and sit in a visible section are
                    // checked.
                    if(c.getRequired() && !c.getHidden() && !"YES".equals(section.hidden)) {
                        String controlId = c.getId();
                        // A control counts as empty when its value id is null, empty or the
                        // segmented-group clear value, and it also has no list values. Example: a
                        // multi-select with one chosen body part but a null value id passes.
                        if (!((c.getValueId() == null || c.getValueId().length() == 0 || c.getValueId().equals("SegmentedGroup clear selection value")) && (c.getValuesList() == null || c.getValuesList().size() == 0))) {

                        } else {
                            Log.v("IncidentInjuryEmployeeF", "Required" + controlId);
                            adapter.errors.put(controlId, requiredMessage);
                            adapter.notifyControlChanged(controlId);
                            result = false;

                        }
                    }

                }
            }
        }
        String strSSN =employeeSsn.getValue();
        // The SSN format is checked only for a visible, editable field with a non-empty value.
        if((!employeeSsn.getHidden()) && employeeSsn.getEditable() )
        {
            if ((strSSN != null) && (strSSN.length() != 0)) {
                // The numeric SSN setting is read under id 9, as in applySsnFormat. With it on,
                // fewer than 9 characters is one error and non-digits another. Example: "12345"
                // fails on length, while "12345678A" has 9 characters and fails the digits check.
                // With it off, any text passes.
                boolean isRange9digits = ModuleSyncManager.getInstance().getBooleanSetting("EmployeeSSNNumericYN", 9L, false);
                if ((strSSN.length() < 9 && isRange9digits)) {
                    result = false;
                    String errEmpSSN =  LabelManager.getInstance().getLabel("msgPleaseenterValidSSNNumber", 15);
                    adapter.errors.put(employeeSsn.getId(), errEmpSSN);
                    adapter.notifyControlChanged(employeeSsn.getId());

                }
                else if((isRange9digits) && (!AppUtils.isDigitsOnly(strSSN))) {
                    result = false;
                    String sErrorMsg =  LabelManager.getInstance().getLabel("msgPleaseenterNumbersOnly", 15);
                    adapter.errors.put(employeeSsn.getId(), sErrorMsg);
                    adapter.notifyControlChanged(employeeSsn.getId());
                }

            }
        }

        // Every before-incident error below uses this one label, followed by the report's incident
        // date.
        String grtinjuryStr = LabelManager.getInstance().getLabel("lblYoucannotenterdatelessthantheincidentdate",15);
        // All dates are truncated to the day, so a value on the same day as today or as the
        // incident date is neither before nor after it.
        Date today = AppUtils.truncateToDay(new Date());

        // A hidden date control gives null, and every check below skips null values. This variable
        // holds the date from dateOfIncident, and its errors go under the
        // DATE_OF_INCIDENT_EMPLOYER key.
        Date dateOfBirth = dateOfIncident.getHidden()? null : AppUtils.truncateToDay(dateOfIncident.getDateValue());
        // Each later date is compared with the report's incident date; hidden controls give null
        // and are skipped.
        Date incidentDate = AppUtils.truncateToDay(incidentReport.IncidentDate);
        Date dateReportedVal = dateReported.getHidden()? null : AppUtils.truncateToDay(dateReported.getDateValue());
        Date dateFirstAid = dateFirstAidProvided.getHidden()? null : AppUtils.truncateToDay(dateFirstAidProvided.getDateValue());
        Date oRdDate = dateOtherRecordable.getHidden()? null : AppUtils.truncateToDay(dateOtherRecordable.getDateValue());
        Date lastDayRestDuty = firstDayRestrictedDuty.getHidden()? null : AppUtils.truncateToDay(firstDayRestrictedDuty.getDateValue());
        Date lastDayWorked = firstDayLostTime.getHidden()? null : AppUtils.truncateToDay(firstDayLostTime.getDateValue());
        Date caseSeverityDate = caseSeverityFatality.getHidden()? null : AppUtils.truncateToDay(caseSeverityFatality.getDateValue());
        Date employeeHireDateValue = employeeHireDate.getHidden()? null : AppUtils.truncateToDay(employeeHireDate.getDateValue());


        if(dateOfBirth != null && dateOfBirth.after(today)) {
            // %tD prints the date as month/day/two-digit year after the label text.
            adapter.errors.put("DATE_OF_INCIDENT_EMPLOYER", String.format("%s %tD", LabelManager.getInstance().getLabel("lblYoucannotenterfuturedate",15), dateOfBirth));
            adapter.notifyControlChanged("DATE_OF_INCIDENT_EMPLOYER");
            result = false;
        }
        else if(dateOfBirth != null && incidentDate != null && dateOfBirth.before(incidentDate)) {
            // Only reached when the date is not in the future. A date earlier than the incident
            // date gets the before-incident label instead.
            adapter.errors.put("DATE_OF_INCIDENT_EMPLOYER", String.format("%s %tD",grtinjuryStr, incidentDate));
            adapter.notifyControlChanged("DATE_OF_INCIDENT_EMPLOYER");
            result = false;
        }

        if(dateReportedVal != null  && incidentDate != null && dateReportedVal.before(incidentDate)) {
            adapter.errors.put("DATE_REPORTED", String.format("%s %tD", grtinjuryStr, incidentDate));
            adapter.notifyControlChanged("DATE_REPORTED");
            result = false;
        }

        if(dateFirstAid != null  && incidentDate != null && dateFirstAid.before(incidentDate)) {
            adapter.errors.put("DATE_FIRST_AID_PROVIDED", String.format("%s %tD", grtinjuryStr, incidentDate));
            adapter.notifyControlChanged("DATE_FIRST_AID_PROVIDED");
            result = false;
        }

        if(oRdDate != null  && incidentDate != null && oRdDate.before(incidentDate)) {
            adapter.errors.put("DATE_OTHER_RECORDABLE_CASE_OCCURRED", String.format("%s %tD", grtinjuryStr, incidentDate));
            adapter.notifyControlChanged("DATE_OTHER_RECORDABLE_CASE_OCCURRED");
            result = false;
        }

        if(lastDayRestDuty != null  && incidentDate != null && lastDayRestDuty.before(incidentDate)) {
            adapter.errors.put("FIRST_DAY_OF_RESTRICTED_DUTY", String.format("%s %tD", grtinjuryStr, incidentDate));
            adapter.notifyControlChanged("FIRST_DAY_OF_RESTRICTED_DUTY");
            result = false;
        }

        if(caseSeverityDate != null  && incidentDate != null && caseSeverityDate.before(incidentDate)) {
            adapter.errors.put("CASE_SEVERITY_FATALITY_OCCURRED", String.format("%s %tD", grtinjuryStr, incidentDate));
            adapter.notifyControlChanged("CASE_SEVERITY_FATALITY_OCCURRED");
            result = false;
        }

        // A future hire date ends validation at once. The list scrolls to the position returned by
        // notifyControlChanged and scrollToFirstError is skipped, while errors already recorded
        // above stay in the map.
        if (employeeHireDateValue != null && today.compareTo(employeeHireDateValue)<0 )
        {
            adapter.errors.put("EMPLOYEE_HIRE_DATE", String.format("%s %tD", LabelManager.getInstance().getLabel("lblYoucannotenterfuturedate",15), employeeHireDateValue));
            recyclerView.scrollToPosition(adapter.notifyControlChanged("EMPLOYEE_HIRE_DATE"));
            return false;
        }
        // When no hire-date error stops early, the list scrolls to the first recorded error, if
        // there is one.
        this.adapter.scrollToFirstError();
        return result;
    }


    private void clearSegmentFields() {
        // Clears the FAI question with the same payload marker used for the chronic-injury reset.
        fcaRequirement.payload = "segmenteg.group.no.default.for.dynamic";
        fcaRequirement.setValueId(null);
        // The case type is only reset to 0 on a fresh entry. When the screen is restored from the
        // cache key that onPause sets, the stored classification is kept.
        if(!ObjectCache.getInstance().contains("incident_employee_screen"))
        {
            injury.CaseTypeID = 0L;
            caseClassification.setValueId(null);
        }
        adapter.rebuildItems();
    }

    private void clearFieldValues() {
        // Clears claim-section control values only. Hidden flags and the entities stay untouched
        // until saveEmployeeFields copies the empty values back.
        employeeSsn.setValueId(null);
        dateOfBirth.setValueId(null);
        supervisorPhone.setValueId(null);
        homeAddress.setValueId(null);
        city.setValueId(null);
        state.setValueId(null);
        postalCode.setValueId(null);
        homePhone.setValueId(null);
        maritalStatus.setValueId(null);
        currentWeeklyWage.setValueId(null);
        hoursWorkedPerWeek.setValueId(null);
        daysWorkedPerWeek.setValueId(null);
        salaryContinue.setValueId(null);
        employerFein.setValueId(null);
        employerName.setValueId(null);
        workersCompClaim.setValueId(null);
        claimWorkRelated.setValueId(null);
        jurisdictionState.setValueId(null);
        // This control and claimValidity are reset to "NO" rather than null, so they
        // still hold an explicit answer after clearing.
        fatalityResult.setValueId("NO");
        dateFatalityOccurred.setValueId(null);
        knowLastWorkedDate.setValueId(null);
        dateEmployeeLastWorked.setValueId(null);
        loseAnyTimeFromWork.setValueId(null);
        loseAnyTimeFromWork.setValueId(null);
        firstFullDayOut.setValueId(null);
        hasReturnedToWork.setValueId(null);
        dateReturnedToWork.setValueId(null);
        estimatedReturnToWork.setValueId(null);
        returnToWorkStatus.setValueId(null);
        sentToHospital.setValueId(null);
        initialMedicalTreatment.setValueId(null);
        claimValidity.setValueId("NO");
        provideDetails.setValueId(null);
        reportPreparedByName.setValueId(null);
        reportPreparedByTitle.setValueId(null);
        reportPreparedByPhone.setValueId(null);
    }

    private void updateOshaContacted(IncidentInjuryEntity o, Control oshaControl) {
        try {

            // The options list returned by the control is edited in place and then set back.
            ArrayList<Option> options = oshaControl.getOptions();
            // With OSHAcontactedDisplayNAYN off, the option whose value is 1002 is removed. A
            // later call finds nothing more to remove because the option is already gone.
            boolean OSHAcontactedDisplayNAYN_value = ModuleSyncManager.getInstance().getBooleanSetting("OSHAcontactedDisplayNAYN", 15L, false);
            Iterator<Option> iterator = options.iterator();
            while (iterator.hasNext()) {
                Option opt = iterator.next();
                if (OSHAcontactedDisplayNAYN_value == false && (opt.value.equalsIgnoreCase(String.valueOf(1002L)))) {
                    iterator.remove();
                }
            }
            // The stored answer is reset to 0 when it pointed at the removed option, so the
            // control is never set to a value it no longer offers.
            if (OSHAcontactedDisplayNAYN_value == false && o.OSHAContactedYN != null && o.OSHAContactedYN == 1002L) {
                o.OSHAContactedYN = 0L;
            }


            // A null stored answer is shown as 0.
            if (o.OSHAContactedYN != null) {
                setLongValue(oshaControl,o.OSHAContactedYN);
            } else {
                setLongValue(oshaControl,0L);
            }

            oshaControl.setOptions(options);
            adapter.notifyControlChanged(oshaControl.getId());
        } catch (Exception e) {
            // Any exception is printed, and the control keeps whatever options it had.
            e.printStackTrace();
        }
    }

    private void clearLinkedValues() {
        // Clears only the values a location record can supply, including stateHired, so
        // applyEmployeeLocation can refill them from the newly chosen person; claim answers are
        // kept.
        employeeSsn.setValueId(null);
        dateOfBirth.setValueId(null);
        supervisorPhone.setValueId(null);
        homeAddress.setValueId(null);
        city.setValueId(null);
        state.setValueId(null);
        postalCode.setValueId(null);
        homePhone.setValueId(null);
        maritalStatus.setValueId(null);
        currentWeeklyWage.setValueId(null);
        hoursWorkedPerWeek.setValueId(null);
        daysWorkedPerWeek.setValueId(null);
        employerFein.setValueId(null);
        employerName.setValueId(null);
        stateHired.setValueId(null);
    }

    private void applyFieldRules(EmployeeEntityByLocation currentEmp) {

        // A null record leaves every mask and enabled flag as it was.
        if (currentEmp == null) return;

        boolean isClaimSubmitted = "Submitted".equalsIgnoreCase(injury.ClaimStatus);
        // Fields are editable only if the fragment is editable, the claim status is not
        // "Submitted" (compared case-insensitively), and canEditReport() holds.
        boolean enabled = editable && isClaimSubmitted == false && canEditReport();

        boolean isWRInvolved_Flag = false;

        // When the report is cached under incident_report_1, its Injury flag drives the masking
        // below. The injury's weekly wage is copied into the looked-up record, so the wage test
        // sees the stored value.
        if (ObjectCache.getInstance().contains("incident_report_1") == true) {

            IncidentReportEntity incidentReport1 = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
            isWRInvolved_Flag = AppUtils.isTrue(incidentReport1.Injury);

            if (injury.CurrentWeeklyWage != null) {
                currentEmp.WeeklyWage = injury.CurrentWeeklyWage;
            }
        }
        // Date of birth is hidden for privacy unless IMSEmpDOBPrivacyInfoShowYN is on; that
        // setting defaults to off, so hiding is the default.
        boolean hideDOBPrivacy_Flag = !ModuleSyncManager.getInstance().getBooleanSetting("IMSEmpDOBPrivacyInfoShowYN", 15L, false);


        // Masking means the password payload plus a disabled control. Date of birth is masked when
        // it has a value, privacy hiding is on, and either the cached report is an injury report
        // or the record carries a date of birth. Example: a value present, no cached report and a
        // record with a null DateOfBirth leave it editable.
        if (!TextUtils.isEmpty(dateOfBirth.getValueId()) && (isWRInvolved_Flag || currentEmp.DateOfBirth != null) && hideDOBPrivacy_Flag == true) {
            dateOfBirth.payload = "password";
            dateOfBirth.setEnabled(false);

        } else {
            dateOfBirth.payload = null;
            dateOfBirth.setEnabled(enabled);
        }
        // Weekly wage is masked whenever both the control and the record hold a non-empty wage,
        // with no privacy setting involved; otherwise the decimal input payload comes back.
        if (currentWeeklyWage.getValueId() != null && !TextUtils.isEmpty(currentWeeklyWage.getValueId()) && currentEmp.WeeklyWage != null && !TextUtils.isEmpty(currentEmp.WeeklyWage)) {
            currentWeeklyWage.payload = "password";
            currentWeeklyWage.setEnabled(false);
        } else {
            currentWeeklyWage.payload = "number_decimal_withoutSigned";
            currentWeeklyWage.setEnabled(enabled);
        }
        // SSN is masked when it has a value and either the cached report is an injury report or
        // the record has an SSN. Otherwise applySsnFormat restores the numeric or free-text input,
        // and the enabled state follows the edit rule.
        if (!TextUtils.isEmpty(employeeSsn.getValueId()) && ((isWRInvolved_Flag) || !TextUtils.isEmpty(currentEmp.SocialSecurityNumber))) {
            employeeSsn.payload = "password";
            employeeSsn.setEnabled(false);
        } else {
            applySsnFormat();
            employeeSsn.setEnabled(enabled);
        }

    }

    private void clearFieldsByName(ArrayList<String> namesToClear) {
        // Ids with no matching control are skipped. For each control found, the mask payload,
        // value id and any list values are cleared, so a stale selection cannot survive.
        for (String id : namesToClear) {
            Control control = adapter.findControl(id);
            if (control != null) {
                control.payload = null;
                control.setValueId(null);
                adapter.notifyControlChanged(control.getId());
                if (control.getValuesList() != null) {
                    control.setValuesList(null);
                }
            }
        }
    }

    private void setFieldsEnabled(boolean hidden) {
        boolean isClaimSubmitted = "Submitted".equalsIgnoreCase(injury.ClaimStatus);

        if (isClaimSubmitted) {
            submitWorkersCompClaim.setEnabled(false);
        }
        // Despite its name, passing true for hidden disables every field listed below. A submitted
        // claim only locks submitWorkersCompClaim; the other fields depend on editable and hidden alone.
        boolean enabled = editable && hidden == false;

        employeeSsn.setEnabled(enabled);
        dateOfBirth.setEnabled(enabled);
        // The supervisor phone goes through setSupervisorContactEnabled, which keeps it enabled
        // whenever the location's display setting is on, even when enabled is false.
        setSupervisorContactEnabled(enabled);
        homeAddress.setEnabled(enabled);
        city.setEnabled(enabled);
        state.setEnabled(enabled);
        postalCode.setEnabled(enabled);
        homePhone.setEnabled(enabled);
        maritalStatus.setEnabled(enabled);
        currentWeeklyWage.setEnabled(enabled);
        hoursWorkedPerWeek.setEnabled(enabled);
        daysWorkedPerWeek.setEnabled(enabled);
        wcContactName.setEnabled(enabled);
        employerTelephone.setEnabled(enabled);
        employerFein.setEnabled(enabled);
        employerName.setEnabled(enabled);
        dateOfIncident.setEnabled(enabled);
        timeOfIncident.setEnabled(enabled);
        wcContactName.setEnabled(enabled);
        employerTelephone.setEnabled(enabled);
        employerFein.setEnabled(enabled);
        employerName.setEnabled(enabled);
        workersCompClaim.setEnabled(enabled);
        claimWorkRelated.setEnabled(enabled);
        jurisdictionState.setEnabled(enabled);
        fatalityResult.setEnabled(enabled);
        dateFatalityOccurred.setEnabled(enabled);
        knowLastWorkedDate.setEnabled(enabled);
        dateEmployeeLastWorked.setEnabled(enabled);
        loseAnyTimeFromWork.setEnabled(enabled);
        firstFullDayOut.setEnabled(enabled);
        hasReturnedToWork.setEnabled(enabled);
        dateReturnedToWork.setEnabled(enabled);
        estimatedReturnToWork.setEnabled(enabled);
        returnToWorkStatus.setEnabled(enabled);
        sentToHospital.setEnabled(enabled);
        initialMedicalTreatment.setEnabled(enabled);
        claimValidity.setEnabled(enabled);
        provideDetails.setEnabled(enabled);
        reportPreparedByName.setEnabled(enabled);
        reportPreparedByTitle.setEnabled(enabled);
        reportPreparedByPhone.setEnabled(enabled);
        salaryContinue.setEnabled(enabled);
        boolean typeOfEmployment = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSTypeofEmploymentYN", 15L, true);
        // typeOfEmployment is touched only when WRIMSTypeofEmploymentYN is off (the default is
        // on); otherwise it keeps its previous enabled state.
        if (!typeOfEmployment) {
            this.typeOfEmployment.setEnabled(enabled);
        }
        stateHired.setEnabled(enabled);

    }

    private void resetDrugTestFlag() {
        // Only a missing drug-testing answer triggers the reset. The control gets the
        // segmented-group clear value, which validateForm treats as empty, and the explanation
        // text is cleared.
        if(injury.DrugTestingPerformedYN == null) {
            drugTesting.setValueId("SegmentedGroup clear selection value");
            ArrayList<String> listOfString = new ArrayList<String>();
            listOfString.add("INITIAL_TREATMENT_EXPLAIN_WHY");
            adapter.clearValues(listOfString);
        }
    }

    private void disableIfSubmittedAndSaved() {
        if (AppUtils.isTrue(((BaseEntity) incidentVehicle).Saved)) {
            // The match against "Submitted" is case-sensitive here, and the likeToSubmitVehicleClaim is locked
            // only if the vehicle record is also saved.
            if ("Submitted".equals(incidentVehicle.ClaimStatus)) {
                likeToSubmitVehicleClaim.setEnabled(false);
            }
        }
    }

    private void clearPayloadValues() {
        // Both the payload and the value are cleared, which also removes any password mask set by
        // applyFieldRules or maskControlValue. A new selection is filled in unmasked and is masked
        // again only if the rules call for it.
        employeeId.payload = null;
        employeeId.setValueId(null);
        employeeGender.payload = null;
        employeeGender.setValueId(null);
        jobTitle.payload = null;
        jobTitle.setValueId(null);
        employeeHireDate.payload = null;
        employeeHireDate.setValueId(null);
        employeeDepartment.payload = null;
        employeeDepartment.setValueId(null);
        employeeSupervisor.payload = null;
        employeeSupervisor.setValueId(null);
        supervisorEmail.payload = null;
        supervisorEmail.setValueId(null);
        supervisorPhone.payload = null;
        supervisorPhone.setValueId(null);
        employeeNamePrefix.payload=null;
        employeeNamePrefix.setValueId(null);
        employeePayRate.payload=null;
        employeePayRate.setValueId(null);
    }

    private void updateOshaWarning(IncidentInjuryEntity o) {
        // A null injury does nothing, not even a rebuild.
        if (o != null) {
            Control warningOsha = adapter.findControl("OSHA_WARNING_TEXT");
            // Only an explicit false counts as non-work-related; a null WorkRelatedYN hides the
            // warning just as true does.
            if (o.WorkRelatedYN != null && !o.WorkRelatedYN) {
                warningOsha.setHidden(false);
                warningOsha.setValue("txtOSHA_WARNING", LabelManager.getInstance().getLabel("lblThiscasewillnotcountagainstUSOSHArecordkeepingpolicies",15));

                // The reason field becomes required only under NonWorkRelatedReasonMandatoryYN,
                // and it is filled from the stored reason when one exists.
                boolean isMandatory = ModuleSyncManager.getInstance().getBooleanSetting("NonWorkRelatedReasonMandatoryYN", 15L, false);

                if (isMandatory) {
                    adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(true);
                }
                else {
                    adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(false);
                }

                adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(false);
                if (o.NonWorkRelatedReason != null) {
                    updateStringControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS", o.NonWorkRelatedReason);
                }
            }
            else {

                warningOsha.setHidden(true);
                adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
            }
            adapter.rebuildItems();
        }
    }

    private void refreshFieldVisibility() {
        // The employee is resolved from the control's long value and passed to applyFieldRules for
        // masking.
        EmployeeEntityByLocation currentEmp = IncidentDataManager.getInstance().getEmployeeByLocationId(employee.getLongValue());
        applyFieldRules(currentEmp);
        // The employee section is hidden unless the claim question is visible and answered true.
        boolean empSectHiddenVal = (submitWorkersCompClaim.getHidden() || !AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue()));

        setEmployeeSectionHidden(empSectHiddenVal);

        // The last-worked question follows IMSEmployeeLastWorkedDateYN and is visible by default.
        knowLastWorkedDate.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSEmployeeLastWorkedDateYN", 15L, true));

        // Whenever classifySeverity is not true, all of these case-classification fields are reset
        // on each refresh.
        if (!AppUtils.isTrue(classifySeverity.getBooleanValue())) {
            ArrayList<String> listOfString = new ArrayList<String>();
            listOfString.add("WAS_THE_CASE_WORK_RELATED");
            listOfString.add("DID_INCIDENT_RESULT_IN_FATALITY");
            listOfString.add("CLASSIFICATION_OF_CASE");
            listOfString.add("DATE_REPORTED");
            listOfString.add("DATE_FIRST_AID_PROVIDED");
            listOfString.add("DATE_OTHER_RECORDABLE_CASE_OCCURRED");
            listOfString.add("FIRST_DAY_OF_RESTRICTED_DUTY");
            listOfString.add("FIRST_DAY_OF_LOST_TIME");
            listOfString.add("CASE_SEVERITY_FATALITY_OCCURRED");
            listOfString.add("DID_THIS_CASE_INVOLVE_CHRONIC_INJURY");
            adapter.clearValues(listOfString);
        }



    }

    private void populatePayRate() {
        // Pay-rate visibility, value and required flag all come from settings and the stored
        // PayRateTypeId. With ShowPayRateTypeYN off, the control is hidden and emptied, so a
        // hidden pay rate never keeps an old value.
        Control payRateControl = (Control) adapter.findControl("EMPLOYEE_PAY_RATE");
        boolean payRateTypeYN = ModuleSyncManager.getInstance().getBooleanSetting("ShowPayRateTypeYN", 15L, false);
        boolean isRequiredPayRate = ModuleSyncManager.getInstance().getBooleanSetting("PayRateTypeMandatoryYN", 15L, false);
        if (payRateTypeYN) {
            payRateControl.setHidden(false);
            // Only a non-null stored pay-rate type is written into the control.
            if (employeeInvolved != null && employeeInvolved.PayRateTypeId!=null){
                updateLongControl(payRateControl.getId(), employeeInvolved.PayRateTypeId);
            }
            if (isRequiredPayRate) {
                payRateControl.setRequired(true);
            }
            else {
                payRateControl.setRequired(false);
            }
        }
        else {
            payRateControl.setHidden(true);
            updateStringControl(payRateControl.getId(), "");
        }
        adapter.rebuildItems();
        adapter.notifyControlChanged("EMPLOYEE_PAY_RATE");
    }

    private void applySsnFormat() {
        // The numeric setting is read under id 9, the same as validateForm's SSN check. Numeric
        // mode allows 9 characters and uses the number payload; otherwise 50 characters are
        // allowed with no payload, which also drops a password mask.
        if (ModuleSyncManager.getInstance().getBooleanSetting("EmployeeSSNNumericYN", 9L, false)) {
            employeeSsn.setMaxlength(9);
            employeeSsn.payload = "number";
        }
        else {
            employeeSsn.setMaxlength(50);
            employeeSsn.payload = null;
        }
    }

    private void updateSupervisorFields()
    {
        // Supervisor contact fields are only considered on injury reports, for a record whose
        // personnel type is set and is neither 1002 nor 1003; every other case hides both fields.
        if(incidentReport != null && incidentReport.Injury) {
            if (this.employeeInvolved.PersonnelTypeID  != null) {
                if ((this.employeeInvolved.PersonnelTypeID != 1002L)
                        && (this.employeeInvolved.PersonnelTypeID != 1003L)) {
                    boolean isUsLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;

                    // The claim answer only affects visibility while the claim question is
                    // visible; otherwise FALSE is passed.
                    if (!submitWorkersCompClaim.getHidden()) {
                        updateSupervisorFieldVisibility(isUsLocation, injury.SubmitWCCYN);
                    }
                    else {
                        updateSupervisorFieldVisibility(isUsLocation, false);
                    }
                    // The stored supervisor phone is restored only into a visible phone control.
                    if ((this.employeeInvolved != null) && (this.employeeInvolved.SupervisorPhone != null) && (!supervisorPhone.getHidden())) {
                        supervisorPhone.setValue(this.employeeInvolved.SupervisorPhone);
                    }
                }
                else
                {
                    adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
                    adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
                }
            }
            else
            {
                adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
                adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
            }
        }
        else {
            adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
            adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
        }
        // Rebuild and notify so the phone field redraws with its new hidden state.
        adapter.rebuildItems();
        adapter.notifyControlChanged("SUPERVISOR_PHONENUMBER");
    }

    private void updateContractorVisibility() {
        // Both contractor settings default to shown. US locations use only the contractor-name
        // setting; non-US locations also need the display setting.
        boolean contractorName = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_CONTRACTOR_NAME", 15L, true);

        boolean contractorNameDisplay = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Name_of_Contractor_Display_YN", 15L, true);
        boolean isNonUSLocation = IncidentDataManager.getInstance().isNonUsLocation();
        if(!isNonUSLocation) {
            contractor.setHidden(!contractorName);
        } else {
            contractor.setHidden(!(contractorName && contractorNameDisplay));
        }

        // subContractorName visibility reads the same contractor-name setting as above, paired with the
        // sub-contractor display setting.
        boolean subContractorName = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_CONTRACTOR_NAME", 15L, true);
        boolean subContractorNameDisplay = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Name_of_Sub_Contractor_Display_YN", 15L, true);
        if(!IncidentDataManager.getInstance().isNonUsLocation()) {
            this.subContractorName.setHidden(!subContractorName);
        } else {
            this.subContractorName.setHidden(!(subContractorName && subContractorNameDisplay));
        }
        // contractorName is always hidden, whatever the settings.
        this.contractorName.setHidden(true);
        adapter.rebuildItems();
    }
    private boolean editableFlag;
    private boolean loadedFlag;

    // Removes the given employee from the supervisor options and restores the supervisor selection.
    private void resetSupervisorOptions(Control control, Long excludedId, boolean reset) {
        try {
            // The supervisor options are edited in place: every option whose id equals the
            // excluded id, compared as strings, is removed, and the list is set back.
            ArrayList options = adapter.findControl("EMPLOYEE_SUPERVISOR").getOptions();
            new ArrayList<>(options);
            Iterator iterator = options.iterator();
            while (iterator.hasNext()) {
                if (AppUtils.stringsEqual(((Option) iterator.next()).id, AppUtils.longToString(excludedId))) {
                    iterator.remove();
                }
            }
            adapter.findControl("EMPLOYEE_SUPERVISOR").setOptions(options);
            ArrayList list = new ArrayList<>();
            // The passed control's values list, or an empty list when it has none, becomes the
            // supervisor's selected values. Callers pass the supervisor control itself, so its
            // current selection is put back after pruning.
            ArrayList valuesList = control.getValuesList() != null ? control.getValuesList() : list;
            adapter.findControl("EMPLOYEE_SUPERVISOR").setValuesList(valuesList);
            adapter.notifyControlChanged("EMPLOYEE_SUPERVISOR");
        } catch (Exception e) {
            // Any exception is printed, and the options stay as far as they were edited.
            e.printStackTrace();
        }
    }

    private void applyEmployeeFieldVisibility() {
        Long moduleId = 15L;
        // Injury reports get the activity and detail visibility first, then gender, hire date and
        // department. Non-US locations need a second display setting for hire date and department,
        // and also decide supervisor and email display here.
        if (incidentReport.Injury) {
            applyIncidentDetailVisibility();
            employeeGender.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SEX", moduleId, true));
            if (!IncidentDataManager.getInstance().isNonUsLocation()) {
                employeeHireDate.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_HIRE_DATE", moduleId, true));
                employeeDepartment.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", moduleId, true));
            } else {
                employeeHireDate.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_HIRE_DATE", moduleId, true)
                        || !ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Hire_Date_Display_YN", moduleId, true));
                employeeDepartment.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", moduleId, true)
                        || !ModuleSyncManager.getInstance().getBooleanSetting("INJEmployeeIndividualDepartmentNonUSDisplayYN", moduleId, true));
                employeeSupervisor.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", moduleId, true));
                supervisorEmail.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", moduleId, true));
            }
            // Supervisor phone and email visibility is reapplied with the location's US flag and
            // the stored claim answer.
            if (injury != null) {
                updateSupervisorFieldVisibility(LocationManager.getInstance().getCurrentLocation().USLocationYN, injury.SubmitWCCYN);
            }
            // Hire date is always required on injury reports; validateForm skips it whenever it is
            // hidden.
            employeeHireDate.setRequired(true);
            jobTitle.setHidden(IncidentDataManager.getInstance().isJobTitleRequired());
            employeeSupervisor.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_SUPERVISORNAME_MANDATORY_YN", moduleId, false));
            employeeDepartment.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("EmployeeDepartmentMandatoryYN", moduleId, false));
        }
        // Property reports show department only when both the general department setting and
        // PDEmployeeDepartmentYN are on.
        if (incidentReport.Property) {
            boolean showDepartment = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", moduleId, true);
            boolean showPropertyDepartment = ModuleSyncManager.getInstance().getBooleanSetting("PDEmployeeDepartmentYN", moduleId, true);
            employeeDepartment.setHidden(!showDepartment || !showPropertyDepartment);
        }
        if (incidentReport.Vehicle) {
            jobTitle.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", moduleId, true));
        }
        // Job title is required on every report type; like any required control, it is only
        // validated while visible.
        jobTitle.setRequired(true);
        employeeNamePrefix.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SUFFIX", moduleId, true));
        // Non-US locations may hide the employee id and the employee picker through their display
        // settings.
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            employeeId.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Employee_Id_Display_YN", moduleId, true));
            applyIndividualInvolvedVisibility();
        }
        // Always ends by recomputing the employee-id requirement from the current employee type.
        updateEmployeeIdRequired();
    }

    private void applyVehicleClaimDefault() {
        // The default is read as a string with no fallback value. Example: "yes" stores 1000, "No"
        // stores 1001, and a missing or other value stores 0. The screen is marked modified in
        // every case.
        String defaultValue = ModuleSyncManager.getInstance().getStringSetting("VAMSVehicleClaimDefaultYN", 15L, null);
        if ("YES".equalsIgnoreCase(defaultValue)) {
            likeToSubmitVehicleClaim.setValue(Long.valueOf(1000L));
        } else if ("NO".equalsIgnoreCase(defaultValue)) {
            likeToSubmitVehicleClaim.setValue(Long.valueOf(1001L));
        } else {
            likeToSubmitVehicleClaim.setValue(Long.valueOf(0L));
        }
        modified = true;
    }

    private void applyIndividualInvolvedVisibility() {
        employee.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Employee_Individual_Involved_Display_YN", 15L, true));
        // Hiding the picker also hides the prefix; showing the picker does not bring the prefix
        // back.
        if (employee.getHidden()) {
            employeeNamePrefix.setHidden(employee.getHidden());
        }
    }

    // Fills the workers' comp claim data from the involved employee's record where it is still empty.
    private void populateWccFromEmployee() {
        Boolean submitWccEmpty = this.injury.SubmitWCCYNEmpty;
        // Work is done when the stored claim answer is flagged empty, the injury is unsaved, or
        // the report is valid and no claim has been submitted. && binds tighter than ||, so the
        // last two conditions form one alternative.
        if (submitWccEmpty != null && submitWccEmpty || !this.injury.Saved || lookupRepository.isReportValid(incidentReport) && !lookupRepository.isClaimSubmitted()) {
            // Each of the three checks below applies the settings default only when no claim
            // answer is recorded yet, so an existing answer is never overwritten.
            if (!this.injury.Saved) {
                if (injury.SubmitWCCYNEmpty == null && injury.SubmitWCCYN == null) {
                    setWccCheckedFromSettings();
                }
            }
            if (this.injury.Saved && incidentReport.Injury) {
                Boolean empty = this.injury.SubmitWCCYNEmpty;
                if (empty != null && empty && this.injury.SubmitWCCYN == null) {
                    setWccCheckedFromSettings();
                }
            }
            if (lookupRepository.isReportValid(incidentReport) && !lookupRepository.isClaimSubmitted() && !this.injury.Saved) {
                if (injury.SubmitWCCYNEmpty == null && injury.SubmitWCCYN == null) {
                    setWccCheckedFromSettings();
                }
            }
            // On a fresh entry, the WC contact name and phone are taken from the current location,
            // replacing the injury's values; a screen restored through the onPause cache key keeps
            // them.
            if (!ObjectCache.getInstance().contains("incident_employee_screen")) {
                this.injury.HealthSafetyWCContactName = LocationManager.getInstance().getCurrentLocation().EmployerWCContactName;
                this.injury.TelephoneNumber = LocationManager.getInstance().getCurrentLocation().EmployerTelephoneNumber;
            }
            Boolean submitWcc = this.injury.SubmitWCCYN;
            // Personal and employer details are only copied when the claim answer is true and a
            // person is selected. With no location record the method returns; otherwise each empty
            // injury field takes the record's value and filled ones stay as they are. DaysPerWeek
            // is copied even when it is 0.
            if (submitWcc != null && submitWcc) {
                if (employeeInvolved != null && employeeInvolved.EmployeeInvolved != null) {
                    EmployeeEntityByLocation location = IncidentDataManager.getInstance().getEmployeeByLocationId(this.employeeInvolved.EmployeeInvolved);
                    if (location == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployeeSSN) || this.injury.EmployeeSSN == null) {
                        this.injury.EmployeeSSN = location.SocialSecurityNumber;
                    }
                    if (injury.EmployeeDOB == null) {
                        injury.EmployeeDOB = location.DateOfBirth;
                    }
                    if (TextUtils.isEmpty(injury.EmployeeHomeAddress) || this.injury.EmployeeHomeAddress == null) {
                        this.injury.EmployeeHomeAddress = location.EmpAddress;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployeeCity) || this.injury.EmployeeCity == null) {
                        this.injury.EmployeeCity = location.EmpCity;
                    }
                    if (injury.EmployeeStateID == null) {
                        injury.EmployeeStateID = location.EmpStateID;
                    }
                    if (TextUtils.isEmpty(injury.EmployeeZip) || this.injury.EmployeeZip == null) {
                        this.injury.EmployeeZip = location.EmpZip;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployeeHomePhoneNumber) || this.injury.EmployeeHomePhoneNumber == null) {
                        this.injury.EmployeeHomePhoneNumber = location.EmpPhone;
                    }
                    if (injury.MaritalStatusID == null) {
                        injury.MaritalStatusID = location.MaritalStatus;
                    }
                    if (injury.CurrentWeeklyWage == null) {
                        injury.CurrentWeeklyWage = location.WeeklyWage;
                    }
                    if (injury.HoursWorkedPerWeek == null) {
                        injury.HoursWorkedPerWeek = location.HoursPerWeek;
                    }
                    if (injury.DaysWorkedPerWeek == null) {
                        injury.DaysWorkedPerWeek = location.DaysPerWeek;
                    }
                    if (injury.StateHired == null) {
                        injury.StateHired = location.StateHired;
                    }
                    if (TextUtils.isEmpty(injury.SupervisorPhone) || this.injury.SupervisorPhone == null) {
                        this.injury.SupervisorPhone = location.SupervisorPhone;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployerFEINNumber) || this.injury.EmployerFEINNumber == null) {
                        this.injury.EmployerFEINNumber = location.FEIN;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployerName) || this.injury.EmployerName == null) {
                        this.injury.EmployerName = location.EmployerName;
                    }
                }
            }
        }
    }

    private void applyEmployerContactRequirements() {
        Long moduleId = 15L;
        // Both requirements default to not required.
        wcContactName.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_HEALTHSAFETYCONTACTNAME_MANDATORY_YN", moduleId, false));
        employerTelephone.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_EMPLOYER_TELEPHONENUMBER_MANDATORY_YN", moduleId, false));
        // FEIN and employer-name visibility is only decided while the WC contact field is visible;
        // otherwise their hidden flags are left alone.
        if (!this.wcContactName.getHidden()) {
            employerFein.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRIMSFEINNumberYN", moduleId, true));
            employerName.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSEmployerNameYN", moduleId, true));
        }
    }

    private void applyCaseInvolvedVisibility() {
        // The chronic-injury question follows CaseInvolvedInjuryYN, shown by default, and the list
        // is rebuilt at once.
        chronicInjury.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("CaseInvolvedInjuryYN", 15L, true));
        adapter.rebuildItems();
    }

    private void applyCompanyNurseVisibility() {
        // This can only hide the explanation: when it is already hidden, for example because the
        // employee was treated offsite, nothing changes. US locations use one setting, while
        // non-US locations need both.
        if (!explainWhy.getHidden()) {
            boolean showNurseCalled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSCompanyNurseCalledYN", 15L, true);
            boolean showNurseCalledNonUs = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSCompanyNurseCalledExplainNonUSYN", 15L, true);
            if (!IncidentDataManager.getInstance().isNonUsLocation()) {
                explainWhy.setHidden(!showNurseCalled);
            } else {
                explainWhy.setHidden(!(showNurseCalled && showNurseCalledNonUs));
            }
        }
    }

    // Enables the claim fields only while the claim is editable and not yet submitted.
    private void updateClaimFieldsEnabled() {
        boolean submitted = "Submitted".equalsIgnoreCase(injury.ClaimStatus);
        // Editing needs canEdit, a claim that is not submitted, and injury-details permission. The
        // result is also stored back through setSubmitFlag, so a false here keeps canEdit false
        // for later calls until something sets it again.
        boolean enabled = canEdit && !submitted && canEditInjuryDetails();
        submitWorkersCompClaim.setEnabled(enabled);
        setSubmitFlag(enabled);
        employeeSsn.setEnabled(enabled);
        homeAddress.setEnabled(enabled);
        city.setEnabled(enabled);
        state.setEnabled(enabled);
        postalCode.setEnabled(enabled);
        homePhone.setEnabled(enabled);
        currentWeeklyWage.setEnabled(enabled);
        hoursWorkedPerWeek.setEnabled(enabled);
        daysWorkedPerWeek.setEnabled(enabled);
        // First name, date of birth and marital status are only ever disabled here, never
        // re-enabled, so a lock placed by applyFieldRules masking stays in force.
        if (employeeNameFirst.getEnabled()) {
            employeeNameFirst.setEnabled(enabled);
        }
        if (dateOfBirth.getEnabled()) {
            dateOfBirth.setEnabled(enabled);
        }
        if (maritalStatus.getEnabled()) {
            maritalStatus.setEnabled(enabled);
        }
        stateHired.setEnabled(enabled);
        // A locked claim question that does not already read YES is forced to FALSE.
        if (!submitWorkersCompClaim.getEnabled() && !"YES".equalsIgnoreCase(submitWorkersCompClaim.getValue())) {
            submitWorkersCompClaim.setValue(Boolean.FALSE);
        }
        // Every control in the five claim sections follows the same enabled flag.
        ArrayList<Control> employerControls = adapter.findSection("EMPLOYER_INFORMATION").controls;
        ArrayList<Control> injuryControls = adapter.findSection("INJURY_INFORMATION").controls;
        ArrayList<Control> medicalControls = adapter.findSection("MEDICAL_INFORMATION").controls;
        ArrayList<Control> commentControls = adapter.findSection("ADDITIONAL_COMMENTS_AND_INFORMATION").controls;
        ArrayList<Control> preparedByControls = adapter.findSection("REPORT_PREPARED_BY").controls;
        ArrayList<Control> list = new ArrayList<>();
        list.addAll(employerControls);
        list.addAll(injuryControls);
        list.addAll(medicalControls);
        list.addAll(commentControls);
        list.addAll(preparedByControls);
        for (Control control : list) {
            control.setEnabled(enabled);
        }
        // With no stored claim answer, claim permission held, and an unsaved record, the claim
        // defaults to FALSE and the claim section is hidden.
        if (!hasSubmitWccValue() && canSubmitClaim() && !AppUtils.isTrue(employeeInvolved.Saved)) {
            submitWorkersCompClaim.setValue(Boolean.FALSE);
            setWccSectionVisible(false);
        }
    }

    private void applyIncidentDetailVisibility() {
        // Controls are looked up again by key before the visibility settings are applied.
        prepareActivityControls();
        Long moduleId = 15L;
        // Each field below follows the same pattern: US locations use one display setting, non-US
        // locations also need a second non-US setting, and all default to shown.
        boolean showActivity = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_EMPLOYEE_ACTIVITY", moduleId, true);
        boolean showActivityNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJEmployeeActivityNonUSDisplayYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            employeeActivity.setHidden(!showActivity);
        } else {
            employeeActivity.setHidden(!showActivity || !showActivityNonUs);
        }
        boolean showObject = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_OBJECT_INVOLVED", moduleId, true);
        boolean showObjectNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJObjectInvolvedNonUSDisplayYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            harmingObject.setHidden(!showObject);
        } else {
            harmingObject.setHidden(!showObject || !showObjectNonUs);
        }
        specificWorkActivity.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_SPECIFIC_WORK_ACTIVITY", moduleId, true));
        needlestickInjury.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEEDLESTICK_INJURY", moduleId, true));
        // Needlestick is always hidden at non-US locations, whatever its setting says.
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            needlestickInjury.setHidden(true);
        }
        // A hidden needlestick question drops its answer and hides its type, brand and model.
        if (needlestickInjury.getHidden()) {
            needlestickInjury.setValueId(null);
            needlestickType.setHidden(true);
            needlestickBrand.setHidden(true);
            needlestickModel.setHidden(true);
        }
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            // Non-US locations take the hospitalization question's visibility and requirement from
            // the amputation settings.
            applyAmputationSettings(hospitalization);
        }
        // A hidden hospitalization question hides both detail controls. Otherwise the details follow
        // the stored AmputationYN, when there is one.
        if (hospitalization.getHidden()) {
            oshaContacted.setHidden(true);
            oshaContactDetails.setHidden(true);
        } else {
            if (injury != null) {
                Long amputationValue = injury.AmputationYN;
                if (amputationValue != null) {
                    // hideOshaContactFields only hides, and only for non-US locations with the
                    // stored value 1000; other values leave the OSHA fields as they are.
                    hideOshaContactFields(amputationValue);
                }
            }
        }
        boolean showTreatment = ModuleSyncManager.getInstance().getBooleanSetting("INJInitialTreatmentYN", moduleId, true);
        boolean showTreatmentNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJInitialTreatmentNonUSYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            initialTreatment.setHidden(!showTreatment);
        } else {
            initialTreatment.setHidden(!showTreatment || !showTreatmentNonUs);
        }
        boolean showDrugTest = ModuleSyncManager.getInstance().getBooleanSetting("INJDrugTestingPerformedYN", moduleId, true);
        boolean showDrugTestNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJDrugTestingPerformedNonUSYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            drugTesting.setHidden(!showDrugTest);
        } else {
            drugTesting.setHidden(!showDrugTest || !showDrugTestNonUs);
        }
        // The explanation control is hidden together with a hidden drug-testing question.
        if (drugTesting.getHidden()) {
            initialTreatmentExplain.setHidden(drugTesting.getHidden());
        }
        seriousInjury.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("SeriousInjuryorFatalityYN", moduleId, true));
    }

    private void maskControlValue(Control control, boolean mask) {
        // Only adds the password payload, and only when there is a value; passing false never
        // removes an existing mask. The whole list is notified either way.
        if (mask && control.getValueId() != null) {
            control.payload = "password";
        }
        adapter.notifyDataSetChanged();
    }

    private void applyClaimRequirements() {
        // A visible WC contact field is taken as the sign that the claim detail fields apply; when
        // it is hidden, none of these flags change.
        if (!wcContactName.getHidden()) {
            workersCompClaim.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSWCCWorkersCompClaimYN", 15L, true));
            claimWorkRelated.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSClaimWorkRelatedMandatoryYN", 15L, false));
            jurisdictionState.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSJurisdictionStateYN", 15L, true));
            loseAnyTimeFromWork.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpLostTimeFromWorkMandatoryYN", 15L, false));
            firstFullDayOut.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSFullDayOutMandatoryYN", 15L, false));
            hasReturnedToWork.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpReturnedToWorkMandatoryYN", 15L, false));
            dateReturnedToWork.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSDateReturnedToWorkMandatoryYN", 15L, false));
            estimatedReturnToWork.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpEstimatedReturnDateMandatoryYN", 15L, false));
        }
    }
    private Control employerTelephone;
    private Control state;
    private Control postalCode;
    private Control homePhone;
    private Control claimWorkRelated;
    private Control typeOfEmployment;
    private Control fatalityResult;
    private Control loseAnyTimeFromWork;
    private Control firstFullDayOut;
    private Control knowLastWorkedDate;
    private Control furtherClassifyContractEmployee;
    private Control hasReturnedToWork;
    private Control clientCompany;
    private Control contractorName;
    private Control estimatedReturnToWork;
    private Control subContractorName;
    private Control returnToWorkStatus;
    private Control salaryContinue;
    private Control sentToHospital;
    private Control dateOfIncident;
    private Control timeOfIncident;
    private Control claimValidity;
    private Control treatedOffsite;
    private Control provideDetails;
    private Control explainWhy;
    private Control fcaRequirement;
    private Control hospitalization;
    private Control seriousInjury;
    private Control oshaContacted;
    private Control reportPreparedByName;
    private Control reportPreparedByTitle;
    private Control natureOfInjury;
    private Control reportPreparedByPhone;
    private Control contractor;
    private Integer employeeIndex;
    private Control causeOfInjury;
    private Control treatedOffsiteDetails;
    private Control employeePayRate;
    private Control injuredBodyPart;
    private Control harmingObject;
    private Control needlestickInjury;
    private Control needlestickType;
    private Control likeToSubmitVehicleClaim;
    private Control needlestickBrand;
    private Control submitWorkersCompClaim;
    private Control needlestickModel;
    private Control initialTreatment;
    private Control drugTesting;
    private Control employeeNameFirst;
    private Control initialTreatmentExplain;
    private Control classifySeverity;
    private ArrayList documentList;
    private Control employeeNamePrefix;
    private Control caseWorkRelated;
    private Control nonWorkRelatedDetails;
    private Control chronicInjury;
    private Control resultedInFatality;
    private Control dateOfBirth;
    private Control caseClassification;
    private Control employeeGender;
    private Control dateOtherRecordable;
    private Control employeeDepartment;
    private Control firstDayRestrictedDuty;
    private Control employeeSupervisor;
    private Control firstDayLostTime;
    private Control caseSeverityFatality;
    private Control wcContactName;
    /**
     * Public name that is copied into OtherContractorName when it is set; setFromMainMenu resets
     * it to an empty string after a successful save.
     */
    public String pendingContractorName;

    private void initControls() {
        // Every control is resolved by its key from the form the adapter holds; a key absent from
        // the form leaves its field null.
        employeeType = adapter.findControl("EMPLOYEE_TYPE");
        likeToSubmitVehicleClaim = adapter.findControl("LIKE_TO_SUBMIT_A_VEHICLE_CLAIM");
        submitWorkersCompClaim = adapter.findControl("SUBMIT_WORKERS_COMPENSATION_CLAIM");
        employee = adapter.findControl("EMPLOYEE");
        (employeeNameLast = adapter.findControl("EMPLOYEE_NAME_LAST")).payload4 = "RESTRICT";
        (employeeNameFirst = adapter.findControl("EMPLOYEE_NAME_FIRST")).payload4 = "RESTRICT";
        (employeeNameMi = adapter.findControl("EMPLOYEE_NAME_MI")).payload4 = "RESTRICT";
        employeeNamePrefix = adapter.findControl("EMPLOYEE_NAME_PREFIX");
        employeeId = adapter.findControl("EMPLOYEE_ID");
        employeeSsn = adapter.findControl("EMPLOYEE_SOCIAL_SECURITY_NUMBER");
        dateOfBirth = adapter.findControl("DATE_OF_BIRTH");
        employeeGender = adapter.findControl("EMPLOYEE_GENDER");
        (jobTitle = adapter.findControl("JOB_TITLE")).payload4 = "RESTRICT";
        employeeHireDate = adapter.findControl("EMPLOYEE_HIRE_DATE");
        employeeDepartment = adapter.findControl("EMPLOYEE_DEPARTMENT");
        // Restrict the department lookup to the configured department types
        String s = ModuleSyncManager.getInstance().getDepartmentType(employeeDepartment.getId(), 15L);
        // Comma-separated types become a quoted list. Example: a setting of "A,B" gives the filter
        // Type in('A','B'). distinct is switched on for the same source.
        employeeDepartment.getSource().filter = "Type in('" + s.replace(",", "','") + "')";
        employeeDepartment.getSource().distinct = true;
        employeeSupervisor = adapter.findControl("EMPLOYEE_SUPERVISOR");
        supervisorEmail = adapter.findControl("SUPERVISOR_EMIAL");
        supervisorPhone = adapter.findControl("SUPERVISOR_PHONENUMBER");
        homeAddress = adapter.findControl("HOME_ADDRESS");
        city = adapter.findControl("CITY");
        state = adapter.findControl("STATE");
        postalCode = adapter.findControl("POSTAL_CODE");
        homePhone = adapter.findControl("HOME_PHONENUMBER");
        maritalStatus = adapter.findControl("MARITAL_STATUS");
        typeOfEmployment = adapter.findControl("TYPE_OF_EMPLOYMENT");
        (currentWeeklyWage = adapter.findControl("CURRENT_WEEKLY_WAGE")).payload = "number_decimal_withoutSigned";
        (hoursWorkedPerWeek = adapter.findControl("HOURS_WORKED_PER_WEEK")).payload = "number_decimal_withoutSigned";
        (daysWorkedPerWeek = adapter.findControl("DAYS_WORKED_PER_WEEK")).payload = "number";
        stateHired = adapter.findControl("STATE_HIRED");
        furtherClassifyContractEmployee = adapter.findControl("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");
        typeOfClientPersonnel = adapter.findControl("TYPE_OF_CLIENT_PERSONNEL");
        clientCompany = adapter.findControl("CLIENT_COMPANY");
        contractorName = adapter.findControl("NAME_OF_CONTRACTOR");
        subContractorName = adapter.findControl("NAME_OF_SUB_CONTRACTOR");
        salaryContinue = adapter.findControl("WILL_EMPLOYEE_SALARY_CONTINUE");
        dateOfIncident = adapter.findControl("DATE_OF_INCIDENT_EMPLOYER");
        timeOfIncident = adapter.findControl("TIME_OF_INCIDENT_EMPLOYER");
        treatedOffsite = adapter.findControl("WAS_EMPLOYEE_TREATED_OFFSITE");
        explainWhy = adapter.findControl("EXPLAIN_WHY");
        hospitalization = adapter.findControl("INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION");
        oshaContacted = adapter.findControl("HAS_OSHA_HAS_BEEN_CONTACTED");
        oshaContactDetails = adapter.findControl("OSHA_CONTACT_DETAILS");
        natureOfInjury = adapter.findControl("NATURE_OF_ILLNESS_INJURY");
        natureOther = adapter.findControl("NATURE_OTHERS");
        causeOfInjury = adapter.findControl("CAUSE_OF_ILLNESS_INJURY");
        causeOther = adapter.findControl("CAUSE_OTHERS");
        bodyPartOther = adapter.findControl("BODY_PARTS_OTHERS");
        (employeeActivity = adapter.findControl("WHAT_WAS_THE_EMPLOYEE_DOING")).payload4 = "RESTRICT";
        (harmingObject = adapter.findControl("WHAT_OBJECT_OR_SUBSTANCE_DIRECTLY_HARMED")).payload4 = "RESTRICT";
        specificWorkActivity = adapter.findControl("SPECIFIC_WORK_ACTIVITY_WHEN_THE_INCIDENT_OCCURRED");
        needlestickInjury = adapter.findControl("IS_THIS_A_NEEDLESTICK_INJURY");
        (needlestickType = adapter.findControl("NEEDLESTICK_TYPE")).payload4 = "RESTRICT";
        (needlestickBrand = adapter.findControl("NEEDLESTICK_BRAND")).payload4 = "RESTRICT";
        (needlestickModel = adapter.findControl("NEEDLESTICK_MODEL")).payload4 = "RESTRICT";
        initialTreatment = adapter.findControl("IDENTIFY_INITIAL_TREATMENT");
        drugTesting = adapter.findControl("WAS_DRUG_TESTING_PERFORMED");
        initialTreatmentExplain = adapter.findControl("INITIAL_TREATMENT_EXPLAIN_WHY");
        classifySeverity = adapter.findControl("CLASSIFY_SEVERITY");
        caseWorkRelated = adapter.findControl("WAS_THE_CASE_WORK_RELATED");
        chronicInjury = adapter.findControl("DID_THIS_CASE_INVOLVE_CHRONIC_INJURY");
        resultedInFatality = adapter.findControl("DID_INCIDENT_RESULT_IN_FATALITY");
        caseClassification = adapter.findControl("CLASSIFICATION_OF_CASE");
        dateReported = adapter.findControl("DATE_REPORTED");
        dateFirstAidProvided = adapter.findControl("DATE_FIRST_AID_PROVIDED");
        dateOtherRecordable = adapter.findControl("DATE_OTHER_RECORDABLE_CASE_OCCURRED");
        firstDayRestrictedDuty = adapter.findControl("FIRST_DAY_OF_RESTRICTED_DUTY");
        firstDayLostTime = adapter.findControl("FIRST_DAY_OF_LOST_TIME");
        caseSeverityFatality = adapter.findControl("CASE_SEVERITY_FATALITY_OCCURRED");
        wcContactName = adapter.findControl("WC_CONTACT_NAME");
        employerTelephone = adapter.findControl("EMPLOYER_TELEPHONE_NUMBER");
        employerFein = adapter.findControl("EMPLOYER_FEIN_NUMBER");
        employerName = adapter.findControl("EMPLOYER_NAME");
        workersCompClaim = adapter.findControl("WORKERS_COMP_CLAIM");
        claimWorkRelated = adapter.findControl("Is_THIS_CLAIM_WORK_RELATED");
        jurisdictionState = adapter.findControl("JURISDICTION_STATE");
        fatalityResult = adapter.findControl("INCIDENT_RESULT_IN_A_FATALITY");
        dateFatalityOccurred = adapter.findControl("DATE_FATALITY_OCCURRED");
        loseAnyTimeFromWork = adapter.findControl("EMPLOYEE_LOSE_ANY_TIME_FROM_WORK");
        firstFullDayOut = adapter.findControl("WHAT_WAS_THE_FIRST_FULL_DAY_OUT");
        knowLastWorkedDate = adapter.findControl("KNOW_THE_DATE_EMPLOYEE_LAST_WORKED");
        dateEmployeeLastWorked = adapter.findControl("DATE_EMPLOYEE_LAST_WORKED");
        hasReturnedToWork = adapter.findControl("HAS_THE_EMPLOYEE_RETURNED_TO_WORK");
        dateReturnedToWork = adapter.findControl("DATE_RETURNED_TO_WORK");
        estimatedReturnToWork = adapter.findControl("ESTIMATED_RETURN_TO_WORK_DATE");
        returnToWorkStatus = adapter.findControl("RETURN_TO_WORK_STATUS");
        sentToHospital = adapter.findControl("WAS_EMPLOYEE_SENT_TO_HOSPITAL");
        initialMedicalTreatment = adapter.findControl("INITIAL_MEDICAL_TREATMENT");
        claimValidity = adapter.findControl("VALIDITY_OF_THE_CLAIM");
        provideDetails = adapter.findControl("PROVIDE_THE_DETAILS");
        injuredBodyPart = adapter.findControl("INJURED_BODY_PART");
        fcaRequirement = adapter.findControl("DOES_THIS_MEET_FCA_REQ_FOR_FAI_CLASSIFICATION");
        seriousInjury = adapter.findControl("COULD_CAUSED_SERIOUS_INJURY");
        reportPreparedByName = adapter.findControl("REPORT_PREPARED_BY_NAME");
        reportPreparedByTitle = adapter.findControl("REPORT_PREPARED_BY_TITLE");
        reportPreparedByPhone = adapter.findControl("REPORT_PREPARED_BY_PHONE_NUMBER");
        treatedOffsiteDetails = adapter.findControl("EMPLOYEE_TREATED_OFFSITE_DETAILS");
        contractor = adapter.findControl("CONTRACTOR");
        employeePayRate = adapter.findControl("EMPLOYEE_PAY_RATE");
        (nonWorkRelatedDetails = adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS")).payload4 = "RESTRICT";
    }

    private void updateReportPreparedByRequired() {
        // The three report-prepared-by fields are required together or not at all, according to
        // WCCReportPreparedbyMandatoryYN.
        if (ModuleSyncManager.getInstance().getBoolean("WCCReportPreparedbyMandatoryYN", 15L, false)) {
            reportPreparedByName.setRequired(true);
            reportPreparedByTitle.setRequired(true);
            reportPreparedByPhone.setRequired(true);
        } else {
            reportPreparedByName.setRequired(false);
            reportPreparedByTitle.setRequired(false);
            reportPreparedByPhone.setRequired(false);
        }
    }

    private void hideOshaContactFields(Long l) {
        // Hides the OSHA contact question and details only for non-US locations with the value
        // 1000. Any other value leaves their visibility as it was, so this never shows them again.
        if (IncidentDataManager.getInstance().isNonUsLocation() && l != null && l.longValue() == 1000L) {
            oshaContacted.setHidden(true);
            oshaContactDetails.setHidden(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmployeeIdRequired() {
        // Non-US locations use IsEmployeeIdMandatory under id 9. US locations use
        // WRAIMS_Employee_Id_Mandatory_YN under 15, with type 1004 also needing
        // IsEmployeeIdMandatory. Employee types other than 1001 and 1004 leave the requirement
        // unchanged.
        boolean alternateWorkflow = IncidentDataManager.getInstance().isNonUsLocation();
        Long moduleId = 9L;
        boolean required = true;
        if (alternateWorkflow) {
            // At non-US locations, type 1001 always requires the employee id, while 1004 follows
            // IsEmployeeIdMandatory.
            if ("1001".equals(employeeType.getValueId())) {
                employeeId.setRequired(true);
            } else if ("1004".equals(employeeType.getValueId())) {
                employeeId.setRequired(ModuleSyncManager.getInstance().getBoolean("IsEmployeeIdMandatory", moduleId, false));
            }
        } else if ("1001".equals(employeeType.getValueId())) {
            employeeId.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_Employee_Id_Mandatory_YN", 15L, false));
        } else if ("1004".equals(employeeType.getValueId())) {
            // For type 1004 at US locations, both settings must be on. Example: true and false
            // give not required; true and true give required.
            boolean wraimsMandatory = ModuleSyncManager.getInstance().getBoolean("WRAIMS_Employee_Id_Mandatory_YN", 15L, false);
            boolean employeeIdMandatory = ModuleSyncManager.getInstance().getBoolean("IsEmployeeIdMandatory", moduleId, false);
            employeeId.setRequired(!wraimsMandatory || !employeeIdMandatory ? false : required);
        }
    }

    private void applyAmputationSettings(Control control) {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        // Visibility and requirement are set independently, so a hidden question may still be
        // flagged required; validateForm ignores hidden controls.
        boolean show = settings.getBoolean("ShowAmputationNonUSYN", moduleId, false);
        boolean mandatory = ModuleSyncManager.getInstance().getBoolean("MandateAmputationNonUSYN", moduleId, false);
        control.setHidden(!show);
        control.setRequired(mandatory);
        adapter.notifyDataSetChanged();
        adapter.rebuildItems();
    }

    private void updateTypeOfEmploymentVisibility() {
        // When WRIMSTypeofEmploymentYN is on, the field is shown. When it is off, the field
        // appears only while the claim question is visible and answered true.
        boolean show = ModuleSyncManager.getInstance().getBoolean("WRIMSTypeofEmploymentYN", 15L, true);
        if (show) {
            typeOfEmployment.setHidden(!show);
        } else if (!submitWorkersCompClaim.getHidden() && AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue())) {
            typeOfEmployment.setHidden(false);
        } else {
            typeOfEmployment.setHidden(true);
        }
    }

    private void showNonWorkRelatedConfirmation() {
        Control control = adapter.findControl("OSHA_WARNING_TEXT");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LabelManager labels = LabelManager.getInstance();
        Integer labelModule = 9;
        // OK keeps the non-work-related answer and shows the warning through showOshaWarning;
        // Cancel goes to onOshaDismissed, which sets the case back to work-related.
        builder.setTitle(labels.getLabel("lblConfirm", labelModule))
                .setMessage(LabelManager.getInstance().getLabel("lblClassifythisincidentaNonWorkRelatedincident", Integer.valueOf(15)))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", labelModule), (di, i) -> showOshaWarning(control, di, i))
                .setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", labelModule), (di, i) -> onOshaDismissed(di, i)).show();
    }

    private void updatePrefixAndClassificationVisibility() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        // The prefix follows its setting. When further classification is hidden, the client fields
        // are hidden and contractor visibility is recalculated; otherwise the type-1001 path of
        // updateContractorFields runs, which also clears the client values.
        employeeNamePrefix.setHidden(!settings.getBoolean("WRAIMS_INJURED_ILL_PERSON_SUFFIX", moduleId, true));
        furtherClassifyContractEmployee.setHidden(!ModuleSyncManager.getInstance().getBoolean("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", moduleId, true));
        if (furtherClassifyContractEmployee.getHidden()) {
            typeOfClientPersonnel.setHidden(true);
            clientCompany.setHidden(true);
            updateContractorVisibility();
        } else {
            updateContractorFields(1001L);
        }
    }

    private void updateCaseSeverity() {
        // For a saved report, the case-severity section needs the permission, and then the detail
        // report status decides. With status 1000, a saved record shows it only for an injury
        // report whose transfer is in progress or pending and not yet approved, while an unsaved
        // record always shows it.
        if (AppUtils.isTrue(incidentReport.Saved)) {
            boolean hasPermission = SecurityProvider.getInstance().hasPermission(151113L, 15L, 156536L);
            boolean hidden = true;
            if (hasPermission) {
                if (AppUtils.isEqual(incidentReport.DetailReportStatus, 1000L)) {
                    if (AppUtils.isEqual(((BaseEntity) incidentReport.employeesInvolved.get(employeeIndex)).Saved, Boolean.TRUE)) {
                        IncidentReportEntity report = incidentReport;
                        if ((report.incidentTransferring || lookupRepository.isTransferPending(report)) && incidentReport.Injury && !lookupRepository.isTransferApproved()) {
                            hidden = false;
                        }
                    } else {
                        hidden = false;
                    }
                } else if (!AppUtils.isEqual(incidentReport.DetailReportStatus, 1001L) && !AppUtils.isEqual(incidentReport.DetailReportStatus, 1002L)
                        || IncidentDataManager.getInstance().getDetailReports(incidentReport.EntityId).size() <= 0
                        && AppUtils.isTrue(incidentReport.Saved)) {
                    // With any status other than 1000, 1001 and 1002, or with no detail reports at
                    // all, the section is shown as well.
                    hidden = false;
                }
            }
            adapter.setHiddenById("CASE_SEVERITY", hidden);
        } else {
            // An unsaved report shows the section on permission alone.
            updateCaseSeverityByPermission();
        }
    }

    private void updateTreatedOffsiteVisibility() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        // With the offsite question hidden, both the nurse explanation and the treatment-location
        // details are hidden too.
        treatedOffsite.setHidden(!settings.getBoolean("WRAIMS_INCIDENT_EMERGENCY_SERVICE_CONTACTED", moduleId, true));
        if (treatedOffsite.getHidden()) {
            explainWhy.setHidden(true);
            treatedOffsiteDetails.setHidden(true);
        } else {
            IncidentInjuryEntity currentInjury = this.injury;
            if (currentInjury != null) {
                Boolean treatedOffSite = currentInjury.EmpTreatedOffSiteYN;
                // The stored answer is written as YES or NO, and the details field is shown by
                // setting only when an answer is stored.
                if (treatedOffSite != null) {
                    treatedOffsite.setValueId(AppUtils.toYesNo(treatedOffSite));
                    treatedOffsiteDetails.setHidden(!ModuleSyncManager.getInstance().getBoolean("WhereEmployeeTreatedYN", moduleId, true));
                }
            }
            // The nurse explanation is hidden when the employee was treated offsite, and
            // applyCompanyNurseVisibility may then narrow it further.
            explainWhy.setHidden("YES".equals(treatedOffsite.getValueId()));
        }
        applyCompanyNurseVisibility();
    }

    private void updateCaseSeverityByPermission() {
        adapter.setHiddenById("CASE_SEVERITY", !SecurityProvider.getInstance().hasPermission(151113L, 15L, 156536L));
    }

    private void updateAdditionalCommentsVisibility() {
        adapter.setHiddenById("ADDITIONAL_COMMENTS_AND_INFORMATION", !ModuleSyncManager.getInstance().getBoolean("WRAIMS_ADDITIONAL_DETAIL_YN", 15L, true));
    }

    private void updateDateTimeReported() {
        // Date and time reported are shown when the setting is on. With the setting off, they
        // appear only while the claim question is visible and answered true, because
        // setHidden(show) with show false unhides them.
        boolean show = ModuleSyncManager.getInstance().getBoolean("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true);
        if (AppUtils.isEqual(show, Boolean.TRUE)) {
            dateOfIncident.setHidden(!show);
        } else if (!submitWorkersCompClaim.getHidden()) {
            Boolean submitWcc = injury.SubmitWCCYN;
            if (submitWcc != null && submitWcc) {
                dateOfIncident.setHidden(show);
            } else {
                dateOfIncident.setHidden(!show);
            }
        } else {
            dateOfIncident.setHidden(!show);
        }
        // A visible date with no value defaults to the current time.
        if (!dateOfIncident.getHidden() && dateOfIncident.getDateValue() == null) {
            dateOfIncident.setValue(new Date());
        }
        // Time reported always shares the date's visibility.
        timeOfIncident.setHidden(dateOfIncident.getHidden());
    }

    private void updateWccRequiredFields() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        // Each claim personal field gets its required flag from its own mandatory setting, and all
        // default to not required. Hospitalization is included here and may be overridden later by
        // applyAmputationSettings at non-US locations.
        employeeSsn.setRequired(settings.getBoolean("WRAIMS_WCC_SSN_MANDATORY_YN", moduleId, false));
        dateOfBirth.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_DOB_MANDATORY_YN", moduleId, false));
        supervisorPhone.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_SUPERVISORPHONE_MANDATORY_YN", moduleId, false));
        homeAddress.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPADDRESS_MANDATORY_YN", moduleId, false));
        city.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPCITY_MANDATORY_YN", moduleId, false));
        state.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPSTATE_MANDATORY_YN", moduleId, false));
        postalCode.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPZIP_MANDATORY_YN", moduleId, false));
        homePhone.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPPHONE_MANDATORY_YN", moduleId, false));
        maritalStatus.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpMartialStatusMandatoryYN", moduleId, false));
        currentWeeklyWage.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_CurrentWeeklyWage_MANDATORY_YN", moduleId, false));
        hoursWorkedPerWeek.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpHoursPerWeekMandatoryYN", moduleId, false));
        daysWorkedPerWeek.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpDaysPerWeekMandatoryYN", moduleId, false));
        stateHired.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPLOYEESTATEHIRED_MANDATORY_YN", moduleId, false));
        salaryContinue.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpSalaryContinueMandatoryYN", moduleId, false));
        hospitalization.setRequired(ModuleSyncManager.getInstance().getBoolean("OSHAAmputationMandatoryYN", moduleId, false));
    }

    private void resetVehicleEmployeeFields() {
        // Returns the identity block to picker mode: the picker and employee id are shown, the
        // manual name and contractor fields are hidden, and all identity values are cleared with
        // further classification set back to 1001.
        employee.setHidden(false);
        employeeId.setHidden(false);
        if (AppUtils.isTrue(incidentReport.Vehicle)) {
            jobTitle.setHidden(false);
            // isVehicleClaimRelevant returns false only for the first person on a vehicle report
            // that has ShowVehicleClaimYN set, so the vehicle-claim question is shown only then.
            likeToSubmitVehicleClaim.setHidden(isVehicleClaimRelevant());
        }
        furtherClassifyContractEmployee.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeNameFirst.setHidden(true);
        employeeNameMi.setHidden(true);
        employeeNamePrefix.setHidden(false);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        contractorName.setHidden(true);
        subContractorName.setHidden(true);
        contractor.setHidden(true);
        employee.setValueId(null);
        employeeId.setValueId(null);
        jobTitle.setValueId(null);
        employeeNameLast.setValueId(null);
        employeeNameFirst.setValueId(null);
        employeeNameMi.setValueId(null);
        employeeNamePrefix.setValueId(null);
        typeOfClientPersonnel.setValueId(null);
        clientCompany.setValueId(null);
        contractorName.setValueId(null);
        subContractorName.setValueId(null);
        contractor.setValueId(null);
        furtherClassifyContractEmployee.setValueId("1001");
        // The layout is rebuilt only after all identity values are cleared, and only for
        // vehicle reports.
        if (AppUtils.isTrue(incidentReport.Vehicle)) {
            adapter.rebuildItems();
        }
    }

    private void disableSection(String s) {
        // Every control in the named section is disabled, followed by a rebuild for each section.
        for (Control control : adapter.findSection(s).controls) {
            control.setEnabled(false);
        }
        adapter.rebuildItems();
    }

    private void resetInjuredEmployeeFields() {
        employee.setHidden(false);
        // The claim question is unhidden first because the employee-section state below is derived
        // from it.
        submitWorkersCompClaim.setHidden(false);
        setEmployeeSectionHidden(submitWorkersCompClaim.getHidden() || !AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue()));
        employeeId.setHidden(false);
        employeeGender.setHidden(false);
        jobTitle.setHidden(false);
        employeeHireDate.setHidden(false);
        employeeDepartment.setHidden(false);
        employeeSupervisor.setHidden(false);
        supervisorEmail.setHidden(false);
        employeeNamePrefix.setHidden(false);
        furtherClassifyContractEmployee.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeNameFirst.setHidden(true);
        employeeNameMi.setHidden(true);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        contractorName.setHidden(true);
        subContractorName.setHidden(true);
        likeToSubmitVehicleClaim.setHidden(isVehicleClaimRelevant());
        contractor.setHidden(true);
        employee.setValueId(null);
        clearFieldValues();
        employeeId.setValueId(null);
        employeeGender.setValueId(null);
        jobTitle.setValueId(null);
        employeeHireDate.setValueId(null);
        employeeDepartment.setValueId(null);
        employeeSupervisor.setValueId(null);
        supervisorEmail.setValueId(null);
        employeeNamePrefix.setValueId(null);
        furtherClassifyContractEmployee.setValueId("1001");
        // The stored claim answer is put back into the control after all other values have been
        // cleared.
        setBooleanValue(submitWorkersCompClaim, injury.SubmitWCCYN);
        contractor.setValueId(null);
    }
    private boolean claimEditable;
    private ArrayList ordAttachmentList;
    private boolean isDocument;
    private boolean isNewPreLoadCall;
    private ArrayList filterDocumentList;
    private ArrayList filterAttachmentList;
    private ArrayList pendingDocumentList;
    private boolean updateAllowed;
    public Long reportId;
    public String attachmentName;
    private boolean isFromAttachment;

    private void setSupervisorContactEnabled(Boolean enabled) {
        // US locations use ShowSupPhoneEmailUSYN and others use
        // WRAIMS_Supervisor_Email_Display_YN. When that setting is on, the phone stays enabled
        // regardless of the argument; only with it off does the argument decide. The email field
        // is not touched.
        LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();
        Boolean usLocationYN = currentLocation.USLocationYN;
        if (usLocationYN) {
            usLocationYN = ModuleSyncManager.getInstance().getBooleanSetting("ShowSupPhoneEmailUSYN", 15L, false);
            if (usLocationYN) {
                supervisorPhone.setEnabled(true);
            } else {
                supervisorPhone.setEnabled(enabled);
            }
        } else {
            usLocationYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", 15L, false);
            if (usLocationYN) {
                supervisorPhone.setEnabled(true);
            } else {
                supervisorPhone.setEnabled(enabled);
            }
        }
    }

    private void onEmployeeResetConfirmed(DialogInterface dialog, int which) {
        // After the duplicate-employee alert, the selection and every value derived from it are
        // cleared.
        employee.setValueId(null);
        clearPayloadValues();
        clearLinkedValues();
        adapter.rebuildItems();
    }

    private void setFaiClassificationVisible(boolean visible) {
        // Showing the FAI question still depends on WRAIMS_CASE_MANAGEMENT_FAI_CLASSIFICATION_YN;
        // hiding it is unconditional.
        if (visible) {
            boolean showFroiClassification = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_CASE_MANAGEMENT_FAI_CLASSIFICATION_YN", 15L, true);
            fcaRequirement.setHidden(!showFroiClassification);
        } else {
            fcaRequirement.setHidden(true);
        }
        adapter.rebuildItems();
    }

    private void hideControlsWhenLocked() {
        // With personnel data privacy on, every identity and supervisor field is hidden and
        // nothing here shows them again. onResume and employee-type changes call this after their
        // other visibility logic, so the privacy hide wins.
        if (lookupRepository.isPersonnelDataPrivacy()) {
            employee.setHidden(true);
            employeeNameFirst.setHidden(true);
            employeeNameMi.setHidden(true);
            employeeNameLast.setHidden(true);
            employeeNamePrefix.setHidden(true);
            employeeId.setHidden(true);
            employeeGender.setHidden(true);
            jobTitle.setHidden(true);
            employeeHireDate.setHidden(true);
            employeeSupervisor.setHidden(true);
            supervisorEmail.setHidden(true);
            supervisorPhone.setHidden(true);
        }
        adapter.rebuildItems();
    }

    private void hideInjurySections() {
        // Used for vehicle, property and environment reports. On a report that is also an injury
        // report, applyEditPermissions then shows the injury summary section again, and other
        // calls may show claim fields again.
        ArrayList<String> postLossSections = new ArrayList<String>();
        postLossSections.add("SECTION_INJURY_ILLNESS_SUMMARY");
        postLossSections.add("CASE_SEVERITY");
        postLossSections.add("EMPLOYER_INFORMATION");
        postLossSections.add("INJURY_INFORMATION");
        postLossSections.add("MEDICAL_INFORMATION");
        postLossSections.add("ADDITIONAL_COMMENTS_AND_INFORMATION");
        postLossSections.add("REPORT_PREPARED_BY");
        adapter.hideControls(postLossSections);
        submitWorkersCompClaim.setHidden(true);
        employeeGender.setHidden(true);
        employeeHireDate.setHidden(true);
        employeeDepartment.setHidden(true);
        employeeSupervisor.setHidden(true);
        supervisorEmail.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeNameFirst.setHidden(true);
        employeeNameMi.setHidden(true);
        employeeNamePrefix.setHidden(true);
        employeeSsn.setHidden(true);
        dateOfBirth.setHidden(true);
        supervisorPhone.setHidden(true);

        homeAddress.setHidden(true);
        city.setHidden(true);
        state.setHidden(true);
        postalCode.setHidden(true);
        homePhone.setHidden(true);
        maritalStatus.setHidden(true);
        typeOfEmployment.setHidden(true);
        currentWeeklyWage.setHidden(true);
        hoursWorkedPerWeek.setHidden(true);
        daysWorkedPerWeek.setHidden(true);
        stateHired.setHidden(true);
        salaryContinue.setHidden(true);
    }
    private void showOshaWarning(Control triggerControl, DialogInterface dialog, int which) {
        // Accepting the non-work-related answer shows the warning text and the reason field, which
        // is required according to NonWorkRelatedReasonMandatoryYN.
        dialog.dismiss();

        triggerControl.setHidden(false);
        triggerControl.setValue("txtOSHA_WARNING", LabelManager.getInstance().getLabel("lblThiscasewillnotcountagainstUSOSHArecordkeepingpolicies", 15));
        adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(false);
        boolean required=ModuleSyncManager.getInstance().getBooleanSetting("NonWorkRelatedReasonMandatoryYN", 15L, false);
        if (required){
            adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(true);
        }else {
            adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(false);
        }
            adapter.rebuildItems();
    }

    private void onOshaDismissed(DialogInterface dialog, int which) {
        // Cancelling sets the case back to work-related when that question is visible, and hides
        // the warning and the reason field.
        dialog.dismiss();
        if (!caseWorkRelated.getHidden()) {
            applyCaseInvolvedVisibility();
            setBooleanValue(caseWorkRelated, Boolean.TRUE);
        }

        adapter.findControl("OSHA_WARNING_TEXT").setHidden(true);
        adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
        adapter.notifyDataSetChanged();
        adapter.rebuildItems();
    }

    private boolean canEditReport() {
        // Without both the injury-details and claim permissions nothing is editable. After that,
        // the creator of the record and any unsaved record may edit. A saved record created by
        // someone else is editable unless the detail report status is 1000 and the claim question
        // reads NO.
        if (!canEditInjuryDetails() || !canSubmitClaim()) {
            return false;
        }
        if (employeeInvolved.CreatedBy != null && employeeInvolved.CreatedBy.equals(SecurityProvider.getInstance().getCurrentUser().Id)) {
            return true;
        }
        if (!AppUtils.isTrue(((BaseEntity) employeeInvolved).Saved)) {
            return true;
        }
        return !AppUtils.objectsEqual(incidentReport.DetailReportStatus, 1000L) || !"NO".equalsIgnoreCase(submitWorkersCompClaim.getValue());
    }

    private boolean isVehicleClaimRelevant() {
        // Returning true means the vehicle-claim question should be hidden. It is false only for
        // the first person on a vehicle report that has ShowVehicleClaimYN set.
        if (!AppUtils.isTrue(incidentReport.Vehicle)) {
            return true;
        }
        return !AppUtils.isTrue(incidentReport.ShowVehicleClaimYN) || !AppUtils.isTrue(employeeInvolved.FirstYN);
    }

    private void updateContractorFields(Long employeeTypeId) {
        // Type 1000 hides the contractor fields and the other-contractor text, shows the client
        // fields by setting, and clears the contractor names. Type 1001 hides and clears the
        // client fields and recalculates contractor visibility. Any other value changes nothing.
        if (AppUtils.objectsEqual(employeeTypeId, 1000L)) {
            contractorName.setHidden(true);
            subContractorName.setHidden(true);
            contractor.setHidden(true);
            adapter.findControl("OTHER_CONTRACTOR").setHidden(true);

            typeOfClientPersonnel.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true));
            clientCompany.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true));

            contractorName.setValueId(null);
            subContractorName.setValueId(null);
        } else if (AppUtils.objectsEqual(employeeTypeId, 1001L)) {
            typeOfClientPersonnel.setHidden(true);
            clientCompany.setHidden(true);
            updateContractorVisibility();

            typeOfClientPersonnel.setValueId(null);
            clientCompany.setValueId(null);
        }
    }

    private void updateStateFormFields() {
        String currentStateFormName = null;
        // The claim question is hidden at non-US locations. At US locations it needs the FROI
        // setting and the "Common" state form, taken from the location or, on a saved report, from
        // the injury's own non-empty StateFormName.
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            submitWorkersCompClaim.setHidden(true);
        } else {
            LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();
            if (currentLocation != null) {
                currentStateFormName = currentLocation.StateFormName;
            }
            if (AppUtils.isTrue(((BaseEntity) incidentReport).Saved) && !TextUtils.isEmpty(injury.StateFormName)) {
                currentStateFormName = injury.StateFormName;
            }
            boolean froiEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_FROI_YN", 15L, true);
            if (AppUtils.equalsOrBothEmpty(currentStateFormName, "Common") && froiEnabled) {
                // Type 1001 shows the claim when claim permission is held. Types 1004, 1005 and
                // 1006 hide it when SupervisedContractEmployeeClaimSubmitYN is on and use the
                // permission otherwise. Any other type leaves the hidden flag as it was.
                Long employmentStatus1 = employeeType.getLongValue();
                if (AppUtils.objectsEqual(employmentStatus1, 1001L)) {
                    submitWorkersCompClaim.setHidden(!canSubmitClaim());
                } else if (AppUtils.objectsEqual(employmentStatus1, 1004L) ||
                        AppUtils.objectsEqual(employmentStatus1, 1005L) ||
                        AppUtils.objectsEqual(employmentStatus1, 1006L)) {
                    boolean supervisedContreactSubmitClaim = ModuleSyncManager.getInstance().getBooleanSetting("SupervisedContractEmployeeClaimSubmitYN", 15L, true);
                    if (supervisedContreactSubmitClaim) {
                        submitWorkersCompClaim.setHidden(true);
                    } else {
                        submitWorkersCompClaim.setHidden(!canSubmitClaim());
                    }
                }
            } else {
                // Outside the Common form the claim is hidden, and the supervisor fields are set
                // with a FALSE claim answer.
                submitWorkersCompClaim.setHidden(true);
                LocationEntity locationEntity=LocationManager.getInstance().getCurrentLocation();
                Boolean locationYN=locationEntity.USLocationYN;
                updateSupervisorFieldVisibility(locationYN, Boolean.FALSE);
            }
        }
        applyClaimRequirements();
        // A visible claim question fills missing claim data from the employee and recomputes which
        // claim fields may be edited. The salary and requirement refresh runs for a true answer,
        // and the date-reported rule runs otherwise.
        if (!submitWorkersCompClaim.getHidden()) {
            populateWccFromEmployee();
            updateClaimFieldsEnabled();
            if (AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue())) {
                refreshSalaryContinueState();
            } else {
                updateDateTimeReported();
            }
        } else {
            updateDateTimeReported();
        }
        // The employee section ends hidden unless the claim question is visible and answered true.
        setEmployeeSectionHidden(submitWorkersCompClaim.getHidden() || !AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue()));
    }

    private void copyControlsToEntity() {
        // Used by onPause to keep edits in the entities. After saveEmployeeFields, a hidden
        // classification stores null, body parts are never null, and the WC contact and phone are
        // read again from their controls. Any exception is ignored, keeping whatever was copied
        // before it.
        try {
            saveEmployeeFields();
            if (!caseClassification.getHidden()) {
                injury.CaseTypeID = caseClassification.getLongValue();
            } else {
                injury.CaseTypeID = null;
            }
            injury.injuryBodyParts = adapter.findControl("INJURED_BODY_PART").getValuesList() == null ? new ArrayList<>() : adapter.findControl("INJURED_BODY_PART").getValuesList();
            injury.HealthSafetyWCContactName = adapter.findControl("WC_CONTACT_NAME").getValue();
            injury.TelephoneNumber = adapter.findControl("EMPLOYER_TELEPHONE_NUMBER").getValue();
        } catch (Exception ignored) {
        }
    }

    private void updateOtherDetailVisibility() {

        // The other-body-part text is shown when the selection contains an entry flagged for it,
        // and is cleared when hidden.
        boolean containsOtherDetailsOption = IncidentDataManager.getInstance().hasContainsOtherBodyPart(injuredBodyPart.getValuesList());
        if (containsOtherDetailsOption) {
            bodyPartOther.setHidden(false);
        } else {
            bodyPartOther.setHidden(true);
            bodyPartOther.setValueId(null);
        }
    }

    private void applyEditPermissions() {
        // A null CanUpdate on the report counts as allowed, but the record's CanUpdate must be
        // true; isTrue treats null as false.
        Boolean reportCanUpdate = incidentReport.CanUpdate;
        updateAllowed = reportCanUpdate != null ? reportCanUpdate : true;
        if (employeeInvolved != null && !AppUtils.isTrue(employeeInvolved.CanUpdate)) {
            updateAllowed = false;
        }
        if (!updateAllowed) {
            for (Section section : (ArrayList<Section>) adapter.getSections()) {
                ArrayList<Control> controls = section.controls;
                if (controls == null) {
                    break;
                }
                for (Control control : controls) {
                    if (control == null) {
                        break;
                    }
                    control.setEditable(false);
                }
            }
        }
        // Non-injury report types hide the injury sections before settings and requirements are
        // applied.
        if (AppUtils.isTrue(incidentReport.Vehicle) ||
                AppUtils.isTrue(incidentReport.Property) ||
                AppUtils.isTrue(incidentReport.Environment)) {
            hideInjurySections();
        }
        initializeFormControls();
        applySsnFormat();

        if (AppUtils.isTrue(incidentReport.Injury)) {
            updateCaseSeverity();
            // Injury reports always show the summary section, even when hideInjurySections hid it
            // for a mixed report.
            adapter.setHiddenById("SECTION_INJURY_ILLNESS_SUMMARY", false);
            // A submitted claim disables the claim fields through setFieldsEnabled(true).
            if (injury.ClaimStatus != null && "Submitted".equalsIgnoreCase(injury.ClaimStatus)) {
                setFieldsEnabled(true);
            }
            // Once a case has been counted (a CaseCount above 0, set by saveIncident), the nature
            // of injury and its text are locked.
            if (injury.CaseCount != null && injury.CaseCount > 0L) {
                natureOfInjury.setEnabled(false);
                natureOther.setEnabled(false);
            } else {
                natureOfInjury.setEnabled(true);
                natureOther.setEnabled(true);
            }
        }
        // When the returned-to-work date is not mandatory, the third option (index 2) is removed
        // from the returned-to-work question.
        boolean dateReturnedToWorkMandatory = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSDateReturnedToWorkMandatoryYN", 15L, false);
        if (!dateReturnedToWorkMandatory) {
            hasReturnedToWork.getOptions().remove(2);
        }
    }


    private void updateOtherContractor(IncidentEmployeeInvolvedEntity exclude, Long empLocId) {
        Control contractorField = adapter.findControl("CONTRACTOR");
        Control otherText = adapter.findControl("OTHER_CONTRACTOR");
        IncidentDataManager.getInstance().clearControl(otherText);
        if (contractorField != null && !contractorField.getHidden()) {
            // The other-contractor text starts as not required, and is shown only when a visible
            // contractor picker holds a lookup flagged DisplayOtherYN.
            otherText.setRequired(false);
            if (empLocId == null || empLocId == 0) {
                // No contractor selected - hide text field
                otherText.setHidden(true);
                otherText.setValueId(null);
                adapter.notifyDataSetChanged();
                adapter.rebuildItems();
                return;
            }
            // Look up contractor by ID
            try {
                IMSEmployeeContractorLookupEntity contractorLookup =
                        IncidentDataManager.getInstance().getContractorLookup(empLocId);
                if (contractorLookup != null) {
                    // "Other" contractor selected - show text field
                    Boolean otherContractorYN = contractorLookup.DisplayOtherYN;
                    if (otherContractorYN != null && otherContractorYN) {
                        otherText.setHidden(false);
                        // It becomes required only for personnel types 1005 and 1006.
                        if (exclude != null && exclude.PersonnelTypeID != null) {
                            if (exclude.PersonnelTypeID.longValue() == 1005L
                                    || exclude.PersonnelTypeID.longValue() == 1006L) {
                                otherText.setRequired(true);
                            } else {
                                otherText.setRequired(false);
                            }
                        } else {
                            otherText.setRequired(false);
                        }
                        // The stored name is restored whenever the text is shown.
                        if (exclude != null && exclude.OtherContractorName != null) {
                            updateStringControl(otherText.getId(), exclude.OtherContractorName);
                        }
                    } else {
                        otherText.setHidden(true);
                        otherText.setValueId(null);
                    }
                } else {
                    // Unknown contractor - hide text field
                    otherText.setHidden(true);
                    otherText.setValueId(null);
                }
            } catch (NumberFormatException e) {
                otherText.setHidden(true);
                otherText.setValueId(null);
            }
        } else {
            otherText.setHidden(true);
            otherText.setValueId(null);
        }
        // Update UI and refresh view to reflect visibility changes
        adapter.notifyDataSetChanged();
        adapter.rebuildItems();
    }

    private void applyWcContactDetails() {
        // With the claim answered true, personal details come from the selected employee's record,
        // and the supervisor phone and email come from the supervisor's own record (its EmpPhone
        // and EmailID), each only into visible fields.
        if (AppUtils.isTrue(injury.SubmitWCCYN)) {
            if (!TextUtils.isEmpty(employee.getValue())) {
                Long empId = employee.getLongValue();
                EmployeeEntityByLocation emp = IncidentDataManager.getInstance().getEmployeeByLocationId(empId);
                fillFromLocation(emp);
            }
            if (!TextUtils.isEmpty(employeeSupervisor.getValue())) {
                Long contractorId = employeeSupervisor.getLongValue();
                EmployeeEntityByLocation conEmp = IncidentDataManager.getInstance().getEmployeeByLocationId(contractorId);
                if (conEmp != null) {
                    if (!supervisorPhone.getHidden()) {
                        supervisorPhone.setValue(conEmp.EmpPhone);
                    }
                    if (!supervisorEmail.getHidden()) {
                        supervisorEmail.setValue(conEmp.EmailID);
                    }
                }
            }
        } else {
            // A false or missing claim answer only reapplies the date-reported rule.
            updateDateTimeReported();
        }
        // Type-of-employment visibility is recomputed in both cases.
        updateTypeOfEmploymentVisibility();
    }

    private void resetForm() {
        // Clears identity and claim values and returns the identity block to picker mode, with
        // contractor and manual-name fields hidden. Used for types 1001, 1004, 1005 and 1006 on
        // vehicle, property and environment reports.
        employee.setValueId(null);
        clearFieldValues();
        employeeId.setValueId(null);
        employeeGender.setValueId(null);
        jobTitle.setValueId(null);
        employeeHireDate.setValueId(null);
        employeeDepartment.setValueId(null);
        employeeSupervisor.setValueId(null);
        supervisorEmail.setValueId(null);
        employeeNamePrefix.setValueId(null);
        contractor.setValueId(null);
        employee.setHidden(false);
        submitWorkersCompClaim.setHidden(false);
        // submitWorkersCompClaim must be unhidden before this line because the section state is derived
        // from it. Its value is not cleared, so the section stays hidden unless a true claim value
        // is already present.
        setEmployeeSectionHidden(submitWorkersCompClaim.getHidden() || !AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue()));
        updateTypeOfEmploymentVisibility();
        employeeId.setHidden(false);
        employeeGender.setHidden(false);
        jobTitle.setHidden(false);
        employeeHireDate.setHidden(false);
        employeeDepartment.setHidden(false);
        employeeSupervisor.setHidden(false);
        supervisorEmail.setHidden(false);
        contractor.setHidden(true);
        employeeNamePrefix.setHidden(false);
        furtherClassifyContractEmployee.setHidden(true);
        likeToSubmitVehicleClaim.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeNameFirst.setHidden(true);
        employeeNameMi.setHidden(true);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        contractorName.setHidden(true);
        subContractorName.setHidden(true);
    }

    private void updateOtherCauseField() {
        String causeId = causeOfInjury.getValueId();
        // The cause id comes from causeOfInjury. An empty id, an unknown cause, or an id
        // Long.valueOf cannot parse all hide the other-cause text and clear it.
        if (causeId == null || causeId.length() == 0) {
            causeOther.setHidden(true);
            causeOther.setValueId(null);
            return;
        }
        try {
            InjuryCauseEntity cause = IncidentDataManager.getInstance().getInjuryCause(Long.valueOf(causeId));
            if (cause != null && cause.DisplayOtherYN != null && cause.DisplayOtherYN) {
                causeOther.setHidden(false);
            } else {
                causeOther.setHidden(true);
                causeOther.setValueId(null);
            }
        } catch (NumberFormatException e) {
            causeOther.setHidden(true);
            causeOther.setValueId(null);
        }
    }

    private void updateOtherNatureField() {
        // Same rule as updateOtherCauseField, applied to the nature lookup and its other text.
        String natureId = natureOfInjury.getValueId();
        if (natureId == null || natureId.length() == 0) {
            natureOther.setHidden(true);
            natureOther.setValueId(null);
            return;
        }
        try {
            NatureLookupEntity nature = IncidentDataManager.getInstance().getNatureLookup(Long.valueOf(natureId));
            if (nature != null && nature.DisplayOtherYN != null && nature.DisplayOtherYN) {
                natureOther.setHidden(false);
            } else {
                natureOther.setHidden(true);
                natureOther.setValueId(null);
            }
        } catch (NumberFormatException e) {
            natureOther.setHidden(true);
            natureOther.setValueId(null);
        }
    }

    private void setupWorkRelatedDefaults() {
        // Setup for employee type 1003: manual name entry with the employee type visible, while
        // the picker, employee id, claim question, employment details and contractor fields are
        // hidden and cleared.
        employeeType.setHidden(false);
        employeeNameLast.setHidden(false);
        employeeNameFirst.setHidden(false);
        employeeNameMi.setHidden(false);
        employeeNamePrefix.setHidden(false);
        employeeId.setHidden(true);
        employee.setHidden(true);
        submitWorkersCompClaim.setHidden(true);
        submitWorkersCompClaim.setValueId(null);
        clearFieldValues();
        // submitWorkersCompClaim is hidden and cleared just above, so this call always hides the
        // employee section.
        setEmployeeSectionHidden(submitWorkersCompClaim.getHidden() || !AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue()));
        typeOfEmployment.setHidden(true);
        employeeGender.setHidden(true);
        jobTitle.setHidden(true);
        employeeHireDate.setHidden(true);
        employeeDepartment.setHidden(true);
        employeeSupervisor.setHidden(true);
        supervisorEmail.setHidden(true);
        furtherClassifyContractEmployee.setHidden(true);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        contractorName.setHidden(true);
        subContractorName.setHidden(true);
        likeToSubmitVehicleClaim.setHidden(true);
        contractor.setHidden(true);
        contractor.setValueId(null);
        employeeId.setValueId(null);
        employee.setValueId(null);
        employeeNameLast.setValueId(null);
        employeeNameFirst.setValueId(null);
        employeeNameMi.setValueId(null);
        employeeNamePrefix.setValueId(null);
        employeeGender.setValueId(null);
        jobTitle.setValueId(null);
        employeeHireDate.setValueId(null);
        employeeDepartment.setValueId(null);
        employeeSupervisor.setValueId(null);
        supervisorEmail.setValueId(null);
        furtherClassifyContractEmployee.setValueId("1001");
        typeOfClientPersonnel.setValueId(null);
        clientCompany.setValueId(null);
        contractorName.setValueId(null);
        subContractorName.setValueId(null);
        clearFieldValues();
    }

    private void setupNonWorkRelatedMode() {
        // Setup for employee type 1002: manual name entry plus further classification,
        // sub-contractor and the contractor picker, while the picker, employee details and claim
        // question are hidden and cleared.
        employeeNameLast.setHidden(false);
        employeeNameFirst.setHidden(false);
        employeeNameMi.setHidden(false);
        employeeNamePrefix.setHidden(false);
        furtherClassifyContractEmployee.setHidden(false);
        contractorName.setHidden(true);
        subContractorName.setHidden(false);
        employeeId.setHidden(true);
        employeeGender.setHidden(true);
        jobTitle.setHidden(true);
        employeeHireDate.setHidden(true);
        employeeDepartment.setHidden(true);
        employeeSupervisor.setHidden(true);
        supervisorEmail.setHidden(true);
        employee.setHidden(true);
        submitWorkersCompClaim.setHidden(true);
        submitWorkersCompClaim.setValueId(null);
        contractor.setHidden(false);
        clearFieldValues();
        // submitWorkersCompClaim was hidden just above, so isHidden is always true here and the employee
        // section is always hidden, whatever the names suggest.
        boolean isHidden = submitWorkersCompClaim.getHidden();
        boolean isClaimSubmitted = AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue());
        boolean shouldShowEmployeeSection = isHidden || !isClaimSubmitted;
        setEmployeeSectionHidden(shouldShowEmployeeSection);
        typeOfEmployment.setHidden(true);
        // The vehicle-claim question appears only for the first person on a vehicle report that
        // shows vehicle claims.
        likeToSubmitVehicleClaim.setHidden(isVehicleClaimRelevant());
        employeeId.setValueId(null);
        employeeGender.setValueId(null);
        jobTitle.setValueId(null);
        employeeHireDate.setValueId(null);
        employeeDepartment.setValueId(null);
        employeeSupervisor.setValueId(null);
        supervisorEmail.setValueId(null);
        employee.setValueId(null);
        employeeNameLast.setValueId(null);
        employeeNameFirst.setValueId(null);
        employeeNamePrefix.setValueId(null);
        employeeNameMi.setValueId(null);
        furtherClassifyContractEmployee.setValueId("1001");
        contractorName.setValueId(null);
        subContractorName.setValueId(null);
        clearFieldValues();
    }

    private void loadAttachments() {
        // Attachments cached under the record's EntityId, which saveIncident's draft path puts
        // there, take precedence over those stored for the owner.
        if (ObjectCache.getInstance().contains(((BaseEntity) employeeInvolved).EntityId)) {
            this.attachments = (ArrayList) ObjectCache.getInstance().get(((BaseEntity) employeeInvolved).EntityId);
        } else {
            this.attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(((BaseEntity) employeeInvolved).EntityId);
        }
        refreshAttachmentHeader(false);
        populateAttachments(this.attachments);

        Section shttachmentSection = adapter.findSection("txtUploadAttachment");
        // The upload section then receives every attachment control from the adapter.
        attachAttachmentControls(shttachmentSection);
    }

    /**
     * Public contractor id used to preselect the contractor; setFromMainMenu clears it after a
     * successful save.
     */
    public Long contractorId;

    /**
     * Set to false when the stored contractor is found among the lookups, and to true when an
     * option had to be added for it.
     */
    private boolean contractorChanged;


    private Control alternateAttachmentControl, salaryContinuedControl, ssnDetailControl;

    private ArrayList attachmentList;

    private BroadcastReceiver recordAvailableReceiver;

    private void applyEmployeeLocation() {
        ArrayList<IncidentEmployeeInvolvedEntity> injuryList = incidentReport.employeesInvolved;
        EmployeeEntityByLocation employeeEntityByLocation =
                IncidentDataManager.getInstance().getEmployeeByLocationId(AppUtils.toLongOrNull(employee.getValueId()));
        boolean clearData = false;
        // Another record in the report that already holds the chosen employee counts as a
        // duplicate, unless the id is the one this record loaded with (pendingId). A duplicate
        // shows an alert whose OK clears the selection, and no values are filled.
        for (IncidentEmployeeInvolvedEntity item : injuryList) {
            if (employeeEntityByLocation != null && AppUtils.objectsEqual(item.EmployeeInvolved, employeeEntityByLocation.Id) &&
                    !AppUtils.objectsEqual(item.EmployeeInvolved, pendingId)) {
                // Disallow select the duplicated employee
                clearData = true;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(LabelManager.getInstance().getLabel("lblEmployee", 15))
                            .setMessage(LabelManager.getInstance().getLabel("lblThisEmployeealreadyexistsforthisincident", 15))
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (di, which) -> {
                                onEmployeeResetConfirmed(di, which);
                            })
                            .show();
                }
                break;
            }
        }

        // Previous values are always cleared, even for a duplicate, so nothing from the old
        // selection remains.
        clearPayloadValues();
        clearLinkedValues();

        if (employeeEntityByLocation != null && !clearData) {
            IncidentDataManager.getInstance();
            // Only visible controls are filled, so hidden fields keep their cleared state.
            if (!employeeId.getHidden()) {
                employeeId.setValue(employeeEntityByLocation.EmployeeID);
            }

            if (!employeeNamePrefix.getHidden()) {
                employeeNamePrefix.setValue(employeeEntityByLocation.Prefix);
            }
            if (!employeeGender.getHidden()) {
                employeeGender.setValue(employeeEntityByLocation.Gender);
            }
            if (!jobTitle.getHidden()) {
                jobTitle.setValue(employeeEntityByLocation.JobTitle);
            }
            if (!employeeHireDate.getHidden()) {
                employeeHireDate.setValue(employeeEntityByLocation.HireDate);
            }
            if (!employeeDepartment.getHidden()) {
                employeeDepartment.setValue(employeeEntityByLocation.EmpDeptID);
            }
            if (!employeeSupervisor.getHidden()) {
                // A nonzero supervisor id selects that supervisor, adds a supervisor option from
                // the record through setLocationSupervisorOption when hasLocationDescription
                // reports none, and copies the supervisor name and id onto the entity.
                if (employeeEntityByLocation.SupervisorID != null &&
                        employeeEntityByLocation.SupervisorID != 0) {
                    updateLongControl("EMPLOYEE_SUPERVISOR", employeeEntityByLocation.SupervisorID);
                    if (!IncidentDataManager.getInstance().hasLocationDescription(employeeEntityByLocation.SupervisorID, "")) {
                        IncidentDataManager.getInstance().setLocationSupervisorOption(adapter.findControl("EMPLOYEE_SUPERVISOR"), employeeEntityByLocation, true);
                    }
                    employeeInvolved.SupervisorName = employeeEntityByLocation.SupervisorName;
                    employeeInvolved.SupervisorID = employeeEntityByLocation.SupervisorID;
                    adapter.notifyControlChanged(adapter.findControl("EMPLOYEE_SUPERVISOR").getId());
                } else {
                    updateLongControl("EMPLOYEE_SUPERVISOR", employeeEntityByLocation.SupervisorID);
                }
            }
            if (!employeePayRate.getHidden()) {
                employeePayRate.setValue(employeeEntityByLocation.PayRateTypeID);
            }
            if (!supervisorEmail.getHidden()) {
                supervisorEmail.setValue(employeeEntityByLocation.SupervisorEmailID);
            }
            if (!supervisorPhone.getHidden())
                supervisorPhone.setValue(employeeEntityByLocation.SupervisorPhone);

            // Personal and employer details are copied only when the claim control reads YES.
            if ("YES".equals(submitWorkersCompClaim.getValue())) {
                fillFromLocation(employeeEntityByLocation);
            }
            if (!contractor.getHidden()) {
                // When the record's contractor is not among the lookups, a preset contractorId
                // wins. Otherwise the picker is emptied and an option built from the record's
                // contractor id and name is added, with lookup failures ignored.
                if (!IncidentDataManager.getInstance().hasContractorLookup(contractor, employeeEntityByLocation.ContractorID)) {
                    if (this.contractorId != null) {
                        setLongValue(contractor, this.contractorId);
                    } else {
                        setStringValue(contractor, "");
                        new ArrayList<>();
                        try {
                            IncidentDataManager.getInstance().addOption(contractor, employeeEntityByLocation.ContractorID, employeeEntityByLocation.ContractorName);

                            adapter.notifyControlChanged(contractor.getId());
                            adapter.notifyControlChanged("CONTRACTOR");
                        } catch (Exception ex) {
                            // Lookup failures are ignored
                        }
                    }

                    if (this.pendingContractorName != null && !this.pendingContractorName.equalsIgnoreCase("")) {
                        employeeInvolved.OtherContractorName = this.pendingContractorName;
                    }
                } else {
                    setLongValue(contractor, employeeEntityByLocation.ContractorID);
                    contractorChanged = false;
                }
            }
            // Ownership rules run last, so permission-based enabling and masking apply to the
            // freshly filled controls.
            applyOwnershipRules();
        } else {
            // With no usable record (none found, or a duplicate), the stored supervisor is pruned
            // from the options when it has no description.
            if (employeeInvolved.SupervisorID != null) {
                if (!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                    resetSupervisorOptions(adapter.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved.SupervisorID, false);
                }
            }

        }

        // applyFieldRules does nothing for a null record.
        applyFieldRules(employeeEntityByLocation);
    }

    private void setEmployeeSectionHidden(boolean hidden) {

        homeAddress.setHidden(hidden);
        salaryContinue.setHidden(hidden);
        supervisorPhone.setHidden(hidden);
        city.setHidden(hidden);
        stateHired.setHidden(hidden);
        homePhone.setHidden(hidden);
        maritalStatus.setHidden(hidden);
        hoursWorkedPerWeek.setHidden(hidden);
        daysWorkedPerWeek.setHidden(hidden);
        currentWeeklyWage.setHidden(hidden);
        dateEmployeeLastWorked.setHidden(hidden);
        injuredBodyPart.setHidden(hidden);
        dateOfBirth.setHidden(hidden);
        // This later call decides salary visibility: the field is hidden whenever
        // WRIMSEmpSalaryContinueYN is off.
        if (ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpSalaryContinueYN", 15L, true)) {
            salaryContinue.setHidden(hidden);
        } else {
            salaryContinue.setHidden(true);
        }

        // Date reported is recomputed because its rule depends on the claim answer.
        updateDateTimeReported();
        ArrayList dateType = new ArrayList<>();
        dateType.add("EMPLOYER_INFORMATION");
        dateType.add("INJURY_INFORMATION");
        dateType.add("MEDICAL_INFORMATION");
        dateType.add("REPORT_PREPARED_BY");
        // The four claim sections follow the same flag; the additional comments section also needs
        // WRAIMS_ADDITIONAL_DETAIL_YN.
        if (hidden) {
            adapter.hideControls(dateType);
        } else {
            adapter.showControls(dateType);
        }
        boolean showAdditionalDetailsSection = ModuleSyncManager.getInstance()
                .getBooleanSetting("WRAIMS_ADDITIONAL_DETAIL_YN", 15L, true)
                && !hidden;
        adapter.setHiddenById("ADDITIONAL_COMMENTS_AND_INFORMATION", !showAdditionalDetailsSection);
    }

    private void updateFieldsByIncidentType() {
        // Visibility and defaults depend on the employee type value id. On a vehicle, property or
        // environment report, type 1001 resets to picker mode and applies the vehicle-claim
        // default to an unsaved vehicle; on an injury report it resets the injured-employee
        // fields. A report with both kinds of flag runs both blocks.
        if ("1001".equals(employeeType.getValueId())) {
            if (AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) ||
                    AppUtils.isTrue(incidentReport.Environment)) {
                resetForm();
                applyEmployeeFieldVisibility();
                if (AppUtils.isTrue(incidentReport.Vehicle) && !AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                resetInjuredEmployeeFields();
                applyEmployeeFieldVisibility();
                updateTypeOfEmploymentVisibility();
            }
        } else if ("1002".equals(employeeType.getValueId())) {
            setupNonWorkRelatedMode();
            updateContractorVisibility();
            // The stored further-classify value drives the contractor fields only while the
            // severity question is visible.
            if(!classifySeverity.getHidden()){
                updateContractorFields(employeeInvolved.FurtherClassifyYN);
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                updateDateTimeReported();
            }
            if (AppUtils.isTrue(incidentReport.Vehicle)) {
                if (!AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();

                disableIfSubmittedAndSaved();
            }
            adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
            contractor.setRequired(false);
            // On an unsaved report, the preset contractorId, or 0, is put into the picker and onto
            // the record, together with any pending other-contractor name.
            if (incidentReport != null && !incidentReport.Saved) {
                if (contractorId != null) {
                    setLongValue(contractor, contractorId);
                    employeeInvolved.ContractorID = contractorId;
                } else {
                    setLongValue(contractor, 0L);
                }
                if (pendingContractorName != null) {
                    employeeInvolved.OtherContractorName = pendingContractorName;
                }
            }

            if (employeeInvolved != null) {
                updateOtherContractor(employeeInvolved, employeeInvolved.ContractorID);
            }

            adapter.notifyControlChanged(contractor.getId());

        } else if ("1003".equals(employeeType.getValueId())) {
            // Type 1003 uses the manual-entry layout, with the prefix governed by its own setting.
            setupWorkRelatedDefaults();
            updateDateTimeReported();

            employeeNamePrefix.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SUFFIX", 15L, true));

            adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
        } else if ("1004".equals(employeeType.getValueId())) {
            if (AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) ||
                    AppUtils.isTrue(incidentReport.Environment)) {
                resetForm();
                applyEmployeeFieldVisibility();
                if (AppUtils.isTrue(incidentReport.Vehicle) && !AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                // Type 1004 on an injury report is the only branch that re-evaluates claim
                // eligibility, through updateStateFormFields.
                applyEmployerContactRequirements();
                applyEmployeeFieldVisibility();
                updateStateFormFields();
                updateTypeOfEmploymentVisibility();
            }
            // The vehicle-claim question is shown for the first person on a report that is both a
            // vehicle and an injury report.
            if (AppUtils.isTrue(incidentReport.Vehicle) && AppUtils.isTrue(employeeInvolved.FirstYN) &&
                    AppUtils.isTrue(incidentReport.Injury)) {
                likeToSubmitVehicleClaim.setHidden(false);
            }
        } else if ("1005".equals(employeeType.getValueId())
                || "1006".equals(employeeType.getValueId())) {
            if (AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) ||
                    AppUtils.isTrue(incidentReport.Environment)) {
                resetForm();
                applyEmployeeFieldVisibility();
                if (AppUtils.isTrue(incidentReport.Vehicle) && !AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                applyEmployerContactRequirements();
                applyEmployeeFieldVisibility();
                updateTypeOfEmploymentVisibility();
            }
            if (AppUtils.isTrue(incidentReport.Vehicle) && AppUtils.isTrue(employeeInvolved.FirstYN) &&
                    AppUtils.isTrue(incidentReport.Injury)) {
                likeToSubmitVehicleClaim.setHidden(false);
            }
            // Types 1005 and 1006 always show an emptied contractor picker.
            contractor.setHidden(false);
            contractor.setValueId(null);
        }
        // The read-only claim lock is reapplied after every layout change.
        lockWccFieldsWhenReadOnly();

        if (AppUtils.isTrue(incidentReport.Injury)) {
            // Types 1002 and 1003 never show supervisor contact fields on injury reports. Other
            // types use the US flag and, while the claim question is visible, the stored claim
            // answer.
            if ("1002".equals(employeeType.getValueId()) || "1003".equals(employeeType.getValueId())) {
                adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
                adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
            } else {
                Boolean location = LocationManager.getInstance().getCurrentLocation().USLocationYN;
                // Fails fast when the location has no US flag
                location.booleanValue();
                if (!submitWorkersCompClaim.getHidden()) {
                    updateSupervisorFieldVisibility(location, injury.SubmitWCCYN);
                } else {
                    updateSupervisorFieldVisibility(location, Boolean.FALSE);
                }
            }
        } else {
            adapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
            adapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
        }

    }

    private void refreshSalaryContinueState() {
        // Used when the claim is answered true: refreshes the salary, employment,
        // report-prepared-by, employee-id, comments and claim requirement settings.
        salaryContinue.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpSalaryContinueYN", 15L, true));
        updateTypeOfEmploymentVisibility();
        updateReportPreparedByRequired();
        updateEmployeeIdRequired();
        updateAdditionalCommentsVisibility();
        updateWccRequiredFields();
        // The bundled injured person form has no SSN detail control, so none is bound.
        if (ssnDetailControl != null)
            ssnDetailControl.setHidden(!AppUtils.isTrue(employeeSsn.getBooleanValue()));

    }

    private void fillPayRateFromLookup() {
        // Pay rate, supervisor email and phone are emptied before the lookup, so an unknown
        // supervisor leaves them blank. The email comes from SupervisorEmailID and the phone from
        // the record's own EmpPhone.
        employeePayRate.setValue("");
        supervisorEmail.setValue("");
        supervisorPhone.setValue("");
        EmployeeEntityByLocation employeeEntityByLocation =
                IncidentDataManager.getInstance().getEmployeeByLocationId(AppUtils.toLongOrNull(employeeSupervisor.getValueId()));
        if (employeeEntityByLocation != null) {
            employeePayRate.setValue(employeeEntityByLocation.PayRateTypeID);
            supervisorEmail.setValue(employeeEntityByLocation.SupervisorEmailID);
            supervisorPhone.setValue(employeeEntityByLocation.EmpPhone);
        }
    }

    private void updateWccSubmitState() {
        // The claim counts as locked when it is submitted and the claim permission is held, when
        // the claim question is disabled, or when the record cannot be updated. The value passed
        // to setSubmitFlag is true only when the claim is not locked and the claim answer is true.
        // Example: unlocked with SubmitWCCYN null gives false.
        boolean disableClaim = (SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L) &&
                "Submitted".equals(injury.ClaimStatus)) ||
                !submitWorkersCompClaim.getEnabled() || !employeeInvolved.CanUpdate;
        disableClaim = !disableClaim &&
                (injury != null && injury.SubmitWCCYN != null && injury.SubmitWCCYN);

        setSubmitFlag(disableClaim);
    }

    private boolean canEditInjuryDetails() {
        // Injury-details permission; canEditReport and updateClaimFieldsEnabled both require it.
        return SecurityProvider.getInstance().hasPermission(151111L, 15L, 151031L);
    }

    private void setSubmitFlag(boolean canSubmit) {
        // canEdit and canSave always change together here.
        this.canEdit = canSubmit;
        this.canSave = canSubmit;
    }

    private boolean hasSubmitWccValue() {
        // A stored claim answer of either value counts; only null counts as missing.
        return injury != null && injury.SubmitWCCYN != null;
    }

    private void setWccSectionVisible(boolean visible) {
        setEmployeeSectionHidden(!visible);
    }

    /**
     * Looks up the injury activity controls that applyIncidentDetailVisibility works on.
     */
    private void prepareActivityControls() {
        harmingObject = adapter.findControl("WHAT_OBJECT_OR_SUBSTANCE_DIRECTLY_HARMED");
        needlestickInjury = adapter.findControl("IS_THIS_A_NEEDLESTICK_INJURY");
        needlestickType = adapter.findControl("NEEDLESTICK_TYPE");
        needlestickBrand = adapter.findControl("NEEDLESTICK_BRAND");
        needlestickModel = adapter.findControl("NEEDLESTICK_MODEL");
        hospitalization = adapter.findControl("INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION");
        oshaContacted = adapter.findControl("HAS_OSHA_HAS_BEEN_CONTACTED");
        initialTreatment = adapter.findControl("IDENTIFY_INITIAL_TREATMENT");
        drugTesting = adapter.findControl("WAS_DRUG_TESTING_PERFORMED");
        initialTreatmentExplain = adapter.findControl("INITIAL_TREATMENT_EXPLAIN_WHY");
        seriousInjury = adapter.findControl("COULD_CAUSED_SERIOUS_INJURY");
    }

    private boolean canSubmitClaim() {
        // Claim-submission permission; it differs from canEditInjuryDetails only in the first id
        // passed to hasPermission.
        return SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L);
    }

    private void applyOwnershipRules() {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        String fragment;
        // On injury reports, ownership is decided by who created this record; on other reports, by
        // who created the report. A null user always counts as Others, which adds the report's
        // CanUpdate gate in applyControlPermissions.
        if (user != null && AppUtils.objectsEqual(user.Id,
                incidentReport.Injury ? employeeInvolved.CreatedBy : incidentReport.CreatedBy)) {
            fragment = "self";
        } else {
            fragment = "Others";
        }

        // Each of the 13 identity controls uses its own key as the permission operation name.
        applyControlPermissions("EMPLOYEE_SUPERVISOR", "EMPLOYEE_SUPERVISOR", fragment);
        applyControlPermissions("SUPERVISOR_EMIAL", "SUPERVISOR_EMIAL", fragment);
        applyControlPermissions("EMPLOYEE_GENDER", "EMPLOYEE_GENDER", fragment);
        applyControlPermissions("EMPLOYEE_HIRE_DATE", "EMPLOYEE_HIRE_DATE", fragment);
        applyControlPermissions("EMPLOYEE_TYPE", "EMPLOYEE_TYPE", fragment);
        applyControlPermissions("EMPLOYEE", "EMPLOYEE", fragment);
        applyControlPermissions("EMPLOYEE_NAME_LAST", "EMPLOYEE_NAME_LAST", fragment);
        applyControlPermissions("EMPLOYEE_NAME_FIRST", "EMPLOYEE_NAME_FIRST", fragment);
        applyControlPermissions("EMPLOYEE_NAME_MI", "EMPLOYEE_NAME_MI", fragment);
        applyControlPermissions("EMPLOYEE_NAME_PREFIX", "EMPLOYEE_NAME_PREFIX", fragment);
        applyControlPermissions("EMPLOYEE_ID", "EMPLOYEE_ID", fragment);
        applyControlPermissions("JOB_TITLE", "JOB_TITLE", fragment);
        applyControlPermissions("EMPLOYEE_DEPARTMENT", "EMPLOYEE_DEPARTMENT", fragment);
    }
    /**
     * When false, loadEmployeeFields prefers the nature, cause and other-text values cached under
     * their ObjectCache keys over the stored injury values.
     */
    public boolean employeeModified;


    private void saveEmployeeFields() {
        // Copies every control into the entities regardless of visibility; saveIncident and
        // copyControlsToEntity then replace some values whose controls are hidden.
        employeeInvolved.PersonnelTypeID = employeeType.getLongValue();
        injury.SubmitWCCYN = submitWorkersCompClaim.getBooleanValue();
        employeeInvolved.EmployeeInvolved = employee.getLongValue();
        employeeInvolved.LastName = employeeNameLast.getValue();
        employeeInvolved.FirstName = employeeNameFirst.getValue();
        employeeInvolved.MiddleName = employeeNameMi.getValue();
        employeeInvolved.Prefix = employeeNamePrefix.getLongValue();
        employeeInvolved.EmployeeID = employeeId.getValue();
        injury.EmployeeSSN = employeeSsn.getValue();
        injury.EmployeeDOB = dateOfBirth.getDateValue();
        employeeInvolved.Gender = employeeGender.getLongValue(); // Gender
        employeeInvolved.Title = jobTitle.getValue();
        employeeInvolved.HireDate = employeeHireDate.getDateValue();
        employeeInvolved.EmpDepartmentID = employeeDepartment.getLongValue();      // EmpDepartmentID
        employeeInvolved.SupervisorID = employeeSupervisor.getLongValue();            // SupervisorID
        employeeInvolved.SupervisorEmailID = supervisorEmail.getValue();
        employeeInvolved.SupervisorPhone = supervisorPhone.getValue();
        injury.SupervisorPhone = supervisorPhone.getValue();
        injury.EmployeeHomeAddress = homeAddress.getValue();
        injury.EmployeeCity = city.getValue();
        injury.EmployeeStateID = state.getLongValue();
        injury.EmployeeZip = postalCode.getValue();
        injury.EmployeeHomePhoneNumber = homePhone.getValue();
        injury.MaritalStatusID = maritalStatus.getLongValue();
        employeeInvolved.EmploymentTypeID = typeOfEmployment.getLongValue();
        injury.CurrentWeeklyWage = currentWeeklyWage.getValue();
        injury.HoursWorkedPerWeek = hoursWorkedPerWeek.getValue();
        injury.DaysWorkedPerWeek = daysWorkedPerWeek.getLongValue();
        injury.StateHired = stateHired.getLongValue();

        employeeInvolved.FurtherClassifyYN = furtherClassifyContractEmployee.getLongValue();

        employeeInvolved.TypeOfClientPersonnel = typeOfClientPersonnel.getLongValue();
        employeeInvolved.ClientCompany = clientCompany.getValue();


        employeeInvolved.SubContractorName = subContractorName.getValue();

        employeeInvolved.ContractorID = contractor.getLongValue();
        Control otherContractor = adapter.findControl("OTHER_CONTRACTOR");

        // A missing, hidden or empty other-contractor field stores an empty string rather than
        // null.
        if (otherContractor == null || otherContractor.getHidden() || otherContractor.getValue() == null) {
            employeeInvolved.OtherContractorName = "";
        } else {
            employeeInvolved.OtherContractorName = otherContractor.getValue();
        }

        injury.EmployeeSalaryContinue = salaryContinue.getLongValue();


        injury.InjuryDateReportedToEmployer = dateOfIncident.getDateValue();
        injury.InjuryTimeReportedToEmployer= timeOfIncident.getTimeValue();
        injury.EmpTreatedOffSiteYN = treatedOffsite.getBooleanValue();
        injury.EmpTreatedOffSiteExplainWhy = explainWhy.getValue();
        injury.AmputationYN = hospitalization.getLongValue();

        // Reads the hospitalization value first, then updates OSHA field visibility, and only then
        // reads the OSHA values below. Keep this order.
        if(injury != null && injury.AmputationYN != null){
            hideOshaContactFields(injury.AmputationYN);
        }


        injury.OSHAContactedYN = oshaContacted.getLongValue();
        injury.OSHAContactDetails = oshaContactDetails.getValue();

        injury.NatureID = natureOfInjury.getLongValue();
        injury.NatureOther = natureOther.getValue();
        injury.CauseID = causeOfInjury.getLongValue();
        injury.CauseOther = causeOther.getValue();
        injury.BodyPartOther = bodyPartOther.getValue();
        injury.EmployeeActivity = employeeActivity.getValue();
        injury.ObjectInvolved = harmingObject.getValue();
        injury.WorkActivity = specificWorkActivity.getValue();
        injury.NeedlestickInjuryYN = needlestickInjury.getLongValue();
        injury.NeedlestickInjuryType= needlestickType.getValue();
        injury.NeedlestickInjuryBrand = needlestickBrand.getValue();
        injury.NeedleStickInjuryModel = needlestickModel.getValue();
        injury.InitialTreatmentID = initialTreatment.getLongValue();
        injury.DrugTestingPerformedYN = drugTesting.getLongValue();
        injury.DrugTestingPerformedExplainWhy = initialTreatmentExplain.getValue();

        injury.CaseSeverityYN = classifySeverity.getBooleanValue();
        injury.WorkRelatedYN = caseWorkRelated.getBooleanValue();
        injury.FatalityYN = resultedInFatality.getBooleanValue();
        injury.CaseTypeID = caseClassification.getLongValue();

        injury.RODate = dateReported.getDateValue();
        injury.FADate = dateFirstAidProvided.getDateValue();
        injury.ORDAate = dateOtherRecordable.getDateValue();
        injury.RDDate = firstDayRestrictedDuty.getDateValue();
        injury.LTDate = firstDayLostTime.getDateValue();
        injury.FatalityDate = caseSeverityFatality.getDateValue();
        injury.HealthSafetyWCContactName = wcContactName.getValue();
        injury.TelephoneNumber = employerTelephone.getValue();
        injury.EmployerFEINNumber = employerFein.getValue();
        injury.EmployerName = employerName.getValue();
        injury.WorkersCompClaimNo = workersCompClaim.getValue();

        injury.ClaimWorkRelatedYN = claimWorkRelated.getLongValue();


        injury.JurisdictionStateID = jurisdictionState.getLongValue();
        injury.IncidentResultinFatalityYN = fatalityResult.getBooleanValue();
        injury.DateFatalityOccurred = dateFatalityOccurred.getDateValue();
        injury.EmployeeLoseTimeWorkYN = loseAnyTimeFromWork.getLongValue();
        injury.CaseInvolvedInjuryYN = chronicInjury.getLongValue();
        injury.DateFirstDayOut = firstFullDayOut.getDateValue();
        injury.EmployeeLastWorkedYN = knowLastWorkedDate.getLongValue();
        injury.DateEmployeeLastWorked = dateEmployeeLastWorked.getDateValue();
        injury.EmployeeReturnedWorkYN = hasReturnedToWork.getLongValue();
        injury.DateReturnedToWork = dateReturnedToWork.getDateValue();
        injury.EstimatedReturnWorkDate = estimatedReturnToWork.getDateValue();
        injury.ReturnWorkStatusID = returnToWorkStatus.getLongValue();
        injury.EmpSentToHospYN = sentToHospital.getLongValue();
        injury.InitialMedicalTreatmentID = initialMedicalTreatment.getLongValue();
        injury.ValidityOfClaimYN = claimValidity.getBooleanValue();
        injury.ValidityOfClaimDetails = provideDetails.getValue();

        if (injury != null) {
            // Body parts are rebuilt from the selection only when the injury has an EntityId;
            // otherwise the earlier list stays.
            if (injury.EntityId != null) {
                injury.bodyParts = IncidentDataManager.getInstance().createBodyParts(injuredBodyPart.getValuesList(), injury.EntityId);
            }
        }
        // A hidden FAI question stores 0 rather than null.
        if (fcaRequirement.getHidden()){
            injury.FAIClassificationYN = 0L;
        }else {
            injury.FAIClassificationYN = fcaRequirement.getLongValue();
        }
        // Written even on non-injury reports; onViewCreated always ensures a vehicle exists, so
        // incidentVehicle is set by this point.
        incidentVehicle.VehicleClaimYN = likeToSubmitVehicleClaim.getLongValue();
        injury.SeriousInjuryorFatalityYN = seriousInjury.getLongValue();
        injury.PrepByName = reportPreparedByName.getValue();
        injury.PrepByTitle = reportPreparedByTitle.getValue();
        injury.PrepByPhone = reportPreparedByPhone.getValue();
        injury.WhereEmpTreated = treatedOffsiteDetails.getValue();

        // Pay rate and non-work-related reason only overwrite the stored values when their
        // controls hold a value, so an emptied control keeps the old value.
        if(employeePayRate.getLongValue()!= null){
            employeeInvolved.PayRateTypeId = employeePayRate.getLongValue();
        }
        if(nonWorkRelatedDetails.getValue() != null){
            injury.NonWorkRelatedReason = nonWorkRelatedDetails.getValue();
        }
    }

    private void loadEmployeeFields() {

        // Pay rate is hidden for personnel types 1002 and 1003 and for records without a type.
        if(employeeInvolved != null && employeeInvolved.PersonnelTypeID !=null ){
            if ((employeeInvolved.PersonnelTypeID == 1002) || (employeeInvolved.PersonnelTypeID == 1003)){
                adapter.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
            }else {
                populatePayRate();
            }
        }else {
            adapter.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
        }


        adapter.rebuildItems();
        // The employee type is set first because updateFieldsByIncidentType branches on it. That
        // dispatch clears many values, which is why every value below is written only after it
        // runs.
        setLongValue(employeeType,employeeInvolved.PersonnelTypeID);

        // A null claim answer leaves the control's current value in place.
        if(injury.SubmitWCCYN != null) {
            setBooleanValue(submitWorkersCompClaim, injury.SubmitWCCYN);
        }

        updateFieldsByIncidentType();
        // The stored vehicle-claim answer is written after the dispatch, over any default that
        // applyVehicleClaimDefault set.
        setLongValue(likeToSubmitVehicleClaim,incidentVehicle.VehicleClaimYN);
        ArrayList jobs = new ArrayList<>();


        if (employeeInvolved.PersonnelTypeID != null) {
            // Personnel type is set - so only show the employees of this type
            jobs = buildActiveEmployeeOptions(adapter.findControl("EMPLOYEE"), employeeInvolved.PersonnelTypeID);
        } else {
            // Personnel type isn't set - so in this case we show all employees
            jobs = populateEmployeeOptions(adapter.findControl("EMPLOYEE"));
        }

        // The stored employee is selected in the rebuilt options, or nothing is selected when
        // there is no stored employee.
        if (employeeInvolved.EmployeeInvolved != null) {
            updateOptionsControl("EMPLOYEE", jobs, String.valueOf(employeeInvolved.EmployeeInvolved));
        }else{
            updateOptionsControl("EMPLOYEE", jobs, "");
        }

        // Remembered so that applyEmployeeLocation does not report this record's own employee as a
        // duplicate.
        pendingId=employeeInvolved.EmployeeInvolved;

        setStringValue(employeeNameLast, employeeInvolved.LastName);
        setStringValue(employeeNameFirst, employeeInvolved.FirstName);
        setStringValue(employeeNameMi, employeeInvolved.MiddleName);
        setLongValue(employeeNamePrefix, employeeInvolved.Prefix);
        setStringValue(employeeId, employeeInvolved.EmployeeID);

        setStringValue(employeeSsn, injury.EmployeeSSN);
        setDateValue(dateOfBirth, injury.EmployeeDOB);
        setLongValue(employeeGender, employeeInvolved.Gender);
        setStringValue(jobTitle, employeeInvolved.Title);
        setDateValue(employeeHireDate, employeeInvolved.HireDate);
        setLongValue(employeeDepartment, employeeInvolved.EmpDepartmentID);


        // A stored supervisor is selected, and a supervisor option is set from the record through
        // setSupervisorOption in both branches.
        if(employeeInvolved.SupervisorID != null) {
            if (IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                updateLongControl("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
                IncidentDataManager.getInstance().setSupervisorOption(adapter.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved, true);
                adapter.notifyControlChanged(adapter.findControl("EMPLOYEE_SUPERVISOR").getId());
            }else {
                updateLongControl("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
                IncidentDataManager.getInstance().setSupervisorOption(adapter.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved, true);
                adapter.notifyControlChanged(adapter.findControl("EMPLOYEE_SUPERVISOR").getId());
            }
        } else {
            updateLongControl("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
        }

        setStringValue(supervisorEmail, employeeInvolved.SupervisorEmailID);
        setStringValue(supervisorPhone, injury.SupervisorPhone);
        setStringValue(homeAddress, injury.EmployeeHomeAddress);
        setStringValue(city, injury.EmployeeCity);
        setLongValue(state, injury.EmployeeStateID);

        setStringValue(postalCode, injury.EmployeeZip);
        setStringValue(homePhone, injury.EmployeeHomePhoneNumber);
        setLongValue(maritalStatus, injury.MaritalStatusID);
        setLongValue(typeOfEmployment, employeeInvolved.EmploymentTypeID);
        setStringValue(currentWeeklyWage, injury.CurrentWeeklyWage);
        setStringValue(hoursWorkedPerWeek, injury.HoursWorkedPerWeek);
        setLongValue(daysWorkedPerWeek, injury.DaysWorkedPerWeek);
        setLongValue(stateHired, injury.StateHired);

        // A null or 0 further-classify value defaults to 1001.
        if( employeeInvolved.FurtherClassifyYN!= null && employeeInvolved.FurtherClassifyYN != 0) {
            setLongValue(furtherClassifyContractEmployee, employeeInvolved.FurtherClassifyYN);
        }else{
            setLongValue(furtherClassifyContractEmployee, 1001L);
        }


        setLongValue(typeOfClientPersonnel, employeeInvolved.TypeOfClientPersonnel);
        setStringValue(clientCompany, employeeInvolved.ClientCompany);
        setStringValue(subContractorName, employeeInvolved.SubContractorName);

       // For a saved record whose contractor is not among the lookups, the picker is emptied and
       // an option built from the stored contractor id and Contractor_OffRoll is added.
       if(employeeInvolved.Saved) {

            boolean contractChanged = IncidentDataManager.getInstance().hasContractorLookup(contractor, employeeInvolved.ContractorID);

            if(!contractChanged) {
                this.setStringValue(contractor, "");
                contractorChanged = true;
                IncidentDataManager.getInstance().addOption(contractor, employeeInvolved.ContractorID, employeeInvolved.Contractor_OffRoll);
                adapter.notifyControlChanged(contractor.getId());
            }else{
                setLongValue(contractor, employeeInvolved.ContractorID);
                contractorChanged = false;
            }
        }else {
            setLongValue(contractor, employeeInvolved.ContractorID);
           contractorChanged = false;
        }


        setLongValue(salaryContinue, injury.EmployeeSalaryContinue);

        setDateValue(dateOfIncident,injury.InjuryDateReportedToEmployer);
        setTimeValue(timeOfIncident, injury.InjuryTimeReportedToEmployer);
        setBooleanValue(treatedOffsite, injury.EmpTreatedOffSiteYN);
        setStringValue(explainWhy, injury.EmpTreatedOffSiteExplainWhy);
        setLongValue(hospitalization,injury.AmputationYN);


        // Non-US locations then override the hospitalization question's visibility and
        // requirement.
        if(IncidentDataManager.getInstance().isNonUsLocation()){
            applyAmputationSettings(hospitalization);
        }

        updateOshaContacted(injury, oshaContacted);
        setStringValue(oshaContactDetails, injury.OSHAContactDetails);


        // Cached nature, cause and other-text values win while employeeModified is false. The
        // other texts also come from the cache when this is the only person on the report.
        if (ObjectCache.getInstance().get("nature_id") != null && !employeeModified) {
            setLongValue(natureOfInjury, (Long)ObjectCache.getInstance().get("nature_id"));
        } else {
            setLongValue(natureOfInjury, injury.NatureID);
        }

        if (ObjectCache.getInstance().get("nature_others") != null && !employeeModified) {
            setStringValue(natureOther, (String)ObjectCache.getInstance().get("nature_others"));
        } else if (ObjectCache.getInstance().get("nature_others") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setStringValue(natureOther, (String)ObjectCache.getInstance().get("nature_others"));
        } else {
            setStringValue(natureOther, injury.NatureOther);
        }



        if (ObjectCache.getInstance().get("cause_of_injury") != null && !employeeModified) {
            setLongValue(causeOfInjury, (Long)ObjectCache.getInstance().get("cause_of_injury"));
        } else {
            setLongValue(causeOfInjury, injury.CauseID);
        }

        if (ObjectCache.getInstance().get("cause_of_injury_others") != null && !employeeModified) {
            setStringValue(causeOther, (String)ObjectCache.getInstance().get("cause_of_injury_others"));
        }else if (ObjectCache.getInstance().get("cause_of_injury_others") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setStringValue(causeOther, (String)ObjectCache.getInstance().get("cause_of_injury_others"));
        }else {
            setStringValue(causeOther, injury.CauseOther);
        }


        if (ObjectCache.getInstance().get("injured_body_parts_others") != null && !employeeModified) {
            setStringValue(bodyPartOther, (String)ObjectCache.getInstance().get("injured_body_parts_others"));
        } else if (ObjectCache.getInstance().get("injured_body_parts_others") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setStringValue(bodyPartOther, (String)ObjectCache.getInstance().get("injured_body_parts_others"));
        } else {
            setStringValue(bodyPartOther, injury.BodyPartOther);
        }

        setStringValue(employeeActivity, injury.EmployeeActivity);
        setStringValue(harmingObject, injury.ObjectInvolved);
        setStringValue(specificWorkActivity, injury.WorkActivity);
        setLongValue(needlestickInjury, injury.NeedlestickInjuryYN);
        setStringValue(needlestickType, injury.NeedlestickInjuryType);
        setStringValue(needlestickBrand, injury.NeedlestickInjuryBrand);
        setStringValue(needlestickModel, injury.NeedleStickInjuryModel);

        setLongValue(initialTreatment, injury.InitialTreatmentID);
        setLongValue(drugTesting, injury.DrugTestingPerformedYN);
        setStringValue(initialTreatmentExplain, injury.DrugTestingPerformedExplainWhy);
        if (drugTesting.getHidden()) {
            initialTreatmentExplain.setHidden(true);
        }


        // A saved injury on an unchanged, unflagged report gets its stored severity and
        // work-related answers. Anything else starts as work-related, which is also written into
        // the entity, with severity taken from CaseClassifyDefaultYN.
        if (AppUtils.isTrue(injury.Saved) && !lookupRepository.hasReportChanges(incidentReport) && !lookupRepository.isReportFlagged()) {
            setBooleanValue(classifySeverity, injury.CaseSeverityYN);
            setBooleanValue(caseWorkRelated, injury.WorkRelatedYN);
        } else {
            setBooleanValue(caseWorkRelated, true);
            injury.WorkRelatedYN = true;
            setBooleanValue(classifySeverity, ModuleSyncManager.getInstance().getBooleanSetting("CaseClassifyDefaultYN", 15L, false));
        }


        // The FAI question is shown only when severity is classified and the FAI setting is on.
        if (AppUtils.isTrue(classifySeverity.getBooleanValue())) {

            boolean setVisibility = !ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_CASE_MANAGEMENT_FAI_CLASSIFICATION_YN", 15L, true);
            fcaRequirement.setHidden(setVisibility);

        }

        setLongValue(fcaRequirement, injury.FAIClassificationYN);

        // The fatality question is asked only when severity is classified.
        if(AppUtils.objectsEqual(classifySeverity.getBooleanValue(), Boolean.TRUE)) {
            resultedInFatality.setHidden(false);
        }else {
            resultedInFatality.setHidden(true);
        }
        setBooleanValue(resultedInFatality, injury.FatalityYN);
        setLongValue(caseClassification, injury.CaseTypeID);
        setDateValue(dateReported, injury.RODate);
        setDateValue(dateFirstAidProvided, injury.FADate);
        setDateValue(dateOtherRecordable, injury.ORDAate);
        setDateValue(firstDayRestrictedDuty, injury.RDDate);
        setDateValue(firstDayLostTime, injury.LTDate);
        setLongValue(chronicInjury, injury.CaseInvolvedInjuryYN);
        setDateValue(caseSeverityFatality, injury.FatalityDate);

        setStringValue(wcContactName, injury.HealthSafetyWCContactName);
        setStringValue(employerTelephone, injury.TelephoneNumber);
        setStringValue(employerFein, injury.EmployerFEINNumber);
        setStringValue(employerName, injury.EmployerName);
        setStringValue(workersCompClaim, injury.WorkersCompClaimNo);

        setLongValue(claimWorkRelated, injury.ClaimWorkRelatedYN);

        setLongValue(jurisdictionState, injury.JurisdictionStateID);
        setBooleanValue(fatalityResult, injury.IncidentResultinFatalityYN);
        setDateValue(dateFatalityOccurred, injury.DateFatalityOccurred);
        setLongValue(loseAnyTimeFromWork, injury.EmployeeLoseTimeWorkYN);
        setDateValue(firstFullDayOut, injury.DateFirstDayOut);
        setLongValue(knowLastWorkedDate, injury.EmployeeLastWorkedYN);
        setDateValue(dateEmployeeLastWorked, injury.DateEmployeeLastWorked);
        setLongValue(hasReturnedToWork, injury.EmployeeReturnedWorkYN);
        setDateValue(dateReturnedToWork, injury.DateReturnedToWork);
        setDateValue(estimatedReturnToWork, injury.EstimatedReturnWorkDate);
        setLongValue(returnToWorkStatus, injury.ReturnWorkStatusID);
        setLongValue(sentToHospital, injury.EmpSentToHospYN);
        setLongValue(initialMedicalTreatment, injury.InitialMedicalTreatmentID);
        setBooleanValue(claimValidity, injury.ValidityOfClaimYN);
        setStringValue(provideDetails, injury.ValidityOfClaimDetails);
        // Cached body parts are used only when this is the only person on the report; otherwise
        // the injury's stored parts are shown.
        if (ObjectCache.getInstance().get("injured_body_parts") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setListValue(injuredBodyPart, (ArrayList) ObjectCache.getInstance().get("injured_body_parts"));
        } else {
            setListValue(injuredBodyPart, IncidentDataManager.toBodyPartsList(injury.bodyParts));
        }
        setLongValue(seriousInjury, injury.SeriousInjuryorFatalityYN);


        // Classification shows only for a classified severity with an explicit non-fatal answer;
        // otherwise the classification and all case dates are hidden.
        if (AppUtils.objectsEqual(classifySeverity.getBooleanValue(), Boolean.TRUE) && (AppUtils.objectsEqual(resultedInFatality.getBooleanValue(), Boolean.FALSE))) {
            caseClassification.setHidden(false);
        } else {

            caseClassification.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            dateOtherRecordable.setHidden(true);
            firstDayRestrictedDuty.setHidden(true);
            dateReported.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            caseSeverityFatality.setHidden(true);
            firstDayLostTime.setHidden(true);
        }

        // A classified case that is not work-related hides the fatality, FAI and classification
        // questions and every case date.
        if(AppUtils.objectsEqual(classifySeverity.getBooleanValue(), Boolean.TRUE) && (AppUtils.objectsEqual(caseWorkRelated.getBooleanValue(), Boolean.FALSE))){
            resultedInFatality.setHidden(true);
            fcaRequirement.setHidden(true);
            caseClassification.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            dateOtherRecordable.setHidden(true);
            firstDayRestrictedDuty.setHidden(true);
            dateReported.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            caseSeverityFatality.setHidden(true);
            firstDayLostTime.setHidden(true);
        }


        // With further classification turned off, the value is forced to 1001 and the client
        // fields are hidden and cleared.
        boolean  furthcla = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true);
        if(! furthcla){
            furtherClassifyContractEmployee.setValueId("1001");
            typeOfClientPersonnel.setHidden(true);
            typeOfClientPersonnel.setValueId(null);
            clientCompany.setHidden(true);
            clientCompany.setValueId(null);
        }


        setStringValue(reportPreparedByName, injury.PrepByName);
        setStringValue(reportPreparedByTitle , injury.PrepByTitle);
        setStringValue(reportPreparedByPhone , injury.PrepByPhone);

        // Treatment-location details show only when treated offsite is true and visible, and then
        // according to WhereEmployeeTreatedYN.
        if(AppUtils.objectsEqual(treatedOffsite.getBooleanValue(), Boolean.TRUE) && (treatedOffsite.getHidden() == false)){
            treatedOffsiteDetails.setHidden(! ModuleSyncManager.getInstance().getBooleanSetting("WhereEmployeeTreatedYN", 15L, true));
        }else {
            treatedOffsiteDetails.setHidden(true);
        }
        setStringValue(treatedOffsiteDetails , injury.WhereEmpTreated);


        // Supervisor fields, the OSHA warning and the other-contractor text are derived last from
        // the values just loaded.
        updateSupervisorFields();


        updateOshaWarning(injury);

        if (pendingContractorName != null && !pendingContractorName.equalsIgnoreCase("")) {
            employeeInvolved.OtherContractorName = pendingContractorName;
        }

        if (employeeInvolved != null) {
            updateOtherContractor(employeeInvolved, employeeInvolved.ContractorID);
        }

    }

    /**
     * Set true when a save passes validation and when any non-save menu item is chosen; onPause
     * caches a draft only while it is false.
     */
    private boolean formValid;

    private void discardAttachments()
    {
        if(attachments3==null)
            return;

        for(AttachmentEntity attachment : (ArrayList<AttachmentEntity>) attachments3)
        {
            AttachmentProvider provider = AttachmentProvider.getInstance();
            provider.existsInDb(attachment);
        }
    }
    private boolean saveIncident()
    {
        try {
            // Control values are copied into the entities before validation, so a failed
            // validation still leaves the edits on the entities, just not saved.
            saveEmployeeFields();

            if (!validateForm())
                return false;

            // Passing validation stops onPause from caching a draft.
            formValid = true;
            employeeInvolved.ReportEntityId = incidentReport.EntityId;
            employeeInvolved.employeeSaved = true;

            injury.Saved = true;
            // Hidden case controls store null (FAI stores 0), so answers to hidden questions are
            // not saved.
            if(!caseWorkRelated.getHidden())
            {
                injury.WorkRelatedYN = caseWorkRelated.getBooleanValue();
            }
            else
            {
                injury.WorkRelatedYN = null;
            }

            if(!resultedInFatality.getHidden())
            {
                injury.FatalityYN = resultedInFatality.getBooleanValue();
            }
            else
            {
                injury.FatalityYN = null;
            }

            if(!caseClassification.getHidden()) {
               injury.CaseTypeID= caseClassification.getLongValue();
            }
            else
            {
                // With classification hidden, the case type is null when the work-related question
                // is hidden, unanswered or true, and 1007 when it is explicitly false.
                if(caseWorkRelated.getHidden() || injury.WorkRelatedYN == null || injury.WorkRelatedYN)
                    injury.CaseTypeID=null;
                else
                    injury.CaseTypeID=1007L;
            }

            if(!dateOtherRecordable.getHidden())
            {
                injury.ORDAate=dateOtherRecordable.getDateValue();
            }
            else
                injury.ORDAate=null;

            if(!caseSeverityFatality.getHidden())
            {
                injury.FatalityDate=caseSeverityFatality.getDateValue();
            }
            else
                injury.FatalityDate=null;

            if(!fcaRequirement.getHidden())
            {
                injury.FAIClassificationYN=fcaRequirement.getLongValue();
            }
            else
                injury.FAIClassificationYN=0L;

            // A missing weekly wage is stored as "0".
            if(injury.CurrentWeeklyWage == null)
                injury.CurrentWeeklyWage = "0";

            notifyInjuryDetailEmployeeSaved();

            employeeInvolved.shouldUpdateBeforeTransferOrCombined = true;
            injury.ClaimFormCompletedYN = true;

            // SubmitWCCYNEmpty records whether the claim question was left unanswered. An existing
            // true is cleared once the question is visible. With no flag yet, a visible question
            // answered YES or NO sets false, and a hidden question sets true.
            if(injury.SubmitWCCYNEmpty != null)
            {
                if(!submitWorkersCompClaim.getHidden() && injury.SubmitWCCYNEmpty)
                {
                    injury.SubmitWCCYNEmpty = false;
                }
            }
            else
            {
                if(!submitWorkersCompClaim.getHidden())
                {
                    if(AppUtils.objectsEqual(submitWorkersCompClaim.getValue(),"NO") || AppUtils.objectsEqual(submitWorkersCompClaim.getValue(),"YES"))
                        injury.SubmitWCCYNEmpty = false;
                }
                else
                {
                    injury.SubmitWCCYNEmpty = true;
                }
            }

            // CaseCount is 0 for a classified case that is not work-related and 1 otherwise;
            // applyEditPermissions locks the nature fields when it is above 0.
            injury.CaseCount = AppUtils.isTrue(injury.CaseSeverityYN) && !AppUtils.isTrue(injury.WorkRelatedYN) ? 0L : 1L;

            // For hours per week, "." becomes "0", a value above 168 opens the invalid dialog and
            // stops the save, and any other value is normalised by formatNumber. Example: "40.0"
            // becomes "40", and "200" is rejected.
            if(!AppUtils.objectsEqual(injury.HoursWorkedPerWeek, null)
                    && !AppUtils.objectsEqual(injury.HoursWorkedPerWeek, "")){
                if(AppUtils.objectsEqual(injury.HoursWorkedPerWeek, ".")){
                    injury.HoursWorkedPerWeek = "0";
                }

                if(!AppUtils.objectsEqual(injury.HoursWorkedPerWeek, ".")) {
                    // A week has at most 168 hours
                    if (Double.parseDouble(injury.HoursWorkedPerWeek) > 168) {
                        adapter.showInvalidDialog(hoursWorkedPerWeek);
                        return false;
                    }

                    injury.HoursWorkedPerWeek = formatNumber(injury.HoursWorkedPerWeek);
                }
            }

            if(!AppUtils.objectsEqual(injury.CurrentWeeklyWage, null)
                    && !AppUtils.objectsEqual(injury.CurrentWeeklyWage, "")){
                // The wage is normalised the same way; a non-numeric value throws, and the catch
                // below makes the save fail.
                injury.CurrentWeeklyWage = formatNumber(injury.CurrentWeeklyWage);
            }
            if(incidentReport.Injury){
                // On injury reports the injury replaces the first entry of injuryEntities, or is
                // added when the list is empty.
                if(employeeInvolved.injuryEntities != null) {

                    if (employeeInvolved.injuryEntities.size() > 0)
                        employeeInvolved.injuryEntities.remove(0);

                    employeeInvolved.injuryEntities.add(injury);
                }
            }

            // The edited record is written back into the report at its index.
            if(employeeIndex != null
                    && employeeIndex <= incidentReport.employeesInvolved.size()) {
                incidentReport.employeesInvolved.set(employeeIndex, employeeInvolved);
            }

            if(AppUtils.isTrue(incidentReport.Vehicle)){
                // Replace the first vehicle, or add one if there is none yet
                if(incidentReport.vehicles.size() > 0 && incidentReport.vehicles.get(0) != null)
                    incidentReport.vehicles.set(0, incidentVehicle);
                else if (incidentVehicle != null)
                    incidentReport.vehicles.add(incidentVehicle);
            }

            // Removing incident_report_3 makes the next onViewCreated take the report from the
            // other cache keys instead of this restore copy.
            ObjectCache.getInstance().remove("incident_report_3");
            // Persisting saves the report with its stored attachments, only this record, and this
            // record's attachments. It then caches the result under incident_report_1 and drops
            // the draft key and this record's cached attachments. An existing _old snapshot is
            // refreshed with the report's stored attachments.
            if(isLoaded || skipCamera){
                ArrayList<IncidentEmployeeInvolvedEntity> tempList = new ArrayList<>();
                tempList.add(employeeInvolved);
                lookupRepository.saveIncidentReport(incidentReport, AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId), tempList, attachments, true);
                lookupRepository.cacheIncidentReport(incidentReport, "incident_report_1");
                ObjectCache.getInstance().remove("incident_report_10");
                if (ObjectCache.getInstance().contains(employeeInvolved.EntityId)) {
                    ObjectCache.getInstance().remove(employeeInvolved.EntityId);
                }
                if (ObjectCache.getInstance().contains(employeeInvolved.EntityId + "_old")) {
                    ObjectCache.getInstance().put(employeeInvolved.EntityId + "_old",
                            AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId));
                }
            } else {
                // As a draft, the report is cached under incident_report_10, a clone of the
                // attachments is cached under the record's EntityId for loadAttachments, and each
                // attachment is written through saveToDb.
                lookupRepository.cacheIncidentReport(incidentReport, "incident_report_10");
                ArrayList tempList = (ArrayList)attachments.clone();
                ObjectCache.getInstance().put(employeeInvolved.EntityId, tempList);
                AttachmentProvider provider;
                for(Object attachment : tempList){
                    provider = AttachmentProvider.getInstance();
                    provider.existsInDb((AttachmentEntity) attachment);
                    provider = AttachmentProvider.getInstance();
                    provider.saveToDb((AttachmentEntity) attachment);
                }
            }
            // From here on deleteUnsaved writes the current attachments instead of the snapshot.
            attachmentsLoaded = true;

            return true;
        }
        catch(Exception ex){
            // Any exception is logged and reported as a failed save.
            Logger.error(ex.toString());
            return false;
        }
    }

    private void fillFromLocation(EmployeeEntityByLocation jobLocationEntity){
        // Only visible controls are filled; masking is then reapplied for this record.
        if(jobLocationEntity == null)
            return;

        if(!employeeSsn.getHidden())
            employeeSsn.setValue(jobLocationEntity.SocialSecurityNumber);

        if(!dateOfBirth.getHidden())
            dateOfBirth.setValue(jobLocationEntity.DateOfBirth);

        if(!supervisorPhone.getHidden())
            supervisorPhone.setValue(jobLocationEntity.SupervisorPhone);

        if(!homeAddress.getHidden())
            homeAddress.setValue(jobLocationEntity.EmpAddress);

        if(!city.getHidden())
            city.setValue(jobLocationEntity.EmpCity);

        if(!state.getHidden())
            state.setValue(jobLocationEntity.EmpStateID);

        if(!postalCode.getHidden())
            postalCode.setValue(jobLocationEntity.EmpZip);

        if(!homePhone.getHidden())
            homePhone.setValue(jobLocationEntity.EmpPhone);

        if(!maritalStatus.getHidden())
            maritalStatus.setValue(jobLocationEntity.MaritalStatus);

        if(!currentWeeklyWage.getHidden())
            currentWeeklyWage.setValue(jobLocationEntity.WeeklyWage);

        // An hours or days value of 0 in the record is turned into null on the record itself, so
        // the control shows empty instead of 0.
        if(!hoursWorkedPerWeek.getHidden()) {
            if(AppUtils.objectsEqual(jobLocationEntity.HoursPerWeek.toString(), "0"))
                jobLocationEntity.HoursPerWeek = null;

            hoursWorkedPerWeek.setValue(jobLocationEntity.HoursPerWeek);
        }

        if(!daysWorkedPerWeek.getHidden())
        {
            if(AppUtils.objectsEqual(jobLocationEntity.DaysPerWeek.toString(), "0"))
                jobLocationEntity.DaysPerWeek = null;

            daysWorkedPerWeek.setValue(jobLocationEntity.DaysPerWeek);
        }

        if(!employerFein.getHidden())
            employerFein.setValue(jobLocationEntity.FEIN);

        if(!employerName.getHidden())
            employerName.setValue(jobLocationEntity.EmployerName);

        if(!stateHired.getHidden())
            stateHired.setValue(jobLocationEntity.StateHired);

        applyFieldRules(jobLocationEntity);
    }

    public String formatNumber(String value){
	    Double num = null;
        String s = null;
        // Null, empty or blank input returns null. Non-whole numbers use Double.toString, so 12.50
        // gives "12.5" and 12345678.5 gives "1.23456785E7". Non-numeric text throws
        // NumberFormatException.
        if(!AppUtils.objectsEqual(value,"") && !AppUtils.objectsEqual(value,null) && value.trim().length() > 0) {
            num = Double.parseDouble(value);
            // Whole numbers are written without a decimal part
            s = (num == num.longValue()) ? String.format("%d", num.longValue()) : String.format("%s", num);
        }
	    return s;
    }

    private boolean caseTypeLocked;
    private ArrayList<EmployeeEntityByLocation> supervisorLocations;
    /**
     * False after onViewCreated. While it is true, onControlChanged never marks the screen
     * modified and ignores last-worked date changes.
     */
    private   boolean attachmentsLoaded2;
    /**
     * The same receiver as multiSelectReceiver; onResume registers it and onPause unregisters it.
     */
    private final   BroadcastReceiver dataChangeReceiver = multiSelectReceiver;

    @Override
    public void onControlChanged(Control control) {
        // The raw value is parsed three ways up front. isYes is true only for exactly "YES"; id
        // falls back to 0 when the text is not a number, so an empty value reads as 0; and dateInp
        // is parsed from the millisecond text.
        String  input   = control.getValue();
        boolean isYes   = "YES".equals(input);
        Long    id;
        try { id = Long.valueOf(input); } catch (Exception e) { id = 0L; }
        Date    dateInp = AppUtils.parseDateFromMillis(input);

        // Most cases only compare the new value with the stored entity value and set modified;
        // saveEmployeeFields updates the entities themselves at save time. Cases that change other
        // controls also rebuild the list.
        switch (control.getId()) {
            case "HOURS_WORKED_PER_WEEK":
                // A changed hours value marks the control with payload5 and writes the text back
                // into it.
                if (!AppUtils.objectsEqual(injury.HoursWorkedPerWeek, input)) {
                    hoursWorkedPerWeek.payload5 = "true";
                    setStringValue(hoursWorkedPerWeek, input);
                    modified = true;
                }
                break;
            case "CURRENT_WEEKLY_WAGE":
                if (!AppUtils.objectsEqual(injury.CurrentWeeklyWage, input)) {
                    currentWeeklyWage.payload5 = "true";
                    modified = true;
                }
                break;
            case "EMPLOYEE_TYPE":
                // A new employee type clears the claim answer and reruns the type-based layout,
                // privacy hiding and attachment section. It resets the pay rate for types other
                // than 1002 and 1003, rebuilds the employee list for the type, and reapplies a
                // preset contractor.
                if (!AppUtils.objectsEqual(employeeInvolved.PersonnelTypeID, id)) {
                    employeeInvolved.PersonnelTypeID = id;
                    injury.SubmitWCCYN               = null;
                    modified                         = true;

                    updateFieldsByIncidentType();
                    hideControlsWhenLocked();
                    refreshAttachmentSection();

                    if (employeeInvolved.PersonnelTypeID != 1002 && employeeInvolved.PersonnelTypeID != 1003) {
                        employeePayRate.setValueId(null);
                        populatePayRate();
                    } else {
                        adapter.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
                    }

                    if (employeeInvolved.PersonnelTypeID != null) {
                        ArrayList<Option> list = buildActiveEmployeeOptions(adapter.findControl("EMPLOYEE"), employeeInvolved.PersonnelTypeID);
                        Long employeeId= employeeInvolved.EmployeeInvolved;
                        if (employeeId != null)
                            updateOptionsControl("EMPLOYEE", list, String.valueOf(employeeId));
                        else
                            updateOptionsControl("EMPLOYEE", list, "");

                    }

                    if (contractorId != null&&employeeInvolved != null) {
                        updateLongControl("CONTRACTOR", contractorId);
                        if(pendingContractorName!=null)   employeeInvolved.OtherContractorName = pendingContractorName;
                        updateOtherContractor(employeeInvolved, contractorId);
                    }
                    adapter.rebuildItems();
                }
                break;


            case "EMPLOYEE_DEPARTMENT":
                if (!AppUtils.objectsEqual(employeeInvolved.EmpDepartmentID, id))     { modified = true; } break;
            case "CLIENT_COMPANY":
                if (!AppUtils.objectsEqual(employeeInvolved.ClientCompany, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;
            case "TYPE_OF_CLIENT_PERSONNEL":
                if (!AppUtils.objectsEqual(employeeInvolved.TypeOfClientPersonnel, id) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;


            // ── Full Name ────────────────────────────────────────────────────
            case "EMPLOYEE_NAME_FIRST":
                if (!AppUtils.objectsEqual(employeeInvolved.FirstName, input))  { modified = true; } break;
            case "EMPLOYEE_NAME_MI":
                if (!AppUtils.objectsEqual(employeeInvolved.MiddleName, input)) { modified = true; } break;
            case "EMPLOYEE_NAME_LAST":
                if (!AppUtils.objectsEqual(employeeInvolved.LastName, input))   { modified = true; } break;

            // ── Employee ─────────────────────────────────────────────────────
            case "EMPLOYEE":
                // Every EMPLOYEE event rebuilds the picker options and clears the contractor and
                // other-contractor fields.
                if (employeeInvolved.PersonnelTypeID != null) {
                    buildActiveEmployeeOptions(adapter.findControl("EMPLOYEE"), employeeInvolved.PersonnelTypeID);
                } else {
                    populateEmployeeOptions(adapter.findControl("EMPLOYEE"));
                }
                adapter.findControl("OTHER_CONTRACTOR").setHidden(true);
                ArrayList<String> segmentIds = new ArrayList<>();
                segmentIds.add("CONTRACTOR");
                segmentIds.add("OTHER_CONTRACTOR");
                clearFieldsByName(segmentIds);
                // Re-selecting the stored employee with no pending clear merges the stored injury
                // values with the location record. Any other selection marks the record unsaved
                // and refills it from the new person.
                if (AppUtils.objectsEqual(employeeInvolved.EmployeeInvolved, id) && !hasChanges) {
                    populateEmployeeDetailsByLocation();
                } else {
                    modified = true;
                    ((BaseEntity) employeeInvolved).Saved = Boolean.FALSE;

                    if(id.equals(0L)) hasChanges =true; else hasChanges =false;
                    applyEmployeeLocation();

                    // When the first person on the report has the same EmployeeID as this record,
                    // moving is allowed and the activity's navigation is switched on.
                    if(incidentReport != null && incidentReport.employeesInvolved != null && incidentReport.employeesInvolved.size() > 0 &&  incidentReport.employeesInvolved.get(0).EmployeeID != null &&  incidentReport.employeesInvolved.get(0).EmployeeID.equals(employeeInvolved.EmployeeID)) {
                        IncidentDataManager.getInstance().setAllowMove(Boolean.TRUE);
                        ((MainActivity) getActivity()).setCapaNavigationActive(true);
                    }
                    adapter.rebuildItems();
                }
                // Runs on every EMPLOYEE event, changed or not, after the contractor fields were
                // cleared above. The contractor id is re-read from contractor
                // before the other-contractor field is updated.
                employeeInvolved.ContractorID = contractor.getLongValue();

                updateOtherContractor(employeeInvolved, employeeInvolved.ContractorID);
                break;
            case "EMPLOYEE_ID":
                if (!AppUtils.objectsEqual(employeeInvolved.EmployeeID, input)) { modified = true; } break;
            case "EMPLOYEE_NAME_PREFIX":
                if (!AppUtils.objectsEqual(employeeInvolved.Prefix, id))        { modified = true; } break;
            case "EMPLOYEE_GENDER":
                if (!AppUtils.objectsEqual(employeeInvolved.Gender, id))        { modified = true; } break;
            case "DATE_OF_BIRTH":
                if (!AppUtils.objectsEqual(injury.EmployeeDOB, dateInp))        { modified = true; } break;
            case "JOB_TITLE":
                if (!AppUtils.objectsEqual(employeeInvolved.Title, input))      { modified = true; } break;
            case "EMPLOYEE_HIRE_DATE":
                if (!AppUtils.objectsEqual(employeeInvolved.HireDate, dateInp))  {
                    modified = true;
                }
                break;
            case "TYPE_OF_EMPLOYMENT":
                if (!AppUtils.objectsEqual(employeeInvolved.EmploymentTypeID, id)) { modified = true; } break;
            case "EMPLOYEE_PAY_RATE":
                if (!AppUtils.objectsEqual(employeeInvolved.PayRateTypeId, id)) { modified = true; } break;
            case "EMPLOYEE_SOCIAL_SECURITY_NUMBER":
                if (!AppUtils.objectsEqual(injury.EmployeeSSN, input))          { modified = true; } break;
            case "DAYS_WORKED_PER_WEEK":
                if (!AppUtils.objectsEqual(injury.DaysWorkedPerWeek, id))       { modified = true; } break;


            // ── Phone ─────────────────────────────────────────────────────────
            case "HOME_PHONENUMBER":
                if (!AppUtils.objectsEqual(injury.EmployeeHomePhoneNumber, input))  { modified = true; } break;

            // ── Address ───────────────────────────────────────────────────────
            case "HOME_ADDRESS":
                if (!AppUtils.objectsEqual(injury.EmployeeHomeAddress, input)) { modified = true; } break;
            case "CITY":
                if (!AppUtils.objectsEqual(injury.EmployeeCity, input))        { modified = true; } break;
            case "STATE":
                if (!AppUtils.objectsEqual(injury.EmployeeStateID, id))        { modified = true; } break;
            case "POSTAL_CODE":
                if (!AppUtils.objectsEqual(injury.EmployeeZip, input))         { modified = true; } break;

            // ── State Hired ───────────────────────────────────────────────────
            case "STATE_HIRED":
                if (!AppUtils.objectsEqual(injury.StateHired, id)) { modified = true; } break;

            // ── Contractor ────────────────────────────────────────────────────
            case "CONTRACTOR":
                // A new contractor rebuilds the contractor options, drops the other-contractor
                // name, and recomputes the other-contractor field for the new id.
                if (!AppUtils.objectsEqual(employeeInvolved.ContractorID, id)) {
                    populateContractorOptions(control);
                    employeeInvolved.OtherContractorName= "";
                    updateOtherContractor(employeeInvolved, id);
                    modified = true; }
                break;

            case "NAME_OF_SUB_CONTRACTOR":
                if (!AppUtils.objectsEqual(employeeInvolved.SubContractorName, input)) { modified = true; } break;
            case "FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE":
                // The further-classify value is stored at once, and the contractor and client
                // fields follow it.
                if (!AppUtils.objectsEqual(employeeInvolved.FurtherClassifyYN, id)) {
                    employeeInvolved.FurtherClassifyYN = id;
                    modified = true;
                    updateContractorFields(id);
                    if (contractorId != null) updateOtherContractor(employeeInvolved, contractorId);
                    adapter.rebuildItems();
                }
                break;
            case "OTHER_CONTRACTOR":
                // A non-null, changed other-contractor name is stored on the record immediately.
                if (employeeInvolved != null
                        && !AppUtils.objectsEqual(input, employeeInvolved.OtherContractorName)
                        && !AppUtils.objectsEqual(input, null)) {
                    employeeInvolved.OtherContractorName = input;
                    modified = true;
                }
                break;

            // ── Supervisor ────────────────────────────────────────────────────
            case "SUPERVISOR_EMIAL":
                if (!AppUtils.objectsEqual(employeeInvolved.SupervisorEmailID, input))  { modified = true; } break;
            case "SUPERVISOR_PHONENUMBER":
                if (!AppUtils.objectsEqual(injury.SupervisorPhone, input))  { modified = true; } break;
            case "EMPLOYEE_SUPERVISOR":
                // A new supervisor is stored at once, and an id with no description is pruned from
                // the options. The options are then rebuilt from active employment locations with
                // the supervisor selected, and pay rate, email and phone are refilled from the
                // supervisor's record.
                if (!AppUtils.objectsEqual(employeeInvolved.SupervisorID, id)) {
                    employeeInvolved.SupervisorID = id;
                    modified = true;

                    if (id != null && !IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                        resetSupervisorOptions(adapter.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved.SupervisorID, false);
                    }

                    supervisorLocations= IncidentDataManager.getInstance().getEmploymentActiveLocations();


                    ArrayList<Option>  s_options= new ArrayList<>();

                    for (int n= 0; n < supervisorLocations.size(); n++) {

                        Option option = new Option();
                        option.title= supervisorLocations.get(n).Description;
                        option.id= String.valueOf(supervisorLocations.get(n).Id);
                        option.value= supervisorLocations.get(n).Id.toString();

                        s_options.add(option);}


                    if(employeeInvolved.SupervisorID==null)
                        updateOptionsControl("EMPLOYEE_SUPERVISOR",s_options,null);
                    else
                        updateOptionsControl("EMPLOYEE_SUPERVISOR",s_options,AppUtils.longToString(employeeInvolved.SupervisorID));
                    fillPayRateFromLookup();
                    adapter.rebuildItems();
                }
                break;

            // ── Marital Status ────────────────────────────────────────────────
            case "MARITAL_STATUS":
                if (!AppUtils.objectsEqual(injury.MaritalStatusID, id)) { modified = true; } break;

            // ── Return to Work Status ─────────────────────────────────────────
            case "RETURN_TO_WORK_STATUS":
                if (!AppUtils.objectsEqual(injury.ReturnWorkStatusID, id)) { modified = true; } break;
            case "HAS_THE_EMPLOYEE_RETURNED_TO_WORK":
                if (!AppUtils.objectsEqual(injury.EmployeeReturnedWorkYN, id)) { modified = true; } break;
            case "WILL_EMPLOYEE_SALARY_CONTINUE":
                if (!AppUtils.objectsEqual(injury.EmployeeSalaryContinue, id)) { modified = true; } break;

            case "NEEDLESTICK_TYPE":
                if (!AppUtils.objectsEqual(injury.NeedlestickInjuryType, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;
            case "NEEDLESTICK_BRAND":
                if (!AppUtils.objectsEqual(injury.NeedlestickInjuryBrand, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;
            case "NEEDLESTICK_MODEL":
                if (!AppUtils.objectsEqual(injury.NeedleStickInjuryModel, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;

            // ── Case Classification ───────────────────────────────────────────
            case "CLASSIFY_SEVERITY":
                // A changed severity answer is stored and toggles the FAI question; a visible FAI
                // question clears the case and chronic-injury selections. For an unsaved injury,
                // yes defaults work-related to TRUE, and no hides the OSHA warning and reason.
                if (!AppUtils.objectsEqual(injury.CaseSeverityYN, isYes)) {
                    injury.CaseSeverityYN = isYes;
                    modified = true;
                    setFaiClassificationVisible(isYes);
                    if (!fcaRequirement.getHidden()) {
                        clearSegmentFields();
                        resetSegmentSelection();
                    }
                    if (isYes && !((BaseEntity) injury).Saved) {
                        setBooleanValue(caseWorkRelated, Boolean.TRUE);
                        applyCaseInvolvedVisibility();
                    }
                    if (!isYes && !((BaseEntity) injury).Saved) {
                        adapter.findControl("OSHA_WARNING_TEXT").setHidden(true);
                        adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
                        adapter.rebuildItems();
                    }
                    if (isYes) {
                        applyCaseInvolvedVisibility();
                    }
                } break;
            case "WAS_THE_CASE_WORK_RELATED":
                if (!AppUtils.objectsEqual(injury.WorkRelatedYN, isYes) && !AppUtils.objectsEqual(input, null)) {
                    modified = true;
                }
                // FAI visibility and the chronic-injury question follow every work-related event,
                // changed or not. A NO answer asks for confirmation; any other answer hides the
                // warning and reason.
                setFaiClassificationVisible(isYes);
                if (isYes) {
                    applyCaseInvolvedVisibility();
                }
                if (!fcaRequirement.getHidden()) {
                    clearSegmentFields();
                    resetSegmentSelection();
                    applyCaseInvolvedVisibility();
                }
                if (input != null && input.equalsIgnoreCase("NO")) {
                    showNonWorkRelatedConfirmation();
                } else {
                    adapter.findControl("OSHA_WARNING_TEXT").setHidden(true);
                    adapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
                }
                adapter.rebuildItems();
                break;
            case "NON_WORK_RELATED_CLASSIFICATION_DETAILS":
                if (!AppUtils.objectsEqual(injury.NonWorkRelatedReason, input)) {
                    modified = true;
                    injury.NonWorkRelatedReason = input;
                } break;
            case "CLASSIFICATION_OF_CASE":
                if (!AppUtils.objectsEqual(injury.CaseTypeID, id) && !AppUtils.objectsEqual(input, null)) {
                    modified = true;
                    // CaseTypeID is taken from caseClassification's value, not from
                    // id.
                    injury.CaseTypeID    = caseClassification.getLongValue();
                    // Case type 1004 also sets the other-recordable date to the incident date, on
                    // both the control and the injury.
                    if(id == 1004L){
                        dateOtherRecordable.setValue(incidentReport.IncidentDate);
                        injury.ORDAate =  incidentReport.IncidentDate;
                    }
                    adapter.rebuildItems();
                } break;
            case "DID_INCIDENT_RESULT_IN_FATALITY":
                if (!AppUtils.objectsEqual(injury.FatalityYN, isYes) && !AppUtils.objectsEqual(input, null)) {
                    modified = true;
                }
                // A fatal case hides and clears the classification and hides the case dates. A
                // non-fatal answer shows the classification again and, on a fresh entry, resets
                // CaseTypeID to 0.
                if (isYes) {
                    caseClassification.setHidden(isYes);
                    caseClassification.setValueId(null);
                    dateFirstAidProvided.setHidden(isYes);
                    dateOtherRecordable.setHidden(isYes);
                    firstDayRestrictedDuty.setHidden(isYes);
                    dateReported.setHidden(isYes);
                    dateFirstAidProvided.setHidden(isYes);
                    caseSeverityFatality.setHidden(isYes);
                    firstDayLostTime.setHidden(isYes);
                } else {
                    caseClassification.setHidden(isYes);
                    if (!caseTypeLocked && !ObjectCache.getInstance().contains("incident_employee_screen")) {
                        injury.CaseTypeID = 0L;
                    }
                }
                adapter.rebuildItems();
                break;
            case "INCIDENT_RESULT_IN_A_FATALITY":
                if (!AppUtils.objectsEqual(injury.IncidentResultinFatalityYN, isYes)) { modified = true; } break;
            case "CAUSE_OF_ILLNESS_INJURY":
                if (!AppUtils.objectsEqual(injury.CauseID, id)) {
                    modified      = true;
                    injury.CauseID = id;
                    updateOtherCauseField();
                    adapter.rebuildItems();

                } break;
            case "CAUSE_OTHERS":
                if (!AppUtils.objectsEqual(injury.CauseOther, input)) {
                    modified       = true;
                } break;
            // Any body-part event counts as a change and rechecks the other-body-part text.
            case "INJURED_BODY_PART":   modified = true; updateOtherDetailVisibility();                                    adapter.rebuildItems(); break;
            case "BODY_PARTS_OTHERS":
                if (!AppUtils.objectsEqual(injury.BodyPartOther, input)) {
                    modified          = true;
                } break;
            case "NATURE_OF_ILLNESS_INJURY":
                if (!AppUtils.objectsEqual(injury.NatureID, id)) {
                    modified      = true;
                    injury.NatureID = id;
                    updateOtherNatureField();
                    adapter.rebuildItems();

                } break;
            case "NATURE_OTHERS":
                if (!AppUtils.objectsEqual(injury.NatureOther, input)) {
                    modified       = true;
                } break;

            case "DATE_RETURNED_TO_WORK":
                if (!AppUtils.objectsEqual(injury.DateReturnedToWork, dateInp)) { modified = true; } break;

            case "DATE_REPORTED":
                if (!AppUtils.objectsEqual(injury.RODate, dateInp)) { modified = true; } break;

            case "FIRST_DAY_OF_LOST_TIME":
                if (!AppUtils.objectsEqual(injury.LTDate, dateInp)) { modified = true; } break;

            case "DATE_FIRST_AID_PROVIDED":
                if (!AppUtils.objectsEqual(injury.FADate, dateInp)) { modified = true; } break;

            case "DATE_OTHER_RECORDABLE_CASE_OCCURRED":
                if (!AppUtils.objectsEqual(injury.ORDAate, dateInp)) { modified = true; } break;

            case "EMPLOYEE_LOSE_ANY_TIME_FROM_WORK":
                if (!AppUtils.objectsEqual(injury.EmployeeLoseTimeWorkYN, id)) { modified = true; } break;

            case "WHAT_WAS_THE_FIRST_FULL_DAY_OUT":
                if (!AppUtils.objectsEqual(injury.DateFirstDayOut, dateInp)) { modified = true; } break;

            case "DATE_FATALITY_OCCURRED":
                if (!AppUtils.objectsEqual(injury.DateFatalityOccurred, dateInp)) { modified = true; } break;

            case "OSHA_CONTACT_DETAILS":
                if (!AppUtils.objectsEqual(injury.OSHAContactDetails, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;

            case "WC_CONTACT_NAME":
                if (!AppUtils.objectsEqual(injury.HealthSafetyWCContactName, input)) { modified = true; } break;


            case "HAS_OSHA_HAS_BEEN_CONTACTED":
                // A 0 OSHA answer is ignored; a real answer is stored on the injury at once.
                if(id!=null && id!=0L) {
                    if (!AppUtils.objectsEqual(injury.OSHAContactedYN, id)) {
                        injury.OSHAContactedYN = id;
                        modified = true;
                    }
                }
                break;

            case "IS_THIS_A_NEEDLESTICK_INJURY":
                if (!AppUtils.objectsEqual(injury.NeedlestickInjuryYN, id)) { modified = true; } break;

            case "WHAT_OBJECT_OR_SUBSTANCE_DIRECTLY_HARMED":
                if (!AppUtils.objectsEqual(injury.ObjectInvolved, input)) { modified = true; } break;
            case "WHAT_WAS_THE_EMPLOYEE_DOING":
                if (!AppUtils.objectsEqual(injury.EmployeeActivity, input)) { modified = true; } break;

            case "ESTIMATED_RETURN_TO_WORK_DATE":
                if (!AppUtils.objectsEqual(injury.EstimatedReturnWorkDate, dateInp)) { modified = true; } break;
            case "FIRST_DAY_OF_RESTRICTED_DUTY":
                if (!AppUtils.objectsEqual(injury.RDDate, dateInp)) { modified = true; } break;
            case "SUBMIT_WORKERS_COMPENSATION_CLAIM":
                // The claim answer is stored immediately. A true answer refreshes the claim
                // requirements and fills details, from the employee record by id on a saved report
                // and through applyWcContactDetails otherwise; a false one reapplies the date and
                // employment rules. Supervisor visibility and the attachment section are
                // recomputed every time.
                injury.SubmitWCCYN = isYes;
                if (AppUtils.objectsEqual(injury.SubmitWCCYN,Boolean.TRUE)) {
                    refreshSalaryContinueState();
                    if(((BaseEntity) incidentReport).Saved) {
                       populateEmployeeDetailsByLocationById();
                    }else{
                        applyWcContactDetails();
                    }}
                else if(!isYes) { updateDateTimeReported();  updateTypeOfEmploymentVisibility(); }

                updateSupervisorFieldVisibility(LocationManager.getInstance().getCurrentLocation().USLocationYN, injury.SubmitWCCYN);
                refreshAttachmentSection();
                modified = true;
                adapter.rebuildItems();
                break;
            case "VALIDITY_OF_THE_CLAIM":
                if (!AppUtils.objectsEqual(injury.ValidityOfClaimYN, isYes)) { modified = true; } break;
            case "PROVIDE_THE_DETAILS":
                if (!AppUtils.objectsEqual(injury.ValidityOfClaimDetails, input)) { modified = true; } break;
            case "LIKE_TO_SUBMIT_A_VEHICLE_CLAIM":
                if (!AppUtils.objectsEqual(incidentVehicle.VehicleClaimYN, id)) { modified = true; } break;


            case "WAS_EMPLOYEE_TREATED_OFFSITE":
                if (!AppUtils.objectsEqual(injury.EmpTreatedOffSiteYN, isYes)) {

                    modified = true;
                    // When treated offsite, the nurse-called control is hidden and its answer
                    // cleared. The WhereEmployeeTreatedYN setting, defaulting to true, decides
                    // whether treatedOffsiteDetails is shown.
                    explainWhy.setHidden(isYes);
                    injury.EmpTreatedOffSiteYN = isYes;
                    applyCompanyNurseVisibility();
                    if(isYes) {
                        explainWhy.setValueId(null);
                        treatedOffsiteDetails.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WhereEmployeeTreatedYN", 15L,true));
                    }
                    adapter.rebuildItems();
                } break;

            case "WAS_EMPLOYEE_SENT_TO_HOSPITAL":
                if (!AppUtils.objectsEqual(injury.EmpSentToHospYN, id)) {
                    modified          = true;
                } break;
            case "EXPLAIN_WHY": if (!AppUtils.objectsEqual(injury.EmpTreatedOffSiteExplainWhy, input)) { modified = true; } break;


            case "EMPLOYEE_TREATED_OFFSITE_DETAILS": if (!AppUtils.objectsEqual(injury.WhereEmpTreated, input)) { modified = true; } break;


            // ── DRUG TESTING ─────────────────────────────────────────────────────────
            case "WAS_DRUG_TESTING_PERFORMED":
                if (id!=null && id!=0L && !AppUtils.objectsEqual(injury.DrugTestingPerformedYN, id)) {
                    modified                         = true;
                } break;
            case "INITIAL_TREATMENT_EXPLAIN_WHY":
                if (!AppUtils.objectsEqual(injury.DrugTestingPerformedExplainWhy, input)) { modified = true; } break;

            case "IDENTIFY_INITIAL_TREATMENT":
                if (!AppUtils.objectsEqual(injury.InitialTreatmentID, id)) {
                    modified = true;
                } break;
            case "INITIAL_MEDICAL_TREATMENT":
                if (!AppUtils.objectsEqual(injury.InitialMedicalTreatmentID, id)) {
                    modified = true;
                } break;

            case "DID_THIS_CASE_INVOLVE_CHRONIC_INJURY":
                if (!AppUtils.objectsEqual(injury.CaseInvolvedInjuryYN, id)) {
                    modified                  = true;
                    injury.CaseInvolvedInjuryYN = id;
                } break;

            case "DATE_OF_INCIDENT_EMPLOYER":
                if (!AppUtils.objectsEqual(injury.InjuryDateReportedToEmployer, dateInp)) { modified = true; } break;
            case "TIME_OF_INCIDENT_EMPLOYER":
                // Time reported counts as changed only for a non-null value that TimeValue
                // compares as different.
                if (input != null && new TimeValue(input).compareTo(injury.InjuryTimeReportedToEmployer) != 0) { modified = true; } break;
            // ── Employee Last Worked ──────────────────────────────────────────

            case "KNOW_THE_DATE_EMPLOYEE_LAST_WORKED":
                if (!AppUtils.objectsEqual(injury.EmployeeLastWorkedYN, id)) {
                    modified                    = true;
                    // Answer 1000 shows the last-worked date according to its setting; any other
                    // answer hides it.
                    if (id ==1000)
                        dateEmployeeLastWorked.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSEmployeeLastWorkedDateYN", 15L,true));
                    else
                        dateEmployeeLastWorked.setHidden(true);
                    adapter.rebuildItems();
                } break;
            case "DATE_EMPLOYEE_LAST_WORKED":
                // Ignored while attachmentsLoaded2 is set.
                if (!AppUtils.objectsEqual(injury.DateEmployeeLastWorked, dateInp) &&  !attachmentsLoaded2) { modified = true; } break;

            // ── Reporting ─────────────────────────────────────────────────────
            case "REPORT_PREPARED_BY_NAME":
                if (!AppUtils.objectsEqual(injury.PrepByName, input)) { modified = true; } break;
            case "REPORT_PREPARED_BY_TITLE":
                if (!AppUtils.objectsEqual(injury.PrepByTitle, input)) { modified = true; } break;
            case "REPORT_PREPARED_BY_PHONE_NUMBER":
                if (!AppUtils.objectsEqual(injury.PrepByPhone, input)) { modified = true; } break;

            // ── WCC Details ───────────────────────────────────────────────────
            case "Is_THIS_CLAIM_WORK_RELATED":
                if (!AppUtils.objectsEqual(injury.ClaimWorkRelatedYN, id)) {
                    modified                = true;
                    // A YES shows the classification only when severity is classified.
                    if(isYes) caseClassification.setHidden(!AppUtils.isTrue(classifySeverity.getBooleanValue()));
                    adapter.rebuildItems();
                } break;
            case "WORKERS_COMP_CLAIM":    if (!AppUtils.objectsEqual(injury.WorkersCompClaimNo, input)) { modified = true; } break;
            case "JURISDICTION_STATE":    if (!AppUtils.objectsEqual(injury.JurisdictionStateID, id))   { modified = true; } break;


            // ── Employee Injured — Incident ───────────────────────────────────────────
            case "CASE_SEVERITY_FATALITY_OCCURRED":
                if (!AppUtils.objectsEqual(injury.FatalityDate, dateInp)) { modified = true; } break;

            case "INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION":
                // A changed hospitalization answer is stored and may hide the OSHA contact fields.
                if (id != null && !AppUtils.objectsEqual(injury.AmputationYN, id)) {
                    injury.AmputationYN = id;
                    hideOshaContactFields(id);
                    modified = true;
                } break;


            case "SPECIFIC_WORK_ACTIVITY_WHEN_THE_INCIDENT_OCCURRED":
                if (!AppUtils.objectsEqual(injury.WorkActivity, input)) {
                    modified                = true;
                } break;

            case "COULD_CAUSED_SERIOUS_INJURY":
                if (!AppUtils.objectsEqual(injury.SeriousInjuryorFatalityYN, id)) {
                    modified                      = true;
                } break;

            case "EMPLOYER_NAME": if (!AppUtils.objectsEqual(injury.EmployerName, input)) { modified = true; } break;
            case "EMPLOYER_TELEPHONE_NUMBER": if (!AppUtils.objectsEqual(injury.TelephoneNumber, input)) {
                modified          = true;
            } break;
            case "EMPLOYER_FEIN_NUMBER": if (!AppUtils.objectsEqual(injury.EmployerFEINNumber, input)) { modified = true; } break;

            // Unknown control ids are logged and leave modified unchanged.
            default: Log.v("IncidentInjuryEmployeeF", "Unidentified control with ID " + control.getId()); break;
        }

        // The save-menu visibility is refreshed after every event.
        if(attachmentsLoaded2) modified = false;
        invalidateOptionsMenu();
    }
    public IncidentReportEntity currentIncidentReport;


    @Override
    public String resolveValue(String query) {
        // The query "Injury" is answered from the report's Injury flag; any other query is looked
        // up as a setting and yields null when none is stored.
        if ("Injury".equals(query)) {
            return app.util.AppUtils.booleanToYesNo(app.util.AppUtils.isTrue((incidentReport).Injury));
        } else {
            // the sentinel default tells a missing setting apart from a stored value
            String value = ModuleSyncManager.getInstance().getSettingOrDefault(query, 15L, "Unlikely value to be returned");
            if (!"Unlikely value to be returned".equals(value)) {
                return value;

            }
        }
        return null;
    }

    @Override
    protected void deleteUnsaved() {
        // Runs on every detach. Both draft report keys are removed first.
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_10");
        ObjectCache.getInstance().remove("incident_report_3");
        // When the report is persisted, the current attachments are written back if this session
        // saved, and the snapshot otherwise; failures are logged.
        if (isLoaded) {
            ObjectCache.getInstance().remove("incident_report_10");
            try {
                discardAttachments();
                if (attachmentsLoaded) {
                    uploadAttachments();
                } else {
                    uploadSavedAttachments();
                }
            } catch (Exception ex) {
                Logger.error("Exception occured %s", ex.toString());
            }
        } else {

            // For a draft, attachments cached by an earlier save are replaced by the snapshot when
            // this session has not saved; after a save, the current attachments are written.
            if (ObjectCache.getInstance().contains(employeeInvolved.EntityId) && !attachmentsLoaded) {
                ObjectCache.getInstance().put(employeeInvolved.EntityId, attachments3);
                discardAttachments();
                uploadSavedAttachments();
            } else if (attachmentsLoaded) {
                discardAttachments();
                uploadAttachments();
            }
        }

        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
    }

    /**
     * save the employee
     */
    @Override
    protected void setFromMainMenu() {
        super.setFromMainMenu();

        // After a successful save, the preset contractor id and name are cleared. Vehicle reports
        // with the vehicle flow enabled go on to the report screen with type "injury", with the
        // report cached under incident_report_2; everything else navigates back.
        if (saveIncident()) {
            contractorId = null;
            pendingContractorName = "";
            if ((incidentReport).Vehicle && ((MainActivity) getActivity()).isVehicleFlowEnabled()) {

                IncidentReportFragment incidentReportFragment = new IncidentReportFragment();
                ObjectCache.getInstance().remove("incident_injury_detail_screen");
                ((MainActivity) getActivity()).setCurrentTitle(null);
                Bundle arguments = new Bundle();
                arguments.putString("type", "injury");
                incidentReportFragment.setArguments(arguments);
                lookupRepository.cacheIncidentReport(incidentReport, "incident_report_2");

                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(incidentReportFragment, "incident.module.injury.detail.fragment", false);
                } else {
                    setFragment(incidentReportFragment, "incident.module.injury.detail.fragment", true);
                }
            } else {
                navigateBack(null);
                if (checkifDeviceIsTablet()) {
                    ((MainActivity) getActivity()).setMainVisible(false);
                    modified = false;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data manager is bound here, before onViewCreated needs it.
        lookupRepository = IncidentDataManager.getInstance();
        initialized = true;
        // incident_report_2 is checked last, so it wins when both keys are present; neither is
        // used unless the activity has a current record.
        if (ObjectCache.getInstance().contains("incident_report_1") && ((MainActivity) getActivity()).getCurrentRecord() != null) {
            currentIncidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
        }
        if (ObjectCache.getInstance().contains("incident_report_2") && ((MainActivity) getActivity()).getCurrentRecord() != null) {
            currentIncidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the screen always runs deleteUnsaved, including after a successful save.
        deleteUnsaved();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.incident_employee_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than save marks the form valid, so onPause will not cache a draft.
        if (item.getItemId() == ResourceIds.actionSave) {
            setFromMainMenu();
            return true;
        } else {
            formValid = true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The multi-select receiver only listens while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangeReceiver);
        if (!formValid) {
            // keep the edited state so the screen can be restored
            copyControlsToEntity();
            ObjectCache.getInstance().put("injury_employee_index", employeeIndex);
            ObjectCache.getInstance().put("save", isLoaded);
            ((MainActivity) getActivity()).setCurrentTitle(null);
            ObjectCache.getInstance().put("status", true);
            ObjectCache.getInstance().put("incident_employee_screen", true);
            lookupRepository.cacheIncidentReport(incidentReport, "incident_report_10");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The save item appears only when something changed and updates are allowed; its title is
        // the save label in a fixed colour and the regular typeface.
        if (modified && updateAllowed) {
            menu.findItem(ResourceIds.actionSave).setVisible(true);
            MenuItem firstItem = menu.getItem(0);
            MenuItem saveItem = menu.findItem(ResourceIds.actionSave);
            SpannableString spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblSave", Integer.valueOf(9)));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spannableString.length(), 0);
            spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
            saveItem.setTitle(spannableString);
            firstItem.setTitle(spannableString);
        }

        // canSave mirrors canEdit on every menu refresh.
        canSave = this.canEdit;
        IncidentInjuryEntity injury = this.injury;
        // Report, send and approve appear when the claim is answered true and editing is allowed,
        // except on a saved report with detail status 1000 that canEditComplete refuses.
        if (injury != null && injury.SubmitWCCYN != null && injury.SubmitWCCYN && canEdit) {
            if (incidentReport.Saved) {
                if ((IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) == false) && incidentReport.DetailReportStatus.longValue() == 1000L) {
                    menu.findItem(ResourceIds.action_report).setVisible(false);
                    menu.findItem(ResourceIds.action_send).setVisible(false);
                    menu.findItem(ResourceIds.action_approve).setVisible(false);
                    return;
                }
            }
            menu.findItem(ResourceIds.action_report).setVisible(true);
            menu.findItem(ResourceIds.action_send).setVisible(true);
            menu.findItem(ResourceIds.action_approve).setVisible(true);
        } else {
            menu.findItem(ResourceIds.action_report).setVisible(false);
            menu.findItem(ResourceIds.action_send).setVisible(false);
            menu.findItem(ResourceIds.action_approve).setVisible(false);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Visibility that depends on settings, privacy and stored values is reapplied on every
        // resume.
        updateSupervisorFields();
        hideControlsWhenLocked();
        handleInjuredBodyPartSelection();
        updateOshaWarning(injury);
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            applyAmputationSettings(hospitalization);
            if (injury != null) {
                Long amputation = injury.AmputationYN;
                if (amputation != null) {
                    hideOshaContactFields(amputation);
                }
            }
        }
        if (employeeInvolved != null && employeeInvolved.PersonnelTypeID != null) {
            if (employeeInvolved.PersonnelTypeID.longValue() == 1002L || employeeInvolved.PersonnelTypeID.longValue() == 1003L) {
                adapter.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
            } else {
                populatePayRate();
            }
        } else {
            adapter.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
        }
        if (employeeInvolved != null) {
            updateOtherContractor(this.employeeInvolved, this.employeeInvolved.ContractorID);
        }

        updateOshaContacted(injury, oshaContacted);
        adapter.notifyDataSetChanged();
        // isLoaded is refreshed from the "save" cache key on each resume.
        if (ObjectCache.getInstance().contains("save")) {
            isLoaded = (Boolean) ObjectCache.getInstance().get("save");
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangeReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entities are refreshed from the controls, and the report is cached under
        // incident_report_3, which onViewCreated reads first when the fragment is recreated.
        saveEmployeeFields();
        outState.putInt("index", employeeIndex);
        ObjectCache.getInstance().put("incident_report_3", incidentReport);
        outState.putParcelable("vehicleEntity", incidentVehicle);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated fragment takes its index and vehicle from the saved state.
        if (savedInstanceState != null) {
            employeeIndex = savedInstanceState.getInt("index");
            incidentVehicle = (IncidentVehicleEntity) savedInstanceState.getParcelable("vehicleEntity");
        }
        // A cached restore copy decides the report, the record and the injury; a record without
        // injuries gets a new injury.
        if (ObjectCache.getInstance().contains("incident_report_3")) {

            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_3");
            employeeIndex = (Integer) ObjectCache.getInstance().get("injury_employee_index");
            if ((incidentReport).employeesInvolved != null && employeeIndex >= 0) {
                if (incidentReport.employeesInvolved.size() > employeeIndex) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                }
            }
            if (employeeInvolved != null) {
                if (employeeInvolved.injuryEntities != null && employeeInvolved.injuryEntities.size() > 0) {
                    injury = employeeInvolved.injuryEntities.get(0);
                } else {
                    injury = IncidentDataManager.getInstance().createInjury();
                }
            }
        }
        // Without a restore copy, the draft report under incident_report_10 is copied there and
        // read back.
        if (incidentReport == null) {
            lookupRepository.copyCachedReport("incident_report_10", "incident_report_3");
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_3");
        }
        if (ObjectCache.getInstance().contains("save")) {
            isLoaded = (Boolean) ObjectCache.getInstance().get("save");
        }

        // Without any report, the screen closes.
        if (incidentReport == null) {
            navigateBack(null);
            return;
        }
        if (savedInstanceState == null) {

            // On a fresh start the record index comes from the cache; a missing or negative index
            // means a new record is created.
            employeeIndex = (Integer) ObjectCache.getInstance().get("injury_employee_index");

            if (app.util.AppUtils.isTrue(incidentReport.Injury)) {
                if (employeeIndex != null && employeeIndex >= 0 && employeeIndex != -1) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                    if (employeeInvolved.injuryEntities.size() > 0) {
                        injury = employeeInvolved.injuryEntities.get(0);
                    } else {
                        injury = IncidentDataManager.getInstance().createInjury();
                    }
                } else {
                    employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
                    // The first person added to an empty report is flagged FirstYN.
                    if (incidentReport.employeesInvolved.isEmpty()) {
                        employeeInvolved.FirstYN = true;
                    }
                    incidentReport.employeesInvolved.add(employeeInvolved);
                    injury = IncidentDataManager.getInstance().createInjury();
                    employeeInvolved.injuryEntities.add(injury);
                    employeeIndex = incidentReport.employeesInvolved.size() - 1;
                    // When a report is being transferred, its first injured person takes the
                    // cached nature, cause and body parts.
                    if (incidentReport.incidentTransferring && employeeIndex == 0) {
                        injury.NatureID = (Long) ObjectCache.getInstance().get("nature_id");
                        injury.CauseID = (Long) ObjectCache.getInstance().get("cause_of_injury");
                        injury.bodyParts = (ArrayList) ObjectCache.getInstance().get("injured_body_parts");
                    }
                }
            }

            if (app.util.AppUtils.isTrue(incidentReport.Vehicle)) {
                // Vehicle reports use the first vehicle, or create one when there is none.
                if (employeeIndex != null && employeeIndex >= 0) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                    if (incidentReport.vehicles != null && incidentReport.vehicles.size() > 0) {
                        incidentVehicle = incidentReport.vehicles.get(0);
                    } else {
                        incidentVehicle = IncidentDataManager.getInstance().createVehicle();
                    }
                } else {
                    employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
                    if (incidentReport.employeesInvolved.isEmpty()) {
                        employeeInvolved.FirstYN = true;
                    }
                    incidentReport.employeesInvolved.add(employeeInvolved);
                    incidentVehicle = IncidentDataManager.getInstance().createVehicle();
                    incidentReport.vehicles.add(incidentVehicle);
                    employeeIndex = incidentReport.employeesInvolved.size() - 1;
                }
            }

            if (app.util.AppUtils.isTrue(incidentReport.Property) || app.util.AppUtils.isTrue(incidentReport.Environment)) {
                if (employeeIndex != null && employeeIndex >= 0) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                } else {
                    employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
                    if (incidentReport.employeesInvolved.isEmpty()) {
                        employeeInvolved.FirstYN = true;
                    }
                    // A new record on a property or environment report reuses the EntityId of the
                    // first person in currentIncidentReport when there is one.
                    if (currentIncidentReport != null && currentIncidentReport.employeesInvolved.size() > 0) {
                        employeeInvolved.EntityId = currentIncidentReport.employeesInvolved.get(0).EntityId;
                    }
                    incidentReport.employeesInvolved.add(employeeInvolved);
                    employeeIndex = incidentReport.employeesInvolved.size() - 1;
                }
            }
            // Injury and vehicle are always non-null after this point, which saveEmployeeFields
            // relies on.
            if (injury == null) {
                injury = IncidentDataManager.getInstance().createInjury();
            }

            if (incidentVehicle == null) {
                incidentVehicle = IncidentDataManager.getInstance().createVehicle();
            }
        }

        // The form layout comes from the bundled raw resource, and labels are translated before
        // the controls are bound.
        Form form = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.injuredPersonForm))).form;
        templates = form.templates;

        adapter.setSections(form.sections);

        ControlTranslator.translateSections(adapter.getSections(), 15);
        setupRecyclerListeners();
        // Order matters here: controls are bound, permissions and requirements applied and values
        // loaded, and only then is modified reset, so loading does not count as an edit.
        initControls();
        applyEditPermissions();
        loadEmployeeFields();
        modified = false;
        // Ownership and privacy rules run after loading so they override what loading showed.
        applyOwnershipRules();
        hideControlsWhenLocked();
        // An unsaved injury starts with the FAI question cleared and, on a fresh entry, the
        // classification cleared as well.
        if (!app.util.AppUtils.isTrue(injury.Saved)) {
            clearSegmentFields();

        }
        updateOtherCauseField();
        updateOtherDetailVisibility();
        updateOtherNatureField();
        resetDrugTestFlag();
        refreshFieldVisibility();

        if (employeeInvolved != null) {
            ownerEntityId = employeeInvolved.EntityId;
        }
        // The attachment chooser is created after ownerEntityId has been set from the record.
        fileChooser = new AttachmentManager(getActivity(), this, 15);
        refreshAttachmentSection();
        applyCaseInvolvedVisibility();
        // refreshFieldVisibility runs again after the attachment section and chronic-injury
        // visibility are set, so the employee section reflects the final claim state.
        refreshFieldVisibility();
        this.setHasOptionsMenu(true);
        this.enableBackArrow = true;
        attachmentsLoaded2 = false;
        rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.formBackground));
        setTitle2(LabelManager.getInstance().getLabel("lblInjuredIllPerson", 15));
        lockWccFieldsWhenReadOnly();
        this.initialized = false;

        // read-only report: lock every section of the form
        if (IncidentDataManager.getInstance().isReportPermissionGranted() == false &&
                IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId) ||
                incidentReport.CanUpdate == false || (incidentReport.Saved &&
                IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) == false && incidentReport.DetailReportStatus.longValue() == 1000L)) {
            disableSection("SECTION_EMPLOYEE_DETAILS");
            disableSection("SECTION_INJURY_ILLNESS_SUMMARY");
            disableSection("CASE_SEVERITY");
            disableSection("EMPLOYER_INFORMATION");
            disableSection("INJURY_INFORMATION");
            disableSection("MEDICAL_INFORMATION");
            disableSection("ADDITIONAL_COMMENTS_AND_INFORMATION");
            disableSection("REPORT_PREPARED_BY");
        }
    }
}
