/*
 * Runs the main incident report form for module 15. onViewCreated takes the report cached under
 * "incident_report_10", going through copyCachedReport with "incident_report_2" when that entry is
 * absent. It loads the raw JSON form, then calls loadEmployeePermissions, bindControls,
 * bindReportFields and populateForm in that order, because each step reads fields the earlier ones
 * set. onControlChanged copies each edit onto the report, sets the inherited modified flag and
 * refreshes the menu. Employee and witness rows get ids "emp_N" and "_witN", whose index suffix
 * drives taps, swipes and deletes. saveReport reads the controls back through saveFormValues,
 * validates, then either saves and returns to the summary or opens the next detail form.
 */
package app.incident;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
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
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.model.HeaderAction;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import incident.ui.IncidentDetailFragment;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentManager;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.ui.main.MainActivity;
import app.core.LocationManager;
import java.util.HashSet;
import java.util.Set;
import app.res2.DrawableRes;
import app.res2.MenuIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.core.DatabaseManager;
import app.core.SecureSettings;
import app.calendar.CalendarActionItemRepository;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.SignificanceLevelsLookupEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.data.iims.IMSEmployeeWorkDetailLookup;
import incident.ui.WitnessDetailScreen;
import app.util.TimeValue;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import incident.ui.IncidentVehicleDetailFragment;
import incident.ui.IncidentEnvironmentFragment;
import incident.ui.IncidentReportFragment2;
import android.os.Bundle;
import android.widget.Toast;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import app.core.AttachmentProvider;
import android.app.AlertDialog;
import android.database.Cursor;
import androidx.fragment.app.FragmentActivity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import java.text.DateFormat;
import app.res.Colors;
import app.res.Ids;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;
import swipe.SwipeItem;
import swipe.SwipeItemHolder;
import app.util.ControlTranslator;
import app.util.DensityUtils;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import android.content.IntentFilter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.quarivo.mobilepro.model.FormHolder;
import java.io.InputStream;




/**
 * Incident report form that fills the employees-involved and contractor sections from the loaded
 * report. It applies per-field view permissions, replacing hidden values with the no-view label.
 *
 * Form for an incident report in module 15. Control visibility and defaults follow module settings
 * and the report's incident types: Injury, Environment, Property and Vehicle.
 *
 * Incident app screen
 *
 * Fragment for the incident report form: validates the form fields, refreshes IMS assets,
 * confirms confidential incidents and controls the visibility of the CAPA, premises and
 * map pin controls.
 *
 * This maps each form control change onto the loaded IncidentReportEntity and tracks pending edits
 * in modified. It ends every change by refreshing the options menu.
 *
 * Screen for the main incident report form, built from a raw JSON form resource. It works on the
 * report cached under "incident_report_10" and writes edits back to that cache on pause and on
 * state save.
 */
public class IncidentReportFragment extends com.quarivo.mobilepro.ui.main.JsonFormFragment

{
    /**
     * Used only in onControlChanged, where it is compared with the parsed TIME_UNDETERMINDED value
     * as the Long 1000.
     */
    private static final Long ONE_SECOND_MS = 1000L;
    /**
     * Four characters long, the same length as "emp_", so removeInvolvedRow and the tap handler
     * can strip either prefix with substring(4) and parse the rest as a list index.
     * refreshWitnessSection builds row ids with the same literal "_wit".
     */
    private final String ID_WITNESS_PREFIX = "_wit";
    private final String FIELD_SEPARATOR = ": ";

    private UserEntity currentUser;
    /**
     * The report being edited. onViewCreated assigns the same object to incidentReport, so from
     * then on both fields refer to one entity, and a change made through either one is visible
     * through the other.
     */
    private IncidentReportEntity report;
    private IncidentEmployeeInvolvedEntity currentEmployee;
    /**
     * Set in onCreate from IncidentDataManager.getInstance(). The rest of the class mixes this
     * field with direct getInstance() calls.
     */
    private IncidentDataManager incidentManager;
    /**
     * populateForm sets this to "not yet saved, or CanUpdate". It gates the employee and witness
     * add buttons, swiping rows away and the Save item in the options menu. It stays false until
     * populateForm runs.
     */
    private boolean editable;
    /**
     * Raw list of IMSEmployeeWorkDetailLookup entries that updateOutsidePremisesField loads to
     * build the options of EMPLOYEE_WORK_DETAILS_OUTSIDE.
     */
    private ArrayList employeeWorkDetails;
    /**
     * Holds the view permission for the EMPLOYEE_TYPE field (see loadEmployeePermissions).
     * populateEmployeesInvolved uses it to replace each row's personnel type with the no-view
     * label.
     */
    private boolean attachmentsEnabled;
    /**
     * Written only through setIgnoreChanges. validateIncidentFields reads it when deciding whether
     * employee details must be completed.
     */
    private boolean actionSectionShown;
    /**
     * Swipe-to-delete helper built in setupRecyclerListeners. It is also the recycler's touch
     * listener, so its isOpen state decides whether a tap closes an open row or opens the row's
     * detail screen.
     */
    private AssetRepository approvalService;
    /**
     * onViewCreated sets this to true for reports that were already saved. While it is false, a
     * save on a tablet broadcasts the left pane count update.
     */
    private boolean countUpdateSent;
    /**
     * This group of view and edit flags is filled only by loadEmployeePermissions, from
     * report.CreatedBy. When the report or its CreatedBy is null, every flag keeps the default
     * false.
     */
    private boolean canEditEmployee;
    private boolean canEditDepartment;
    private boolean canEditJobTitle;
    private boolean canViewEmployee;
    private boolean canViewDepartment;
    private boolean canViewJobTitle;
    /**
     * Controls the witness add button in refreshWitnessSection. Through incidentManager.isEnabled
     * it also decides whether witness rows can be swiped away.
     */
    private boolean canEditWitnessDetails;
    private boolean canViewWitnessDetails;
    private boolean canEditIncident;
    private boolean canViewEmployeeId;
    /**
     * bindControls looks up the Control fields from here down by id, and populateForm reassigns
     * several of them to the controls returned by the update*Control helpers. Any code that reads
     * these fields must run after bindControls.
     */
    private Control workShiftControl;
    private Control timeWorkDayBeganControl;
    private Control reportedTimeControl;
    private Control dateReportedControl;
    private Control dateOfIncidentControl;
    private Control mshaControl;
    /**
     * Bound to POTENCIAL_SERIOUS_INCIDENT. It carries report.SeriousSeviority in both directions.
     */
    private Control departmentVehicleControl;
    private Control departmentInjuryControl;
    private Control incidentTimeControl;
    private Control timeUndeterminedControl;
    /**
     * Bound to the EMPLOYEE_WORK_DETAILS_OUTSIDE id, the same control that
     * updateOutsidePremisesField and onControlChanged show and hide by id.
     */
    private Control injuryDetailControl;
    private Control descriptionControl;
    /**
     * Bound to the WITNESS_IDENTIFIED control in bindControls. bindReportFields writes
     * report.MSHAYN into it.
     */
    private Control injuryControl;
    /**
     * Bound to INCIDENT_TYPES. populateForm sets it to the first id returned by
     * getIncidentTypeIds.
     */
    private Control environmentControl;
    private Control occurredDepartmentControl;
    private Control significanceControl;
    private Control capaControl;
    private Control actionItemTitleControl;
    private Control actionTakenControl;
    private Control ownersControl;
    private Control assignedByControl;
    private Control completionDateControl;
    /**
     * Bound to EMPLOYEE_INDIVISUAL_INVOLVED. This yes/no question is shown in place of the
     * employee section when the report's type ids include neither of the two ids populateForm
     * checks.
     */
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
    /**
     * Read from the "Envirnoment" argument by readIncidentTypeArguments. It selects the
     * highlighted environment icon and is passed on under the same key when saveReport opens the
     * vehicle form.
     */
    boolean environmentFlag;
    /**
     * True when a report with several types is opened with type "injury". showHeaderIcons then
     * shows every present type's icon as selected instead of following the per-type arguments.
     */
    boolean employeeFlag;
    /**
     * These three receive the witness first, last and middle name display settings in
     * populateForm. refreshWitnessSection reads the same settings again itself.
     */
    private Boolean propertyFlag;
    private Boolean environmentFlag2;
    private Boolean vehicleFlag;
    private Boolean departmentFlag;
    /**
     * Carries the asset answer from pause to resume. onPause stores 1001 when
     * WAS_ANY_ASSET_INVOLVED_INJURY reads YES and 1000 otherwise, and onResume treats 1001 as YES
     * when restoring that control and the asset list. It stays null until the first pause, so the
     * first resume leaves both alone.
     */
    private Long assetInvolvedValue;
    /**
     * String ids of the assets selected in imsInjuryAsset. refreshImsAssets refills it,
     * fillAssetOptions removes duplicates, and restoreSelectedValues may replace it with the list
     * picked on another screen.
     */
    private ArrayList<String> assetIdList = new ArrayList<>();
    /**
     * Assets without a lookup entry, collected by refreshImsAssets. They are offered as extra
     * options, and saveFormValues adds the selected ones to the report's asset list.
     */
    ArrayList<IMSAssetEntity> assetEntities = new ArrayList<>();
    /**
     * Set when the premises answer changes on an unsaved report. It stops the
     * setDefaultEmployerPremises call made on every resume from overwriting that answer with the
     * module default. deleteUnsaved clears it.
     */
    public boolean hasUnsavedChanges = false;
    // Set by the screens that open this form; the form starts without changes.
    public boolean initialModified = false;
    /**
     * Scratch list of the Long codes INJURY_SIGNATURE and SIGNIFICANCE_ATTACHMENT. computeCanView
     * clears it, and resolveInjuryChoice fills it, removes duplicates and decides from its size.
     */
    private ArrayList attachmentList = new ArrayList();
    /**
     * populateForm stores IncidentDataManager.isNonUsLocation() here.
     */
    private Boolean hasPendingChange;

    /**
     * Public no-argument constructor, which the Android framework needs in order to recreate the
     * fragment after a configuration change or process restart.
     */
    public IncidentReportFragment() {

    }
    /**
     * Opens the multi-select picker when another component broadcasts the dropdown action. It is
     * registered in onResume and unregistered in onPause, so it only acts while this form is in
     * front.
     */
    private final BroadcastReceiver dropdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter used in onResume already limits deliveries to this action; this
            // case-insensitive check repeats that test.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                String dropdown = intent.getStringExtra("Dropdown");
                // Only the extra value "Dropdown" is handled. Any other value leaves the switch
                // without effect.
                switch (dropdown) {
                    case "Dropdown":
                        FilterFragment multiSelectDropDownFragment = new FilterFragment();
                        ArrayList dropdownPickerList = new ArrayList<>();
                        // The options come from the "GetOptions" parcelable extra and replace the
                        // empty list created just before.
                        dropdownPickerList = intent.getParcelableArrayListExtra("GetOptions");
                        multiSelectDropDownFragment.enableBackArrow = true;
                        // The picker receives the originating control id, the already selected ids
                        // and the hint text, all taken from the broadcast extras.
                        multiSelectDropDownFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        multiSelectDropDownFragment.setAllItems(dropdownPickerList);
                        multiSelectDropDownFragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        multiSelectDropDownFragment.setScreenTitle(intent.getStringExtra("hint"));

                        // Tablets open the picker with replaceFragmentWithToolbar and phones with
                        // replaceFragment. Both use the same tag and add the picker to the back
                        // stack.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(multiSelectDropDownFragment, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            replaceFragment(multiSelectDropDownFragment, "com.quarivo.app.multiselectpicker", true);
                        }


                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };
    /**
     * Refreshes the options menu when the module notification settings change. It is registered
     * and unregistered through the settingsReceiver alias.
     */
    private final BroadcastReceiver notificationSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                IncidentReportFragment.this.invalidateOptionsMenu();
            }
        }
    };
    ImageView savedIcon;
    /**
     * Filled from the "Property" argument. It picks the selected property icon in showHeaderIcons
     * and is forwarded as "Property" to each detail form that saveReport opens.
     */
    boolean hasSignature = false;
    /**
     * The activity's support action bar, which showHeaderIcons gives a centred custom title view.
     */
    ActionBar dialog;
    ImageView injuryIcon;
    ImageView environmentIcon;
    ImageView propertyIcon;
    ImageView propertyImage;
    /**
     * Filled from the "Vehicle" argument. It selects the highlighted vehicle icon in
     * showHeaderIcons.
     */
    boolean hasVehiclePhoto;
    /**
     * True when a report with several types is opened with type "report". showHeaderIcons then
     * puts the incident id into the title text view, which stays hidden.
     */
    boolean hasInjuryPhoto;
    boolean hasPropertyPhoto;


    /**
     * Decides whether the INCIDENT_OCCURRED_EMPLOYER_PERMISES question shows, based on per-type
     * module settings. When it is hidden, this method also hides the address block and sets the
     * department from the type settings; when it is visible, it hands the department decision to
     * updatePremisesDeptVisibility. Called once from populateForm.
     */
    private void refreshPremisesFields() {
        // True when getIncidentTypeIds returns more than one id. Only then can either premises
        // setting keep the question visible on a report that includes a vehicle.
        boolean premisesVisible = IncidentDataManager.getInstance().getIncidentTypeIds(report).size() > 1;
        if (AppUtils.isTrue(report.Injury) || AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment)) {
            // Injury, property and environment reports follow the WRAIMS premises setting, which
            // defaults to shown.
            premisesControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_ON_EMPLOYERS_PREMISES", 15L, true));
        }
        if (AppUtils.isTrue(report.Vehicle)) {
            // A vehicle report overrides the previous result with the VAMS setting alone.
            premisesControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentOccurredOnEmployerPremisesYN", 15L, true));
        }
        // With several types including a vehicle, the question shows if either setting is on.
        // Example: Injury plus Vehicle with WRAIMS on and VAMS off: the first check shows the
        // question, the vehicle check hides it, and this check shows it again.
        if (premisesVisible && AppUtils.isTrue(report.Vehicle)) {
            boolean vamsOnEmployerPremises = ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentOccurredOnEmployerPremisesYN", 15L, true);
            boolean wraimsOnEmployerPremises = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_ON_EMPLOYERS_PREMISES", 15L, true);
            premisesControl.setHidden(!(vamsOnEmployerPremises || wraimsOnEmployerPremises));
        }
        // With the question hidden there is no premises answer to follow, so all six address
        // fields are hidden and the type settings below decide the department.
        if (premisesControl.getHidden()) {
            incidentAddressControl.setHidden(true);
            cityControl.setHidden(true);
            countyControl.setHidden(true);
            countryControl.setHidden(true);
            premisesStateControl.setHidden(true);
            postalCodeControl.setHidden(true);
            // Each flag is true only when its type is on the report and that type's premises
            // department setting is on (default true). The department stays visible if any of the
            // four flags is true.
            boolean wraimsDepartment = AppUtils.isTrue(report.Injury) ? ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", Long.valueOf(15L), true) : false;
            boolean vamsDepartment = AppUtils.isTrue(report.Vehicle) ? ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentPremisesDeptYN", Long.valueOf(15L), true) : false;
            boolean audamsDepartment = AppUtils.isTrue(report.Property) ? ModuleSyncManager.getInstance().getBooleanSetting("PDIncidentPremisesDeptYN", Long.valueOf(15L), true) : false;
            boolean eiamsDepartment = AppUtils.isTrue(report.Environment) ? ModuleSyncManager.getInstance().getBooleanSetting("EnvIncidentPremisesDeptYN", Long.valueOf(15L), true) : false;
            departmentInjuryControl.setHidden(!(wraimsDepartment || vamsDepartment || audamsDepartment || eiamsDepartment));
            // Clears the stored department so that a hidden DEPARTMENT_INJURY control doesn't keep
            // a value.
            if (departmentInjuryControl.getHidden()) {
                ArrayList<String> deptControlId = new ArrayList<>();
                deptControlId.add("DEPARTMENT_INJURY");
                IncidentDataManager.getInstance().clearControlValues(deptControlId, adapter);
            }
        } else {
            // With the question visible, the department follows the premises answer.
            updatePremisesDeptVisibility();
        }
    }



    /**
     * Shows OTHER_CONTRACTOR only while CONTRACTOR_NAME is visible and the chosen contractor's
     * lookup has DisplayOtherYN true; the field's requirement then follows
     * ContractorNameMandatoryYN. Called after contractor changes and on each populate and resume.
     */
    private void updateOtherContractorField(IncidentReportEntity incidentReportEntity, Long aLong) {
        boolean mandatory = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameMandatoryYN", Long.valueOf(15L), false);
        Control contractorName = adapter.findControl("CONTRACTOR_NAME");
        Control otherContractor = adapter.findControl("OTHER_CONTRACTOR");
        // The field is cleared and made optional first, so every branch starts from an empty
        // field. Only the DisplayOtherYN branch makes it visible, possibly required, and refills
        // it from OtherContractorName.
        IncidentDataManager.getInstance().clearControl(otherContractor);
        otherContractor.setRequired(false);
        if (contractorName != null && !contractorName.getHidden()) {
            // A null or zero contractor id counts as no contractor and hides the field.
            if (aLong != null && aLong != 0) {
                try {
                    IMSEmployeeContractorLookupEntity contractorEntity = IncidentDataManager.getInstance().getContractorLookup(Long.valueOf(aLong));
                    if (contractorEntity != null && contractorEntity.DisplayOtherYN != null && contractorEntity.DisplayOtherYN) {
                        otherContractor.setHidden(false);
                        otherContractor.setRequired(mandatory);
                        if (incidentReportEntity != null && incidentReportEntity.OtherContractorName != null) {
                            setStringValue(otherContractor, incidentReportEntity.OtherContractorName);
                        }
                    } else {
                        otherContractor.setHidden(true);
                        otherContractor.setValueId(null);
                    }
                } catch (NumberFormatException ignored) {
                    // A NumberFormatException from the lookup is handled like an unknown
                    // contractor: the field is hidden and emptied.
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
        adapter.rebuildItems();
        adapter.rebuildItems();
    }

    /**
     * Shows mapPinId when the report already has a saved common layout, or when the active heat
     * map layout for module 15 has an EffectiveDate before now; otherwise hides it. Only
     * updateHeatMap calls this, after it has already shown the pin.
     */
    private void refreshReadOnlyState() {
        if (IncidentDataManager.getInstance().getCommonLayout(((BaseEntity) report).EntityId) != null) {
            updateMapPinRequirement(true);
        } else {
            HeatMapLayoutDetailEntity commonLayout = IncidentDataManager.getInstance().findActiveHeatMapLayout(15L);
            if (commonLayout != null) {
                Date date = new Date();
                Date date1 = commonLayout.EffectiveDate;
                // A layout without an effective date, or one that takes effect later, hides the
                // pin.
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
     * Deletes the employee or witness behind a swiped row. The position indexes the adapter's flat
     * control list, and the row id's suffix after the four-character prefix is the index into the
     * report's list.
     */
    private void removeInvolvedRow(int pos) {
        ArrayList<Control> controls = adapter.getControlsList();
        if (pos >= 0 && pos < controls.size()) {
            Control control = controls.get(pos);
            // Row ids carry the list index after a four-character prefix
            if (control.getId().startsWith(ID_WITNESS_PREFIX)) {
                String id = control.getId().substring(4);
                try {
                    // Example: "_wit2" gives index 2. That witness is removed and
                    // refreshWitnessSection rebuilds the rows, so the ids of the witnesses after
                    // it shift down by one.
                    int witnessIndex = Integer.parseInt(id);
                    // modified is set before the bounds check, so an index past the end of the
                    // list still marks the form as changed while removing nothing.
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
                String id = control.getId().substring(4);
                try {
                    // Example: "emp_0" gives index 0. After the removal, populateEmployeesInvolved
                    // renumbers the remaining rows starting from "emp_0".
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
     * Disables every control of the named section and rebuilds the list. populateForm uses it to
     * lock four sections when the report may not be edited.
     */
    private void disableSection(String header) {
        for (Control control : adapter.findSection(header).controls) {
            control.setEnabled(false);
        }
        adapter.rebuildItems();
    }



    /**
     * Rebuilds the "emp_N" rows of SECTION_EMPLOYEE_INVOLVED from report.employeesInvolved and
     * decides whether the section header offers an add button. It fills each row's texts with view
     * permission masking. Runs on every resume, after an employee is deleted, and when the
     * involvement answer becomes 1001.
     */
    private void populateEmployeesInvolved() {
        Section sectionControl = adapter.findSection("SECTION_EMPLOYEE_INVOLVED");
        // Forms without this section skip the whole rebuild.
        if(sectionControl == null){
            return;
        }

        LabelManager labelManager = LabelManager.getInstance();

        String yesLabel = labelManager.getLabel("lblYes", 9);
        String noLabel = labelManager.getLabel("lblNo", 9);

        IncidentDataManager im = IncidentDataManager.getInstance();

        ArrayList<String> customSections = new ArrayList<>();
        ArrayList<String> hiddenSections = new ArrayList<>();

        // Rows from the previous call are removed first, so repeated calls don't pile up duplicate
        // rows.
        Iterator<Control> controlIterator = sectionControl.controls.iterator();
        while(controlIterator.hasNext()){
            Control control = controlIterator.next();
            if(control.getId().startsWith("emp_")){
                controlIterator.remove();
            }
        }

        // Employees without a ReportEntityId are removed from the report's own list, not just
        // hidden, so they are also gone when the report is saved.
        ListIterator<IncidentEmployeeInvolvedEntity> employeesInvolvedIterator = report.employeesInvolved.listIterator();
        while(employeesInvolvedIterator.hasNext()){
            IncidentEmployeeInvolvedEntity entity = employeesInvolvedIterator.next();
            if(entity.ReportEntityId == null || "".equals(entity.ReportEntityId)){
                employeesInvolvedIterator.remove();
            }
        }


        // Without this permission an injury report may hold at most one employee. Example: an
        // injury report with no permission and one employee sets canAddMore to false, and the add
        // button disappears.
        Boolean canAdd = SecurityProvider.getInstance().hasPermission(151099L, 15L, 123L);
        boolean canAddMore = editable;

        if(canAddMore && !canAdd){
            canAddMore = !(AppUtils.isTrue(report.Injury) && report.employeesInvolved.size() > 0);
        }
        if(canAddMore){
            // The same one-employee limit applies when canViewReports is false, even if the
            // permission above was granted.
            if(!IncidentDataManager.getInstance().canViewReports()){
                canAddMore = !(AppUtils.isTrue(report.Injury) && report.employeesInvolved.size() > 0);
            }
        }
        // Reports without an injury but with an environment, property or vehicle type lose the add
        // button at exactly one employee. Example: a property-only report with no employees shows
        // the button; with one employee it doesn't.
        if(canAddMore && !AppUtils.isTrue(report.Injury)){
            if(AppUtils.isTrue(report.Environment) || AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Vehicle)){
                canAddMore = !(report.employeesInvolved.size() == 1);
            }
        }

        if(canAddMore){
            HeaderAction headerAction = new HeaderAction();
            headerAction.addButton = "+" + labelManager.getLabel("lblAdd", 15);
            sectionControl.headerAction = headerAction;
        }else{
            sectionControl.headerAction = null;
        }

        // Locking overrides the rules above. There is no add button for a locked incident without
        // report permission, for a form that isn't editable, or for a saved report with detail
        // status 1000 and no complete-edit right. populateForm locks its sections on the same
        // condition.
        if((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(report.EntityId))
            || !editable
             || ( report.Saved && !IncidentDataManager.getInstance().canEditComplete(report.EntityId) && report.DetailReportStatus == 1000L)){
            sectionControl.headerAction = null;
        }


        if(report.employeesInvolved.size() > 0) {
            int index = 0;

            for (IncidentEmployeeInvolvedEntity employeeInvolved : report.employeesInvolved) {

                IncidentInjuryEntity injuryEntity;

                // Each row shows the employee's first injury entity. When the employee has none, a
                // new one is created, filled from values another screen left in ObjectCache, and
                // attached to the employee so that both the row and a later save use it.
                if(employeeInvolved.injuryEntities.size() > 0) {
                    injuryEntity = employeeInvolved.injuryEntities.get(0);
                }else {
                    injuryEntity = IncidentDataManager.getInstance().createInjury();

                    if (ObjectCache.getInstance().contains("nature_id"))
                        injuryEntity.NatureID = (Long) ObjectCache.getInstance().get("nature_id");

                    if (ObjectCache.getInstance().contains("cause_of_injury"))
                        injuryEntity.CauseID = (Long) ObjectCache.getInstance().get("cause_of_injury");

                    if (ObjectCache.getInstance().contains("injured_body_parts_details"))
                        injuryEntity.bodyParts = (ArrayList<IMSBodyPartsEntity>) ObjectCache.getInstance().get("injured_body_parts_details");



                    if (ObjectCache.getInstance().contains("nature_others"))
                        injuryEntity.NatureOther = (String) ObjectCache.getInstance().get("nature_others");

                    if (ObjectCache.getInstance().contains("cause_of_injury_others"))
                        injuryEntity.CauseOther = (String) ObjectCache.getInstance().get("cause_of_injury_others");


                    if (ObjectCache.getInstance().contains("injured_body_parts_others"))
                        injuryEntity.BodyPartOther = (String) ObjectCache.getInstance().get("injured_body_parts_others");

                    // On reports with a vehicle, property or environment type, the three yes/no
                    // answers of a new injury are cleared.
                    if (AppUtils.isTrue(report.Vehicle) || AppUtils.isTrue(report.Property) ||
                            AppUtils.isTrue(report.Environment) ) {
                        injuryEntity.ClaimWorkRelatedYN = null;
                        injuryEntity.EmployeeLastWorkedYN = null;
                        injuryEntity.EmployeeLoseTimeWorkYN = null;
                    }
                    employeeInvolved.injuryEntities.add(injuryEntity);
                }

                // From the second employee on, the cached injury values are removed after that
                // employee's injury was built. New injuries of the first two employees can
                // therefore take the cached values, and those of later employees cannot.
                if(index > 0){
                    ObjectCache.getInstance().remove("nature_id");
                    ObjectCache.getInstance().remove("nature_others");

                    ObjectCache.getInstance().remove("injured_body_parts");
                    ObjectCache.getInstance().remove("injured_body_parts_others");
                    ObjectCache.getInstance().remove("injured_body_parts_details");


                    ObjectCache.getInstance().remove("cause_of_injury");
                    ObjectCache.getInstance().remove("cause_of_injury_others");


                }

                String customKey = "EMPLOYEE_INVOLVED";
                // The tap handler and removeInvolvedRow parse the row id ("emp_" plus the list
                // index) back into the index.
                Control empControl = addControlToSection(customKey, "emp_" + index, "SECTION_EMPLOYEE_INVOLVED");


                EmployeeEntityByLocation empLocation = im.getEmployeeByLocationId(employeeInvolved.EmployeeInvolved);
                // Every value the viewer may not see is replaced with this label.
                String noView = LabelManager.getInstance().getLabel("lblNoViewPermission", 15);
                String employeeName = null;
                // Injury reports format the name through buildEmployeeName. Other reports build it
                // here from the location record or from the typed name fields.
                if(report.Injury) {
                    employeeName = im.buildEmployeeName(employeeInvolved, im.getEmployeeByLocationId(employeeInvolved.EmployeeInvolved), canViewEmployee, canViewEmployeeId);
                }else {

                    if (empLocation == null) {
                        // Without a location record, a name is built only for personnel types 1002
                        // and 1003 that have no EmployeeID. In every other case the name stays
                        // null and the name line is hidden below.
                        if(employeeInvolved.PersonnelTypeID == 1002L || employeeInvolved.PersonnelTypeID == 1003) {
                            if(employeeInvolved.EmployeeID == null || TextUtils.isEmpty(employeeInvolved.EmployeeID)) {
                                // Missing name parts become empty strings, so first name "Ann" and
                                // last name "Lee" without a middle name give "Ann  Lee" with two
                                // spaces. When the viewer may not see the employee, the whole name
                                // is the no-view label.
                                employeeName = String.format("%s",  (incidentManager.isEnabled(canViewEmployee, report.CreatedBy)? (employeeInvolved.FirstName == null ? "" : employeeInvolved.FirstName) + " " + (employeeInvolved.MiddleName == null ? "" : employeeInvolved.MiddleName) + " " + (employeeInvolved.LastName == null ? "" : employeeInvolved.LastName) :noView));
                                if (employeeName.equalsIgnoreCase(String.format("%s",noView))) {
                                    employeeName = noView;
                                }
                            }
                        }
                    }else {
                        // Formats "description-employee id" and masks each half separately. When
                        // both halves are masked, the result "label-label" collapses to a single
                        // no-view label.
                        employeeName =  String.format("%s-%s", (incidentManager.isEnabled(canViewEmployee, report.CreatedBy)? empLocation.Description:noView), (incidentManager.isEnabled(canViewEmployeeId, report.CreatedBy)? empLocation.EmployeeID:noView));
                        if (employeeName.equalsIgnoreCase(String.format("%s-%s",noView,noView))) {
                            employeeName = noView;
                        }
                    }
                }



                // A null or blank name hides the EMPLOYEE_NAME line instead of showing an empty
                // value.
                if(employeeName == null || TextUtils.isEmpty(employeeName.trim())) {
                    empControl.setVisibility("EMPLOYEE_NAME", false);
                }else {
                    empControl.setValue("EMPLOYEE_NAME", employeeName);
                }


                // The personnel type description is masked by the EMPLOYEE_TYPE view permission
                // held in attachmentsEnabled, checked against the employee's own CreatedBy. An
                // empty description leaves the row value untouched.
                String personnelType = im.getLookupDescription(employeeInvolved.PersonnelTypeID, IMSLookupEntity.IMS_LOOKUP_PERSONNEL_TYPES);
                if(personnelType != null && (!personnelType.isEmpty())) {
                    personnelType = incidentManager.isEnabled(attachmentsEnabled, employeeInvolved.CreatedBy) ? personnelType: noView;
                    empControl.setValue("PERSONNEL_TYPE_VALUE", personnelType);
                }

                // On reports with a property or environment type, the title value set in this
                // branch is blanked.
                boolean linkJobTitle = AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment);
                String title = employeeInvolved.Title;
                if(title != null && !title.isEmpty()){
                    title  = incidentManager.isEnabled(canViewJobTitle, employeeInvolved.CreatedBy) ? employeeInvolved.Title:noView;
                    if(linkJobTitle){
                        title = null;
                    }
                    empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", title);
                }else{
                    empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", null);
                }

                // True when the report combines Injury or Vehicle with Property or Environment.
                // Example: Injury plus Property gives true; Injury alone gives false, and the job
                // title line then follows the settings below.
                boolean showJobTitle = (AppUtils.isTrue(report.Injury) || AppUtils.isTrue(report.Vehicle)) && (AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment));

                if(showJobTitle) {
                    empControl.setVisibility("OCCUPATION_JOB_TITLE", showJobTitle);
                    if(employeeInvolved.Title != null && !employeeInvolved.Title.isEmpty()){
                        empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", (incidentManager.isEnabled(canViewJobTitle, employeeInvolved.CreatedBy)) ? employeeInvolved.Title : noView);
                    }else if(empLocation != null && empLocation.JobTitle != null){
                        employeeInvolved.Title = empLocation.JobTitle;
                        empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", empLocation.JobTitle);
                    }
                }else {
                    // Vehicle reports follow the job title setting. Injury-only reports show the
                    // line unless isJobTitleRequired is true, and other reports show it unless
                    // linkJobTitle is set.
                    if(AppUtils.isTrue(report.Vehicle)){
                        boolean isVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true);
                        empControl.setVisibility("OCCUPATION_JOB_TITLE", isVisible);
                    }else if(AppUtils.isTrue(report.Injury)){
                        empControl.setVisibility("OCCUPATION_JOB_TITLE", !im.isJobTitleRequired());
                    }else {
                        empControl.setVisibility("OCCUPATION_JOB_TITLE", !linkJobTitle);
                    }

                }
                // supervisor


                EmployeeEntityByLocation supervisor = im.getEmployeeByLocationId(employeeInvolved.SupervisorID);

                // Department, supervisor, nature, cause and treated-offsite values are filled only
                // for injury reports; other reports hide them in the else branch.
                boolean needAct = AppUtils.isTrue(report.Injury);

                if(needAct) {
                    String dpt = im.getDepartmentHierarchy2(employeeInvolved.EmpDepartmentID);
                    // When no department path is stored, a location record exists and showJobTitle
                    // is true, the record's department, hire date and gender are copied into the
                    // employee entity.
                    if( dpt == null || dpt.isEmpty()){

                        if(empLocation != null && showJobTitle){
                            if(empLocation.EmpDeptID != null ) {
                                employeeInvolved.EmpDepartmentID = empLocation.EmpDeptID;

                                dpt = im.getDepartmentHierarchy2(empLocation.EmpDeptID);
                                empControl.setValue("DEPARTMENT_VALUE", dpt);
                            }else
                                empControl.setValue("DEPARTMENT_VALUE", null);

                            if(empLocation.HireDate != null){
                                employeeInvolved.HireDate = empLocation.HireDate;
                            }
                            if(empLocation.Gender != null){
                                employeeInvolved.Gender = empLocation.Gender;
                            }
                        }else {
                            empControl.setValue("DEPARTMENT_VALUE", null);

                        }
                    }else {
                        empControl.setValue("DEPARTMENT_VALUE", (incidentManager.isEnabled(canViewDepartment, employeeInvolved.CreatedBy)) ? dpt : noView);
                    }

                    // A supervisor found by location id shows its description, masked by the
                    // EMPLOYEE_SUPERVISOR view permission. The employee's SupervisorID is reset to
                    // the record's Id, and the record's supervisor email is copied when present.
                    if( supervisor != null){
                        if(supervisor.Description != null && !supervisor.Description.isEmpty()) {
                            String supervisorName = incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy) ? supervisor.Description : noView;
                            employeeInvolved.SupervisorID = supervisor.Id;
                            empControl.setValue("SUPERVISOR_VALUE", supervisorName);
                        }
                        if (supervisor.SupervisorEmailID != null && !supervisor.SupervisorEmailID.isEmpty()) {
                            employeeInvolved.SupervisorEmailID = supervisor.SupervisorEmailID;
                        }
                    }else if(employeeInvolved.SupervisorID != null) {
                        if(!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")){
                            String supervisorName = incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy) ? employeeInvolved.SupervisorName : noView;

                            if(employeeInvolved.SupervisorName == null){
                                supervisorName = null;
                            }
                            empControl.setValue("SUPERVISOR_VALUE", supervisorName);
                        }
                    }else {
                        empControl.setValue("SUPERVISOR_VALUE", null);
                    }

                    // Lookups flagged DisplayOtherYN show the free text typed for "other" instead
                    // of the lookup description, and a missing lookup shows an empty value. The
                    // cause lookup below follows the same rule.
                    NatureLookupEntity natureLookup = IncidentDataManager.getInstance().getNatureLookup(injuryEntity.NatureID);
                    String natureValue = "";
                    if(natureLookup != null){
                        if( natureLookup.DisplayOtherYN != null && natureLookup.DisplayOtherYN)
                            natureValue = injuryEntity.NatureOther;
                        else
                            natureValue = natureLookup.Description;
                    }

                    empControl.setValue("NATURE_OF_INJURY_VALUE", natureValue);

                    InjuryCauseEntity causeEntity = IncidentDataManager.getInstance().getInjuryCause(injuryEntity.CauseID);

                    String causeValue = "";
                    if(causeEntity != null){
                        if( causeEntity.DisplayOtherYN != null && causeEntity.DisplayOtherYN)
                            causeValue = injuryEntity.CauseOther;
                        else
                            causeValue = causeEntity.Description;
                    }

                    empControl.setValue("CASE_OF_ILLNESS_INJURY_VALUE", causeValue);

                    // When this setting is off, the treated-offsite value shows the not-applicable
                    // label instead of yes or no.
                    boolean showSupervisor = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_EMERGENCY_SERVICE_CONTACTED", 15L, true);

                    if(showSupervisor){
                        empControl.setValue("TREATED_OFFSITE_VALUE", AppUtils.isTrue(injuryEntity.EmpTreatedOffSiteYN)?yesLabel:noLabel);
                    }else{
                        empControl.setValue("TREATED_OFFSITE_VALUE", LabelManager.getInstance().getLabel("lblNotApplicable",21));
                    }
                }else {
                    empControl.setVisibility("DEPARTMENT_VALUE", false);
                    empControl.setVisibility("SUPERVISOR_VALUE", false);
                    empControl.setVisibility("NATURE_OF_INJURY_VALUE", false);
                    empControl.setVisibility("CASE_OF_ILLNESS_INJURY_VALUE", false);
                    empControl.setVisibility("TREATED_OFFSITE_VALUE", false);

                }


                // Personnel data privacy hides the name, job title and supervisor lines, whatever
                // was set above.
                if(incidentManager.isPersonnelDataPrivacy()){

                    /* Privacy settings section Start */

                    empControl.setVisibility("OCCUPATION_JOB_TITLE_VALUE", false);
                    empControl.setVisibility("EMPLOYEE_NAME", false);
                    empControl.setVisibility("OCCUPATION_JOB_TITLE", false);

                    empControl.setVisibility("SUPERVISOR_VALUE", false);
                    empControl.setVisibility("SUPERVISOR_LABEL", false);
                    /* Privacy settings section End */
                }

                // Body part names are joined with ", ". Example: "Hand" and "Wrist" give "Hand,
                // Wrist, ", and removing the last two characters leaves "Hand, Wrist". An empty
                // list stays empty.
                if(AppUtils.isTrue(report.Injury)) {
                    StringBuilder bodyPartsValue = new StringBuilder();

                    for (IMSBodyPartsEntity bodyParts : injuryEntity.bodyParts) {

                        IMSBodyPartsLookupEntity bodyPartsLookupEntity = im.getBodyPart(bodyParts.Id);

                        if (bodyPartsLookupEntity != null) {
                            if (bodyPartsLookupEntity.DisplayOtherYN)
                                bodyPartsValue.append(injuryEntity.BodyPartOther);
                            else
                                bodyPartsValue.append(bodyPartsLookupEntity.Description);
                        }
                        // The separator is appended for every entry, including one whose lookup is
                        // missing.
                        bodyPartsValue.append(", ");
                    }
                    if (bodyPartsValue.length() > 1) {
                        bodyPartsValue.delete(bodyPartsValue.length() - 2, bodyPartsValue.length());
                    }

                    empControl.setValue("INJURED_BODY_PARTS_VALUE", bodyPartsValue.toString());
                }else {

                    empControl.setVisibility("INJURED_BODY_PARTS_VALUE", false);

                }

                empControl.setValue("PERSONNEL_TYPE_LABEL", labelManager.getLabel("lblPersonnelType", 15) + ": ");
                empControl.setValue("OCCUPATION_JOB_TITLE_LABEL", labelManager.getLabel("lblOccupationJobTitle", 15) + ": ");

                if(AppUtils.isTrue(report.Injury)) {

                    empControl.setValue("DEPARTMENT_LABEL", labelManager.getLabel("lblDepartment", 15) + ": ");
                    empControl.setValue("NATURE_OF_INJURY_LABEL", labelManager.getLabel("lblNatureofIllnessInjury", 15) + ": ");
                    empControl.setValue("CASE_OF_ILLNESS_INJURY_LABEL", labelManager.getLabel("lblCauseofIllnessInjury", 15) + ": ");
                    empControl.setValue("INJURED_BODY_PARTS_LABEL", labelManager.getLabel("lblInjuredBodyParts", 15) + ": ");
                    empControl.setValue("TREATED_OFFSITE_LABEL", labelManager.getLabel("lblTreatedOffsite", 15) + ": ");

                }else {
                    empControl.setVisibility("DEPARTMENT_LABEL", false);
                    empControl.setVisibility("NATURE_OF_INJURY_LABEL", false);
                    empControl.setVisibility("CASE_OF_ILLNESS_INJURY_LABEL", false);
                    empControl.setVisibility("INJURED_BODY_PARTS_LABEL", false);
                    empControl.setVisibility("TREATED_OFFSITE_LABEL", false);
                }

                // Injury reports at US locations set the supervisor value and label again. At
                // non-US locations, WRAIMS_Supervisor_Name_Display_YN may hide the whole
                // supervisor line instead.
                if(AppUtils.isTrue(report.Injury)) {
                    if (!im.isNonUsLocation()) {
                        // supervisor
                        if (supervisor != null) {
                            if (supervisor.Description != null && !supervisor.Description.isEmpty()) {
                                empControl.setValue("SUPERVISOR_VALUE", (incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy)) ? supervisor.Description : noView);
                            }
                        }else if(employeeInvolved.SupervisorID != null) {
                            if(!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")){
                                String supervisorName = incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy) ? employeeInvolved.SupervisorName : noView;
                                if(employeeInvolved.SupervisorName == null){
                                    supervisorName = null;
                                }
                                empControl.setValue("SUPERVISOR_VALUE", supervisorName);
                            }
                        }else {
                            empControl.setValue("SUPERVISOR_VALUE", null);
                        }

                        empControl.setValue("SUPERVISOR_LABEL", labelManager.getLabel("lblSupervisor", 15) + ": ");
                    }else {
                        boolean isVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", 15L, true);
                        if(!isVisible){
                            empControl.setVisibility("SUPERVISOR", false);
                        }
                    }
                }else {
                    empControl.setVisibility("SUPERVISOR", false);
                }

                adapter.notifyDataSetChanged();

                index++;
            }
            // setNoRecordsLabels fills the "summary_text_heading_employee" header with the
            // no-records text. The header is shown only when the section has no rows and hidden
            // otherwise.
            hiddenSections.add("summary_text_heading_employee");
        } else {
            customSections.add("summary_text_heading_employee");
        }

        adapter.showControls(customSections);
        adapter.hideControls(hiddenSections);

        adapter.notifyDataSetChanged();

    }





/**
 * Shows the contractor name, details and trained fields only when IS_CONTRACTOR_INVOLVED is
 * visible and the passed answer is 1000, and fills them from the report; every other case hides
 * all three. It first recomputes the question's requirement and visibility from the report's
 * types.
 */
private void bindContractorSection(Long isContractorInvolvedValue, IncidentReportEntity report){
    ModuleSyncManager moduleSyncManager = ModuleSyncManager.getInstance();
    // With this setting on, a report that has no contractor yet is given the first contractor
    // lookup entry.
    boolean defaultFirstName = moduleSyncManager.getBooleanSetting("ContractorNameOtherListDefault", 15L, false);
    boolean contractorNameMandatory = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameMandatoryYN", 15L, false);
    // Get Contractor Involved Controls...
    updateContractorRequired(report);
    // Must run before the question's hidden flag is read below, because it recomputes that flag
    // from the report's incident types.
    updateContractorInvolved(report);
    ArrayList<String> showSections = new ArrayList<>();
    ArrayList<String> hideSections = new ArrayList<>();
    Control contractorName = adapter.findControl("CONTRACTOR_NAME");
    Control contractorDetails = adapter.findControl("CONTRACTOR_DETAILS");
    Control contractorTrained = adapter.findControl("COTRACTOR_COMPANY_NAME");

    Control contractorInvolved = adapter.findControl("IS_CONTRACTOR_INVOLVED");

    // The passed answer is used rather than report.ContractorInvolvedYN. onControlChanged stores
    // the new answer just before calling this method, so on that path both values agree.
    if(contractorInvolved == null || contractorInvolved.getHidden() || isContractorInvolvedValue == null || isContractorInvolvedValue != 1000L){
        // A missing contractor control throws here. The exception is printed, and any ids already
        // added are still hidden.
        try {
            hideSections.add(contractorName.getId());
            hideSections.add(contractorDetails.getId());
            hideSections.add(contractorTrained.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }else {

        if (contractorName != null) {
            contractorName.setRequired(contractorNameMandatory);
            showSections.add(contractorName.getId());
            if(report != null) {
                if (defaultFirstName) {
                    // A null or zero ContractorID counts as unset.
                    if (report.ContractorID == null || report.ContractorID == 0) {
                        IMSEmployeeContractorLookupEntity contractorLookupEntity = IncidentDataManager.getInstance().getFirstContractorLookup();
                        if (contractorLookupEntity != null && contractorLookupEntity.Id != null) {
                            report.ContractorID = contractorLookupEntity.Id;
                        }
                    }
                }

                // For a saved report whose contractor is not among the control's lookup options,
                // an option is added from the stored id and name so the saved choice still
                // displays.
                if(report.ContractorID != null && report.Saved ) {
                    if(!IncidentDataManager.getInstance().hasContractorLookup(contractorName, report.ContractorID)) {
                        setStringValue(contractorName,"");
                        IncidentDataManager.getInstance().addOption(contractorName, report.ContractorID, report.ContractorName);
                        adapter.notifyControlChanged(contractorName.getId());
                    } else {
                        setLongValue(contractorName, report.ContractorID != null ? report.ContractorID : 0L);
                    }
                } else {
                    setLongValue(contractorName, report.ContractorID != null ? report.ContractorID : 0L);
                }

            }

        }
        if (contractorDetails != null){
            showSections.add(contractorDetails.getId());
            // Missing report details fall back to an empty string, and a missing trained answer
            // falls back to 0.
            updateStringControl(contractorDetails.getId(), report != null && report.ContractorDetails != null ? report.ContractorDetails : "");
        }
        if (contractorTrained != null){
            showSections.add(contractorTrained.getId());
            updateLongControl(contractorTrained.getId(), report != null && report.ContractorTrainedYN != null ? report.ContractorTrainedYN : 0L);
        }
    }
    adapter.showControls(showSections);
    adapter.hideControls(hideSections);
    adapter.rebuildItems();
    adapter.notifyDataSetChanged();

}






    /**
     * Sends the local broadcast that sets the main activity's toolbar title, with bottom_bar
     * false. A null title is sent as an empty string.
     */
    private void sendToolbarUpdate(String value) {
        if (null == value) {
            value = "";
        }
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", value);
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Reads the per-field view and edit permissions for the report's creator into the flag fields.
     * Nothing is read while the report or its CreatedBy is null.
     */
    private void loadEmployeePermissions() {
        if (report != null && report.CreatedBy != null) {
            this.attachmentsEnabled = incidentManager.canViewIncident("EMPLOYEE_TYPE", report.CreatedBy);

            this.canViewEmployee = incidentManager.canViewIncident("EMPLOYEE", report.CreatedBy);
            this.canViewEmployeeId = incidentManager.canViewIncident("EMPLOYEE_ID", report.CreatedBy);
            this.canViewJobTitle = incidentManager.canViewIncident("JOB_TITLE", report.CreatedBy);
            this.canViewDepartment = incidentManager.canViewIncident("EMPLOYEE_DEPARTMENT", report.CreatedBy);
            this.canViewWitnessDetails = incidentManager.canViewIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);


            this.canEditIncident = incidentManager.canEditIncident("EMPLOYEE_TYPE", report.CreatedBy);
            this.canEditEmployee = incidentManager.canEditIncident("EMPLOYEE", report.CreatedBy);
            this.canEditJobTitle = incidentManager.canEditIncident("JOB_TITLE", report.CreatedBy);
            this.canEditDepartment = incidentManager.canEditIncident("EMPLOYEE_DEPARTMENT", report.CreatedBy);
            this.canEditWitnessDetails = incidentManager.canEditIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);

        }

    }

    // Key for the witness section
    private static final String SECTION_INJURY_WITNESS_IDENTIFIED = "SECTION_WITNESS_IDENTIFIED";

    private Control additionalControl;

    /**
     * Code added to attachmentList for an injury that is work-related, or for one that has no
     * work-related answer and a false CaseSeverityYN. In resolveInjuryChoice it selects the second
     * permission flag.
     */
    private static final long SIGNIFICANCE_ATTACHMENT = 2;

    /**
     * Code added for an injury whose work-related answer is false. It selects the first permission
     * flag.
     */
    private static final long INJURY_SIGNATURE = 1;

    /**
     * Copies the report's contractor id and other contractor name onto each employee of an unsaved
     * report. Null values leave the employees' own values in place, and saved reports are not
     * touched.
     */
    private void copyContractorToEmployees(IncidentReportEntity report) {
        if (report != null && !report.Saved && report.employeesInvolved != null && report.employeesInvolved.size() > 0) {
            for (IncidentEmployeeInvolvedEntity employees : report.employeesInvolved) {
                if (employees != null) {
                    if (report.ContractorID != null) {
                        employees.ContractorID = report.ContractorID;
                    }
                    if (report.OtherContractorName != null) {
                        employees.OtherContractorName = report.OtherContractorName;
                    }
                }
            }
        }
    }

    /**
     * Decides CanView for an injury-only report with several employees. Each employee's first
     * injury adds a code to attachmentList. After duplicates are removed, one code selects one
     * permission, two codes need either permission, and no codes keep TRUE. Example: one
     * work-related and one non-work-related injury give codes 2 and 1, so either read-all
     * permission allows viewing.
     */
    private boolean resolveInjuryChoice(ArrayList choices, Boolean injuryValue, Boolean seriousityValue) {
        Boolean showSignature = Boolean.TRUE;
        Set<Long> destinationSet = new HashSet<Long>();
        for (Object o : choices) {
            IncidentEmployeeInvolvedEntity employee = (IncidentEmployeeInvolvedEntity) o;
            if (employee.injuryEntities != null && !employee.injuryEntities.isEmpty()) {
                IncidentInjuryEntity injury = employee.injuryEntities.get(0);
                // Injuries without a CaseSeverityYN answer add no code at all.
                if (injury != null && injury.CaseSeverityYN != null) {
                    if (injury.WorkRelatedYN != null) {
                        if (injury.WorkRelatedYN) {
                            attachmentList.add(SIGNIFICANCE_ATTACHMENT);
                        } else {
                            attachmentList.add(INJURY_SIGNATURE);
                        }
                    } else if (!injury.CaseSeverityYN) {
                        attachmentList.add(SIGNIFICANCE_ATTACHMENT);
                    }
                }
            }
        }
        // Uniqueness checking based on Hashset
        destinationSet.clear();
        // The codes pass through the set so each appears once. attachmentList is then refilled
        // with at most the two distinct codes.
        if (attachmentList != null && attachmentList.size() > 0) {
            destinationSet.addAll(attachmentList);
            attachmentList.clear();
        }
        if (destinationSet.size() > 0) {
            attachmentList.addAll(destinationSet);
            // Example: when every injury is work-related the only code is 2, so the result is the
            // second flag, which computeCanView passes as the injury read-all permission.
            if (attachmentList.size() == 1) {
                Long value = (Long) attachmentList.get(0);
                if (value.longValue() == INJURY_SIGNATURE) {
                    showSignature = injuryValue;
                } else if (value.longValue() == SIGNIFICANCE_ATTACHMENT) {
                    showSignature = seriousityValue;
                } else {
                    showSignature = Boolean.TRUE;
                }
            }
            else if (attachmentList.size() == 2) {
                if (injuryValue || seriousityValue) {
                    showSignature = Boolean.TRUE;
                } else {
                    showSignature = Boolean.FALSE;
                }
            }
        }
        return showSignature;
    }

    /**
     * Rebuilds the "_witN" rows of the witness section from report.witnesses and decides whether
     * the header offers an add button. Runs on every resume, after a witness is deleted, and when
     * the witness answer becomes 1001.
     */
    private void refreshWitnessSection() {
        ArrayList<String> hidecontrols = new ArrayList<String>();
        ArrayList<String> showControls = new ArrayList<String>();

        LabelManager lm = LabelManager.getInstance();

        Section section = adapter.findSection(SECTION_INJURY_WITNESS_IDENTIFIED);

        // Remove previously added Witness controls
        Iterator<Control> it = section.controls.iterator();
        while(it.hasNext()) {
            Control control = it.next();
            // Removes the rows of the previous call so they aren't duplicated.
            if(control.getId().startsWith("_wit")) {
                it.remove();
            }
        }

        ArrayList<IncidentWitnessEntity> witnessList = report.witnesses;
        ListIterator<IncidentWitnessEntity> witnessIterator = witnessList.listIterator();
        while(witnessIterator.hasNext()) {
            IncidentWitnessEntity witness = witnessIterator.next();
            // Witnesses without a ReportEntityId are removed from the report's own list.
            if (witness.ReportEntityId == null || "".equals(witness.ReportEntityId)){
                witnessIterator.remove();
            }
        }

        section = adapter.findSection(SECTION_INJURY_WITNESS_IDENTIFIED);
        if(section != null) {
            // The add button shows only when there are fewer than nine witnesses, the form is
            // editable, and the incident isn't locked (or report permission is granted). The
            // report must also not be a saved one with detail status 1000 and no complete-edit
            // right. Example: with nine witnesses the button is gone.
            if (witnessList.size() < 9 && editable && (IncidentDataManager.getInstance().isReportPermissionGranted()
                    || !IncidentDataManager.getInstance().isIncidentLocked(report.EntityId))
                    && (!report.Saved || IncidentDataManager.getInstance().canEditComplete(report.EntityId)
                    || report.DetailReportStatus.longValue() != 1000L)) {
                section.headerAction = new HeaderAction();
                section.headerAction.addButton = "+" + LabelManager.getInstance().getLabel("lblAdd",  15);
            } else {
                section.headerAction = null;
            }
            adapter.rebuildItems();
        }
        // Without witness edit permission the button is removed, whatever the rule above decided.
        if(!canEditWitnessDetails) {
            section.headerAction = null;
            adapter.rebuildItems();
        }

        // The empty-state header is shown only when there are no witnesses.
        if(witnessList.size() == 0) {
            hidecontrols.add("summary_text_heading_witness");
        } else {
            showControls.add("summary_text_heading_witness");
            for (int i = 0; i < witnessList.size(); i++) {
                IncidentWitnessEntity witness = witnessList.get(i);
                // The row id is "_wit" plus the list index; the tap handler and removeInvolvedRow
                // parse it back.
                Control witnessControl = addControlToSection("INJURY_WITNESS_IDENTIFIED", "_wit" + i, SECTION_INJURY_WITNESS_IDENTIFIED);
                if(witnessControl != null) {
                    witnessControl.setValue("LAST_NAME_VALUE", witness.LastName);
                    witnessControl.setValue("FIRST_NAME_VALUE", witness.FirstName);
                    witnessControl.setValue("MIDDLE_NAME_VALUE", witness.MiddleName);
                    witnessControl.setValue("WITNESS_PHONENUMBER_VALUE", witness.PhoneNumber);
                    witnessControl.setValue("LAST_NAME_LABEL", lm.getLabel("lblLastName", 15) + ": ");
                    witnessControl.setValue("FIRST_NAME_LABEL", lm.getLabel("lblFirstName", 15) + ": ");
                    witnessControl.setValue("MIDDLE_NAME_LABEL", lm.getLabel("lblMiddleName", 15) + ": ");
                    witnessControl.setValue("WITNESS_PHONENUMBER_LABEL", lm.getLabel("lblPhoneNumber", 15) + ": ");

                    // At non-US locations each name part can be hidden by its own display setting,
                    // which defaults to shown.
                    if (IncidentDataManager.getInstance().isNonUsLocation()) {
                        Boolean injuredLastNameDisplayYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Last_Name_Display_YN", 15L, true);
                        Boolean injuredFirstNameDisplayYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_First_Name_Display_YN", 15L, true);
                        Boolean injuredMiddleNameDisplayYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Middle_Name_Display_YN", 15L, true);
                        if (!injuredLastNameDisplayYN) {
                            witnessControl.setVisibility("LAST_NAME", false);
                        }
                        if (!injuredFirstNameDisplayYN) {
                            witnessControl.setVisibility("FIRST_NAME", false);
                        }
                        if (!injuredMiddleNameDisplayYN) {
                            witnessControl.setVisibility("MIDDLE_NAME", false);
                        }
                    }
                    // Applies the witness view and edit permissions to the three name values of
                    // this row.
                    bindNameFields(witnessControl);
                }
            }
            adapter.rebuildItems();
        }
        adapter.hideControls(hidecontrols);
        adapter.showControls(showControls);
        adapter.rebuildItems();
    }

    /**
     * Decides CanView for an injury-only report with one employee, from that employee's first
     * injury. A work-related answer picks the second flag, a non-work-related answer the first
     * flag, and no answer with a false CaseSeverityYN the second flag; anything else gives TRUE.
     * The caller checks that the injury list isn't empty.
     */
    private boolean pickByInjuryFlags(ArrayList injuryEntities, Boolean injuryValue, Boolean seriousityValue) {
        Boolean showSignature = Boolean.TRUE;
        IncidentInjuryEntity injury = (IncidentInjuryEntity) injuryEntities.get(0);
        if (injury != null && injury.WorkRelatedYN != null) {
            //work related
            showSignature = injury.WorkRelatedYN ? seriousityValue : injuryValue;
        } else if (injury != null && injury.CaseSeverityYN != null && !injury.CaseSeverityYN) {
            showSignature = seriousityValue;
        }
        return showSignature;
    }
    // Populate the incident screen
    private void bindReportFields() {
        // Header
        setBooleanValue(injuryControl, report.MSHAYN);
        // Writes the stored report values into the controls found by bindControls. populateForm,
        // which runs next, sets many of the same controls again and reassigns several of the
        // fields.
        setDateValue(dateOfIncidentControl, report.IncidentDate);
        setLongValue(timeUndeterminedControl, report.TimeUndetermined);
        setLongValue(departmentVehicleControl, report.SeriousSeviority);
        setTimeValue(incidentTimeControl, report.IncidentTime);
        // Injury section
        setLongValue(workShiftControl, report.WorkShiftID);
        setTimeValue(timeWorkDayBeganControl, report.TimeWorkDayBegin);
        // Description section
        setStringValue(descriptionControl, report.IncidentDescription);
        //Location Section
        setLongValue(premisesControl, (report.CompanyPremisesYN != null && report.CompanyPremisesYN != 0) ? report.CompanyPremisesYN : 1000L);
        setLongValue(injuryDetailControl, report.OutsidePremisesActivityId);
        setStringValue(incidentAddressControl, report.PremisesAddress);
        setStringValue(cityControl, report.PremisesCity);
        setStringValue(countyControl, report.PremisesCounty);
        setStringValue(countryControl, report.PremisesCountry);
        setStringValue(premisesStateControl, report.PremisesState);
        setStringValue(postalCodeControl, report.PremisesZip);
        setLongValue(departmentInjuryControl, report.DepartmentID);
        setLongValue(occurredDepartmentControl, report.OccurredDepartmentID);
        setStringValue(injuryLocationControl, report.LocationOfInjuryScene);
        setBooleanValue(capaControl, report.DefaultCAPAYN);
        // Action Item
        if (report.actionItems.size() > 0) {
            IMSActionItemEntity item = report.actionItems.get(0);
            setStringValue(actionItemTitleControl, item.ActionItemtTitle);
            setStringValue(actionTakenControl, item.ActionTaken);
            setListValue(ownersControl, item.оwners);
            setLongValue(assignedByControl, item.AssignedBy);
            setDateValue(completionDateControl, item.CompletionDate);
        }

        // Other section
        setDateValue(dateReportedControl, report.DateReportedToEmployer);
        setTimeValue(reportedTimeControl, report.TimeReportedToEmployer);

        // Witness
        setLongValue(environmentControl, report.WitnessYN);

        // Employee involved and significance
        setLongValue(employeeInvolvedControl, ((report.EmployeeInvolvedYN != null && report.EmployeeInvolvedYN != 0) ? report.EmployeeInvolvedYN : 1001L));
        if (report.SignificanceID != null) {
            setLongValue(significanceControl, report.SignificanceID);
        }

        Control isContractorInvolvedControl = adapter.findControl("IS_CONTRACTOR_INVOLVED");
        Control contractorNameControl = adapter.findControl("CONTRACTOR_NAME");
        Control contractorDetailsControl = adapter.findControl("CONTRACTOR_DETAILS");
        Control contractorTrainedControl = adapter.findControl("COTRACTOR_COMPANY_NAME");
        Control otherContractorControl = adapter.findControl("OTHER_CONTRACTOR");

        setLongValue(isContractorInvolvedControl, report.ContractorInvolvedYN);
        setLongValue(contractorNameControl, report.ContractorID);
        setStringValue(contractorDetailsControl, report.ContractorDetails);
        setLongValue(contractorTrainedControl, report.ContractorTrainedYN);
        setStringValue(otherContractorControl, report.OtherContractorName);
    }

    /**
     * True only for an unsaved report whose Injury flag is true and whose Vehicle, Property,
     * NearMiss, Environment and GeneralLiability flags are all false. computeCanView applies its
     * permission checks only to these reports.
     */
    private boolean isInjuryOnlyReport(IncidentReportEntity report) {
        boolean referesh = false;
        if (report != null && !report.Saved) {
            if (report.Injury == true && report.Vehicle == false && report.Property == false && report.NearMiss == false && report.Environment == false && report.GeneralLiability == false) {
                referesh = true;
            }
        }
        return referesh;
    }

    /**
     * Finds the summary fragment by tag and asks it to restore attachments; on tablets it also
     * hides the main pane.
     */
    private void refreshSummaryFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("incident.module.summary.fragment") != null) {
            ((IncidentDetailFragment) fragmentManager.findFragmentByTag("incident.module.summary.fragment")).markRestoreAttachments();
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).setMainVisible(false);
            }
        }
    }

    /**
     * Copies the incident type flags passed by the opening screen: "Vehicle" into hasVehiclePhoto,
     * "Property" into hasSignature, "injury" into hasPropertyPhoto and "Envirnoment" into
     * environmentFlag. Only called when the "type" argument is "report".
     */
    private void readIncidentTypeArguments() {
        hasVehiclePhoto = getArguments().getBoolean("Vehicle");
        hasSignature = getArguments().getBoolean("Property");
        hasPropertyPhoto = getArguments().getBoolean("injury");
        environmentFlag = getArguments().getBoolean("Envirnoment");
    }

    /**
     * Fills the given team control with the authorised team ids that IncidentDataManager holds for
     * the report. A null list is passed on unchanged.
     */
    private void populateSelectedValues(IncidentReportEntity report, Control externalControl) {
        if (externalControl != null && report!= null) {
            ArrayList<String> calenderIds = IncidentDataManager.getInstance().getAuthorisedTeamIds(report.EntityId);
            // An empty selection defaults to the current user
            if (calenderIds != null && (calenderIds.size() == 0) && (SecurityProvider.getInstance().getCurrentUser() != null)) {
                calenderIds.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
            }
            //Set values to control id.
            updateListControl(externalControl.getId(), calenderIds);
        }
    }

    /**
     * Replaces the control's selection with the current user alone, or with an empty list when no
     * user is signed in. Used after the user confirms making a report confidential.
     */
    private void populateCurrentUserValue(IncidentReportEntity report, Control externalControl) {
        if (externalControl != null && report!= null) {
            // Set current user as the value for the control
            ArrayList<String> currentUserId = new ArrayList<String>();
            if (SecurityProvider.getInstance().getCurrentUser() != null) {
                currentUserId.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
            }
            //Set Values to control id.
            updateListControl(externalControl.getId(), currentUserId);
        }
    }

    // Shows or hides the premises address fields depending on where the incident occurred
    private void updatePremisesVisibility(IncidentReportEntity report) {
        ArrayList<String> hideControls = new ArrayList<String>();
        ArrayList<String> showControls =  new ArrayList<String>();
        // Does nothing when the form has no premises question.
        Control incedentEmpResurvable = adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        if(incedentEmpResurvable != null) {
            Control address_incident_location  = adapter.findControl("ADDRESS_INCIDENT_LOCATION");
            Control city = adapter.findControl("CITY");
            Control county = adapter.findControl("COUNTY");
            Control country_list = adapter.findControl("COUNTRY_LIST");
            Control stateOrProvince = adapter.findControl("STATE_OR_PROVINCE");
            Control postalCode = adapter.findControl("POSTAL_CODE");

            // The address fields are hidden only when the premises question is visible and the
            // stored answer equals 1001. A hidden question, a null answer or any other value shows
            // all six fields.
            if (!incedentEmpResurvable.getHidden() && (report != null && report.CompanyPremisesYN != null && AppUtils.objectsEqual(report.CompanyPremisesYN, 1001L))) {
                hideControls.add(address_incident_location.getId());
                hideControls.add(city.getId());
                hideControls.add(county.getId());
                hideControls.add(country_list.getId());
                hideControls.add(stateOrProvince.getId());
                hideControls.add(postalCode.getId());
            } else {
                showControls.add(address_incident_location.getId());
                showControls.add(city.getId());
                showControls.add(county.getId());
                showControls.add(country_list.getId());
                showControls.add(stateOrProvince.getId());
                showControls.add(postalCode.getId());
            }
            adapter.hideControls(hideControls);
            adapter.showControls(showControls);
            adapter.rebuildItems();
            adapter.rebuildItems();
        }
    }

    //This method hides all action item fields
    private void hideActionItemFields() {
        actionItemTitleControl.setHidden(true);
        actionTakenControl.setHidden(true);
        ownersControl.setHidden(true);
        assignedByControl.setHidden(true);
        completionDateControl.setHidden(true);
    }

    /**
     * True when the report may move on to a detail form: moves are allowed or a transfer is in
     * progress, and the report has a vehicle, property or environment type. Example: an
     * injury-only report gives false. Injury plus Vehicle with moves allowed gives true, so an
     * editable, modified form shows Next, and saveReport opens the vehicle form without saving
     * here.
     */
    private boolean canTransferReport()
    {
        return ((IncidentDataManager.getInstance().isMoveAllowed()
                || report.incidentTransferring)
                && (report.Vehicle || report.Property || report.Environment));
    }

    /**
     * Click handler for the OK button of the permission-denied dialog. Choosing the button closes
     * the dialog.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
        // Ignore
    }

    /**
     * Shows the report's significance level in its control once the form is bound.
     */
    private void updateSignificance(IncidentReportEntity report) {
        if (significanceControl != null && report != null && report.SignificanceID != null) {
            setLongValue(significanceControl, report.SignificanceID);
        }
    }

    /**
     * Re-runs populateForm. Used as one of the two actions of the attachment permission dialog.
     */
    private void bindReport() {
        populateForm();
    }

    /**
     * Called when the premises answer changes. It re-evaluates the department's visibility, and
     * when the answer is 1001 and a current location exists, it puts the location's country into
     * the country control and the report.
     */
    private void applyDefaultCountry() {
        updatePremisesDeptVisibility();

        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        // The premises control returns its value as text, so the answer is compared with the
        // string "1001".
        if (location != null && "1001".equals(premisesControl.getValue())) {
            countryControl.setValue(location.LocationCountryID);
            report.PremisesCountry = countryControl.getValue();
        }
    }

    /**
     * Keeps the single CAPA action item of an unsaved report in step with the CAPA answer. A yes
     * creates the item once, with the current user as assigner, today as completion date and the
     * user's calendar ids as owners. A no removes all action items and empties their controls.
     * Saved reports are left unchanged.
     */
    private void syncActionItem() {
        if (!report.Saved) {
            if (AppUtils.isTrue(report.DefaultCAPAYN)) {
                if (report.actionItems.size() == 0) {
                    report.actionItems.add(new IMSActionItemEntity());
                    IMSActionItemEntity actionItem = report.actionItems.get(0);
                    actionItem.ReportEntityId = report.EntityId;
                    UserEntity user = SecurityProvider.getInstance().getCurrentUser();
                    if (user != null) {
                        actionItem.AssignedBy = user.Id;
                        assignedByControl.setValue(actionItem.AssignedBy);
                        actionItem.CompletionDate = new Date();
                        completionDateControl.setValue(actionItem.CompletionDate);
                        // The owners are the calendar ids for the current user under the owners
                        // control's own source filter, and the item takes whatever list the
                        // control ends up holding.
                        setListValue(ownersControl, IncidentDataManager.getInstance().getCalendarIdsForUser(ownersControl.getSource().filter));
                        actionItem.оwners = ownersControl.getValuesList();
                    }
                }
            } else {
                report.actionItems.clear();
                actionItemTitleControl.setValueId(null);
                actionTakenControl.setValueId(null);
                ownersControl.setValuesList(null);
                assignedByControl.setValueId(null);
                completionDateControl.setValueId(null);
            }
            adapter.rebuildItems();
        }
    }

    /**
     * After onViewCreated this is the same object as report. populateForm and onControlChanged do
     * nothing while it is null.
     */
    private IncidentReportEntity incidentReport;
    private boolean syncing;
    private BroadcastReceiver receiver;

    /**
     * Copies every form control back into the report before validation, before the employee or
     * witness screen opens, and when state is saved. Beyond plain copies, it removes duplicate
     * list selections, rebuilds authorised teams, root causes and assets, and clears contractor
     * data when no contractor is involved. It also rebuilds map pin layout details and recomputes
     * CanView.
     */
    private void saveFormValues() {
        incidentReport.MSHAYN = mshaControl.getBooleanValue();
        incidentReport.IncidentDate = dateOfIncidentControl.getDateValue();
        incidentReport.TimeUndetermined = timeUndeterminedControl.getLongValue();
        incidentReport.SeriousSeviority = departmentVehicleControl.getLongValue();
        incidentReport.IncidentTime = incidentTimeControl.getTimeValue();
        incidentReport.WorkShiftID = workShiftControl.getLongValue();
        incidentReport.TimeWorkDayBegin = timeWorkDayBeganControl.getTimeValue();
        incidentReport.IncidentDescription = descriptionControl.getValue();
        incidentReport.CompanyPremisesYN = premisesControl.getLongValue();
        incidentReport.OutsidePremisesActivityId = injuryDetailControl.getLongValue();

        incidentReport.PremisesAddress = incidentAddressControl.getValue();

        incidentReport.PremisesCity = cityControl.getValue();
        incidentReport.PremisesCounty = countyControl.getValue();
        incidentReport.PremisesCountry = countryControl.getValue();
        incidentReport.PremisesState = premisesStateControl.getValue();
        incidentReport.PremisesZip = postalCodeControl.getValue();
        incidentReport.DepartmentID = departmentInjuryControl.getLongValue();
        incidentReport.OccurredDepartmentID = occurredDepartmentControl.getLongValue();
        incidentReport.LocationOfInjuryScene = injuryLocationControl.getValue();
        incidentReport.DefaultCAPAYN = capaControl.getBooleanValue();

        // Only the first action item is written. Its CompletedBy becomes the description of the
        // assigning user, and it stays unchanged when no assigner is set.
        if (incidentReport.actionItems.size() > 0) {
            IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
            actionItemEntity.ActionItemtTitle = actionItemTitleControl.getValue();
            actionItemEntity.ActionTaken = actionTakenControl.getValue();

            actionItemEntity.оwners = ownersControl.getValuesList();
            actionItemEntity.AssignedBy = assignedByControl.getLongValue();
            if (actionItemEntity.AssignedBy != null) {
                actionItemEntity.CompletedBy = IncidentDataManager.getInstance().getUserDescriptionById(actionItemEntity.AssignedBy);
            }
            actionItemEntity.CompletionDate = completionDateControl.getDateValue();
            actionItemEntity.оwners = ownersControl.getValuesList();
        }
        incidentReport.DateReportedToEmployer = dateReportedControl.getDateValue();
        incidentReport.TimeReportedToEmployer = reportedTimeControl.getTimeValue();
        // WitnessYN follows the witness list rather than the WITNESS_IDENTIFIED control: 1000 when
        // there is any witness, 1001 when there is none.
        incidentReport.WitnessYN = (incidentReport.witnesses.size() > 0) ? 1000L : 1001L;
        incidentReport.EmployeeInvolvedYN = employeeInvolvedControl.getLongValue();
        incidentReport.SignificanceID = significanceControl.getLongValue();
        // The confidential answer is copied only when the control exists and has a value, so an
        // unanswered control keeps the stored answer.
        if (adapter.findControl("IS_INCIDENT_CONFIDENTIAL") != null
                && adapter.findControl("IS_INCIDENT_CONFIDENTIAL").getLongValue() != null) {
            incidentReport.ConfidentialIncidentYN = adapter.findControl("IS_INCIDENT_CONFIDENTIAL").getLongValue();
        }
        Control authorisedTeamControl = adapter.findControl("AUTHORISED_TEAM");
        if (incidentReport != null) {
            // Duplicate user ids are removed through a HashSet, which doesn't keep their order.
            // The control's own list is refilled with the result before the team entities are
            // built. With no selection, the report gets an empty team list.
            if (authorisedTeamControl != null && authorisedTeamControl.getValuesList() != null && authorisedTeamControl.getValuesList().size() > 0) {
                Set<String> userSet = new HashSet<>();
                userSet.addAll(authorisedTeamControl.getValuesList());
                authorisedTeamControl.getValuesList().clear();
                authorisedTeamControl.getValuesList().addAll(userSet);
                incidentReport.AuthorisedTeams = IncidentDataManager.getInstance()
                        .buildAuthorisedTeams(authorisedTeamControl.getValuesList(), incidentReport.EntityId, incidentReport.IMSIncidentID);
            } else {
                incidentReport.AuthorisedTeams = new ArrayList<>();
            }
        }

        if (adapter.findControl("IS_CONTRACTOR_INVOLVED") != null
                && adapter.findControl("IS_CONTRACTOR_INVOLVED").getLongValue() != null) {
            incidentReport.ContractorInvolvedYN = adapter.findControl("IS_CONTRACTOR_INVOLVED").getLongValue();
        }
        // A missing contractor control throws inside this block. The exception is printed, and the
        // remaining contractor fields are not copied.
        try {
            if (adapter.findControl("CONTRACTOR_NAME") != null && adapter.findControl("CONTRACTOR_NAME").getLongValue() != null) {
                incidentReport.ContractorID = adapter.findControl("CONTRACTOR_NAME").getLongValue();
            }
            if (adapter.findControl("CONTRACTOR_DETAILS").getValue() != null) {
                incidentReport.ContractorDetails = adapter.findControl("CONTRACTOR_DETAILS").getValue();
            }
            if (adapter.findControl("COTRACTOR_COMPANY_NAME").getLongValue() != null) {
                incidentReport.ContractorTrainedYN = adapter.findControl("COTRACTOR_COMPANY_NAME").getLongValue();
            }
            // The other contractor name is copied only while its field is visible.
            if (!adapter.findControl("OTHER_CONTRACTOR").getHidden()) {
                if (adapter.findControl("OTHER_CONTRACTOR").getValue() != null) {
                    incidentReport.OtherContractorName = adapter.findControl("OTHER_CONTRACTOR").getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Contractor details are cleared when the question is hidden, or when it is answered no (1001) or left empty
        boolean contractorQuestionHidden = adapter.findControl("IS_CONTRACTOR_INVOLVED") != null
                && adapter.findControl("IS_CONTRACTOR_INVOLVED").getHidden();
        if (contractorQuestionHidden
                || (incidentReport != null && (incidentReport.ContractorInvolvedYN == null || incidentReport.ContractorInvolvedYN.longValue() == 1001L))) {
            incidentReport.ContractorTrainedYN = 0l;
            incidentReport.ContractorID = 0l;
            incidentReport.OtherContractorName = "";
            incidentReport.ContractorDetails = "";
        }

        // Root cause ids are de-duplicated in the control's list and turned into entities through
        // getRootCauseVerifiers. No selection gives an empty list.
        if (rootCauseControl.getValuesList() != null && rootCauseControl.getValuesList().size() > 0) {
            Set<String> userSet = new HashSet<>();
            userSet.addAll(rootCauseControl.getValuesList());
            rootCauseControl.getValuesList().clear();
            rootCauseControl.getValuesList().addAll(userSet);
            incidentReport.IncidentRootCauses = CalendarActionItemRepository.getInstance().getRootCauseVerifiers(rootCauseControl.getValuesList(), incidentReport.EntityId);
        } else {
            incidentReport.IncidentRootCauses = new ArrayList<>();
        }

        // Asset ids are de-duplicated in the control and turned into entities. Selected assets for
        // which hasAssetDescription returns false are added from the locally kept assetEntities.
        if (adapter.findControl("imsInjuryAsset").getValuesList() != null) {
            Set<String> userSet = new HashSet<>();
            userSet.addAll(adapter.findControl("imsInjuryAsset").getValuesList());
            adapter.findControl("imsInjuryAsset").getValuesList().clear();
            adapter.findControl("imsInjuryAsset").getValuesList().addAll(userSet);
            incidentReport.assetEntities = IncidentDataManager.getInstance().createAssetsFromList(adapter.findControl("imsInjuryAsset").getValuesList(), incidentReport);
            for (String asset : adapter.findControl("imsInjuryAsset").getValuesList()) {
                if (!CalendarActionItemRepository.getInstance().hasAssetDescription(AppUtils.toLongOrNull(asset))) {
                    for (IMSAssetEntity assetEntity : (ArrayList<IMSAssetEntity>) assetEntities) {
                        if (AppUtils.toLongOrNull(asset).equals(assetEntity.Id)) {
                            incidentReport.assetEntities.add(assetEntity);
                        }
                    }
                }
            }
        }

        // YES (in any case) stores 1000 and any other answer stores 1001. With no answer, the
        // stored value is kept.
        if (adapter.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue() != null) {
            incidentReport.AssetInvolvedYN = adapter.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue().equalsIgnoreCase("YES") ? 1000L : 1001L;
        }

        // Pin coordinates are kept in SecureSettings under "Xaxix" and "Yaxix". With a saved
        // layout they are used only when both are present and neither is the text "null";
        // otherwise the layout's own pin is used. Without a saved layout, the active heat map
        // layout is paired with the settings values.
        String Xaxis = SecureSettings.getInstance().getConfigValue("Xaxix");
        String Yaxis = SecureSettings.getInstance().getConfigValue("Yaxix");
        CommonLayoutEntity layoutEntity = IncidentDataManager.getInstance().getCommonLayout(incidentReport.EntityId);
        HeatMapLayoutDetailEntity heatMapLayoutDetailEntity = IncidentDataManager.getInstance().findActiveHeatMapLayout(15L);
        ArrayList incidentLayoutDetailsEntities = null;
        if (layoutEntity != null) {
            if (Xaxis != null && !Xaxis.equalsIgnoreCase("null") && Yaxis != null && !Yaxis.equalsIgnoreCase("null")) {
                incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutList(incidentReport, Xaxis, Yaxis, layoutEntity.LayoutFileID, layoutEntity.LayoutFileUID);
            } else {
                incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutList(incidentReport, layoutEntity.PinX, layoutEntity.PinY, layoutEntity.LayoutFileID, layoutEntity.LayoutFileUID);
            }
        } else if (heatMapLayoutDetailEntity != null) {
            incidentLayoutDetailsEntities = IncidentDataManager.getInstance().buildLayoutList(incidentReport, Xaxis,
                    Yaxis, heatMapLayoutDetailEntity.LayoutFileID, heatMapLayoutDetailEntity.LayoutFileUID);
        }

        if (incidentLayoutDetailsEntities != null) {
            // Layout details are kept only when the premises answer is 1000. Any other answer
            // drops them and, if a saved layout exists, deletes the report's stored layout rows.
            if (incidentReport.CompanyPremisesYN.longValue() == 1000L) {
                incidentReport.incidentLayoutDetailsEntities = incidentLayoutDetailsEntities;
            } else {
                incidentReport.incidentLayoutDetailsEntities = null;

                if (IncidentDataManager.getInstance().getCommonLayout(incidentReport.EntityId) != null) {
                    String qry = CommonLayoutEntity.clearSQLStatementForIMSLayoutDetailsByEntityId();
                    DatabaseManager.getInstance().execSqlWithArgs(qry, new String[]{String.valueOf(incidentReport.EntityId)});
                }
            }
        }
        incidentReport.CanView = computeCanView(incidentReport);
    }

    /**
     * Replaces the action bar title with a custom view of incident type icons; only used for
     * reports with more than one type. With employeeFlag set, every type on the report shows its
     * highlighted icon. Otherwise each icon is highlighted only when its argument flag is set. The
     * title text stays hidden in both cases.
     */
    private void showHeaderIcons() {
        dialog = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View customTitleView = View.inflate(getActivity(), LayoutIds.customTitleView, null);
        dialog.setCustomView(customTitleView);
        dialog.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCustomView(customTitleView, layoutParams);
        TextView textView = (TextView) customTitleView.findViewById(ResourceIds.resourceId2131363304);
        textView.setTypeface(regularType);
        injuryIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362585);
        environmentIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362370);
        propertyIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362914);
        propertyImage = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131363324);
        savedIcon = (ImageView) customTitleView.findViewById(ResourceIds.resourceId2131362439);
        if (employeeFlag) {
            textView.setText(incidentReport.IncidentID);
            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {
                propertyImage.setImageResource(DrawableRes.vehicleSelected);
                // Highlighted icons are tinted one blue; unselected icons get no tint.
                propertyImage.setColorFilter(Color.parseColor("#0875E1"));
                propertyImage.setVisibility(View.VISIBLE);
            } else {
                propertyImage.setVisibility(View.GONE);
            }

            if (incidentReport.Property) {
                propertyIcon.setImageResource(DrawableRes.propertySelected);
                propertyIcon.setColorFilter(Color.parseColor("#0875E1"));
                propertyIcon.setVisibility(View.VISIBLE);
            } else {
                propertyIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Environment) {
                environmentIcon.setImageResource(DrawableRes.environmentSelected);
                environmentIcon.setColorFilter(Color.parseColor("#0875E1"));
                environmentIcon.setVisibility(View.VISIBLE);
            } else {
                environmentIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Injury) {
                injuryIcon.setVisibility(View.VISIBLE);
                injuryIcon.setImageResource(DrawableRes.injury);
            } else {
                // Reports without an injury hide the injury icon and show the saved icon with the
                // incident drawable.
                injuryIcon.setVisibility(View.GONE);
                savedIcon.setVisibility(View.VISIBLE);
                if (incidentReport.Saved) {
                    savedIcon.setImageResource(DrawableRes.incident);
                } else {
                    savedIcon.setImageResource(DrawableRes.incident);
                }
            }
        } else {
            // Vehicle follows hasVehiclePhoto, property follows hasSignature and environment
            // follows environmentFlag, each filled from the opening screen's arguments.
            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {
                propertyImage.setVisibility(View.VISIBLE);
                if (hasVehiclePhoto) {
                    propertyImage.setImageResource(DrawableRes.vehicleSelected);
                    propertyImage.setColorFilter(Color.parseColor("#0875E1"));

                } else {
                    propertyImage.setImageResource(DrawableRes.vehicleUnselected);

                }

            } else {
                propertyImage.setVisibility(View.GONE);
            }

            if (incidentReport.Property) {
                if (hasSignature) {
                    propertyIcon.setImageResource(DrawableRes.propertySelected);
                    propertyIcon.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    propertyIcon.setImageResource(DrawableRes.propertyUnselected);
                }
                propertyIcon.setVisibility(View.VISIBLE);
            } else {
                propertyIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Environment) {
                if (environmentFlag) {
                    environmentIcon.setImageResource(DrawableRes.environmentSelected);
                    environmentIcon.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    environmentIcon.setImageResource(DrawableRes.environmentUnselected);
                }
                environmentIcon.setVisibility(View.VISIBLE);
            } else {
                environmentIcon.setVisibility(View.GONE);
            }

            if (incidentReport.Injury) {
                injuryIcon.setVisibility(View.VISIBLE);
                injuryIcon.setImageResource(DrawableRes.injury);
            } else {
                injuryIcon.setVisibility(View.GONE);
                savedIcon.setVisibility(View.VISIBLE);
                if (incidentReport.Saved) {
                    savedIcon.setImageResource(DrawableRes.incident);
                } else {
                    savedIcon.setImageResource(DrawableRes.incident);
                }
            }
            if (hasInjuryPhoto) {
                textView.setText(incidentReport.IncidentID);
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a saved report, resets the corrective action items of type 1001 when the significance
     * level in the control changes to one with a different approval requirement. Example: moving
     * from a level that needs approval to one that doesn't sets each such item's
     * isApprovalRequired to false, its status to 1003 and its approval status to 1000. It also
     * clears the completion, verification and approval fields, then writes the items back.
     */
    private void resetActionItemsApproval() {
        if (AppUtils.isTrue(incidentReport.Saved)) {
            Long newSignificanceId = this.significanceControl.getLongValue();
            ArrayList actionItems = IncidentDataManager.getInstance().getCalendarActionItemsBySourceUid(incidentReport.EntityId);
            SignificanceLevelsLookupEntity oldSignificance = IncidentDataManager.getInstance().getSignificanceLevel(incidentReport.SignificanceID);
            boolean oldApprovalRequired = oldSignificance != null ? AppUtils.isTrue(oldSignificance.ApprovalRequiredYN) : false;
            SignificanceLevelsLookupEntity newSignificance = IncidentDataManager.getInstance().getSignificanceLevel(this.significanceControl.getLongValue());
            boolean newApprovalRequired = newSignificance != null ? AppUtils.isTrue(newSignificance.ApprovalRequiredYN) : false;
            // Must run before SignificanceID is overwritten, which is why onControlChanged calls
            // it first: once the stored id equals the control's value, this check returns at once.
            if (AppUtils.objectsEqual(incidentReport.SignificanceID, newSignificanceId)
                    || AppUtils.objectsEqual(oldApprovalRequired, newApprovalRequired)) {
                return;
            }

            ArrayList<CalendarActionItemEntity> rawSetRootCauseVerifier = new ArrayList<>();
            for (CalendarActionItemEntity actionItem : (ArrayList<CalendarActionItemEntity>) actionItems) {
                if (AppUtils.objectsEqual(actionItem.ActionTypeId, 1001L)) {
                    actionItem.isApprovalRequired = newApprovalRequired;
                    actionItem.CompletedBy = 0l;
                    actionItem.CompletedName = "";
                    actionItem.CompletedDate = null;
                    actionItem.ActionItemStatusId = 1003l;
                    actionItem.ActionTaken = "";
                    actionItem.VerificationPerformedId = 0l;
                    actionItem.VerificationDate = null;
                    actionItem.Comments = "";
                    actionItem.VerificationRequiredYN = false;
                    actionItem.ApprovalStatusId = 1000L;
                    actionItem.ApprovalComments = "";
                    actionItem.ApprovalDate = null;
                    rawSetRootCauseVerifier.add(actionItem);
                }
            }

            DatabaseManager.getInstance().insertAll(rawSetRootCauseVerifier);
        }
    }

    /**
     * Recomputes CanView for unsaved injury-only reports. One employee goes through
     * pickByInjuryFlags and several go through resolveInjuryChoice, each given the incident and
     * injury read-all permissions. Other reports, and reports without employees, keep TRUE.
     */
    private boolean computeCanView(IncidentReportEntity incidentReport) {
        Boolean canView = Boolean.TRUE;
        Boolean hasIncidentReadAllPermission = SecurityProvider.getInstance().hasPermission(151128l, 15l, 156000l);
        Boolean hasInjuryReadAllPermission = SecurityProvider.getInstance().hasPermission(260l, 15l, 156000l);
        if (isInjuryOnlyReport(incidentReport)){
            if (incidentReport.employeesInvolved != null && incidentReport.employeesInvolved.size() > 0) {
                attachmentList.clear();
                if (incidentReport.employeesInvolved.size()==1) {
                    for (IncidentEmployeeInvolvedEntity employees : this.incidentReport.employeesInvolved) {
                        if (employees.injuryEntities != null && !employees.injuryEntities.isEmpty()) {
                            canView = pickByInjuryFlags(employees.injuryEntities, hasIncidentReadAllPermission, hasInjuryReadAllPermission);
                        }
                    }
                } else {
                    canView = resolveInjuryChoice(incidentReport.employeesInvolved, hasIncidentReadAllPermission, hasInjuryReadAllPermission);
                }
            }
        }
        return canView;
    }

    /**
     * Shows the confidential section only when both the EnableConfidentialIncidentFeature setting
     * and the confidential permission are on. Inside the section the answer defaults to 1001. A
     * passed answer of 1000 shows the authorised team, filled with the current user alone when
     * loadCurrentUser is true and from the stored or picked team otherwise. Any other answer hides
     * and empties the team.
     */
    private void updateConfidentialSection(IncidentReportEntity incidentReport, Long isConfidentialYn, Boolean loadCurrentUser) {
        boolean isConfidentialEnabledInSettings = ModuleSyncManager.getInstance().getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);
        boolean isConfidentialEnabledInSecurity = SecurityProvider.getInstance().hasPermission(156555l, 15l, 156554L);
        Section section = adapter.findSection("SECTION_CONFIDENTIAL_INCIDENT");
        Control isConfidentialIncidentControl = adapter.findControl("IS_INCIDENT_CONFIDENTIAL");
        Control authorisedTeamControl = adapter.findControl("AUTHORISED_TEAM");
        if (section != null && isConfidentialIncidentControl != null && authorisedTeamControl != null) {
            if (isConfidentialEnabledInSettings && isConfidentialEnabledInSecurity) {
                section.hidden = "NO";
                isConfidentialIncidentControl.setHidden(false);
                setLongValue(isConfidentialIncidentControl, incidentReport.ConfidentialIncidentYN != null ? incidentReport.ConfidentialIncidentYN : 1001L);
                if (isConfidentialYn != null && isConfidentialYn.longValue() == 1000L) {
                    authorisedTeamControl.setHidden(false);
                    if (loadCurrentUser) {
                        populateCurrentUserValue(incidentReport, authorisedTeamControl);
                    } else {
                        loadAuthorisedTeam(incidentReport, authorisedTeamControl);
                    }
                } else {
                    authorisedTeamControl.setHidden(true);
                    authorisedTeamControl.setValuesList(null);
                    if (this.incidentReport.authorisedTeam != null) {
                        this.incidentReport.authorisedTeam = null;
                    }
                }

            } else {
                section.hidden = "YES";
                isConfidentialIncidentControl.setHidden(true);
                authorisedTeamControl.setHidden(true);
            }
            adapter.rebuildItems();
            adapter.notifyControlChanged(authorisedTeamControl.getId());
            adapter.notifyControlChanged(isConfidentialIncidentControl.getId());
        }
    }

    /**
     * Rebuilds the contractor options from every contractor lookup, using the description as
     * title, the hierarchy as subtitle, and the id as both option id and value. With no lookups,
     * the existing options stay.
     */
    private void loadContractorOptions(Control contractorLookupControl) {
        ArrayList<IMSEmployeeContractorLookupEntity> values = IncidentDataManager.getInstance().getAllContractorLookups();
        if (values != null && values.size() > 0 && contractorLookupControl != null) {
            ArrayList<Option> optionsList = new ArrayList<Option>();
            for (int i = 0; i < values.size(); i++) {
                Option ontionValue = new Option();
                ontionValue.title = values.get(i).Description;
                ontionValue.subtitle = values.get(i).Hierarchy;
                ontionValue.id = String.valueOf(values.get(i).Id);
                ontionValue.value = values.get(i).Id.toString();
                optionsList.add(ontionValue);
            }
            contractorLookupControl.setOptions(optionsList);
            adapter.notifyControlChanged(contractorLookupControl.getId());
        }
    }

    /**
     * Sets the default premises answer. A visible question with no stored answer gets 1000. Then,
     * for a new report the user hasn't changed, the WRIMSEmployersPremisesYN setting overrides it
     * with 1000 (on) or 1001 (off). Runs from populateForm and on every resume, which is why
     * hasUnsavedChanges guards the second step.
     */
    private void setDefaultEmployerPremises() {
        Control employersPremisesControl = adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        if (incidentReport != null && employersPremisesControl != null && !employersPremisesControl.getHidden()) {
            if (incidentReport.CompanyPremisesYN == null || incidentReport.CompanyPremisesYN == 0) {
                incidentReport.CompanyPremisesYN = 1000L;
            }
        }
        if ((incidentReport == null || !incidentReport.Saved) && !hasUnsavedChanges) {
            boolean defaultCompanyPremisesYN = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmployersPremisesYN", 15L, false);
            if (defaultCompanyPremisesYN) {
                updateStringControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.longToString(1000L));
                incidentReport.CompanyPremisesYN = 1000L;
            } else {
                updateStringControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", AppUtils.longToString(1001L));
                incidentReport.CompanyPremisesYN = 1001L;
            }
        }
        adapter.rebuildItems();
        adapter.notifyControlChanged("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
    }

    /**
     * Restricts the authorised team list to entries matching the report's incident types, removes
     * duplicate entries, and selects the stored team.
     */
    private void setAuthorisedTeamFilter(IncidentReportEntity incidentReport) {
        Control authorisedTeamControl = adapter.findControl("AUTHORISED_TEAM");
        String filterQuery = IncidentDataManager.getInstance().buildIncidentTypeFilter(incidentReport);
        if (authorisedTeamControl != null && incidentReport != null) {
            authorisedTeamControl.getSource().filter = filterQuery;
            authorisedTeamControl.getSource().distinct = true;
            updateListControl(authorisedTeamControl.getId(), incidentReport.authorisedTeam);
            adapter.notifyControlChanged(authorisedTeamControl.getId());
        }
    }

    /**
     * Puts the no-records text into the empty-state headers of the employee and witness sections.
     */
    private void setNoRecordsLabels() {
        Control employeeTextHeader = adapter.findControl("summary_text_heading_employee");
        String noRecordsMsg = LabelManager.getInstance().getLabel("lblNoRecords", 9);
        if (employeeTextHeader != null) {
            employeeTextHeader.setValue("NO_RECORDS_STRING", noRecordsMsg);
        }
        Control witnessTextHeader = adapter.findControl("summary_text_heading_witness");
        if (witnessTextHeader != null) {
            witnessTextHeader.setValue("NO_RECORDS_STRING", noRecordsMsg);
        }
    }

    /**
     * Makes the map pin required when module 15 is listed in the HeatMAPMandatoryModules setting,
     * and optional otherwise. Showing or hiding the pin is left to updateMapPinRequirement.
     */
    private void updateMapPinRequired() {
        boolean isMapPinRequired = ModuleSyncManager.getInstance().settingContains("HeatMAPMandatoryModules", String.valueOf(15), 0L, false);
        Control mapPinIdControl = adapter.findControl("mapPinId");
        if (isMapPinRequired) {
            mapPinIdControl.setRequired(true);
        } else {
            mapPinIdControl.setRequired(false);
        }
        adapter.rebuildItems();
        adapter.notifyControlChanged("");
    }

    /**
     * Makes IS_CONTRACTOR_INVOLVED required when any incident type on the report has its mandatory
     * setting on. Example: Property plus Vehicle with only the vehicle setting on makes it
     * required. A type that isn't on the report contributes false, whatever its setting.
     */
    private void updateContractorRequired(IncidentReportEntity datObj) {
        Control contractorPaitryingControl = adapter.findControl("IS_CONTRACTOR_INVOLVED");
        boolean contractorRequiredInjury = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNInjury", 15L, false);
        boolean contractorRequiredProperty = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNPD", 15L, false);
        boolean contractorRequiredVehicle = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNVH", 15L, false);
        boolean contractorRequiredEnvironment = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedMandatoryYNENV", 15L, false);

        if (contractorPaitryingControl != null && datObj != null) {
            boolean isRequired = false;
            isRequired = (!datObj.Injury) ? false : contractorRequiredInjury;
            isRequired |= (!datObj.Property) ? false : contractorRequiredProperty;
            isRequired |= (!datObj.Vehicle) ? false : contractorRequiredVehicle;
            isRequired |= (!datObj.Environment) ? false : contractorRequiredEnvironment;
            contractorPaitryingControl.setRequired(isRequired ? true : false);
        }
        if (contractorPaitryingControl != null) {
            adapter.notifyControlChanged(contractorPaitryingControl.getId());
        }
    }

    /**
     * With AddressOutsidePremisesNonMandatoryYN off, city, address, country and state become
     * required; with it on (the default) they are optional. County and postal code are not
     * touched.
     */
    private void updateAddressRequired() {
        boolean isRequiredAddressData = ModuleSyncManager.getInstance().getBooleanSetting("AddressOutsidePremisesNonMandatoryYN", 15L, true);
        if (!isRequiredAddressData) {
            cityControl.setRequired(true);
            incidentAddressControl.setRequired(true);
            countryControl.setRequired(true);
            premisesStateControl.setRequired(true);
        } else {
            cityControl.setRequired(false);
            incidentAddressControl.setRequired(false);
            premisesStateControl.setRequired(false);
            countryControl.setRequired(false);
        }
        adapter.rebuildItems();
    }
    /**
     * Cache key under which this form keeps its report. The employee and witness screens are
     * opened with the report cached under this key, and onViewCreated reads it back first.
     */
    private static final String INCIDENT_REPORT_TO_MANAGER_SCREEN = "incident_report_10";
    private static final String INJURY_EMPLOYEE_FRAGMENT = "incident.module.injury.employee.fragment";
    private static final String INJURY_WITNESS_FRAGMENT = "incident.module.injury.witness.fragment";

    /**
     * Gives the map pin control the saved layout's pin and file. Without a saved layout it gets
     * "0.0" coordinates and no layout, which validateIncidentFields treats as no pin when
     * SecureSettings holds no coordinates.
     */
    private void applyEntityLayout(Control control) {
        //Get the common layout entity of the report
        CommonLayoutEntity commonLayoutEntity = IncidentDataManager.getInstance().getCommonLayout(report.EntityId);
        if(commonLayoutEntity!=null) {
            control.setxCoordinate(commonLayoutEntity.PinX);
            control.setyCoordinate(commonLayoutEntity.PinY);
            control.setLayoutId(commonLayoutEntity.LayoutFileID);
        }else{
            control.setxCoordinate("0.0");
            control.setyCoordinate("0.0");
            control.setLayoutId(null);
        }
        control.setModuleId(15L);
    }

    /**
     * Makes the description, department and scene location read-only for a saved injury report
     * whose investigation detail status and detail report status are both 1000. Applies only when
     * the INJDETAILAUTOPOPYN setting is exactly "Yes".
     */
    private void disableCompletedInjuryFields() {
        String injuryDetailAutopopupSetting = ModuleSyncManager.getInstance()
                .getSettingValue("INJDETAILAUTOPOPYN", 15L);
        if (report != null && report.Saved && AppUtils.objectsEqual(injuryDetailAutopopupSetting, "Yes")
                && report.Injury
                && report.InvestigationDetailStatus != null && report.InvestigationDetailStatus == 1000L
                && report.DetailReportStatus == 1000L) {
            descriptionControl.setEditable(false);
            departmentInjuryControl.setEnabled(false);
            injuryLocationControl.setEditable(false);
        }
    }

    /**
     * Clears the control's value, appends one option per given asset to the existing options, and
     * selects all their ids together with the ids already in assetIdList. Example: if assetIdList
     * holds "5" and "7" and the assets are 7 and 9, the selection becomes 5, 7 and 9 in the set's
     * order.
     */
    private void fillAssetOptions(Control control, ArrayList<IMSAssetEntity> entityArray){
        try {
            updateStringControl(control.getId(), "");
            for (IMSAssetEntity ia : entityArray) {
                ArrayList<Option> options = control.getOptions();
                Option option = new Option();
                option.id = String.valueOf(ia.Id);
                option.title = ia.Description;
                option.value = String.valueOf(ia.Id);
                // A control without an options list gets no new options, but its ids are still
                // selected.
                if(options!=null){
                    options.add(option);
                    control.setOptions(options);
                }
                adapter.notifyControlChanged(control.getId());
                assetIdList.add(AppUtils.longToString(ia.Id));
            }
            // Drop duplicate asset ids
            Set<String> hs = new HashSet<>();
            hs.addAll(assetIdList);
            assetIdList.clear();
            assetIdList.addAll(hs);
            control.setValuesList(assetIdList);
            adapter.notifyControlChanged(control.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies restrictControl to the action item title and action taken controls. populateForm
     * calls this before binding their values.
     */
    private void refreshActionControls() {
        Control actionItemTitle = adapter.findControl("ACTION_ITEM_TITLE");
        Control actionTaken = adapter.findControl("ACTION_TAKEN");

        IncidentDataManager.getInstance().restrictControl(actionItemTitle);
        IncidentDataManager.getInstance().restrictControl(actionTaken);

        adapter.rebuildItems();
    }

    /**
     * Runs on resume when the screen has been paused before. If the activity's last picked list is
     * OWNERS or imsInjuryAsset, that pick is applied to the control and stored in the report;
     * otherwise the values stored at pause are restored. A picked asset list also marks the form
     * modified.
     */
    private void restoreSelectedValues() {
        if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                && (((MainActivity) getActivity()).getSelectedListName() != null)
                && ((MainActivity) getActivity()).getSelectedListName().equals("OWNERS")) {
            updateListControl("OWNERS", ((MainActivity) getActivity()).getSelectedListValues());
            report.ownersArray = ((MainActivity) getActivity()).getSelectedListValues();
        } else if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                ){
            updateListControl("OWNERS", report.ownersArray);
        }
        if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                && (((MainActivity) getActivity()).getSelectedListName() != null)
                && ((MainActivity) getActivity()).getSelectedListName().equals("imsInjuryAsset")) {
            updateListControl("imsInjuryAsset", ((MainActivity) getActivity()).getSelectedListValues());
            report.AssetControlValues = ((MainActivity) getActivity()).getSelectedListValues();
            assetIdList = ((MainActivity) getActivity()).getSelectedListValues();
            modified = true;
        } else if (ObjectCache.getInstance().contains("incident_injury_detail_screen")){
            updateListControl("imsInjuryAsset", assetIdList);
        }
    }

    /**
     * Shows the severity section when any type on the report has its severity rule, and fills the
     * incident severity; the actual severity is filled too when its setting is "Yes". populateForm
     * shows ids added to the first list and hides ids added to the second. Both controls are
     * editable only when an actual severity rule applies to a type on the report. Exceptions are
     * printed, and the lists keep whatever was added before the throw.
     */
    private void updateInjurySeveritySection(ArrayList<String> removedControlsId, ArrayList<String> hiddenControlsId) {
        try {
            boolean injuryEnabled = IncidentDataManager.getInstance().checkRule(151131L, 15L, 151130L);
            boolean environmentEnabled = IncidentDataManager.getInstance().checkRule(152121L, 15L, 151130L);
            boolean propertyEnabled = IncidentDataManager.getInstance().checkRule(153121L, 15L, 151130L);
            boolean vehicleEnabled = IncidentDataManager.getInstance().checkRule(154126L, 15L, 151130L);

            boolean actualSeverityInjury = IncidentDataManager.getInstance().checkRule(151132L, 15L, 151130L);
            boolean actualSeverityEnvironment = IncidentDataManager.getInstance().checkRule(152122L, 15L, 151130L);
            boolean actualSeverityProperty = IncidentDataManager.getInstance().checkRule(153122L, 15L, 151130L);
            boolean actualSeverityVehicle = IncidentDataManager.getInstance().checkRule(154127L, 15L, 151130L);

            boolean isActualSevrExisted = false;

            if ((report.Injury.equals(Boolean.TRUE) && actualSeverityInjury) ||
                    (report.Environment.equals(Boolean.TRUE) && actualSeverityEnvironment) ||
                    (report.Property.equals(Boolean.TRUE) && actualSeverityProperty) ||
                    (report.Vehicle.equals(Boolean.TRUE) && actualSeverityVehicle))
                isActualSevrExisted = true;


            // && binds tighter than ||, so each type counts only when both its own flag and its
            // rule are true.
            if (report.Injury.equals(Boolean.TRUE) && injuryEnabled || report.Environment.equals(Boolean.TRUE) && environmentEnabled ||
                    report.Property.equals(Boolean.TRUE) && propertyEnabled || report.Vehicle.equals(Boolean.TRUE) && vehicleEnabled) {
                //Show the Injury Severity Section and fill with the value for Incident Severity
                removedControlsId.add("SECTION_INJURY_SEVERITY_INCIDENT");
                updateStringControl("INJURY_SEVERITY", AppUtils.longToString(report.IncidentSeverityID));
                Control control = adapter.findControl("INJURY_SEVERITY");
                removedControlsId.add("INJURY_SEVERITY");
                control.setRequired(false);
                control.setEnabled(isActualSevrExisted);
                String actualSevrValue = ModuleSyncManager.getInstance().getSettingValue(SecureSettings.actualSeverityKey, 15L);
                if (actualSevrValue != null && actualSevrValue != "" && actualSevrValue.equals("Yes")) {
                    //Show the Injury Severity Section and fill Actual severity if actual severity settings is YES
                    updateStringControl("INJURY_ACTUAL_SEVERITY", AppUtils.longToString(report.ActualSeverityID));
                    Control controlActualSevrity = adapter.findControl("INJURY_ACTUAL_SEVERITY");
                    removedControlsId.add("INJURY_ACTUAL_SEVERITY");
                    controlActualSevrity.setRequired(false);
                    controlActualSevrity.setEnabled(isActualSevrExisted);
                } else {
                    //hide the Actual Severity in the Severity section
                    hiddenControlsId.add("INJURY_ACTUAL_SEVERITY");
                }

            } else {
                //hide the Severity section
                hiddenControlsId.add("SECTION_INJURY_SEVERITY_INCIDENT");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // False when a severity setting is enabled for one of the report's incident types
    private boolean isSeverityUnset() {
        // onViewCreated uses this to hide POTENCIAL_SERIOUS_INCIDENT. Each setting must equal
        // "Yes" exactly.
        String VAMSIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("VAMSIncidentSeverity", 15L);
        String ENVIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("ENVIncidentSeverity", 15L);
        String PDIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("PDIncidentSeverity", 15L);
        String INJIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("InjIncidentSeverity", 15L);

        if(report!=null) {
            if ((report.Environment.equals(Boolean.TRUE) && ENVIncidentSetting.equals("Yes")) ||
                    (report.Vehicle.equals(Boolean.TRUE) && VAMSIncidentSetting.equals("Yes")) ||
                    (report.Property.equals(Boolean.TRUE) && PDIncidentSetting.equals("Yes")) ||
                    (report.Injury.equals(Boolean.TRUE) && INJIncidentSetting.equals("Yes")))
                return false;
        }
        return true;
    }

    /**
     * Sets the visibility of the reported date and time, work shift, work day start, occurred
     * department and injury scene from per-type settings. The reported date and time are always
     * hidden on injury reports, because validateIncidentFields copies them from the first injury
     * there.
     */
    private void updateFieldVisibility() {
        ArrayList<String> hiddenControlsId = new ArrayList<>();
        if (AppUtils.isTrue(report.Injury)) {
            dateReportedControl.setHidden(true);
            reportedTimeControl.setHidden(true);
        } else {
            dateReportedControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true));
            reportedTimeControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true));
        }

        boolean shiftEnabled = false;
        boolean beganEnabled = false;
        if (AppUtils.isTrue(report.Injury)) {
            shiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_SHIFT", 15L, true);
            beganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_WORK_DAY_BEGAN", 15L, true);
            if (beganEnabled && IncidentDataManager.getInstance().isNonUsLocation()) {
                beganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("INJTimeWorkDayBeganNonUSDisplayYN", 15L, true);
            }
        }
        boolean vamsShiftEnabled = false;
        boolean vamsbeganEnabled = false;
        if (AppUtils.isTrue(report.Vehicle)) {
            vamsShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("VAMSWorkShiftYN", 15L, true);
            vamsbeganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("VAMSTimeWorkDayBeganYN", 15L, true);
        }
        boolean pdShiftEnabled = false;
        boolean pdbeganEnabled = false;
        if (AppUtils.isTrue(report.Property)) {
            pdShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("PDWorkShiftYN", 15L, true);
            pdbeganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("PDTimeWorkDayBeganYN", 15L, true);
        }
        boolean envShiftEnabled = false;
        boolean envbeganEnabled = false;
        if (AppUtils.isTrue(report.Environment)) {
            envShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnvWorkShiftYN", 15L, true);
            envbeganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnvTimeWorkDayBeganYN", 15L, true);
        }

        // Each field shows if any type on the report has its setting on; types not on the report
        // leave their flag false. Example: a vehicle-only report with VAMSWorkShiftYN on shows the
        // work shift.
        workShiftControl.setHidden(!(shiftEnabled || vamsShiftEnabled || envShiftEnabled || pdShiftEnabled));
        timeWorkDayBeganControl.setHidden(!(beganEnabled || vamsbeganEnabled || pdbeganEnabled || envbeganEnabled));
        // A hidden work shift also loses its value.
        if(workShiftControl.getHidden()){
            hiddenControlsId.add("WORK_SHIFT");
            IncidentDataManager.getInstance().clearControlValues(hiddenControlsId, adapter);
        }


        occurredDepartmentControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true));
        injuryLocationControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_LOCATION_OF_INJURY_SCENE", 15L, true));
        // At non-US locations the scene location also needs a second setting to be on.
        if (!injuryLocationControl.getHidden() && IncidentDataManager.getInstance().isNonUsLocation()) {
            injuryLocationControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("INJLocationofInjurySceneNonUSDisplayYN", 15L, true));
        }
    }

    /**
     * Fills the authorised team control. Returning from a picker whose last list was
     * AUTHORISED_TEAM, with the control already holding a values list, applies and stores the
     * pick. When the screen was paused before, the stored team is restored if it has entries.
     * Every other case falls back to populateSelectedValues.
     */
    private void loadAuthorisedTeam(IncidentReportEntity report, Control control){

        if(control!=null){
            if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                    && (((MainActivity) getActivity()).getSelectedListName() != null)
                    && ((MainActivity) getActivity()).getSelectedListName().equals("AUTHORISED_TEAM")
                    && control.getValuesList()!=null) {
                updateListControl(control.getId(),(((MainActivity) getActivity()).getSelectedListValues()));
                report.authorisedTeam = ((MainActivity) getActivity()).getSelectedListValues();
                modified = true;
            }else if (ObjectCache.getInstance().contains("incident_injury_detail_screen")) {
                if(report!=null) {
                    if (report.authorisedTeam != null && report.authorisedTeam.size() > 0) {
                            control.setValuesList(report.authorisedTeam);
                            updateListControl(control.getId(), report.authorisedTeam);
                            adapter.notifyControlChanged(control.getId());
                    } else {
                        populateSelectedValues(report, control);
                    }
                }else{
                    populateSelectedValues(report, control);
                }
            } else {
                populateSelectedValues(report, control);
            }
        }
    }

    /**
     * Shows the outside-premises activity field for injury reports whose visible premises question
     * is answered 1001. It restores the activity id saved at pause or from the database and loads
     * the field's options. Every other case hides the field and resets it to 0.
     */
    private void updateOutsidePremisesField(IncidentReportEntity incidentReport) {
        Control outsidePremises = adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        if (outsidePremises != null && !outsidePremises.getHidden()
                && incidentReport != null
                && AppUtils.isTrue(incidentReport.Injury)) {
            // CompanyPremisesYN 1001: the incident happened outside the company premises
            if (incidentReport.CompanyPremisesYN != null
                    && AppUtils.objectsEqual(incidentReport.CompanyPremisesYN, 1001L)) {
                Control allowOutSidePremises = adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE");
                allowOutSidePremises.setHidden(false);
                // The id cached by onPause takes priority over the stored entity value, so a pick
                // that wasn't saved survives leaving the screen.
                if(ObjectCache.getInstance().contains("incident_injury_detail_screen_for_employee_activity")){
                    incidentReport.OutsidePremisesActivityId = (Long)ObjectCache.getInstance().get("incident_injury_detail_screen_for_employee_activity");
                }else{
                    incidentReport.OutsidePremisesActivityId = IncidentReportEntity.getOutsidePremisesActivityIdByEntityId(incidentReport.EntityId);
                }

                boolean hasWorkDetailItems = IncidentDataManager.getInstance().hasWorkDetailLookup(incidentReport.OutsidePremisesActivityId);
                // A saved report with an existing lookup just shows its id. Otherwise the options
                // are rebuilt from the work detail lookups and the stored id is set as the value.
                if (incidentReport.Saved
                        && hasWorkDetailItems) {
                    updateLongControl(
                            "EMPLOYEE_WORK_DETAILS_OUTSIDE", incidentReport.OutsidePremisesActivityId != null ? incidentReport.OutsidePremisesActivityId : 0L);
                } else {
                    updateLongControl("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    ArrayList<Option> employeeWorkDetailOptions = new ArrayList<>();

                    this.employeeWorkDetails = IncidentDataManager.getInstance().loadEmployeeWorkDetails();
                    for (int i = 0; i < employeeWorkDetails.size(); i++) {
                        Option opt = new Option();
                        opt.title = ((IMSEmployeeWorkDetailLookup)employeeWorkDetails.get(i)).Description;
                        opt.id = String.valueOf(((IMSEmployeeWorkDetailLookup)employeeWorkDetails.get(i)).Id);
                        opt.value = ((IMSEmployeeWorkDetailLookup)employeeWorkDetails.get(i)).Id.toString();
                        employeeWorkDetailOptions.add(opt);
                    }

                    adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setOptions(employeeWorkDetailOptions);

                    adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setValue(incidentReport.OutsidePremisesActivityId);
                }

                // injuryDetailControl is bound to this same EMPLOYEE_WORK_DETAILS_OUTSIDE id, so
                // the EnableOutsidePremisesActivity setting has the final say on the field's
                // visibility.
                injuryDetailControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("EnableOutsidePremisesActivity", 15L, true));
            } else {
                adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setHidden(true);
                updateLongControl("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
            }
        } else {
            Control allowOutSidePremises = adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE");
            allowOutSidePremises.setHidden(true);
            injuryDetailControl = updateLongControl("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
        }

        adapter.rebuildItems();
        adapter.refreshDynamicOptions();
        adapter.notifyControlChanged("EMPLOYEE_WORK_DETAILS_OUTSIDE");
    }

    /**
     * Opens the employee screen to add an employee. The form is saved into the report, the report
     * is cached under the shared key, and index -1 is stored, a value a row tap never stores. An
     * unsaved report passes its contractor on; a saved one passes none. modified is cleared before
     * navigating.
     */
    private void openEmployeeScreen() {
        saveFormValues();

        IncidentEmployeeFragment newFragment = new IncidentEmployeeFragment();
        ObjectCache.getInstance().remove("incident_employee_screen");
        newFragment.employeeModified = true;
        incidentManager.cacheIncidentReport(report, INCIDENT_REPORT_TO_MANAGER_SCREEN);
        ObjectCache.getInstance().put("injury_employee_index", -1);
        ObjectCache.getInstance().put("save",false);
        if (report != null && !report.Saved) {
            if (report.ContractorID != null) {
                newFragment.contractorId = report.ContractorID;
            }
            if (report.OtherContractorName != null) {
                newFragment.pendingContractorName = report.OtherContractorName;
            }
        } else {
            newFragment.contractorId = null;
            newFragment.pendingContractorName = "";
        }
        modified = false;
        // Tablets use replaceFragmentWithToolbar and phones use replaceFragment for the same fragment tag.
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(newFragment, INJURY_EMPLOYEE_FRAGMENT, true);

        } else {
            replaceFragment(newFragment, INJURY_EMPLOYEE_FRAGMENT, true);
        }
    }


    /**
     * Opens the witness screen with the report cached and witness_index set to -1, a value a row
     * tap never stores. Also called when the premises answer becomes 1000 while the question is
     * visible.
     */
    private void openWitnessScreen() {
        saveFormValues();
        WitnessDetailScreen newFragment = new WitnessDetailScreen();
        incidentManager.cacheIncidentReport(report, INCIDENT_REPORT_TO_MANAGER_SCREEN);
        ObjectCache.getInstance().put("witness_index", -1);
        newFragment.detailsLoaded = true;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(newFragment, INJURY_WITNESS_FRAGMENT, true);

        } else {
            replaceFragment(newFragment, INJURY_WITNESS_FRAGMENT, true);
        }
    }

    /**
     * Shows IS_CONTRACTOR_INVOLVED when any type on the report has its display setting on. All
     * four settings default to off, so the question stays hidden unless configured.
     */
    private void updateContractorInvolved(IncidentReportEntity report) {
        Control control = adapter.findControl("IS_CONTRACTOR_INVOLVED");
        boolean showContractorForInjury = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNInjury", 15L, false);
        boolean showContractorForProperty = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNPD", 15L, false);
        boolean showContractorForVehicle = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNVH", 15L, false);
        boolean showContractorForEnv = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNENV", 15L, false);

        if(control!=null && report!=null){
            if(!report.Injury)
                showContractorForInjury = false;
            if(!report.Property)
                showContractorForProperty = false;
            if(!report.Vehicle)
                showContractorForVehicle = false;
            if(!report.Environment)
                showContractorForEnv = false;

            control.setHidden(!(showContractorForInjury || showContractorForProperty || showContractorForVehicle || showContractorForEnv));
        }
        adapter.rebuildItems();
    }

    /**
     * Applies the witness view and edit permissions to the row's three name values, checked
     * against the report's creator.
     */
    private void bindNameFields(Control control){
        incidentManager.setControlAccess(adapter, report, control, "FIRST_NAME_VALUE",
                canViewWitnessDetails, canEditWitnessDetails, report.CreatedBy);
        incidentManager.setControlAccess(adapter, report, control, "MIDDLE_NAME_VALUE",
                canViewWitnessDetails, canEditWitnessDetails, report.CreatedBy);
        incidentManager.setControlAccess(adapter, report, control, "LAST_NAME_VALUE",
                canViewWitnessDetails, canEditWitnessDetails, report.CreatedBy);
    }

    /**
     * When module 15 is in HeatMAPModules, the pin is shown and refreshReadOnlyState may then hide
     * it again if no current layout applies. Otherwise the pin is hidden.
     */
    private void updateHeatMap() {
        if (ModuleSyncManager.getInstance().settingContains(
                "HeatMAPModules",
                String.valueOf(15), 0L, false)) {
            updateMapPinRequirement(true);


            refreshReadOnlyState();
        } else {
            updateMapPinRequirement(false);

        }
        adapter.rebuildItems();
        adapter.notifyControlChanged("");
    }

    /**
     * Sets default departments for a new report from the user's configured department. A "BU" type
     * fills DEPARTMENT_INJURY when the report has none; a "DEPT" type fills the occurred
     * department the same way. Example: type "DEPT" with id "42" on a report without an occurred
     * department sets both the control and the report to 42. Exceptions are printed and ignored.
     */
    private void loadDepartments() {
        try {
            String userDeptId = SecureSettings.getInstance().getConfigValue("departmentId");
            String userDeptType = SecureSettings.getInstance().getConfigValue("departmenttype");
            if (userDeptId != null && userDeptType != null && userDeptType.equalsIgnoreCase("BU")) {
                //User belongs to a business unit: default the injury department to it
                if (report != null) {
                    if (report.DepartmentID == null || report.DepartmentID == 0) {
                        departmentInjuryControl = updateLongControl("DEPARTMENT_INJURY", AppUtils.toLongOrNull(userDeptId));
                        report.DepartmentID = AppUtils.toLongOrNull(userDeptId);
                    } else {
                        departmentInjuryControl = updateLongControl("DEPARTMENT_INJURY", report.DepartmentID);
                    }
                } else
                    departmentInjuryControl = updateLongControl("DEPARTMENT_INJURY", report.DepartmentID);
                occurredDepartmentControl = updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(report.OccurredDepartmentID));
            } else if (userDeptId != null && userDeptType != null && userDeptType.equalsIgnoreCase("DEPT")) {
                //User belongs to a department: default the occurred department to it
                if (report != null) {
                    if (report.OccurredDepartmentID == null || report.OccurredDepartmentID == 0) {
                        occurredDepartmentControl = updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", userDeptId);
                        report.OccurredDepartmentID = AppUtils.toLongOrNull(userDeptId);
                    } else {
                        updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(report.OccurredDepartmentID));
                    }
                } else
                    updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(report.OccurredDepartmentID));
                departmentInjuryControl = updateLongControl("DEPARTMENT_INJURY", report.DepartmentID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean canEditComplete;
    private boolean isCorpLvlAssetAPIServiceCalled;
    private Control incidentTypeControl;

    /**
     * Applies settings, permissions and report values to the whole form, then locks sections when
     * the report may not be edited. It reads control fields that only bindControls sets, so it
     * must run after bindControls; bindReport runs it again.
     */
    private void populateForm() {
        if (incidentReport == null) return;
        String filter;

        // Department filters
        Control controlId = adapter.findControl("DEPARTMENT_INJURY");
        // Module settings may list department types, which become a SQL-style filter. Example:
        // "BU,DEPT" gives Type in('BU','DEPT'). Both department lists are always marked distinct.
        String departments = ModuleSyncManager.getInstance().getDepartmentType(controlId.getId(), 15L);
        if (departments != null) {
            filter = "Type in('" + departments.replace(",", "','") + "')";
            controlId.getSource().filter = filter;
        }
        controlId.getSource().distinct = true;

        controlId = adapter.findControl("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        departments = ModuleSyncManager.getInstance().getDepartmentType(controlId.getId(), 15L);
        if (departments != null) {
            filter = "Type in('" + departments.replace(",", "','") + "')";
            controlId.getSource().filter = filter;
        }
        controlId.getSource().distinct = true;

        ArrayList<String> requiredControlIds = new ArrayList<>();
        ArrayList<String> hiddenControlIds = new ArrayList<>();

        // New reports are editable; saved ones are editable only with CanUpdate.
        editable = !incidentReport.Saved || incidentReport.CanUpdate;
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", 15L, true);
        propertyFlag = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_First_Name_Display_YN", 15L, true);
        environmentFlag2 = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Last_Name_Display_YN", 15L, true);
        vehicleFlag = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Middle_Name_Display_YN", 15L, true);
        hasPendingChange = IncidentDataManager.getInstance().isNonUsLocation();
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("IMSPremisesDeptYN", 15L, true);

        boolean nearmissGrouping = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_SEVERITYQUESTION", 15L, true);
        boolean nearmissremove = ModuleSyncManager.getInstance().getBooleanSetting("NMSubincidenttypeYN", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("NearMissSeverityYN", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false);
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPTYPE_MANDATORY", 15L, false);

        mshaControl = updateBooleanControl("MSHA_RELATED_INCIDENT", incidentReport.MSHAYN);

        //Bind controlls
        if (incidentReport.Saved) {
            // Saved reports bind the date as its start-of-day millisecond value in text form; new
            // reports bind it through updateDateControl.
            dateOfIncidentControl = updateStringControl("DATE_OF_INCIDENT", AppUtils.longToString(AppUtils.getStartOfDayMillis(incidentReport.IncidentDate)));
        } else {
            dateOfIncidentControl = updateDateControl("DATE_OF_INCIDENT", incidentReport.IncidentDate);
        }
        updateStringControl("TIME_UNDETERMINDED", AppUtils.longToString(incidentReport.TimeUndetermined));
        updateStringControl("POTENCIAL_SERIOUS_INCIDENT", AppUtils.longToString(incidentReport.SeriousSeviority));
        if (incidentReport.Saved) {
            if (incidentReport.IncidentTime != null) {
                updateStringControl("TIME_OF_INCIDENT", incidentReport.IncidentTime.toString());
            }
        } else {
            // A new report without a time gets the current rounded time, written to both the
            // report and the control.
            if (incidentReport.IncidentTime == null) {
                incidentReport.IncidentTime = new TimeValue(AppUtils.getCurrentTimeRounded());
                updateStringControl("TIME_OF_INCIDENT", incidentReport.IncidentTime.toString());
            } else {
                updateStringControl("TIME_OF_INCIDENT", incidentReport.IncidentTime.toString());
            }
        }
        workShiftControl = updateStringControl("WORK_SHIFT", AppUtils.longToString(incidentReport.WorkShiftID));
        timeWorkDayBeganControl = updateTimeControl("TIME_WORK_DAY_BEGAN", incidentReport.TimeWorkDayBegin);
        descriptionControl = updateStringControl("DESCRIPTION_OF_INCIDENT", incidentReport.IncidentDescription);
        // An unset premises answer shows as 1000; setDefaultEmployerPremises may then change it
        // for a new report.
        premisesControl = updateLongControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", incidentReport.CompanyPremisesYN != null && incidentReport.CompanyPremisesYN != 0 ? incidentReport.CompanyPremisesYN : 1000L);
        setDefaultEmployerPremises();
        incidentAddressControl = updateStringControl("ADDRESS_INCIDENT_LOCATION", incidentReport.PremisesAddress);
        cityControl = updateStringControl("CITY", incidentReport.PremisesCity);
        countyControl = updateStringControl("COUNTY", incidentReport.PremisesCounty);
        countryControl = updateStringControl("COUNTRY_LIST", incidentReport.PremisesCountry);
        premisesStateControl = updateStringControl("STATE_OR_PROVINCE", incidentReport.PremisesState);
        postalCodeControl = updateStringControl("POSTAL_CODE", incidentReport.PremisesZip);
        departmentInjuryControl = updateLongControl("DEPARTMENT_INJURY", incidentReport.DepartmentID);
        occurredDepartmentControl = updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(incidentReport.OccurredDepartmentID));
        // Only new reports get departments defaulted from the user's configuration.
        if (!incidentReport.Saved) {
            loadDepartments();
        } else {
            departmentInjuryControl = updateLongControl("DEPARTMENT_INJURY", incidentReport.DepartmentID);
            occurredDepartmentControl = updateStringControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(incidentReport.OccurredDepartmentID));
        }
        injuryLocationControl = updateStringControl("LOCATION_OF_INJURY_SCENE", incidentReport.LocationOfInjuryScene);
        capaControl = updateBooleanControl("WAS_A_CORRECTIVE_ACTION_COMPLETED", incidentReport.DefaultCAPAYN);

        ArrayList<Long> injuryValue = IncidentDataManager.getInstance().getIncidentTypeIds(incidentReport);
        if (injuryValue.size() >= 1) {
            // INCIDENT_TYPES shows the first type id only.
            environmentControl.setValue(injuryValue.get(0));
        }
        refreshActionControls();
        // Without an action item the fields are empty and the assigner shows the report's creator.
        // Only syncActionItem creates the item itself.
        if (incidentReport.actionItems.size() == 0) {
            actionItemTitleControl = updateStringControl("ACTION_ITEM_TITLE", "");
            actionTakenControl = updateStringControl("ACTION_TAKEN", "");
            ownersControl = updateStringControl("OWNERS", "");
            assignedByControl = updateLongControl("ASSIGNED_BY", incidentReport.CreatedBy);
            completionDateControl = updateStringControl("COMPLETION_DATE", "");
        } else {
            actionItemTitleControl = updateStringControl("ACTION_ITEM_TITLE", incidentReport.actionItems.get(0).ActionItemtTitle);
            actionTakenControl = updateStringControl("ACTION_TAKEN", incidentReport.actionItems.get(0).ActionTaken);
            ownersControl = updateListControl("OWNERS", incidentReport.actionItems.get(0).оwners);
            assignedByControl = updateLongControl("ASSIGNED_BY", incidentReport.actionItems.get(0).AssignedBy);
            completionDateControl = updateDateControl("COMPLETION_DATE", incidentReport.actionItems.get(0).CompletionDate);
        }

        // Comma separated incident type ids of the selected categories
        String concatenatedValues = "";
        // Ids are always added in the order Injury, Vehicle, Environment, Property. Example:
        // Injury plus Property gives "1013,1017". The string selects the root cause options below.
        if (incidentReport.Injury) {
            concatenatedValues = "1013";
        }
        if (incidentReport.Vehicle) {
            if (!concatenatedValues.equals("")) {
                concatenatedValues = concatenatedValues + "," + "1018";
            } else {
                concatenatedValues = "1018";
            }
        }
        if (incidentReport.Environment) {
            if (!concatenatedValues.equals("")) {
                concatenatedValues = concatenatedValues + "," + "1016";
            } else {
                concatenatedValues = "1016";
            }
        }
        if (incidentReport.Property) {
            if (!concatenatedValues.equals("")) {
                concatenatedValues = concatenatedValues + "," + "1017";
            } else {
                concatenatedValues = "1017";
            }
        }

        String showAssetInjuryYN = ModuleSyncManager.getInstance().getSettingOrDefault("AssetInvolvedDisplayYN", 15L, "");
        String isAssetInjuryMandatory = ModuleSyncManager.getInstance().getSettingOrDefault("AssetInvolvedMandatoryYN", 15L, "");

        // The asset question's requirement follows AssetInvolvedMandatoryYN (YES in any case).
        if (isAssetInjuryMandatory != null && isAssetInjuryMandatory.equalsIgnoreCase("YES")) {
            adapter.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").setRequired(true);
        } else {
           adapter.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").setRequired(false);
        }

        // When the asset question is displayed, a saved or answered report follows its answer.
        // 1000 shows the question and the asset list, loading assets on the first visit and
        // restoring the paused selection later; 1001 or any other value hides the list. A new
        // unanswered report shows the question with the list hidden.
        if (showAssetInjuryYN != null && showAssetInjuryYN.equalsIgnoreCase("YES")) {
            if (incidentReport != null && (incidentReport.Saved || incidentReport.AssetInvolvedYN != null)) {

                if (incidentReport.AssetInvolvedYN != null && incidentReport.AssetInvolvedYN == 1000) {
                    // Ids collected in requiredControlIds are passed to adapter.showControls at
                    // the end, which shows them; their requirement is set separately.
                    requiredControlIds.add("WAS_ANY_ASSET_INVOLVED_INJURY");

                    updateBooleanControl("WAS_ANY_ASSET_INVOLVED_INJURY", true);


                    if (!ObjectCache.getInstance().contains("incident_injury_detail_screen")) {

                        refreshImsAssets();

                    } else {

                        // This local report is the object onPause cached, read back for its asset
                        // selection.
                        IncidentReportEntity report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_injury_detail_screen");


                        if (report != null && report.AssetControlValues != null && report.AssetControlValues.size() > 0) {

                            adapter.findControl("imsInjuryAsset").setValuesList(report.AssetControlValues);

                            updateListControl(adapter.findControl("imsInjuryAsset").getId(), report.AssetControlValues);
                            adapter.notifyControlChanged(adapter.findControl("imsInjuryAsset").getId()); // Refresh control value
                        }
                    }
                } else if (incidentReport.AssetInvolvedYN != null && incidentReport.AssetInvolvedYN == 1001) {
                    updateBooleanControl("WAS_ANY_ASSET_INVOLVED_INJURY", false);
                    hiddenControlIds.add("imsInjuryAsset");
                } else {
                    hiddenControlIds.add("imsInjuryAsset");
                }
            } else {
                requiredControlIds.add("WAS_ANY_ASSET_INVOLVED_INJURY");
                hiddenControlIds.add("imsInjuryAsset");
            }

        } else {
            hiddenControlIds.add("WAS_ANY_ASSET_INVOLVED_INJURY");
            hiddenControlIds.add("imsInjuryAsset");
        }

        String rootCauseAnalysis = ModuleSyncManager.getInstance().getSettingValue("ShowFROIRootCause", 15L);
        // Show or hide root cause analysis depending on the setting
        if (rootCauseAnalysis != null && rootCauseAnalysis.equalsIgnoreCase("Yes")) {
            ArrayList<String> rootCausesSelectedToSaved = new ArrayList<>();
            // On the first visit the selected root causes come from the report's
            // IncidentRootCauses. When that list is empty, they come from the database rows
            // returned by getRootCauses.
            if (!ObjectCache.getInstance().contains("incident_injury_detail_screen")) {
                if (incidentReport.IncidentRootCauses.size() > 0) {
                    for (RootCausesLookUpEntity rootCause : incidentReport.IncidentRootCauses) {
                        rootCausesSelectedToSaved.add(rootCause.Id.toString());
                    }
                } else {

                    incidentReport.RootCausesfromService = getRootCauses(incidentReport.EntityId);
                    for (IncidentRootCausesEntity rootCause : incidentReport.RootCausesfromService) {
                        rootCausesSelectedToSaved.add(rootCause.Id.toString());
                    }
                }
            }

            // The options are those for the report's types, plus any selected cause missing from
            // them, so saved selections still display.
            ArrayList<Option> options = IncidentDataManager.getInstance().getRootCauseOptions(concatenatedValues);
            for (String str : rootCausesSelectedToSaved) {

                Option option = IncidentDataManager.getInstance().getRootCauseOption(str);
                boolean exists = IncidentDataManager.getInstance().containsOption (str, options);
                if(option != null && !exists)
                    options.add(option);
            }

            rootCauseControl.setOptions(options);
            adapter.notifyControlChanged(rootCauseControl.getId());
            addRootCauseOptions (options);
            String rootCauseTitle = LabelManager.getInstance().getLabel("lblRootCauseAnalysis", 15);
            Section rootAnalysisSection = adapter.findSection("ROOT_CAUSE_ANALYSIS");
            rootAnalysisSection.setTranslatedTitle(rootCauseTitle);

            if (rootCauseControl != null) {
                rootCauseControl.setTranslatedTitle(rootCauseTitle);
            }

            // When returning from a picker whose last control was ROOT_CAUSE_CONTROL, the picked
            // causes replace the selection and the form is marked modified. Otherwise the report's
            // RootCauses are selected, or the first-visit list when RootCauses is empty.
            if (ObjectCache.getInstance().contains("incident_injury_detail_screen")) {

                if (((MainActivity) getActivity()).getSelectedControlName() != null && ((MainActivity) getActivity()).getSelectedControlName().equals("ROOT_CAUSE_CONTROL")) {

                    rootCauseControl.setValuesList(((MainActivity) getActivity()).getSelectedRootCauses());
                    incidentReport.RootCauses = ((MainActivity) getActivity()).getSelectedRootCauses();
                    modified = true;
                    invalidateOptionsMenu();
                } else {

                    if (incidentReport.RootCauses.size() > 0) {
                        rootCauseControl.setValuesList(incidentReport.RootCauses);
                    } else {
                        rootCauseControl.setValuesList(rootCausesSelectedToSaved);
                        incidentReport.RootCauses = rootCausesSelectedToSaved;

                    }


                }
            } else {
                if (incidentReport.RootCauses.size() > 0) {
                    rootCauseControl.setValuesList(incidentReport.RootCauses);
                } else {
                    rootCauseControl.setValuesList(rootCausesSelectedToSaved);
                    incidentReport.RootCauses = rootCausesSelectedToSaved;

                }
            }
        } else {
            // With root cause analysis off, the section gets its title but is hidden along with
            // its control.
            Section rootAnalysisSection = adapter.findSection("ROOT_CAUSE_ANALYSIS");
            String rootCauseTitle = LabelManager.getInstance().getLabel("lblRootCauseAnalysis", 15);
            rootAnalysisSection.setTranslatedTitle(rootCauseTitle);
            rootAnalysisSection.hidden = "YES";

            rootCauseControl.setHidden(true);
            adapter.notifyControlChanged(rootCauseControl.getId());
            adapter.rebuildItems();
        }

        dateReportedControl = updateDateControl("DATE_REPORTED_TO_EMPLOYER", incidentReport.DateReportedToEmployer);
        reportedTimeControl = updateTimeControl("TIME_REPORTED_TO_EMPLOYER", incidentReport.TimeReportedToEmployer);
        // WITNESS_IDENTIFIED is always set to 1000 here; saveFormValues derives WitnessYN from the
        // witness list instead.
        updateStringControl("WITNESS_IDENTIFIED", AppUtils.longToString(1000L));
        // This control is set again further down, from SignificanceID or to 1003 for a transfer.
        updateStringControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", incidentReport.IncidentDescription);
        updateStringControl("EMPLOYEE_INDIVISUAL_INVOLVED", AppUtils.longToString(incidentReport.EmployeeInvolvedYN));
        updateStringControl("NUMBER_OF_WITNESSES", AppUtils.longToString(incidentReport.NoofWitness));

        updateInjurySeveritySection(requiredControlIds, hiddenControlIds);

        Boolean severityLevelFlag = ModuleSyncManager.getInstance().getBooleanSetting("SignificanceLevelShowYN", 15L, true);
        if (severityLevelFlag) {
            if (incidentReport.incidentTransferring) {
                // A transfer without a significance level shows 1003.
                long incidentSeverityValue = incidentReport.SignificanceID != null ? incidentReport.SignificanceID : 1003;
                setLongValue(significanceControl, incidentSeverityValue);
            } else {
                significanceControl = updateStringControl("SIGNIFICANCE_LEVEL_OF_INCIDENT", AppUtils.longToString(incidentReport.SignificanceID));
            }

        } else {
            significanceControl.setHidden(true);
        }
        if (nearmissGrouping) {
            requiredControlIds.add("IS_RESULTED_LIFE_ALTERING_INJURY");
        } else {
            hiddenControlIds.add("IS_RESULTED_LIFE_ALTERING_INJURY");
        }
        if (nearmissremove) {
            requiredControlIds.add("NEAR_MISS_INCIDENT_TYPE");
        } else {
            hiddenControlIds.add("NEAR_MISS_INCIDENT_TYPE");
        }

        // The MSHA question appears only at MSHA locations, and there only when its setting is on.
        if (LocationManager.getInstance().getCurrentLocation() != null && LocationManager.getInstance().getCurrentLocation().MSHALocationYN) {
            mshaControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_MSHA_YN", 15L, true));
        } else {
            mshaControl.setHidden(true);
        }

        // All show and hide decisions collected so far are applied in one pass.
        adapter.showControls(requiredControlIds);
        adapter.hideControls(hiddenControlIds);
        adapter.setValueResolver(this);
        adapter.refreshDynamicOptions();

        setTitle2(incidentReport.IncidentID);
        // Per-type visibility and CAPA visibility are applied first, so the saved-report rule
        // below can hide the CAPA fields on top of them.
        updateFieldVisibility();
        updateCapaVisibility();

        // Capa and action items are hidden for saved incidents
        if (incidentReport.Saved) {
            capaControl.setHidden(true);
            actionItemTitleControl.setHidden(true);
            actionTakenControl.setHidden(true);
            ownersControl.setHidden(true);
            assignedByControl.setHidden(true);
            completionDateControl.setHidden(true);
        }

        // Reports with vehicle, property or environment types but no injury hide MSHA, occurred
        // department and scene location.
        if ((AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) || AppUtils.isTrue(incidentReport.Environment)) && !AppUtils.isTrue(incidentReport.Injury)) {
            hideDetailControls();
        }

        if (AppUtils.isTrue(incidentReport.Injury)) {
            departmentInjuryControl.setRequired(true);
        }


        refreshPremisesFields();

        boolean injuryEmployee, vehicleEmployee;
        // These are the same ids the type string above uses for Injury (1013) and Vehicle (1018).
        // With either present, the yes/no question is hidden and the employee section shown.
        // Otherwise the question shows, defaulting to 1001, and the section is hidden.
        injuryEmployee = injuryValue.contains(1013L);
        vehicleEmployee = injuryValue.contains(1018L);
        if (injuryEmployee || vehicleEmployee) {
            employeeInvolvedControl.setHidden(true);
            adapter.setHiddenById("SECTION_EMPLOYEE_INVOLVED", false);
        } else {
            employeeInvolvedControl.setHidden(false);
            adapter.setHiddenById("SECTION_EMPLOYEE_INVOLVED", true);
            long isEmloyeeInvolved = incidentReport.EmployeeInvolvedYN != null && incidentReport.EmployeeInvolvedYN != 0 ? incidentReport.EmployeeInvolvedYN : 1001L;
            setLongValue(employeeInvolvedControl, isEmloyeeInvolved);
        }

        if (incidentReport.incidentTransferring) {
            updateLongControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", 1003L);
        } else {
            updateLongControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", incidentReport.SignificanceID);
        }

        // When the control was just bound from the stored significance the ids match, and this
        // returns without changes. A transfer whose level defaulted to 1003 can differ.
        resetActionItemsApproval();
        // Without EMPLOYEE_TYPE edit permission, the employee-involved question is disabled.
        if (!incidentManager.isEnabled(canEditIncident, incidentReport.CreatedBy))
            employeeInvolvedControl.setEnabled(false);
        Control dropPinMarker = adapter.findControl("mapPinId");
        dropPinMarker.setTitle(LabelManager.getInstance().getLabel("lblDropaPin", 15));
        // A visible premises answer of 1000 shows the map pin, sets its requirement and positions
        // it from the saved layout. Any other answer hides the pin.
        if (incidentReport.CompanyPremisesYN != null && incidentReport.CompanyPremisesYN == 1000 && !adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
            updateMapPinRequirement(true);
            updateMapPinRequired();
            updateHeatMap();
            applyEntityLayout(dropPinMarker);
        } else {
            updateMapPinRequirement(false);
        }
        disableCompletedInjuryFields();
        updateOutsidePremisesField(incidentReport);
        updateAddressRequired();
        // The contractor answer is bound before bindContractorSection and
        // updateOtherContractorField read the contractor controls.
        updateStringControl("IS_CONTRACTOR_INVOLVED", AppUtils.longToString(incidentReport.ContractorInvolvedYN));
        bindContractorSection(incidentReport.ContractorInvolvedYN, incidentReport);
        updateOtherContractorField(incidentReport, incidentReport.ContractorID);
        updatePremisesVisibility(incidentReport);
        setAuthorisedTeamFilter(incidentReport);
        // Reports without a confidential answer are skipped here; onResume makes the same call
        // under the same condition.
        if (incidentReport != null && incidentReport.ConfidentialIncidentYN != null)
            updateConfidentialSection(incidentReport, incidentReport.ConfidentialIncidentYN, false);

        // Lock the form sections when the incident may not be edited
        if ((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))
                || (editable == false)
                || (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L)) {

            // The employee and witness sections are not disabled here. Their add buttons follow
            // the same condition in populateEmployeesInvolved and refreshWitnessSection.
            disableSection("SECTION_INCIDENT_DETAILS");
            disableSection("SECTION_INJURY_SEVERITY_INCIDENT");
            disableSection("ROOT_CAUSE_ANALYSIS");
            disableSection("SECTION_CONFIDENTIAL_INCIDENT");
        }

        // The pin stays tappable even on a locked form. The pin screen receives the lock state
        // through the IncidentLocked extra instead.
        dropPinMarker.setEnabled(true);
    }

    /**
     * Validates and saves the report, then either returns to the summary screen
     * or opens the next detail form (vehicle, environment or property).
     */
    private void saveReport() {
        // Resetting the static flag means the next pin tap starts from the saved layout's
        // coordinates when one exists.
        PopOutImageActivity.pinMoved = false;
        // The report is refreshed from the controls first, because validation reads the report's
        // fields.
        saveFormValues();
        if (this.validateIncidentFields()) {
            PopOutImageActivity.setAtOrigin(false);
            // Serious severity 1001 sets investigation status 1002, and 1000 sets 1001. A null
            // value leaves the status unchanged.
            if (report.SeriousSeviority != null && report.SeriousSeviority == 1001) {
                report.InvestigationReportStatus = 1002L;
            } else if (report.SeriousSeviority != null && report.SeriousSeviority == 1000) {
                report.InvestigationReportStatus = 1001L;
            }
            try {
                // An unsaved report with one employee copies that injury's case type into
                // MostSevereCaseID. Any exception here is ignored.
                if (report != null && !report.Saved) {
                    if (report.employeesInvolved.size() == 1) {
                        if (report.employeesInvolved.get(0).injuryEntities != null && report.employeesInvolved.get(0).injuryEntities.size() > 0) {
                            report.employeesInvolved.get(0).injuryEntities.get(0).MostSevereCaseID =
                                    report.employeesInvolved.get(0).injuryEntities.get(0).CaseTypeID;
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            // Action items of an unsaved report are saved as "Closed".
            if (!report.Saved) {
                if ((report.actionItems != null) && (report.actionItems.size() > 0)) {
                    for (IMSActionItemEntity actionItemEntity : report.actionItems) {
                        actionItemEntity.ActionItemStatus = "Closed";
                    }
                }
            }
            // When canTransferReport is true the save call is skipped, and the else branch caches
            // the report and opens the next detail form. A failed save also ends in the else
            // branch.
            if (!canTransferReport() && IncidentDataManager.getInstance().saveIncidentReport(report, AttachmentProvider.getInstance().findAllByOwnersEntityId(report.EntityId), report.employeesInvolved, null, true)) {
                // The saved report is cached under "incident_report_1", which
                // validateIncidentFields reads to tell whether later edits added incident types.
                incidentManager.cacheIncidentReport(report, "incident_report_1");
                ObjectCache.getInstance().remove("incident_report_2");
                saveRootCauses(report);
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", Integer.valueOf(9)), Toast.LENGTH_SHORT).show();

                // An open summary screen is updated in place with the saved report instead of
                // reloading.
                IncidentDetailFragment incidentDetailFragment = (IncidentDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("incident.module.summary.fragment");
                if (incidentDetailFragment != null) {
                    incidentDetailFragment.displayedReport = report;
                    incidentDetailFragment.displayedReport.reportCancelled = false;
                    incidentDetailFragment.cachedReport = report;
                    incidentDetailFragment.hasChanges = false;
                    if (report.nearMisses.size() > 0) {
                        incidentDetailFragment.nearMissEntity = report.nearMisses.get(0);
                    }
                }

                if (checkifDeviceIsTablet()) {
                    ((MainActivity) getActivity()).setMainVisible(false);
                    // Only the first save of a new report on a tablet broadcasts the count update.
                    if (!countUpdateSent) {
                        Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                        intent.putExtra("INCIDENT_SAVED", "true");
                        ((MainActivity) getActivity()).setLmsNavigationTarget("Manage_Incidents");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }

                }

                IncidentDataManager.getInstance().saveInvestigationDetails(report, getActivity());
                AttachmentProvider attachmentManager = AttachmentProvider.getInstance();

                // Reports with attachments are sent right away; otherwise the summary drops its
                // pending attachments.
                if (attachmentManager.countByOwnerEntityId(report.EntityId) > 0L) {
                    IncidentDataManager.getInstance().sendIncidentReport(report, IncidentDataManager.getInstance().cachedRecords, true);
                } else if (incidentDetailFragment != null) {
                    incidentDetailFragment.clearPendingAttachments();
                }
                navigateBack("incident.module.summary.fragment");

            } else {
                // onViewCreated passes "incident_report_2" to copyCachedReport when this form
                // opens again without "incident_report_10".
                incidentManager.cacheIncidentReport(report, "incident_report_2");
                // Only one detail form opens, chosen in the order Vehicle, Environment, Property.
                // Example: Injury, Environment and Property open the environment form.
                if (AppUtils.isTrue(report.Vehicle)) {
                    IncidentVehicleDetailFragment vehicleDetailFragment = new IncidentVehicleDetailFragment();
                    ObjectCache.getInstance().remove("incident_vehicle_detail_screen");
                    ObjectCache.getInstance().remove("incident_report_5");
                    ObjectCache.getInstance().put("vehicle_index", 0);
                    Bundle extras = new Bundle();
                    extras.putBoolean("Envirnoment", environmentFlag);
                    extras.putBoolean("Property", hasSignature);
                    extras.putString("type", "Vehicle");
                    vehicleDetailFragment.setArguments(extras);
                    // Tablets use replaceFragmentWithToolbar and phones use replaceFragment, under the same tag.
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(vehicleDetailFragment, "incident.module.vehicle.fragment", true);
                    } else {
                        replaceFragment(vehicleDetailFragment, "incident.module.vehicle.fragment", true);
                    }
                } else if (AppUtils.isTrue(report.Environment)) {

                    IncidentEnvironmentFragment svfragment = new IncidentEnvironmentFragment();
                    ObjectCache.getInstance().remove("incident_environment_detail_screen");
                    Bundle extras = new Bundle();
                    extras.putBoolean("Property", hasSignature);
                    extras.putString("type", "Envirnoment");
                    svfragment.setArguments(extras);
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(svfragment, "incident.module.environment.fragment", true);
                    } else {
                        replaceFragment(svfragment, "incident.module.environment.fragment", true);
                    }

                } else if (AppUtils.isTrue(report.Property)) {
                    // This incident contains a Property Damage, launch the Property Damage form
                    IncidentReportFragment2 svfragment = new IncidentReportFragment2();
                    Bundle extras = new Bundle();
                    extras.putBoolean("Property", hasSignature);
                    extras.putString("type", "Property");
                    svfragment.setArguments(extras);
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(svfragment, "incident.module.property.fragment", true);
                    } else {
                        replaceFragment(svfragment, "incident.module.property.fragment", true);
                    }
                }
            }
            if (report.employeesInvolved != null)
                for (IncidentEmployeeInvolvedEntity entity : report.employeesInvolved) {
                    if (ObjectCache.getInstance().contains(entity.EntityId + "_old")) {
                        ObjectCache.getInstance().put(entity.EntityId + "_old", AttachmentProvider.getInstance().findAllByOwnersEntityId(report.EntityId));
                    }
                }
            // Once validation passes, whichever branch ran, the shared cache entry and every
            // "_old" employee entry are removed.
            modified = false;
            ObjectCache.getInstance().remove("incident_report_10");
            clearOldEmployeeEntries();
        }
    }

    /**
     * Binds the form's controls by their custom ids.
     */
    private void bindControls() {
        // Ids must match the raw JSON form. onViewCreated calls this right after loading the form
        // and before any binding.
        mshaControl = adapter.findControl("MSHA_RELATED_INCIDENT");
        dateOfIncidentControl = adapter.findControl("DATE_OF_INCIDENT");
        timeUndeterminedControl = adapter.findControl("TIME_UNDETERMINDED");
        departmentVehicleControl = adapter.findControl("POTENCIAL_SERIOUS_INCIDENT");
        incidentTimeControl = adapter.findControl("TIME_OF_INCIDENT");
        workShiftControl = adapter.findControl("WORK_SHIFT");
        timeWorkDayBeganControl = adapter.findControl("TIME_WORK_DAY_BEGAN");
        descriptionControl = adapter.findControl("DESCRIPTION_OF_INCIDENT");
        // The description, address and scene fields are tagged with payload4 "RESTRICT".
        descriptionControl.payload4 = "RESTRICT";
        premisesControl = adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        injuryDetailControl = adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE");
        incidentAddressControl = adapter.findControl("ADDRESS_INCIDENT_LOCATION");
        incidentAddressControl.payload4 = "RESTRICT";
        cityControl = adapter.findControl("CITY");
        countyControl = adapter.findControl("COUNTY");
        countryControl = adapter.findControl("COUNTRY_LIST");
        premisesStateControl = adapter.findControl("STATE_OR_PROVINCE");
        postalCodeControl = adapter.findControl("POSTAL_CODE");
        departmentInjuryControl = adapter.findControl("DEPARTMENT_INJURY");
        occurredDepartmentControl = adapter.findControl("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        injuryLocationControl = adapter.findControl("LOCATION_OF_INJURY_SCENE");
        injuryLocationControl.payload4 = "RESTRICT";
        this.capaControl = adapter.findControl("WAS_A_CORRECTIVE_ACTION_COMPLETED");
        this.actionItemTitleControl = adapter.findControl("ACTION_ITEM_TITLE");
        this.actionTakenControl = adapter.findControl("ACTION_TAKEN");
        ownersControl = adapter.findControl("OWNERS");
        assignedByControl = adapter.findControl("ASSIGNED_BY");
        completionDateControl = adapter.findControl("COMPLETION_DATE");
        dateReportedControl = adapter.findControl("DATE_REPORTED_TO_EMPLOYER");
        reportedTimeControl = adapter.findControl("TIME_REPORTED_TO_EMPLOYER");
        injuryControl = adapter.findControl("WITNESS_IDENTIFIED");
        this.environmentControl = adapter.findControl("INCIDENT_TYPES");
        this.employeeInvolvedControl = adapter.findControl("EMPLOYEE_INDIVISUAL_INVOLVED");
        this.significanceControl = adapter.findControl("SIGNIFICANCE_LEVEL_OF_INCIDENT");
        this.rootCauseControl = adapter.findControl("ROOT_CAUSE_CONTROL");
    }

    /**
     * Whether the job title setting is on and the first involved person has no job title.
     */
    private boolean needsJobTitle() {
        // Checks the first employee only; a null or empty title counts as missing.
        if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true)) {
            if (report.employeesInvolved != null && report.employeesInvolved.size() > 0 && (report.employeesInvolved.get(0).Title == null || AppUtils.objectsEqual(report.employeesInvolved.get(0).Title, ""))) {
                return true;
            }
        }
        return false;
    }

    private boolean saveAttempted;

    /**
     * Validates the form and shows the errors found; returns true when nothing blocks saving.
     */
    private boolean validateIncidentFields() {
        int errorIndex;
        saveAttempted = false;

        LabelManager labels = LabelManager.getInstance();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        // Start by assuming success
        boolean isOK = true;

        // loop across required controls.  If any have no value, display an error
        for (Section Section : (ArrayList<Section>) adapter.getSections()) {
            // A control is checked only if it is required, visible and not in a section hidden
            // with "YES". It has a value when either its value id is non-empty or its values list
            // has entries.
            for (Control fieldDef : Section.controls) {
                // If hidden skip it, else check value

                if (!(fieldDef.getRequired()
                        && !fieldDef.getHidden()
                        && !"YES".equals(Section.hidden)
                )) {
                    continue;
                }
                String key = fieldDef.getId();

                // The map pin is skipped here and checked by its coordinates further down.
                if (key.equalsIgnoreCase("mapPinId")) {
                    // The map pin is checked further below
                } else if ((fieldDef.getValueId() == null || fieldDef.getValueId().length() == 0)
                        && (fieldDef.getValuesList() == null || fieldDef.getValuesList().size() == 0)) {

                    Log.v("IncidentInjuryDetailFr", "Required" + key);
                    // Errors are keyed by control id. notifyControlChanged returns the row
                    // position, and each failure scrolls there, so the view ends on the last
                    // failing row.
                    adapter.errors.put(key, requiredMessage);

                    errorIndex = adapter.notifyControlChanged(key);
                    recyclerView.scrollToPosition(errorIndex);
                    isOK = false;
                }
            }
        }
        boolean showEmployeeRequired = false;
        boolean showExtraEmployeeInfoRequired = false;
        // With no employees, a save needs an employee for injury or vehicle reports, or when the
        // employee-involved question is answered 1000.
        if ((report.employeesInvolved.size() == 0)) {

            if (AppUtils.isTrue(report.Injury) || AppUtils.isTrue(report.Vehicle)
                    || AppUtils.objectsEqual(employeeInvolvedControl.getLongValue(), 1000L)) {
                showEmployeeRequired = true;
            }
        } else {
            // This is the copy saveReport cached under "incident_report_1".
            IncidentReportEntity old = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
            // True when the edit added incident types compared to the cached report
            boolean incidentTypeChanged = old != null && IncidentDataManager.getInstance().getIncidentTypeIds(report).size() > IncidentDataManager.getInstance().getIncidentTypeIds(old).size();

            boolean incidentTransferOccurred = report.incidentTransferring || incidentTypeChanged;

            // When an injury was added by a transfer or type change, the first employee (FirstYN)
            // not flagged for update must have an injury record with an internal id if the earlier
            // report had no injury.
            if (AppUtils.isTrue(report.Injury) && incidentTransferOccurred) {
                // The first employee has to be visited to save the injury information
                for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                    if (!AppUtils.isTrue(employee.FirstYN) || AppUtils.isTrue(employee.shouldUpdateBeforeTransferOrCombined))
                        continue;

                    IncidentInjuryEntity injuryEntity = incidentManager.getInjuryByEmployeeEntityId(employee.EntityId);
                    if (old != null && !AppUtils.isTrue(old.Injury)
                            && (injuryEntity == null || injuryEntity.IncidentInternalID == null)) {
                        showExtraEmployeeInfoRequired = true;
                    }
                    break;
                }
            }

            // Vehicle added to an incident that had none before
            if (AppUtils.isTrue(report.Vehicle) && old != null && !AppUtils.isTrue(old.Vehicle) && incidentTransferOccurred
                    && !showExtraEmployeeInfoRequired) {
                // Only the first employee not flagged for update is examined. Each continue inside
                // the labelled block skips the prompt, while a break or running off the block's
                // end reaches it.
                boolean vehicleClaimDefaultUnset = isVehicleClaimDefaultUnset();
                for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                    if (!AppUtils.isTrue(employee.FirstYN) || AppUtils.isTrue(employee.shouldUpdateBeforeTransferOrCombined))
                        continue;

                    // Leaving this block asks for the employee details
                    requireDetails:
                    {
                        if (!report.vehicles.isEmpty() && !AppUtils.isTrue(report.vehicles.get(0).Saved)) {
                            // A missing job title counts only when the job title setting is on,
                            // isJobTitleRequired is false, and the title is exactly ""; a null
                            // title doesn't count.
                            boolean jobTitleMissing = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true)
                                    && !IncidentDataManager.getInstance().isJobTitleRequired();
                            if (jobTitleMissing) {
                                jobTitleMissing = "".equals(employee.Title);
                            }
                            boolean notUnknownOrOther = !AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1003L))
                                    && !AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1002L));
                            if ((vehicleClaimDefaultUnset || jobTitleMissing) && notUnknownOrOther) {
                                break requireDetails;
                            }
                            IncidentVehicleEntity firstVehicle = report.vehicles.get(0);
                            // A vehicle claim answer that was never given asks for details.
                            if (report.SubmitVehicleClaimYN == null) {
                                break requireDetails;
                            }
                        }
                        // For personnel types 1001, 1004 and 1002 with claim default "NA",
                        // ShowVehicleClaimYN decides: false clears the prompt and true asks for
                        // details.
                        boolean employeeOrOther = AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1001L))
                                || AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1004L))
                                || AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1002L));
                        String vehicleClaimDefault = ModuleSyncManager.getInstance().getSettingOrDefault("VAMSVehicleClaimDefaultYN", 15L, "");
                        if (employeeOrOther) {
                            if (AppUtils.objectsEqual(vehicleClaimDefault, "NA") && !report.ShowVehicleClaimYN) {
                                showExtraEmployeeInfoRequired = false;
                            } else if (AppUtils.objectsEqual(vehicleClaimDefault, "NA") && report.ShowVehicleClaimYN) {
                                break requireDetails;
                            }
                        }
                        // && binds tighter than ||, so this reads "neither 1004 nor 1001" or "no
                        // job title needed". Example: a type 1001 employee whose first employee
                        // has a title skips the prompt when vehicles exist, provided the earlier
                        // checks didn't break out.
                        if (!AppUtils.objectsEqual(employee.PersonnelTypeID, 1004L) && !AppUtils.objectsEqual(employee.PersonnelTypeID, 1001L)
                                || !needsJobTitle()) {
                            if (report.incidentTransferring || !report.vehicles.isEmpty() || !vehicleClaimDefaultUnset) {
                                if (incidentTypeChanged) {
                                    showExtraEmployeeInfoRequired = false;
                                }
                                continue;
                            }
                        }
                    }
                    showExtraEmployeeInfoRequired = true;
                    break;
                }
            }

            // Environment or property reports after a transfer or type change ask for details when
            // WRAIMS_NearMissEmployeeHide is on, some employee isn't flagged for update, and
            // hasReportChanges and isReportFlagged both return false.
            if (AppUtils.isTrue(report.Environment) || AppUtils.isTrue(report.Property)) {
                if ((incidentTransferOccurred)
                        && ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_NearMissEmployeeHide", 15L, true)) {
                    for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                        if (!AppUtils.isTrue(employee.shouldUpdateBeforeTransferOrCombined)
                                && !incidentManager.hasReportChanges(report) && !incidentManager.isReportFlagged()) {
                            showExtraEmployeeInfoRequired = true;
                            break;
                        }
                    }
                }
            } else {

                if (AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment)) {
                    if (report.employeesInvolved.size() > 0) {
                        currentEmployee = report.employeesInvolved.get(0);
                        if (currentEmployee.PersonnelTypeID.longValue() == 1001L || currentEmployee.PersonnelTypeID.longValue() == 1004L) {
                            if (currentEmployee != null) {
                                if (actionSectionShown || !report.incidentTransferring) {
                                    showExtraEmployeeInfoRequired = false;
                                } else {
                                    showExtraEmployeeInfoRequired = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // For injury reports, the first employee's first injury supplies the reported date and
        // time before the date checks below. populateEmployeesInvolved gives every employee at
        // least one injury entity.
        if (AppUtils.isTrue(report.Injury) && ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true)) {
            ArrayList<IncidentEmployeeInvolvedEntity> empList = report.employeesInvolved;
            if (empList != null && empList.size() > 0) {
                report.DateReportedToEmployer = report.employeesInvolved.get(0).injuryEntities.get(0).InjuryDateReportedToEmployer;
                report.TimeReportedToEmployer = report.employeesInvolved.get(0).injuryEntities.get(0).InjuryTimeReportedToEmployer;
            }
        }

        // Both dialogs need the user to press OK. Without an attached activity neither dialog
        // shows, and that check doesn't fail the save.
        if (showEmployeeRequired) {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String ok = LabelManager.getInstance().getLabel("lblOk", 9);
                builder.setMessage(LabelManager.getInstance().getLabel("lblPleaseaddEmployeeIndividualtosave", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblAddEmployee", 15));
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                isOK = false;
            }
        }

        if (showExtraEmployeeInfoRequired) {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String ok = LabelManager.getInstance().getLabel("lblOk", 9);
                builder.setMessage(LabelManager.getInstance().getLabel("msgPleasecompleteEmployeeDetailsscreentocompletethedetailreportandsavetheIncident", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblUpdateEmployeeDetails", 15));
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                isOK = false;
            }
        }

        String dialogMessage = LabelManager.getInstance().getLabel("lblYoucannotenterfuturedate", 15);
        String dialogMessage2 = LabelManager.getInstance().getLabel("lblYoucannotenterdatelessthantheincidentdate", 15);
        String label_incidentName = LabelManager.getInstance().getLabel("lblIncidentDate", 15);
        String MsgShouldNotBelessThan = LabelManager.getInstance().getLabel("MsgShouldNotBelessThan", 9);
        String MsgShouldNotBeGreaterThan = LabelManager.getInstance().getLabel("MsgShouldNotBeGreaterThan", 9);

        // Dates are truncated to the day, so only the calendar day is compared; an incident later
        // today doesn't count as future.
        Date nowDate = new Date();
        nowDate = AppUtils.truncateToDay(nowDate);

        Date incidentDate = report.IncidentDate;
        incidentDate = AppUtils.truncateToDay(incidentDate);

        Date reportedToEmployerDate = null;
        // The reported date is only checked while its control is visible, which excludes injury
        // reports.
        if (!dateReportedControl.getHidden()) {
            reportedToEmployerDate = report.DateReportedToEmployer;
            reportedToEmployerDate = AppUtils.truncateToDay(reportedToEmployerDate);
        }

        Date actionItemDate = null;
        if (report.actionItems.size() > 0) {
            actionItemDate = report.actionItems.get(0).CompletionDate;
            actionItemDate = AppUtils.truncateToDay(actionItemDate);
        }

        if (incidentDate != null) {
            if (incidentDate.after(nowDate)) {
                // %tD prints the date as month/day/two-digit year after the message.
                adapter.errors.put("DATE_OF_INCIDENT", String.format("%s %tD", dialogMessage, incidentDate));

                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                recyclerView.scrollToPosition(errorIndex);
                isOK = false;
            }
        }
        if (reportedToEmployerDate != null) {
            if (reportedToEmployerDate.after(nowDate)) {
                adapter.errors.put("DATE_REPORTED_TO_EMPLOYER", String.format("%s %tD", dialogMessage, reportedToEmployerDate));
                errorIndex = adapter.notifyControlChanged("DATE_REPORTED_TO_EMPLOYER");
                recyclerView.scrollToPosition(errorIndex);
                isOK = false;
            }
        }

        if (actionItemDate != null) {
            if (actionItemDate.after(nowDate)) {
                adapter.errors.put("COMPLETION_DATE", String.format("%s %tD", dialogMessage, actionItemDate));
                errorIndex = adapter.notifyControlChanged("COMPLETION_DATE");
                recyclerView.scrollToPosition(errorIndex);
                isOK = false;
            }
        }

        if (reportedToEmployerDate != null && incidentDate != null) {
            if (reportedToEmployerDate.before(incidentDate)) {
                // A later error for the same id replaces an earlier one. A future reported date
                // that is also before the incident therefore shows the "before the incident"
                // message.
                adapter.errors.put("DATE_REPORTED_TO_EMPLOYER", String.format("%s %tD", dialogMessage2, incidentDate));

                errorIndex = adapter.notifyControlChanged("DATE_REPORTED_TO_EMPLOYER");
                recyclerView.scrollToPosition(errorIndex);
                isOK = false;
            }
        }

        if (actionItemDate != null && incidentDate != null) {
            if (actionItemDate.before(incidentDate)) {
                adapter.errors.put("COMPLETION_DATE", String.format("%s %tD", dialogMessage2, incidentDate));

                errorIndex = adapter.notifyControlChanged("COMPLETION_DATE");
                recyclerView.scrollToPosition(errorIndex);
                isOK = false;
            }
        }

        Control mapPinId = adapter.findControl("mapPinId");
        String xaxis = mapPinId.getxCoordinate();
        String yaxis = mapPinId.getyCoordinate();

        // A required, visible pin fails when SecureSettings holds no coordinates and the control's
        // coordinates are missing or "0.0". It also fails when the pin screen reports the pin at
        // its origin.
        if (mapPinId.getRequired() && !mapPinId.getHidden())
        {
            if ((SecureSettings.getInstance().getConfigValue("Xaxix") == null || SecureSettings.getInstance().getConfigValue("Yaxix") == null) &&
                    ((xaxis == null || yaxis == null) || (xaxis.equalsIgnoreCase("0.0") || yaxis.equalsIgnoreCase("0.0"))))
            {
                adapter.errors.put(mapPinId.getId(), requiredMessage);
                errorIndex = adapter.notifyControlChanged(mapPinId.getId());
                recyclerView.scrollToPosition(errorIndex);

                isOK = false;
            }
            if (PopOutImageActivity.isAtOrigin()) {
                adapter.errors.put(mapPinId.getId(), requiredMessage);
                errorIndex = adapter.notifyControlChanged(mapPinId.getId());
                recyclerView.scrollToPosition(errorIndex);

                isOK = false;
            }
        }

        // For each employee's first injury, any of its seven dates earlier than the incident day
        // puts an error on DATE_OF_INCIDENT; when several fail, the last message is kept. The
        // reported-to-employer date counts only when its setting is on.
        if (AppUtils.isTrue(report.Injury)) {
            ArrayList<IncidentEmployeeInvolvedEntity> employees = report.employeesInvolved;

            if (employees != null) {
                IncidentInjuryEntity injuryEntity = null;
                Date tempDate;

                // Check to ensure all incident date is lessThanOrEqualTo all injury record dates
                for (IncidentEmployeeInvolvedEntity employee : employees) {
                    if (employee.injuryEntities.size() > 0) {
                        injuryEntity = employee.injuryEntities.get(0);
                        tempDate = injuryEntity.RODate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateReported", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);
                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);
                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.FADate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateFirstAidProvided", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);
                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.ORDAate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateOtherRecordableCaseOccurred", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);
                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.RDDate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblFirstDayofRestrictedDuty", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);
                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.LTDate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblFirstDayofLostTime", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.FatalityDate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateFatalityOccured", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.InjuryDateReportedToEmployer;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if ((ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true)) &&
                                tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateReportedtoEmployer", 15));
                                adapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = adapter.notifyControlChanged("DATE_OF_INCIDENT");
                                recyclerView.scrollToPosition(errorIndex);

                                isOK = false;
                            }
                        }
                    }
                }
            }
        }

        return isOK;
    }

    /**
     * Loads the asset list for display in imsInjuryAsset control
     */
    private void refreshImsAssets() {
        ArrayList<IMSAssetEntity> assetsinCache = new ArrayList<>();
        ArrayList<String> assetIds;

        // Ids of assets already linked to the report; the loop below appends the cached assets'
        // ids to this list.
        assetIds = IncidentDataManager.getInstance().getAssetIds(report.EntityId);
        boolean newAsset = false;

        assetsinCache = IncidentDataManager.getInstance().getAssetsByIncidentId(report.EntityId);

        if (assetsinCache != null && assetsinCache.size() > 0) {
            // To prevent duplicate value error
            assetIdList.clear();

            for (int k = 0; k < assetsinCache.size(); k++) {
                IMSAssetEntity imsAssetEntity = assetsinCache.get(k);
                assetIds.add(AppUtils.longToString(assetsinCache.get(k).Id));
                // Assets without a lookup entry are kept in assetEntities and added as options
                // through fillAssetOptions. When every asset has an entry, their ids are simply
                // selected.
                if (!IncidentDataManager.getInstance().hasAssetLookup(imsAssetEntity.Id)) {
                    assetEntities.add(imsAssetEntity);
                    newAsset = true;
                }
                assetIdList.add(AppUtils.longToString(imsAssetEntity.Id));
            }

            if (newAsset) {
                fillAssetOptions(adapter.findControl("imsInjuryAsset"), assetEntities);
            } else {
                updateListControl(adapter.findControl("imsInjuryAsset").getId(), assetIdList);
                adapter.notifyControlChanged(adapter.findControl("imsInjuryAsset").getId());
            }
        } else {
            // With no cached assets, the control is only refreshed with an empty payload.
            adapter.notifyControlChangedWithPayload(adapter.findControl("imsInjuryAsset").getId(), "");
        }
    }

    /**
     * Removes the "<EntityId>_old" cache entry of every involved employee.
     */
    private void clearOldEmployeeEntries() {
        if (report == null) {
            return;
        }
        ArrayList<IncidentEmployeeInvolvedEntity> employees = report.employeesInvolved;
        String cacheKey;

        if (employees != null && employees.size() > 0) {
            for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                cacheKey = employee.EntityId + "_old";
                if (ObjectCache.getInstance().contains(cacheKey)) {
                    ObjectCache.getInstance().remove(cacheKey);
                }
            }
        }
    }

    /**
     * Asks the user to confirm a confidential incident. The dialog doesn't block, so the method
     * returns the answer already on the entity (1000 when called from onControlChanged). Yes later
     * sets 1000 and shows the team with the current user; No sets 1001 and hides it. A null entity
     * or answer returns 0 without a dialog.
     */
    private Long confirmConfidentialIncident(final IncidentReportEntity incident) {
        if (incident == null || incident.ConfidentialIncidentYN == null) {
            return (long) 0;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (incident.ConfidentialIncidentYN != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String yesLabel = LabelManager.getInstance().getLabel("lblYes", 9);
                String noLabel = LabelManager.getInstance().getLabel("lblNo", 9);
                builder.setMessage(LabelManager.getInstance().getLabel("lblYouareabouttomakethisincidentconfidentialDoyouwanttocontinue", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
                builder.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        incident.ConfidentialIncidentYN = 1000L;
                        updateConfidentialSection(incident, incident.ConfidentialIncidentYN, true);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        incident.ConfidentialIncidentYN = 1001L;
                        updateConfidentialSection(incident, incident.ConfidentialIncidentYN, false);
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        }
        return incident.ConfidentialIncidentYN;
    }


    /**
     * CAPA shows unless CapaRequiredReportingIncidentYN is off; hiding it also hides the five
     * action item fields.
     */
    private void updateCapaVisibility() {
        // CAPA Visibility
        capaControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("CapaRequiredReportingIncidentYN", 15L, true));
        if (capaControl.getHidden()) hideActionItemFields();
    }

    /**
     * Hides MSHA, occurred department and scene location.
     */
    private void hideDetailControls() {
        mshaControl.setHidden(true);
        occurredDepartmentControl.setHidden(true);
        injuryLocationControl.setHidden(true);
    }

    /**
     * Decides DEPARTMENT_INJURY visibility from the premises answer and the type settings. With
     * several types, each active type's setting counts and any one that is on shows the field.
     * With one type, the last matching type in the order Injury, Vehicle, Property, Environment
     * names the setting. Answer 1000 follows these settings; 1001 follows them only when
     * IMSPremisesDeptYN is off; other answers leave visibility unchanged. A hidden field loses its
     * value.
     */
    private void updatePremisesDeptVisibility() {
        boolean premisesDepartmentDisabledInWraims = !ModuleSyncManager.getInstance().getBooleanSetting("IMSPremisesDeptYN", 15L, true);
        boolean premisesDeptDisabled;

        int incidentTypesCount = IncidentDataManager.getInstance().getIncidentTypeIds(report).size();
        boolean VAMSIncidentPremisesDeptYN = false,
                INCIDENT_PREMISES_DEPT_YN = false,
                PDIncidentPremisesDeptYN = false,
                WRAIMS_INCIDENT_PREMISES_DEPT_YN = false;
        String settingName = "";

        if (incidentTypesCount > 1) {
            // Several incident types: each active type has its own setting
            if (AppUtils.isTrue(report.Injury)) {
                WRAIMS_INCIDENT_PREMISES_DEPT_YN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", 15L, true);
            }
            if (AppUtils.isTrue(report.Vehicle)) {
                VAMSIncidentPremisesDeptYN = ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentPremisesDeptYN", 15L, true);
            }
            if (AppUtils.isTrue(report.Property)) {
                PDIncidentPremisesDeptYN = ModuleSyncManager.getInstance().getBooleanSetting("PDIncidentPremisesDeptYN", 15L, true);
            }

            if (AppUtils.isTrue(report.Environment)) {
                INCIDENT_PREMISES_DEPT_YN = ModuleSyncManager.getInstance().getBooleanSetting("EnvIncidentPremisesDeptYN", 15L, true);
            }
        }
        else {
            // One incident type: the last matching type decides the setting
            if (AppUtils.isTrue(report.Injury)) {
                settingName = "WRAIMS_INCIDENT_PREMISES_DEPT_YN";
            }
            if (AppUtils.isTrue(report.Vehicle)) {
                settingName = "VAMSIncidentPremisesDeptYN";
            }
            if (AppUtils.isTrue(report.Property)) {
                settingName = "PDIncidentPremisesDeptYN";
            }

            if (AppUtils.isTrue(report.Environment)) {
                settingName = "EnvIncidentPremisesDeptYN";
            }
        }
        premisesDeptDisabled = !ModuleSyncManager.getInstance().getBooleanSetting(settingName, 15L, true);

        if ("1000".equals(premisesControl.getValue())) {
            if (incidentTypesCount > 1) {
                departmentInjuryControl.setHidden(!(WRAIMS_INCIDENT_PREMISES_DEPT_YN || VAMSIncidentPremisesDeptYN || PDIncidentPremisesDeptYN || INCIDENT_PREMISES_DEPT_YN));
            } else {
                departmentInjuryControl.setHidden(premisesDeptDisabled);
            }
        }

        // Example: Injury plus Vehicle, answered 1001, with IMSPremisesDeptYN on, hides the
        // department.
        if ("1001".equals(premisesControl.getValue())) {
            if (premisesDepartmentDisabledInWraims) {
                if (incidentTypesCount > 1) {
                    departmentInjuryControl.setHidden((WRAIMS_INCIDENT_PREMISES_DEPT_YN || VAMSIncidentPremisesDeptYN || PDIncidentPremisesDeptYN || INCIDENT_PREMISES_DEPT_YN) ? false : true);
                } else {
                    departmentInjuryControl.setHidden(premisesDeptDisabled);
                }

            } else {
                departmentInjuryControl.setHidden(true);
            }
        }
        if (departmentInjuryControl.getHidden()) {
            departmentInjuryControl.setValueId(null);
		}
	}

	/**
	 * true shows the mapPinId control and false hides it. The required flag is set separately by
	 * updateMapPinRequired.
	 */
	private void updateMapPinRequirement(boolean needsStoreLocation) {
		ArrayList<String> disableList = new ArrayList<>();
		ArrayList<String> hideList = new ArrayList<>();

		if (needsStoreLocation) {
			disableList.add("mapPinId");
		} else {
			hideList.add("mapPinId");
		}
		adapter.showControls(disableList);
        adapter.hideControls(hideList);
    }

    /**
     * Reads the report's asset rows from the local database into entities, closing the cursor even
     * when reading fails. onViewCreated replaces report.assetEntities with the result.
     */
    public ArrayList<IMSAssetEntity> getAssetsByEntityId(String eamID) {

        ArrayList<IMSAssetEntity> listOfDocuments = new ArrayList<>();
        String allEntries = IMSAssetEntity.getSQLStatementListByEntityID();
        String[] bindArguments = new String[]{eamID};

        // Get all of the relevant entries
        Cursor results = DatabaseManager.getInstance().rawQueryWithArgs(allEntries, bindArguments);
        try {
            while (results.moveToNext()) {
                listOfDocuments.add(new IMSAssetEntity(results));
            }
        } finally {
            results.close();
        }
        return listOfDocuments;
    }
    private AssetRepository assetRepository;

    /**
     * Reads the report's stored root cause rows. populateForm uses it on the first visit when the
     * report has none in memory.
     */
    public ArrayList getRootCauses(String entityId) {
        ArrayList<IncidentRootCausesEntity> rootCauseEntities = new ArrayList<>();
        String SQLStatement = IncidentRootCausesEntity.getSQLStatementListByEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(SQLStatement, new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                IncidentRootCausesEntity incidentRootCausesEntity = new IncidentRootCausesEntity(cursor);
                rootCauseEntities.add(incidentRootCausesEntity);
            }
        } finally {
            cursor.close();
        }
        return rootCauseEntities;
    }
    /**
     * Stores the flag that validateIncidentFields reads as actionSectionShown.
     */
    public void setIgnoreChanges(boolean measure){
        this.actionSectionShown = measure;
    }

    /**
     * When the "incident_module_detail_screen" cache entry exists, adds an option for each of the
     * report's RootCauses ids that the list doesn't yet hold. The control's options are reset
     * after each id.
     */
    public void addRootCauseOptions(ArrayList<Option> rootCauseOptions) {
        if (ObjectCache.getInstance().contains("incident_module_detail_screen")) {
            for (String rootCauseid : incidentReport.RootCauses) {
                Option option = IncidentDataManager.getInstance().getRootCauseOption(rootCauseid);
                boolean optionPresent = IncidentDataManager.getInstance().containsOption(rootCauseid, rootCauseOptions);
                if ((option != null) && !optionPresent) {
                    rootCauseOptions.add(option);
                }
                rootCauseControl.setOptions(rootCauseOptions);
                adapter.notifyControlChanged(rootCauseControl.getId());
            }
        }
    }

    /**
     * Receives every control change from the adapter and every tapped item row. Most cases copy
     * the value onto the report only when it differs, so re-binding doesn't mark the form
     * modified; some also refresh dependent fields or open screens. Ends by clearing modified for
     * saved reports that can't be updated, then refreshing the menu.
     */
    @Override
    public void onControlChanged(Control control) {
        // Changes are ignored until onViewCreated has set the report.
        if (incidentReport == null) {
            return;
        }
        String value = control.getValue();
        Boolean boolVal = "YES".equals(value);
        // The value is parsed three ways up front: boolVal is true only for "YES", and dateVal
        // reads the text as milliseconds. Each case uses the form it needs.
        Date dateVal = AppUtils.parseDateFromMillis(value);
        switch (control.getId()) {
            case "DEPARTMENT_INJURY":
                Long selectedDeptId = null;
                // A value that isn't a number clears the department.
                try { selectedDeptId = Long.valueOf(value); } catch (Exception ignored) {}
                if (incidentReport != null && !AppUtils.objectsEqual(selectedDeptId, incidentReport.DepartmentID)) {
                    incidentReport.DepartmentID = selectedDeptId;
                    modified = true;
                }
                break;
            case "DATE_OF_INCIDENT":
                // Compared by day, so picking the same date again doesn't mark the form modified.
                if (!AppUtils.isSameDay(dateVal, incidentReport.IncidentDate)) {
                    incidentReport.IncidentDate = dateVal;
                    modified = true;
                }
                break;
            case "CONTRACTOR_NAME":
                // A changed contractor reloads the options, clears the other name and re-evaluates
                // the other field. For unsaved reports it also copies the contractor to every
                // employee. A cleared value (null id) is ignored.
                Long contractorId = AppUtils.toLongOrNull(value);
                if (incidentReport != null && contractorId != null
                        && !AppUtils.objectsEqual(contractorId, incidentReport.ContractorID)) {
                    loadContractorOptions(control);
                    incidentReport.ContractorID = contractorId;
                    incidentReport.OtherContractorName = "";
                    updateOtherContractorField(incidentReport, contractorId);
                    copyContractorToEmployees(incidentReport);
                    modified = true;
                }
                break;
            case "OTHER_CONTRACTOR":
                // A null value is ignored so it can't erase the stored name.
                if (incidentReport != null
                        && !AppUtils.objectsEqual(value, incidentReport.OtherContractorName)
                        && !AppUtils.objectsEqual(value, null)) {
                    incidentReport.OtherContractorName = value;
                    copyContractorToEmployees(incidentReport);
                    modified = true;
                }
                break;
            case "TIME_OF_INCIDENT":
                // The stored time is compared as text, where a null time reads "null". An empty
                // value clears the time.
                if (value != null && !AppUtils.objectsEqual(value,
                        String.valueOf(incidentReport.IncidentTime))) {
                    if (value.length() > 0) {
                        incidentReport.IncidentTime = new TimeValue(value);
                    } else {
                        incidentReport.IncidentTime = null;
                    }
                    modified = true;
                }
                break;
            // The value 1000 clears IncidentTime even when TimeUndetermined itself is unchanged.
            // The value 1001 gives an unsaved report without a time the current rounded time.
            case "TIME_UNDETERMINDED":
                Long timeUnkVal = AppUtils.toLongOrNull(value);
                if (AppUtils.objectsEqual(timeUnkVal, ONE_SECOND_MS)) {
                    incidentReport.IncidentTime = null;
                }
                if (!AppUtils.objectsEqual(timeUnkVal, incidentReport.TimeUndetermined)) {
                    incidentReport.TimeUndetermined = timeUnkVal;
                    modified = true;
                }
                if (AppUtils.objectsEqual(timeUnkVal, 1001L)) {
                    // This applies only to reports not yet saved and without a time. The new time is
                    // also written to the TIME_OF_INCIDENT control so the form and the entity show
                    // the same value.
                    if (!((BaseEntity) incidentReport).Saved && incidentReport.IncidentTime == null) {
                        TimeValue time = new TimeValue(AppUtils.getCurrentTimeRounded());
                        incidentReport.IncidentTime = time;
                        updateStringControl("TIME_OF_INCIDENT", time.toString());
                    }
                }
                break;
            case "DESCRIPTION_OF_INCIDENT":
                if (value != null && !AppUtils.objectsEqual(value, incidentReport.IncidentDescription)) {
                    incidentReport.IncidentDescription = value;
                    modified = true;
                }
                break;
            // modified is set even when the value is unchanged; the actual severity case does the
            // same.
            case "INJURY_SEVERITY":
                Long IncidentSeverityValue = AppUtils.toLongOrNull(control.getValue());
                if (incidentReport != null && !AppUtils.objectsEqual(IncidentSeverityValue, incidentReport.IncidentSeverityID)) {
                    incidentReport.IncidentSeverityID = IncidentSeverityValue;
                }
                modified = true;
                break;
            case "INJURY_ACTUAL_SEVERITY":
                Long ActualSeverityIDValue = AppUtils.toLongOrNull(control.getValue());
                if (incidentReport != null && !AppUtils.objectsEqual(ActualSeverityIDValue, incidentReport.ActualSeverityID)) {
                    incidentReport.ActualSeverityID = ActualSeverityIDValue;

                }
                modified = true;
                break;
            case "WORK_SHIFT":
                Long workShiftID = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(workShiftID, incidentReport.WorkShiftID)) {
                    incidentReport.WorkShiftID = workShiftID;
                    modified = true;
                }
                break;
            case "DEPARTMENT_WHERE_INCIDENT_OCCURED":
                Long occurredDeptId = AppUtils.toLongOrNull(value);
                if (incidentReport != null && !AppUtils.objectsEqual(occurredDeptId, incidentReport.OccurredDepartmentID)) {
                    incidentReport.OccurredDepartmentID = occurredDeptId;
                    modified = true;
                }
                break;
            // A changed answer updates the report, and applyDefaultCountry re-evaluates the
            // department and may set the country. The outside activity field then shows only for a
            // visible 1001 answer on an injury report. A new report marks hasUnsavedChanges so the
            // resume default won't replace the answer. A visible 1000 answer opens the witness
            // screen and shows the map pin.
            case "INCIDENT_OCCURRED_EMPLOYER_PERMISES":
                Long res = AppUtils.toLongOrNull(value);
                if (incidentReport != null && res != null &&
                        !AppUtils.objectsEqual(res, incidentReport.CompanyPremisesYN)) {
                    incidentReport.CompanyPremisesYN = res;
                    modified = true;
                    applyDefaultCountry();

                    adapter.rebuildItems();

                }
                Control empDetailControl = adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
                if (empDetailControl != null && !empDetailControl.getHidden()
                        && res != null && res == 1001L && incidentReport != null && AppUtils.isTrue(incidentReport.Injury)) {
                    adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setHidden(false);
                    updateLongControl("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    injuryDetailControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("EnableOutsidePremisesActivity", 15L, true));
                } else {
                    adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setHidden(true);
                    updateLongControl("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setValueId(null);
                }
                adapter.rebuildItems();
                adapter.notifyControlChanged("EMPLOYEE_WORK_DETAILS_OUTSIDE");

                if (!((BaseEntity) incidentReport).Saved)
                    hasUnsavedChanges = true;
                if (res != null && res == 1000L && !adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
                    openWitnessScreen();
                    updateMapPinRequirement(true);
                    updateMapPinRequired();
                    updateHeatMap();
                } else {
                    updateMapPinRequirement(false);
                }
                break;
            case "EMPLOYEE_WORK_DETAILS_OUTSIDE":
                Long workdetailsOutsideId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(workdetailsOutsideId, incidentReport.OutsidePremisesActivityId)) {
                    updateLongControl("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    incidentReport.OutsidePremisesActivityId = workdetailsOutsideId;
                    modified = true;
                }
                break;
            case "DATE_REPORTED_TO_EMPLOYER":
                if (!AppUtils.isSameDay(dateVal, incidentReport.DateReportedToEmployer)) {
                    incidentReport.DateReportedToEmployer = dateVal;
                    modified = true;
                }
                break;
            case "TIME_REPORTED_TO_EMPLOYER":
                if (!AppUtils.objectsEqual(value, String.valueOf(incidentReport.TimeReportedToEmployer))) {
                    incidentReport.TimeReportedToEmployer = new TimeValue(value);
                    modified = true;
                }
                break;
            case "TIME_WORK_DAY_BEGAN":
                if (value != null && !AppUtils.objectsEqual(value, String.valueOf(incidentReport.TimeWorkDayBegin))) {
                    incidentReport.TimeWorkDayBegin = new TimeValue(value);
                    modified = true;
                }
                break;
            case "ADDRESS_INCIDENT_LOCATION":
                if (incidentReport != null && !AppUtils.objectsEqual(value, null) && !AppUtils.objectsEqual(value, incidentReport.PremisesAddress)) {
                    incidentReport.PremisesAddress = value;
                    modified = true;
                }
                break;
            case "LOCATION_OF_INJURY_SCENE":
                if (value != null && !AppUtils.objectsEqual(incidentReport.LocationOfInjuryScene, value)) {
                    incidentReport.LocationOfInjuryScene = value;
                    modified = true;
                }
                break;
            case "CITY":
                if (!AppUtils.objectsEqual(value, null) && !AppUtils.objectsEqual(value, incidentReport.PremisesCity)) {
                    incidentReport.PremisesCity = value;
                    modified = true;
                }
                break;
            case "COUNTY":
                if (value != null && !AppUtils.objectsEqual(value, incidentReport.PremisesCounty)) {
                    incidentReport.PremisesCounty = value;
                    modified = true;
                }
                break;
            case "STATE_OR_PROVINCE":
                if (!AppUtils.objectsEqual(value, incidentReport.PremisesState)) {
                    incidentReport.PremisesState = value;
                    modified = true;
                }
                break;
            case "COUNTRY_LIST":
                Control controls = adapter.findControl("COUNTRY_LIST");
                if (!AppUtils.objectsEqual(value, incidentReport.PremisesCountry)) {
                    if (controls != null && controls.getHidden() == false) {
                        incidentReport.PremisesState = null;
                        ArrayList<String> visibleControlIDs = new ArrayList<String>();
                        visibleControlIDs.add("STATE_OR_PROVINCE");
                        incidentReport.PremisesCountry = value;
                        adapter.clearValues(visibleControlIDs);
                        adapter.setChangeListener(this);
                        adapter.rebuildItems();
                        modified = true;
                    }
                }
                break;
            case "POSTAL_CODE":
                if (!AppUtils.objectsEqual(value, incidentReport.PremisesZip) && !AppUtils.objectsEqual(value, null)) {
                    incidentReport.PremisesZip = value;
                    modified = true;
                }
                break;
            case "IS_CONTRACTOR_INVOLVED":
                Long ContractorInvolvedYesAndNo = AppUtils.toLongOrNull(value);
                if (incidentReport != null
                        && ContractorInvolvedYesAndNo != null
                        && !AppUtils.objectsEqual(ContractorInvolvedYesAndNo, incidentReport.ContractorInvolvedYN)) {
                    incidentReport.ContractorID = 0L;
                    incidentReport.OtherContractorName = "";
                    incidentReport.ContractorDetails = "";
                    incidentReport.ContractorTrainedYN = 0L;
                    incidentReport.ContractorInvolvedYN = ContractorInvolvedYesAndNo;
                    bindContractorSection(ContractorInvolvedYesAndNo, incidentReport);
                    updateOtherContractorField(incidentReport, incidentReport.ContractorID);
                    modified = true;
                }
                break;
            case "COTRACTOR_COMPANY_NAME":
                Long ContractorTrainedYesAndNo = AppUtils.toLongOrNull(value);
                if (incidentReport != null
                        && ContractorTrainedYesAndNo != null
                        && !AppUtils.objectsEqual(ContractorTrainedYesAndNo, incidentReport.ContractorTrainedYN)) {
                    incidentReport.ContractorTrainedYN = ContractorTrainedYesAndNo;
                    modified = true;
                }
                break;

            case "CONTRACTOR_DETAILS":
                if (incidentReport != null
                        && !AppUtils.objectsEqual(value, incidentReport.ContractorDetails)
                        && !AppUtils.objectsEqual(value, null)) {
                    incidentReport.ContractorDetails = value;
                    modified = true;
                }
                break;
            case "SECTION_EMPLOYEE_INVOLVED":
                if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                    if (IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId)) {
                        break;
                    }
                }
                openEmployeeScreen();

                break;
            case "SIGNIFICANCE_LEVEL_OF_INCIDENT":
                Long signficanceIDValue = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(signficanceIDValue, incidentReport.SignificanceID)) {
                    resetActionItemsApproval();
                    incidentReport.SignificanceID = signficanceIDValue;
                    modified = true;
                }
                break;
            case "EMPLOYEE_INDIVISUAL_INVOLVED":
                Long val = AppUtils.toLongOrNull(value);
                if (val != null && !AppUtils.objectsEqual(val, incidentReport.EmployeeInvolvedYN)) {
                    incidentReport.EmployeeInvolvedYN = val;
                    if ("1001".equals(value)) {
                        incidentReport.employeesInvolved.clear();
                        populateEmployeesInvolved();
                    }
                    modified = true;
                }
                break;
            case "WITNESS_IDENTIFIED":
                Long witItent = AppUtils.toLongOrNull(value);
                if (witItent != null && !AppUtils.objectsEqual(witItent, incidentReport.WitnessYN)) {
                    incidentReport.WitnessYN = witItent;
                    if ("1001".equals(value)) {
                        incidentReport.witnesses = new ArrayList<>();
                        refreshWitnessSection();
                    }
                    modified = true;
                }
                break;
            case "SECTION_WITNESS_IDENTIFIED":
                if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                    if (IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId)) {
                        break;
                    }
                }
                openWitnessScreen();
                break;
            case "NUMBER_OF_WITNESSES":
                Long witNo = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(witNo, incidentReport.NoofWitness)) {
                    incidentReport.NoofWitness = witNo;
                    modified = true;
                }
                break;
            case "POTENCIAL_SERIOUS_INCIDENT":
                Long seriousButton = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(seriousButton, incidentReport.SeriousSeviority))
                    incidentReport.SeriousSeviority = seriousButton;
                modified = true;
                break;
            case "MSHA_RELATED_INCIDENT":
                Boolean mshaVal = "YES".equals(value);
                if (!AppUtils.objectsEqual(mshaVal, incidentReport.MSHAYN)) {
                    incidentReport.MSHAYN = mshaVal;
                    modified = true;
                }
                break;
            case "mapPinId":
                Intent mapIntent = new Intent(getActivity(), PopOutImageActivity.class);
                CommonLayoutEntity commonEntity = IncidentDataManager.getInstance().getCommonLayout(((BaseEntity) incidentReport).EntityId);
                Bundle bundle = new Bundle();
                if (PopOutImageActivity.pinMoved || commonEntity == null) {
                    bundle.putString("coordinateX", SecureSettings.getInstance().getConfigValue("Xaxix"));
                    bundle.putString("coordinateY", SecureSettings.getInstance().getConfigValue("Yaxix"));
                } else {
                    if ((commonEntity.PinX == null && commonEntity.PinY == null) || ("null".equals(commonEntity.PinX) || "null".equals(commonEntity.PinY))) {
                        bundle.putString("coordinateX", null);
                        bundle.putString("coordinateY", null);
                    } else {
                        bundle.putString("coordinateX", commonEntity.PinX);
                        bundle.putString("coordinateY", commonEntity.PinY);
                    }

                }
                if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                    if (!IncidentDataManager.getInstance().canEditComplete(((BaseEntity) incidentReport).EntityId)) {
                        boolean islocked = incidentReport != null && incidentReport.IncidentLockYN != null && incidentReport.IncidentLockYN == 1;
                        islocked = islocked || (incidentReport.DetailReportStatus != null && incidentReport.DetailReportStatus == 1000L)
                                || !incidentReport.CanUpdate;
                        bundle.putBoolean("IncidentLocked", islocked);
                    } else bundle.putBoolean("IncidentLocked", false);
                } else {
                    bundle.putBoolean("IncidentLocked", false);
                }
                mapIntent.putExtras(bundle);
                startActivity(mapIntent);
                if (incidentReport != null && incidentReport.IncidentLockYN != null && incidentReport.IncidentLockYN != 1
                        && incidentReport.DetailReportStatus != 1000L && incidentReport.CanUpdate) {
                    modified = true;
                }

                break;
            case "ASSIGNED_BY":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    Long associatedUser = AppUtils.toLongOrNull(value);
                    if (!AppUtils.objectsEqual(actionItemEntity.AssignedBy, associatedUser)) {
                        actionItemEntity.AssignedBy = associatedUser;
                        modified = true;
                    }
                }
                break;
            case "COMPLETION_DATE":

                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    if (!AppUtils.objectsEqual(actionItemEntity.CompletionDate, dateVal)) {
                        actionItemEntity.CompletionDate = dateVal;
                        modified = true;
                    }
                }
                break;
            case "OWNERS":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    actionItemEntity.оwners = ownersControl.getValuesList();
                    modified = true;
                }
                break;
            case "ACTION_TAKEN":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    if (!AppUtils.objectsEqual(actionItemEntity.ActionTaken, value)) {
                        actionItemEntity.ActionTaken = value;
                        modified = true;
                    }
                }
                break;
            case "ACTION_ITEM_TITLE":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    if (!AppUtils.objectsEqual(actionItemEntity.ActionItemtTitle, value)) {
                        actionItemEntity.ActionItemtTitle = value;
                        modified = true;
                    }
                }
                break;
            case "AUTHORISED_TEAM":
                modified = true;
                break;
            case "WHAT_OCCURED_TO_CREATE_NEAR_MISS":
                if (!AppUtils.objectsEqual(value, incidentReport.IncidentDescription)) {
                    incidentReport.IncidentDescription = value;
                    modified = true;
                }
                break;
            case "ROOT_CAUSE_CONTROL":
                modified = true;
                break;
            case "IS_INCIDENT_CONFIDENTIAL":
                //YES OR NO control
                Long confdntlVal = AppUtils.toLongOrNull(control.getValue());
                if (incidentReport != null &&
                        confdntlVal != null &&
                        !AppUtils.objectsEqual(confdntlVal, incidentReport.ConfidentialIncidentYN)) {

                    incidentReport.ConfidentialIncidentYN = confdntlVal;
                    if (confdntlVal == 1000L) {
                        incidentReport.ConfidentialIncidentYN = confirmConfidentialIncident(incidentReport);
                    } else {
                        updateConfidentialSection(incidentReport, incidentReport.ConfidentialIncidentYN, false);
                    }
                }
                modified = true;
                break;
            case "WAS_ANY_ASSET_INVOLVED_INJURY":

                ((MainActivity) getActivity()).setDapItems(null);
                ArrayList<String> showAssetsList = new ArrayList<String>();
                ArrayList<String> hideAssetsList = new ArrayList<String>();
                if (value != null) {
                    if (value.equalsIgnoreCase("YES")) {
                        incidentReport.AssetInvolvedYN = 1000L;
                        showAssetsList.add("imsInjuryAsset");
                        updateStringControl(adapter.findControl("imsInjuryAsset").getId(), "");
                    } else {
                        incidentReport.assetEntities.clear();
                        adapter.findControl("imsInjuryAsset").setValuesList(null);
                        adapter.notifyControlChanged("imsInjuryAsset");
                        incidentReport.AssetInvolvedYN = 1001L;
                        hideAssetsList.add("imsInjuryAsset");

                    }
                    modified = true;
                }
                adapter.showControls(showAssetsList);
                adapter.hideControls(hideAssetsList);
                adapter.rebuildItems();
                break;
            case "imsInjuryAsset":
                incidentReport.assetEntities.clear();
                ArrayList<String> valueList = control.getValuesList();
                if (!AppUtils.objectsEqual(incidentReport.assetEntities, valueList)) {
                    incidentReport.assetEntities.clear();

                    modified = true;
                }
                break;

            case "WAS_A_CORRECTIVE_ACTION_COMPLETED":
                if (!AppUtils.objectsEqual(incidentReport.DefaultCAPAYN, boolVal)) {
                    incidentReport.DefaultCAPAYN = boolVal;
                    syncActionItem();
                    modified = true;
                }
                break;

            default:
                if (control.getType() == LayoutIds.ITEM_ROW) {
                    if (control.getId().startsWith("emp_")) {
                        String empIndex = control.getId().substring(4);
                        try {
                            int i = Integer.parseInt(empIndex);
                            if (AppUtils.isTrue(incidentReport.employeesInvolved.get(i).CanView)) {
                                incidentManager.cacheIncidentReport(incidentReport, "incident_report_10");
                                ObjectCache.getInstance().put("injury_employee_index", i);
                                ObjectCache.getInstance().put("save", false);
                                IncidentEmployeeFragment employeeFragment = new IncidentEmployeeFragment();
                                ObjectCache.getInstance().remove("incident_employee_screen");
                                if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                                        || !IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId))
                                        && (!((BaseEntity) incidentReport).Saved
                                        || IncidentDataManager.getInstance().canEditComplete(((BaseEntity) incidentReport).EntityId)
                                        || incidentReport.DetailReportStatus != 1000L))
                                    modified = false;
                                if (incidentReport != null && !((BaseEntity) incidentReport).Saved) {
                                    if (incidentReport.ContractorID != null) {
                                        employeeFragment.contractorId = incidentReport.ContractorID;
                                    }
                                    if (incidentReport.OtherContractorName != null) {
                                        employeeFragment.pendingContractorName = incidentReport.OtherContractorName;
                                    }
                                } else {
                                    employeeFragment.contractorId = null;
                                    employeeFragment.pendingContractorName = "";
                                }
                                if (checkifDeviceIsTablet())
                                    replaceFragmentWithToolbar(employeeFragment, "incident.module.injury.employee.fragment", true);
                                else
                                    replaceFragment(employeeFragment, "incident.module.injury.employee.fragment", true);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                                        .setTitle("Mobile Pro")
                                        .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> ignoreDialogClick(dialog, which))
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (control.getId().startsWith("_wit")) {
                        String witIndex = control.getId().substring(4);
                        try {
                            incidentManager.cacheIncidentReport(incidentReport, "incident_report_10");
                            int witInt = Integer.parseInt(witIndex);
                            ObjectCache.getInstance().put("witness_index", witInt);
                            WitnessDetailScreen screen = new WitnessDetailScreen();
                            if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                                    || !IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId))
                                    && (!((BaseEntity) incidentReport).Saved
                                    || IncidentDataManager.getInstance().canEditComplete(((BaseEntity) incidentReport).EntityId)
                                    || incidentReport.DetailReportStatus != 1000L))
                                modified = false;
                            if (checkifDeviceIsTablet())
                                replaceFragmentWithToolbar(screen, "incident.module.injury.witness.fragment", true);
                            else
                                replaceFragment(screen, "incident.module.injury.witness.fragment", true);
                        } catch (NumberFormatException ne) {
                            ne.printStackTrace();
                        }
                    }
                }
                break;
        }
        if (incidentReport != null && ((BaseEntity) incidentReport).Saved
                && incidentReport.DetailReportStatus != 1000L && !incidentReport.CanUpdate)
            modified = false;
        invalidateOptionsMenu();
    }
    private final BroadcastReceiver settingsReceiver = notificationSettingsReceiver;

    @Override
    public String resolveValue(String key) {
        return null;
    }

    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
        if (report == null) {
            return;
        }
        ObjectCache.getInstance().remove("incident_report_10");
        ArrayList<IncidentEmployeeInvolvedEntity> employeesInvolved = report.employeesInvolved;
        if (employeesInvolved != null && employeesInvolved.size() > 0) {
            // drop the cached copies of the involved employees
            for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                if (ObjectCache.getInstance().contains(employee.EntityId)) {
                    ObjectCache.getInstance().remove(employee.EntityId);
                }
            }
        }
        hasUnsavedChanges = false;
    }

    public void saveRootCauses(IncidentReportEntity incident) {
        if (incident != null && rootCauseControl.getValuesList() != null) {
            if (incident.IncidentRootCauses.size() > 0) {
                // remove duplicates
                Set<String> setRootCausesList = new HashSet<String>();
                setRootCausesList.addAll(rootCauseControl.getValuesList());
                rootCauseControl.getValuesList().clear();
                rootCauseControl.getValuesList().addAll(setRootCausesList);
                ArrayList<IncidentRootCausesEntity> causesEntities = new ArrayList<IncidentRootCausesEntity>();
                for (RootCausesLookUpEntity rootCause : incident.IncidentRootCauses) {
                    IncidentRootCausesEntity entity = new IncidentRootCausesEntity();
                    entity.Description = rootCause.Description;
                    entity.Id = rootCause.Id;
                    entity.ParentObjectId = incident.IMSIncidentID;
                    entity.ReportEntityId = incident.EntityId;
                    causesEntities.add(entity);
                }
                if (IncidentDataManager.getInstance().hasRootCauseDescription(incident.EntityId)) {
                    String clearQuery = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                    DatabaseManager.getInstance().execSqlWithArgs(clearQuery, new String[]{String.valueOf(incident.EntityId)});
                }
                DatabaseManager.getInstance().insertAll(causesEntities);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        incidentManager = IncidentDataManager.getInstance();
        currentUser = SecurityProvider.getInstance().getCurrentUser();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.incident_report_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == Ids.action_save_incident_report) {
            // first check "Can create attachment?" permission
            if (!IncidentDataManager.getInstance().requiresAttachmentPermission(report)) {
                // no permission to create incident attachment -->> save without attachments
                saveReport();
            } else {
                // user have permission to create attachment
                DialogHelper.newInstance(
                        () -> bindReport(),
                        () -> saveReport()
                ).showOfflineDialog(getActivity().getSupportFragmentManager(), "attachmentPermissionDialog");

            }
            return true;
        } else if (id == Ids.action_submit_incident) {
            saveReport();
            return true;
        } else if (id == Ids.action_next_incident) {
            saveReport();
            return true;
        }
        // reset the static pin position state before the default handling
        PopOutImageActivity.pinMoved = false;
        PopOutImageActivity.setAtOrigin(false);
        SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
        SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dropdownReceiver);
        super.onPause();
        report.SeriousSeviority = adapter.findControl("POTENCIAL_SERIOUS_INCIDENT").getLongValue();
        report.ownersArray = adapter.findControl("OWNERS").getValuesList() == null ? new ArrayList<String>() : adapter.findControl("OWNERS").getValuesList();
        report.RootCauses = adapter.findControl("ROOT_CAUSE_CONTROL").getValuesList() == null ? new ArrayList<String>() : adapter.findControl("ROOT_CAUSE_CONTROL").getValuesList();
        report.AssetControlValues = adapter.findControl("imsInjuryAsset").getValuesList() == null ? new ArrayList<String>() : adapter.findControl("imsInjuryAsset").getValuesList();
        report.authorisedTeam = adapter.findControl("AUTHORISED_TEAM").getValuesList() == null ? new ArrayList<String>() : adapter.findControl("AUTHORISED_TEAM").getValuesList();
        if (adapter.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue() != null) {
            assetInvolvedValue = adapter.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").getValue().equalsIgnoreCase("YES") ? 1001L : 1000L;
        }
        if (adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").getLongValue() != null) {
            report.OutsidePremisesActivityId = adapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").getLongValue();
            ObjectCache.getInstance().put("incident_injury_detail_screen_for_employee_activity", report.OutsidePremisesActivityId);
        }
        ((MainActivity) getActivity()).setCurrentTitle(null);
        ObjectCache.getInstance().put("incident_injury_detail_screen", this.report);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        StyledTypefaceSpan robotoSpan =
                new StyledTypefaceSpan("", regularType);
        String title = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(robotoSpan, 0, spannableString.length(), 0);
        MenuItem save = menu.findItem(Ids.action_save_incident_report);
        save.setTitle(spannableString);
        MenuItem saveNext = menu.findItem(Ids.action_next_incident);
        title = menu.findItem(Ids.action_next_incident).getTitle().toString();
        spannableString = new SpannableString(title);
        spannableString.setSpan(robotoSpan, 0, spannableString.length(), 0);
        saveNext.setTitle(spannableString);
        MenuItem submit = menu.findItem(Ids.action_submit_incident);
        if (editable && (modified || AppUtils.isTrue(report.Modified))) {
            MenuItem save1 = menu.findItem(Ids.action_save_incident_report);
            MenuItem saveNext1 = menu.findItem(Ids.action_next_incident);
            spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblNext", 9));
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.colorTextPrimary)), 0, spannableString.length(), 0);
            spannableString.setSpan(robotoSpan, 0, spannableString.length(), 0);
            saveNext1.setTitle(spannableString);
            save1.setVisible(!canTransferReport());
            saveNext1.setVisible(canTransferReport());
            MenuItem barMenuItem = menu.getItem(0);
            SpannableString spannableLabel = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            spannableLabel.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableLabel.length(), 0);
            spannableLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.colorTextPrimary)), 0, spannableLabel.length(), 0);
            save1.setTitle(spannableLabel);
            barMenuItem.setTitle(spannableLabel);
        } else {
            menu.findItem(Ids.action_save_incident_report).setVisible(false);
            if (canTransferReport() && ((MainActivity) getActivity()).isDeviceRegistered()) {
                MenuItem saveNext2 = menu.findItem(Ids.action_next_incident);
                spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblNext", 9));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.colorTextPrimary)), 0, spannableString.length(), 0);
                saveNext2.setTitle(spannableString);
                saveNext2.setVisible(canTransferReport());
            }
        }

        if (report.Saved) {
            if (!IncidentDataManager.getInstance().canEditComplete(report.EntityId)) {
                if (report.DetailReportStatus == 1000L) {
                    menu.findItem(Ids.action_save_incident_report).setVisible(false);
                }
            }
        }
        IncidentDataManager.getInstance().updateMenuItemVisibility(menu, submit, true, report, getResources().getColor(Colors.colorAccent));
    }

    @Override
    public void onResume() {
        super.onResume();
        populateEmployeesInvolved();
        refreshWitnessSection();
        updateOutsidePremisesField(report);
        if (report != null && report.ConfidentialIncidentYN != null) {
            updateConfidentialSection(report, report.ConfidentialIncidentYN, false);
        }
        MainActivity activity = ((MainActivity) getActivity());
        if (activity.getEmptyListener() != null) {
            restoreSelectedValues();
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dropdownReceiver, new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        ArrayList<String> visibleControls = new ArrayList<>();
        ArrayList<String> hiddenControls = new ArrayList<>();
        if (assetInvolvedValue != null) {
            updateBooleanControl("WAS_ANY_ASSET_INVOLVED_INJURY", assetInvolvedValue == 1001L);
            if (assetInvolvedValue == 1001L)
                visibleControls.add("imsInjuryAsset");
            else
                hiddenControls.add("imsInjuryAsset");
        }
        adapter.enableControls(visibleControls);
        adapter.disableControls(hiddenControls);
        adapter.rebuildItems();
        updateAddressRequired();
        setDefaultEmployerPremises();
        if (report.CompanyPremisesYN != null && report.CompanyPremisesYN == 1000L
                && !adapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
            updateMapPinRequirement(true);
            updateMapPinRequired();
            updateHeatMap();

        } else {
            updateMapPinRequirement(false);
        }
        updatePremisesVisibility(report);
        if (report != null){
            bindContractorSection(report.ContractorInvolvedYN, report);
            updateOtherContractorField(report, report.ContractorID);
        }
        if (report != null) {
            sendToolbarUpdate(report.IncidentID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFormValues();
        ObjectCache.getInstance().put("incident_report_10", report);
    }

    /**
     * Bind the incident fields
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ObjectCache.getInstance().contains("incident_report_10"))
            report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_10");
        if (report != null) {
            modified = !(!IncidentDataManager.getInstance().canEditComplete(report.EntityId) && report.DetailReportStatus == 1000L) && report.CanUpdate && (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(report.EntityId));
        }

        if (report == null) {
            incidentManager.copyCachedReport("incident_report_2", "incident_report_10");
            report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_10");
        }
        if (report == null) {
            navigateBack(null);
            return;
        }
        incidentReport = report;
        if (report.Saved) {
            countUpdateSent = true;
        }
        if (report != null && report.assetEntities != null) {
            report.assetEntities = getAssetsByEntityId(report.EntityId);
        }

        InputStream inputStream = getActivity().getResources().openRawResource(RawIds.incidentReportForm);
        String json = GsonHelper.readStream(inputStream);
        FormHolder holder = GsonHelper.parseFormHolder(json);
        templates = holder.form.templates;
        adapter.setSections(holder.form.sections);
        ControlTranslator.translateSections(adapter.getSections(), 15);
        loadEmployeePermissions();
        bindControls();
        bindReportFields();
        populateForm();
        setHasOptionsMenu(true);
        updateSignificance(report);
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        enableBackArrow = true;
        setNoRecordsLabels();
        if (IncidentDataManager.getInstance().getIncidentTypeIds(report).size() > 1) {
            if (getArguments() != null && getArguments().containsKey("type")) {
                if (getArguments().getString("type").equalsIgnoreCase("injury")) {
                    employeeFlag = true;
                    hasInjuryPhoto = false;
                } else if (getArguments().getString("type").equalsIgnoreCase("report")) {
                    employeeFlag = false;
                    hasInjuryPhoto = true;
                    readIncidentTypeArguments();
                }
            }
            showHeaderIcons();
        }

        adapter.findControl("POTENCIAL_SERIOUS_INCIDENT").setHidden(isSeverityUnset());
        adapter.notifyControlChanged("POTENCIAL_SERIOUS_INCIDENT");
        adapter.rebuildItems();
        setupRecyclerListeners();
    }

    public boolean isVehicleClaimDefaultUnset() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        String vehicleClaimDefault = settings.getSettingOrDefault("VAMSVehicleClaimDefaultYN", 15L, "");
        return !vehicleClaimDefault.equalsIgnoreCase("yes") && !vehicleClaimDefault.equalsIgnoreCase("no");
    }

    protected void setupRecyclerListeners() {
        approvalService = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                if (!editable || approvalService.isOpen())
                    return false;
                ArrayList<Control> controls = adapter.getControlsList();
                if (position >= 0 && position < controls.size() && controls.get(position).getId().startsWith("_wit")) {
                    if (report != null && incidentManager.isEnabled(canEditWitnessDetails, report.CreatedBy) && (report.DetailReportStatus != 1000L || IncidentDataManager.getInstance().canEditComplete(report.EntityId)))
                        return true;
                }
                boolean canDeleteEmp = false;
                if (position >= 0 && position < controls.size() && controls.get(position).getId().startsWith("emp_")) {
                    String controlId = controls.get(position).getId().substring(4);
                    int empId;
                    try {
                        empId = Integer.parseInt(controlId);
                        if (report.employeesInvolved.get(empId).FirstYN != null) {
                            boolean firstEmp = report.employeesInvolved.get(empId).FirstYN.booleanValue();
                            if (firstEmp)
                                return false; // don't delete IncidentReport.Employee object
                        }
                        canDeleteEmp = report.employeesInvolved.get(empId).CanDelete;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return false;
                    }
                    if (canDeleteEmp)
                        return true;
                }
                return false;
            }

            @Override
            public void onSwiped(SwipeItem swipe, int position) {
                performSwipe((SwipeItemHolder) swipe, position);
            }

            public void performSwipe(SwipeItemHolder swipe, int position) {
                removeInvolvedRow(position);
            }
        });
        approvalService.buttonWidth = Math.round(DensityUtils.dpToPx(80.0F));
        recyclerView.setOnTouchListener(approvalService);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                approvalService.close();
                approvalService.setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });

        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (view.getId() == Ids.swipe_button) {
                            approvalService.performSwipeAction();
                        } else {
                            if (approvalService.isOpen()) {
                                approvalService.close();
                            } else {
                                ArrayList<Control> renderedControls = adapter.getControlsList();
                                if (position >= 0 && position < renderedControls.size()) {
                                    Control control = renderedControls.get(position);
                                    if (control.getType() == LayoutIds.ITEM_ROW) {
                                        onControlChanged(control);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onInterceptTouch(View view, MotionEvent motionEvent) {
                        onTouch(view, motionEvent);
                    }
                }));
    }

}
