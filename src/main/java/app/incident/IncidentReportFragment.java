package app.incident;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import swipe.AssetRepository;
import app.core.ModuleSyncManager;
import app.filter.FilterFragment;
import app.incident2.IncidentDataManager;
import app.util.AppUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import java.util.ArrayList;
import java.util.Date;

public class IncidentReportFragment extends com.quarivo.mobilepro.ui.main.JsonFormFragment

{
    private static final Long ONE_SECOND_MS = 1000L;
    /**
     * Its length must stay at four because removeInvolvedRow strips exactly four characters to
     * read the row index.
     */
    private final String ID_WITNESS_PREFIX = "_wit";
    private final String FIELD_SEPARATOR = ": ";

    private UserEntity currentUser;
    private IncidentReportEntity report;
    private IncidentEmployeeInvolvedEntity currentEmployee;
    private IncidentDataManager incidentManager;
    private boolean editable;
    private ArrayList employeeWorkDetails;
    private boolean attachmentsEnabled;
    private boolean actionSectionShown;
    private AssetRepository approvalService;
    private boolean countUpdateSent;
    private boolean canEditEmployee;
    private boolean canEditDepartment;
    private boolean canEditJobTitle;
    private boolean canViewEmployee;
    private boolean canViewDepartment;
    private boolean canViewJobTitle;
    private boolean canEditWitnessDetails;
    private boolean canViewWitnessDetails;
    private boolean canEditIncident;
    private boolean canViewEmployeeId;
    private Control workShiftControl;
    private Control timeWorkDayBeganControl;
    private Control reportedTimeControl;
    private Control dateReportedControl;
    private Control dateOfIncidentControl;
    private Control mshaControl;
    private Control departmentVehicleControl;
    private Control departmentInjuryControl;
    private Control incidentTimeControl;
    private Control timeUndeterminedControl;
    private Control injuryDetailControl;
    private Control descriptionControl;
    private Control injuryControl;
    private Control environmentControl;
    private Control occurredDepartmentControl;
    private Control significanceControl;
    private Control capaControl;
    private Control actionItemTitleControl;
    private Control actionTakenControl;
    private Control ownersControl;
    private Control assignedByControl;
    private Control completionDateControl;
    private Control employeeInvolvedControl;
    private Control premisesControl;
    private Control injuryLocationControl;
    private Control incidentAddressControl;
    private Control cityControl;
    private Control rootCauseControl;
    private Control countyControl;
    private Control countryControl;
    private Control premisesStateControl;
    private Control postalCodeControl;
    boolean environmentFlag;
    boolean employeeFlag;
    private Boolean propertyFlag;
    private Boolean environmentFlag2;
    private Boolean vehicleFlag;
    private Boolean departmentFlag;
    private Long assetInvolvedValue;
    private ArrayList assetIdList = new ArrayList();
    ArrayList assetEntities = new ArrayList();
    public boolean hasUnsavedChanges = false;
    private ArrayList attachmentList = new ArrayList();
    private Boolean hasPendingChange;

    public IncidentReportFragment() {

    }
    private final BroadcastReceiver dropdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action name is matched case-insensitively.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                String dropdown = intent.getStringExtra("Dropdown");
                // Only the "Dropdown" value opens a picker; any other value is ignored.
                switch (dropdown) {
                    case "Dropdown":
                        FilterFragment multiSelectDropDownFragment = new FilterFragment();
                        ArrayList dropdownPickerList = new ArrayList<>();
                        dropdownPickerList = intent.getParcelableArrayListExtra("GetOptions");
                        // The picker is prepared with the control id, options, current selection
                        // and title before it is shown, so the result can be sent back to the
                        // right control.
                        multiSelectDropDownFragment.enableBackArrow = true;
                        multiSelectDropDownFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        multiSelectDropDownFragment.setAllItems(dropdownPickerList);
                        multiSelectDropDownFragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        multiSelectDropDownFragment.setScreenTitle(intent.getStringExtra("hint"));

                        // Tablets and phones place the picker with different helpers but use the
                        // same tag.
                        if (checkifDeviceIsTablet()) {
                            setFragment1(multiSelectDropDownFragment, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            setFragment2(multiSelectDropDownFragment, "com.quarivo.app.multiselectpicker", true);
                        }


                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };
    private final BroadcastReceiver notificationSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the fragment's notification settings state.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                IncidentReportFragment.onNotificationSettingsUpdated(IncidentReportFragment.this);
            }
        }
    };
    ImageView savedIcon;
    boolean hasSignature = false;
    AlertDialog dialog;
    ImageView injuryIcon;
    ImageView environmentIcon;
    ImageView propertyIcon;
    ImageView propertyImage;
    boolean hasVehiclePhoto;
    boolean hasInjuryPhoto;
    boolean hasPropertyPhoto;


    /**
     * Later checks overwrite earlier ones: a Vehicle report replaces the
     * Injury/Property/Environment result, and a multi-type Vehicle report shows the field if
     * either setting allows it. With none of the four flags set, the field keeps its current
     * hidden state.
     */
    private void refreshPremisesFields() {
        // True when the report covers more than one incident type, e.g. Injury plus Vehicle.
        boolean premisesVisible = IncidentDataManager.getInstance().getIncidentTypeIds(report).size() > 1;
        if (AppUtils.isTrue(report.Injury) || AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment)) {
            premisesControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_ON_EMPLOYERS_PREMISES", 15L, true));
        }
        if (AppUtils.isTrue(report.Vehicle)) {
            premisesControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentOccurredOnEmployerPremisesYN", 15L, true));
        }
        if (premisesVisible && AppUtils.isTrue(report.Vehicle)) {
            boolean vamsOnEmployerPremises = ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentOccurredOnEmployerPremisesYN", 15L, true);
            boolean wraimsOnEmployerPremises = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_ON_EMPLOYERS_PREMISES", 15L, true);
            premisesControl.setHidden(!(vamsOnEmployerPremises || wraimsOnEmployerPremises));
        }
        // A hidden premises question hides every address field below it. The department field is
        // then shown if any selected incident type's setting allows it.
        if (premisesControl.getHidden()) {
            incidentAddressControl.setHidden(true);
            cityControl.setHidden(true);
            countyControl.setHidden(true);
            countryControl.setHidden(true);
            premisesStateControl.setHidden(true);
            postalCodeControl.setHidden(true);
            boolean wraimsDepartment = AppUtils.isTrue(report.Injury) ? ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", Long.valueOf(15L), true) : false;
            boolean vamsDepartment = AppUtils.isTrue(report.Vehicle) ? ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentPremisesDeptYN", Long.valueOf(15L), true) : false;
            boolean audamsDepartment = AppUtils.isTrue(report.Property) ? ModuleSyncManager.getInstance().getBooleanSetting("PDIncidentPremisesDeptYN", Long.valueOf(15L), true) : false;
            boolean eiamsDepartment = AppUtils.isTrue(report.Environment) ? ModuleSyncManager.getInstance().getBooleanSetting("EnvIncidentPremisesDeptYN", Long.valueOf(15L), true) : false;
            departmentInjuryControl.setHidden(!(wraimsDepartment || vamsDepartment || audamsDepartment || eiamsDepartment));
            // Clears the stored department value when it is hidden, so no answer stays on the form
            // for a question the user cannot see.
            if (departmentInjuryControl.getHidden()) {
                ArrayList<String> deptControlId = new ArrayList<>();
                deptControlId.add("DEPARTMENT_INJURY");
                IncidentDataManager.getInstance().clearControlValues(deptControlId, graphicOverlay);
            }
        } else {
            // Address fields are left as they are here; only the department field's visibility is
            // recalculated.
            updatePremisesDeptVisibility();
        }
    }



    /**
     * Shows the free-text contractor field only while the contractor name is visible and the
     * chosen contractor's lookup has DisplayOtherYN set. Every other path hides it and clears its
     * value.
     */
    private void updateOtherContractorField(IncidentReportEntity incidentReportEntity, Long aLong) {
        boolean mandatory = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameMandatoryYN", Long.valueOf(15L), false);
        Control contractorName = graphicOverlay.findControlById("CONTRACTOR_NAME");
        Control otherContractor = graphicOverlay.findControlById("OTHER_CONTRACTOR");
        // Resetting first means a field left over from an earlier contractor choice never keeps
        // its value or required flag.
        IncidentDataManager.getInstance().resetControl(otherContractor);
        otherContractor.setRequired(false);
        if (contractorName != null && !contractorName.getHidden()) {
            // Null and zero both mean no contractor is selected.
            if (aLong != null && aLong != 0) {
                try {
                    IMSEmployeeContractorLookupEntity contractorEntity = IncidentDataManager.getInstance().getContractorLookup(Long.valueOf(aLong));
                    if (contractorEntity != null && contractorEntity.DisplayOtherYN != null && contractorEntity.DisplayOtherYN) {
                        otherContractor.setHidden(false);
                        // The field is required only when the ContractorNameMandatoryYN setting is
                        // on.
                        otherContractor.setRequired(mandatory);
                        if (incidentReportEntity != null && incidentReportEntity.OtherContractorName != null) {
                            setOtherContractorText(otherContractor, incidentReportEntity.OtherContractorName);
                        }
                    } else {
                        otherContractor.setHidden(true);
                        otherContractor.setValueId(null);
                    }
                } catch (NumberFormatException ignored) {
                    otherContractor.setHidden(true);
                    otherContractor.setValueId(null);
                }
            } else {
                otherContractor.setHidden(true);
                otherContractor.setValueId(null);
            }
        } else {
            otherContractor.setHidden(true);
            otherContractor.setValueId(null);
        }
        // Visibility and required state changed above, so the visible list is rebuilt before the
        // form is redrawn.
        graphicOverlay.updateVisibleControls();
        graphicOverlay.refreshForm();
    }

    /**
     * The map pin is required when the report has its own common layout. Otherwise it depends on
     * the heat map layout being in effect.
     */
    private void refreshReadOnlyState() {
        if (IncidentDataManager.getInstance().getCommonLayout(((BaseEntity) report).EntityId) != null) {
            updateMapPinRequirement(true);
        } else {
            HeatMapLayoutDetailEntity commonLayout = IncidentDataManager.getInstance().getHeatMapLayout(15L);
            if (commonLayout != null) {
                Date date = new Date();
                Date date1 = commonLayout.EffectiveDate;
                // The effective date must be strictly earlier than now; a missing date counts as
                // not yet in effect.
                if (date1 != null && date1.before(date)) {
                    updateMapPinRequirement(true);
                } else {
                    updateMapPinRequirement(false);
                }
            } else {
                updateMapPinRequirement(false);
            }
        }

    }

    /**
     * Deletes the witness or involved-employee entry behind the tapped form row, then rebuilds
     * that section. Positions outside the control list are ignored.
     */
    private void removeInvolvedRow(int pos) {
        ArrayList<Control> controls = graphicOverlay.getControls();
        if (pos >= 0 && pos < controls.size()) {
            Control control = controls.get(pos);
            // Row ids carry the list index after a four-character prefix
            if (control.getId().startsWith(ID_WITNESS_PREFIX)) {
                // Works only while ID_WITNESS_PREFIX stays four characters; a row id of "_wit2"
                // gives index 2.
                String id = control.getId().substring(4);
                try {
                    int witnessIndex = Integer.parseInt(id);
                    modified = true;
                    if (report.witnesses.size() > witnessIndex) {
                        report.witnesses.remove(witnessIndex);
                        refreshWitnessSection();
                        modified = true;
                        invalidateOptionsMenu();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (control.getId().startsWith("emp_")) {
                // "emp_" is also four characters, so "emp_0" gives index 0.
                String id = control.getId().substring(4);
                try {
                    int employeeIndex = Integer.parseInt(id);
                    modified = true;
                    if (report.employeesInvolved.size() > employeeIndex) {
                        report.employeesInvolved.remove(employeeIndex);
                        populateEmployeesInvolved();
                        modified = true;
                        invalidateOptionsMenu();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Disables every control in the section and then redraws the section once, not once per
     * control.
     */
    private void disableSection(String header) {
        for (Control control : graphicOverlay.getSection(header).controls) {
            control.setEnabled(false);
        }
        graphicOverlay.refreshSection(header);
    }

}
