package app.incident;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.core.AttachmentProvider;
import core.CacheUtility;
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

public class IncidentEmployeeFragment extends AttachmentFragment2 {

  private Control homeAddress;
  private Control employeeId;
  private Control city;
  private Control employerFein;
  private Control employeeState;
  private Control employerName;
  private Control employeeZip;
  private Control employeeNameLast;
  private Control employeeHomePhoneNumber;
  private Control employeeNameMi;
  private Control maritalStatus;
  private Control employeeHireDate;
  private Control dateEmployeeLastWorked;
  private Control dateReturnedToWork;
  private Control currentWeeklyWage;
  private Control alternatePhone;
  private Control hoursWorkedPerWeek;
  private Control employeeActivity;
  private Control daysWorkedPerWeek;
  private Control typeOfClientPersonnel;
  private Control stateHired;
  private Control department;
  private Control employeeType;
  private Control douControl;
  private Control alternateFirstName;
  private Control alternateLastName;
  private Control alternateDob;
  private Control alternateHomeAddress;
  private Control alternateHomePhoneNumber;
  private Control alternateDateHired;
  private Control alternateTerminationDate;
  private Control alternateWage;
  private Control alternateHoursPerWeek;
  private Control alternateDaysPerWeek;
  private Control alternateDepartment;
  private Control initialMedicalTreatment;
  private Control alternateGender;
  private Control alternateEmployeeType;
  private Control alternateJobTitle;
  private Control alternateShiftStart;
  private Control alternateSupervisor;
  private Control alternateSupervisorEmail;
  private Control alternateSupervisorPhone;
  private Control alternateSupervisorId;
  private Control alternateSupervisorName;
  private Control dateReported;
  private Control employeeDivision;
  private Control generalActivity;
  public boolean isLoaded;
  private Control specificWorkActivity;
  private Control natureField;
  public IncidentReportEntity reportEntity;
  private Control natureOther;
  private Control descriptionControl;
  private Integer position;
  private Control causeTypeField;
  private Control causeOther;
  private IncidentReportEntity incidentReport;
  private Control amputation;
  private Control amputationDetail;
  private Control bodyPartsControl;
  private Long pendingId;
  private IncidentEmployeeInvolvedEntity employeeInvolved;
  private Control payRateTypeControl;
  private IncidentVehicleEntity vehicle;
  private IncidentInjuryEntity injury;
  private Control employeeNameControl;
  private IncidentDataManager lookupRepository;
  private Control jurisdictionState;
  private boolean savePending;
  private boolean employeeChanged;
  private Control additionalInformation;
  private boolean refreshPending;
  private Control employeeAddressLine2;
  private ArrayList attachments3;
  private Control informationAddressLine2;
  private Control alternateStateHired;
  private boolean canEdit;
  private Control attachmentField;
  private Control caseSeverityYn;
  private boolean attachmentsLoaded;
  private Control claimSubmitField;
  private Control alternateDateTerminated;
  private Control employee;
  private Control classifyControl;
  private Control empTreatedOffSiteYn;
  private Control dateFatalityOccurred;
  private ArrayList optionItems;
  private Control informationMiField;
  private Control didIncidentResultInFatality;
  private ArrayList employeesInvolved;
  private Control companyNurseCalled;
  private Control oshaContactDetails;
  private ArrayList employeeLocations;
  private Control froiControl;
  private Control alternateBodyPartControl;
  private Control objectInvolved;
  private Control departmentControl;
  private Control caseInvolvedInjury;
  private Control employeeSsn2;
  private Control injuryDateControl;
  private Control employeeDob;
  private Control lastNameControl;
  private Control dateFirstAidProvided;
  private Control drugTestingDetail;
  private Control drugTestSelect;
  private Control detailsOther;
  private Control bodyPartOther;
  private Control employeeField;
  private Control stateSpinnerControl;
  private Control workersCompClaim;
  private Control supervisorId;
  private Control ordDateControl;
  private Control supervisorEmail;
  private Control csrTypeControl;
  private Control supervisorPhone;
  private Control witnessFirstName;
  private final String oldSuffix = "_old";
  private boolean hasChanges = false;
  private boolean firstLoad = true;
  private boolean initialized = false;
  public Long resultId = null;
  public String resultValue = "";
  private boolean editable = true;

  // Opens the multi-select picker when a dropdown control asks for it.
  private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A String switch throws NullPointerException on null, so the intent must carry a "Dropdown"
      // extra. Only the "Dropdown" value opens the picker.
      if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
        switch (intent.getStringExtra("Dropdown")) {
          case "Dropdown":
            FilterFragment filterFragment = new FilterFragment();
            ArrayList<Option> options = new ArrayList<>();
            options = intent.getParcelableArrayListExtra("GetOptions");
            filterFragment.enableBackArrow = true;
            filterFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
            filterFragment.setAllItems(options);
            filterFragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
            filterFragment.setScreenTitle(intent.getStringExtra("hint"));

            // Tablets and phones host the picker through different containers under the same tag.
            if (IncidentEmployeeFragment.this.checkifDeviceIsTablet()) {
              IncidentEmployeeFragment.this.setFragment1(filterFragment, "com.quarivo.app.multiselectpicker", true);
            } else {
              IncidentEmployeeFragment.this.setFragment2(filterFragment, "com.quarivo.app.multiselectpicker", true);
            }

            Log.v("MultiSelectDropdown", "value");

            break;
        }
      }
    }
  };

  // Fills the employee fields from the injury record, falling back to the employee's location record.
  private void populateEmployeeDetailsByLocation() {
    IncidentDataManager dbManager = IncidentDataManager.getInstance();
    EmployeeEntityByLocation attribute = dbManager.getEmployeeByLocationId(AppUtils.toLongOrNull(employee.getValueId()));

    // Java binds && before ||, so the injury's own value wins when it is non-empty, and it also
    // wins whenever no location record exists, even if that value is null or empty. The location
    // record is used only when it exists and the injury value is empty.
    if (!TextUtils.isEmpty(injury.EmployeeSSN) && injury.EmployeeSSN != null || attribute == null) {
      employeeSsn2.setValue(injury.EmployeeSSN);
    } else {
      employeeSsn2.setValue(attribute.SocialSecurityNumber);
    }
    // Only null counts as missing here. A non-null date on the injury always wins.
    if (injury.EmployeeDOB != null || attribute == null) {
      employeeDob.setValue(injury.EmployeeDOB);
    } else {
      employeeDob.setValue(attribute.DateOfBirth);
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
    // This is the reverse form of the same rule: the location value is used only when the injury
    // value is null and a record exists.
    if (injury.EmployeeStateID == null && attribute != null) {
      employeeState.setValue(attribute.EmpStateID);
    } else {
      employeeState.setValue(injury.EmployeeStateID);
    }
    if (!TextUtils.isEmpty(injury.EmployeeZip) && injury.EmployeeZip != null || attribute == null) {
      employeeZip.setValue(injury.EmployeeZip);
    } else {
      employeeZip.setValue(attribute.EmpZip);
    }

    if (!TextUtils.isEmpty(injury.EmployeeHomePhoneNumber) && injury.EmployeeHomePhoneNumber != null || attribute == null) {
      employeeHomePhoneNumber.setValue(injury.EmployeeHomePhoneNumber);
    } else {
      employeeHomePhoneNumber.setValue(attribute.EmpPhone);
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
    // A stored DaysPerWeek of 0 counts as unknown. Then the injury's value is written, even if it
    // is null.
    if (injury.DaysWorkedPerWeek == null && attribute != null && attribute.DaysPerWeek != 0) {
      daysWorkedPerWeek.setValue(attribute.DaysPerWeek);
    } else {
      daysWorkedPerWeek.setValue(injury.DaysWorkedPerWeek);
    }
    if (injury.CurrentWeeklyWage == null && attribute != null && injury.CurrentWeeklyWage == "0") {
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
    // Supervisor id and email have no injury fallback. With no location record, they keep whatever
    // the controls already held.
    if(attribute != null){
      supervisorId.setValue(attribute.SupervisorID);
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

    // This runs after all the fields are filled, and attribute may be null here.
    this.ruleFieldDependencies(attribute);
  }

  private void populateContractorOptions(final Control contractorItem) {
    ArrayList<IMSEmployeeContractorLookupEntity> matchList = IncidentDataManager.getInstance().getAllContractorLookups();

    // With no lookups or no control, the control keeps its existing options.
    if (matchList != null && matchList.size() > 0 && contractorItem != null) {
      final ArrayList<Option> options = new ArrayList<>();

      for (int i = 0; i < matchList.size(); i++) {
        Option option = new Option();
        option.title = matchList.get(i).Description;
        option.subtitle = matchList.get(i).Hierarchy;
        // The option id and value both hold the lookup Id as text.
        option.id = String.valueOf(matchList.get(i).Id);
        option.value = matchList.get(i).Id.toString();
        options.add(option);
      }

      contractorItem.setOptions(options);

      // Refreshing the control makes the new options show up.
      formRegistry.refreshControl(contractorItem.getId());
    }
  }

  /**
   * Unlike populateEmployeeDetailsByLocation, this overwrites every field with the employee record
   * and ignores values already on the injury. When no record is found, the fields are left
   * unchanged rather than cleared.
   */
  private void populateEmployeeDetailsByLocationById() {

    IncidentDataManager dbManager = IncidentDataManager.getInstance();
    EmployeeEntityByLocation attribute1 = dbManager.getEmployeeById(AppUtils.toLongOrNull(employee.getValueId()));

    if (attribute1 == null) {
      return;
    }

    employeeSsn2.setValue(attribute1.SocialSecurityNumber);
    employeeDob.setValue(attribute1.DateOfBirth);
    homeAddress.setValue(attribute1.EmpAddress);
    city.setValue(attribute1.EmpCity);
    employeeState.setValue(attribute1.EmpStateID);
    employeeZip.setValue(attribute1.EmpZip);
    employeeHomePhoneNumber.setValue(attribute1.EmpPhone);
    maritalStatus.setValue(attribute1.MaritalStatus);
    currentWeeklyWage.setValue(attribute1.WeeklyWage);
    hoursWorkedPerWeek.setValue(attribute1.HoursPerWeek);
    // A value of 0 leaves the current days-per-week value in place.
    if (attribute1.DaysPerWeek != 0) {
      daysWorkedPerWeek.setValue(attribute1.DaysPerWeek);
    }
    stateHired.setValue(attribute1.StateHired);
    supervisorPhone.setValue(attribute1.SupervisorPhone);
    employerFein.setValue(attribute1.FEIN);
    employerName.setValue(attribute1.EmployerName);
  }

  private void initializeFormControls() {
    this.handleMandatoryAttributes();

    this.ruleFieldVisibility();

    // This is applied after the mandatory and visibility passes, so within this method the setting
    // decides the final required flag.
    initialMedicalTreatment.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSInitialMedicalTreatmentMandatorySubmitYN", 15L, false));

  }

  private void handleInjuredBodyPartSelection() {
    // This does something only while the cache holds the screen key. A pending INJURED_BODY_PART
    // selection is copied into both the control and the injury and marks the form modified.
    // Otherwise the stored body parts are shown again.
    if (CacheUtility.getInstance().contains("incident_employee_screen") && ((MainActivity) getActivity()).emptyListener() != null
        && ((MainActivity) getActivity()).emptyListener().equals("INJURED_BODY_PART")) {
      updateMultiSelectValues("INJURED_BODY_PART", ((MainActivity) getActivity()).appTypeface());
      injury.injuryBodyParts = ((MainActivity) getActivity()).appTypeface();
      modified = true;
      invalidateOptionsMenu();
    } else if (CacheUtility.getInstance().contains("incident_employee_screen")) {
      setMultiSelectValues(bodyPartsControl, injury.injuryBodyParts);
    }
  }

  private void updateSupervisorFieldVisibility(Boolean enableControl, Boolean enableFlag) {
    // A null enableControl throws on unboxing. In this branch, visibility follows the US setting
    // or the flag, and whether the phone is required follows its own setting.
    if (enableControl.booleanValue()) {
      if (ModuleSyncManager.getInstance().getBooleanSetting("ShowSupPhoneEmailUSYN", 15L, false)) {
        // getControl results are used without null checks, so both ids must exist in the form
        // exactly as written.
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        formRegistry.getControl("SUPERVISOR_EMIAL").setHidden(false);
      } else if (AppUtils.objectsEqual(enableFlag, Boolean.TRUE)) {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        formRegistry.getControl("SUPERVISOR_EMIAL").setHidden(false);
      } else {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setHidden(true);
        formRegistry.getControl("SUPERVISOR_EMIAL").setHidden(true);
      }

      if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_SUPERVISORPHONE_MANDATORY_YN", 15L, false)) {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setRequired(true);
      } else {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setRequired(false);
      }
    } else {
      // Outside the first branch, the phone is never required.
      formRegistry.getControl("SUPERVISOR_PHONENUMBER").setRequired(false);

      if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", 15L, false)) {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        formRegistry.getControl("SUPERVISOR_EMIAL").setHidden(false);
      } else if (AppUtils.objectsEqual(enableFlag, Boolean.TRUE)) {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setHidden(false);
        formRegistry.getControl("SUPERVISOR_EMIAL").setHidden(false);
      } else {
        formRegistry.getControl("SUPERVISOR_PHONENUMBER").setHidden(true);
        formRegistry.getControl("SUPERVISOR_EMIAL").setHidden(true);
      }
    }

    formRegistry.refreshForm();
  }

  private void uploadAttachments() {
    for (AttachmentEntity a : (ArrayList<AttachmentEntity>) attachments) {
      AttachmentProvider.getInstance().saveToDb(a);
    }
  }

  private void refreshAttachmentSection() {
    try {
      boolean visible = false;
      // The upload section can only be visible when an injury is loaded, the claim field is shown,
      // its selected option is the submit option, and the report has been saved.
      if (injury != null && !claimSubmitField.getHidden() && AppUtils.objectsEqual(claimSubmitField.getValueId(), "SUBMIT_WORKERS_COMPENSATION_CLAIM_OPTION_1")
          && ((BaseEntity) incidentReport).Saved) {
        loadAttachments();
        if (attachments != null && attachments.size() > 0) {
          // This snapshot is what uploadSavedAttachments later writes. It is taken only when the
          // list is non-empty, so an earlier snapshot survives an empty reload.
          attachments3 = (ArrayList) attachments.clone();
        }
        updateWccSubmitState();
        visible = true;
      } else {
        canEdit = false;
      }

      Section uploadSect = formRegistry.getSection("txtUploadAttachment");

      this.lookupRepository.setSectionHidden(uploadSect, attachments);
      // The section is hidden when the conditions above fail or when there are no attachments.
      uploadSect.hidden = (!visible || attachments.size() <= 0) ? "YES" : "NO";
      formRegistry.refreshForm();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void uploadSavedAttachments() {
    // Nothing is written until refreshAttachmentSection has taken a snapshot.
    if (attachments3 == null) return;

    for (AttachmentEntity a : (ArrayList<AttachmentEntity>) attachments3) {
      AttachmentProvider.getInstance().saveToDb(a);
    }
  }

  private void setWccCheckedFromSettings() {
    String wccChecked = ModuleSyncManager.getInstance().getSettingOrDefault("WRAIMS_WCC_CHECKED_YN", 15L, "");
    // The setting is compared without regard to case. Any other value, including the empty
    // default, clears the choice and makes the field required, so the user must pick one.
    if ("Yes".equalsIgnoreCase(wccChecked)) {
      setYesNoValue(claimSubmitField, Boolean.TRUE);
      injury.SubmitWCCYN = Boolean.TRUE;
    } else if ("No".equalsIgnoreCase(wccChecked)){
      setYesNoValue(claimSubmitField, Boolean.FALSE);
      injury.SubmitWCCYN = Boolean.FALSE;
    } else {
      claimSubmitField.setValueId(null);
      claimSubmitField.setRequired(true);
    }
  }

  private void resetSegmentSelection() {
    caseInvolvedInjury.payload = "segmenteg.group.no.default.for.dynamic";
    caseInvolvedInjury.setValueId(null);

    // The stored flag is reset to 0 so that the entity matches the cleared segment.
    injury.CaseInvolvedInjuryYN = 0L;
    caseInvolvedInjury.setValueId(null);
    formRegistry.refreshForm();
  }

  private void applyControlPermissions(String controlName, String operation, String sectionName) {
    Control c = formRegistry.getControl(controlName);
    Long permOne = IncidentDataManager.getInstance().getPermissionId(operation, "Edit", sectionName);
    Long permTwo = IncidentDataManager.getInstance().getPermissionId(operation, "View", sectionName);

    boolean edit = false;
    boolean secure = false;

    // A missing or zero Edit permission makes the control read-only. A missing or zero View
    // permission masks its payload.
    if (permOne != null && permOne != 0L) {
      edit = true;
    }

    if (permTwo != null && permTwo != 0L) {
      secure = true;
    }

    if (c != null) {
      // In the "Others" section, the Edit permission applies only when the report allows updates.
      // Otherwise the control is disabled and its editable flag is left as it was.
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

      maskControlPayload(c, !secure);
    }
  }

  private ArrayList populateEmployeeOptions(final Control employeeItem) {
    // This reloads the cached location list each time and replaces the control's options. The same
    // list is also returned.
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
    FragmentManager f = getActivity().getSupportFragmentManager();

    // The tagged fragment is assumed to be an IncidentReportFragment. It is told to ignore changes
    // once the employee has been saved.
    if (f.findFragmentByTag("incident.module.injury.detail.fragment") != null) {
      ((IncidentReportFragment) f.findFragmentByTag("incident.module.injury.detail.fragment")).setIgnoreChanges(employeeInvolved.employeeSaved);
    }
  }

  /**
   * This returns options only for employees active on the given injury. The control's options are
   * not changed here.
   */
  private ArrayList buildActiveEmployeeOptions(final Control employeeItem, Long injuryId) {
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
    if (section != null) {
      for (Control control : (ArrayList<Control>) formRegistry.getAllControls()) {
        // Every control whose id starts with "attachment:" is added to the section once. A null or
        // empty list is replaced by a new one. A null section does nothing.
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
    String wccChecked = ModuleSyncManager.getInstance().getSettingOrDefault("WRAIMS_WCC_CHECKED_YN", 15L, "");
    String froiReadOnly = ModuleSyncManager.getInstance().getSettingOrDefault("FROIClaimReadOnly", 15L, "");

    // The claim field is locked only when both settings say "Yes". In every other case its state
    // is left as it was.
    if ("Yes".equalsIgnoreCase(wccChecked) && "Yes".equalsIgnoreCase(froiReadOnly)) {
      claimSubmitField.setEnabled(false);
      claimSubmitField.setEditable(false);
    }
  }
}
