/*
 * Shows one incident witness as a form built from a raw JSON resource, writes each edit straight
 * into the witness entity and saves that entity through IncidentDataManager. Callers set the
 * public witness and report fields before the view is created. onCreateView builds the
 * ControlAdapter2, fills the controls from the witness, sets enabled state from report flags and
 * per-section permissions, and only then attaches itself as change listener. Each change marks the
 * screen modified and refreshes the menu, where onPrepareOptionsMenu decides whether Save appears.
 * Save validates required fields, rejects a witness whose five text fields are all null, assigns a
 * serial number if needed, and navigates back only when the save succeeds.
 */
package incident.ui;

import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;

import app.incident2.IncidentDataManager;

import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;

import java.util.ArrayList;
import java.util.List;

public class WitnessDetailFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {
    private View rootView;


    /**
     * Set by the caller before onCreateView; onControlChanged writes edits into it directly, so
     * this object is what gets saved.
     */
    public IncidentWitnessEntity witness;
    /**
     * Must be non-null by onCreateView, which otherwise navigates back at once; its CanUpdate,
     * Saved, CanView and CreatedBy fields drive enabled state and permissions.
     */
    public IncidentReportEntity report;
    /**
     * When true, onCreateView skips applyFieldPermissions and with it the per-section view and
     * edit checks.
     */
    public boolean skipPermissions;
    private boolean detailsVisible;
    private boolean detailsEditable;
    /**
     * Set in populateControls from report.CanUpdate, or true when that is null; it keeps its
     * default false if witness is null, which disables the controls and keeps Save hidden.
     */
    private boolean canUpdate;
    private boolean usLocation;

    private void onSaveClicked() {
        // A failed save leaves the screen open, with the validation errors or the warning dialog
        // already shown.
        if (!saveWitness()) return;

        navigateBack(null);
    }

    /**
     * A visible required control fails when it has neither a value id nor any list values. Every
     * failing control gets the error and its own scroll, so the list ends at the last failing one
     * in control order. Example: if LAST_NAME and FIRST_NAME both fail, both show errors and the
     * view scrolls to whichever comes later.
     */
    private boolean validateRequired() {
        boolean valid = true;

        ArrayList<Control> controls = adapter.getControls();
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
                        Log.v("IncWitnessDetailFrag", "Required" + controlId);
                        adapter.errors.put(controlId, requiredMessage);
                        int ind = adapter.notifyControlChangedById(controlId);
                        layoutManager.scrollToPosition(ind);
                        valid = false;
                    }
                }
            }
        }

        return valid;
    }

    private void configureFieldVisibility() {
        // Outside US locations each of the three name fields is shown or hidden by its own module
        // setting; at US locations their visibility is left as the form defines it.
        if (!usLocation) {
            ArrayList<String> showControl = new ArrayList<>();
            ArrayList<String> hideControl = new ArrayList<>();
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

            adapter.showControls(showControl);
            adapter.hideControls(hideControl);
        }

    }

    private void disableSection(String sectionId) {
        Section section = adapter.findSectionById(sectionId);
        List<Control> controls = section.controls;
        for (Control control : controls) {
            control.setEnabled(false);
        }
        // All controls in the section are disabled first, and the adapter is told once afterwards,
        // using the section id.
        adapter.notifyControlChangedById(sectionId);
    }

    private void loadSectionPermissions() {
        // Without a report creator the two flags keep their previous values, which are false until
        // loaded.
        if (report == null || report.CreatedBy == null) return;

        this.detailsVisible = IncidentDataManager.getInstance().canViewIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);
        this.detailsEditable = IncidentDataManager.getInstance().canEditIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);

    }

    /**
     * Runs when the empty-witness warning is confirmed and rebuilds the visible controls.
     */
    private void onWarningDismissed(DialogInterface dialog, int which) {
        adapter.rebuildVisibleControls();
    }

    private boolean saveWitness() {
        boolean valid = validateRequired();
        if (!valid) return false;

        // Only null counts as empty here; a field holding an empty string passes this check.
        if (witness.LastName == null && witness.FirstName == null && witness.MiddleName == null && witness.PhoneNumber== null&& witness.Notes == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setTitle(LabelManager.getInstance().getLabel("lblAddUpdateWitnessDetails", 15))
                        .setMessage(LabelManager.getInstance().getLabel("lblPleaseinputdataforatleastonefield", 15))
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> onWarningDismissed(dialog, which))
                        .show();
            }
            // Returns false whether or not the dialog could be shown, so nothing is saved.
            return false;
        }
        IncidentDataManager manager = IncidentDataManager.getInstance();
        // Serial numbers continue from the highest existing one: a witness with slNo null when the
        // maximum is 4 gets 5, while a positive slNo is kept.
        if(witness.slNo==null||witness.slNo<=0) {
            witness.slNo = IncidentDataManager.getInstance().getMaxWitnessSlNo() + 1L;
        }
        // onSaveClicked navigates back only when this returns true.
        return manager.saveEntity(witness);


    }

    private void populateControls() {
        if (witness == null) return;

        // report is non-null here because onCreateView returns before this call when it is null.
        Boolean canUpdate = report.CanUpdate;
        this.canUpdate = canUpdate != null ? canUpdate : true;

        setStringValue("LAST_NAME", witness.LastName);
        setStringValue("FIRST_NAME", witness.FirstName);
        setStringValue("MIDDLE_NAME", witness.MiddleName);
        setStringValue("PHONE_NUMBER", witness.PhoneNumber);
        setStringValue("NOTES_WITNESS", witness.Notes);
        // The location flag must be read before configureFieldVisibility, which depends on it.
        usLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;
        configureFieldVisibility();

    }

    private void applyFieldPermissions() {
        // This uses the same guard as loadSectionPermissions, so the three name controls keep
        // their current state when no creator is known.
        if (report == null || report.CreatedBy == null) return;

        loadSectionPermissions();

        IncidentDataManager.getInstance().applyControlState(adapter, report, "LAST_NAME", this.detailsVisible, this.detailsEditable, report.CreatedBy);
        IncidentDataManager.getInstance().applyControlState(adapter, report, "FIRST_NAME", this.detailsVisible, this.detailsEditable, report.CreatedBy);
        IncidentDataManager.getInstance().applyControlState(adapter, report, "MIDDLE_NAME", this.detailsVisible, this.detailsEditable, report.CreatedBy);
    }

    /**
     * Copies the new value into the matching witness field and sets modified only when it differs.
     * Ids outside the five fields are ignored, but the menu is refreshed on every change so Save
     * visibility tracks modified.
     */
    @Override
    public void onControlChanged(Control control) {
        String value = control.getValue();
        String id = control.getId();
        switch (id) {
            case "LAST_NAME":
                if (!AppUtils.objectsEqual(value, witness.LastName)) {
                    witness.LastName = value;
                    modified = true;
                }
                break;
            case "FIRST_NAME":
                if (!AppUtils.objectsEqual(value, witness.FirstName)) {
                    witness.FirstName = value;
                    modified = true;
                }
                break;
            case "MIDDLE_NAME":
                if (!AppUtils.objectsEqual(value, witness.MiddleName)) {
                    witness.MiddleName = value;
                    modified = true;
                }
                break;

            case "PHONE_NUMBER":
                if (!AppUtils.objectsEqual(value, witness.PhoneNumber)) {
                    witness.PhoneNumber = value;
                    modified = true;
                }
                break;
            case "NOTES_WITNESS":
                if (!AppUtils.objectsEqual(value, witness.Notes)) {
                    witness.Notes = value;
                    modified = true;
                }
                break;
        }
        invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.witnessDetailLayout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.recyclerView);


        // Without a report there is nothing to show, so the empty layout is returned after
        // navigating back.
        if (report == null) {
            navigateBack(null);
            return rootView;
        }

        FragmentActivity activity = getActivity();
        String json = GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.witnessForm));
        FormHolder formHolder = GsonHelper.parseFormHolder(json);
        // new adapter
        adapter = new ControlAdapter2(activity, inflater);
        adapter.setSectionCheckable(false);
        // set sections to recycler view
        ArrayList<Section> sections = formHolder.form.sections;
        adapter.setSections(sections);
        // Translation and population need the controls that setSections creates, so these three
        // steps must stay in this order.
        ControlTranslator.translateControls(adapter.getControls(), 15);
        populateControls();
        ArrayList<Control> controls = adapter.getControls();
        for (Control control : controls) {
            String id = control.getId();
            switch (id) {
                case "RELATIONSHIP_WITNESS": {
                    // In this fragment the relationship control is always hidden, whatever its
                    // setting.
                    control.setHidden(true);
                    break;
                }
                default: {
                    // A report that is neither saved nor viewable keeps every other control
                    // enabled even when canUpdate is false; otherwise each control follows
                    // canUpdate.
                    if (!report.Saved && !report.CanView) {
                        control.setEnabled(true);
                        break;
                    }
                    control.setEnabled(canUpdate);
                }
            }
        }
        // Permissions run after the enable loop, so their per-field state overrides it, and before
        // the change listener is attached.
        if (!skipPermissions)
            applyFieldPermissions();
        // add control adapter for control events listening
        adapter.setChangeListener3(this);
        adapter.rebuildVisibleControls();
        recyclerView.setAdapter(adapter);
        // layouts
        initLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(this);
        setTitle(LabelManager.getInstance().getLabel("lblWitnessInformation", 15));
        // lifecycle
        setHasOptionsMenu(true);
        adapter.editMode = true;
        // recyclerView configuration
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Retaining the instance keeps witness, report and the flags across configuration changes,
        // since they are plain fields set by the caller.
        setRetainInstance(true);
        enableBackArrow = true;
        // && binds tighter than ||. The section is disabled when the incident is locked without
        // report permission, when canUpdate is false, or when a saved report with
        // DetailReportStatus 1000 cannot be edited as complete. For example, canUpdate being false
        // alone is enough.
        if (!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(report.EntityId)
                || !canUpdate || (report.Saved && !IncidentDataManager.getInstance().canEditComplete(report.EntityId) && report.DetailReportStatus == 1000)) {
            disableSection("SECTION_WITHNESS_DETAILS");
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.actionSave) {
            onSaveClicked();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Save title is restyled with the regular typeface on every menu preparation, even
        // when Save stays hidden.
        StyledTypefaceSpan typefaceSpan = new StyledTypefaceSpan("", regularType);
        String saveLabel = LabelManager.getInstance().getLabel("lblSave", 9);

        SpannableString spannableTitle = new SpannableString(saveLabel);
        spannableTitle.setSpan(typefaceSpan, 0, spannableTitle.length(), 0);
        MenuItem item = menu.findItem(ResourceIds.actionSave);
        item.setTitle(spannableTitle);

        // set save visibility
        if ((!modified || !canUpdate) && !(modified && !report.Saved && !report.CanView)) return;
        // Reached only when the screen is modified and either canUpdate is true or the report is
        // neither saved nor viewable. For example, a modified screen with canUpdate false on a
        // saved report returns early above.
        item = menu.findItem(ResourceIds.actionSave);
        item.setVisible(true);
    }
}
