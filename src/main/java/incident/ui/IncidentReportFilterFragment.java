/*
 * Lets the user edit an incident search filter through a form described by JSON, then hands the
 * result to a listener. onViewCreated loads and translates the form, seeds each control from the
 * filter, from a multi-select result held by the host activity, or from a remembered selection,
 * and sets which sub-type controls are visible. Each edit goes through onControlChanged, which
 * copies the value into the filter and raises the inherited modified flag that decides whether the
 * save item is shown. Saving checks the required visible fields, puts the custom date range in
 * order, stamps fixed flags, calls the listener and navigates back. setFilter must run before the
 * view is created, because onViewCreated navigates straight back when no filter is set.
 */
package incident.ui;

import app.res2.RawIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.filter.FilterFragment;
import app.incident2.IncidentDataManager;
import app.incident2.IncidentSearchFilter;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import app.res2.ColorIds;
import app.res2.ResourceIds;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class IncidentReportFilterFragment extends JsonFormFragment {

    /**
     * The single filter object that every edit writes into and that the listener receives on save.
     * setFilter replaces a null argument with a new filter.
     */
    private IncidentSearchFilter filter;
    /**
     * When this is null, the save item skips validation and the listener call and only navigates
     * back.
     */
    private OnFilterApplyListener listener;
    /**
     * These three lists hold the last values picked for a multi-select control. In
     * populateFilterControls a non-empty list takes precedence over the ids stored in the filter.
     */
    public ArrayList incidentTypeSelection = new ArrayList<>();
    public ArrayList departmentSelection = new ArrayList<>();
    public ArrayList shiftSelection = new ArrayList<>();
    /**
     * Read once per view creation. updateSubTypeVisibility uses it to decide whether
     * INCIDENT_SUB_TYPE may be shown for incident type 1008.
     */
    private boolean subincidentEnabled;
    private IncidentDataManager employeeStore;


    /**
     * Acts only when the id is in hiddenIds, so a control that stays visible keeps its selection.
     * Assumes the form contains a control with that id.
     */
    private void clearSelectedValueId(ArrayList hiddenIds, String id) {
        if (hiddenIds.contains(id)) {
            Control c = adapter.findControl(id);
            if (c.getValueId() != null) {
                c.setValueId(null);
            }
        }
    }

    /**
     * Returns true only when every control that is both required and visible has either a
     * non-empty value id or a non-empty values list. The loop does not stop at the first failure:
     * it flags every empty control and scrolls to each in turn, so the last failing control in
     * list order is the one left on screen.
     */
    private boolean validateRequiredFields() {
        LabelManager.getInstance();
        DateFormat.getDateInstance(DateFormat.SHORT);
        boolean valid = true;

        ArrayList<Control> controls = adapter.getControlsList();
        for (Control c : controls) {
            // Hidden controls are skipped, so a required control blocks saving only while it is
            // shown.
            if (c.getRequired() && !c.getHidden()) {

                if ((c.getValueId() == null || c.getValueId().length() == 0) &&
                        (c.getValuesList() == null || c.getValuesList().size() == 0)) {
                    String id = c.getId();
                    Log.v("IncidentReportFilterFra", "Required" + id);
                    // The error text goes into the adapter's error map under the control id.
                    // notifyControlChanged redraws that row and returns its position, which is
                    // used for the scroll.
                    adapter.errors.put(id, requiredMessage);
                    int pos = adapter.notifyControlChanged(id);
                    recyclerView.scrollToPosition(pos);
                    valid = false;
                }
            }
        }


        return valid;
    }

    private void loadSubincidentFlag() {
        // updateSubTypeVisibility reads this flag, so it must be loaded before
        // populateFilterControls runs.
        subincidentEnabled =
                ModuleSyncManager.getInstance().getBooleanSetting("NMSubincidenttypeYN", 15L, true);
    }

    private void initEmployeeStore() {
        employeeStore = IncidentDataManager.getInstance();
    }

    /**
     * Hides the employee name control whenever the data store reports personnel data privacy. It
     * uses employeeStore, so initEmployeeStore must run first.
     */
    private void updateEmployeeNameVisibility() {
        Control employeeControl = adapter.findControl("EMPLOYEE_NAME");
        if (employeeControl != null) {
            employeeControl.setHidden(employeeStore.isPersonnelDataPrivacy());
            // Rebuilds the adapter rows so the new hidden state takes effect.
            adapter.rebuildItems();
        }

    }


    /**
     * Pushes the filter's current values into the form. It first restricts the department source,
     * then fills the values, then marks both date controls required, and finally applies sub-type
     * visibility.
     */
    private void populateFilterControls() {

        Control deptCtl = adapter.findControl("DEPARTMENT");
        String sql = ModuleSyncManager.getInstance().getDepartmentType(deptCtl.getId(), 15L);
        // Turns the comma-separated type list into an SQL IN list. For example, "A,B" becomes
        // "A','B", which gives the filter Type in('A','B').
        String sql6 = sql.replace(",", "','");
        deptCtl.getSource().filter = ("Type in('" + sql6 + "')");
        // With distinct set, the department source is asked for distinct rows.
        deptCtl.getSource().distinct = true;


        ArrayList showIds = new ArrayList();
        ArrayList hideIds = new ArrayList();
        String presetCode = filter.getPresetCode();
        // DATE_FILTER always gets the preset code. The two date controls are seeded only for the
        // custom preset, and only with dates that are not null.
        updateStringControl("DATE_FILTER", presetCode);
        // "1100" is the custom date range preset
        if ("1100".equals(presetCode)) {
            Date startDate = filter.getStartDate();
            if (startDate != null) {
                updateStringControl(
                         "DATE_FROM",
                        AppUtils.longToString(startDate.getTime())
                );
            }
            Date endDate = filter.getEndDate();
            if (endDate != null) {
                updateStringControl(
                         "DATE_TO",
                        AppUtils.longToString(endDate.getTime())
                );
            }
        }
        updateStringControl(
                 "INCIDENT_TITLE",
                filter.getTitle()
        );
        // INCIDENT_TYPE takes its value from one of three places, in this order. First is the host
        // activity's multi-select result, but only when the cache key stored in onPause is present
        // and the activity names this control. Next is the remembered selection, and last is the
        // filter's own ids.
        if (ObjectCache.getInstance().contains("bbs_detail_screen") &&
                ((MainActivity) getActivity()).getMultiSelectControlId() != null && ((MainActivity) getActivity()).getMultiSelectControlId().equals("INCIDENT_TYPE")) {
            updateListControl("INCIDENT_TYPE", ((MainActivity) getActivity()).getMultiSelectValues());
            incidentTypeSelection = ((MainActivity) getActivity()).getMultiSelectValues();
            // Besides filling the control, this stores the picked ids in the filter in normalised
            // form and marks the form as modified.
            setIncidentTypeIds(((MainActivity) getActivity()).getMultiSelectValues());
        } else if (incidentTypeSelection.size() > 0) {
            updateListControl("INCIDENT_TYPE", incidentTypeSelection);
        } else {
            ArrayList incidentTypeIds = filter.getIncidentTypeIds();
            // The control is given a copy of the filter's list, not the same list object.
            updateListControl("INCIDENT_TYPE", new ArrayList(incidentTypeIds));
        }
        updateStringControl(
                 "EMPLOYEE_NAME",
                filter.getEmployeeName()
        );
        // SHIFT follows the same three-step order as INCIDENT_TYPE, reading the host activity's
        // result when it was picked for SHIFT.
        if (ObjectCache.getInstance().contains("bbs_detail_screen") &&
                ((MainActivity) getActivity()).getMultiSelectControlId() != null && ((MainActivity) getActivity()).getMultiSelectControlId().equals("SHIFT")) {
            updateListControl("SHIFT", ((MainActivity) getActivity()).getMultiSelectValues());
            shiftSelection = ((MainActivity) getActivity()).getMultiSelectValues();
            setShiftIds(((MainActivity) getActivity()).getMultiSelectValues());
        } else if (shiftSelection.size() > 0) {
            updateListControl("SHIFT", shiftSelection);
        } else {
            ArrayList shiftIds = filter.getWorkShiftIds();
            updateListControl("SHIFT", shiftIds);
        }

        // DEPARTMENT follows the same order and, in the first branch, also writes the normalised
        // ids into the filter.
        if (ObjectCache.getInstance().contains("bbs_detail_screen") &&
                ((MainActivity) getActivity()).getMultiSelectControlId() != null && ((MainActivity) getActivity()).getMultiSelectControlId().equals("DEPARTMENT")) {
            updateListControl("DEPARTMENT", ((MainActivity) getActivity()).getMultiSelectValues());
            departmentSelection = ((MainActivity) getActivity()).getMultiSelectValues();

            setDepartmentIds(((MainActivity) getActivity()).getMultiSelectValues());
        } else if (departmentSelection.size() > 0) {
            updateListControl("DEPARTMENT", departmentSelection);
        } else {
            ArrayList departmentIds = filter.getDepartmentIds();
            updateListControl("DEPARTMENT", departmentIds);
        }
        updateStringControl(
                 "CREATED_BY_NAME",
                filter.getKeyword()
        );
        // The four sub-type controls are seeded from the filter's ids. updateSubTypeVisibility
        // then hides the ones that do not apply and clears their values.
        updateLongControl(
                 "INCIDENT_SUB_TYPE",
                filter.getNearMissId()
        );
        updateLongControl(
                 "CLASSIFICATION_OF_CASE",
                filter.getInjuryId()
        );
        updateLongControl(
                 "PD_INCIDENT_SUB_TYPE",
                filter.getPropertyId()
        );
        updateLongControl(
                 "ENV_INCIDENT_SUB_TYPE",
                filter.getEnvironmentId()
        );
        Control fromCtrl = adapter.findControl("DATE_FROM");
        // Both dates are always marked required. Because validation skips hidden controls, they
        // block saving only while they are shown.
        fromCtrl.setRequired(true);

        Control toCtrl = adapter.findControl("DATE_TO");
        toCtrl.setRequired(true);

        updateSubTypeVisibility();
        adapter.showControls(showIds);
        adapter.hideControls(hideIds);
        // One full refresh runs after every value and visibility change has been applied.
        adapter.notifyDataSetChanged();
    }

    // Sub type controls are only shown when exactly one matching incident type is selected
    private void updateSubTypeVisibility() {
        // Example: with the single type "1013", only CLASSIFICATION_OF_CASE is shown, and the
        // near-miss, property and environment ids are cleared. An empty list falls to the final
        // else and hides all four, and so does any list holding more than one id.
        ArrayList showIds = new ArrayList();
        ArrayList hideIds = new ArrayList();
        ArrayList selectedTypes = filter.getIncidentTypeIds();

        if (selectedTypes.size() > 1) {
            hideIds.add("INCIDENT_SUB_TYPE");
            hideIds.add("CLASSIFICATION_OF_CASE");
            hideIds.add("PD_INCIDENT_SUB_TYPE");
            hideIds.add("ENV_INCIDENT_SUB_TYPE");
        } else {
            // The first matching id in the order 1008, 1013, 1017, 1016 decides the branch. With
            // at most one id selected, only one branch can match.
            if (selectedTypes.contains("1008")) {

                hideIds.add("CLASSIFICATION_OF_CASE");
                hideIds.add("PD_INCIDENT_SUB_TYPE");
                hideIds.add("ENV_INCIDENT_SUB_TYPE");
                // For type 1008, INCIDENT_SUB_TYPE is shown only when the setting loaded into
                // subincidentEnabled is true. Otherwise all four sub-type controls end up hidden.
                if (subincidentEnabled) {
                    showIds.add("INCIDENT_SUB_TYPE");
                } else {
                    hideIds.add("INCIDENT_SUB_TYPE");
                }
            } else if (selectedTypes.contains("1013")) {

                hideIds.add("INCIDENT_SUB_TYPE");
                hideIds.add("PD_INCIDENT_SUB_TYPE");
                hideIds.add("ENV_INCIDENT_SUB_TYPE");
                showIds.add("CLASSIFICATION_OF_CASE");
            } else if (selectedTypes.contains("1017")) {
                hideIds.add("INCIDENT_SUB_TYPE");
                hideIds.add("CLASSIFICATION_OF_CASE");
                hideIds.add("ENV_INCIDENT_SUB_TYPE");
                showIds.add("PD_INCIDENT_SUB_TYPE");
            } else if (selectedTypes.contains("1016")) {
                hideIds.add("INCIDENT_SUB_TYPE");
                hideIds.add("CLASSIFICATION_OF_CASE");
                hideIds.add("PD_INCIDENT_SUB_TYPE");
                showIds.add("ENV_INCIDENT_SUB_TYPE");
            } else {
                hideIds.add("INCIDENT_SUB_TYPE");
                hideIds.add("CLASSIFICATION_OF_CASE");
                hideIds.add("PD_INCIDENT_SUB_TYPE");
                hideIds.add("ENV_INCIDENT_SUB_TYPE");
            }
        }

        // Each hidden sub-type loses both its filter id and its control value id. This way the
        // filter never carries a criterion the user cannot see, and showing the control again
        // starts with no value.
        clearSelectedValueId(hideIds, "INCIDENT_SUB_TYPE");
        if (hideIds.contains("INCIDENT_SUB_TYPE")) {
            filter.setNearMissId(null);
        }
        if (hideIds.contains("CLASSIFICATION_OF_CASE")) {
            filter.setInjuryId(null);
        }
        if (hideIds.contains("PD_INCIDENT_SUB_TYPE")) {
            filter.setPropertyId(null);
        }
        if (hideIds.contains("ENV_INCIDENT_SUB_TYPE")) {
            filter.setEnvironmentId(null);
        }

        clearSelectedValueId(hideIds, "CLASSIFICATION_OF_CASE");

        clearSelectedValueId(hideIds, "PD_INCIDENT_SUB_TYPE");

        clearSelectedValueId(hideIds, "ENV_INCIDENT_SUB_TYPE");

        // Only the ids collected above are passed on; the caller decides when the whole list is
        // refreshed.
        adapter.showControls(showIds);
        adapter.hideControls(hideIds);


    }

    private void updateTitleBar() {

        // Sends a local broadcast carrying the translated filter title and a false bottom_bar
        // extra. Whatever receives that action applies them to the toolbar.
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        LabelManager labelManager = LabelManager.getInstance();
        String title = labelManager.getLabel("lblIncidentListFilter", Integer.valueOf(15));
        intent.putExtra("key_title", title);
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Compares the two lists as multisets by sorting copies, so the callers' lists keep their
     * order. ["2","1"] and ["1","2"] compare as equal, but ["1","1"] and ["1","2"] do not. The
     * elements must be mutually Comparable, or Collections.sort throws ClassCastException.
     */
    public boolean listsEqualIgnoringOrder(ArrayList l1, ArrayList l2) {
        if (l1 == null && l2 == null)
            return true;
        // Because of short-circuit evaluation, size() is reached only when both lists are
        // non-null.
        if ((l1 == null && l2 != null) || (l1 != null && l2 == null) || (l1.size() != l2.size())) {
            return false;
        }
        ArrayList copy1 = new ArrayList(l1);
        ArrayList copy2 = new ArrayList(l2);
        Collections.sort(copy1);
        Collections.sort(copy2);
        return copy1.equals(copy2);

    }


    @Override
    public void onControlChanged(Control control) {
        String val = control.getValue();
        String id = control.getId();
        switch (id) {
            case "DATE_FROM":
                try {
                    // The value id holds epoch milliseconds as a decimal string. A null or
                    // non-numeric id makes parseLong throw NumberFormatException, which is caught.
                    long ms = Long.parseLong(control.getValueId());
                    Date date = new Date(ms);
                    if (!AppUtils.objectsEqual(date, filter.getStartDate())) {
                        filter.setStartDate(date);
                        super.modified = true;
                    }
                } catch (NumberFormatException ex) {
                    // an unparsable date leaves the filter unchanged
                }
                break;

            case "DATE_TO":
                try {
                    long ms = Long.parseLong(control.getValueId());
                    Date date = new Date(ms);
                    if (!AppUtils.objectsEqual(date, filter.getEndDate())) {
                        filter.setEndDate(date);
                        super.modified = true;
                    }
                } catch (NumberFormatException ex) {
                    // an unparsable date leaves the filter unchanged
                }
                break;

            case "PD_INCIDENT_SUB_TYPE":
                // The control's value text is turned into a Long with AppUtils.toLongOrNull and
                // compared with the stored id before anything is written. The other sub-type cases
                // work the same way.
                Long propertyId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getPropertyId(), propertyId)) {
                    filter.setPropertyId(propertyId);
                    super.modified = true;
                }
                break;

            case "INCIDENT_SUB_TYPE":
                Long nearMissId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getNearMissId(), nearMissId)) {
                    filter.setNearMissId(nearMissId);
                    super.modified = true;
                }
                break;

            case "ENV_INCIDENT_SUB_TYPE":
                Long environmentId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getEnvironmentId(), environmentId)) {
                    filter.setEnvironmentId(environmentId);
                    super.modified = true;
                }
                break;

            case "CLASSIFICATION_OF_CASE":
                Long injuryId = AppUtils.toLongOrNull(val);
                if (!AppUtils.objectsEqual(filter.getInjuryId(), injuryId)) {
                    filter.setInjuryId(injuryId);
                    super.modified = true;
                }
                break;

            case "DATE_FILTER":
                // Only the preset code is stored here. DATE_FROM and DATE_TO keep their own values
                // in the filter whatever preset is chosen.
                if (!AppUtils.objectsEqual(filter.getPresetCode(), val)) {
                    filter.setPresetCode(val);
                    super.modified = true;
                }
                break;

            case "INCIDENT_TITLE":
                if (!AppUtils.equalsOrBothEmpty(filter.getTitle(), val)) {
                    filter.setTitle(val);
                    super.modified = true;
                }
                break;

            case "EMPLOYEE_NAME":
                // This case stores the control's value id, not its displayed value, in the
                // employee name field.
                String employeeId = control.getValueId();
                if (!AppUtils.equalsOrBothEmpty(filter.getEmployeeName(), employeeId)) {
                    filter.setEmployeeName(employeeId);
                    super.modified = true;
                }
                break;

            case "CREATED_BY_NAME":
                // The keyword is written every time, but modified depends only on the resolved
                // creator id. Editing the text so that it resolves to the same id leaves the save
                // item as it was.
                filter.setKeyword(val);
                Long createdById = IncidentDataManager.getInstance().getIdFromDescription(val);
                if (!AppUtils.objectsEqual(filter.getCreatedBy(), createdById)) {
                    filter.setCreatedBy(createdById);
                    super.modified = true;
                }
                break;

            case "DEPARTMENT":
                // The control's list is stored as given, without the number normalisation that
                // setDepartmentIds applies, and the form is always marked modified.
                ArrayList<String> departments = control.getValuesList();
                filter.setDepartmentIds(departments);
                super.modified = true;
                break;

            case "INCIDENT_TYPE":
                // A null selection counts as empty. A copy is stored so that later changes to the
                // control's list do not reach the filter, and visibility is recomputed only when
                // the set of ids really changed.
                ArrayList selectedTypes = control.getValuesList();
                if (selectedTypes == null) {
                    selectedTypes = new ArrayList<>(0);
                }
                if (!listsEqualIgnoringOrder(filter.getIncidentTypeIds(), selectedTypes)) {
                    filter.setIncidentTypeIds(new ArrayList<>(selectedTypes));
                    super.modified = true;
                    updateSubTypeVisibility();
                }
                break;

            case "SHIFT":
                ArrayList<String> shifts = control.getValuesList();
                filter.setWorkShiftIds(shifts);
                super.modified = true;
                break;

            default:
                Log.v("IncidentReportFilterFra", "OnControlFired doesn't handle event");
                break;
        }
        // This runs for every control id, including ones that are not handled above.
        invalidateOptionsMenu();

    }


    /**
     * Must be called before onViewCreated, which leaves the screen when no filter is set.
     */
    public void setFilter(IncidentSearchFilter filter) {
        if (filter == null) {
            filter = new IncidentSearchFilter();
        }
        this.filter = filter;
    }

    /**
     * Each id is parsed as a Long and written back as a string. For example, "007" becomes "7". A
     * non-numeric id throws NumberFormatException, a null list stores an empty list, and the form
     * is always marked modified.
     */
    public void setDepartmentIds(ArrayList ids) {
        ArrayList idsList = new ArrayList();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                idsList.add(String.valueOf(Long.valueOf((String) ids.get(i))));
            }
        }
        filter.setDepartmentIds(idsList);
        super.modified = true;
    }


    /**
     * Implemented by the screen that opened the filter; it is called once per successful save with
     * the edited filter.
     */
    interface OnFilterApplyListener {
        void onFilterApplied(IncidentSearchFilter filter);
    }

    public void setOnFilterApplyListener(OnFilterApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Normalises incident type ids in the same way as setDepartmentIds.
     */
    public void setIncidentTypeIds(ArrayList ids) {
        ArrayList idsList = new ArrayList();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                idsList.add(String.valueOf(Long.valueOf((String) ids.get(i))));
            }
        }
        filter.setIncidentTypeIds(idsList);
        super.modified = true;

    }

    /**
     * Normalises shift ids in the same way as setDepartmentIds.
     */
    public void setShiftIds(ArrayList s) {

        ArrayList shiftList = new ArrayList();
        if (s != null) {
            for (int i = 0; i < s.size(); i++) {
                shiftList.add(String.valueOf(Long.valueOf((String) s.get(i))));
            }
        }
        filter.setWorkShiftIds(shiftList);
        super.modified = true;

    }

    /**
     * Registered only between onResume and onPause. For the multi-select action, an extra equal to
     * "Dropdown" opens a picker fragment built from the intent's options, control id, already
     * selected ids and hint title.
     */
    private final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                String action = intent.getStringExtra("Dropdown");
                ArrayList options = new ArrayList();
                switch (action) {
                    case "Dropdown":
                        FilterFragment basePickerFragment = new FilterFragment();

                        options = intent.getParcelableArrayListExtra("GetOptions");
                        basePickerFragment.enableBackArrow = true;
                        basePickerFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        basePickerFragment.setAllItems(options);
                        basePickerFragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        basePickerFragment.setScreenTitle(intent.getStringExtra("hint"));

                        // Tablets use the variant that also sets up the toolbar, while phones use
                        // a plain replace. Both use the same back-stack tag.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(basePickerFragment, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            replaceFragment(basePickerFragment, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.actionSave) {
            if (listener != null) {
                // If validation fails, the method returns false and the screen stays open showing
                // the flagged errors.
                boolean valid = validateRequiredFields();
                if (!valid) {
                    return false;
                }

                String presetCode = filter.getPresetCode();
                // For the custom preset, if the start date is later than the end date, the two are
                // exchanged so the listener always receives start no later than end.
                if ("1100".equals(presetCode)) {
                    // swap the range when the end date lies before the start date
                    if (filter.getEndDate().before(filter.getStartDate())) {
                        Date temp = filter.getEndDate();
                        filter.setEndDate(filter.getStartDate());
                        filter.setStartDate(temp);
                    }
                }
                if (filter != null) {
                    // Every saved filter gets singleRecord 0 and canView 1, and confidential set
                    // to 1 or 0 from the confidential-incident setting.
                    filter.setSingleRecord(0L);
                    filter.setCanView(1L);
                    boolean enableConfidentialIncident = ModuleSyncManager.getInstance().getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);
                    filter.setConfidential(enableConfidentialIncident ? 1L : 0L);
                }
                listener.onFilterApplied(filter);
                // On tablets the host activity's flow flag is set after the listener has run.
                if (checkifDeviceIsTablet()) {
                    ((MainActivity) getActivity()).setImsFlowActive(true);
                }
            }
            // Navigation back also happens when no listener is set.
            navigateBack(null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The save title is drawn in the fragment's regular typeface. The save item is visible
        // only after an edit has set modified.
        StyledTypefaceSpan spantitle = new StyledTypefaceSpan("", super.regularType);
        String btnTitle = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString s = new SpannableString(btnTitle);
        s.setSpan(spantitle, 0, s.length(), 0);
        MenuItem item;
        item = menu.findItem(ResourceIds.actionSave);
        item.setTitle(s);

        item = menu.findItem(ResourceIds.actionSave);

        if (item != null) {
            item.setVisible(super.modified);
        }

    }

    @Override
    public void onPause() {
        // Unregistering here matches the registration in onResume. The cache key lets
        // populateFilterControls pick up the host activity's multi-select result when the view is
        // built again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filterReceiver);
        ObjectCache.getInstance().put("bbs_detail_screen", "IncidentReportFilterFra");

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filterReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a filter there is nothing to edit, so the screen closes right away.
        if (filter == null) {
            navigateBack(null);
            return;
        }
        // The form layout comes from a raw JSON resource and is parsed into sections, which are
        // translated before any control is looked up.
        String formJson = GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.incidentFilterForm));
        FormHolder formHolder = GsonHelper.parseFormHolder(formJson);

        adapter.setSections(formHolder.form.sections);
        ControlTranslator.translateSections(adapter.getSections(), 15);

        // If the form has the classification control, its title is replaced with the
        // lblMostSevereCase label.
        Control controlClassification = adapter.findControl("CLASSIFICATION_OF_CASE");
        if (controlClassification != null) {
            controlClassification.setTranslatedTitle(LabelManager.getInstance().getLabel("lblMostSevereCase", 15));
        }

        // The order matters: the store must exist before the privacy check, and the flag must be
        // loaded before populateFilterControls applies sub-type visibility.
        initEmployeeStore();
        loadSubincidentFlag();
        populateFilterControls();
        updateEmployeeNameVisibility();


        // After the background color, the fragment enables its options menu, sets the toolbar
        // title and invalidates the menu so the save item starts hidden until an edit is made.
        int backgroundColor = ContextCompat.getColor(getActivity(), ColorIds.listBackground);
        recyclerView.setBackgroundColor(backgroundColor);
        setHasOptionsMenu(true);
        updateTitleBar();
        invalidateOptionsMenu();
        enableBackArrow = true;

    }

}
