/*
 * Edits the property-damage part of an incident report through a form read from a raw JSON
 * resource, bound to the first property-damage entity on the report. onViewCreated loads the
 * working report from ObjectCache key incident_report_8, seeding it from incident_report_2 when
 * absent, then finds the five controls, binds entity values into them and applies edit and
 * visibility rules. Form values flow back into the entity only on save or in onSaveInstanceState,
 * except the regulatory-agency answer, which onControlChanged writes directly. Saving validates
 * required controls, persists through IncidentDataManager, rewrites root causes and updates the
 * summary fragment. A local broadcast receiver, active between onResume and onPause, updates the
 * incident id when one is assigned.
 */
package incident.ui;

import com.quarivo.mobilepro.R;
import app.res2.MenuIds;
import app.incident.DialogHelper;
import app.incident2.IncidentDataManager;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDCauseEntity;
import com.quarivo.mobilepro.data.iims.IncidentPDEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.ArrayList;

/**
 * Relies on adapter, modified, templates, recyclerView and regularType inherited from
 * JsonFormFragment; none of them are declared here.
 */
public class IncidentReportFragment2 extends JsonFormFragment {
    /**
     * These control references are set by findControls after the form sections are loaded, so they
     * are null until onViewCreated has run and every method that uses them must run after it.
     */
    private Control pdIncidentTypeControl;
    private Control chargeableControl;
    private Control causeControl;
    private Control causeOtherControl;
    private Control regulatoryAgencyControl;
    public static String TAG = "x";
    private LocalBroadcastManager broadcastManager;
    private ActionBar actionBar;
    /**
     * Set once in onViewCreated from incidentReport.Saved, so after a save it still tells whether
     * the report was new when this screen opened; saveIncident uses it to decide whether to
     * broadcast a left-pane count update.
     */
    private boolean wasSaved;
    /**
     * True when the report was never saved, or when it is saved and CanUpdate is true; it gates
     * the save menu item.
     */
    private boolean canEdit;

    /**
     * Working copy kept in ObjectCache under incident_report_8; changes here reach the database
     * only through saveWithValidation.
     */
    private IncidentReportEntity incidentReport;
    private boolean validationFailed;
    /**
     * Always the first entry of incidentReport.propertyDamageInformation; onViewCreated creates
     * and appends one when the list is empty, so the form has an entity to bind.
     */
    private IncidentPDEntity propertyDamageEntity;
    ImageView injuryIcon, environmentIcon, vehicleIcon, propertyIcon, injuryFreeIcon;
    boolean propertyMode =true;

    /**
     * Acts only on the incident-id-assigned action; a null IncidentID extra keeps the current id,
     * but the adapter is refreshed in either case.
     */
    private final BroadcastReceiver incidentIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.wellnesscheck.notification.incidentidassigned")) {
                String id = intent.getStringExtra("IncidentID");
                if (id != null) {
                    incidentReport.IncidentID = id;
                }

                adapter.notifyDataSetChanged();
            }
        }
    };// end incidentIdReceiver


    @Override
    public void onControlChanged(Control control) {
        super.onControlChanged(control);
        switch (control.getId()) {
            // A new cause may show or hide the free-text other-cause control.
            case "PD_CAUSE_OF_INCIDENT": {
                updateOtherCauseVisibility();
                break;
            }
            case "WAS_REGULATORY_AGENCY_NOTIFIED": {
                if (!AppUtils.objectsEqual(propertyDamageEntity.RegulatoryAgencyNotifiedYN, control.getValueId())) {
                    try {
                        // Maps the segmented choice to a stored code: OPTION_1 becomes 1000 and
                        // any other value id, including the clear-selection marker, becomes 1001;
                        // updateControlStates reverses this mapping when the form loads.
                        propertyDamageEntity.RegulatoryAgencyNotifiedYN = control.getValueId().equalsIgnoreCase("WAS_REGULATORY_AGENCY_NOTIFIED_OPTION_1") ? 1000L : 1001L;
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, "Exception occured: " + nfe);
                    }
                }

                break;
            }
        }// end switch

        modified = true;
        invalidateOptionsMenu();
    }// end onControlChanged

    /**
     * Clears earlier errors, then checks each required control that is not hidden and whose
     * section's hidden value is not YES. A control counts as filled when it has a non-empty value
     * id other than the segmented clear-selection marker, or a non-empty values list. Each empty
     * one gets requiredMessage in adapter.errors and is redrawn; the loop never stops at the first
     * miss, so all errors show at once.
     */
    private boolean validateRequiredControls() {
        adapter.errors.clear();
        validationFailed = false;

        ArrayList<Section> sections = adapter.getSections();
        boolean valuesValid = true;
        for (Section section : sections) {
            for (Control control : section.controls) {
                if (control.getRequired() && !control.getHidden() && !("YES".equals(section.hidden))) {
                    String controlId = control.getId();

                    // A required control is missing when it has neither a selected value nor a list of values
                    if ((control.getValueId() == null || control.getValueId().length() == 0 || control.getValueId().equals("SegmentedGroup clear selection value")) && (control.getValuesList() == null || control.getValuesList().size() == 0)) {
                        Log.v(TAG, "Required" + controlId);
                        adapter.errors.put(controlId, requiredMessage);
                        adapter.notifyControlChanged(controlId);
                        valuesValid = false;
                    }
                }
            }// end for
        }// end for
        return valuesValid;
    }// end validateRequiredControls

    /**
     * Asks the activity, through a local broadcast, to set the toolbar title and hide the bottom
     * bar; a null title is sent as an empty string.
     */
    private void updateToolbarTitle(String title) {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", (title == null ? "" : title));
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }// end updateToolbarTitle

    /**
     * Must run after findControls and bindControlValues, since it reads the bound cause and the
     * entity's agency code.
     */
    private void updateControlStates() {
        canEdit = !AppUtils.isTrue(incidentReport.Saved) || AppUtils.isTrue(incidentReport.CanUpdate);
        // modified starts true when the stored report is flagged Modified, or for an editable
        // unsaved report, so the save item shows at once for a new report.
        modified = AppUtils.isTrue(incidentReport.Modified) || (!AppUtils.isTrue(incidentReport.Saved) && canEdit);
        // A saved report with DetailReportStatus 1000 that canEditComplete rejects is treated as
        // unmodified; onPrepareOptionsMenu and onViewCreated apply the same test.
        if (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L) {
            modified = false;
        }

        pdIncidentTypeControl.setEnabled(canEdit);
        chargeableControl.setEnabled(canEdit);
        causeControl.setEnabled(canEdit);
        causeOtherControl.setEnabled(canEdit);
        // Only a bound nonzero cause re-evaluates the other-cause field; with no cause the field
        // keeps the visibility from the form definition.
        if (causeControl.getLongValue() != null && causeControl.getLongValue() != 0) {
            updateOtherCauseVisibility();
        }

        //On Load
        chargeableControl.setHidden(!ModuleSyncManager.getInstance().getBoolean("PDAIMS_CHARGEABLE_YN", 15L, true));
        regulatoryAgencyControl.setRequired(isAgencyNotifiedRequired());
        // Overrides the value set by bindControlValues: code 0 shows the clear-selection marker,
        // 1000 selects OPTION_1 and any other nonzero code, such as 1001, selects OPTION_2.
        if (propertyDamageEntity.RegulatoryAgencyNotifiedYN == 0) {
            regulatoryAgencyControl.setValueId("SegmentedGroup clear selection value");
        } else {
            regulatoryAgencyControl.setValueId(propertyDamageEntity.RegulatoryAgencyNotifiedYN == 1000 ? "WAS_REGULATORY_AGENCY_NOTIFIED_OPTION_1" : "WAS_REGULATORY_AGENCY_NOTIFIED_OPTION_2");
        }
    }//end updateControlStates

    /**
     * Disables each control in the section, then asks the adapter to redraw using the section id.
     */
    private void disableSection(String sectionId) {
        for (Control control : adapter.findSection(sectionId).controls) {
            control.setEnabled(false);
        }
        adapter.notifyControlChanged(sectionId);
    }

    /**
     * The ids must match control ids in the property_damage form set on the adapter in
     * onViewCreated.
     */
    private void findControls() {
        pdIncidentTypeControl = adapter.findControl("PD_INCIDENT_TYPE");
        chargeableControl = adapter.findControl("IS_CHARGEABLE_INCIDENT");
        causeControl = adapter.findControl("PD_CAUSE_OF_INCIDENT");
        causeOtherControl = adapter.findControl("CAUSE_OF_INCIDENT_OTHERS");
        regulatoryAgencyControl = adapter.findControl("WAS_REGULATORY_AGENCY_NOTIFIED");
    }// end findControls

    /**
     * copyFormValuesToPdEntity is the reverse of this, except for the agency answer, which
     * onControlChanged stores directly.
     */
    private void bindControlValues() {
        setLongValue(pdIncidentTypeControl, propertyDamageEntity.PDIncidentType);
        setLongValue(chargeableControl, propertyDamageEntity.ChargeableIncidentYN);
        setLongValue(causeControl, propertyDamageEntity.PDIncidentCause);
        setStringValue(causeOtherControl, propertyDamageEntity.PDCauseOther);
        setLongValue(regulatoryAgencyControl, propertyDamageEntity.RegulatoryAgencyNotifiedYN);
    }// end bindControlValues

    /**
     * Looks up the selected cause; the other-cause field shows only when that cause's
     * DisplayOtherYN is true, and an unknown or missing cause hides it. Whenever it is hidden its
     * value is cleared, so old text is not copied into PDCauseOther on save. rebuildItems then
     * refreshes the list so the visibility change takes effect.
     */
    private void updateOtherCauseVisibility() {
        Long causeId = causeControl.getLongValue();
        IncidentPDCauseEntity cause = IncidentDataManager.getInstance().getPdCause(causeId);

        if (cause != null) {
            boolean hidden = !AppUtils.isTrue(cause.DisplayOtherYN);
            causeOtherControl.setHidden(hidden);

            if (hidden) {
                causeOtherControl.setValueId(null);
            }
        } else {
            causeOtherControl.setHidden(true);
            causeOtherControl.setValueId(null);
        }
        adapter.rebuildItems();
    }// end updateOtherCauseVisibility

    /**
     * Read from module settings each time updateControlStates runs.
     */
    private boolean isAgencyNotifiedRequired() {
        return (ModuleSyncManager.getInstance().getBoolean("PDAgencyNotifiedMandatoryYN", 15L, false));
    }

    /**
     * Given to the attachment-permission dialog as its discard action; it queues the report for
     * deletion, as the delete menu item does.
     */
    private void discardIncident() {
        IncidentDataManager.getInstance().queueReportDeletion(incidentReport);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item's title and visibility are set later in onPrepareOptionsMenu.
        inflater.inflate(MenuIds.incident_report2_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menuitem_id) {

            // When attachments need permission, the dialog chooses between discard and save;
            // otherwise the save runs at once.
            if (IncidentDataManager.getInstance().requiresAttachmentPermission(incidentReport)) {
                //Show dialog to save or discard.
                DialogHelper.newInstance(this::discardIncident, this::saveIncident).show(getActivity().getSupportFragmentManager(), "attachmentPermissionDialog");
            } else {
                saveIncident();
                // incidentTransferring is cleared only on this direct path, not when saving
                // through the dialog.
                incidentReport.incidentTransferring = false;
            }
        } else if (item.getItemId() == R.id.delete_menuitem_id) {
            IncidentDataManager.getInstance().queueReportDeletion(incidentReport);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }// end onOptionsItemSelected

    /**
     * Does nothing when validation fails, leaving the errors shown in the form. On success it
     * writes root causes, shows a toast and points the summary fragment at this report, then sends
     * the report when it has attachments or else refreshes the summary.
     */
    private void saveIncident() {
        if (saveWithValidation()) {
            saveRootCauses(incidentReport);
            Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
            IncidentDetailFragment detailIncidentDetailFragment = (IncidentDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("incident.module.summary.fragment");

            if (detailIncidentDetailFragment != null) {
                detailIncidentDetailFragment.displayedReport = incidentReport;
                detailIncidentDetailFragment.displayedReport.reportCancelled = false;
                detailIncidentDetailFragment.cachedReport = incidentReport;
                ArrayList<IncidentNearMissEntity> nearMissEntities = incidentReport.nearMisses;
                // Only the first near miss is handed over; an empty list leaves the summary
                // fragment's earlier value in place.
                if (nearMissEntities.size() > 0)
                    detailIncidentDetailFragment.nearMissEntity = nearMissEntities.get(0);
            }

            IncidentDataManager.getInstance().saveInvestigationDetails(incidentReport, getActivity());
            IncidentDataManager.getInstance().saveInvestigationDetails(incidentReport, getActivity());

            if (AttachmentProvider.getInstance().countByOwnerEntityId(incidentReport.EntityId) > 0) {
                IncidentDataManager.getInstance().sendIncidentReport(incidentReport, AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId), true);
            } else if (detailIncidentDetailFragment != null) {
                //Update the incident to show updated incident summary
                detailIncidentDetailFragment.refreshSections();
            }

            // On tablets the summary fragment replaces this one in place and the action bar is
            // reset; otherwise the screen pops back to the summary fragment.
            if (checkifDeviceIsTablet()) {
                if (detailIncidentDetailFragment != null)
                    replaceFragmentWithToolbar(detailIncidentDetailFragment, "incident.module.summary.fragment", false);
                ((MainActivity) getActivity()).updateActionBar(false);
                //If incident was new, update the left pane count
                if (!wasSaved) {
                    // Sent only when the report was unsaved when this screen opened, since that is
                    // the case in which a new incident enters the list.
                    Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                    intent.putExtra("INCIDENT_SAVED", "true");
                    ((MainActivity) getActivity()).refreshModuleCount("Manage_Incidents");
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                }
            } else {
                navigateBack("incident.module.summary.fragment");
            }
        }
    }// end saveIncident

    /**
     * The entity is updated from the form before validation, so even a failed save leaves the form
     * values in the in-memory entity. On success the saved report is cached under
     * incident_report_1 and both working-copy keys are removed.
     */
    private boolean saveWithValidation(){
        //Save the form data to the page model -NOT TO THE DATABASE.
        copyFormValuesToPdEntity();

        //Validate the required form controls
        boolean valid = validateRequiredControls();
        if(valid) {
            IncidentDataManager.getInstance().saveIncidentReport(incidentReport, AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId), incidentReport.employeesInvolved, null, true);
            //Add the entity back to the cache
            ObjectCache.getInstance().put("incident_report_1", incidentReport);

            //Clear the cached local incident entity since it is saved.
            ObjectCache.getInstance().remove("incident_report_2");
            ObjectCache.getInstance().remove("incident_report_8");
            return true;
        }

        return false;
    }// end saveWithValidation

    /**
     * Links the entity to the report before copying values; the agency answer is not copied here
     * because onControlChanged stores it directly.
     */
    private void copyFormValuesToPdEntity(){
        propertyDamageEntity.ReportEntityId = incidentReport.EntityId;
        propertyDamageEntity.PDIncidentType = pdIncidentTypeControl.getLongValue();
        propertyDamageEntity.ChargeableIncidentYN = chargeableControl.getLongValue();
        propertyDamageEntity.PDIncidentCause = causeControl.getLongValue();
        propertyDamageEntity.PDCauseOther = causeOtherControl.getValue();
    }//end copyFormValuesToPdEntity

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the fragment is
        // resumed.
        broadcastManager.unregisterReceiver(incidentIdReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // A locked complete report returns early, leaving the menu items as inflated.
        if (incidentReport != null && incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L) {
            return;
        }

        StyledTypefaceSpan typefaceSpan2 = new StyledTypefaceSpan("", regularType);
        String saveLabel = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString s = new SpannableString(saveLabel);
        s.setSpan(typefaceSpan2, 0, s.length(), 0);
        menu.findItem(R.id.save_menuitem_id).setTitle(s);
        MenuItem mi = menu.findItem(R.id.delete_menuitem_id);

        // Save is shown only when the report is editable and there are unsaved changes in the form
        // or on the stored report.
        if (canEdit && (modified || AppUtils.isTrue(incidentReport.Modified))) {
            menu.findItem(R.id.save_menuitem_id).setVisible(true);
        }

        // Delete item visibility and tint are left to IncidentDataManager.
        IncidentDataManager.getInstance().updateMenuItemVisibility(menu, mi, true, incidentReport, getResources().getColor(R.color.menu_icon));
    }// end onPrepareOptionsMenu

    @Override
    public void onResume() {
        super.onResume();
        // Kept in a field so onPause can unregister the same receiver from the same manager.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(incidentIdReceiver, new IntentFilter("com.quarivo.wellnesscheck.notification.incidentidassigned"));
    }// end onResume

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the form data to the page model -NOT TO THE DATABASE.
        copyFormValuesToPdEntity();

        //Add the local entity back to the cache
        ObjectCache.getInstance().put("incident_report_8", incidentReport);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An existing working copy takes priority, which is how edits kept by onSaveInstanceState
        // are restored.
        if(ObjectCache.getInstance().contains("incident_report_8")){
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_8");
        }

        //No local entity yet, copy the cached report to the local key.
        if(incidentReport == null){
            // With no working copy, one is seeded from incident_report_2 through copyCachedReport
            // and read back from incident_report_8.
            IncidentDataManager.getInstance().copyCachedReport("incident_report_2", "incident_report_8");
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_8");
        }

        // With no report under either key, the screen leaves at once and nothing below runs.
        if (incidentReport == null) {
            navigateBack(null);
            return;
        }

        if (incidentReport.propertyDamageInformation.size() < 1) {
            propertyDamageEntity = IncidentDataManager.getInstance().createPropertyDamage();
            incidentReport.propertyDamageInformation.add(propertyDamageEntity);
        } else {
            propertyDamageEntity = incidentReport.propertyDamageInformation.get(0);
        }

        if (incidentReport.Saved) {
            wasSaved = true;
        }

        adapter.setNotifyEnabled(false);
        //Read from file and set the sections and templates to recycler view
        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(R.raw.property_damage)));
        templates = formHolder.form.templates;
        adapter.setExpanded(false);
        adapter.setSections(formHolder.form.sections);
        ControlTranslator.translateSections(adapter.getSections(), 15);

        // findControls, bindControlValues and updateControlStates must run in this order, as each
        // needs what the one before it set.
        findControls();
        bindControlValues();
        updateControlStates();
        setHasOptionsMenu(true);

        addDocumentInfo(incidentReport);

        adapter.rebuildItems();
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        enableBackArrow = true;

        if (incidentReport != null) {
            updateToolbarTitle(incidentReport.IncidentID);
        }

        //================================Code to show prc icons and ivd indicator===========================
        if (IncidentDataManager.getInstance().getIncidentTypeIds(incidentReport).size() > 1) {
            setupHeaderIcons();
            if(getArguments() != null) {
                if (getArguments().getString("type").equalsIgnoreCase("ivd")) {
                    ivdMode = true;
                } else if (getArguments().getString("type").equalsIgnoreCase("Property")) {
                    propertyMode = true;
                }
            }
        }
        //=======================================================================================================

        if(    ((!IncidentDataManager.getInstance().isReportPermissionGranted()) && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))
                || !incidentReport.CanUpdate || (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L) ){
            // Both sections are disabled when the report is locked and report permission is not
            // granted, when CanUpdate is false, or when a saved report has status 1000 and
            // canEditComplete rejects it.
            disableSection("SECTION_PROPERTY_DAMAGE_INCIDENT_DETAILS");
            disableSection("SECTION_DAMAGE_SUMMARY");
        }
    }//end onViewCreated

    /**
     * Turns each looked-up root cause into a row keyed by the report's EntityId and IMSIncidentID.
     * When hasRootCauseDescription is true for this EntityId, the stored rows are deleted by
     * EntityId before the insert, so repeat saves replace rather than add. A null report or an
     * empty list writes nothing and leaves stored rows untouched.
     */
    public void saveRootCauses(IncidentReportEntity report) {
        if (report != null && report.IncidentRootCauses.size () > 0) {

            ArrayList<IncidentRootCausesEntity> entities = new ArrayList<>();
            for (RootCausesLookUpEntity rootCause : report.IncidentRootCauses) {
                IncidentRootCausesEntity incidentRootCausesEntity = new IncidentRootCausesEntity();
                incidentRootCausesEntity.Description = rootCause.Description;
                incidentRootCausesEntity.Id = rootCause.Id;
                incidentRootCausesEntity.ParentObjectId = report.IMSIncidentID;
                incidentRootCausesEntity.ReportEntityId = report.EntityId;
                entities.add(incidentRootCausesEntity);
            }

            if (IncidentDataManager.getInstance().hasRootCauseDescription(report.EntityId)) {
                String query = IncidentRootCausesEntity.clearSQLStatementForRootCausesByEntityId();
                DatabaseManager.getInstance().execSqlWithArgs(query, new String[]{String.valueOf(report.EntityId)});
            }

            DatabaseManager.getInstance().insertAll(entities);
        }
    }

    @Override
    protected void deleteUnsaved(){
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_8");
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).updateActionBar(false);
        }
    }

    /**
     * Set in onViewCreated from the type argument; setupHeaderIcons reads it to choose the title
     * text.
     */
    private boolean ivdMode = false;

    /**
     * Replaces the action bar content with a centered custom view showing one icon per category
     * flag on the report. When Injury is false, the injury-free icon is shown in place of the
     * injury icon.
     */
    private void setupHeaderIcons() {
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View view = View.inflate(getActivity(), R.layout.custom_incident_actionbar_property_damage, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams params1 =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;

        actionBar.setCustomView(view, params1);
        TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
        title.setTypeface(regularType);

        injuryIcon = (ImageView) view.findViewById(R.id.injuryIcon);
        environmentIcon = (ImageView) view.findViewById(R.id.environmentIcon);
        propertyIcon = (ImageView) view.findViewById(R.id.propertyIcon);
        vehicleIcon = (ImageView) view.findViewById(R.id.vehicleIcon);
        injuryFreeIcon = (ImageView) view.findViewById(R.id.injury_free_icon);

        if (ivdMode) {
            String incidentId = incidentReport.IncidentID;
            title.setVisibility(View.GONE);
            title.setText(incidentId);
        } else {
            title.setVisibility(View.GONE);
        }

        // Each category icon is shown only when its flag is set; otherwise it is set to GONE so it
        // takes no space in the bar.
        if (incidentReport.Vehicle) {
            vehicleIcon.setImageResource(R.drawable.ic_vehicle);
            vehicleIcon.setColorFilter(Color.parseColor("#0875E1"));
            vehicleIcon.setVisibility(View.VISIBLE);
        } else {
            vehicleIcon.setVisibility(View.GONE);
        }

        if (incidentReport.Property) {
            propertyIcon.setImageResource(R.drawable.ic_property);
            propertyIcon.setVisibility(View.VISIBLE);
        } else {
            propertyIcon.setVisibility(View.GONE);
        }

        if (incidentReport.Environment) {
            environmentIcon.setImageResource(R.drawable.ic_environment);
            environmentIcon.setColorFilter(Color.parseColor("#0875E1"));
            environmentIcon.setVisibility(View.VISIBLE);
        } else {
            environmentIcon.setVisibility(View.GONE);
        }

        if (incidentReport.Injury) {
            injuryIcon.setVisibility(View.VISIBLE);
            injuryIcon.setImageResource(R.drawable.ic_injury);
            injuryIcon.setColorFilter(Color.parseColor("#0875E1"));

        } else {
            injuryIcon.setVisibility(View.GONE);
            injuryFreeIcon.setVisibility(View.VISIBLE);
            injuryFreeIcon.setImageResource(R.drawable.ic_injury_free);
            injuryFreeIcon.setColorFilter(Color.parseColor("#0875E1"));
        }
        if(propertyMode){
            title.setVisibility(View.GONE);
            title.setText(incidentReport.IncidentID);
        }
        // An empty title is kept hidden whatever the mode branches above did.
        if (title.getText().toString().equalsIgnoreCase("")) {
            title.setVisibility(View.GONE);
        }
    }

}// end IncidentReportFragment2
