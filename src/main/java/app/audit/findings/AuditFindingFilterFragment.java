/*
 * Lets the user edit an audit-finding filter on a form whose controls are read from a raw JSON
 * resource. A FindingQuery has to be handed over through setFilter before the view is created.
 * onCreateView then builds a ControlAdapter2 from the form's first section, copies the query into
 * the controls with loadFilterValues, and registers this fragment as the change listener. Each
 * control change in onControlChanged writes into that same FindingQuery, sets the modified flag
 * and refreshes the menu so Save can appear. The audit type and sub type rules show or hide
 * dependent controls and null the query fields of the hidden ones, and Save passes the edited
 * query to the FilterCallback and pops the back stack.
 */
package app.audit.findings;

import app.audit.FindingQuery;
import app.controls.adapter.ControlAdapter2;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;

import java.util.ArrayList;
import java.util.Date;

public class AuditFindingFilterFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {

    private FindingQuery filter;//Domain filter model
    private FilterCallback callback;//Receives the filter when it is saved

    /**
     * Root view inflated in onCreateView; it is returned even when the fragment leaves at once
     * because no filter was set.
     */
    private View lnInform;
    /**
     * Holds the showDepartment setting read in onCreateView.
     */
    private String department;
    /**
     * Implemented by whoever opens this fragment; it is registered through setCallback and called
     * only from the Save menu action.
     */
    interface FilterCallback {
        //Receives the edited filter
        void onFilterChanged (FindingQuery filter);
    }

    /**
     * Clears each listed control's value and its list of choices, so a hidden control keeps no
     * stale selection. Ids with no matching control in the adapter are skipped, and the adapter is
     * notified by id right after the value is cleared.
     */
    private void resetControls(ArrayList<String> controls) {
        for (String itemToRemove:controls
        ){
            Control control = adapter.findControlById(itemToRemove);
            if (control!=null)
            {
                control.setValueId(null);
                adapter.notifyControlChangedById(control.getId());
                if (control.getValuesList()!=null) {
                    control.setValuesList(null);
                }
            }
        }
    }

    /**
     * Copies the FindingQuery into the form controls in a fixed order. The department control's
     * data source is narrowed first, then the date preset and explicit dates are set. The type
     * rules then run on the query's current ids before the id controls are filled, so a field the
     * rules null, for example every sub-type data id when the audit type is 1000, reaches its
     * control already cleared.
     */
    private void loadFilterValues() {

        Control control = adapter.findControlById("AUDIT_DEPARTMENT");
        long departmentType = 11;
        String deptType =
        ModuleSyncManager.getInstance()
                .getDepartmentType(control.getId(), departmentType);

        // Turns the comma-separated type list into a SQL-style IN clause: a deptType of "2,5"
        // becomes Type in('2','5'), and a single "2" becomes Type in('2').
        control.getSource().filter = "Type in('"+deptType.replace(",","','")+"')";
        control.getSource().distinct = true;

        String value = filter.getPresetCode();
        setControlValue("DATE_FILTER",value);

        // Explicit dates are only loaded for preset 1100
        if ("1100".equals(value)) {
            // A null start or end date is skipped, so that control keeps whatever value the form
            // gave it.
            Date dtStartDate = filter.getStartDate();
            if (dtStartDate!=null)
                setControlValue("DATE_FROM",AppUtils.longToString(dtStartDate.getTime()));
            Date dtEndDate = filter.getEndDate();
            if (dtEndDate!=null)
                setControlValue("DATE_TO",AppUtils.longToString(dtEndDate.getTime()));
        }
        // Both rule methods read the query rather than the controls, which is why they can run
        // before the AUDIT_TYPE and AUDIT_SUB_TYPE controls are filled below.
        applyAuditTypeRules();
        applySubTypeRules();
        // Every id is kept in the query as a Long and turned into text with longToString for its
        // control; only the program id in the last call is already a String.
        setControlValue("FINDING_STATUS", AppUtils.longToString(filter.getStatusId()));
        setControlValue("AUDIT_TYPE", AppUtils.longToString(filter.getAuditTypeId()));
        setControlValue("AUDIT_SUB_TYPE", AppUtils.longToString(filter.getSubTypeId()));
        setControlValue("PROGRAM_TYPE", AppUtils.longToString(filter.getProgramTypeId()));
        setControlValue("AUDIT_DEPARTMENT", AppUtils.longToString(filter.getSubTypeDataId()));
        setControlValue("AUDIT_EMPLOYEE", AppUtils.longToString(filter.getSubTypeDataIdC()));
        setControlValue("AUDIT_ASSET", AppUtils.longToString(filter.getSubTypeDataIdB()));
        setControlValue("AUDIT_CONTRACTOR", AppUtils.longToString(filter.getSubTypeDataIdD()));
        setControlValue("AUDIT_PROGRAM", filter != null ? filter.getAuditProgramEntityId(): null);
    }

    /**
     * Hides and shows the given controls, clears the hidden ones so they carry no value, and
     * rebuilds the visible list once at the end so it reflects both changes together.
     */
    private void applyControlGroups(ArrayList<String> hideControls, ArrayList<String> displayControls) {
        adapter.hideControls(hideControls);
        adapter.showControls(displayControls);
        resetControls(hideControls);
        adapter.rebuildVisibleControls();
    }
    /**
     * Sends a local broadcast with the update-toolbar action, carrying the Filter label as title
     * and a false bottom_bar flag; the context comes from AppContextHolder rather than from the
     * fragment.
     */
    private void updateTitleBar () {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", LabelManager.getInstance().getLabel("lblFilter", 11));
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.lnInform = inflater.inflate(LayoutIds.filterFragment, container, false);
        recyclerView = lnInform.findViewById(ResourceIds.recyclerView);
        // filter can be null here only when setFilter was never called, because setFilter turns
        // null into an empty query; the fragment then leaves without building the form.
        if (filter == null) {
            goBackStack();
            return this.lnInform;
        }
        // The form definition is read from the raw JSON resource on every view creation.
        String jsonString = GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.auditFindingFilterForm));

        FormHolder formHolder = GsonHelper.parseFormHolder(jsonString);

        adapter = new ControlAdapter2(getActivity(), inflater);

        // Only the controls of the form's first section are used.
        ArrayList<Control> controls1 = ControlTranslator.translateControls(formHolder.form.sections.get(0).controls, 11);
        adapter.setControls(controls1);

        adapter.setChangeListener3(this);

        department =
                ModuleSyncManager.getInstance()
                        .getSettingValue(
                                "showDepartment", 11L);

        // Values are loaded before the adapter is attached to the RecyclerView, so the first
        // layout already shows the query's values.
        loadFilterValues();
        recyclerView.setAdapter(adapter);
        initLayoutManager();
        recyclerView.setOnTouchListener(this);
        setHasOptionsMenu(true);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.filterBackground));
        updateTitleBar();
        // Retaining the instance keeps filter and callback across configuration changes; they are
        // only set through setFilter and setCallback and are never written to a Bundle.
        setRetainInstance(true);
        enableBackArrow = true;
        // Makes onPrepareOptionsMenu run again so the Save item's label and visibility match the
        // state after loading.
        invalidateOptionsMenu();
        return this.lnInform;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The query was changed in place by onControlChanged, so the callback gets the same object
        // given to setFilter, or the empty one setFilter made for null. With no callback nothing
        // is notified, yet the query object has still been changed.
        if (item.getItemId() == ResourceIds.actionSave) {
            if (callback != null)
                callback.onFilterChanged(filter);// Send model to the callback

            goBackStack();
            return true;
        }

        // Any other item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Relabels Save with the localized label, spanned over the whole text in the regular typeface,
     * and shows it only after a control change has set modified.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mnSave = menu.findItem(ResourceIds.actionSave);
        StyledTypefaceSpan span = new StyledTypefaceSpan("", this.regularType);
        String resultBeforeChange =
                LabelManager.getInstance()
                        .getLabel("lblSave", 9);
        SpannableString mSpannableStr = new SpannableString(resultBeforeChange);
        mSpannableStr.setSpan(span, 0, mSpannableStr.length(), 0);
        MenuItem mm = menu.findItem(ResourceIds.actionSave);
        mm.setTitle(mSpannableStr);

        if (mnSave != null) mnSave.setVisible(modified);
    }
    /**
     * Maps each control id to one FindingQuery field. Every case parses the new value, compares it
     * with the stored one, and writes and sets modified only when they differ, so setting a
     * control back to the value it already holds leaves modified as it was. Unknown ids are only
     * logged, and the menu is invalidated after every event so Save's visibility follows modified.
     */
    @Override
    public void onControlChanged(Control control) {

        String val = control.getValue();
        String id = control.getId();
        switch (id) {
            case "DATE_FILTER":
                if (!AppUtils.objectsEqual(filter.getPresetCode(), val)) {
                    filter.setPresetCode(val);
                    modified = true;
                }
                break;
            case "DATE_FROM":
                // The value is read as a millisecond string, the same form loadFilterValues
                // produces with longToString of getTime.
                Date dtStartDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(dtStartDate, filter.getStartDate())) {
                    filter.setStartDate(dtStartDate);
                    modified = true;
                }
                break;
            case "DATE_TO": {
                Date dtEndDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(dtEndDate, filter.getEndDate())) {
                    filter.setEndDate(dtEndDate);
                    modified = true;
                }
                break;
            }
            case "FINDING_STATUS":
                Long statusId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getStatusId(), statusId)) {
                    filter.setStatusId(statusId);
                    modified = true;
                }
                break;
            case "AUDIT_TYPE": {
                Long auditTypeId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getAuditTypeId(), auditTypeId)) {
                    filter.setAuditTypeId(auditTypeId);
                    // Only the site type shows the department control, which is refilled from the
                    // query since it may have been cleared while hidden; any other type, or none,
                    // hides it. This branch does not itself null subTypeDataId.
                    if (auditTypeId != null && auditTypeId.equals(AuditProgramEntity.TYPE_SITE)) {
                        ArrayList<String> positiveList = new ArrayList<>();
                        positiveList.add("AUDIT_DEPARTMENT");
                        adapter.showControls(positiveList);
                        setControlValue("AUDIT_DEPARTMENT",AppUtils.longToString(filter.getSubTypeDataId()));
                    }
                    else {
                        ArrayList<String> negList = new ArrayList<>();
                        negList.add("AUDIT_DEPARTMENT");
                        adapter.hideControls(negList);
                    }

                    // The program control is rewritten from the query before the type rules run,
                    // and those rules may then hide and clear the sub-type controls.
                    setControlValue("AUDIT_PROGRAM", filter.getAuditProgramEntityId());

                    applyAuditTypeRules();
                    modified = true;
                }
                break;
            }
            case "AUDIT_SUB_TYPE":
                Long subTypeId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getSubTypeId(),subTypeId)) {
                    filter.setSubTypeId(subTypeId);
                    setLongValue("AUDIT_SUB_TYPE",filter.getSubTypeId());
                    // Shows the single data control that fits the new sub type and nulls the
                    // others in the query; a change of audit type does not call this itself.
                    applySubTypeRules();
                    modified = true;
                }
                break;
            case "PROGRAM_TYPE":
                Long programTypeId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getProgramTypeId(),programTypeId)) {
                    filter.setProgramTypeId(programTypeId);
                    modified = true;
                }
                break;

            case "AUDIT_DEPARTMENT":
                Long departmentId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getSubTypeDataId(),departmentId)) {
                    filter.setSubTypeDataId(departmentId);
                    modified = true;
                }
                break;
            case "AUDIT_EMPLOYEE":
                Long employeeId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdC(),employeeId)) {
                    filter.setSubTypeDataIdC(employeeId);
                    modified = true;
                }
                break;
            case "AUDIT_ASSET":
                Long assetId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdB(),assetId)) {
                    filter.setSubTypeDataIdB(assetId);
                    modified = true;
                }
                break;
            case "AUDIT_CONTRACTOR":
                Long contractorId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getSubTypeDataIdD(),contractorId)) {
                    filter.setSubTypeDataIdD(contractorId);
                    modified = true;
                }
                break;
            case "AUDIT_PROGRAM":
                // The program id stays a String, so it is compared with equalsOrBothEmpty instead
                // of being parsed like the other ids.
                if (!AppUtils.equalsOrBothEmpty(filter.getAuditProgramEntityId(), val)) {
                    filter.setAuditProgramEntityId(val);
                    modified = true;
                }
                break;
            default:
                Log.v("AuditFindingFilterFragm","OnControlFired doesn't handle event");
                break;
        }
        invalidateOptionsMenu();
    }

    /**
     * Looks only at filter.getAuditTypeId and compares its decimal text with "1000", "1001" and
     * "1002". For 1000 the sub type and all four data controls are hidden and cleared and their
     * query fields nulled. For 1001 or 1002 only the sub-type control is shown, leaving the data
     * controls to applySubTypeRules. A null, zero, negative or any other id changes nothing, so
     * controls hidden earlier stay hidden.
     */
    public void applyAuditTypeRules(){

        // Type Rules //
        if (filter.getAuditTypeId()!= null && filter.getAuditTypeId() > 0 && AppUtils.objectsEqual(filter.getAuditTypeId().toString(), "1000")) {
            ArrayList<String> negList = new ArrayList<>();
            negList.add("AUDIT_SUB_TYPE");
            negList.add("AUDIT_DEPARTMENT");
            negList.add("AUDIT_ASSET");
            negList.add("AUDIT_EMPLOYEE");
            negList.add("AUDIT_CONTRACTOR");
            filter.setSubTypeDataIdB(null);
            filter.setSubTypeDataIdC(null);
            filter.setSubTypeDataId(null);
            filter.setSubTypeDataIdD(null);
            filter.setSubTypeId(null);
            adapter.hideControls(negList);
            resetControls(negList);
        } else if (filter.getAuditTypeId()!= null && filter.getAuditTypeId() > 0 && AppUtils.objectsEqual(filter.getAuditTypeId().toString(), "1001")) {
            ArrayList<String> list = new ArrayList<>();
            list.add("AUDIT_SUB_TYPE");
            adapter.showControls(list);
        } else if (filter.getAuditTypeId()!= null && filter.getAuditTypeId() > 0 && AppUtils.objectsEqual(filter.getAuditTypeId().toString(), "1002")) {
            ArrayList<String> list = new ArrayList<>();
            list.add("AUDIT_SUB_TYPE");
            adapter.showControls(list);
        }
    }

    /**
     * Each sub type from 1000 to 1003 shows exactly one data control (department, employee, asset,
     * contractor, in that order) and hides and clears the other three, nulling their query fields:
     * department is subTypeDataId, employee is C, asset is B, contractor is D. For 1002,
     * AUDIT_ASSET is shown, subTypeDataIdB is kept, and subTypeDataId, C and D become null. A
     * null, non-positive or other sub type leaves everything as it is.
     */
    public void applySubTypeRules()
    {
        if(filter.getSubTypeId() !=null && filter.getSubTypeId() > 0)
        {
            if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1000L)))
            {
                ArrayList<String> negList = new ArrayList<>();
                ArrayList<String> posList = new ArrayList<>();
                posList.add("AUDIT_DEPARTMENT");
                negList.add("AUDIT_ASSET");
                negList.add("AUDIT_EMPLOYEE");
                negList.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdB(null);
                filter.setSubTypeDataIdC(null);
                filter.setSubTypeDataIdD(null);
                applyControlGroups(negList,posList);
            }
            else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1001L)))
            {
                ArrayList<String> negList = new ArrayList<>();
                ArrayList<String> posList = new ArrayList<>();
                negList.add("AUDIT_DEPARTMENT");
                negList.add("AUDIT_ASSET");
                posList.add("AUDIT_EMPLOYEE");
                negList.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdB(null);
                filter.setSubTypeDataId(null);
                filter.setSubTypeDataIdD(null);
                applyControlGroups(negList,posList);
            }
            else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1002L)))
            {
                ArrayList<String> negList = new ArrayList<>();
                ArrayList<String> posList = new ArrayList<>();
                negList.add("AUDIT_DEPARTMENT");
                posList.add("AUDIT_ASSET");
                negList.add("AUDIT_EMPLOYEE");
                negList.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdC(null);
                filter.setSubTypeDataId(null);
                filter.setSubTypeDataIdD(null);
                applyControlGroups(negList,posList);
            }
            else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1003L)))
            {
                ArrayList<String> negList = new ArrayList<>();
                ArrayList<String> posList = new ArrayList<>();
                negList.add("AUDIT_DEPARTMENT");
                negList.add("AUDIT_ASSET");
                negList.add("AUDIT_EMPLOYEE");
                posList.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdC(null);
                filter.setSubTypeDataId(null);
                filter.setSubTypeDataIdB(null);
                applyControlGroups(negList,posList);
            }
        }
    }
    /**
     * Null becomes an empty FindingQuery; a non-null query is stored as given, not copied, and is
     * edited in place until Save passes it on.
     */
    public void setFilter(FindingQuery filter) {
        this.filter = filter != null ? filter : new FindingQuery();
    }
    /**
     * May be left unset, in which case Save only pops the back stack.
     */
    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

}
