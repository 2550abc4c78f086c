/*
 * Edits the header of an incident report: the title, the incident type switches (injury, vehicle,
 * environment, property, near miss, general liability), a hidden report ID and the current
 * location. onViewCreated builds the form from a raw JSON resource, takes the report from
 * ObjectCache under "incident_report_9", then "incident_report_2", or else creates a new one, and
 * then binds, locks and fills the controls in that order. While the fragment is resumed, a local
 * broadcast receiver can replace the report, the original and cloned entities, and the type flags.
 * Control changes set the modified flag, and that flag decides whether Next is shown. On Next the
 * required fields are checked, and the report then opens the near-miss detail screen if near miss
 * is selected, or the injury detail screen for any other type.
 */
package incident;

import java.util.ArrayList;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.res2.ColorIds;


import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ObjectCache;
import app.core.SecureSettings;

import app.incident2.IncidentDataManager;
import incident.ui.IncidentDetailFragment;
import incident.ui.NearMissDetailFragment;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import androidx.core.content.ContextCompat;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.io.InputStream;

/**
 * Extends the shared JSON form fragment, so adapter, recyclerView, modified, requiredMessage and
 * the navigation helpers used below come from the parent.
 */
public class IncidentReportFragment extends JsonFormFragment {

    /**
     * The report being edited, shared with the next screens through ObjectCache;
     * applyControlValues and deleteUnsaved dereference it, so they need it non-null.
     */
    private IncidentReportEntity report;
    private Control reportIdControl;
    private Control locationIdLabel;
    private Control titleControl;
    private Control vehicleControl;
    private Control environmentControl;
    private Control propertyControl;
    private Control nearMissControl;
    private Control injuryControl;
    private Control generalLiabilityControl;
    private Control newDesignControl;

    private LabelManager localizer;
    private IncidentDataManager dataManager;
    /**
     * The type flags are set from broadcast extras, or copied back from a saved report when none
     * of them is set, and applyControlValues writes them into the report. General liability has no
     * flag and is read from its control instead.
     */
    private boolean vehicleSelected;
    private boolean environmentSelected;
    private boolean propertySelected;
    private boolean nearMissSelected;
    private boolean injurySelected;
    /**
     * Holds the arguments only when they carried a "type" key; it is handed to the fragment that
     * showInjuryDetail opens.
     */
    private Bundle savedArguments;
    public IncidentReportEntity originalEntity;
    public IncidentReportEntity clonedEntity;
    public IncidentNearMissEntity nearMissEntity;
    public boolean reopened = false;
    public boolean editable;

    /**
     * When true, syncReportState takes the title and incident types from originalEntity instead of
     * the title control; onDestroyView clears it again.
     */
    public boolean copyFromOriginal;
    /**
     * Used only on phones by navigateBack, to choose the list rather than the landing screen for
     * an unsaved report.
     */
    public boolean openedFromList =  false;

    /**
     * Written into WitnessYN when witnesses are copied from the original report.
     */
    private final static Long YES_FLAG = 1000L;

    /**
     * Opens the next screen for a non-near-miss report; the report is put into the cache before
     * the fragment is replaced, so the new screen can find it.
     */
    private void showInjuryDetail() {

        app.incident.IncidentReportFragment newIncidentFragment = new app.incident.IncidentReportFragment();
        ObjectCache.getInstance().remove("incident_injury_detail_screen");
        ObjectCache.getInstance().remove("incident_injury_detail_screen_for_employee_activity");
        // applyControlValues writes into report without a null check, so a basic report is created
        // first if none exists yet.
        if (report == null)
            report = IncidentDataManager.getInstance().createBasicIncidentReport();

        applyControlValues();
        newIncidentFragment.setArguments(savedArguments);
        newIncidentFragment.initialModified = false;
        IncidentDataManager.getInstance().setPermissions(report);
        // The report counts as modified from here on, whether or not any control value changed.
        report.Modified = true;
        // For a report that has never been saved, the two config values and cache entry
        // "incident_report_10" are cleared, so nothing left from an earlier report is carried
        // over.
        if (!report.Saved) {
            SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
            SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
            ObjectCache.getInstance().remove("incident_report_10");
        }
        ObjectCache.getInstance().put("incident_report_2", report);
        // With key 9 removed, a later view of this form finds the report under key 2 in
        // onViewCreated.
        ObjectCache.getInstance().remove("incident_report_9");
        if (nearMissEntity != null && nearMissEntity.NatureID != null) {
            ObjectCache.getInstance().put("nature_id", nearMissEntity.NatureID);
            ObjectCache.getInstance().put("nature_others", nearMissEntity.NatureOther);
        }
        // Body parts are cached only when the data manager returns ids for this near miss's
        // EntityId; the details and the free-text "others" value are cached with them.
        if(nearMissEntity != null && nearMissEntity.bodyParts != null && IncidentDataManager.getInstance().getBodyPartIds(nearMissEntity.EntityId) != null) {
            ObjectCache.getInstance().put("injured_body_parts", IncidentDataManager.getInstance().getBodyPartIds(nearMissEntity.EntityId));
            ObjectCache.getInstance().put("injured_body_parts_details", IncidentDataManager.getInstance().getBodyParts(nearMissEntity.EntityId));
            ObjectCache.getInstance().put("injured_body_parts_others", nearMissEntity.BodyPartOther);
        }
        if (nearMissEntity != null  && nearMissEntity.CauseID != null) {
            ObjectCache.getInstance().put("cause_of_injury", nearMissEntity.CauseID);
            ObjectCache.getInstance().put("cause_of_injury_others", nearMissEntity.CauseOther);
        }

        // Tablets use the variant that also handles the toolbar; both variants use the same
        // fragment tag.
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(newIncidentFragment, "incident.module.injury.detail.fragment", true);
        } else {
            replaceFragment(newIncidentFragment, "incident.module.injury.detail.fragment", true);
        }
    }

    /**
     * Copies the control values and type flags into report. If no type is selected and the report
     * is saved, the flags are first restored from the report. For example, a saved report with
     * Injury true and every flag false gets injurySelected true, so Injury stays true instead of
     * being cleared.
     */
    private void applyControlValues() {

        if (!hasSelectedIncidentType()) {
            if (report != null && report.Saved) {
                vehicleSelected = report.Vehicle;
                environmentSelected = report.Environment;
                propertySelected = report.Property;
                nearMissSelected = report.NearMiss;
                injurySelected = report.Injury;
                generalLiabilityControl.setValue(report.GeneralLiability);
            }

        }

        report.IncidentID = reportIdControl.getValue();
        report.IncidentTitle = titleControl.getValue();
        report.Vehicle = AppUtils.isTrue(vehicleSelected);
        report.Environment = AppUtils.isTrue(environmentSelected);
        report.Property = AppUtils.isTrue(propertySelected);
        report.NearMiss = AppUtils.isTrue(nearMissSelected);
        report.Injury = AppUtils.isTrue(injurySelected);
        // Read from the control, because general liability has no field flag.
        report.GeneralLiability = AppUtils.isTrue(generalLiabilityControl.getBooleanValue());
        // Only arguments with a "type" key replace savedArguments; otherwise the value from an
        // earlier call, or null, is kept.
        if ((getArguments() != null) && (getArguments().containsKey("type"))) {
            savedArguments = getArguments();
        }

    }

    /*
     * Method to assign respect controls and disable
     * the control.
     */
    private void bindControls() {

        // REPORT_1 is the injury switch and REPORT_2 to REPORT_6 are vehicle, environment,
        // property, near miss and general liability, so these ids must match the raw form
        // resource.
        reportIdControl = adapter.findControl("REPORT_ID");

        titleControl = adapter.findControl("REPORT_TITLE");
        titleControl.payload4 = "RESTRICT";
        if (titleControl != null) {
            titleControl.helperText = LabelManager.getInstance().getLabel("lblNoPersonaldatatobeentered", 15);
        }
        vehicleControl = adapter.findControl("REPORT_2");
        environmentControl = adapter.findControl("REPORT_3");
        propertyControl = adapter.findControl("REPORT_4");
        nearMissControl = adapter.findControl("REPORT_5");
        injuryControl = adapter.findControl("REPORT_1");
        generalLiabilityControl = adapter.findControl("REPORT_6");
        newDesignControl = adapter.findControl("REPORT_NEW_DESIGN");

        // Locking rules apply only when a saved original report is cached under
        // "incident_report_1". Near miss and general liability are always locked, and each other
        // type is locked only if the original already has it. A report being transferred opens
        // those four types again, but the CanUpdate check runs last and wins, so a read-only
        // original keeps all four locked.
        IncidentReportEntity originalReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
        if (originalReport != null && report != null) {
            if (AppUtils.isTrue(originalReport.Saved)) {
                nearMissControl.setEnabled(false);

                if (AppUtils.isTrue(originalReport.Vehicle)) {
                    vehicleControl.setEnabled(false);
                }

                if (AppUtils.isTrue(originalReport.Environment)) {
                    environmentControl.setEnabled(false);
                }

                if (AppUtils.isTrue(originalReport.Property)) {
                    propertyControl.setEnabled(false);
                }

                if (AppUtils.isTrue(originalReport.Injury)) {
                    injuryControl.setEnabled(false);
                }

                generalLiabilityControl.setEnabled(false);

                if (AppUtils.isTrue(report.incidentTransferring)) {
                    vehicleControl.setEnabled(true);
                    environmentControl.setEnabled(true);
                    propertyControl.setEnabled(true);
                    injuryControl.setEnabled(true);
                }

                if(originalReport.CanUpdate == false) {
                    vehicleControl.setEnabled(false);
                    environmentControl.setEnabled(false);
                    propertyControl.setEnabled(false);
                    injuryControl.setEnabled(false);
                }

            }
        }
        // The ID is kept in the form so validation and fillControls can use it, but the user never
        // sees it.
        reportIdControl.setHidden(true);
        // The four payloads give the control that renders this item the original, the reopened
        // flag, the clone and the working report.
        newDesignControl.payload = originalEntity;
        newDesignControl.payload2 = reopened;
        newDesignControl.payload3 = clonedEntity;
        newDesignControl.payload4 = report;
    }


    /*
     * Method to store location ID in control.
     */
    private void bindLocationLabel() {
        // Stores the Id of the current location from LocationManager in the label control through
        // the parent's updateLongControl.
        locationIdLabel = adapter.findControl("LOCATION_ID_LABLE");
        updateLongControl("LOCATION_ID_LABLE", LocationManager.getInstance().getCurrentLocation().Id);
    }

    /*
     * Resets the cancelled flag and takes the title, or the title and
     * incident types of the original report.
     */
    private void syncReportState() {
        // Called from onViewCreated before bindControls, so on the first view titleControl is
        // still null and the title is left as it is. The copy branch needs originalEntity to be
        // non-null.
        if (report == null) {
            return;
        }
        report.reportCancelled = false;
        if (!copyFromOriginal) {
            if ((titleControl != null)) {
                report.IncidentTitle = titleControl.getValue();
            }
        } else {
            report.IncidentTitle = originalEntity.IncidentTitle;
            report.NearMiss = originalEntity.NearMiss;
            report.Injury = originalEntity.Injury;
            report.Vehicle = originalEntity.Vehicle;
            report.Environment = originalEntity.Environment;
            report.Property = originalEntity.Property;
        }
    }


    /*
     * Method to show dialog for changing near miss incident to others.
     */
    private void showNearMissWarning() {

        // Yes moves the data out of the near miss through onConfirmNearMiss. No rebuilds the
        // controls from the report through resetFormAfterCancel, which undoes the switch the user
        // just changed.
        new AlertDialog.Builder(getActivity())
                .setTitle(LabelManager.getInstance().getLabel("lblIncidentTypes", 15))
                .setMessage(LabelManager.getInstance().getLabel(
                        "msgNearMisscannotbecombinedwithotherincidenttypesChangingtheincidenttypewillloseindataAreyousuretochangetheincidenttype",
                        15))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9), (dialogInterface, i) -> onConfirmNearMiss(dialogInterface, i))
                .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), (dialogInterface, i) -> resetFormAfterCancel(dialogInterface, i)).show();
    }

    /*
     * Method to show dialog box if no one selected incident type.
     */

    private void showSelectTypeDialog() {

        // The OK listener does nothing, so the dialog just closes and the form stays as it was.
        new AlertDialog.Builder(getActivity())
                .setTitle(LabelManager.getInstance().getLabel("lblIncidentTypes", 15))
                .setMessage(LabelManager.getInstance().getLabel("lblPleaseSelectIncidentType", 15))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /*
     * Method to update controls values.
     */
    private void fillControls() {

        // Pushes the report values into the controls and puts the report ID in the title;
        // onViewCreated later calls setTitle2 with an empty string, which replaces it.
        if (report == null) {
            return;
        }

        setTitle2(report.IncidentID);
        setStringValue(reportIdControl, report.IncidentID);
        setStringValue(titleControl, report.IncidentTitle);
        setBooleanValue(vehicleControl, report.Vehicle);
        setBooleanValue(environmentControl, report.Environment);
        setBooleanValue(propertyControl, report.Property);
        setBooleanValue(nearMissControl, report.NearMiss);
        setBooleanValue(injuryControl, report.Injury);
        setBooleanValue(generalLiabilityControl, report.GeneralLiability);
    }

    /**
     * Replaces the entities and every type flag from the extras. A missing boolean extra reads as
     * false and so clears that type. Modified is only ever set here, never cleared, and
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again to show Next.
     */
    private final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.ui.components.iims.ReportScreencontrol")) {
                originalEntity = intent.getExtras().getParcelable("extra");
                report = intent.getExtras().getParcelable("EntityComposed");
                clonedEntity = intent.getExtras().getParcelable("ClonedIncidentEntity");
                nearMissSelected = intent.getBooleanExtra("nearmiss_click", false);
                injurySelected = intent.getBooleanExtra("injury_click", false);
                vehicleSelected = intent.getBooleanExtra("vehicle_click", false);
                propertySelected = intent.getBooleanExtra("property_click", false);
                environmentSelected = intent.getBooleanExtra("environment_click", false);
                boolean ismodified = intent.getBooleanExtra("Modified", false);
                if (ismodified) {
                    modified = true;
                }
                invalidateOptionsMenu();
            }
        }
    };

    /*
     * Adds an additional control.
     */
    private void addControl(Section section, String idAfter) {

        if (section.controls.size() > 0) {
            Control divider = new Control();
            divider.setType(LayoutIds.control_divider);
            divider.setId(divider + idAfter);
            section.controls.add(divider);
            this.adapter.rebuildItems();
        }
    }


    /*
     * Method to show combined incident type dialog
     * if already select others.
     */
    private void showCombinedTypeWarning(Control control, String ref_id) {
        modified = true;
        if (AppUtils.objectsEqual(vehicleControl.getValueId(), "YES") &&
                AppUtils.objectsEqual(injuryControl.getValueId(), "YES")) {

            new AlertDialog.Builder(getActivity())
                    .setTitle(localizer.getLabel("lblIncidentTypes", 15))
                    .setMessage(localizer.getLabel("lblCombinedIncidentTypeCannotPerform", 15))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialogInterface, i) -> revertControl(control, ref_id, dialogInterface, i))
                    .show();
        }
    }


    /*
     * Method used for checking incident type selection.
     */
    private boolean hasSelectedIncidentType() {
        return AppUtils.isTrue(vehicleSelected)
                || AppUtils.isTrue(environmentSelected)
                || AppUtils.isTrue(propertySelected)
                || AppUtils.isTrue(nearMissSelected)
                || AppUtils.isTrue(generalLiabilityControl.getBooleanValue())
                || AppUtils.isTrue(injurySelected);
    }

    /*
     * Validates the required fields and marks the empty ones.
     */
    private boolean validateRequiredFields() {

        boolean valid = true;
        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            for (Control control : section.controls) {

                // Hidden controls are skipped, so the hidden report ID can never block Next.
                if (!control.getRequired() || control.getHidden()) {
                    continue;
                }

                String ref_id = control.getId();
                String reference = null;
                if ((control.getValueId() == null || control.getValueId().length() == 0) && (control.getValuesList() == null || control.getValuesList().size() == 0)) {
                    reference = ref_id;
                    Log.v("incidentmodreportfrag", "Required" + reference);
                }

                else {
                    continue;
                }

                if (reference != null) {
                    adapter.errors.put(ref_id, requiredMessage);
                    int offset = adapter.notifyControlChanged(reference);

                    recyclerView.scrollToPosition((int) offset);
                    valid = false;
                }
            }
        }
        return valid;
    }


    /*
     * Revert the control after cancellation.
     */
    private void revertControl(Control control, String ref_id, DialogInterface dialogInterface, int i) {

        dialogInterface.dismiss();
        setStringValue(control, "NO");
        adapter.notifyControlChanged(ref_id);
    }

    /*
     * Disables all controls of the given section.
     */
    private void disableSection(String sectionId) {

        for (Control control : adapter.findSection(sectionId).controls) {
            control.setEnabled(false);
        }
        adapter.notifyControlChanged(sectionId);
    }


    /*
     * Method for handling confirmation for selection near miss.
     */
    private void onConfirmNearMiss(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        modified = true;
        copyRelatedEntities();
        report.NearMiss = false;
        if (originalEntity != null) {
            originalEntity.NearMiss = false;
        }
        invalidateOptionsMenu();
    }


    /*
     * Method to update title bar.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        if ((originalEntity != null) && (originalEntity.Saved) && (originalEntity.IncidentID != null)) {
            intent.putExtra("key_title", originalEntity.IncidentID);
        } else {
            intent.putExtra("key_title", "IMS");
        }
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /*
     * Method to get the title of report.
     */
    private String getReportTitle() {

        if (adapter.findControl("REPORT_TITLE").getValue() != null) {
            return adapter.findControl("REPORT_TITLE").getValue();
        }
        return null;
    }
    /*
     * Resets the controls if the near miss dialog is cancelled.
     */
    private void resetFormAfterCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        bindControls();
        fillControls();
        adapter.rebuildItems();
    }

    /*
     * Check for editable incident report.
     */
    private void updateEditable() {

        editable = report.CanUpdate != null ? report.CanUpdate : true;

        if (!editable) {
            for (Section section : (ArrayList<Section>) adapter.getSections()) {
                for (Control control : section.controls) {
                    control.setEditable(editable && control.getEditable());
                }
            }
        }
    }

    /*
     * Copies witnesses, employees and contractor data from the original
     * report and drops the near misses.
     */
    private void copyRelatedEntities() {

        // Witnesses are taken only when the report has none, and the original's list object itself
        // is assigned, not a copy of it.
        if ((originalEntity != null) && (originalEntity.witnesses != null) && (originalEntity.witnesses.size() > 0) && ((report.witnesses == null) || (report.witnesses.size() == 0))) {
            report.WitnessYN = YES_FLAG;
            report.witnesses = originalEntity.witnesses;
        }

        // The first employee already on the report is marked as the first entry and as not saved.
        if (report.employeesInvolved != null && report.employeesInvolved.size() > 0) {
            report.employeesInvolved.get(0).employeeSaved = false;
            report.employeesInvolved.get(0).FirstYN = true;
        }

        // Employees from the data manager are added only when the report has none;
        // report.employeesInvolved is sized without a null check, so it must exist here. If the
        // list is still empty after the loop, EmployeeInvolvedYN is set to 1001L.
        if (originalEntity != null && IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(originalEntity.EntityId) != null &&(report.employeesInvolved.size() <= 0)) {
            for (int i = 0; i < IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(originalEntity.EntityId).size(); i++) {
                report.employeesInvolved.add(i, (IncidentEmployeeInvolvedEntity) IncidentDataManager.getInstance().getEmployeesInvolvedWithAndWithout(originalEntity.EntityId).get(i));
            }
            if (report.employeesInvolved.size() <= 0) {
                report.EmployeeInvolvedYN = 1001L;
            }
        }

        // Each contractor and confidentiality field is copied only when the original has a value,
        // so a null in the original never clears what the report holds.
        if ((originalEntity != null) && (originalEntity.ContractorInvolvedYN != null)) {
            report.ContractorInvolvedYN = originalEntity.ContractorInvolvedYN;
        }

        if ((originalEntity != null) && (originalEntity.ContractorID != null)) {
            report.ContractorID = originalEntity.ContractorID;
        }

        if ((originalEntity != null) && (originalEntity.ContractorName != null)) {
            report.ContractorName = originalEntity.ContractorName;
        }

        if ((originalEntity != null) && (originalEntity.OtherContractorName != null)) {
            report.OtherContractorName = originalEntity.OtherContractorName;
        }

        if ((originalEntity != null) && (originalEntity.ContractorDetails != null)) {
            report.ContractorDetails = originalEntity.ContractorDetails;
        }

        if ((originalEntity != null) && (originalEntity.ContractorTrainedYN != null)) {
            report.ContractorTrainedYN = originalEntity.ContractorTrainedYN;
        }

        if ((originalEntity != null) && (originalEntity.ConfidentialIncidentYN != null) && (report != null)) {
            report.ConfidentialIncidentYN = originalEntity.ConfidentialIncidentYN;
        }

        if ((report.nearMisses != null) && (report.nearMisses.size() > 0)) {
            report.nearMisses.clear();
        }

        // Tells bindControls to unlock the injury, vehicle, environment and property switches.
        report.incidentTransferring = true;

    }


    /*
     * Initialize the label, data manager and its required components.
     */
    private void initHelpers() {
        localizer = LabelManager.getInstance();
        dataManager = IncidentDataManager.getInstance();
    }

    /*
     * Method for deleting unsaved entities.
     */
    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_2");
        ObjectCache.getInstance().remove("incident_report_9");
        report.reportCancelled = true;
        report.incidentTransferring = false;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if(fragmentManager != null && fragmentManager.findFragmentByTag("incident.module.summary.fragment") != null) {
            IncidentDetailFragment fragment = (IncidentDetailFragment)fragmentManager.findFragmentByTag("incident.module.summary.fragment");
            fragment.markReportCancelled();
        }
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
    }

    @Override
    protected void navigateBack(String targetFragment) {
        if (checkifDeviceIsTablet()) {
            targetFragment = (report != null && AppUtils.isTrue(report.Saved)) ? "incident.module.summary.fragment" : "incident.module.list.fragment";
            super.navigateBack(targetFragment);
            ((MainActivity) getActivity()).setMainVisible(false);
            Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("CALENDAR_BACK_STACK", ((MainActivity) getActivity()).getTargetNavigation());
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

        } else {
            // On phones the same first target is used, then a second navigateBack picks the
            // summary for a saved report, the list if opened from the list, or else the landing
            // screen. For example, an unsaved report not opened from the list goes to the list and
            // then to the landing screen.
            targetFragment = (report != null && AppUtils.isTrue(report.Saved)) ? "incident.module.summary.fragment" : "incident.module.list.fragment";
            super.navigateBack(targetFragment);
            if (report != null && AppUtils.isTrue(report.Saved)) {
                targetFragment = "incident.module.summary.fragment";
                super.navigateBack(targetFragment);
            } else if (openedFromList) {
                targetFragment = "incident.module.list.fragment";
                super.navigateBack(targetFragment);
            } else {
                targetFragment = "incident.module.landing.fragment";
                super.navigateBack(targetFragment);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (originalEntity != null) {
            clonedEntity = (IncidentReportEntity) AppUtils.copyParcelable(originalEntity);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(MenuIds.menu_next, menu);
        MenuItem menuItem = menu.getItem(0);
        String text = LabelManager.getInstance().getLabel("lblNext", 9);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0875E1")), 0, spannableString.length(), 0);
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        menuItem.setTitle(spannableString);
    }


    /*
     * Resets the flag for copying from the original report.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        copyFromOriginal = false;
    }

    /*
     * Validates the form and navigates to the near miss or injury
     * detail screen.
     */
    private boolean saveAndNavigate() {

        boolean hasErrors = validateRequiredFields();

        if(hasErrors) {
            modified = false;
            // A near miss opens the near-miss screen, either for a new report or for the existing
            // original; any other type opens the injury detail screen.
            if(AppUtils.isTrue(nearMissSelected)) {
                ObjectCache.getInstance().remove("incident_report_9");
                if (originalEntity == null) {
                    createNewReport();
                } else {
                    updateExistingReport();
                }
            } else {
                showInjuryDetail();
            }
        }
        return hasErrors;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        if (menuItem.getItemId() == ResourceIds.action_next) {
        try {
            boolean isValidIncidentType = false;
            // With no type selected, a saved report's stored types are restored and used; an
            // unsaved report with no type gets the select-type dialog instead.
            if(hasSelectedIncidentType()) {
                saveAndNavigate();
            } else {
                if(!hasSelectedIncidentType()) {
                    if (this.report != null && this.report.Saved) {
                        this.vehicleSelected = this.report.Vehicle;
                        this.environmentSelected = this.report.Environment;
                        this.propertySelected = this.report.Property;
                        this.nearMissSelected = this.report.NearMiss;
                        this.injurySelected = this.report.Injury;
                        this.generalLiabilityControl.setValue(this.report.GeneralLiability);
                        isValidIncidentType = true;
                    }
                }
                if(isValidIncidentType)
                    saveAndNavigate();
                else
                    showSelectTypeDialog();
            }

        } catch (NullPointerException e) {
            Log.e("incidentmodreportfrag", "Next action failed", e);
            return false;
        }
        }
        return true;
    }

    /*
     * Method to open updated near miss report
     * detail screen.
     */
    private void updateExistingReport() {
         originalEntity.IncidentTitle = getReportTitle();
         if (originalEntity != null && nearMissEntity != null) {
             openNearMissDetail(nearMissEntity, originalEntity);
         }
    }

    /*
     * Method used for creating new report for near miss.
     */
    private void createNewReport() {
                IncidentDataManager dataManager = IncidentDataManager.getInstance();
                IncidentReportEntity incidentReport = dataManager.createIncidentReport();
                incidentReport.isNewItem = true;
                incidentReport.IncidentTitle = getReportTitle();
                IncidentNearMissEntity originalNearMiss = dataManager.createNearMiss();
                originalNearMiss.ReportEntityId = incidentReport.EntityId;
                openNearMissDetail(originalNearMiss, incidentReport);
    }


    /*
     * Method used for opening existing near miss
     * data to detail screen.
     */
    private void openNearMissDetail(IncidentNearMissEntity nearMissEntity, IncidentReportEntity originalEntity) {

                NearMissDetailFragment detailFragment = new NearMissDetailFragment();
                detailFragment.nearMiss = nearMissEntity;
                detailFragment.editMode = true;
                detailFragment.incidentReport = originalEntity;
                if (originalEntity.isNewItem){
                    detailFragment.isNewReport = true;
                }
                detailFragment.enableBackArrow = true;
                detailFragment.setModified(modified);
                detailFragment.actionItem = new IMSActionItemEntity();
                detailFragment.actionsEnabled =  false;
                // For an unsaved report the same config values and cache entry are cleared as in
                // showInjuryDetail, and the blank action item gets the status "Closed".
                if (!originalEntity.Saved) {
                    SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
                    SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
                    ObjectCache.getInstance().remove("incident_report_10");
                }
                ObjectCache.getInstance().remove("incident_module_detail_screen");

                if (!originalEntity.Saved) {
                    detailFragment.actionItem.ActionItemStatus = "Closed";
                }


                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(detailFragment, "incident.module.nearmiss.fragment", true);
                } else {
                    replaceFragment(detailFragment, "incident.module.nearmiss.fragment", true);
                }

    }


    /*
     * Shows the next menu item while the form is modified.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (modified) {

            menu.findItem(ResourceIds.action_next).setVisible(true);
            String text = LabelManager.getInstance().getLabel("lblNext", 9);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.next_text_color)), 0, spannableString.length(), 0);
            spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
            menu.findItem(ResourceIds.action_next).setTitle(spannableString);
        } else {
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).setMainVisible(false);
            }
            invalidateOptionsMenu2();
        }
    }

        /*
         * Injury and vehicle warn about combining with a saved near miss,
         * the other incident types only mark the form as modified.
         */
        @Override
        public void onControlChanged(final Control control) {
            final String value = control.getValue();
            switch (control.getId()) {
                case "REPORT_TITLE": {
                    // With an original report, the title counts as a change only when it is
                    // non-empty and differs from the original: original "A" typed as "A" changes
                    // nothing, while "B" sets modified. Without an original, any change sets
                    // modified.
                    if (this.originalEntity != null && (this.originalEntity == null || value == null || value.equals("") || AppUtils.objectsEqual(value, (Object) this.originalEntity.IncidentTitle))) break;
                    this.modified = true;
                    break;
                }
                case "REPORT_1": {
                    if ((this.report.Saved && AppUtils.isTrue(this.report.NearMiss)) || (this.originalEntity != null && this.originalEntity.Saved && AppUtils.isTrue(this.originalEntity.NearMiss))) {
                        this.showCombinedTypeWarning(this.injuryControl, control.getId());
                        IncidentDataManager.getInstance().setAllowMove(Boolean.valueOf(true));
                        this.showNearMissWarning();
                        break;
                    }
                    // fallthrough
                }
                case "REPORT_2": {
                        if ((this.report.Saved && AppUtils.isTrue(this.report.NearMiss)) || (this.originalEntity != null && this.originalEntity.Saved && AppUtils.isTrue(this.originalEntity.NearMiss))) {
                            this.showCombinedTypeWarning(this.vehicleControl, control.getId());
                            IncidentDataManager.getInstance().setAllowMove(Boolean.valueOf(true));
                            this.showNearMissWarning();
                            break;
                        }
                        // fallthrough
                    }
                case "REPORT_3":
                case "REPORT_4": {
                         if ((this.report.Saved && AppUtils.isTrue(this.report.NearMiss)) || (this.originalEntity != null && this.originalEntity.Saved && AppUtils.isTrue(this.originalEntity.NearMiss))) {
                             this.showNearMissWarning();
                             break;
                         }

                    IncidentDataManager.getInstance().setAllowMove(Boolean.valueOf(true));
                        // fallthrough
            }
                case "REPORT_5":
                case "REPORT_6": {
                    if ("YES".equals(value)) {
                        this.modified = true;
                    }
                    break;
                }
                default:
                    break;
        }
        this.invalidateOptionsMenu();
    }

    @Override
        public void onViewCreated ( final View view, final Bundle savedInstanceState){
            final InputStream inputStream = this.getActivity().getResources().openRawResource(RawIds.incident_report_form);
            final FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(inputStream));
            this.adapter.setSections(formHolder.form.sections);
            ControlTranslator.translateSections(this.adapter.getSections(), 15);
            if (ObjectCache.getInstance().contains("incident_report_9")) {
                this.report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_9");
            }
            if (this.report == null && ObjectCache.getInstance().contains("incident_report_2")) {
                this.report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_2");
            }
            if (this.report == null) {
                (this.report = IncidentDataManager.getInstance().createBasicIncidentReport()).isNewItem = true;
            }
            this.initHelpers();
            this.syncReportState();
            this.bindControls();
            this.updateEditable();
            this.addControl(this.adapter.findSection("SECTION_REPORT"), "REPORT_TITLE");
            this.fillControls();
            this.setTitle2 ("");
            this.setHasOptionsMenu(true);
            this.recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            this.enableBackArrow = true;
            this.updateTitleBar();
            this.bindLocationLabel();
            // Both sections are locked when the user has no report permission and the incident is
            // locked, or when a saved report has DetailReportStatus 1000L and canEditComplete is
            // false. A saved report therefore needs a non-null DetailReportStatus.
            if (((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(this.report.EntityId)) || (this.report.Saved && this.report.DetailReportStatus.longValue() == 1000L && !IncidentDataManager.getInstance().canEditComplete(this.report.EntityId)))) {
                this.disableSection("SECTION_REPORT");
                this.disableSection("SECTION_REPORT_DETAILS");
            }
        }

        @Override
        public void onResume () {
            // The receiver is registered only while the fragment is resumed, so broadcasts sent
            // while it is paused are not received.
            super.onResume();
            LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.reportReceiver, new IntentFilter("com.quarivo.mobilepro.ui.components.iims.ReportScreencontrol"));
        }

        @Override
        public void onPause () {
            // Unregisters before the parent pauses, matching the registration in onResume.
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.reportReceiver);
            super.onPause();
        }

}
