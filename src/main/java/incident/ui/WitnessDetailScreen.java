/*
 * Edits one witness of a cached incident report inside a JsonFormFragment form and stores the
 * updated report back in ObjectCache. onViewCreated gets the report under the key
 * incident_report_4, either restored or filled from incident_report_10. It then picks the witness
 * by witnessIndex or appends a new one, builds the form from a raw JSON resource, and applies
 * enabled state and field permissions. Edits stay in the controls and only set modified.
 * saveWitness copies all six control values into the witness, rejects an all-empty witness,
 * assigns a serial number, caches the report under incident_report_10 and drops incident_report_4.
 */
package incident.ui;

import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;

import app.incident2.IncidentDataManager;

import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WitnessDetailScreen extends JsonFormFragment {

    /**
     * These six controls are captured in populateControls and are the only source saveWitness
     * reads values from.
     */
    private Control lastNameControl;
    private Control firstNameControl;
    private Control middleNameControl;
    private Control notesControl;
    private Control relationshipControl;
    private Control phoneControl;

    private IncidentWitnessEntity witness;
    private IncidentReportEntity report;
    /**
     * Position of the witness in report.witnesses. It is read from ObjectCache or the saved state,
     * and set to the last position when a witness is appended.
     */
    private Integer witnessIndex;
    /**
     * When true, onViewCreated skips applyFieldPermissions.
     */
    public boolean detailsLoaded;
    private boolean detailsVisible;
    private boolean detailsEditable;
    /**
     * Set in populateControls from report.CanUpdate, or true when that is null; it decides both
     * the enabled state of every control and Save visibility.
     */
    private boolean canUpdate;
    private IncidentDataManager incidentDataManager;
    private boolean usLocation;

    private void saveAndExit() {
        if (!saveWitness()) return;

        navigateBack(null);
    }

    /**
     * The required rule matches a flat check, but here it walks every section's controls. Each
     * failing control gets the error and its own scroll, leaving the last failing one in view.
     */
    private boolean validateRequired() {
        boolean valid = true;

        Collection<Section> sections = adapter.getSections();
        for (Section section : sections) {
            Collection<Control> controls = section.controls;
            for (Control control : controls) {
                boolean visible = !control.getHidden();
                boolean required = control.getRequired();
                if (required && visible) {
                    String controlId = control.getId();
                    String val = control.getValueId();
                    if (val == null || val.length() == 0) {
                        List vals = control.getValuesList();
                        if (vals == null || vals.size() == 0) {
                            //Failing required
                            Log.v("IncWitnessDetailFrag2", "Required" + controlId);
                            adapter.errors.put(controlId, requiredMessage);
                            int ind = adapter.notifyControlChanged(controlId);
                            layoutManager.scrollToPosition(ind);
                            valid = false;
                        }
                    }
                }
            }

        }

        return valid;
    }

    private void configureFieldVisibility() {
        ArrayList<Object> showControl = new ArrayList<>();
        ArrayList<Object> hideControl = new ArrayList<>();
        // Relationship visibility follows its setting at every location, unlike the name fields
        // below.
        if (ModuleSyncManager.getInstance().getBooleanSetting("AIMS_WITNESS_RELATIONSHIP", 15L, true))
            showControl.add("RELATIONSHIP_WITNESS");
        else
            hideControl.add("RELATIONSHIP_WITNESS");


        // At US locations the three name fields are left as the form defines them.
        if (!usLocation) {

            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Last_Name_Display_YN", 15L, true))
                showControl.add("LAST_NAME");
            else
                hideControl.add("LAST_NAME");


            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_First_Name_Display_YN", 15L, true))
                showControl.add("FIRST_NAME");
            else
                hideControl.add("FIRST_NAME");

            if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Middle_Name_Display_YN", 15L, true))
                showControl.add("MIDDLE_NAME");
            else
                hideControl.add("MIDDLE_NAME");

        }
        adapter.showControls(showControl);
        adapter.hideControls(hideControl);
    }

    /**
     * All controls in the section are disabled before the adapter is notified once with the
     * section id.
     */
    private void disableSection(String sectionId) {
        Section section = adapter.findSection(sectionId);
        List<Control> controls = section.controls;
        for (Control control : controls) {
            control.setEnabled(false);
        }
        adapter.notifyControlChanged(sectionId);
    }

    private void loadSectionPermissions() {
        if (report == null || report.CreatedBy == null) return;

        // The manager is kept in a field here, while other methods still call getInstance
        // directly.
        incidentDataManager = IncidentDataManager.getInstance();
        this.detailsVisible = this.incidentDataManager.canViewIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);
        this.detailsEditable = this.incidentDataManager.canEditIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);

    }

    /**
     * Runs when the empty-witness warning is confirmed and rebuilds the adapter items.
     */
    private void onWarningDismissed(DialogInterface dialog, int which) {
        adapter.rebuildItems();
    }

    private boolean saveWitness() {
        boolean valid = validateRequired();
        if (!valid) return false;


        // The witness fields are overwritten from the controls before the empty check, so even a
        // rejected save leaves the new values on this witness object.
        witness.ReportEntityId = report.EntityId;
        witness.LastName = lastNameControl.getValue();
        witness.FirstName = firstNameControl.getValue();
        witness.MiddleName = middleNameControl.getValue();
        witness.Notes = notesControl.getValue();
        witness.RelationShip = relationshipControl.getValue();
        witness.PhoneNumber = phoneControl.getValue();
        boolean fieldsEmpty = true;

        // TextUtils.isEmpty covers both null and length 0, so a field counts as filled only with
        // at least one character. One filled field out of the six is enough to save.
        if ((!TextUtils.isEmpty(lastNameControl.getValue())) && (lastNameControl.getValue() != null))
            fieldsEmpty = false;

        if ((!TextUtils.isEmpty(firstNameControl.getValue())) && (firstNameControl.getValue() != null))
            fieldsEmpty = false;

        if ((!TextUtils.isEmpty(middleNameControl.getValue())) && (middleNameControl.getValue() != null))
            fieldsEmpty = false;

        if ((!TextUtils.isEmpty(notesControl.getValue())) && (notesControl.getValue() != null))
            fieldsEmpty = false;

        if ((!TextUtils.isEmpty(relationshipControl.getValue())) && (relationshipControl.getValue() != null))
            fieldsEmpty = false;

        if ((!TextUtils.isEmpty(phoneControl.getValue())) && (phoneControl.getValue() != null))
            fieldsEmpty = false;

        if (fieldsEmpty) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setTitle(LabelManager.getInstance().getLabel("lblAddUpdateWitnessDetails", 15))
                        .setMessage(LabelManager.getInstance().getLabel("lblPleaseinputdataforatleastonefield", 15))
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> onWarningDismissed(dialog, which))
                        .show();
            }
            // Returns false whether or not the dialog could be shown, so the report is not cached.
            return false;
        }
        // Serial numbers continue from the highest existing one: with a maximum of 7, a witness
        // whose slNo is null or 0 gets 8.
        if (witness.slNo == null || witness.slNo <= 0) {
            witness.slNo = IncidentDataManager.getInstance().getMaxWitnessSlNo() + 1L;
        }

        // The whole report, including any witness appended in onViewCreated, is cached under
        // incident_report_10, and the working copy under incident_report_4 is removed. After this
        // the method returns true without calling saveEntity.
        IncidentDataManager.getInstance().cacheIncidentReport(report, "incident_report_10");
        ObjectCache.getInstance().remove("incident_report_4");
        return true;
    }


    // Masks the control's value when the viewer may not see it
    private void applySecurity(ControlAdapter adapter, Control control, boolean visible) {
        // The flag passed in is !can_view, so the payload changes only for a viewer without view
        // rights. Any non-null value or value id gets the payload directly. When both are null,
        // the raw value field decides: a non-empty one gets the payload, while a null or empty one
        // does not.
        if (visible) {
            String value = control.getValue();
            String valueId = control.getValueId();

            if (value == null && valueId == null) {
                value = control.value;

                if (value != null) {
                    if (!value.isEmpty()) {
                        control.payload = "password";
                    }
                }
            } else {
                control.payload = "password";
            }
        }

        // Dynamic options are refreshed in every case, even when no payload was set.
        adapter.refreshDynamicOptions();
    }

    private void populateControls() {
        if (witness == null) return;

        // report is non-null here because onViewCreated navigates back before this call when it is
        // null.
        Boolean canUpdate = report.CanUpdate;
        this.canUpdate = canUpdate != null ? canUpdate : true;

        lastNameControl = updateStringControl("LAST_NAME", witness.LastName);
        firstNameControl = updateStringControl("FIRST_NAME", witness.FirstName);
        middleNameControl = updateStringControl("MIDDLE_NAME", witness.MiddleName);
        phoneControl = updateStringControl("PHONE_NUMBER", witness.PhoneNumber);
        notesControl = updateStringControl("NOTES_WITNESS", witness.Notes);
        relationshipControl = updateStringControl("RELATIONSHIP_WITNESS", witness.RelationShip);
        // The location flag must be read before configureFieldVisibility, which depends on it.
        usLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;
        configureFieldVisibility();

    }

    private void applyFieldPermissions() {
        // Without a report creator the name controls keep the state set by the enable loop.
        if (report == null || report.CreatedBy == null) return;

        loadSectionPermissions();

        Control lastName = this.adapter.findControl("LAST_NAME");
        Control firstName = this.adapter.findControl("FIRST_NAME");
        Control middleName = this.adapter.findControl("MIDDLE_NAME");
        setFieldAccess(this.adapter, report, lastName, "LAST_NAME", this.detailsVisible, this.detailsEditable, report.CreatedBy);
        setFieldAccess(this.adapter, report, firstName, "FIRST_NAME", this.detailsVisible, this.detailsEditable, report.CreatedBy);
        setFieldAccess(this.adapter, report, middleName, "MIDDLE_NAME", this.detailsVisible, this.detailsEditable, report.CreatedBy);
    }

    /**
     * For a current user other than the creator, the control follows can_edit only while
     * report.CanUpdate is null or true. With CanUpdate false it is disabled and its editable flag
     * is left as is. The creator, or an unknown current user, always gets enabled and editable
     * equal to can_edit. Example: another user, CanUpdate false and can_edit true gives a disabled
     * control. A null control is skipped entirely.
     */
    public void setFieldAccess(ControlAdapter adapter, IncidentReportEntity report, Control control, String id, boolean can_view, boolean can_edit, Long createdBy) {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        if (control != null) {
            if (currentUser != null && !AppUtils.objectsEqual(currentUser.Id, createdBy)) {
                if (report.CanUpdate == null || report.CanUpdate) {
                    control.setEnabled(can_edit);
                    control.setEditable(can_edit);
                } else {
                    control.setEnabled(false);
                }
            } else {
                control.setEnabled(can_edit);
                control.setEditable(can_edit);
            }
            applySecurity(adapter, control, !can_view);
        }
    }

    @Override
    public void onControlChanged(Control control) {
        String value = control.getValue();
        String id = control.getId();
        switch (id) {
            case "LAST_NAME":
                if (!AppUtils.objectsEqual(value, witness.LastName)) modified = true;
                break;
            case "FIRST_NAME":
                if (!AppUtils.objectsEqual(value, witness.FirstName)) modified = true;
                break;
            case "MIDDLE_NAME":
                if (!AppUtils.objectsEqual(value, witness.MiddleName)) modified = true;
                break;
            case "RELATIONSHIP_WITNESS":
                if (!AppUtils.objectsEqual(value, witness.RelationShip)) modified = true;
                break;
            case "PHONE_NUMBER":
                if (!AppUtils.objectsEqual(value, witness.PhoneNumber)) modified = true;
                break;
            case "NOTES_WITNESS":
                if (!AppUtils.objectsEqual(value, witness.Notes)) modified = true;
                break;
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_4");
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.actionSave) {
            saveAndExit();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        StyledTypefaceSpan typefaceSpan = new StyledTypefaceSpan("", regularType);
        String saveLabel = LabelManager.getInstance().getLabel("lblSave", 9);

        SpannableString spannableTitle = new SpannableString(saveLabel);
        spannableTitle.setSpan(typefaceSpan, 0, spannableTitle.length(), 0);
        MenuItem item = menu.findItem(ResourceIds.actionSave);
        item.setTitle(spannableTitle);
        // set save visibility
        if (modified && canUpdate) {
            // Save is shown only when the screen is both modified and updatable; otherwise its
            // visibility is not changed here.
            item = menu.findItem(ResourceIds.actionSave);
            item.setVisible(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so a recreated screen reopens the same witness instead of appending a new one.
        if (witnessIndex != null) outState.putInt("witness_index", witnessIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After recreation, any working copy still in ObjectCache is reused before falling back to
        // incident_report_10.
        if (savedInstanceState != null) {
            report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_4");
        }
        // Only a copy restored this way lets the bundle's witness_index override the one from
        // ObjectCache.
        boolean restoredCopy = savedInstanceState != null && report != null;
        if (report == null) {
            // With no working copy, copyCachedReport is called with both keys and
            // incident_report_4 is read back; if it is still null, the screen navigates back
            // below.
            IncidentDataManager.getInstance().copyCachedReport("incident_report_10", "incident_report_4");
            report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_4");
        }

        witnessIndex = (Integer) ObjectCache.getInstance().get("witness_index");
        if (restoredCopy && savedInstanceState.containsKey("witness_index")) {
            witnessIndex = savedInstanceState.getInt("witness_index");
        }
        if (report == null) {
            navigateBack(null);
            return;
        }

        // An index that is null, negative or past the end means a new witness. Example: with two
        // witnesses and index 5, a new witness is appended and witnessIndex becomes 2.
        if (witnessIndex == null || witnessIndex < 0 || witnessIndex > report.witnesses.size() - 1) {
            witness = IncidentDataManager.getInstance().createWitness();
            report.witnesses.add(witness);
            witnessIndex = report.witnesses.size() - 1;
        } else {
            witness = report.witnesses.get(witnessIndex);
        }

        String json = GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.witnessForm));
        FormHolder formHolder = GsonHelper.parseFormHolder(json);

        // The adapter must already exist here, since this fragment only configures it.
        adapter.setExpanded(false);
        // set sections to recycler view
        adapter.setSections(formHolder.form.sections);
        // Translation and population need the controls that setSections creates, so these steps
        // must stay in this order.
        ControlTranslator.translateSections(adapter.getSections(), 15);
        populateControls();
        Collection<Section> sections = adapter.getSections();
        for (Section section : sections) {
            Collection<Control> controls = section.controls;
            for (Control control : controls) {
                String id = control.getId();
                switch (id) {
                    case "PHONE_NUMBER":
                    case "FIRST_NAME":
                    case "RELATIONSHIP_WITNESS":
                    case "MIDDLE_NAME":
                    case "LAST_NAME":
                    case "NOTES_WITNESS":
                        break;
                }
                // Every control, whatever its id, ends up enabled exactly when canUpdate is true;
                // applyFieldPermissions may then change the name fields.
                control.setEnabled(canUpdate);
            }
        }


        // Permissions run after the enable loop, so they override the state of the three name
        // fields.
        if (!detailsLoaded)
            applyFieldPermissions();

        setTitle2(LabelManager.getInstance().getLabel("lblWitnessInformation", 15));
        // lifecycle
        setHasOptionsMenu(true);
        // recyclerView configuration
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        enableBackArrow = true;
        // && binds tighter than ||. The section is disabled when the incident is locked without
        // report permission, when canUpdate is false, or when a saved report with
        // DetailReportStatus 1000 cannot be edited as complete.
        if (!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(report.EntityId)
                || !canUpdate || (report.Saved && !IncidentDataManager.getInstance().canEditComplete(report.EntityId) && report.DetailReportStatus == 1000)) {
            disableSection("SECTION_WITHNESS_DETAILS");
        }

    }
}
