/*
 * Drives a form, defined in a raw JSON resource, for one vehicle in an incident report.
 * onViewCreated takes the report from ObjectCache (key "incident_report_5", or a copy made from
 * "incident_report_2"), picks or creates the vehicle by the cached index, binds the controls and
 * fills them from the vehicle and from the first involved employee. onControlChanged compares each
 * edited control with the matching vehicle field and raises the inherited modified flag, which
 * decides which save items the menu shows. collectVehicleValues copies the controls back into the
 * vehicle; it runs before saving, before opening the insurance screen, in onPause and in
 * onSaveInstanceState. onPause caches the report and sets the "incident_vehicle_detail_screen"
 * flag, so a return to this screen restores the user's edits instead of reloading employee data.
 * Saving validates the required fields, persists or caches the report, and then routes to the
 * summary, environment or property screen.
 */
package incident.ui;

import incident.IncidentReportFragment;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.DensityUtils;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;

import app.filter.FilterFragment;

import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;

import app.incident.DialogHelper;

import app.incident2.IncidentDataManager;

import swipe.SwipeItem;
import swipe.SwipeItemHolder;

import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.data.iims.VehicleNumberEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.HeaderAction;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Fragment responsible for displaying and editing the details of an individual vehicle involved in an incident.
 */
public class IncidentVehicleDetailFragment extends JsonFormFragment  {
    /**
     * Reset to false at the start of each validateRequiredFields run.
     */
    private boolean validationFailed;

    /**
     * Report being edited, loaded from ObjectCache in onViewCreated; the insurance screen reaches
     * the same instance through the "incident_report_5" cache key.
     */
    IncidentReportEntity incidentReport;
    /**
     * One element of incidentReport.vehicles, changed in place, so every write to it lands
     * directly in the report that gets cached and saved.
     */
    private IncidentVehicleEntity vehicle;
    /**
     * Read from the "vehicle_index" cache entry; onPause writes it back under
     * "injury_employee_index".
     */
    private Integer vehicleIndex;
    /**
     * Worked out in bindControls; it gates swipe-to-delete of insurance rows, the insurance add
     * button and the save items in the menu.
     */
    private boolean editable = true;
    /**
     * Each Control field is looked up by id in bindControls and stays bound to the adapter's own
     * instance, so the populate and collect methods read and write what the list shows.
     */
    private Control incidentTypeControl;
    private Control weightControl;
    private Control yearsOfServiceControl;
    private Control weeksOfServiceControl;
    private Control employeeConditionControl;
    private Control commercialHolderControl;
    private Control commercialLicenseTypeControl;
    private Control licenseNumberControl;
    private Control licenseStateControl;
    private Control licenseExpirationControl;

    /**
     * Vehicle identity controls; the lookup group among them is filled from the chosen vehicle
     * number in onControlChanged and emptied by clearVehicleLookup.
     */
    private Control vehicleOwnershipControl;
    private Control incidentTypeCauseControl;
    private Control vehicleNumberControl;
    private Control vehicleYearControl;
    private Control vehicleMakeControl;
    private Control vehicleModelControl;
    private Control vinControl;
    private Control licenseTagControl;
    private Control licensePlateStateControl;

    /**
     * The two description controls in this group are marked with payload4 "RESTRICT" in
     * bindControls.
     */
    private Control trailerControl;
    private Control trailerModelControl;
    private Control vehicleDamageControl;
    private Control damageDescriptionControl;
    private Control vehicleTowedControl;
    private Control towedDescriptionControl;

    /**
     * Location controls, written to the vehicle's address, city, state and construction-zone
     * fields.
     */
    private Control crossSectionControl;
    private Control vehicleCityControl;
    private Control vehicleStateControl;
    private Control constructionZoneControl;

    /**
     * Multi-value list controls; their values come from the multi-select picker and are read back
     * in restoreTrafficConditions.
     */
    private Control trafficConditionControl;
    private Control weatherConditionControl;

    /**
     * True when the report was already saved on opening; on tablets saveIncident sends the
     * count-update broadcast only while this is false.
     */
    private boolean vehicleSaved;

    /**
     * Swipe helper built in setupRecyclerView; the swipe callback queries it to see whether a row
     * is already open.
     */
    private AssetRepository touchHelper;

    /**
     * Assigned in initTransferState during onViewCreated; onPause uses it to cache the report.
     */
    private IncidentDataManager incidentManager;

    /**
     * Registered in onResume and unregistered in onPause and onSaveInstanceState, so it only acts
     * while this screen is in the foreground.
     */
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registration filters on this same action already; the check compares it again
            // without regard to case.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                String dropdown = intent.getStringExtra("Dropdown");
                String id = dropdown;
                // Only the "Dropdown" extra value is handled; any other value reaches no case and
                // the broadcast is ignored.
                switch (id) {
                    case "Dropdown":
                        FilterFragment fragment = new FilterFragment();
                        ArrayList getAllData = new ArrayList<>();
                        // The empty list created above is replaced by the options carried in the
                        // intent.
                        getAllData = intent.getParcelableArrayListExtra("GetOptions");
                        fragment.enableBackArrow = true;
                        // The picker is given the id of the control that asked for it;
                        // restoreTrafficConditions later compares MainActivity's multi-select
                        // control id against the two list control ids to find which list the
                        // result belongs to.
                        fragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));

                        fragment.setAllItems(getAllData);
                        fragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        fragment.setScreenTitle(intent.getStringExtra("hint"));
                        // Tablets use the toolbar-bearing replace and phones the plain one; both
                        // push onto the back stack under the same tag, a pattern repeated
                        // throughout this class.
                        if(checkifDeviceIsTablet())
                            replaceFragmentWithToolbar(fragment, "com.quarivo.app.multiselectpicker", true);
                        else
                            replaceFragment(fragment, "com.quarivo.app.multiselectpicker", true);
                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };

    /**
     * When module settings change, the employee license values are reloaded first and the saved
     * vehicle values applied after them, so stored vehicle data wins over the employee defaults,
     * the same order used in onViewCreated.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared again without regard to case, although the registration filter already
            // limits this receiver to the same action.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                loadEmployeeLicense();
                populateVehicleFields();
            }
        }
    };

    /**
     * Appended to each insurance label in refreshInsuranceSection, so a label "Company" is shown
     * as "Company: ".
     */
    private final String labelSeparator = ": ";
    /**
     * Header icon views, bound in setupHeaderIcons, which runs only when the report has more than
     * one incident type.
     */
    ImageView photoVehicle;
    ImageView photoEnvironment;
    ImageView photoProperty;
    ImageView photoInjury;
    ImageView photoInjuryAlt;
    /**
     * Both are set from the "type" argument in onViewCreated: "ivp" sets ivpMode and "Vehicle"
     * sets vehicleMode.
     */
    boolean ivpMode = false, vehicleMode = false;
    /**
     * Read from the "Envirnoment" and "Property" arguments; they pick active or inactive icons and
     * are passed on to the environment and property screens.
     */
    boolean environmentFlag, propertyFlag;
    ActionBar actionBar;

    /**
     * Sets the "no records" label on the summary text heading of the insurance information section.
     */
    private void setNoRecordsLabel() {
       // The heading control may be missing, hence the null check; the text is stored under a
       // keyed value of that control rather than as its main value.
       Control control = adapter.findControl("summary_text_heading_insurance");
        final String text = LabelManager.getInstance().getLabel("lblNoRecords", 9);
        if (control != null) {
            control.setValue("NO_RECORDS_STRING", text);
        }
    }

    /**
     * Applies the license field rules for the current user and the license number privacy setting.
     */
    private void applyLicenseState() {
        // With no signed-in user, none of the access or privacy rules below are applied.
        final UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        // Access for the license state and expiration controls depends on who created the report,
        // so it is applied only when the creator is known.
        if (incidentReport != null && incidentReport.CreatedBy != null) {
            applyControlAccess(licenseStateControl, "STATE_OF_LICENSE", incidentReport.CreatedBy, incidentReport, user);
            applyControlAccess(licenseExpirationControl, "DATE_OF_EXPIRATION", incidentReport.CreatedBy, incidentReport, user);
        }

        ModuleSyncManager manager = ModuleSyncManager.getInstance();
        final Long categoryId = 15L;
        // The same category id 15 is used for every module setting read in this class; with a
        // default of false an absent setting counts as "do not show the license".
        boolean isShowLicense = manager.getBooleanSetting("DriverLicenseDataPrivacyInfoShowYN", categoryId, false);
        // An empty license field or an unsaved vehicle takes its masking from the employee record;
        // otherwise the rule uses the vehicle's stored number. For example, show setting true and
        // ShowVehicleClaimYN false gives a disabled field with payload "password".
        if(TextUtils.isEmpty(licenseNumberControl.getValueId()) || !vehicle.Saved)
        {
        applyLicensePrivacyFromEmployee();
        }
        else {
            licenseNumberControl.setEnabled(isShowLicense && incidentReport.ShowVehicleClaimYN);
            if(!isShowLicense || !incidentReport.ShowVehicleClaimYN){
                licenseNumberControl.payload = "password";
            }
        }
    }


    /**
     * Populates the vehicle fields in the UI using data from the current incident vehicle entity.
     */
    private void populateVehicleFields() {
        // Runs only for a saved report that includes a vehicle; for new reports the
        // employee-derived values from loadEmployeeLicense stay in place.
        if (!incidentReport.Saved || !incidentReport.Vehicle || vehicle == null) {
            return;
        }
        // Each null check lets a stored vehicle value overwrite the employee value only when the
        // vehicle has one; an empty string still counts as a value and overwrites.
        if (vehicle.LOSWeeks != null) {
            setStringValue(weeksOfServiceControl, vehicle.LOSWeeks);
        }
        if (vehicle.CommercialDriverLicenseTypeID != null) {
            setLongValue(commercialLicenseTypeControl, vehicle.CommercialDriverLicenseTypeID);
        }
        if (vehicle.StateofLicenseID != null) {
            setLongValue(licenseStateControl, vehicle.StateofLicenseID);
        }
        if (vehicle.LOSYears != null) {
            setStringValue(yearsOfServiceControl, vehicle.LOSYears);
        }
        if (vehicle.CommercialDriverLicenseHolderYN != null) {
            setLongValue(commercialHolderControl, vehicle.CommercialDriverLicenseHolderYN);
        }
        if (vehicle.DriverLicenseNumber != null) {
            setStringValue(licenseNumberControl, vehicle.DriverLicenseNumber);
        }
        if (vehicle.DateofExpiration != null) {
            setDateValue(licenseExpirationControl, vehicle.DateofExpiration);
        }

        // Any exception inside is swallowed, which leaves the license field's masking and enabled
        // state as they were.
        try {


            ModuleSyncManager manager = ModuleSyncManager.getInstance();
            final Long categoryId = 15L;
            boolean isShowLicense = manager.getBooleanSetting("DriverLicenseDataPrivacyInfoShowYN", categoryId, false);
            // Masking needs a non-empty number, but the enabled state is set whenever the number
            // is non-null, even when it is empty.
            if (vehicle.DriverLicenseNumber != null) {
                if (!TextUtils.isEmpty(vehicle.DriverLicenseNumber) && (!isShowLicense || !incidentReport.ShowVehicleClaimYN)) {
                    licenseNumberControl.payload = "password";
                }
                licenseNumberControl.setEnabled(isShowLicense && incidentReport.ShowVehicleClaimYN);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Applies the default vehicle claim setting based on the system configuration.
     */
    private void applyDefaultVehicleClaim() {
        // The setting text maps to claim codes: "YES" (any case) gives 1000L, "NO" gives 1001L,
        // and any other text or null gives 0L.
        final Long defaultSetting = 15L;
        String value = ModuleSyncManager.getInstance().getSettingOrDefault("VAMSVehicleClaimDefaultYN", defaultSetting, null);
        if ("YES".equalsIgnoreCase(value)) {
            vehicle.VehicleClaimYN = 1000L;
        } else if ("NO".equalsIgnoreCase(value)) {
            vehicle.VehicleClaimYN = 1001L;
        } else {
            vehicle.VehicleClaimYN = 0L;
        }
    }

    /**
     * Configures the incident type control based on system settings and the provided incident vehicle entity.
     *
     * @param vehicle the vehicle entity containing the incident type
     */
    private void setupIncidentType(IncidentVehicleEntity vehicle) {
        // Looked up again here because onResume also calls this method, and the control may be
        // hidden or shown differently after each call.
        incidentTypeControl = adapter.findControl("VEHICLE_INCIDENT_TYPE");
        if (incidentTypeControl != null) {
            final Long defaultSetting = 15L;
            // Hidden unless the display setting is true, and required only when the mandatory
            // setting is true; both default to false.
            incidentTypeControl.setHidden(
                    !ModuleSyncManager.getInstance().getBooleanSetting("VehicleIncidentTypeDisplayYN", defaultSetting, false)
            );
            incidentTypeControl.setRequired(
                    ModuleSyncManager.getInstance().getBooleanSetting("VehicleIncidentTypeMandatoryYN", defaultSetting, false)
            );
            // A missing vehicle or incident type is written as 0L rather than null.
            setLongValue(
                    incidentTypeControl,
                    vehicle != null && vehicle.VehicleIncidentTypeID != null ? vehicle.VehicleIncidentTypeID : 0L
            );
            // The item list is rebuilt so a change in visibility takes effect, and the control row
            // is then refreshed.
            adapter.rebuildItems();
            adapter.notifyControlChanged(incidentTypeControl.getId());
        }
    }

    /**
     * Looks up all form controls and decides whether the incident report can be edited.
     */
    private void bindControls() {
        // A new report is always editable; a saved one only when CanUpdate is true. For example,
        // Saved true and CanUpdate false gives false.
        editable = !incidentReport.Saved || incidentReport.CanUpdate;
        incidentTypeControl = adapter.findControl("VEHICLE_INCIDENT_TYPE");
        weightControl = adapter.findControl("WEIGHT_OF_THE_VEHICLE");
        weeksOfServiceControl = adapter.findControl("VEH_LENGTH_OF_SERVICE_WEEKS");
        // These two controls, and the two description controls below, are dereferenced at once, so
        // the form definition must contain their ids.
        weeksOfServiceControl.payload = "number";
        yearsOfServiceControl = adapter.findControl("VEH_LENGTH_OF_SERVICE_YEARS");
        yearsOfServiceControl.payload = "number";
        employeeConditionControl = adapter.findControl("CONDITION_OF_THE_EMPLOYEE");
        commercialHolderControl = adapter.findControl("IS_DRIVER_A_COMMERCIAL_LICENSE_HOLDER");
        commercialLicenseTypeControl = adapter.findControl("TYPE_OF_COMMERCIAL_DRIVERS_LICENSE");
        licenseStateControl = adapter.findControl("STATE_OF_LICENSE");
        licenseNumberControl = adapter.findControl("DRIVERS_LICENSE_NUMBER");
        licenseExpirationControl = adapter.findControl("DATE_OF_EXPIRATION");
        vehicleOwnershipControl = adapter.findControl("VEHICLE_OWNERSHIP");
        incidentTypeCauseControl = adapter.findControl("VEHICLE_INCIDENT_TYPE_CAUSE");
        // Control ids must match the form definition exactly as they are written there.
        vehicleNumberControl = adapter.findControl("VECHILE_NUMBER");
        vehicleYearControl = adapter.findControl("YEARS_OF_VECHILE");
        vehicleMakeControl = adapter.findControl("MAKE_OF_VECHILE");
        vehicleModelControl = adapter.findControl("MODEL_OF_VECHILE");
        vinControl = adapter.findControl("VIN_NUMBER");
        licenseTagControl = adapter.findControl("LICENSE_TAG_NUMBER");
        licensePlateStateControl = adapter.findControl("STATE_OF_LICENSE_PLATE_TAG");
        trailerControl = adapter.findControl("TRAILER_IF_APPLICABLE");
        trailerModelControl = adapter.findControl("MODEL_OF_TRAILER");
        vehicleDamageControl = adapter.findControl("DAMAGE_TO_COMPANY_VEHICLE");
        damageDescriptionControl = adapter.findControl("DESCRIBE_DAMAGE_TO_VEHICLE");
        // Both description fields are tagged with payload4 "RESTRICT" for the adapter.
        damageDescriptionControl.payload4 = "RESTRICT";
        vehicleTowedControl = adapter.findControl("WAS_VEHICLE_TOWED");
        towedDescriptionControl = adapter.findControl("EXPLAIN_WHO_TOWED_THE_VEHICLE");
        towedDescriptionControl.payload4 = "RESTRICT";
        crossSectionControl = adapter.findControl("CROSS_SECTION_OF_INCIDENT");
        vehicleCityControl = adapter.findControl("VEHICLE_CITY");
        vehicleStateControl = adapter.findControl("VEHICLE_STATE");
        constructionZoneControl = adapter.findControl("INCIDENT_OCCUR_WITHIN_CONSTRUCTION");
        trafficConditionControl = adapter.findControl("TRAFFIC_ROAD_CONDITION");
        weatherConditionControl = adapter.findControl("WEATHER_CONDITION");
    }

    /**
     * Refreshes the insurance information section by updating the UI based on the report's insurance records.
     */
    private void refreshInsuranceSection() {
        // Rows are collected into these lists and shown or hidden together at the end, followed by
        // one rebuild.
        ArrayList<String> hidden = new ArrayList<>();
        ArrayList<String> visible = new ArrayList<>();
        LabelManager lm = LabelManager.getInstance();
        Section insuranceSection = adapter.findSection("SECTION_INSURANCE_INFORMATION");
        // Rows generated on the previous refresh all start with "_ins" and are removed first, so
        // repeated refreshes don't duplicate them; removal goes through the iterator to avoid a
        // ConcurrentModificationException.
        ArrayList<Control> controls = insuranceSection.controls;
        for (Iterator<Control> it = controls.iterator(); it.hasNext();) {
            Control c = it.next();
            if (c.getId().startsWith("_ins"))
                it.remove();
        }

        // Entries with a null or empty ReportEntityId are removed from the report's own list, not
        // from a copy, so they are gone from the saved data as well.
        ArrayList<VehicleInsuranceInformationEntity> insurance = incidentReport.insuranceInformation;
        for (ListIterator<VehicleInsuranceInformationEntity> it = insurance.listIterator(); it.hasNext();) {
            VehicleInsuranceInformationEntity inc = it.next();
            if (inc.ReportEntityId == null || "".equals(inc.ReportEntityId)) {
                it.remove();
            }
        }

        Section section = adapter.findSection("SECTION_INSURANCE_INFORMATION");
        HeaderAction action = null;
        if (section != null) {
            // The add button appears only with fewer than 9 entries, an editable report, either
            // granted permission or an unlocked incident, and a report that is new,
            // completion-editable or not at status 1000. With 9 entries the action stays null and
            // the button disappears.
            if ((insurance.size() < 9 && editable) && (IncidentDataManager.getInstance().isReportPermissionGranted() || !IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId)) &&
                    (!incidentReport.Saved || IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) || incidentReport.DetailReportStatus != 1000L)) {
                action = new HeaderAction();
                // The button text is the localized add label with a "+" prefix.
                action.addButton = "+" + lm.getLabel("lblAdd", 15);
            }
            section.headerAction = action;
            adapter.notifyControlChanged("SECTION_INSURANCE_INFORMATION");
        }

        {
            // Each entry becomes a row whose id is "_ins" plus its list position, for example
            // "_ins2" for the third entry; removeInsurance and onControlChanged parse that suffix
            // back into an index.
            if (insurance.size() != 0) {
                visible.add("summary_text_heading_insurance");
                int cap = 0;
                for (VehicleInsuranceInformationEntity inc : insurance) {
                    // The row is built from the "VEHICLE_INSURANCE_INFO" template; a null result
                    // skips filling that row, but the counter has already advanced.
                    Control cb = addControlToSection("VEHICLE_INSURANCE_INFO", "_ins" + (cap++), "SECTION_INSURANCE_INFORMATION");
                    if (cb != null) {
                        cb.setValue("NAME_OF_INDIVIDUAL_VALUE", inc.NameofIndividual);
                        cb.setValue("INSURANCE_COMPANY_VALUE", inc.InsuranceCompany);
                        cb.setValue("INSURANCE_POLICY_NUMBER_VALUE", inc.InsurancePolicyNumber);
                        cb.setValue("NAME_OF_INDIVIDUAL_LABEL", lm.getLabel("lblNameofIndividual", 15) + labelSeparator);
                        cb.setValue("INSURANCE_COMPANY_LABEL", lm.getLabel("lblInsuranceCompany", 15) + labelSeparator);
                        cb.setValue("INSURANCE_POLICY_NUMBER_LABEL", lm.getLabel("lblInsuranceCompanyPolicyNumber", 15) + labelSeparator);
                    }

                }
                // Rebuilt here so the new rows exist before the show and hide calls below.
                adapter.rebuildItems();
            } else {
                hidden.add("summary_text_heading_insurance");
            }
        }

        adapter.hideControls(hidden);
        adapter.showControls(visible);
        // A final rebuild applies the visibility change, including the empty case, where only the
        // heading is hidden.
        adapter.rebuildItems();
    }

    private void updateToolbarTitle(String title) {
        // A null title is sent as an empty string, and bottom_bar false goes with every title
        // update from this screen.
        Intent broadcastIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        broadcastIntent.putExtra("key_title", title == null ? "" : title);
        broadcastIntent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Populates the form fields with data from the current incident vehicle.
     */
    private void populateFormFromVehicle() {
        // Every field is written without null checks, so null vehicle values clear the controls;
        // loadEmployeeLicense and populateVehicleFields may overwrite the license fields after
        // this.
        setLongValue(weightControl, vehicle.WeightofVehicleID);
        setLongValue(employeeConditionControl, vehicle.EmpConditionID);
        setLongValue(commercialHolderControl, vehicle.CommercialDriverLicenseHolderYN);
        setLongValue(commercialLicenseTypeControl, vehicle.CommercialDriverLicenseTypeID);
        setLongValue(licenseStateControl, vehicle.StateofLicenseID);
        setStringValue(licenseNumberControl, vehicle.DriverLicenseNumber);
        setDateValue(licenseExpirationControl, vehicle.DateofExpiration);

        setLongValue(vehicleOwnershipControl, vehicle.OwnershipID);
        setLongValue(incidentTypeCauseControl, vehicle.IncidentTypeCauseID);
        setLongValue(vehicleNumberControl, vehicle.VehicleNumberID);
        setLongValue(vehicleYearControl, vehicle.YearofVehicle);
        setStringValue(vehicleMakeControl, vehicle.MakeofVehicle);
        setStringValue(vehicleModelControl, vehicle.ModelofVehicle);
        setStringValue(vinControl, vehicle.VINNumber);
        setStringValue(licenseTagControl, vehicle.LicenseTagNumber);
        setLongValue(licensePlateStateControl, vehicle.StateofLicensePlateTagID);

        setStringValue(trailerControl, vehicle.Trailer);
        setStringValue(trailerModelControl, vehicle.ModelofTrailer);
        setLongValue(vehicleDamageControl, vehicle.DamagetoCompanyVehicleYN);
        setStringValue(damageDescriptionControl, vehicle.DescribeDamagetoVehicle);
        setLongValue(vehicleTowedControl, vehicle.VehicleTowedYN);
        setStringValue(towedDescriptionControl, vehicle.DescribeWhoTowedVehicle);

        setStringValue(crossSectionControl, vehicle.VehicleAddress);
        setStringValue(vehicleCityControl, vehicle.VehicleCity);
        setStringValue(vehicleStateControl, vehicle.VehicleState);
        setLongValue(constructionZoneControl, vehicle.ConstructionZoneYN);

        // The stored condition entities are turned into id lists for the multi-select controls;
        // collectVehicleValues does the reverse.
        setListValue(trafficConditionControl, IncidentDataManager.toTrafficConditionsList(vehicle.trafficConditions));
        setListValue(weatherConditionControl, IncidentDataManager.toWeatherConditionsList(vehicle.weatherConditions));
        setStringValue(weeksOfServiceControl, vehicle.LOSWeeks);
        setStringValue(yearsOfServiceControl, vehicle.LOSYears);
    }

    /**
     * Loads the employee's license information from the employee involved in the incident and populates the fields.
     */
    private void loadEmployeeLicense() {
        // Takes the first involved employee, so the report must list at least one employee before
        // this screen opens.
        Long employeeId = incidentReport.employeesInvolved.get(0).EmployeeInvolved;
        EmployeeEntityByLocation emp = IncidentDataManager.getInstance().getEmployeeById(employeeId);
        if (emp == null) {
            return;
        }
        // The nested check lets employee values load only on first entry; after a pause the screen
        // flag is set and the user's edits are kept.
        if (!incidentReport.Saved || incidentReport.Vehicle
                || (incidentReport.Saved && incidentReport.Vehicle) || ((MainActivity) getActivity()).isTransferFlow()) {
            if (!ObjectCache.getInstance().contains("incident_vehicle_detail_screen")) {

                // When the employee has no value, the control's id is cleared explicitly so no
                // earlier selection remains.
                if (emp.CommercialDriverLicenseHolderYN == null) {
                    commercialHolderControl.setValueId(null);
                }
                if (emp.CommercialDriverLicenseTypeID == null) {
                    commercialLicenseTypeControl.setValueId(null);
                }
                if (emp.StateofLicenseID == null) {
                    licenseStateControl.setValueId(null);
                }

                setStringValue(weeksOfServiceControl, emp.LOSWeeks);

                setStringValue(yearsOfServiceControl, emp.LOSYears);

                setLongValue(commercialHolderControl, emp.CommercialDriverLicenseHolderYN);
                setLongValue(commercialLicenseTypeControl, emp.CommercialDriverLicenseTypeID);
                setLongValue(licenseStateControl, emp.StateofLicenseID);
                setStringValue(licenseNumberControl, emp.DriverLicenseNumber);
                // Same masking rule as in populateVehicleFields, applied to the employee's license
                // number.
                try {


                    ModuleSyncManager manager = ModuleSyncManager.getInstance();
                    final Long categoryId = 15L;
                    boolean isShowLicense = manager.getBooleanSetting("DriverLicenseDataPrivacyInfoShowYN", categoryId, false);
                    if (emp.DriverLicenseNumber != null) {
                        if (!TextUtils.isEmpty(emp.DriverLicenseNumber) && (!isShowLicense || !incidentReport.ShowVehicleClaimYN)) {
                            licenseNumberControl.payload = "password";
                        }
                        licenseNumberControl.setEnabled(isShowLicense && incidentReport.ShowVehicleClaimYN);
                    }
                } catch (Exception ignored) {

                }
                // The expiration date is copied last, outside the try block, so an exception in
                // the masking rule does not stop it.
                setDateValue(licenseExpirationControl, emp.DateofExpiration);
            }
        }
    }


    /**
     * Applies a pending multi-select result for the traffic or weather conditions, or restores them from the current vehicle.
     */
    private void restoreTrafficConditions() {
        // Runs only when returning to this screen. A picker result for the traffic control is
        // applied and marks the form modified; otherwise the list saved in the vehicle during
        // onPause is restored.
        MainActivity activity = (MainActivity) getActivity();
        if (ObjectCache.getInstance().contains("incident_vehicle_detail_screen")
                && activity.getMultiSelectControlId() != null && activity.getMultiSelectControlId().equals("TRAFFIC_ROAD_CONDITION")) {

            updateListControl("TRAFFIC_ROAD_CONDITION", ((MainActivity) getActivity()).getMultiSelectValues());
            // Stored in the vehicle too, so the next onPause and onResume keep the picked values.
            vehicle.trafficRoadConditions = activity.getMultiSelectValues();
            modified = true;

            // Menu is rebuilt so the save item can show for the new change.
            invalidateOptionsMenu();
        } else if (ObjectCache.getInstance().contains("incident_vehicle_detail_screen")) {
            setListValue(trafficConditionControl, vehicle.trafficRoadConditions);
        }
        // Weather is checked on its own in the same way; only one control id is pending at a time,
        // so at most one of the two results is applied.
        if (ObjectCache.getInstance().contains("incident_vehicle_detail_screen")
                && activity.getMultiSelectControlId() != null && activity.getMultiSelectControlId().equals("WEATHER_CONDITION")) {

            updateListControl("WEATHER_CONDITION", ((MainActivity) getActivity()).getMultiSelectValues());
            vehicle.weatherConditionsArray = activity.getMultiSelectValues();
            modified = true;

            invalidateOptionsMenu();
        } else if (ObjectCache.getInstance().contains("incident_vehicle_detail_screen")) {
            setListValue(weatherConditionControl, vehicle.weatherConditionsArray);
        }


    }


    /**
     * Opens the InsuranceInformationFragment for the current incident report.
     */
    private void openInsuranceFragment() {
        // Index -1 tells the insurance screen to create a new entry, unlike onControlChanged,
        // which stores the index of the tapped row.
        InsuranceInformationFragment detail = new InsuranceInformationFragment();
        ObjectCache.getInstance().put("insurance_index", -1);
        // Form values are copied into the vehicle first so they survive while the insurance screen
        // is open.
        collectVehicleValues();
        // Opening the screen counts as a change only when edits are allowed: a new report, an
        // updatable report not at status 1000, or a report at 1000 whose completion may still be
        // edited.
        if (!IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId) || IncidentDataManager.getInstance().isReportPermissionGranted()) {
            if (!incidentReport.Saved || (incidentReport.Saved && incidentReport.DetailReportStatus != 1000L && incidentReport.CanUpdate) ||
                    (incidentReport.Saved && incidentReport.DetailReportStatus == 1000L && IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId))) {
                modified = true;
            }
        }


        invalidateOptionsMenu();

        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(detail, "incident.module.insurance.fragment", true);

        } else {
            replaceFragment(detail, "incident.module.insurance.fragment", true);
        }
    }

    /**
     * Saves the incident information, handling navigation and updating summary and environment fragments as needed.
     */
    private void saveIncident() {

        // Control values are copied into the vehicle before validation, so both the checks and the
        // save see the current edits.
        collectVehicleValues();

        // When validation fails the errors are already shown and the method ends, with no
        // navigation and no cache changes.
        if (validateRequiredFields()) {
            // In transfer mode nothing is written to the database and saved stays false.
            boolean saved = !isTransferMode() && IncidentDataManager.getInstance().saveIncidentReport(incidentReport, AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId), incidentReport.employeesInvolved, null, true);
            // The success path also runs for a transfer that is already inside the transfer flow,
            // even though no save happened above.
            if (saved || (isTransferMode() && ((MainActivity) getActivity()).isTransferFlow())) {// flow based on id incident transferred to property/environment flow or it's already in property/environment flow
                // The report is cached under "incident_report_1" and the "incident_report_2" copy
                // is dropped.
                IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_1");
                ObjectCache.getInstance().remove("incident_report_2");
                saveRootCauses(incidentReport);
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                IncidentDetailFragment summary = (IncidentDetailFragment) manager.findFragmentByTag("incident.module.summary.fragment");
                IncidentReportFragment report = (IncidentReportFragment) manager.findFragmentByTag("incident.module.report.fragment");{
                    // Without the report screen the summary screen is updated directly, and the
                    // report is marked not cancelled; the first near miss, if any, is handed over
                    // too.
                    if(report == null){
                        summary.displayedReport = incidentReport;
                        summary.displayedReport.reportCancelled = false;
                        summary.cachedReport = incidentReport;
                        ArrayList<IncidentNearMissEntity> nm = incidentReport.nearMisses;
                        if(nm.size() > 0)
                            summary.nearMissEntity = nm.get(0);
                    }
                    else
                        if (summary != null) {
                        summary.displayedReport = incidentReport;
                            summary.cachedReport = incidentReport;
                    }
                }
                // Investigation details are saved for every successful path, before any upload or
                // navigation.
                IncidentDataManager.getInstance().saveInvestigationDetails(incidentReport, getActivity());

                // When attachments exist the report is sent together with the cached records;
                // otherwise only the summary's sections are refreshed.
                if(AttachmentProvider.getInstance().countByOwnerEntityId(incidentReport.EntityId) > 0)
                    IncidentDataManager.getInstance().sendIncidentReport(incidentReport, IncidentDataManager.getInstance().cachedRecords, true);
                else if (summary != null)
                summary.refreshSections();
                // On tablets the summary is shown in the toolbar container and the main pane
                // hidden; the count update is broadcast only for a report that was unsaved when
                // opened.
                if (checkifDeviceIsTablet()) {
                    if (summary != null)
                        replaceFragmentWithToolbar(summary, "incident.module.summary.fragment", false);
                    ((MainActivity) getActivity()).setMainVisible(false);
                    if(!vehicleSaved){
                        final Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                        intent.putExtra("INCIDENT_SAVED","true");
                        ((MainActivity) getActivity()).refreshModuleCount("Manage_Incidents");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }
                } else {
                    navigateBack("incident.module.summary.fragment");
                }
            } else if (AppUtils.isTrue(incidentReport.Environment)) {
                IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_2");
                IncidentEnvironmentFragment environment = new IncidentEnvironmentFragment();
                ObjectCache.getInstance().remove("incident_environment_detail_screen");
                // Arguments are passed on only when this screen was opened with type "Vehicle";
                // the keys match those read in onViewCreated, including the spelling
                // "Envirnoment".
                if (getArguments().getString("type").equalsIgnoreCase("Vehicle")) {
                    Bundle objectBundle = new Bundle();
                    objectBundle.putString("type", "Envirnoment");
                    objectBundle.putBoolean("Property", propertyFlag);
                    objectBundle.putBoolean("Envirnoment", environmentFlag);
                    environment.setArguments(objectBundle);
                }
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(environment, "incident.module.environment.fragment", true);
                } else {
                    replaceFragment(environment, "incident.module.environment.fragment", true);
                }
            } else if (AppUtils.isTrue(incidentReport.Property)) {
                IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_2");
                IncidentReportFragment2 property = new IncidentReportFragment2();
                if (getArguments().getString("type").equalsIgnoreCase("Vehicle")) {
                    Bundle objectBundle = new Bundle();
                    objectBundle.putString("type", "Property");
                    objectBundle.putBoolean("Property", propertyFlag);
                    property.setArguments(objectBundle);
                }
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(property, "incident.module.property.fragment", true);
                } else {
                    replaceFragment(property, "incident.module.property.fragment", true);
                }
            }
            // The cached draft is dropped after each valid save path, so the next opening reloads
            // the report.
            ObjectCache.getInstance().remove("incident_report_5");
        }

    }

    /**
     * Initializes the incident manager and, if necessary, applies default vehicle claim settings for an ongoing transfer.
     */
    private void initTransferState() {
        // Called from onViewCreated; onPause later relies on this field being set.
        incidentManager = IncidentDataManager.getInstance();
        // A default claim value is applied only while a transfer is running or the report has
        // changes, and only when no claim value exists yet.
        if ((incidentReport.incidentTransferring || incidentManager.hasReportChanges(incidentReport)) && vehicle.VehicleClaimYN == null) {
            applyDefaultVehicleClaim();
        }
    }

    /**
     * Validates that all required fields in the form are filled.
     *
     * @return true if all required fields are valid, false otherwise
     */
    private boolean validateRequiredFields() {
        validationFailed = false;
        boolean valid = true;
        // Every required, visible control in a section not marked "YES" as hidden is checked; the
        // loop does not stop at the first failure.
        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            for (Control control : section.controls) {
                if (control.getRequired() && !control.getHidden() && !"YES".equals(section.hidden)) {
                    String id = control.getId();
                    String value = control.getValueId();
                    ArrayList<String> valuesList = control.getValuesList();
                    // A control passes with a non-empty value id or at least one list value; only
                    // when both are empty is the error recorded.
                    if ((value == null || value.length() == 0) && (valuesList == null || valuesList.size() == 0)) {
                        Log.v("IncidentVehicleDetail", "Required" + id);
                        adapter.errors.put(id, requiredMessage);
                        int position = adapter.notifyControlChanged(id);
                        // The list scrolls to each failing control in turn, so it ends at the last
                        // failing one.
                        layoutManager.scrollToPosition(position);
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    private void applyVehicleNumberRules() {
        // The vehicle number control is shown unless its setting is false, while trailer model is
        // required only when its setting is true.
        vehicleNumberControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("VAMSVehicleNumberYN", 15L, true));
        trailerModelControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("VAMSModelofTrailerMandatoryYN", 15L, false));
    }

    /**
     * Applies the mandatory and visibility settings to the license and vehicle controls.
     */
    private void applyLicenseRules() {

        // The mandatory settings all default to false; the two visibility settings below default
        // to true, so those controls show when the settings are absent.
        commercialHolderControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("VAMSIsCommercialDriverLicenseHolderMandatoryYN", 15L, false));
        commercialLicenseTypeControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("VAMSCommercialDriverLicenseTypeMandatoryYN", 15L, false));
        licenseNumberControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("VAMSDriverLicenseNumberMandatoryYN", 15L, false));
        licenseStateControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("VAMSLicenseStateMandatoryYN", 15L, false));
        licenseExpirationControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("VAMSExpirationDateMandatoryYN", 15L, false));
        vehicleOwnershipControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("VAMSVehicleOwnerShipYN", 15L, true));
        incidentTypeCauseControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("VAMSVehicleIncidentTypeYN", 15L, true));
    }


    /**
     * Disables all controls in the specified section.
     *
     * @param sectionId the identifier of the section to disable
     */
    private void disableSection(String sectionId) {
        // Every control in the section is disabled and the section row then refreshed once.
        Section section = adapter.findSection(sectionId);
        for (Control control : section.controls) {
            control.setEnabled(false);
        }
        adapter.notifyControlChanged(sectionId);
    }


    /**
     * Removes the insurance entry shown at the given list position from the report's insurance information.
     *
     * @param index the position of the swiped item in the list
     */
    private void removeInsurance(int index) {
        // The position indexes the adapter's visible rows, not the insurance list; the row id
        // suffix gives the insurance index.
        ArrayList<Control> controls = adapter.getVisibleItems();

        if (index >= 0 && index < controls.size()) {
            Control selected = controls.get(index);
            if (selected.getId().startsWith("_ins")) {
                // For example, a swipe on row "_ins1" removes the second entry; the refresh that
                // follows renumbers the remaining rows from "_ins0".
                String number = (selected.getId().substring("_ins".length()));
                try {
                    int pos = Integer.parseInt(number);
                    // The modified flag is raised as soon as the suffix parses, before the range
                    // check on the list.
                    modified = true;
                    invalidateOptionsMenu();

                    if (incidentReport.insuranceInformation.size() > pos) {
                        incidentReport.insuranceInformation.remove(pos);
                        refreshInsuranceSection();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private boolean isTransferMode() {

        // True when a move is allowed or a transfer is running, and the report also has property
        // or environment; for example, transferring with Property true gives true.
        return (IncidentDataManager.getInstance().isMoveAllowed() || incidentReport.incidentTransferring) && (incidentReport.Property || incidentReport.Environment);
    }

    private void submitIncident() {

        // Given to the attachment permission dialog as its first callback; it opens attachments
        // instead of saving.
        openAttachments(incidentReport);
    }

    /**
     * Applies privacy settings to the license number control based on the associated employee's data and current module settings.
     */
    private void applyLicensePrivacyFromEmployee() {
        // Uses the same masking rule as loadEmployeeLicense, but only changes the license field's
        // state and fills no values.
        Long employeeId = incidentReport.employeesInvolved.get(0).EmployeeInvolved;
        EmployeeEntityByLocation employee = IncidentDataManager.getInstance().getEmployeeById(employeeId);
        if (employee == null) {
            return;
        }
        if (!incidentReport.Saved || incidentReport.Vehicle
                || (incidentReport.Saved && incidentReport.Vehicle) || ((MainActivity) getActivity()).isTransferFlow()) {
            try {


                ModuleSyncManager manager = ModuleSyncManager.getInstance();
                final Long categoryId = 15L;
                boolean isShowLicense = manager.getBooleanSetting("DriverLicenseDataPrivacyInfoShowYN", categoryId, false);
                if (employee.DriverLicenseNumber != null) {
                    if (!TextUtils.isEmpty(employee.DriverLicenseNumber) && (!isShowLicense || !incidentReport.ShowVehicleClaimYN)) {
                        licenseNumberControl.payload = "password";
                    }
                    licenseNumberControl.setEnabled(isShowLicense && incidentReport.ShowVehicleClaimYN);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Collects values from all form controls and assigns them to the corresponding fields in the current incident vehicle entity.
     */
    private void collectVehicleValues() {
        // Reverse of populateFormFromVehicle, plus the incident type; every field is overwritten,
        // including with null when a control is empty.
        vehicle.VehicleIncidentTypeID = incidentTypeControl.getLongValue();
        vehicle.WeightofVehicleID = weightControl.getLongValue();
        vehicle.EmpConditionID = employeeConditionControl.getLongValue();
        vehicle.CommercialDriverLicenseHolderYN = commercialHolderControl.getLongValue();
        vehicle.CommercialDriverLicenseTypeID = commercialLicenseTypeControl.getLongValue();
        vehicle.StateofLicenseID = licenseStateControl.getLongValue();
        vehicle.DriverLicenseNumber = licenseNumberControl.getValue();
        vehicle.DateofExpiration = licenseExpirationControl.getDateValue();

        vehicle.OwnershipID = vehicleOwnershipControl.getLongValue();
        vehicle.IncidentTypeCauseID = incidentTypeCauseControl.getLongValue();
        vehicle.VehicleNumberID = vehicleNumberControl.getLongValue();
        vehicle.YearofVehicle = vehicleYearControl.getLongValue();
        vehicle.MakeofVehicle = vehicleMakeControl.getValue();
        vehicle.ModelofVehicle = vehicleModelControl.getValue();
        vehicle.VINNumber = vinControl.getValue();
        vehicle.LicenseTagNumber = licenseTagControl.getValue();
        vehicle.StateofLicensePlateTagID = licensePlateStateControl.getLongValue();

        vehicle.Trailer = trailerControl.getValue();
        vehicle.ModelofTrailer = trailerModelControl.getValue();
        vehicle.DamagetoCompanyVehicleYN = vehicleDamageControl.getLongValue();
        vehicle.DescribeDamagetoVehicle = damageDescriptionControl.getValue();
        vehicle.VehicleTowedYN = vehicleTowedControl.getLongValue();
        vehicle.DescribeWhoTowedVehicle = towedDescriptionControl.getValue();

        vehicle.VehicleAddress = crossSectionControl.getValue();
        vehicle.VehicleCity = vehicleCityControl.getValue();
        vehicle.VehicleState = vehicleStateControl.getValue();
        vehicle.ConstructionZoneYN = constructionZoneControl.getLongValue();

        // Selected ids become condition entities tied to the vehicle's EntityId.
        vehicle.trafficConditions = IncidentDataManager.getInstance().createTrafficConditions(trafficConditionControl.getValuesList(), vehicle.EntityId);
        vehicle.weatherConditions = IncidentDataManager.getInstance().createWeatherConditions(weatherConditionControl.getValuesList(), vehicle.EntityId);
        // The vehicle count field takes the number of insurance entries.
        vehicle.NoofVehicles = (long) incidentReport.insuranceInformation.size();
        // Null service lengths are stored as empty strings rather than null.
        vehicle.LOSYears = yearsOfServiceControl.getValue() != null ? yearsOfServiceControl.getValue() : "";
        vehicle.LOSWeeks = weeksOfServiceControl.getValue() != null ? weeksOfServiceControl.getValue() : "";
    }

    /**
     * Clears all vehicle lookup fields by setting their values to null.
     */
    private void clearVehicleLookup() {
        // These are the six fields that the vehicle number lookup fills in onControlChanged.
        licensePlateStateControl.setValueId(null);
        vehicleYearControl.setValueId(null);
        vinControl.setValueId(null);
        vehicleMakeControl.setValueId(null);
        vehicleModelControl.setValueId(null);
        licenseTagControl.setValueId(null);
    }

    /**
     * Sets up the header icons and related UI elements in the action bar, including the incident title and incident type icons.
     */
    private void setupHeaderIcons() {
        // The action bar gets a custom header view; it is set a second time with centered
        // wrap-content layout params.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View customView = View.inflate(getActivity(), LayoutIds.incidentTypeHeader, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(16);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        actionBar.setCustomView(customView, layoutParams);
        TextView textView = (TextView) customView.findViewById(ResourceIds.resourceId2131363304);
        textView.setTypeface(regularType);

        photoInjury = (ImageView) customView.findViewById(ResourceIds.resourceId2131362585);
        photoEnvironment = (ImageView) customView.findViewById(ResourceIds.resourceId2131362370);
        photoProperty = (ImageView) customView.findViewById(ResourceIds.resourceId2131362914);
        photoVehicle = (ImageView) customView.findViewById(ResourceIds.resourceId2131363324);
        photoInjuryAlt = (ImageView) customView.findViewById(ResourceIds.resourceId2131362439);


        // In ivp mode every incident type on the report shows an active tinted icon and the title
        // text stays hidden.
        if (ivpMode) {
            textView.setText(incidentReport.IncidentID);
            textView.setVisibility(View.GONE);

            if (incidentReport.Vehicle) {
                photoVehicle.setImageResource(DrawableRes.vehicleActive);
                photoVehicle.setVisibility(ImageView.VISIBLE);
            } else {
                photoVehicle.setVisibility(ImageView.GONE);
            }

            if (incidentReport.Property) {
                photoProperty.setImageResource(DrawableRes.propertyActive);
                photoProperty.setColorFilter(Color.parseColor("#0875E1"));
                photoProperty.setVisibility(ImageView.VISIBLE);
            } else {
                photoProperty.setVisibility(ImageView.GONE);
            }

            if (incidentReport.Environment) {
                photoEnvironment.setImageResource(DrawableRes.environmentActive);
                photoEnvironment.setColorFilter(Color.parseColor("#0875E1"));
                photoEnvironment.setVisibility(ImageView.VISIBLE);
            } else {
                photoEnvironment.setVisibility(ImageView.GONE);
            }

            // Either the injury icon or the no-injury icon is shown, never both.
            if (incidentReport.Injury) {
                photoInjury.setVisibility(ImageView.VISIBLE);
                photoInjury.setImageResource(DrawableRes.injuryActive);
                photoInjury.setColorFilter(Color.parseColor("#0875E1"));
            } else {
                photoInjury.setVisibility(ImageView.GONE);

                photoInjuryAlt.setVisibility(ImageView.VISIBLE);
                photoInjuryAlt.setImageResource(DrawableRes.noInjuryActive);
                photoInjuryAlt.setColorFilter(Color.parseColor("#0875E1"));
            }
        } else {
            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {
                photoVehicle.setImageResource(DrawableRes.vehicleActive);
                photoVehicle.setVisibility(ImageView.VISIBLE);
            } else {
                photoVehicle.setVisibility(ImageView.GONE);
            }

            // Outside ivp mode, property and environment are drawn active only when their argument
            // flag is set, and inactive otherwise.
            if (incidentReport.Property) {
                if (propertyFlag) {
                    photoProperty.setImageResource(DrawableRes.propertyActive);
                    photoProperty.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    photoProperty.setImageResource(DrawableRes.propertyInactive);
                }

                photoProperty.setVisibility(ImageView.VISIBLE);
            } else {
                photoProperty.setVisibility(ImageView.GONE);
            }

            if (incidentReport.Environment) {
                if (environmentFlag) {
                    photoEnvironment.setImageResource(DrawableRes.environmentActive);
                    photoEnvironment.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    photoEnvironment.setImageResource(DrawableRes.environmentInactive);
                }

                photoEnvironment.setVisibility(ImageView.VISIBLE);
            } else {
                photoEnvironment.setVisibility(ImageView.GONE);
            }

            if (incidentReport.Injury) {
                photoInjury.setVisibility(ImageView.VISIBLE);
                photoInjury.setImageResource(DrawableRes.injuryActive);
                photoInjury.setColorFilter(Color.parseColor("#0875E1"));
            } else {
                photoInjury.setVisibility(ImageView.GONE);

                photoInjuryAlt.setVisibility(ImageView.VISIBLE);
                photoInjuryAlt.setImageResource(DrawableRes.noInjuryActive);
                photoInjuryAlt.setColorFilter(Color.parseColor("#0875E1"));
            }
        }

        // In vehicle mode the title text is set but kept hidden.
        if (vehicleMode) {
            textView.setText(incidentReport.IncidentID);
            textView.setVisibility(View.GONE);
        }

        // Empty title text is always hidden.
        if (textView.getText().toString().equalsIgnoreCase("")) {
            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the license field rules to the form.
     */
    private void applyPendingLicenseState() {

        // Runs the license rules once more after the employee and vehicle values have been loaded
        // in onViewCreated.
        applyLicenseState();

    }

    protected void setupRecyclerView() {
        // A row can be swiped only while the form is editable, no other swipe is open and the row
        // is an "_ins" insurance row; a finished swipe removes that entry.
        touchHelper = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                if (editable && !touchHelper.isSwipeOpen()) {
                    ArrayList<Control> controls = adapter.getVisibleItems();
                    if (position >= 0 && position < controls.size()) {
                        Control selected = controls.get(position);
                        return selected.getId().startsWith("_ins");
                    }
                }
                return false;
            }

            @Override
            public void onSwiped(final SwipeItem item, final int position) {
                final SwipeItemHolder holder = (SwipeItemHolder) item;
                handleSwipe(holder, position);
            }

            public void handleSwipe(final SwipeItemHolder holder, final int position) {
                removeInsurance(position);
            }
        });
        // The swipe opens 80dp wide, converted to pixels for the current display.
        touchHelper.swipeWidth = Math.round(DensityUtils.dpToPx(80.0F));
        recyclerView.setOnTouchListener(touchHelper);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll closes an open swipe, and swiping is switched off while the user is
                // dragging the list.
                touchHelper.closeSwipe();
                touchHelper.setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });

        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on the view with this id runs the swipe action, which deletes the row.
                if (view.getId() == ResourceIds.resourceId2131363302) {
                    touchHelper.performSwipeAction();
                } else {

                    // Any other tap first closes an open swipe; only when none is open does it
                    // open insurance rows through onControlChanged.
                    if (touchHelper.isSwipeOpen()) {
                        touchHelper.closeSwipe();
                    } else {
                        ArrayList<Control> controls = adapter.getVisibleItems();
                        if (position >= 0 && position < controls.size()) {
                            Control selected = controls.get(position);
                            if (selected.getType() == LayoutIds.insuranceItem) {

                                onControlChanged(selected);
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemTouch(View view, MotionEvent event) {
                // Touch events are passed on to the fragment's own touch handling.
                IncidentVehicleDetailFragment.this.onTouch(view, event);
            }
        }));
    }

    /**
     * Handles the event when a control's value changes and performs necessary updates or actions based on the control's ID and value.
     *
     * @param control the control whose value has changed
     */
    @Override
    public void onControlChanged(final Control control) {
        // The value is parsed both as a date and as a long, and each case compares the typed value
        // with the vehicle field; the vehicle itself is only updated later by
        // collectVehicleValues.
        String value = control.getValue();
        Date dateValue = AppUtils.parseDateFromMillis(value);
        Long longValue = null;
        try {
            // A value that isn't a number leaves longValue null.
            longValue = AppUtils.toLongOrNull(value);
        } catch(NumberFormatException ignored){}
        switch(control.getId()) {
            default:
                // Insurance rows fall into the default case; the id suffix becomes the cached
                // "insurance_index", and the report is cached under "incident_report_5" so the
                // insurance screen edits the same report.
                if (control.getType() == LayoutIds.insuranceItem && control.getId().startsWith("_ins")) {
                    String id = (control.getId().substring("_ins".length()));
                    try {
                        int index = Integer.parseInt(id);
                        ObjectCache.getInstance().put("insurance_index", index);
                        IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_5");
                        InsuranceInformationFragment detail = new InsuranceInformationFragment();
                        collectVehicleValues();
                        if (!IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId) || IncidentDataManager.getInstance().isReportPermissionGranted()) {
                            if (!incidentReport.Saved || (incidentReport.Saved && incidentReport.DetailReportStatus != 1000L && incidentReport.CanUpdate) ||
                                    (incidentReport.Saved && incidentReport.DetailReportStatus == 1000L && IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId))) {
                                modified = true;
                            }
                        }
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(detail, "incident.module.insurance.fragment", true);
                        } else {
                            replaceFragment(detail, "incident.module.insurance.fragment", true);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "IS_DRIVER_A_COMMERCIAL_LICENSE_HOLDER":

                // Marked modified only when both the new and the stored value exist and differ, so
                // setting or clearing this field never marks the form as changed.
                if (longValue != null && vehicle != null && vehicle.CommercialDriverLicenseHolderYN != null) {
                    if (!AppUtils.objectsEqual(longValue, vehicle.CommercialDriverLicenseHolderYN))
                        modified = true;
                }
                break;

            case "STATE_OF_LICENSE":

                if (!AppUtils.objectsEqual(longValue, vehicle.StateofLicenseID))
                    modified = true;
                break;
            case "CONDITION_OF_THE_EMPLOYEE":

                if (!AppUtils.objectsEqual(longValue, vehicle.EmpConditionID))
                    modified = true;
                break;

            case "TYPE_OF_COMMERCIAL_DRIVERS_LICENSE":

                if (!AppUtils.objectsEqual(longValue, vehicle.CommercialDriverLicenseTypeID))
                    modified = true;
                break;

            case "DATE_OF_EXPIRATION":
                // Compared as dates parsed from the millisecond value string.
                if (!AppUtils.objectsEqual(dateValue, vehicle.DateofExpiration))
                    modified = true;
                break;
            case "VEHICLE_OWNERSHIP":

                if (!AppUtils.objectsEqual(longValue, vehicle.OwnershipID))
                    modified = true;
                break;
            case "VEHICLE_INCIDENT_TYPE_CAUSE":

                if (!AppUtils.objectsEqual(longValue, vehicle.IncidentTypeCauseID))
                    modified = true;
                break;
            case "VECHILE_NUMBER":

                // A new vehicle number fills only the visible lookup fields from its record.
                // Clearing a stored number also lands here, with no lookup, and the null check
                // below then empties the six fields.
                if (!AppUtils.objectsEqual(longValue, vehicle.VehicleNumberID)) {
                    VehicleNumberEntity vaEntity = null;
                    if (longValue != null)
                        vaEntity = IncidentDataManager.getInstance().getVehicleNumberById(longValue);
                    if (vaEntity != null) {
                        if (!vehicleYearControl.getHidden()) {
                            setLongValue(vehicleYearControl, vaEntity.YearofVehicle);
                        }
                        if (!vehicleMakeControl.getHidden()) {
                            setStringValue(vehicleMakeControl, vaEntity.MakeofVehicle);
                        }
                        if (!vehicleModelControl.getHidden()) {
                            setStringValue(vehicleModelControl, vaEntity.ModelofVehicle);
                        }
                        if (!vinControl.getHidden()) {
                            setStringValue(vinControl, vaEntity.VINNumber);
                        }
                        if (!licenseTagControl.getHidden()) {
                            setStringValue(licenseTagControl, vaEntity.LicenseTagNumber);
                        }
                        if (!licensePlateStateControl.getHidden()) {
                            setLongValue(licensePlateStateControl, vaEntity.StateofLicensePlateTagID);
                        }
                    }
                    adapter.rebuildItems();
                    modified = true;
                }

                if (longValue == null) {
                    clearVehicleLookup();
                    adapter.rebuildItems();
                }

                break;

            case "YEARS_OF_VECHILE":

                if (!AppUtils.objectsEqual(longValue, vehicle.YearofVehicle))
                    modified = true;
                break;

            case "MAKE_OF_VECHILE":

                if (!AppUtils.objectsEqual(value, vehicle.MakeofVehicle))
                    modified = true;
                break;
            case "MODEL_OF_VECHILE":

                if (!AppUtils.objectsEqual(value, vehicle.ModelofVehicle))
                    modified = true;
                break;
            case "VIN_NUMBER":

                if (!AppUtils.objectsEqual(value, vehicle.VINNumber))
                    modified = true;
                break;
            case "LICENSE_TAG_NUMBER":

                if (!AppUtils.objectsEqual(value, vehicle.LicenseTagNumber))
                    modified = true;
                break;
            case "STATE_OF_LICENSE_PLATE_TAG":

                if (!AppUtils.objectsEqual(longValue, vehicle.StateofLicensePlateTagID))
                    modified = true;
                break;
            case "TRAILER_IF_APPLICABLE":
                if (!AppUtils.objectsEqual(value, vehicle.Trailer))
                    modified = true;
                break;
            case "MODEL_OF_TRAILER":
                if (!AppUtils.objectsEqual(value, vehicle.ModelofTrailer))
                    modified = true;
                break;
            case "DAMAGE_TO_COMPANY_VEHICLE":

                if (!AppUtils.objectsEqual(longValue, vehicle.DamagetoCompanyVehicleYN))
                    modified = true;
                break;
            case "DESCRIBE_DAMAGE_TO_VEHICLE":

                // A null text never marks the form as changed, even when a description was stored
                // before.
                if (!AppUtils.objectsEqual(value, vehicle.DescribeDamagetoVehicle) && !AppUtils.objectsEqual(value, null)) {
                    modified = true;
                }
                break;
            case "WAS_VEHICLE_TOWED":

                if (!AppUtils.objectsEqual(longValue, vehicle.VehicleTowedYN))
                    modified = true;
                break;
            case "EXPLAIN_WHO_TOWED_THE_VEHICLE":

                if (!AppUtils.objectsEqual(value, vehicle.DescribeWhoTowedVehicle) && !AppUtils.objectsEqual(value, null)) {
                    modified = true;
                }
                break;
            case "CROSS_SECTION_OF_INCIDENT":

                if (!AppUtils.objectsEqual(value, vehicle.VehicleAddress))
                    modified = true;
                break;
            case "VEHICLE_CITY":
                if (!AppUtils.objectsEqual(value, vehicle.VehicleCity))
                    modified = true;
                break;
            case "VEHICLE_STATE":

                if (!AppUtils.objectsEqual(value, vehicle.VehicleState))
                    modified = true;
                break;
            case "INCIDENT_OCCUR_WITHIN_CONSTRUCTION":

                if (!AppUtils.objectsEqual(longValue, vehicle.ConstructionZoneYN))
                    modified = true;
                break;
            // List controls always mark the form as changed, without any comparison.
            case "TRAFFIC_ROAD_CONDITION":
                modified = true;
                break;
            case "WEATHER_CONDITION":
                modified = true;
                break;
            case "VEH_LENGTH_OF_SERVICE_WEEKS":

                if (!AppUtils.objectsEqual(value, vehicle.LOSWeeks))
                    modified = true;
                break;
            case "VEH_LENGTH_OF_SERVICE_YEARS":

                if (!AppUtils.objectsEqual(value, vehicle.LOSYears))
                    modified = true;
                break;
            case "DRIVERS_LICENSE_NUMBER":

                if (!AppUtils.objectsEqual(value, vehicle.DriverLicenseNumber))
                    modified = true;
                break;
            case "WEIGHT_OF_THE_VEHICLE":

                if (!AppUtils.objectsEqual(longValue, vehicle.WeightofVehicleID))
                    modified = true;
                break;
            case "VEHICLE_INCIDENT_TYPE":

                if (!AppUtils.objectsEqual(longValue, vehicle.VehicleIncidentTypeID))
                    modified = true;
                break;


            // The section id arrives when its header add button is tapped, and opens the insurance
            // screen for a new entry.
            case "SECTION_INSURANCE_INFORMATION":
                openInsuranceFragment();
                break;

        }
        // The menu is rebuilt after every change, so save items follow the modified flag.
        invalidateOptionsMenu();
    }

    /**
     * Handles the removal of unsaved data in the fragment and ensures the main activity layout is updated if necessary.
     */
    @Override
    protected void deleteUnsaved() {
        // Also drops the cached draft under "incident_report_5", so discarded edits are not
        // restored later.
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_5");
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
    }

    public void saveRootCauses(IncidentReportEntity report){
        // Nothing happens for a null report or an empty root-cause list; otherwise each lookup
        // entry becomes one row, so 3 lookups give 3 rows.
        if (report != null && report.IncidentRootCauses.size() > 0) {
            ArrayList<IncidentRootCausesEntity> rootCausesList = new ArrayList<>();
            for (RootCausesLookUpEntity root : report.IncidentRootCauses) {
                IncidentRootCausesEntity causesEntity = new IncidentRootCausesEntity();
                causesEntity.Description = root.Description;
                causesEntity.Id = root.Id;
                causesEntity.ParentObjectId = report.IMSIncidentID;
                causesEntity.ReportEntityId = report.EntityId;
                rootCausesList.add(causesEntity);
            }
            // Existing rows for the report are deleted first so the insert replaces them instead
            // of adding duplicates.
            if (IncidentDataManager.getInstance().hasRootCauseDescription(report.EntityId)) {
                String clearSql = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                DatabaseManager.getInstance().execSqlWithArgs(clearSql, new String[]{String.valueOf(report.EntityId)});
            }
            DatabaseManager.getInstance().insertAll(rootCausesList);
        }
    }

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu holds the save, alternate save and attachments items handled below.
    inflater.inflate(MenuIds.incident_vehicle_detail_menu, menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // When attachment permission is needed, a dialog offers submit or save; otherwise the report
    // is saved at once and the transfer flag cleared, even when validation failed.
    int id = item.getItemId();
    if (id == ResourceIds.resourceId2131362790) {
        if(!IncidentDataManager.getInstance().requiresAttachmentPermission(incidentReport)) {
            saveIncident();
            incidentReport.incidentTransferring = false;
        }
        else
            DialogHelper.newInstance(this::submitIncident, this::saveIncident).show(getActivity().getSupportFragmentManager(), "attachmentPermissionDialog");



    } else if(id == ResourceIds.resourceId2131362793){
        openAttachments(incidentReport);
    } else if(id == ResourceIds.resourceId2131362800){
        saveIncident();
        incidentReport.incidentTransferring = false;

    }
    else {
        // Any other item goes to the base class, and only handled items return true.
        return super.onOptionsItemSelected(item);
    }
    return true;
}

    @Override
    public void onPause() {
        // The receiver is removed before the base call, so no picker broadcast is handled after
        // this point.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(multiSelectReceiver);
        super.onPause();
        // Form values are copied into the vehicle before it is cached below.
        collectVehicleValues();
        ObjectCache.getInstance().put("injury_employee_index", vehicleIndex);
        ((MainActivity) getActivity()).setMultiSelectResult(null);
        // Null list values are stored as empty lists, which restoreTrafficConditions sets back on
        // return.
        vehicle.trafficRoadConditions = adapter.findControl("TRAFFIC_ROAD_CONDITION").getValuesList() == null ? new ArrayList<>() : adapter.findControl("TRAFFIC_ROAD_CONDITION").getValuesList();
        vehicle.weatherConditionsArray = adapter.findControl("WEATHER_CONDITION").getValuesList() == null ? new ArrayList<>() : adapter.findControl("WEATHER_CONDITION").getValuesList();
        ObjectCache.getInstance().put("status",Boolean.TRUE);

        // This flag tells onViewCreated, loadEmployeeLicense and restoreTrafficConditions that the
        // screen is being returned to.
        ObjectCache.getInstance().put("incident_vehicle_detail_screen", Boolean.TRUE);
        incidentManager.cacheIncidentReport(incidentReport, "incident_report_5");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
    }

    /**
     * Prepares the options menu for this fragment based on the current state and conditions of the incident report.
     *
     * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Menu titles and visibility change only when the report is new, completion-editable or
        // not at status 1000.
        if (!incidentReport.Saved || IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId)
                || incidentReport.DetailReportStatus != 1000L) {
        final Typeface typeface = regularType;
        String typefaceName = "";
        StyledTypefaceSpan font = new StyledTypefaceSpan(typefaceName, typeface);
        String data = LabelManager.getInstance().getLabel("lblSave", 9);
        String menu2 = menu.findItem(ResourceIds.resourceId2131362800).getTitle().toString();
        SpannableString layer = new SpannableString(data);
        // The same typeface span covers both titles from the first to the last character.
        layer.setSpan(font, 0, layer.length(), 0);
        SpannableString background = new SpannableString(menu2);
        background.setSpan(font, 0, background.length(), 0);
        MenuItem item1 = menu.findItem(ResourceIds.resourceId2131362790);
        MenuItem item2 = menu.findItem(ResourceIds.resourceId2131362800);
        MenuItem item4 = menu.findItem(ResourceIds.resourceId2131362793);
        item1.setTitle(layer);
        item2.setTitle(background);
        // With changes present, transfer mode shows the alternate save item instead of the normal
        // one; inside the transfer flow the normal item returns, and a saved report in the
        // transfer flow shows it even without changes.
        if (editable && (modified || AppUtils.isTrue(incidentReport.Modified))) {
            if (isTransferMode()) {
                item1.setVisible(false);

                item2.setVisible(true);
            } else {
                item1.setVisible(true);
                item2.setVisible(false);
            }
            if(isTransferMode() && ((MainActivity) getActivity()).isTransferFlow()){
                item1.setVisible(true);
                item2.setVisible(false);
            }
        } else if (incidentReport.Saved && ((MainActivity) getActivity()).isTransferFlow()) {
            item1.setVisible(true);
            item2.setVisible(false);
        }
        // Attachment item visibility and tint are left to the data manager.
        IncidentDataManager.getInstance().updateMenuItemVisibility(menu, item4, true,incidentReport, getResources().getColor(ColorIds.menuIconTint));
    }
    }

    /**
     * Resumes the fragment, refreshing UI components and restoring state as necessary.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Insurance rows are rebuilt first because the insurance screen may have changed the list
        // while away.
        refreshInsuranceSection();
        restoreTrafficConditions();
        setupIncidentType(vehicle);
        // Both receivers are registered here and removed in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(multiSelectReceiver, new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
    }

    /**
     * Saves the current vehicle details and incident report state to the provided outState Bundle.
     *
     * @param outState The Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Edits are copied into the vehicle and the report cached before the state is saved.
        collectVehicleValues();
        ObjectCache.getInstance().put("incident_report_5", incidentReport);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(multiSelectReceiver);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cached draft wins; failing that, the "incident_report_2" copy is used, and with
        // neither the screen leaves at once.
        if (ObjectCache.getInstance().contains("incident_report_5")) {
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_5");
        }
        if (incidentReport == null) {
            IncidentDataManager.getInstance().copyCachedReport("incident_report_2", "incident_report_5");
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_5");
        }
        if (incidentReport == null) {
            navigateBack(null);
            return;
        }

        vehicleIndex = (Integer) ObjectCache.getInstance().get("vehicle_index");

        // An index outside the list creates a new vehicle and appends it; for example, index 2
        // with 2 vehicles adds a third.
        if (vehicleIndex != null && vehicleIndex >= 0 && vehicleIndex <= (incidentReport.vehicles.size() - 1)) {
            vehicle = incidentReport.vehicles.get(vehicleIndex);
        } else {
            vehicle = IncidentDataManager.getInstance().createVehicle();
            incidentReport.vehicles.add(vehicle);
        }
        if(incidentReport.Saved)
            vehicleSaved = true;
        // On first entry both picker lists are emptied, so values from an earlier visit are not
        // shown.
        if (!ObjectCache.getInstance().contains("incident_vehicle_detail_screen")) {
            vehicle.trafficRoadConditions.clear();
            vehicle.weatherConditionsArray.clear();
        }

        Resources resources = getActivity().getResources();
        // The form layout is read from a raw JSON resource and parsed into sections and templates.
        InputStream inputStream = resources.openRawResource(RawIds.incidentVehicleForm);
        String jsonString = GsonHelper.readStream(inputStream);
        FormHolder formHolder = GsonHelper.parseFormHolder(jsonString);
        adapter.setSections(formHolder.form.sections);
        templates = formHolder.form.templates;
        // Labels are translated before the controls are bound.
        ControlTranslator.translateSections(adapter.getSections(), 15);
        // Order matters: controls must be bound before any populate or rule method dereferences
        // them.
        bindControls();
        populateFormFromVehicle();

        applyVehicleNumberRules();
        applyLicenseRules();
        setHasOptionsMenu(true);
        addDocumentInfo(incidentReport);
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        enableBackArrow = true;
        setNoRecordsLabel();
        setupRecyclerView();
        initTransferState();
        // Header icons appear only when the report has more than one incident type.
        if (IncidentDataManager.getInstance().getIncidentTypeIds(incidentReport).size() > 1) {
            if (getArguments() != null && getArguments().containsKey("type")) {
                if (getArguments().getString("type").equalsIgnoreCase("ivp")) {
                    ivpMode = true;
                } else if (getArguments().getString("type").equalsIgnoreCase("Vehicle")) {
                    environmentFlag = getArguments().getBoolean("Envirnoment");
                    propertyFlag = getArguments().getBoolean("Property");
                    vehicleMode = true;
                }
            }
            setupHeaderIcons();
        }
        setTitle(incidentReport.IncidentID);
        if (incidentReport != null)
            updateToolbarTitle(incidentReport.IncidentID);

        // Employee values load first and vehicle values after them, so stored vehicle data
        // overrides the employee defaults.
        loadEmployeeLicense();
        populateVehicleFields();
        applyPendingLicenseState();
        setupIncidentType(vehicle);
        if (AppUtils.isTrue(incidentReport.Modified)) {
            modified = true;
        }
        // A completed report that can't be edited is never shown as modified, even when the report
        // says it is.
        if (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId)
                && incidentReport.DetailReportStatus == 1000L) {
            modified = false;
        }
        // A locked incident without permission, a report that can't be updated, or a completed
        // report that can't be edited disables all three sections, and both service-length
        // controls are also disabled directly.
        if ((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId)) || !incidentReport.CanUpdate || (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L)) {
            disableSection("SECTION_VEHICLE_INCIDENT_SUMMARY");
            disableSection("SECTION_VEHICLE_DETAILS");
            disableSection("SECTION_INSURANCE_INFORMATION");
            yearsOfServiceControl.setEnabled(false);
            weeksOfServiceControl.setEnabled(false);
        }
    }

}
