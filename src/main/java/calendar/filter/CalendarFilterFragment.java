/*
 * Builds a filter form from a raw JSON resource, shows it in a RecyclerView through
 * ControlAdapter2, and keeps an ActionItemFilter in step with every control edit. The host must
 * call setFilter, and usually setFilterListener, before the view is built; onCreateView then
 * parses the form, narrows the owners data source, and copies the filter's values into the
 * controls. onControlChanged writes each edit back into the filter and sets modified, which makes
 * the Save item visible. Save validates the required fields, checks that the date span is at most
 * 90 days, hands the filter to the listener and pops the back stack. Between onResume and onPause
 * a broadcast receiver opens a multi-select picker, and onPause leaves a cache marker that tells
 * populateFields to read the picker's selection from MainActivity when the view is built again.
 */
package calendar.filter;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MultiSelectFragment;

import app.calendar.CalendarActionItemRepository;
import app.calendar.actionitem.ActionItemForm;

import app.actionitem.ActionItemFilter;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Filter screen for calendar only
 */
public class CalendarFilterFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {
    /**
     * Receives the edited filter when Save passes validation and the date-span check. When it is
     * null, Save still validates and closes the screen but applies nothing.
     */
    private FilterListener listener;
    /**
     * Model that this form reads and writes. setFilter swaps a null argument for a new empty
     * filter; if setFilter is never called, onCreateView sees null and leaves the screen at once.
     */
    private ActionItemFilter filter;
    /**
     * Owner ids held as strings. Because of setRetainInstance(true) they survive a rebuild of the
     * view, and populateFields uses them before the filter's own owner ids whenever the list is
     * not empty.
     */
    public ArrayList selectedOwners = new ArrayList();
    /**
     * When non-zero, populateFields writes it to DEFAULT_CATEGORY_FILTER. At 0 the CATEGORY
     * source's filter and whereVariable are cleared, so every category can be chosen.
     */
    public Long defaultCategoryId = 0L;

    /**
     * Implemented by the host screen to receive the filter when Save is pressed.
     */
    public interface FilterListener {
        void applyFilter(ActionItemFilter filter);
    }

    /**
     * Listens for the multi-select dropdown action. When the "Dropdown" extra equals "Dropdown",
     * it builds a MultiSelectFragment from the intent's options, control id, selected ids and
     * hint, and pushes that fragment onto the back stack. Extras with any other value are ignored.
     */
    private final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                switch (intent.getStringExtra("Dropdown")) {
                    case "Dropdown": {
                        MultiSelectFragment msf = new MultiSelectFragment();
                        ArrayList filteredItems = new ArrayList<>();
                        filteredItems = intent.getParcelableArrayListExtra("GetOptions");
                        msf.enableBackArrow = true;
                        msf.listType = intent.getStringExtra("CONTROL_ID");
                        msf.filteredItems = filteredItems;
                        msf.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS");
                        msf.title = intent.getStringExtra("hint");
                        // Tablets push the picker with a toolbar; other devices use the plain
                        // replace.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(msf, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            replaceFragment(msf, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                    }
                    break;
                }
            }
        }

    };

    /**
     * Fragments need a public no-argument constructor so the system can re-create them. All setup
     * goes through the setters instead.
     */
    public CalendarFilterFragment() {

    }

    /**
     * Checks if the fields with the "Required" attribute set have been assigned values
     */
    private boolean validateRequiredFields() {

        // Only controls the adapter reports as visible are checked, and the getHidden test below
        // skips hidden ones as well, so a required field that is hidden never blocks Save.
        ArrayList<Control> controls = adapter.getVisibleControls();
        boolean result = true;
        for (Control c : controls) {
            if (c.getRequired() && !c.getHidden()) {
                String id = c.getId();
                // A control counts as empty only when all three sources are empty: its valueId is
                // null, "" or "0", its value is null, and its values list is null or empty. For
                // example, a dropdown left at valueId "0" with no text value and no list fails.
                boolean customControlValuesNull = ((c.getValueId() == null || c.getValueId().length() == 0) || c.getValueId().equalsIgnoreCase("0"))
                        && c.getValue() == null && (c.getValuesList() == null || c.getValuesList().size() == 0);
                if (customControlValuesNull) {
                    Log.v("CalendarFilterFragment", "Required" + id);
                    // The error is stored under the control id, and the control is redrawn to show
                    // it. notifyControlChangedById returns the control's adapter position, which
                    // is scrolled into view. Since the loop keeps going, every failing control
                    // gets an error and the view ends up on the last one.
                    adapter.errors.put(id, requiredMessage);
                    int index = adapter.notifyControlChangedById(id);
                    layoutManager.scrollToPosition(index);
                    result = false;
                }

                //for "Range" related fields
                switch (id) {
                    case "DATE_FROM":
                        if (filter != null && filter.getStartDate() == null) {
                            adapter.errors.put(id, LabelManager.getInstance().getLabel("lblThisFieldIsRequired", 9));
                            int index = adapter.notifyControlChangedById(id);
                            layoutManager.scrollToPosition(index);
                            result = false;
                        }
                        break;
                    case "DATE_TO":
                        if (filter != null && filter.getEndDate() == null) {
                            adapter.errors.put(id, LabelManager.getInstance().getLabel("lblThisFieldIsRequired", 9));
                            int index = adapter.notifyControlChangedById(id);
                            layoutManager.scrollToPosition(index);
                            result = false;
                        }
                        break;
                }

            }
        }
        // False if any required visible control failed either check.
        return result;

    }

    /**
     * Nulls the value of the controls identified by the ids parameter, calls notifyControlChangedById()
     * and clears their values list
     */
    private void clearControlValues(ArrayList<String> ids) {
        // Ids with no matching control are skipped. For each one found, the value id is nulled,
        // the row is redrawn, and any values list is dropped. The filter model is not touched
        // here; callers clear the matching filter fields themselves.
        for (String id : ids) {
            Control control = adapter.findControlById(id);
            if (control != null) {
                control.setValueId(null);
                adapter.notifyControlChangedById(control.getId());
                if (control.getValuesList() != null) {
                    control.setValuesList(null);
                }
            }
        }
    }

    /**
     * Asks the repository for the "txtNames_Owner" permission data for six fixed module ids and
     * joins the six results with commas, in list order. If any lookup throws, the stack trace is
     * printed and "" is returned, because names is assigned only after the whole join succeeds.
     */
    private String getOwnerNames() {
        String names = "";
        try {
            StringBuilder builder = new StringBuilder();
            List<String> ownIds = new ArrayList<String>();
            Control control = adapter.findControlById("OWNERS");

            ArrayList<Long> list = new ArrayList<>();
            list.add(1008L);
            list.add(1013L);
            list.add(1018L);
            list.add(1017L);
            list.add(1016L);
            list.add(1019L);

            for (Long moduleId : list) {
                String data = CalendarActionItemRepository.getInstance().getDataSourcePermissions("txtNames_Owner",
                        ActionItemForm.irisModule, moduleId);
                ownIds.add(data);
            }

            // Puts a comma before every element except the first, so results "a" and "b" become
            // "a,b".
            int i, len = ownIds.size();
            for (i = 0; i < len; i++) {
                if (i > 0)
                    builder.append(',');
                builder.append(ownIds.get(i));

            }

            names = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return names;
    }

    /**
     * Depending on the module id selected, use different owners datasource
     */
    private void updateOwnersSource() {
        // Picks the owners permission list by module id: 0 uses the calendar source, 21 the BBS
        // source, 15 the joined list from getOwnerNames, and 11 the corp audit source. For any
        // other id permissionIds stays null and the existing source filter is kept. This runs only
        // from onCreateView, so the owners source follows the module id held when the view is
        // built.
        String permissionIds = null;
        if (filter.getModuleId() != null) {

            filter.getModuleId();

            if (filter.getModuleId() == 0) {
                permissionIds = CalendarActionItemRepository.getInstance().getDataSourcePermissions("txtNames_Owner", ActionItemForm.SOURCE_CALENDAR, 0L);
            } else if (filter.getModuleId() == 21) {
                permissionIds = CalendarActionItemRepository.getInstance().getDataSourcePermissions("txtNames_Owner", ActionItemForm.SOURCE_BBS, 0L);
            } else if (filter.getModuleId() == 15) {
                permissionIds = getOwnerNames();
            } else if (filter.getModuleId() == 11) {
                permissionIds = CalendarActionItemRepository.getInstance().getDataSourcePermissions("txtNames_Owner", ActionItemForm.corpAuditModule, 0L);
            }

            Control control = adapter.findControlById("OWNERS");
            if (permissionIds != null) {
                // Builds a filter expression for the data source. Permission data "3,4" gives
                // "PermissionId in(3,4)".
                control.getSource().filter = "PermissionId in(" + permissionIds + ")";
            }

            // Distinct is set whenever a module id is present, even when no permission filter was
            // chosen.
            control.getSource().distinct = true;
            adapter.notifyControlChangedById(control.getId());
        }

    }

    /**
     * Binds values of the filter model to the controls in the fragment
     */
    private void populateFields() {

        // The department type list comes back comma-separated and is quoted item by item. Types
        // "A,B" become "Type in('A','B')". The dropdown's source is narrowed before any value is
        // bound to it.
        Control control = adapter.findControlById("lblAuditDepartment");

        String types = ModuleSyncManager.getInstance().getDepartmentType("AUDIT_DEPARTMENT", 11L);

        control.getSource().filter = "Type in('" + types.replace(",", "','") + "')";
        control.getSource().distinct = true;

        // The preset code is always shown. The from and to dates are written only for preset
        // "1100", as millisecond strings.
        String selectedDateFilter = filter.getPresetCode();
        setStringValue("DATE_FILTER", selectedDateFilter);
        if ("1100".equals(selectedDateFilter)) {
            Date startDate = filter.getStartDate();
            if (startDate != null) {
                setStringValue("DATE_FROM", AppUtils.longToString(startDate.getTime()));
            }
            Date endDate = filter.getEndDate();
            if (endDate != null) {
                setStringValue("DATE_TO", AppUtils.longToString(endDate.getTime()));
            }
        }
        setStringValue("NAME", filter.getActionItemTitle());
        setStringValue("DESCRIPTION", filter.getActionItemDescription());
        setStringValue("MODULE", AppUtils.longToString(filter.getModuleId()));
        setStringValue("CATEGORY", AppUtils.longToString(filter.getCalendarCategoryId()));

        //Pre populate owners field

        updateOwnersForAuditType();

        // The owners value is chosen in this order. First, when the onPause marker is cached and
        // MainActivity's last multi-select control was OWNERS, MainActivity's selected ids are
        // used and copied into selectedOwners and the filter. Otherwise a non-empty selectedOwners
        // is used. Failing that, the filter's own owner ids are used.
        if (filter.getPrimaryOwnerIds().size() > 0) {
            ArrayList<String> list = new ArrayList<String>();
            for (Long id : filter.getPrimaryOwnerIds()) {
                list.add(AppUtils.longToString(id));
            }

            // The host activity is cast to MainActivity, so this path works only inside that
            // activity.
            if (ObjectCache.getInstance().contains("calendar_filter_screen")) {
                if (((MainActivity) getActivity()).getMultiSelectControlId() != null) {
                    if (((MainActivity) getActivity()).getMultiSelectControlId().equals("OWNERS")) {
                        setListValue("OWNERS", ((MainActivity) getActivity()).getMultiSelectedIds());
                        selectedOwners = ((MainActivity) getActivity()).getMultiSelectedIds();
                        setSelectedOwners(((MainActivity) getActivity()).getMultiSelectedIds());
                    } else {

                        if (selectedOwners.size() > 0)
                            setListValue("OWNERS", selectedOwners);
                        else
                            setListValue("OWNERS", list);
                    }

                } else {
                    if (selectedOwners.size() > 0)
                        setListValue("OWNERS", selectedOwners);
                    else
                        setListValue("OWNERS", list);
                }
            } else {
                if (selectedOwners.size() > 0)
                    setListValue("OWNERS", selectedOwners);
                else
                    setListValue("OWNERS", list);
            }
        } else {
            // Same order as above, except that when nothing is selected anywhere OWNERS is set to
            // "" rather than to an id list.
            if (ObjectCache.getInstance().contains("calendar_filter_screen")) {
                if (((MainActivity) getActivity()).getMultiSelectControlId() != null) {
                    if (((MainActivity) getActivity()).getMultiSelectControlId().equals("OWNERS")) {
                        setListValue("OWNERS", ((MainActivity) getActivity()).getMultiSelectedIds());
                        selectedOwners = ((MainActivity) getActivity()).getMultiSelectedIds();
                        setSelectedOwners(((MainActivity) getActivity()).getMultiSelectedIds());
                    } else {

                        if (selectedOwners.size() > 0)
                            setListValue("OWNERS", selectedOwners);
                        else
                            setStringValue("OWNERS", "");
                    }

                } else {
                    if (selectedOwners.size() > 0)
                        setListValue("OWNERS", selectedOwners);
                    else
                        setStringValue("OWNERS", "");
                }
            } else {
                if (selectedOwners.size() > 0)
                    setListValue("OWNERS", selectedOwners);
                else
                    setStringValue("OWNERS", "");
            }
        }
        setStringValue("PRIORITY_LEVEL", AppUtils.longToString(filter.getActionItemPriorityId()));

        setStringValue("STATUS", AppUtils.longToString(filter.getActionItemStatusId()));
        setStringValue("ACTION_ITEM_TYPE", AppUtils.longToString(filter.getActionTypeId()));
        setStringValue("VERIFICATION_STATUS", AppUtils.longToString(filter.getVerificationStatusId()));
        setStringValue("lblAuditType", AppUtils.longToString(filter.getModuleSpecificInfo()));
        setStringValue("AUDIT_SUB_TYPE", AppUtils.longToString(filter.getSubTypeId()));
        setStringValue("lblAuditDepartment", AppUtils.longToString(filter.getSubTypeDataId()));
        setStringValue("AUDIT_EMPLOYEE", AppUtils.longToString(filter.getSubTypeDataIdThree()));
        setStringValue("AUDIT_ASSET", AppUtils.longToString(filter.getSubTypeDataIdTwo()));
        setStringValue("AUDIT_CONTRACTOR", AppUtils.longToString(filter.getSubTypeDataIdAlt()));

        // Module 11 shows the audit type control and hides owners.
        if (filter.getModuleId() != null && filter.getModuleId() == 11) {
            ArrayList<String> shownIds = new ArrayList<String>();
            shownIds.add("lblAuditType");
            ArrayList<String> hiddenIds = new ArrayList<String>();
            hiddenIds.add("OWNERS");
            adapter.showControls(shownIds);
            adapter.hideControls(hiddenIds);

        }
        // Repeats the audit-type visibility from updateOwnersForAuditType but leaves the owners
        // source and value alone.
        if (filter.getModuleSpecificInfo() != null) {
            if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1000")) {
                ArrayList<String> shownIds = new ArrayList<String>();
                ArrayList<String> hiddenIds = new ArrayList<String>();
                shownIds.add("OWNERS");
                hiddenIds.add("lblAuditDepartment");
                adapter.showControls(shownIds);
                adapter.hideControls(hiddenIds);

            } else if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1001")) {
                ArrayList<String> shownIds = new ArrayList<String>();
                shownIds.add("OWNERS");
                shownIds.add("lblAuditDepartment");
                adapter.showControls(shownIds);
            }
        }
        // The sub-type is applied before the type. This way, type 1000 can then hide the sub-type
        // and every dependent field that the sub-type step just showed, and clear them.
        updateSubTypeFields();
        updateTypeFields();

        // A preset default category goes into its own control. Without one, the CATEGORY source
        // restrictions are removed and the category is bound again and redrawn, so the dropdown
        // reloads unfiltered.
        if (defaultCategoryId != 0L) {
            setStringValue("DEFAULT_CATEGORY_FILTER", AppUtils.longToString(defaultCategoryId));
        } else {
            Control categoryControl = adapter.findControlById("CATEGORY");
            categoryControl.getSource().filter = null;
            categoryControl.getSource().whereVariable = null;
            setStringValue("CATEGORY", AppUtils.longToString(filter.getCalendarCategoryId()));
            adapter.notifyControlChangedById("CATEGORY");
        }
    }

    /**
     * Hidden controls also lose their values. Otherwise a value chosen before a type change would
     * stay in a control that can no longer be seen or edited.
     */
    private void applyVisibility(ArrayList<String> hide, ArrayList<String> show) {
        adapter.hideControls(hide);
        adapter.showControls(show);
        clearControlValues(hide);

    }

    /**
     * Broadcasts the filter title and bottom_bar=false locally, so whatever receiver handles the
     * toolbar-update action can retitle the screen.
     */
    private void updateTitleBar() {
        Context context = AppContextHolder.getInstance().getContext();
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", LabelManager.getInstance().getLabel("lblActionItemFilter", Integer.valueOf(6)));
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs only for a positive audit type. With 1000, owners is shown, the department is hidden,
     * and the owners source is limited to PermissionId=275. With 1001, both are shown and the
     * limit is PermissionId=110420. Any other value changes nothing. In both handled cases OWNERS
     * shows the filter's owner description.
     */
    public void updateOwnersForAuditType() {
        if (filter.getModuleSpecificInfo() != null && filter.getModuleSpecificInfo() > 0) {
            if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1000")) {
                ArrayList<String> shownIds = new ArrayList<String>();
                ArrayList<String> hiddenIds = new ArrayList<String>();
                shownIds.add("OWNERS");
                hiddenIds.add("lblAuditDepartment");
                adapter.showControls(shownIds);
                adapter.hideControls(hiddenIds);
                Control ownersControl = adapter.findControlById("OWNERS");
                ownersControl.getSource().filter = "PermissionId=275";
                setStringValue("OWNERS", filter.getCalendarOwnerDescription());
                adapter.notifyControlChangedById("OWNERS");

            } else if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1001")) {
                ArrayList<String> shownIds = new ArrayList<String>();
                shownIds.add("OWNERS");
                shownIds.add("lblAuditDepartment");
                adapter.showControls(shownIds);
                Control ownersControl = adapter.findControlById("OWNERS");
                ownersControl.getSource().filter = "PermissionId=110420";
                setStringValue("OWNERS", filter.getCalendarOwnerDescription());
                adapter.notifyControlChangedById("OWNERS");
            }
        }
    }

    /**
     * Each of the four sub-type values shows exactly one dependent control and hides the other
     * three. The rule is 1000 for department, 1001 for employee, 1002 for asset and 1003 for
     * contractor. The filter fields behind the hidden controls are nulled, and applyVisibility
     * clears their control values. The Long is compared as text, so 1000L matches "1000".
     */
    public void updateSubTypeFields() {
        if (filter.getSubTypeId() != null && filter.getSubTypeId() > 0) {
            if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1000L))) {
                ArrayList<String> hiddenIds = new ArrayList<String>();
                ArrayList<String> shownIds = new ArrayList<String>();
                shownIds.add("lblAuditDepartment");
                hiddenIds.add("AUDIT_ASSET");
                hiddenIds.add("AUDIT_EMPLOYEE");
                hiddenIds.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdTwo(null);
                filter.setSubTypeDataIdThree(null);
                filter.setSubTypeDataIdAlt(null);
                applyVisibility(hiddenIds, shownIds);
            } else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1001L))) {
                ArrayList<String> shownIds = new ArrayList<String>();
                ArrayList<String> hiddenIds = new ArrayList<String>();
                hiddenIds.add("lblAuditDepartment");
                hiddenIds.add("AUDIT_ASSET");
                shownIds.add("AUDIT_EMPLOYEE");
                hiddenIds.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdAlt(null);
                filter.setSubTypeDataIdTwo(null);
                filter.setSubTypeDataId(null);
                applyVisibility(hiddenIds, shownIds);
            } else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1002L))) {
                ArrayList<String> shownIds = new ArrayList<String>();
                ArrayList<String> hiddenIds = new ArrayList<String>();
                hiddenIds.add("lblAuditDepartment");
                shownIds.add("AUDIT_ASSET");
                hiddenIds.add("AUDIT_EMPLOYEE");
                hiddenIds.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdThree(null);
                filter.setSubTypeDataId(null);
                filter.setSubTypeDataIdAlt(null);
                applyVisibility(hiddenIds, shownIds);
            } else if (AppUtils.objectsEqual(filter.getSubTypeId().toString(), String.valueOf(1003L))) {
                ArrayList<String> shownIds = new ArrayList<String>();
                ArrayList<String> hiddenIds = new ArrayList<String>();
                hiddenIds.add("lblAuditDepartment");
                hiddenIds.add("AUDIT_ASSET");
                hiddenIds.add("AUDIT_EMPLOYEE");
                shownIds.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdThree(null);
                filter.setSubTypeDataId(null);
                filter.setSubTypeDataIdTwo(null);
                applyVisibility(hiddenIds, shownIds);
            }
        }
    }

    /**
     * Type 1000 hides the sub-type and all four dependent controls, and nulls the sub-type and
     * every data id in the filter. Types 1001 and 1002 only show the sub-type control, leaving any
     * earlier dependent values in place.
     */
    public void updateTypeFields() {
        if (filter.getModuleSpecificInfo() != null && filter.getModuleSpecificInfo() > 0) {
            if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1000")) {
                ArrayList<String> hiddenIds = new ArrayList<String>();
                hiddenIds.add("AUDIT_SUB_TYPE");
                hiddenIds.add("lblAuditDepartment");
                hiddenIds.add("AUDIT_ASSET");
                hiddenIds.add("AUDIT_EMPLOYEE");
                hiddenIds.add("AUDIT_CONTRACTOR");
                filter.setSubTypeDataIdTwo(null);
                filter.setSubTypeDataId(null);
                filter.setSubTypeDataIdThree(null);
                filter.setSubTypeDataIdAlt(null);
                filter.setSubTypeId(null);
                adapter.hideControls(hiddenIds);
                clearControlValues(hiddenIds);

            } else if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1001")) {
                ArrayList<String> shownIds = new ArrayList<String>();
                shownIds.add("AUDIT_SUB_TYPE");
                adapter.showControls(shownIds);
            } else if (AppUtils.objectsEqual(filter.getModuleSpecificInfo().toString(), "1002")) {
                ArrayList<String> shownIds = new ArrayList<String>();
                shownIds.add("AUDIT_SUB_TYPE");
                adapter.showControls(shownIds);
            }
        }
    }

    /**
     * Must be called before onCreateView. Replacing null with an empty filter lets the later
     * field-binding code read its getters without null checks on the filter itself.
     */
    public void setFilter(ActionItemFilter value) {
        filter = value;

        if (filter == null) {
            filter = new ActionItemFilter();
        }

    }

    public void setFilterListener(FilterListener filterListener) {
        listener = filterListener;
    }

    /**
     * Converts string ids with Long.valueOf, so a non-numeric id throws NumberFormatException. A
     * null list stores an empty owner list. It always sets modified, so Save appears even when the
     * ids have not changed.
     */
    public void setSelectedOwners(ArrayList<String> selectedOwners) {
        final ArrayList<Long> owners = new ArrayList<>();

        if (selectedOwners != null) {
            for (int i = 0; i < selectedOwners.size(); i++) {
                owners.add(Long.valueOf(selectedOwners.get(i)));
            }
        }
        filter.setPrimaryOwnerIds(owners);
        modified = true;
    }

    /**
     * Copies one control's new value into the matching filter field. Most cases set modified only
     * when the value actually changes; OWNERS always sets it. Some cases read the control's
     * valueId and others its display value. invalidateOptionsMenu at the end re-runs
     * onPrepareOptionsMenu so Save's visibility follows modified.
     */
    @Override
    public void onControlChanged(Control control) {
        // A null valueId becomes "", so NAME and DESCRIPTION store an empty string rather than
        // null once edited.
        String value;
        if (control.getValueId() == null) {
            value = "";
        } else {
            value = control.getValueId();
        }
        String id = control.getId();
        switch (id) {
            case "DATE_FILTER":
                // The preset code is taken from the control's value, not its valueId.
                if (!AppUtils.objectsEqual(filter.getPresetCode(), control.getValue())) {
                    filter.setPresetCode(control.getValue());
                    modified = true;
                }
                break;
            case "NAME":
                if (!AppUtils.objectsEqual(value, filter.getActionItemTitle())) {
                    filter.setActionItemTitle(value);
                    modified = true;
                }
                break;
            case "DESCRIPTION":
                if (!AppUtils.objectsEqual(value, filter.getActionItemDescription())) {
                    filter.setActionItemDescription(value);
                    modified = true;
                }
                break;
            case "MODULE":
                Long moduleIds = AppUtils.toLongOrNull(control.getValueId());
                if (!AppUtils.objectsEqual(moduleIds, filter.getModuleId())) {
                    filter.setModuleId(moduleIds);
                    modified = true;
                }
                break;
            case "CATEGORY":
                Long categoryId = AppUtils.toLongOrNull(control.getValueId());
                if (!AppUtils.objectsEqual(categoryId, filter.getCalendarCategoryId())) {
                    filter.setCalendarCategoryId(categoryId);
                    modified = true;
                }
                break;
            case "DATE_FROM":
                Date startDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(startDate, filter.getStartDate())) {
                    filter.setStartDate(startDate);
                    modified = true;
                }
                break;
            case "DATE_TO":
                Date endDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(endDate, filter.getEndDate())) {
                    filter.setEndDate(endDate);
                    modified = true;
                }
                break;
            case "OWNERS":
                // The whole owner list is replaced by the control's current selection. A null
                // selection clears all owners.
                ArrayList<String> ownerIds = control.getValuesList();

                final ArrayList<Long> owners = new ArrayList<>();

                if (ownerIds != null) {
                    for (int i = 0; i < ownerIds.size(); i++) {
                        owners.add(Long.valueOf(ownerIds.get(i)));
                    }
                }
                filter.setPrimaryOwnerIds(owners);
                modified = true;
                break;
            case "PRIORITY_LEVEL":
                Long priorityId = AppUtils.toLongOrNull(control.getValueId());
                if (!AppUtils.objectsEqual(priorityId, filter.getActionItemPriorityId())) {
                    filter.setActionItemPriorityId(priorityId);
                    modified = true;
                }
                break;
            case "STATUS":
                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getActionItemStatusId())) {
                    filter.setActionItemStatusId(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            case "ACTION_ITEM_TYPE":
                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getActionTypeId())) {
                    filter.setActionTypeId(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            case "VERIFICATION_STATUS":
                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getVerificationStatusId())) {
                    filter.setVerificationStatusId(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            // Visibility and the owners source are changed before the new audit type is stored.
            // updateTypeFields runs after storing, so it reads the new type from the filter.
            case "lblAuditType":

                if (AppUtils.objectsEqual(control.getValue(), "1000")) {
                    ArrayList<String> shownIds = new ArrayList<String>();
                    ArrayList<String> hiddenIds = new ArrayList<String>();
                    shownIds.add("OWNERS");
                    hiddenIds.add("lblAuditDepartment");
                    adapter.showControls(shownIds);
                    adapter.hideControls(hiddenIds);
                    Control ownersControl = adapter.findControlById("OWNERS");
                    ownersControl.getSource().filter = "PermissionId=275";
                    setStringValue("OWNERS", filter.getCalendarOwnerDescription());
                    adapter.notifyControlChangedById("OWNERS");
                } else if (AppUtils.objectsEqual(control.getValue(), "1001")) {
                    ArrayList<String> shownIds = new ArrayList<String>();
                    shownIds.add("OWNERS");
                    shownIds.add("lblAuditDepartment");
                    adapter.showControls(shownIds);
                    Control ownersControl = adapter.findControlById("OWNERS");
                    ownersControl.getSource().filter = "PermissionId=110420";
                    setStringValue("OWNERS", filter.getCalendarOwnerDescription());
                    adapter.notifyControlChangedById("OWNERS");
                }

                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getModuleSpecificInfo())) {
                    filter.setModuleSpecificInfo(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                updateTypeFields();
                break;
            case "AUDIT_SUB_TYPE":

                // On a real change, the parsed id is written back to the control and the dependent
                // fields are reshown for the new sub-type. If the id is unchanged, the visibility
                // is left alone.
                Long moduleId = AppUtils.toLongOrNull(control.getValueId());
                if (!AppUtils.objectsEqual(filter.getSubTypeId(), moduleId)) {
                    filter.setSubTypeId(moduleId);
                    setLongValue("AUDIT_SUB_TYPE", filter.getSubTypeId());
                    updateSubTypeFields();

                    modified = true;
                }
                break;
            case "lblAuditDepartment":

                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getSubTypeDataId())) {
                    filter.setSubTypeDataId(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            case "AUDIT_EMPLOYEE":

                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getSubTypeDataIdThree())) {
                    filter.setSubTypeDataIdThree(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            case "AUDIT_ASSET":

                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getSubTypeDataIdTwo())) {
                    filter.setSubTypeDataIdTwo(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            case "AUDIT_CONTRACTOR":

                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(control.getValue()), filter.getSubTypeDataIdAlt())) {
                    filter.setSubTypeDataIdAlt(AppUtils.toLongOrNull(control.getValue()));
                    modified = true;
                }
                break;
            default:
                Log.v("CalendarFilterFragment", "OnControlFired doesn't handle event");
                break;
        }
        invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Steps run in order: inflate the layout, load the form, build the adapter, narrow the
        // owners source, bind the filter values, and only then attach the adapter. The lookups by
        // control id need the adapter's controls in place first.
        rootView = inflater.inflate(LayoutIds.filterFragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.recyclerView);

        //we may have reached this fragment with a null filter. If that is the case, don't attempt to render the fragment
        if (filter == null) {
            // With no filter there is nothing to bind, so the screen pops itself and returns the
            // bare layout.
            goBackStack();
            return rootView;
        }
        // The form JSON is read from a raw resource. Only the first section's controls are used,
        // after they are translated.
        InputStream stream = getActivity().getResources().openRawResource(RawIds.filterForm);
        String json = GsonHelper.readStream(stream);
        FormHolder form = GsonHelper.parseFormHolder(json);

        adapter = new ControlAdapter2(getActivity(), inflater);
        ArrayList<Control> controls = form.form.sections.get(0).controls;
        ArrayList<Control> translated = ControlTranslator.translateControls(controls, 6);

        adapter.setControls(translated);

        adapter.setChangeListener3(this);

        updateOwnersSource();

        populateFields();

        // Attached after population, so the list first draws with the filter's values already in
        // place.
        recyclerView.setAdapter(adapter);
        initLayoutManager();
        recyclerView.setOnTouchListener(this);

        setHasOptionsMenu(true);
        updateTitleBar();
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.listBackground));
        // Keeps this instance, including filter and selectedOwners, when the activity is
        // re-created.
        setRetainInstance(true);
        invalidateOptionsMenu();
        enableBackArrow = true;
        return rootView;
    }

    /**
     * Save works in stages. First, the required fields are validated. Then, when a listener
     * exists, singleRecord is reset and the days between the end and start dates are counted. With
     * 90 days or fewer the filter is applied (preset "1100" also sets calendarYn to 0); with more,
     * an alert is shown. For example, a 30-day span applies and closes the screen, while a 120-day
     * span shows the alert and the screen stays.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Long daysBetween = 0L;
        int itemId = item.getItemId();
        if (itemId == ResourceIds.actionSave) {
            if (validateRequiredFields()) {
                if (listener != null) {
                    filter.setSingleRecord(0L);

                    daysBetween = AppUtils.getDaysBetweenDates(filter.getEndDate(), filter.getStartDate());
                    if (daysBetween <= 90) {
                        if ("1100".equalsIgnoreCase(filter.getPresetCode())) {
                            filter.setCalendarYn(0L);
                        }
                        listener.applyFilter(filter);
                        if (checkifDeviceIsTablet()) {
                            ((MainActivity) getActivity()).setImsFlowActive(true);
                        }
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setMessage(LabelManager.getInstance().getLabel("msgFilterDateDiff", 9));
                        dialogBuilder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
            // daysBetween stays 0 when validation failed or there is no listener, so this test
            // passes in those cases. validateRequiredFields then runs a second time to decide
            // whether to close.
            if (daysBetween <= 90) {
                if (validateRequiredFields()) {
                    goBackStack();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so the picker receiver is live
        // only while this screen is in front. The cache marker written next is what populateFields
        // checks before it reads MainActivity's multi-select result.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filterReceiver);
        ObjectCache.getInstance().put("calendar_filter_screen", CalendarFilterFragment.class.getSimpleName());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Save title is restyled with the regular typeface on every menu preparation. The item
        // is shown only while modified is true.
        StyledTypefaceSpan styledTypefaceSpan = new StyledTypefaceSpan("", regularType);

        String saveString = LabelManager.getInstance().getLabel("lblSave", 9);
        SpannableString spanString = new SpannableString(saveString);
        spanString.setSpan(styledTypefaceSpan, 0, spanString.length(), 0);

        menu.findItem(ResourceIds.actionSave).setTitle(spanString);
        MenuItem saveItem = menu.findItem(ResourceIds.actionSave);
        if (saveItem != null) {
            saveItem.setVisible(modified);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only for the multi-select dropdown action while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filterReceiver, new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }
}
