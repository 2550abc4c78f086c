/*
 * Edits an AuditProgramFilter through a form of controls that is read from a raw JSON resource and
 * shown by a ControlAdapter2 list. On creation the filter's fields are written into the controls.
 * Each later control change is copied back into the filter and sets the modified flag; audit type
 * and subtype changes also hide, show and clear dependent controls. The modified flag decides
 * whether Save is visible, and Save hands the filter to the FilterListener and pops the back
 * stack. setFilter must run before the view is created, because a null filter makes onCreateView
 * leave at once.
 */
package app.audit.ui;

import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.res2.ColorIds;

import app.controls.adapter.ControlAdapter2;

import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.AppUtils;
import app.util.StyledTypefaceSpan;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;

import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.AppContextHolder;

import app.audit.AuditProgramFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AuditFilterFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {

    /**
     * Callback that receives the edited filter when the Save item is chosen.
     */
    interface FilterListener {

        void onFilterApplied(AuditProgramFilter filter);
    }

    private View view;
    /**
     * Working filter that onControlChanged and the dependency methods edit in place; it is set
     * through setFilter and passed as is to the listener on save.
     */
    private AuditProgramFilter filter;

    /**
     * Optional; when it is null, Save still pops the back stack but reports the filter to no one.
     */
    private FilterListener listener;

    /**
     * Resets each listed control that the adapter has: its value id becomes null, the adapter is
     * told the control changed, and any loaded values list is dropped. Ids with no matching
     * control are skipped.
     */
    private void clearControlValues(ArrayList<String> ids) {

        for (String id : ids) {

            Control control = adapter.findControlById(id);

            if(control != null)
            {
                control.setValueId(null);
                adapter.notifyControlChangedById(control.getId());

                if (control.getValuesList() != null)
                    control.setValuesList(null);
            }
        }
    }

    /**
     * Fills the filter controls from the current filter. The dependency methods run before the
     * audit type, subtype and data ids are written, because they null the filter ids that no
     * longer apply, and the setLongValue calls after them then write those nulled values. For
     * example, with audit type 1000 the type step nulls the subtype and all four data ids, so
     * AUDIT_SUB_TYPE and the four data controls are written empty.
     */
    private void populateFilterControls() {

        Control deptControl = adapter.findControlById("AUDIT_DEPARTMENT");
        // The form must contain an AUDIT_DEPARTMENT control, because its source is changed right
        // after this lookup.
        String allowedTypes = ModuleSyncManager.getInstance().getDepartmentType(deptControl.getId(), 11L);

        // Turns the comma-separated department types into a quoted list for the control's source,
        // so "A,B" becomes Type in('A','B'); distinct is also switched on for that source.
        deptControl.getSource().filter = "Type in('" + allowedTypes.replace(",", "','") + "')";
        deptControl.getSource().distinct = true;

        String dateCode = filter.getPresetCode();
        setStringValue("DATE_FILTER", dateCode);
        applyAuditSubTypeDependencies();
        applyAuditTypeDependencies();

        // "1100" is the custom date range option
        if("1100".equals(dateCode)) {

            Date startDate = filter.getStartDate();

            if(startDate != null) {
                // Dates go into the controls as epoch millisecond strings, the same form that
                // onControlChanged parses DATE_FROM and DATE_TO back from.
                setStringValue("DATE_FROM", AppUtils.longToString(startDate.getTime()));
            }

            Date endDate = filter.getEndDate();

            if(endDate != null) {
                setStringValue("DATE_TO", AppUtils.longToString(endDate.getTime()));
            }
        }

        setStringValue("PROGRAM_TITLE", filter.getLabel());
        setStringValue("PROGRAM_TYPE", AppUtils.longToString(filter.getProgramTypeId()));
        setStringValue("PROGRAM_STATUS", AppUtils.longToString(filter.getProgramStatusId()));

        setLongValue("AUDIT_TYPE", filter.getAuditTypeId());
        setLongValue("AUDIT_SUB_TYPE", filter.getSubTypeId());
        setLongValue("AUDIT_DEPARTMENT", filter.getSubTypeDataIdC());
        setLongValue("AUDIT_EMPLOYEE", filter.getSubTypeDataIdB());
        setLongValue("AUDIT_ASSET", filter.getSubTypeDataIdA());

        setStringValue("AUDIT_PROGRAM", filter.getEntityId());

        setLongValue("CREATED_BY", filter.getCreatedBy());
        setLongValue("AUDIT_CONTRACTOR", filter.getSubTypeDataIdD());

        // Runs last so the responsible person control is shown or hidden by the app setting after
        // the other values are in place.
        updateResponsiblePersonsFilter();
    }

    /**
     * Hides and shows the given controls, then clears the values of the hidden ones only, so a
     * hidden control keeps no earlier choice.
     */
    private void applyControlVisibility(ArrayList<String> hideIds, ArrayList<String> showIds)
    {
        adapter.hideControls(hideIds);
        adapter.showControls(showIds);
        clearControlValues(hideIds);
    }

    /**
     * Sends a local broadcast on the toolbar update action, carrying the localized filter label as
     * the title and bottom_bar set to false.
     */
    private void updateTitleBar() {

        Intent updateTitleIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        updateTitleIntent.putExtra("key_title", LabelManager.getInstance().getLabel("lblFilter", 11));
        updateTitleIntent.putExtra("bottom_bar", false);

        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(updateTitleIntent);
    }

    /**
     * Shows the lead auditor control with the filter's lead auditor id. The responsible person
     * control is shown with its stored id only when the ShowAuditResponsiblePerson setting equals
     * YES in any letter case; otherwise it is hidden and cleared, and the filter's responsible
     * person id is nulled.
     */
    public void updateResponsiblePersonsFilter() {

        ArrayList<String> hide = new ArrayList<>();
        ArrayList<String> show = new ArrayList<>();

        show.add("LEAD_AUDITORS_FILTER");
        setLongValue("LEAD_AUDITORS_FILTER", filter.getLeadAuditorId());
        String showResponsiblePerson = ModuleSyncManager.getInstance().getSettingValue("ShowAuditResponsiblePerson", 11L);

        if (showResponsiblePerson != null && showResponsiblePerson.equalsIgnoreCase("YES")) {
            show.add("RESPONSIBLE_PERSONS_FILTER");
            setLongValue("RESPONSIBLE_PERSONS_FILTER", filter.getResponsiblePersonId());
        } else {
            hide.add("RESPONSIBLE_PERSONS_FILTER");
            filter.setResponsiblePersonId(null);
        }

        applyControlVisibility(hide, show);
    }

    /**
     * Like updateResponsiblePersonsFilter, but gated on the audit type. With no type selected,
     * only the lead auditor control is touched and the responsible person state stays as it is.
     * Type 1001 follows the setting, and every other type hides and clears the responsible person
     * control and nulls its id.
     */
    public void updateResponsiblePersonsForType() {

        ArrayList<String> hide = new ArrayList<>();
        ArrayList<String> show = new ArrayList<>();

        show.add("LEAD_AUDITORS_FILTER");
        setLongValue("LEAD_AUDITORS_FILTER", filter.getLeadAuditorId());

        if (filter.getAuditTypeId() != null) {
            if (filter.getAuditTypeId() == 1001) {

                String showResponsiblePerson = ModuleSyncManager.getInstance().getSettingValue("ShowAuditResponsiblePerson", 11L);
                if (showResponsiblePerson != null && showResponsiblePerson.equalsIgnoreCase("YES")) {
                    show.add("RESPONSIBLE_PERSONS_FILTER");
                    setLongValue("RESPONSIBLE_PERSONS_FILTER", filter.getResponsiblePersonId());
                } else {
                    hide.add("RESPONSIBLE_PERSONS_FILTER");
                    filter.setResponsiblePersonId(null);
                }
            } else {
                hide.add("RESPONSIBLE_PERSONS_FILTER");
                filter.setResponsiblePersonId(null);
            }
        }

        applyControlVisibility(hide, show);
    }

    /**
     * Null, zero, negative or unlisted type ids change nothing. Type 1000 hides and clears the
     * subtype and all four data controls, and nulls the subtype id and data ids A, B, C and D. Types
     * 1001 and 1002 only show the subtype control.
     */
    public void applyAuditTypeDependencies() {

        // Ids are compared through their decimal text, so the Long 1000 matches "1000".
        if ((filter.getAuditTypeId() != null && filter.getAuditTypeId() > 0) && AppUtils.objectsEqual(filter.getAuditTypeId().toString(), "1000")) {

            ArrayList<String> hide = new ArrayList<>();
            hide.add("AUDIT_SUB_TYPE");
            hide.add("AUDIT_DEPARTMENT");
            hide.add("AUDIT_ASSET");
            hide.add("AUDIT_EMPLOYEE");
            hide.add("AUDIT_CONTRACTOR");

            filter.setSubTypeId(null);
            filter.setSubTypeDataIdA(null);
            filter.setSubTypeDataIdC(null);
            filter.setSubTypeDataIdB(null);
            filter.setSubTypeDataIdD(null);

            // This type shows no control, so hiding and clearing are done directly instead of
            // through applyControlVisibility.
            adapter.hideControls(hide);
            clearControlValues(hide);

        } else if ((filter.getAuditTypeId() != null && filter.getAuditTypeId() > 0) && AppUtils.objectsEqual(filter.getAuditTypeId().toString(), "1001")) {

            ArrayList<String> show = new ArrayList<>();
            show.add("AUDIT_SUB_TYPE");
            adapter.showControls(show);
        } else if ((filter.getAuditTypeId() != null && filter.getAuditTypeId() > 0) && AppUtils.objectsEqual(filter.getAuditTypeId().toString(), "1002")) {

            ArrayList<String> show = new ArrayList<>();
            show.add("AUDIT_SUB_TYPE");
            adapter.showControls(show);
        }
    }

    /**
     * Shows the one data control that matches the subtype, and hides, clears and nulls the other
     * three. Subtype 1000 keeps the department (data id C), 1001 the employee (B), 1002 the asset
     * (A) and 1003 the contractor (D). A null, zero, negative or other subtype id changes nothing.
     */
    public void applyAuditSubTypeDependencies() {

        if (filter.getSubTypeId() != null && filter.getSubTypeId() > 0) {

            if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1000L))) {

                ArrayList<String> hide = new ArrayList<>();
                ArrayList<String> show = new ArrayList<>();

                show.add("AUDIT_DEPARTMENT");
                hide.add("AUDIT_ASSET");
                hide.add("AUDIT_EMPLOYEE");
                hide.add("AUDIT_CONTRACTOR");

                filter.setSubTypeDataIdA(null);
                filter.setSubTypeDataIdB(null);
                filter.setSubTypeDataIdD(null);

                applyControlVisibility(hide,show);

            } else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1001L))) {

                ArrayList<String> hide = new ArrayList<>();
                ArrayList<String> show = new ArrayList<>();
                hide.add("AUDIT_DEPARTMENT");
                hide.add("AUDIT_ASSET");
                show.add("AUDIT_EMPLOYEE");
                hide.add("AUDIT_CONTRACTOR");

                filter.setSubTypeDataIdA(null);
                filter.setSubTypeDataIdC(null);
                filter.setSubTypeDataIdD(null);

                applyControlVisibility(hide,show);

            } else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1002L))) {

                ArrayList<String> hide = new ArrayList<>();
                ArrayList<String> show = new ArrayList<>();
                hide.add("AUDIT_DEPARTMENT");
                show.add("AUDIT_ASSET");
                hide.add("AUDIT_EMPLOYEE");
                hide.add("AUDIT_CONTRACTOR");

                filter.setSubTypeDataIdB(null);
                filter.setSubTypeDataIdC(null);
                filter.setSubTypeDataIdD(null);

                applyControlVisibility(hide,show);

            } else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1003L))) {

                ArrayList<String> hide = new ArrayList<>();
                ArrayList<String> show = new ArrayList<>();
                hide.add("AUDIT_DEPARTMENT");
                hide.add("AUDIT_ASSET");
                hide.add("AUDIT_EMPLOYEE");
                show.add("AUDIT_CONTRACTOR");

                filter.setSubTypeDataIdB(null);
                filter.setSubTypeDataIdC(null);
                filter.setSubTypeDataIdA(null);

                applyControlVisibility(hide,show);
            }
        }
    }

    /**
     * A null argument is replaced by a new AuditProgramFilter, so after this call the fragment
     * always has a filter to edit.
     */
    public void setFilter(AuditProgramFilter filter) {

        this.filter = filter == null ? new AuditProgramFilter() : filter;
    }

    public void setListener3(FilterListener listener) {

        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(LayoutIds.new_recycler_view2, container, false);

        recyclerView = view.findViewById(ResourceIds.recycler_view2);

        // Without a filter there is nothing to edit, so the fragment leaves the back stack and
        // returns the bare layout with no adapter attached.
        if(filter == null) {

            goBackStack();
            return view;
        }

        InputStream filterStream = getActivity().getResources().openRawResource(RawIds.audit_program_filter);

        // Only the controls of the form's first section are used, and they are translated with 11
        // before the adapter gets them.
        FormHolder holder = GsonHelper.parseFormHolder(GsonHelper.readStream(filterStream));

        adapter = new ControlAdapter2(getActivity(), inflater);

        ArrayList<Control> controls = holder.form.sections.get(0).controls;

        adapter.setControls(ControlTranslator.translateControls(controls, 11));

        // Runs after setControls because it looks controls up through the adapter.
        populateFilterControls();
        adapter.setChangeListener3(this);

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnTouchListener(this);

        setHasOptionsMenu(true);

        // set the color of listview background
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.audits_list_background_color));

        updateTitleBar();

        setRetainInstance(true);

        enableBackArrow = true;

        // Update ActionBar menu
        invalidateOptionsMenu();

        return view;
    }

    /**
     * Copies the changed control's value into the matching filter field. modified is set only when
     * the new value differs from the stored one, so re-selecting the current value keeps Save
     * hidden. Ids not handled below are logged and ignored. The menu is invalidated after every
     * change so that Save visibility follows the flag.
     */
    @Override
    public void onControlChanged(Control control) {

        String valueId = control.getValue();

        switch (control.getId()) {

            case "DATE_FILTER": {

                if (!AppUtils.objectsEqual(filter.getPresetCode(), valueId)) {
                    filter.setPresetCode(valueId);
                    modified = true;
                }
                break;
            }
            case "AUDIT_PROGRAM": {

                if (!AppUtils.objectsEqual(filter.getEntityId(), valueId)) {
                    filter.setEntityId(valueId);
                    modified = true;
                }
                break;
            }

            case "PROGRAM_TYPE": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getProgramTypeId(), id)) {
                    filter.setProgramTypeId(id);
                    modified = true;
                }
                break;
            }

            case "PROGRAM_STATUS": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getProgramStatusId(), id)) {
                    filter.setProgramStatusId(id);
                    modified = true;
                }
                break;
            }

            case "DATE_FROM": {

                try {

                    // These two cases read getValueId and parse it as epoch milliseconds, so
                    // "86400000" becomes one day after the epoch. A null or non-numeric value
                    // makes parseLong throw NumberFormatException, which the catch below ignores.
                    Date date = new Date(Long.parseLong(control.getValueId()));

                    if (!AppUtils.objectsEqual(date, filter.getStartDate())) {
                        filter.setStartDate(date);
                        modified = true;
                    }
                }
                catch (NumberFormatException exception) {
                    // not a timestamp, keep the previous date
                }
                break;
            }
            case "DATE_TO": {

                try {

                    Date date = new Date(Long.parseLong(control.getValueId()));

                    if (!AppUtils.objectsEqual(date, filter.getEndDate())) {
                        filter.setEndDate(date);
                        modified = true;
                    }
                }
                catch (NumberFormatException exception) {
                    // not a timestamp, keep the previous date
                }
                break;
            }

            case "AUDIT_TYPE": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getAuditTypeId(), id)) {
                    filter.setAuditTypeId(id);
                    // The value is written back to the control before the dependency steps, which
                    // may hide and clear other controls. The responsible person control is then
                    // re-evaluated for the new type.
                    setLongValue("AUDIT_TYPE", filter.getAuditTypeId());
                    applyAuditTypeDependencies();
                    updateResponsiblePersonsForType();
                    modified = true;
                }
                break;
            }

            case "AUDIT_SUB_TYPE": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getSubTypeId(), id)) {
                    filter.setSubTypeId(id);
                    // A new subtype re-runs the subtype rules, which null the data ids that no
                    // longer apply and clear their controls.
                    setLongValue("AUDIT_SUB_TYPE", filter.getSubTypeId());
                    applyAuditSubTypeDependencies();
                    modified = true;
                }
                break;
            }


            case "AUDIT_DEPARTMENT": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdC(), id)) {
                    filter.setSubTypeDataIdC(id);
                    setLongValue("AUDIT_DEPARTMENT", filter.getSubTypeDataIdC());
                    modified = true;
                }
                break;
            }

            case "AUDIT_EMPLOYEE": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdB(), id)) {
                    filter.setSubTypeDataIdB(id);
                    setLongValue("AUDIT_EMPLOYEE", filter.getSubTypeDataIdB());
                    modified = true;
                }
                break;
            }

            case "AUDIT_ASSET": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdA(), id)) {
                    filter.setSubTypeDataIdA(id);
                    setLongValue("AUDIT_ASSET", filter.getSubTypeDataIdA());
                    modified = true;
                }
                break;
            }

            case "AUDIT_CONTRACTOR": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdD(), id)) {
                    filter.setSubTypeDataIdD(id);
                    setLongValue("AUDIT_CONTRACTOR", filter.getSubTypeDataIdD());
                    modified = true;
                }
                break;
            }

            case "PROGRAM_TITLE": {

                if (!AppUtils.equalsOrBothEmpty(filter.getLabel(), valueId)) {
                    filter.setLabel(valueId);
                    modified = true;
                }
                break;
            }

            case "LEAD_AUDITORS_FILTER": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getLeadAuditorId(), id)) {
                    filter.setLeadAuditorId(id);
                    modified = true;
                }
                break;
            }

            case "RESPONSIBLE_PERSONS_FILTER": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getResponsiblePersonId(), id)) {
                    filter.setResponsiblePersonId(id);
                    modified = true;
                }
                break;
            }

            case "CREATED_BY": {

                Long id = AppUtils.toLongOrNull(valueId);

                if (!AppUtils.objectsEqual(filter.getCreatedBy(), id)) {
                    filter.setCreatedBy(id);
                    modified = true;
                }
                break;
            }

            default: {
                Log.v("AuditModuleFilterFragme", "OnControlFired doesn't handle event");
                break;
            }
        }

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save sets the filter's single record flag to 0 before handing the filter over. The
        // fragment leaves the back stack whether or not a listener is set.
        if (item.getItemId() == ResourceIds.actionSave) {

            if (listener != null) {

                if (filter != null)
                    filter.setIsSingleRecord(0L);
                listener.onFilterApplied(filter);
            }

            goBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        // The save label gets a span with the regular typeface across its whole length.
        StyledTypefaceSpan typefaceSpan = new StyledTypefaceSpan("", regularType);
        String lblSave = LabelManager.getInstance().getLabel("lblSave", 9);

        SpannableString saveSS = new SpannableString(lblSave);
        saveSS.setSpan(typefaceSpan, 0, saveSS.length(),0);

        MenuItem saveItem = menu.findItem(ResourceIds.actionSave);
        saveItem.setTitle(saveSS);

        saveItem = menu.findItem(ResourceIds.actionSave);

        // Save is visible only after some control has changed a filter value.
        if (saveItem != null)
            saveItem.setVisible(modified);
    }
}
