/*
 * Edits a BBSObservationFilter through a form of controls parsed from a raw JSON resource, and
 * passes the edited filter to a FilterListener when Save is pressed. setFilter must be called
 * before the view is created; otherwise onCreateView just navigates back. populateControls copies
 * filter values into the controls, and onControlChanged copies each user change back into the
 * filter and sets modified, which makes the Save item visible. Receivers registered in onResume
 * repopulate the form when lookups update and open a MultiSelectFragment picker. onPause
 * unregisters them and stores the "bbs_detail_screen" marker, which the populate methods check
 * before reading picker results from MainActivity.
 */
package app.bbs.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.controls.adapter.ControlAdapter2;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import app.broadcast.LocalBroadcaster;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.modules.bbs.BBSObservationFilter;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MultiSelectFragment;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

public class BbsFilterFragment extends JsonFilterFragment {

    /**
     * The filter being edited; onControlChanged and the setSelected methods change it in place. It
     * stays null until setFilter is called.
     */
    private BBSObservationFilter filter;
    /**
     * May be null, in which case Save only navigates back and reports nothing.
     */
    private FilterListener listener;

    /**
     * Rebuilds the control values from the filter whenever lookup data is reported as updated, so
     * option lists reflect the new lookups.
     */
    private BroadcastReceiver lookupsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.lookupsupdated")){
                populateControls();
            }
        }
    };

    /**
     * Values last returned by the multi-select picker for each list control. In the populate
     * methods, a non-empty list here wins over the filter's own values, and setRetainInstance
     * keeps these fields across view recreation.
     */
    public ArrayList selectedWorkAreas = new ArrayList<>();
    public ArrayList selectedObservers = new ArrayList<>();
    public ArrayList selectedIndividuals = new ArrayList<>();
    public ArrayList selectedShifts = new ArrayList<>();

    // Opens the multi-select picker for a dropdown control
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                // The "Dropdown" extra names the requested action; only the value "Dropdown" opens
                // a picker, and other values do nothing.
                final String action = intent.getStringExtra("Dropdown");
                switch (action) {
                    case "Dropdown":
                        MultiSelectFragment multiSelectFragment = new MultiSelectFragment();
                        ArrayList items = intent.getParcelableArrayListExtra("GetOptions");
                        multiSelectFragment.enableBackArrow = true;
                        // The picker gets the requesting control's id, its options, the ids
                        // already selected and the hint as its title.
                        multiSelectFragment.listType = intent.getStringExtra("CONTROL_ID");
                        multiSelectFragment.filteredItems = items;
                        multiSelectFragment.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS");
                        multiSelectFragment.title = intent.getStringExtra("hint");
                        // Tablets open the picker in a container with a toolbar; phones use a
                        // plain replace. Both use the same tag.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(multiSelectFragment, "com.quarivo.app.multiselectpicker", true);
                        }else{
                            replaceFragment(multiSelectFragment, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }

    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.filterFragment, container, false);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);

        // Without a filter there is nothing to show, so it pops the back stack and returns the
        // bare inflated layout.
        if (filter == null) {
            goBackStack();
            return rootView;
        }

        // Only the first section of the parsed form is used; its controls go through
        // ControlTranslator for module 21 before the adapter gets them.
        FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.bbsFilterForm)));
        adapter = new ControlAdapter2(getActivity(), inflater);
        Long moduleId = 21L;//BBS ModuleID
        ArrayList<Control> controls = formHolder.form.sections.get(0).controls;
        controls = ControlTranslator.translateControls(controls, 21);
        adapter.setControls(controls);
        bindControlListener();

        // DEPARTMENT setup
        Control departmentControl = adapter.findControlById("DEPARTMENT");
        // The comma-separated department types become an SQL-style IN clause; for example, "A,B"
        // gives "Type in('A','B')". distinct is also set on the department source.
        String leadType = ModuleSyncManager.getInstance().getDepartmentType(departmentControl.getId(), moduleId);
        departmentControl.getSource().filter = "Type in('" +leadType.replace(",", "','") + "')";
        departmentControl.getSource().distinct = true;

        // Populate all selection fields
        populateControls();

        BBSManager.getInstance().applyShiftVisibility(adapter, null, "SHIFTS");

        recyclerView.setAdapter(adapter);
        initLayoutManager();
        recyclerView.setOnTouchListener(this);
        setHasOptionsMenu(true);
        updateTitleBar();
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(),ColorIds.filterBackground));
        // Retaining the instance keeps filter, listener and the selected lists when the activity
        // is recreated.
        setRetainInstance(true);
        invalidateOptionsMenu();
        enableBackArrow = true;
        return rootView;
    }

    @Override

    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so neither receiver runs
        // while the fragment is paused.
        LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(lookupsUpdatedReceiver);
        LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(multiSelectReceiver);
        // This marker is what populateControls and populateIndividuals check before trusting the
        // multi-select results held by MainActivity.
        ObjectCache.getInstance().put("bbs_detail_screen", "BBSFilterFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register lookups receiver
        LocalBroadcaster.getInstance(getActivity()).registerReceiver(lookupsUpdatedReceiver,
                new IntentFilter("com.quarivo.bbsentity.notification.lookupsupdated"));
        // Register multiselect receiver
        LocalBroadcaster.getInstance(getActivity()).registerReceiver(multiSelectReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Save title is styled with regularType over its whole length, and the item is shown
        // only after some control has changed the filter.
        StyledTypefaceSpan reg14Span = new StyledTypefaceSpan("", regularType);
        String title = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(
                reg14Span,
                0,
                spannableString.length(),
                0
        );
        menu.findItem(ResourceIds.actionSave).setTitle(spannableString);
        MenuItem item = menu.findItem(ResourceIds.actionSave);
        if (item != null) {
            item.setVisible(modified);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the filter is handed to the listener, its single-record flag is reset to 0. On
        // tablets the main pane is then hidden. The back stack is popped even when no listener is
        // set.
        if (item.getItemId() == ResourceIds.actionSave) {
            if (listener != null) {
                filter.setSingleRecordFlag(0L);
                listener.onFilterSaved(filter);
                if(checkifDeviceIsTablet()) {
                    ((MainActivity) getActivity()).setMainVisible(false);
                }
            }
            goBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each changed control onto its filter field. Scalar fields are compared first and mark
     * the form modified only on a real change, while list fields always mark it. The closing
     * invalidateOptionsMenu refreshes Save's visibility.
     */
    private void onControlChanged(Control control) {
        switch (control.getId()) {
            case "DATE_FILTER":
                if (!AppUtils.objectsEqual(filter.getPresetCode(), control.getValue())) {
                    filter.setPresetCode(control.getValue());
                    updateDateRangeVisibility(control.getValue());
                    modified = true;
                }
                break;
            case "DATE_FROM":
                // Date controls hold epoch milliseconds as text, which are parsed into a Date
                // before being compared with the filter.
                Date from = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(from, filter.getStartDate())) {
                    filter.setStartDate(from);
                    modified = true;
                }
                break;
            case "DATE_TO":
                Date to = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(to, filter.getEndDate())) {
                    filter.setEndDate(to);
                    modified = true;
                }
                break;
            // A status change clears the WORK_AREAS control's value list in place, sets its
            // source's active flag, then reapplies the filter's stored work area ids. Null or 0
            // gives active null, 1000 gives "YES" and any other value, for example 1001, gives
            // "NO".
            case "WORK_AREA_STATUS":
                Long workStatusParam = AppUtils.toLongOrNull(control.getValueId());
                filter.setWorkAreaStatus(workStatusParam);
                Control WorkAreaStatus = adapter.findControlById("WORK_AREAS");
                ArrayList<String> selectedAreas = WorkAreaStatus.getValuesList();
                selectedAreas.clear();
                if(workStatusParam == null || workStatusParam == 0) {
                    WorkAreaStatus.getSource().active = null;
                    setListValue("WORK_AREAS", filter.getWorkAreaIds());
                } else if(workStatusParam == 1000) {
                    WorkAreaStatus.getSource().active = "YES";
                    setListValue("WORK_AREAS", filter.getWorkAreaIds());
                } else {
                    WorkAreaStatus.getSource().active = "NO";
                    setListValue("WORK_AREAS", filter.getWorkAreaIds());
                }
                modified = true;
                break;
            case "WORK_AREAS":
                filter.setWorkAreaIds(control.getValuesList());
                modified = true;
                break;
            case "SHIFTS":
                filter.setShiftIds(control.getValuesList());
                modified = true;
                break;
            case "DEPARTMENT":
                Long departmentParam = AppUtils.toLongOrNull(control.getValueId());
                if (!AppUtils.objectsEqual(departmentParam, filter.getDepartmentId())) {
                    filter.setDepartmentId(departmentParam);
                    modified = true;
                }
                break;
            case "INDIVIDUALS_OBSERVED":
                filter.setIndividualObservers(control.getValuesList());
                modified = true;
                break;
            case "OBSERVER":
                filter.setObservers(control.getValuesList());
                modified = true;
                break;
            // Individuals visibility depends on the observation type, so it is recomputed only
            // when the type actually changes.
            case "OBSERVATION_TYPE":
                Long observationTypeParam = AppUtils.toLongOrNull(control.getValueId());
                if (!AppUtils.objectsEqual(observationTypeParam, filter.getObservationTypeId())) {
                    filter.setObservationTypeId(observationTypeParam);
                    modified = true;
                    updateIndividualsVisibility();
                }
                break;
        }
        invalidateOptionsMenu();
    }

    private void populateControls() {
        // Pushes the filter's state into the controls. Among the date presets, only code "1100"
        // restores explicit from and to dates, and each date is set only when it is non-null.
        String selectedOption = filter.getPresetCode();
        setStringValue("DATE_FILTER", selectedOption);

        if ("1100".equals(selectedOption)) {
            Date from = filter.getStartDate();
            if (from != null) setStringValue("DATE_FROM", AppUtils.longToString(from.getTime()));
            Date to = filter.getEndDate();
            if (to != null) setStringValue("DATE_TO", AppUtils.longToString(to.getTime()));
        }

        // When the observation type is forced, the ReportObservationTypeOptions setting picks the
        // value: "Group" gives 1001 and "Individual" gives 1000. Any other value, including the
        // default "All", keeps the filter's type. The control is disabled in every case.
        if(BBSManager.isObservationTypeFiltered()){
            Control individualObservedControl = adapter.findControlById("INDIVIDUALS_OBSERVED");
            String observationType = ModuleSyncManager.getInstance().getSettingOrDefault("ReportObservationTypeOptions", 21L, "All");

            if(observationType.equals("Group")){
                setLongValue("OBSERVATION_TYPE", 1001L);
                filter.setObservationTypeId(1001L);
            } else if (observationType.equals("Individual")){
                setLongValue("OBSERVATION_TYPE", 1000L);
                filter.setObservationTypeId(1000L);
            }
            Control observationControl = adapter.findControlById("OBSERVATION_TYPE");
            observationControl.setEnabled(false);
            adapter.rebuildVisibleControls();
            adapter.notifyControlChangedById("OBSERVATION_TYPE");

        }else
            setStringValue("OBSERVATION_TYPE", AppUtils.longToString(filter.getObservationTypeId()));

        // A null status shows 1000 in the control, though the filter's status stays null.
        // WORK_AREAS then gets active "YES" for null or 1000 and "NO" for 1001; any other status
        // leaves the flag as it was.
        setLongValue("WORK_AREA_STATUS", filter.getWorkAreaStatus());

        if(filter.getWorkAreaStatus() == null)
            setLongValue("WORK_AREA_STATUS", 1000L);

        if(filter.getWorkAreaStatus() == null || filter.getWorkAreaStatus() == 1000L) {
            Control WorkAreaStatus = adapter.findControlById("WORK_AREAS");
            WorkAreaStatus.getSource().active = "YES";
        }else if(filter.getWorkAreaStatus() == 1001L){
            Control WorkAreaStatus = adapter.findControlById("WORK_AREAS");
            WorkAreaStatus.getSource().active = "NO";
        }

        // Work areas come from the first source available: picker results, when the pause marker
        // exists and the last picker was for WORK_AREAS; otherwise the cached selectedWorkAreas if
        // non-empty; otherwise the filter's ids. Picker results are also written into the filter.
        if (ObjectCache.getInstance().contains("bbs_detail_screen")
                && ((MainActivity)getActivity()).getMultiSelectControlId() != null
                && ((MainActivity)getActivity()).getMultiSelectControlId().equals("WORK_AREAS")) {
            ArrayList<String> result = ((MainActivity)getActivity()).getMultiSelectValues();
            setListValue("WORK_AREAS", result);
            selectedWorkAreas = ((MainActivity)getActivity()).getMultiSelectValues();
            setSelectedWorkAreas(((MainActivity)getActivity()).getMultiSelectValues());
        }else{
            if(selectedWorkAreas.size() > 0){
                setListValue("WORK_AREAS", selectedWorkAreas);
            }else
                setListValue("WORK_AREAS", filter.getWorkAreaIds());
        }

        // Observer options are built from the names list, dropping repeats by id with a linear
        // scan; for example, ["A","B","A"] yields options A and B.
        ArrayList<String> namesWithStatus = BBSManager.getInstance().listAllNames();
        ArrayList<Option> options = new ArrayList<>();
        for (String nameWithStatus : namesWithStatus) {
            Option option = new Option();
            option.id = nameWithStatus;
            option.title = nameWithStatus;
            option.value = nameWithStatus;

            boolean exists = false;
            for (Option existingOption : options) {
                if (AppUtils.objectsEqual(existingOption.id, option.id)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                options.add(option);
            }
        }

        // Observers follow the same precedence as work areas: picker results for OBSERVER, then
        // the cached selection, then the filter's observers.
        if (ObjectCache.getInstance().contains("bbs_detail_screen")
                && ((MainActivity)getActivity()).getMultiSelectControlId() != null
                && ((MainActivity)getActivity()).getMultiSelectControlId().equals("OBSERVER")) {
            ArrayList<String> result = ((MainActivity)getActivity()).getMultiSelectValues();
            setOptionsWithValues("OBSERVER", options, result);
            selectedObservers = ((MainActivity)getActivity()).getMultiSelectValues();
            setSelectedObservers(((MainActivity)getActivity()).getMultiSelectValues());
        }else{
            if(selectedObservers.size() > 0){
                setOptionsWithValues("OBSERVER", options, selectedObservers);
            }else
                setOptionsWithValues("OBSERVER", options, filter.getObservers());
        }

        // Shifts follow the same precedence, with the picker results checked against the SHIFTS
        // id.
        if (ObjectCache.getInstance().contains("bbs_detail_screen")
                && ((MainActivity)getActivity()).getMultiSelectControlId() != null
                && ((MainActivity)getActivity()).getMultiSelectControlId().equals("SHIFTS")) {
            ArrayList<String> result = ((MainActivity)getActivity()).getMultiSelectValues();
            setListValue("SHIFTS", result);
            selectedShifts = ((MainActivity)getActivity()).getMultiSelectValues();
            setSelectedShifts(((MainActivity)getActivity()).getMultiSelectValues());
        }else{
            if(selectedShifts.size() > 0){
                setListValue("SHIFTS", selectedShifts);
            }else
                setListValue("SHIFTS", filter.getShiftIds());
        }

        // Visibility runs last so that it reads the observation type and department already
        // settled above.
        updateDepartmentVisibility();
        updateIndividualsVisibility();
    }

    private void bindControlListener() {
        // Every control edit in the adapter is routed to onControlChanged.
        adapter.setChangeListener3(this::onControlChanged);
    }

    private void updateDepartmentVisibility() {
        Control departmentControl = adapter.findControlById("DEPARTMENT");
        Long moduleId = 21L;//BBS ModuleID
        // The setting defaults to "Yes" when it is absent.
        String departmentSetting = ModuleSyncManager.getInstance()
                .getSettingOrDefault("IsObservationDepartmentEnableandMandatory", moduleId, "Yes");

        // The comparisons ignore case, so "na" also hides the control, while "No" or any unknown
        // value leaves it visible.
        boolean departmentVisible = departmentSetting.toLowerCase().equals("YES".toLowerCase());
        boolean shouldHide = false;

        // Only the NA setting hides the department
        if(!departmentVisible && !departmentSetting.toLowerCase().equals("NO".toLowerCase())
                && departmentSetting.toLowerCase().equals("NA".toLowerCase()))
            shouldHide = true;

        departmentControl.setHidden(shouldHide);
        // The department value is restored from the filter only when the control stays visible.
        if(!shouldHide)
            setStringValue("DEPARTMENT", AppUtils.longToString(filter.getDepartmentId()));

        adapter.rebuildVisibleControls();
    }

    /**
     * Two independent checks, one per observation type. For 1001, HideIndividualObserved "Yes"
     * hides the control and "No" shows it, compared case-sensitively. For 1000, it is hidden if
     * the boolean setting is true or the peer setting is "Yes" in any case, and shown otherwise.
     * Other type ids leave the hidden state unchanged. Options are always refreshed at the end.
     */
    private void updateIndividualsVisibility() {
        Control individualsObservedControl = adapter.findControlById("INDIVIDUALS_OBSERVED");
        Long moduleId = 21L;//BBS ModuleID
        String observed = ModuleSyncManager.getInstance().getSettingValue("HideIndividualObserved",  moduleId);
        String isPeerObservationHide = ModuleSyncManager.getInstance().getSettingValue("HideIndividualObservedPeerObservation",  moduleId);
        boolean hideObservedTypeMobile = ModuleSyncManager.getInstance()
                .getBooleanSetting("HideObservedTypePeerObservation", moduleId, false);

        if(AppUtils.objectsEqual(filter.getObservationTypeId(), 1001L) && AppUtils.objectsEqual("Yes", observed)){
            individualsObservedControl.setHidden(true);
            populateIndividuals();
        }
        else if(AppUtils.objectsEqual(filter.getObservationTypeId(), 1001L) && AppUtils.objectsEqual("No", observed)){
            individualsObservedControl.setHidden(false);
        }
        if(AppUtils.objectsEqual(filter.getObservationTypeId(), 1000L) && (hideObservedTypeMobile || isPeerObservationHide.equalsIgnoreCase("Yes"))){
            individualsObservedControl.setHidden(true);
        } else if (AppUtils.objectsEqual(filter.getObservationTypeId(), 1000L) && (!hideObservedTypeMobile || isPeerObservationHide.equalsIgnoreCase("No"))) {
            individualsObservedControl.setHidden(false);
        }

        populateIndividuals();
        adapter.rebuildVisibleControls();
    }

    private void populateIndividuals() {
        // Builds the individual options from the observed names, deduplicated by id just like the
        // observers, then picks the selected values with the usual picker, cache, filter
        // precedence.
        ArrayList<String> namesWithDepartment = BBSManager.getInstance().listObservedNames();

        ArrayList<Option> options = new ArrayList<>();
        for (String nameWithDept : namesWithDepartment) {
            Option option = new Option();
            option.id = nameWithDept;
            option.title = nameWithDept;
            option.value = nameWithDept;

            boolean exists = false;
            for (Option existingOption : options) {
                if (AppUtils.objectsEqual(existingOption.id, option.id)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                options.add(option);
            }
        }

        // Check cache for MultiSelect results
        if (ObjectCache.getInstance().contains("bbs_detail_screen")
                && ((MainActivity)getActivity()).getMultiSelectControlId() != null
                && ((MainActivity)getActivity()).getMultiSelectControlId().equals("INDIVIDUALS_OBSERVED")) {
            // User just came back from multiselect
            ArrayList<String> result = ((MainActivity)getActivity()).getMultiSelectValues();
            setOptionsWithValues("INDIVIDUALS_OBSERVED", options, result);
            selectedIndividuals = ((MainActivity)getActivity()).getMultiSelectValues();
            setSelectedIndividuals(((MainActivity)getActivity()).getMultiSelectValues());
        }else{
            if(selectedIndividuals.size() > 0){
                setOptionsWithValues("INDIVIDUALS_OBSERVED", options, selectedIndividuals);
            }else
                setOptionsWithValues("INDIVIDUALS_OBSERVED", options, filter.getIndividualObservers());
        }

    }

    private void updateTitleBar() {
        // The title is sent as a local broadcast through the application context, using the
        // lblBBSFilter label for module 21 and with the bottom bar turned off.
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", LabelManager.getInstance().getLabel("lblBBSFilter", Integer.valueOf(21)));
        intent.putExtra("bottom_bar", false);
        LocalBroadcaster.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    public void setFilter(BBSObservationFilter filter) {
        // A null argument becomes an empty filter, so any call to setFilter lets onCreateView
        // build the form.
        this.filter = (filter == null) ? new BBSObservationFilter() : filter;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the edited filter when Save is pressed.
     */
    interface FilterListener {
        void onFilterSaved(BBSObservationFilter filter);
    }

    /**
     * Each element is converted with String.valueOf. A null list stores an empty list, and
     * modified is always set.
     */
    public void setSelectedIndividuals(ArrayList list){
        ArrayList<String> selectedNames = new ArrayList<>();
        if(list != null)
        for(int index = 0; index < list.size(); index++){
            selectedNames.add(String.valueOf(list.get(index)));
        }
        filter.setIndividualObservers(selectedNames);
        modified = true;
    }

    /**
     * Each element is cast to String, so non-String elements throw ClassCastException; a null list
     * stores an empty list.
     */
    public void setSelectedObservers(ArrayList list){
        ArrayList<String> selectedObservers = new ArrayList<>();
        if(list != null)
            for(int index = 0; index < list.size(); index++){
                selectedObservers.add((String) list.get(index));
            }
        filter.setObservers(selectedObservers);
        modified = true;
    }

    /**
     * Each element must be a String that parses as a long and is normalised through Long, so "007"
     * is stored as "7". Non-numeric text throws NumberFormatException.
     */
    public void setSelectedShifts(ArrayList list){
        ArrayList<String> shifts = new ArrayList<>();
        if(list != null)
            for(int index = 0; index < list.size(); index++){
                shifts.add(String.valueOf(Long.valueOf((String) list.get(index))));
            }
        filter.setShiftIds(shifts);
        modified = true;
    }

    /**
     * Same conversion as shifts: "0042" becomes "42", and a null list stores an empty list of work
     * area ids.
     */
    public void setSelectedWorkAreas(ArrayList list) {
        ArrayList<String> workAreas = new ArrayList<>();
        if(list != null)
            for(int index = 0; index < list.size(); index++){
                workAreas.add(String.valueOf(Long.valueOf((String) list.get(index))));
            }
        filter.setWorkAreaIds(workAreas);
        modified = true;
    }

}
