package incident.ui;

import app.res2.ColorIds;
import app.res2.MenuIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.iims.EnvIncidentTypeEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentEnvironmentEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.filter.FilterFragment;
import app.incident.DialogHelper;
import app.incident2.IncidentDataManager;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import java.io.InputStream;
import java.util.ArrayList;

public class IncidentEnvironmentFragment extends JsonFormFragment {
    private boolean validationFailed;

    public static String TAG = "i";
    /**
     * Filled by setupImageOverlay from the custom action-bar view. They stay null until it runs,
     * and it only runs when the report has more than one incident type id.
     */
    ImageView injuryIcon, environmentIcon, propertyIcon, vehicleIcon, injuryFreeIcon;
    /**
     * Read from the "Property" argument only when the "type" argument matches "Envirnoment". In
     * that branch of setupImageOverlay it picks the coloured or the gray property icon.
     */
    boolean propertyFromArgs;
    ActionBar actionBar;

    /**
     * Shared with other screens through ObjectCache under incident_report_7. It is written back to
     * that key in onSaveInstanceState and removed after a validated save or in deleteUnsaved.
     */
    private IncidentReportEntity incidentReport;
    /**
     * Either the first entry of incidentReport.environmentInformation or the entity cached under
     * incident_environment_detail_screen. copyControlsToEntity and validateRequired read and write
     * this object directly.
     */
    private IncidentEnvironmentEntity environmentInfo;

    /**
     * All Control fields are looked up by form id in bindControlReferences. Every other helper
     * dereferences them without null checks, so they are usable only after adapter.setSections and
     * bindControlReferences have run.
     */
    private Control incidentTypeControl;
    private Control causeControl;
    private Control causeOtherControl;
    private Control whatOccurredControl;
    private Control hazardClassControl;
    private Control severityControl;
    private Control ercaControl;
    private Control weatherControl;

    /**
     * Composite container for the quantity and unit inputs. Errors on either input are refreshed
     * through this control's id, and hiding it turns off the special paired check in
     * validateRequired.
     */
    private Control quantityUnitsControl;
    private Control spilledQtyControl;
    private Control spilledUnitsControl;

    private Control shippingControl;
    private Control carrierControl;
    private Control contactControl;
    private Control vehicleIdControl;

    private Control emergencyPlanControl;
    private Control releaseControl;

    private Control hazMaterialInvolvedControl;

    private Control identifyMaterialControl;
    private Control msdsControl;
    private Control evacuatedControl;
     /**
      * Set from the "type" argument in onViewCreated before setupImageOverlay runs. Each picks
      * which branch, or which extra step, builds the action-bar icons.
      */
     boolean isIenType = false;
     boolean isEnvironmentType = false;

    /**
     * True when the report is unsaved or CanUpdate is set. onPrepareOptionsMenu shows the styled
     * Save/Next items only when this holds.
     */
    private boolean isEditable;
    /**
     * Captured in onViewCreated before any save. On tablets, only a first save (report not saved
     * before) broadcasts the left-pane count update.
     */
    private boolean wasSaved;
    boolean pendingFlag = false;

    /**
     * Runs the 250 ms delayed adapter refreshes for the quantity/unit row. Handler() with no
     * arguments binds to the looper of the thread that constructs the fragment, and
     * updateQuantityRequired clears every pending callback on it.
     */
    private Handler handler = new Handler();

    /**
     * Looks up the type entity for the selected type id. A missing selection or an unknown id
     * gives null, so all four dependent fields are hidden.
     */
    private void refreshTypeFields() {
        EnvIncidentTypeEntity checked = IncidentDataManager.getInstance()
                .getEnvIncidentType(incidentTypeControl.getLongValue());

        // Each DisplayYN flag turns into the opposite hidden flag. For example, OccuredDisplayYN
        // true leads to setHidden(false), so the what-occurred field shows.
        whatOccurredControl.setHidden(!AppUtils.isTrue(checked != null ? checked.OccuredDisplayYN : false));

        hazardClassControl.setHidden(
                !AppUtils.isTrue(checked != null ? checked.HazardClassificationDisplayYN : false));

        severityControl.setHidden(
                !AppUtils.isTrue(checked != null ? checked.SeverityDisplayYN : false));

        ercaControl.setHidden(
                !AppUtils.isTrue(checked != null ? checked.ERCADisplayYN : false));
        // The hidden flags only take effect in the list once the adapter rebuilds its items, which
        // is why every visibility helper ends with this call.
        adapter.rebuildItems();
    }

    /**
     * Updates the visibility of the MSDS control based on a module setting.
     */
    private void updateHazardousMsdsVisibility(long ifmID) {
        // Module 15 setting, default false. When it is on, MSDS shows for YES (1000) and hides for
        // NO (1001). Any other id, such as the 0 passed when nothing is selected, leaves the
        // current hidden flag unchanged. When the setting is off, MSDS always shows.
        boolean hazardousMsdsYN = ModuleSyncManager.getInstance()
                .getBooleanSetting("ENVIMSHazardousMsdsYN", 15L, false);

        if (hazardousMsdsYN) {
            if (ifmID == 1000L) {
                msdsControl.setHidden(false);
            } else if (ifmID == 1001L) {
                msdsControl.setHidden(true);
            }
        } else {
            msdsControl.setHidden(false);
        }
        adapter.rebuildItems();
    }

    /**
     * Hides the "Quantity and Units" control when the multiple spill setting is on.
     */
    private void updateSpillMultipleVisibility() {
        // When the module 15 setting EnvMultipleSpillYN is true, the composite quantity/units row
        // is hidden. validateRequired then skips its paired quantity/unit check.
        boolean hazardousMsdsYN = ModuleSyncManager.getInstance()
                .getBooleanSetting("EnvMultipleSpillYN", 15L,
                        false);

        quantityUnitsControl.setHidden(hazardousMsdsYN);
        adapter.rebuildItems();
    }

    /**
     * This method updates the Other Cause control visibility, which depends on the selected cause.
     */
    private void updateOtherCauseVisibility() {
        // The selected cause's DisplayOtherYN decides whether the free-text other-cause field
        // shows. A null lookup (no cause or an unknown id) keeps it hidden.
        IncidentEnvCauseEntity cause = IncidentDataManager.getInstance().getEnvCause(
                causeControl.getLongValue());

        if (cause != null) {
            causeOtherControl.setHidden(!AppUtils.isTrue(cause.DisplayOtherYN));

            // A hidden other-cause field has its text cleared, so copyControlsToEntity does not
            // store stale text in EnvCauseOther.
            if (causeOtherControl.getHidden()) {
                causeOtherControl.setValue("");
            }
        } else {
            // No cause selected; keep the other-cause control hidden.
            causeOtherControl.setHidden(true);

            if (causeOtherControl.getHidden()) {
                causeOtherControl.setValue("");
            }
        }
        adapter.rebuildItems();
    }

    private void broadcastToolbarTitle(String toolbarTitle) {
        // Sends the toolbar title as a local broadcast. A null title is sent as an empty string,
        // and bottom_bar is always false here.
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        if (toolbarTitle == null) {
            toolbarTitle = "";
        }
        intent.putExtra("key_title", toolbarTitle);
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext())
                .sendBroadcast(intent);

    }

    private void bindControls() {
        // Copies the entity into the controls. It must run after bindControlReferences and before
        // initFormState, which reads the bound quantity, unit and hazardous-material values to set
        // required flags and visibility.
        setLongValue(incidentTypeControl, environmentInfo.EnvIncidentTypeID);
        setLongValue(causeControl, environmentInfo.EnvCauseID);
        setStringValue(causeOtherControl, environmentInfo.EnvCauseOther);
        setLongValue(whatOccurredControl, environmentInfo.EnvWhatOccurredID);
        setLongValue(hazardClassControl, environmentInfo.HazardClassificationID);
        setLongValue(severityControl, environmentInfo.SeverityID);
        setLongValue(ercaControl, environmentInfo.ERCARequiredYN);
        setStringValue(weatherControl, environmentInfo.WeatherCondition);
        setStringValue(spilledQtyControl, environmentInfo.SpilledQty);
        setLongValue(spilledUnitsControl, environmentInfo.SpilledQtyUnitID);

        setLongValue(shippingControl, environmentInfo.InvolveShippingHazardousMaterialYN);
        setStringValue(carrierControl, environmentInfo.CarrierName);
        setStringValue(contactControl, environmentInfo.ContactInfo);
        setStringValue(vehicleIdControl, environmentInfo.VehicleID);

        setLongValue(emergencyPlanControl, environmentInfo.EmergencyResponsePlanReviewedYN);
        setLongValue(releaseControl, environmentInfo.ReleaseToEnvYN);

        setLongValue(hazMaterialInvolvedControl, environmentInfo.HazardousMaterialInvolvedYN);

        // The stored hazardous-material entities are converted into the list form the multi-select
        // control holds.
        setListValue(identifyMaterialControl,
                IncidentDataManager.toHazardousMaterialsList(
                        environmentInfo.hazardousMaterials));

        setLongValue(msdsControl, environmentInfo.MSDSYN);
        setLongValue(evacuatedControl, environmentInfo.FacilityEvacuatedYN);
    }



    private void restoreHazardousMaterials() {

        // When the cached screen entity exists and MainActivity.emptyListener() equals the
        // hazardous-material control id, the list from MainActivity.appTypeface() replaces both
        // the control's values and the entity's hazardousMaterialsArray.
        if ((ObjectCache.getInstance().contains("incident_environment_detail_screen") && ((MainActivity) getActivity()).emptyListener() != null) &&

                ((MainActivity) getActivity()).emptyListener().equals("IDENTIFY_THE_HAZADOUS_MATERIAL")) {
            updateListControl("IDENTIFY_THE_HAZADOUS_MATERIAL", ((MainActivity) getActivity()).appTypeface());
            environmentInfo.hazardousMaterialsArray = ((MainActivity) getActivity()).appTypeface();

        } else if (environmentInfo.hazardousMaterialsArray.size() > 0 && ObjectCache.getInstance()
                .contains("incident_environment_detail_screen")) {

            // Otherwise, a cached screen with a non-empty saved array restores that array into the
            // control. With no cache, the values from bindControls stay.
            setListValue(identifyMaterialControl,
                    environmentInfo.hazardousMaterialsArray);
        }
    }

    // *************************************************************************************************
    // ****************************** SAVE INCIDENT REPORT *********************************************
    // *************************************************************************************************
    private Long yesNoToLong(String yesNoValue) {
        // Matching ignores case: "yes" gives 1000 and "No" gives 1001. Any other text, including
        // null, gives null, because equalsIgnoreCase on the literal returns false for a null
        // argument.
        if ("YES".equalsIgnoreCase(yesNoValue)) {
            return 1000L;
        } else if ("NO".equalsIgnoreCase(yesNoValue)) {
            return 1001L;
        } else {
            return null;
        }
    }

    private void saveReport() {

        // The copy must come first, because validateRequired reads SpilledQty and SpilledQtyUnitID
        // from the entity, not from the controls.
        copyControlsToEntity(); // copy the form values into the entity

        // validate pre-conditions
        if (validateRequired()) {

            boolean success;
            // For a property transfer nothing is stored. success stays false, and the flow drops
            // into the property branch below.
            if (!isPropertyTransfer()) {
                success = IncidentDataManager.getInstance().saveIncidentReport(
                        incidentReport,
                        AttachmentProvider.getInstance().findAllByOwnersEntityId(
                                incidentReport.EntityId),
                        incidentReport.employeesInvolved,
                        null,
                        true);
            } else {
                success = false; // property transfer; nothing is saved here
            }

            if (success) {
                /*Insert records for Root Causes*/
                saveRootCauses(incidentReport);
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved",
                        9), Toast.LENGTH_SHORT).show();
                // The saved report is cached under incident_report_1, and the incident_report_2
                // copy is dropped.
                IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_1");
                ObjectCache.getInstance().remove("incident_report_2");

                // The summary fragment, when present, gets the saved object itself, with
                // reportCancelled reset. It can show the result without reloading.
                IncidentDetailFragment summary = (IncidentDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                        "incident.module.summary.fragment");

                if (summary != null) {
                    summary.displayedReport = incidentReport;
                    summary.displayedReport.reportCancelled = false;
                    summary.cachedReport = incidentReport;

                    // Copy the first near-miss entity
                    ArrayList<IncidentNearMissEntity> nearMisses = summary.displayedReport.nearMisses;

                    // Only the first near-miss entry is handed to the summary. An empty list
                    // leaves summary.nearMissEntity as it was.
                    if (nearMisses.size() > 0) {
                        summary.nearMissEntity = nearMisses.get(0);
                    }
                }
                /* Save investigation details */
                IncidentDataManager.getInstance().saveInvestigationDetails(incidentReport, getActivity());
                // If this report still has attachments, send it; otherwise clear the
                // pending attachments

                if (AttachmentProvider.getInstance().countByOwnerEntityId(incidentReport.EntityId) >
                        0) {

                    IncidentDataManager.getInstance().sendIncidentReport(incidentReport,
                        IncidentDataManager.getInstance().cachedRecords, true);
                } else if (summary != null) {
                    summary.clearPendingAttachments();
                }

                // On a tablet the summary replaces this pane and the main area is hidden, and a
                // first save also broadcasts a count update and sets the navigation target. On a
                // phone the back stack returns to the summary tag.
                if (checkifDeviceIsTablet()) {
                    if (summary != null)
                        replaceFragmentWithToolbar(summary, "incident.module.summary.fragment", false);
                    ((MainActivity) getActivity()).setMainVisible(false);
                    if (!wasSaved) {
                        Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                        intent.putExtra("INCIDENT_SAVED", "true");
                        ((MainActivity) getActivity()).setLmsNavigationTarget("Manage_Incidents");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext())
                                .sendBroadcast(intent);
                    }
                } else {
                    navigateBack("incident.module.summary.fragment");
                }

            } else {
                // If this is a property incident, go on to the property screen
                if (AppUtils.isTrue(incidentReport.Property)) {
                    environmentIcon.setImageResource(DrawableRes.ic_incident_transfer);

                    // Create an instance of the fragment and set the correct arguments
                    IncidentReportFragment2 reportFragment = new IncidentReportFragment2();
                    Bundle arguments = new Bundle();
                    arguments.putString("type", "Property");
                    reportFragment.setArguments(arguments);

                    // Ensure the report remains cached
                    IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_2");

                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(reportFragment, "incident.module.property.fragment", true);

                    } else {
                        replaceFragment(reportFragment, "incident.module.property.fragment", true);
                    }

                }
            }

            // Clear the cached report so the next start is clean
            ObjectCache.getInstance().remove("incident_report_7");

        }

    }


    /**
     * Validates the form conditions required to proceed
     * @return whether required controls exist and are in a valid state
     */
    private boolean validateRequired() {
        // validate pre-conditions
        adapter.errors.clear();
        validationFailed = false;

        // isValid only moves from true to false. Every failing control gets its error rather than
        // stopping at the first one.
        boolean isValid = true;

        // Quantity & Units control needs different validation
        if (!quantityUnitsControl.getHidden()) {

            // If either quantity or unit has a value, both are required. For example, SpilledQty
            // "5" with a null unit puts an error on ENV_UNITS_THE_MATERIAL and refreshes the
            // composite row.
            if (environmentInfo.SpilledQtyUnitID != null ||
                    !TextUtils.isEmpty(environmentInfo.SpilledQty)) {

                if (environmentInfo.SpilledQtyUnitID == null) {
                    adapter.errors.put("ENV_UNITS_THE_MATERIAL",
                            requiredMessage);
                    adapter.notifyControlChanged(
                            "ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
                    isValid = false;
                }

                if (TextUtils.isEmpty(environmentInfo.SpilledQty)) {
                    adapter.errors.put("ENV_QUANTITY_THE_MATERIAL", requiredMessage);
                    adapter.notifyControlChanged(
                            "ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
                    isValid = false;
                }
            } else {
                // nothing entered; keep quantity and units optional
                adapter.findControl("ENV_UNITS_THE_MATERIAL").setRequired(false);
                adapter.findControl("ENV_QUANTITY_THE_MATERIAL").setRequired(false);
                // With both empty, both parts become optional, and the composite row is refreshed
                // 250 ms later to drop any shown error.
                handler.postDelayed(this::showQuantityUnitsError, 250L);
            }
        }



        // Validate required for all other
        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            // A control counts as missing only when it is required, visible, and in a section
            // whose hidden value is not "YES".
            for (Control control : section.controls) {
                if (control.getRequired() && !control.getHidden() &&
                        !"YES".equals(section.hidden)) {

                    String controlId = control.getId();
                    // A control is empty when its value id is null, empty or the SegmentedGroup
                    // clear-selection marker, and it also has no values list. A multi-select with
                    // items therefore passes even without a value id.
                    if (control.getValueId() == null ||
                            control.getValueId().length() == 0 ||
                            control.getValueId().equals("SegmentedGroup clear selection value")) {

                        if (control.getValuesList() == null || control.getValuesList().size() == 0) {
                            Log.v(TAG,"Required" + controlId);
                            adapter.errors.put(controlId, requiredMessage);
                            adapter.notifyControlChanged(controlId);
                            isValid = false;
                        }
                    }
                }
            }
        }
        return isValid;
    }

    private void clearTypeDependentValues() {

        // Called when the incident type changes, so answers given under the previous type's
        // display options are dropped. ERCA is set to -1L rather than null.
        whatOccurredControl.setValueId(null);
        hazardClassControl.setValueId(null);
        severityControl.setValueId(null);
        ercaControl.setValue(-1L);

        // We don't clear the quantity and units or any of the other values; just the ones
        // that are specific to DISPLAY options
    }

    private void initFormState() {

        // For example, Saved false gives true, and Saved true with CanUpdate false gives false.
        isEditable = !AppUtils.isTrue(incidentReport.Saved) ||
                AppUtils.isTrue(incidentReport.CanUpdate);

        // && binds tighter than ||, so this reads Modified || (!Saved && isEditable). A new
        // editable report therefore starts as modified.
        modified = AppUtils.isTrue(incidentReport.Modified) ||
                !AppUtils.isTrue(incidentReport.Saved) && isEditable;

        // A saved report that canEditComplete rejects and whose DetailReportStatus is 1000 is
        // never flagged modified. The same test stops onPrepareOptionsMenu early and disables the
        // sections in onViewCreated.
        if (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L){
            modified = false;
        }
        // New environment records take their defaults from the module settings
        if (!AppUtils.isTrue(environmentInfo.Saved)) {
            // Only an environment record not yet saved takes the module defaults. A saved one
            // instead recomputes the quantity/unit required flags from the values bound into the
            // controls.
            loadDefaultsFromPrefs();
        } else {
            String qty = spilledQtyControl.getValue();
            Long units = spilledUnitsControl.getLongValue();
            updateQuantityRequired(qty, units == null ? 0L : units, null);
        }
        // Each helper rebuilds the adapter items. A null hazardous-material answer is passed as 0,
        // which leaves MSDS visibility unchanged when the MSDS setting is on.
        updateSpillMultipleVisibility();
        refreshTypeFields();
        Long hmiID = hazMaterialInvolvedControl.getLongValue();
        updateHazardousMsdsVisibility(hmiID == null ? 0L : hmiID);
        updateOtherCauseVisibility();

    }

    /**
     * Simple method that disables all the controls within a section
     */
    private void disableSection(String sectionId) {

        Section section;

        // Looks up the section by id, disables every control in it, then refreshes the adapter
        // entry for that section id.
        section = adapter.findSection(sectionId);
        for (Control control : section.controls) {
            control.setEnabled(false);
        }
        adapter.notifyControlChanged(sectionId);
    }

    private boolean isPropertyTransfer() {
        // True only for a property incident where moving is allowed or a transfer is in progress.
        // saveReport then skips storing, and the menu shows Next instead of Save.
        return (IncidentDataManager.getInstance().isMoveAllowed() || incidentReport.incidentTransferring) && incidentReport.Property;
    }

    /**
     * Posted 250 ms after validateRequired makes quantity and units optional. It redraws the
     * composite row.
     */
    private void showQuantityUnitsError() {
        adapter.notifyControlChanged(
                "ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
    }

 /**
  * One of the two callbacks handed to the attachment-permission dialog in onOptionsItemSelected.
  */
 private   void exportReport(){
        openAttachments(incidentReport);
    }
    /**
     * Delayed refresh queued by updateQuantityRequired when both parts become optional.
     */
    private void showQuantityUnitsErrorDelayed() {
        adapter.notifyControlChanged(
                "ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
    }

    /**
     * Delayed refresh queued when the quantity becomes required. Like focusUnitsField, it only
     * redraws the composite row.
     */
    private void focusQuantityField() {
        adapter.notifyControlChanged("ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
    }

    private void focusUnitsField() {
        adapter.notifyControlChanged("ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
    }

    private void copyControlsToEntity() {
        // The reverse of bindControls. It also links the environment record to the report through
        // ReportEntityId.
        environmentInfo.ReportEntityId = incidentReport.EntityId;
        environmentInfo.EnvIncidentTypeID = incidentTypeControl.getLongValue();

        environmentInfo.EnvCauseID = causeControl.getLongValue();
        environmentInfo.EnvCauseOther = causeOtherControl.getValue();
        environmentInfo.EnvWhatOccurredID = whatOccurredControl.getLongValue();
        environmentInfo.HazardClassificationID = hazardClassControl.getLongValue();
        environmentInfo.SeverityID = severityControl.getLongValue();
        environmentInfo.ERCARequiredYN = ercaControl.getLongValue();
        environmentInfo.WeatherCondition = weatherControl.getValue();

        environmentInfo.SpilledQty = spilledQtyControl.getValue();
        environmentInfo.SpilledQtyUnitID = spilledUnitsControl.getLongValue();

        environmentInfo.InvolveShippingHazardousMaterialYN = shippingControl.getLongValue();
        environmentInfo.CarrierName = carrierControl.getValue();
        environmentInfo.ContactInfo = contactControl.getValue();
        environmentInfo.VehicleID = vehicleIdControl.getValue();

        environmentInfo.EmergencyResponsePlanReviewedYN = emergencyPlanControl.getLongValue();
        environmentInfo.ReleaseToEnvYN = releaseControl.getLongValue();
        environmentInfo.HazardousMaterialInvolvedYN = hazMaterialInvolvedControl.getLongValue();

        // Rebuilds the hazardous-material entities from the control's selected values, tied to
        // this environment record's EntityId.
        environmentInfo.hazardousMaterials = IncidentDataManager.getInstance()
                .createHazardousMaterials(identifyMaterialControl.getValuesList(), environmentInfo.EntityId);

        identifyMaterialControl.getLongValue();
        environmentInfo.MSDSYN = msdsControl.getLongValue();

        environmentInfo.FacilityEvacuatedYN = evacuatedControl.getLongValue();
        // The array is never left null: a control without a values list gives an empty list.
        // onResume may later restore from this array.
        environmentInfo.hazardousMaterialsArray = adapter.findControl("IDENTIFY_THE_HAZADOUS_MATERIAL").getValuesList() == null ? new ArrayList<>() : adapter.findControl("IDENTIFY_THE_HAZADOUS_MATERIAL").getValuesList();
    }

    private void setupImageOverlay() {
        // Replaces the action bar content with the image_overlay layout. It needs the host to be
        // an AppCompatActivity with a support action bar.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View customView = View.inflate(getActivity(), LayoutIds.image_overlay, null);
        actionBar.setCustomView(customView);

        // Set options to display a custom view on the ActionBar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The custom view is sized to its content and centred in the bar.
        layout.gravity = Gravity.CENTER;
        actionBar.setCustomView(customView, layout);

        injuryIcon = customView.findViewById(ResourceIds.ivInjuryType);
        environmentIcon = customView.findViewById(ResourceIds.ivEnvionmentalType);
        propertyIcon = customView.findViewById(ResourceIds.ivPropertyType);
        vehicleIcon = customView.findViewById(ResourceIds.ivVehicleType);
        injuryFreeIcon = customView.findViewById(ResourceIds.ivTypeWithoutInjury);
        TextView textView = customView.findViewById(ResourceIds.tvIncidentDetail);
        textView.setTypeface(regularType);
        textView.setVisibility(View.GONE);

        // In both branches each type icon shows only when its report flag is set, and the
        // injury-free icon shows when Injury is false. The branches differ only in how the
        // property icon is tinted.
        if (isIenType) {

            textView.setText(incidentReport.IncidentID);
            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {

                vehicleIcon.setImageResource(DrawableRes.ic_vehicle);
                vehicleIcon.setColorFilter(Color.parseColor("#0875E1"));
                vehicleIcon.setVisibility(View.VISIBLE);
            } else {
                vehicleIcon.setVisibility(View.GONE);
            }
            if (incidentReport.Property) {

                propertyIcon.setImageResource(DrawableRes.ic_property);
                propertyIcon.setColorFilter(Color.parseColor("#0875E1"));
                propertyIcon.setVisibility(View.VISIBLE);
            } else {
                propertyIcon.setVisibility(View.GONE);
            }
            if (incidentReport.Environment) {

                environmentIcon.setImageResource(DrawableRes.ic_environment);
                environmentIcon.setVisibility(View.VISIBLE);
            } else {
                environmentIcon.setVisibility(View.GONE);
            }
            if (incidentReport.Injury) {
                injuryIcon.setVisibility(View.VISIBLE);
                injuryIcon.setImageResource(DrawableRes.ic_injury);
                injuryIcon.setColorFilter(Color.parseColor("#0875E1"));

            } else {
                injuryIcon.setVisibility(View.GONE);
                injuryFreeIcon.setVisibility(View.VISIBLE);
                injuryFreeIcon.setImageResource(DrawableRes.ic_injury_free);
                injuryFreeIcon.setColorFilter(Color.parseColor("#0875E1"));
            }
        } else {

            textView.setVisibility(View.GONE);
            if (incidentReport.Vehicle) {

                vehicleIcon.setImageResource(DrawableRes.ic_vehicle);
                vehicleIcon.setColorFilter(Color.parseColor("#0875E1"));
                vehicleIcon.setVisibility(View.VISIBLE);
            } else {
                vehicleIcon.setVisibility(View.GONE);
            }
            if (incidentReport.Property) {

                // Outside the "ien" path, the property icon is coloured only when the "Property"
                // argument was true; otherwise the gray drawable is used.
                if (propertyFromArgs) {
                    propertyIcon.setImageResource(DrawableRes.ic_property);
                    propertyIcon.setColorFilter(Color.parseColor("#0875E1"));
                } else {
                    propertyIcon.setImageResource(DrawableRes.ic_property_gray);
                }

                propertyIcon.setVisibility(View.VISIBLE);
            } else {
                propertyIcon.setVisibility(View.GONE);
            }
            if (incidentReport.Environment) {

                environmentIcon.setImageResource(DrawableRes.ic_environment);
                environmentIcon.setVisibility(View.VISIBLE);

            } else {
                environmentIcon.setVisibility(View.GONE);

            }
            if (incidentReport.Injury) {
                injuryIcon.setVisibility(View.VISIBLE);
                injuryIcon.setImageResource(DrawableRes.ic_injury);
                injuryIcon.setColorFilter(Color.parseColor("#0875E1"));
            } else {
                injuryIcon.setVisibility(View.GONE);
                injuryFreeIcon.setVisibility(View.VISIBLE);
                injuryFreeIcon.setImageResource(DrawableRes.ic_injury_free);
                injuryFreeIcon.setColorFilter(Color.parseColor("#0875E1"));
            }
        }
        // The incident id text view ends up GONE on every path; the id is only written into it.
        if (isEnvironmentType) {
            textView.setVisibility(View.GONE);
            textView.setText(incidentReport.IncidentID);

        }
        if (textView.getText().toString().equalsIgnoreCase("")){
            textView.setVisibility(View.GONE);
        }


    }

    /**
     * Applies the default yes/no values from the module settings.
     */
    private void loadDefaultsFromPrefs() {
        // Reads three module 15 settings with a null default and maps each through yesNoToLong.
        ModuleSyncManager lms = ModuleSyncManager.getInstance();

        Long yesNoID;

        yesNoID = yesNoToLong(lms.getSettingOrDefault("EnvShipHazardMaterialYN",
                15L, null));
        shippingControl.setValue(yesNoID);
        // A "Yes" setting gives 1000 and calls setShippingDetailsHidden(true), which shows the
        // carrier fields. A missing or unrecognised setting leaves visibility alone.
        if (yesNoID != null) {
            setShippingDetailsHidden(yesNoID == 1000L);
        }

        yesNoID = yesNoToLong(ModuleSyncManager.getInstance()
                .getSettingOrDefault("EnvEmergencyPlanReviewedYN",
                        15L, null));

        emergencyPlanControl.setValue(yesNoID);
        yesNoID = yesNoToLong(ModuleSyncManager.getInstance()
                .getSettingOrDefault("EnvAnyHazardMaterialInvolvedYN",
                15L, null));

        hazMaterialInvolvedControl.setValue(yesNoID);
        // Same rule for hazardous material: "Yes" shows the identify-material list and "No" hides
        // it.
        if (yesNoID != null) {
            setHazMaterialHidden(yesNoID == 1000L);
        }
    }

    /**
     * Makes quantity and units required when either has a value, and optional when both
     * are empty.
     */
    private void updateQuantityRequired(String qtyValue, long unitId, String controlId) {
        // Drops every pending callback on the handler, including the one validateRequired posts,
        // so only refreshes from the latest change remain.
        handler.removeCallbacksAndMessages(null);

        // The unit id arrives as 0 when unset. For example, qty "" and unit 0 make both parts
        // optional, but only if one was required; qty "3" makes each part required that was not
        // already.
        if (TextUtils.isEmpty(qtyValue) && unitId == 0) {

            if (spilledQtyControl.getRequired() || spilledUnitsControl.getRequired()) {
                spilledQtyControl.setRequired(false);
                spilledUnitsControl.setRequired(false);

                handler.postDelayed(() -> showQuantityUnitsErrorDelayed(), 250L);
            }
        } else {
            if (!spilledQtyControl.getRequired()) {
                spilledQtyControl.setRequired(true);
                handler.postDelayed(() -> focusQuantityField(), 250L);
            }

            if (!spilledUnitsControl.getRequired()) {
                spilledUnitsControl.setRequired(true);
                handler.postDelayed(() -> focusUnitsField(), 250L);
            }

        }
    }

    /*
     * Looks up the form controls used by this screen.
     */
    private void bindControlReferences() {
        // Each lookup uses the id the form JSON assigns. All fields are set here before
        // bindControls reads them.
        incidentTypeControl = adapter.findControl("ENV_INCIDENT_TYPE");
        causeControl = adapter.findControl("ENV_CAUSE_OF_INCIDENT");
        causeOtherControl = adapter.findControl("ENV_CAUSE_OTHERS");
        whatOccurredControl = adapter.findControl("ENV_WHAT_OCCURED");
        hazardClassControl = adapter.findControl(
                "ENV_HAZARD_CLASSIFICATION");
        severityControl = adapter.findControl("ENV_SEVERITY");
        ercaControl = adapter.findControl("ERCA_REQUIRED");
        weatherControl = adapter.findControl("ENV_WEATHER_CONDITIONS");
        weatherControl.payload4 = "RESTRICT";

        quantityUnitsControl = adapter.findControl(
                "ENV_QUANTITY_AND_UNITS_THE_MATERIAL");
        spilledQtyControl = adapter.findControl("ENV_QUANTITY_THE_MATERIAL");
        spilledQtyControl.payload = "number";

        spilledUnitsControl = adapter.findControl("ENV_UNITS_THE_MATERIAL");
        shippingControl = adapter.findControl(
                "ENV_INVOLVE_SHIPPING_OF_HAZARDOUS_MATERIAL");
        carrierControl = adapter.findControl("ENV_CARRIER_NAME");
        contactControl = adapter.findControl("ENV_CONTACT_INFO");
        vehicleIdControl = adapter.findControl("ENV_VEHICLE_ID");

        emergencyPlanControl = adapter.findControl(
                "ENV_WAS_EMERGENCY_RESPONSE");
        releaseControl = adapter.findControl(
                "ENV_WAS_RELEASE_TO_ENVIRONMENT");

        hazMaterialInvolvedControl = adapter.findControl(
                "WAS_THERE_ANY_HAZARDOUS_MATERIAL_INVOLVED");

        identifyMaterialControl = adapter.findControl(
                "IDENTIFY_THE_HAZADOUS_MATERIAL");

        msdsControl = adapter.findControl("HAVE_MSDS");
        evacuatedControl = adapter.findControl("FACILITY_EVACUATED");

    }

    /** Shows the carrier, contact and vehicle controls when shipping is involved
     * @param onOffVal
     * Values to tell if the toggle is on(Yes/true) or off (No/false)
     */

    private void setShippingDetailsHidden(boolean onOffVal) {
        // True unhides carrier, contact and vehicle id, and false hides them.
        carrierControl.setHidden(!onOffVal);
        contactControl.setHidden(!onOffVal);
        vehicleIdControl.setHidden(!onOffVal);
        adapter.rebuildItems();

    }

    private void setHazMaterialHidden(boolean hasHazMaterial) {
        // True shows the identify-material list and false hides it.
        identifyMaterialControl.setHidden(!hasHazMaterial);
        adapter.rebuildItems();
    }

    // LISTENERS
    private final BroadcastReceiver dropdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens the multi-select picker with the options, selected IDs, changed control ID and
            // title taken from the broadcast. Tablets use replaceFragmentWithToolbar and phones use
            // replaceFragment.
            if ((intent.getAction()).equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                // Only the extra value "Dropdown" opens the picker; other values fall through the
                // switch and nothing happens.
                String titleToChange = intent.getStringExtra("Dropdown");
                switch (titleToChange) {
                    case "Dropdown":
                        FilterFragment filter = new FilterFragment();

                        ArrayList options = new ArrayList<>();
                         // The empty list is replaced by the parcelable options from the
                         // broadcast, which become the picker's items.
                         options = intent.getParcelableArrayListExtra("GetOptions");
                        filter.enableBackArrow = true;
                        filter.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        filter.setAllItems(options);
                        filter.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        filter.setScreenTitle(intent.getStringExtra("hint"));
                        // The picker replaces this fragment and is added to the back stack, in the
                        // tablet pane or the phone container.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(filter, "com.quarivo.app.multiselectpicker", true);

                        } else {
                            replaceFragment(filter, "com.quarivo.app.multiselectpicker", true);
                        }

                        Log.v("MultiSelectDropdown", "value");

                }
            }


        }


    };

    @Override
    public void onControlChanged(Control control) {
        // The superclass handler runs first, before this screen's dependent updates.
        super.onControlChanged(control);

        Long numericValue = null; // either a control ID, a unitID, or the volume

        String value = control.getValue(); // the selected value for whatever control changed

        try {
            // Non-numeric values leave numericValue null. Any NumberFormatException is swallowed
            // so that text controls still reach the switch.
            numericValue = AppUtils.toLongOrNull(value);
        } catch (NumberFormatException nfe) {
            // not a numeric value; nothing to compare
        }

        switch (control.getId()) {
            case "ENV_INCIDENT_TYPE":
                // Reacts only when the id really changes. For example, type 5 to 7 clears the
                // dependent answers and refreshes visibility, while choosing 5 again keeps them.
                if (!AppUtils.objectsEqual(numericValue, environmentInfo.EnvIncidentTypeID)) {
                    environmentInfo.EnvIncidentTypeID = numericValue;
                    clearTypeDependentValues();
                    refreshTypeFields();
                }
                break;

            case "ENV_CAUSE_OF_INCIDENT":
                if (!AppUtils.objectsEqual(numericValue, environmentInfo.EnvCauseID)) {
                    environmentInfo.EnvCauseID = numericValue;
                    updateOtherCauseVisibility();
                }
                break;

            case "ENV_QUANTITY_THE_MATERIAL":
            case "ENV_UNITS_THE_MATERIAL":
                // Quantity and unit share one path; a null unit is passed as 0.
                Long unitValue = spilledUnitsControl.getLongValue();
                updateQuantityRequired(spilledQtyControl.getValue(),
                        unitValue == null ? 0L : unitValue, control.getId());
                break;

            case "WAS_THERE_ANY_HAZARDOUS_MATERIAL_INVOLVED":
                Long hmiValue = hazMaterialInvolvedControl.getLongValue();
                long ifmId = hmiValue == null ? 0L : hmiValue; // 1000 == YES, 1001 == NO

                // Any answer other than YES, including NO or no selection, clears the chosen
                // materials before MSDS visibility is updated.
                if (ifmId != 1000L) {
                    setListValue(identifyMaterialControl,
                            new ArrayList<>());
                }
                updateHazardousMsdsVisibility(ifmId);
                break;
        }

        // Every change, whatever the control, marks the form modified and refreshes the menu, so
        // Save can appear.
        modified = true;
        invalidateOptionsMenu();
    }

    /*
     * Clears the cached report when unsaved changes are discarded.
     */
    @Override
    protected void deleteUnsaved() {
        // Drops the cached report so the next entry reloads it from incident_report_2. On tablets
        // the main area is hidden as well.
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_7");
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
    }

    /**
     * A null report or an empty root-cause list writes nothing and leaves existing rows untouched.
     */
    public void saveRootCauses(IncidentReportEntity selectedIncidentReportEntity) {
        if (selectedIncidentReportEntity != null) {
            if (selectedIncidentReportEntity.IncidentRootCauses.size() > 0) {
                ArrayList incidentRootCauses = new ArrayList<>();
                // Each lookup entry becomes a row linked to the report by IMSIncidentID and
                // EntityId, keeping its Id and Description.
                for (RootCausesLookUpEntity rootCauses : selectedIncidentReportEntity.IncidentRootCauses) {
                    IncidentRootCausesEntity incidentRootCausesEntity = new IncidentRootCausesEntity();
                    incidentRootCausesEntity.Description = rootCauses.Description;
                    incidentRootCausesEntity.Id = rootCauses.Id;
                    incidentRootCausesEntity.ParentObjectId = selectedIncidentReportEntity.IMSIncidentID;
                    incidentRootCausesEntity.ReportEntityId = selectedIncidentReportEntity.EntityId;
                    incidentRootCauses.add(incidentRootCausesEntity);
                }

                // Existing rows for this EntityId are deleted first, so the insert replaces rather
                // than duplicates them.
                if (IncidentDataManager.getInstance().hasRootCauseDescription(selectedIncidentReportEntity.EntityId)) {
                    String sql = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                    DatabaseManager.getInstance().execSqlWithArgs(sql, new String[]{String.valueOf(selectedIncidentReportEntity.EntityId)});
                }
                DatabaseManager.getInstance().insertAll(incidentRootCauses);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.incident_environment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // this is how we handle the check mark item

        int id = item.getItemId();
        // When attachment permission is required, the dialog gets exportReport and saveReport as
        // its two callbacks. Only the direct save paths reset incidentTransferring afterwards.
        if (id == ResourceIds.action_update) {
            if (IncidentDataManager.getInstance().requiresAttachmentPermission(incidentReport)) {
                DialogHelper.newInstance(
                        () -> exportReport(),
                        () -> saveReport()
                ).show(getActivity().getSupportFragmentManager(), "attachmentPermissionDialog");
            } else {
                saveReport();
                incidentReport.incidentTransferring = false;
            }
        } else if (id == ResourceIds.action_save) {
            saveReport();
            incidentReport.incidentTransferring = false;
        } else if (item.getItemId() == ResourceIds.action_share) {
            openAttachments(incidentReport);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The copy comes before caching, so the cached entity holds the current form values. The
        // receiver is unregistered here to pair with the registration in onResume.
        copyControlsToEntity();  // copy the form values into the entity
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dropdownReceiver);
        ((MainActivity) getActivity()).setCurrentTitle(null);

        // Cache the environment details, including the list of hazardous materials
        ObjectCache.getInstance().put("incident_environment_detail_screen",
                environmentInfo);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        Typeface customTypeface = regularType;

         // For a locked, completed report the menu is left as inflated, without the styled
         // Save/Next titles or the send-report update.
         if (incidentReport != null && incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L){
             return;
         }

        // Save and Next get coloured, typeface-styled labels only when the form is editable and
        // modified.
        if (isEditable && (modified || AppUtils.isTrue(incidentReport.Modified))) {
            MenuItem itemSave = menu.findItem(ResourceIds.action_update);

            SpannableString text = new SpannableString(
                    LabelManager.getInstance().getLabel("lblSave", 9));

            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                    ColorIds.dark_blue)), 0, text.length(), 0);
            text.setSpan(new StyledTypefaceSpan("", customTypeface), 0, text.length(), 0);

            itemSave.setTitle(text);

            MenuItem itemNext = menu.findItem(ResourceIds.action_save);

            SpannableString title = new SpannableString(
                    LabelManager.getInstance().getLabel("lblNext", 9));

            title.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getActivity(), ColorIds.dark_blue)),
                    0, title.length(), 0);

            title.setSpan(new StyledTypefaceSpan("", customTypeface), 0, title.length(), 0);

            itemNext.setTitle(title);

            // Show either Save or Next, never both at the same time
            if (isPropertyTransfer()) {
                itemSave.setVisible(false);
                itemNext.setVisible(true);
            } else {
                itemSave.setVisible(true);
                itemNext.setVisible(false);
            }
        }
        MenuItem itemSendReport = menu.findItem(ResourceIds.action_share);
        // Visibility of the send-report item is decided by IncidentDataManager from the report.
        IncidentDataManager.getInstance().updateMenuItemVisibility(menu, itemSendReport, true,incidentReport,getResources().getColor(ColorIds.red));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the hazardous-material list from the cache before the picker receiver is
        // registered.
        restoreHazardousMaterials();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(dropdownReceiver,
                        new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the form into the entity, then caches the report under incident_report_7 so
        // onViewCreated can reload it.
        copyControlsToEntity(); // copy the form values into the entity
        ObjectCache.getInstance().put("incident_report_7", incidentReport);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First see if there is a cached report, then fall back to copying the earlier one
        if (ObjectCache.getInstance().contains("incident_report_7")) {
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_7");
        }

        if (incidentReport == null) {
            IncidentDataManager.getInstance().copyCachedReport("incident_report_2", "incident_report_7");
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get(
                    "incident_report_7");
        }

        // With no report at all the screen leaves at once; everything below dereferences
        // incidentReport.
        if (incidentReport == null) {
            navigateBack(null);
            return;
        }

        /*
         * An incident has a single environment record; create it when missing.
         */

        if (incidentReport.environmentInformation.size() < 1) {
            environmentInfo = IncidentDataManager.getInstance().createEnvironment();
            incidentReport.environmentInformation.add(environmentInfo);
        } else {
            environmentInfo = incidentReport.environmentInformation.get(0);
        }

        if (incidentReport.Saved) {
            wasSaved = true;
        }
        // A cached screen entity replaces the record only while MainActivity.emptyListener() is
        // non-null.
        if (ObjectCache.getInstance().contains("incident_environment_detail_screen") &&
                ((MainActivity) getActivity()).emptyListener() != null) {
            environmentInfo = (IncidentEnvironmentEntity) ObjectCache.getInstance().get(
                    "incident_environment_detail_screen");
        }

        // Load & parse form data
        InputStream in = getActivity().getResources().openRawResource(RawIds.incident_environmental);
        // The raw JSON form definition gives the sections, which are then translated with the
        // value 15 before any control is looked up.
        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(in));

        adapter.setExpanded(false);
        adapter.setSections(formHolder.form.sections);

        ControlTranslator.translateSections(adapter.getSections(), 15);

        // Use helper methods to do the grunt work
        bindControlReferences();

        // The order matters: the lookups must come first, because bindControls and initFormState
        // dereference the Control fields.
        bindControls();

        initFormState();
        addDocumentInfo(incidentReport);
        setHasOptionsMenu(true);
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        enableBackArrow = true;
        if (incidentReport != null) {
            broadcastToolbarTitle(incidentReport.IncidentID);
        }
        // The icon overlay is built only for reports with more than one incident type id. The
        // "type" argument is matched, ignoring case, against "ien" or "Envirnoment" as spelled.
        if (IncidentDataManager.getInstance().getIncidentTypeIds(incidentReport).size() > 1) {
            if (getArguments()!= null && getArguments().containsKey("type")){
                if (getArguments().getString("type").equalsIgnoreCase("ien")){
                    isIenType = true;

                }else if (getArguments().getString("type").equalsIgnoreCase("Envirnoment")){
                    propertyFromArgs = getArguments().getBoolean("Property");
                    isEnvironmentType = true;

                }
            }

            setupImageOverlay();
        }
         /*
         * Disable the form when the report can't be edited.
         */
        if ((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId)) ||
                !incidentReport.CanUpdate ||
                (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L) ) {
            // The four sections are disabled when the report is locked without report permission,
            // cannot be updated, or is a saved report locked at status 1000.
            disableSection("SECTION_ENVIRONMENTAL_INCIDENT_DETAILS");
            disableSection("SECTION_COMPOSITE_QUANTITY");
            disableSection("SECTION_DAMAGE_SUMMARY");
            disableSection("AGENCY DETAILS");
        }
    }
}
