/*
 * Shows a form for recording wellness checks, built from a raw JSON form resource, with
 * department, supervisor and employee multi-select controls. On creation the supervisor options
 * are loaded, and the current user is preselected when they are listed as a supervisor, which
 * narrows the employee list to that supervisor's staff. Each handled control change stores its id
 * in a field and sets modified, and modified is what makes Save visible when the menu is
 * refreshed. Save validates the form, writes checks through WellnessManager and broadcasts the
 * result. Search text typed in the action bar is debounced and broadcast to the multi-select list
 * as a filter.
 */
package app.wellness;

import androidx.core.view.MenuItemCompat;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.RawIds;
import app.res2.StringRes;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.ControlTranslator;
import app.util.AppUtils;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.common.UserByLocationEntity;
import com.quarivo.mobilepro.data.wellness.WellnessEmployeeEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;


import app.core.LabelManager;
import app.core.SecurityProvider;
import app.core.AppContextHolder;
import app.core.ModuleSyncManager;

import app.wellness2.WellnessEmployeeFilter;
import app.wellness2.WellnessManager;

import java.util.ArrayList;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WellnessEntryFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener, SearchView.OnQueryTextListener {
    /**
     * Raw values list of EMPLOYEES_LIST, as last reported to onControlChanged; saveWellness does
     * nothing while it is null.
     */
    private ArrayList employeeIds;
    /**
     * Read straight from the control when Save is tapped and used only to decide whether anything
     * is selected.
     */
    private ArrayList selectedEmployees;
    /**
     * Stay null until a value is chosen; both are parsed with toLongOrNull, so a blank or
     * non-numeric value gives null.
     */
    private Long departmentId;
    private Long supervisorId;
    ActionBar actionBar;
    SearchView searchView;
    /**
     * Shared by every scheduleFilter call, so that clearing it cancels the filter broadcast still
     * pending from the previous keystroke.
     */
    private final Handler handler = new Handler();
    /**
     * Only the supervisor id is set on it here; loadEmployeeOptions shows no employees while it
     * reports isEmpty.
     */
    private WellnessEmployeeFilter employeeFilter = new WellnessEmployeeFilter();
    private String searchQuery = "";
    /**
     * When set by the caller, a successful save opens the wellness list after leaving this form.
     */
    public boolean returnToList;
    /**
     * When true, the home arrow is passed to the superclass instead of returning to the landing
     * fragment.
     */
    public boolean suppressBackNavigation = false;
    public boolean noneSelected;
    private int employeeCount;


    /**
     * validateRequired runs first in the condition, so missing required fields are always marked
     * before the null checks on the ids can end the save; any failure returns with no message.
     */
    private void saveWellness() {

        if (!validateRequired()||employeeIds == null|| departmentId == null ||supervisorId == null)
            return;

        // One call writes checks for the whole selected list under the chosen department and
        // supervisor.
        WellnessManager.getInstance().addWellnessChecksForEmployees(employeeIds, departmentId, supervisorId);

        Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
        goBackStack();

        // The extra is the string "true", not a boolean, so receivers must read it as a string.
        Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
        intent.putExtra("WELLNESS_SAVED", "true");
        ((MainActivity) getActivity()).setLmsNavigationTarget("ManageWellness");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

        // Tablets open the list with replaceFragmentWithToolbar and hide the main pane. Phones use setFragment.
        if (returnToList) {
            WellnessListFragment listFragment = new WellnessListFragment();
            if (checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(listFragment, "wellness.list.fragment", false);
                ((MainActivity) getActivity()).setMainVisible(false);
            }
            else
                setFragment(listFragment, "wellness.list.fragment", false);
        }

    }


    /**
     * A required, visible control counts as filled when it has a non-empty value id or a non-empty
     * values list, so a multi-select with items chosen passes without a value id. The loop does
     * not stop at the first gap: every empty field gets requiredMessage in adapter.errors under
     * its id and its row is refreshed, so all problems show at once.
     */
    private boolean validateRequired() {
        boolean result = true;
        String tag = "WellnessNonException";

        for (Control control : (ArrayList<Control>) adapter.getControls()) {
            if (control.getRequired() && !control.getHidden()) {
                String id = control.getId();

                if ((control.getValueId() == null || control.getValueId().length() == 0)

                        &&
                        (control.getValuesList() == null || control.getValuesList().size() == 0))  {
                    Log.v(tag, "Required" +  id);
                    adapter.errors.put(id, requiredMessage);
                    adapter.notifyControlChangedById(id);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Debounces search input: each call cancels anything pending on the handler and posts anew.
     * Typing "a" then "ab" within 500 ms sends only "ab", 500 ms after the last keystroke. The
     * action and the extra key are the same string.
     */
    private void scheduleFilter(final String query) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("multi.select.list.filter.by");
                intent.putExtra("multi.select.list.filter.by", query);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }, 500L);
    }
    
    /**
     * With no supervisor in the filter the list is emptied and employeeCount set to 0, rather than
     * listing every employee. Otherwise each employee becomes an option whose id and value are
     * both its id as a string and whose title is its Description. The row is refreshed in both
     * cases.
     */
    private void loadEmployeeOptions() {
        ArrayList employees;
        ArrayList<Option> options;

        if (employeeFilter.isEmpty()) {
            options = new ArrayList<>();
            adapter.findControlById("EMPLOYEES_LIST").setOptions(options);
            employeeCount = 0;
        }
        else {
            employees = WellnessManager.getInstance().getFilteredEmployees(employeeFilter);
            employeeCount = employees.size();
            options = new ArrayList<>(employees.size());
            for (WellnessEmployeeEntity empl:
                    (ArrayList<WellnessEmployeeEntity>)employees) {
                Option option = new Option();
                option.id = option.value = AppUtils.longToString(empl.Id);
                option.title = empl.Description;
                options.add(option);
            }

            adapter.findControlById("EMPLOYEES_LIST").setOptions(options);
        }

        adapter.notifyControlChangedById("EMPLOYEES_LIST");

    }

    /**
     * Fills the supervisor choices, then looks up the signed-in user's location record. If that
     * user is among the options, they are preselected and the employee list is loaded for them. If
     * the record exists but is not an option, its description goes into the control's payload
     * instead. With no record, the control is only refreshed.
     */
    private void loadSupervisorOptions() {
        ArrayList users = WellnessManager.getInstance().getSupervisors();
        ArrayList<Option> options = new ArrayList<>(users.size());
        for (UserByLocationEntity user :
                (ArrayList<UserByLocationEntity>)users) {
            Option option = new Option();
            option.id = option.value = AppUtils.longToString(user.getId());
            option.title = user.getDescription();
            options.add(option);
        }

        UserByLocationEntity me = WellnessManager.getInstance().getUserByLocation(SecurityProvider.getInstance().getCurrentUser().Id);

        Control supervisorName = adapter.findControlById("SUPERVISOR_NAME");

        supervisorName.setOptions(options);

        if (me != null) {
            // Preselect the current user when listed as a supervisor
            boolean matched = false;
            for (Option opt: options)
                if (AppUtils.equalsOrBothEmpty(opt.id, me.getId().toString())) {
                    // The supervisor id is read back from the control's value rather than from me,
                    // and it also seeds employeeFilter so that loadEmployeeOptions below lists
                    // this supervisor's employees.
                    supervisorName.setValueId(me.getId().toString());
                    Control myControl =  adapter.findControlById("SUPERVISOR_NAME");
                    if (myControl != null && myControl.getValue() != null) {
                        employeeFilter.setSupervisorId(Long.valueOf(myControl.getValue()));
                        if (myControl.getValue() != null)
                            supervisorId = Long.valueOf(myControl.getValue());

                    }
                    loadEmployeeOptions();
                    matched = true;
                    break;
                }

            if (!matched) {
                // The user's name is shown through payload without selecting a value, so
                // supervisorId stays null.
                supervisorName.payload = me.getDescription();
                adapter.notifyControlChangedById("SUPERVISOR_NAME");
                return;
            }
        }

        adapter.notifyControlChangedById("SUPERVISOR_NAME");
    }

    /**
     * Clears all three values first, so any preselection in loadSupervisorOptions starts from a
     * blank form.
     */
    private void loadOptions() {
        setControlValue("EMPLOYEES_LIST", null,  null,null);
        setControlValue("EMPLOYEE_DEPARTMENT", null,  null,null);
        setControlValue("SUPERVISOR_NAME", null,  null,null);
        loadSupervisorOptions();

    }

    /**
     * Replaces the action bar content with a custom search layout on a white background. The view
     * is expanded at once, and its focus is cleared after 300 ms so the field is not left focused
     * when the form opens.
     */
    private void setupSearchView() {
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LayoutInflater inflate = LayoutInflater.from(getActivity());
        final View view = inflate.inflate(LayoutIds.searchActionBar, null);
        actionBar.setCustomView(view);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionBar.setCustomView(view, layoutParams);


        searchView = (SearchView) view.findViewById(ResourceIds.searchView);
        searchView.setIconified(true);
        searchView.onActionViewExpanded();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.clearFocus();
            }
        }, 300L);
        searchView.setQueryHint(getResources().getString(StringRes.search_hint));
        EditText specificSearchText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        specificSearchText.setTypeface(regularType);
        // This replaces the hint set from the string resource above, so the LabelManager label is
        // the one shown.
        searchView.setQueryHint(LabelManager.getInstance().getLabel("lblSearch", 9));
        searchView.setOnQueryTextListener(this);
        specificSearchText.setTextColor(Color.BLACK);
        specificSearchText.setHintTextColor(Color.BLACK);
        actionBar.show();
    }

    /**
     * Shows a modal alert that only the OK button can close; does nothing when the fragment has no
     * activity.
     */
    private void showMessage(String message) {
        FragmentActivity context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);

            builder.setTitle(LabelManager.getInstance().getLabel("lblImportant", 27));

            builder.setMessage(message);

            builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int id) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * The main activity receives the title over a local broadcast and is told to hide the bottom
     * bar.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", LabelManager.getInstance().getLabel("lblNonExceptionWellnessCheck", 27));
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Uses the same permission check as onPrepareOptionsMenu; the three controls are enabled or
     * disabled together.
     */
    public void updateControlsEnabled() {
        Boolean writePermission = SecurityProvider.getInstance().hasPermission(270001L, 27L, 270001L);
            adapter.findControlById("EMPLOYEE_DEPARTMENT").setEnabled(writePermission);
            adapter.findControlById("SUPERVISOR_NAME").setEnabled(writePermission);
            adapter.findControlById("EMPLOYEES_LIST").setEnabled(writePermission);
    }

    /**
     * Every handled change sets modified, and invalidateOptionsMenu makes onPrepareOptionsMenu
     * show Save. A supervisor change also passes the new id, null when cleared, to employeeFilter
     * and reloads the employee options. A department change is only stored and does not affect
     * which employees are listed.
     */
    @Override
    public void onControlChanged(Control control) {
        String changedControlId = control.getId();
        switch (changedControlId) {
            case "EMPLOYEES_LIST":
                employeeIds = control.getValuesList();
                modified = true;
                break;
            case "SUPERVISOR_NAME":
                supervisorId = AppUtils.toLongOrNull(control.getValue());
                employeeFilter.setSupervisorId(supervisorId);
                loadEmployeeOptions();
                modified = true;
                break;
            case "EMPLOYEE_DEPARTMENT":
                departmentId = AppUtils.toLongOrNull(control.getValue());
                modified = true;
                break;
            default:
                // Other controls are only logged, but the menu is still refreshed below.
                Log.v("WellnessNonException", "OnControlFired doesn't handle event");
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu's own search item stays hidden because the action-bar SearchView from
        // setupSearchView is used. If it is expanded anyway, the select-all and deselect items are
        // hidden until it collapses, and collapsing hides the search item again.
        inflater.inflate(MenuIds.wellnessEntry, menu);

        final MenuItem item = menu.findItem(ResourceIds.searchId);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        item.setVisible(false);


        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                menu.findItem(ResourceIds.itemSelectId).setVisible(false);
                menu.findItem(ResourceIds.deSelectId).setVisible(false);

                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                menu.findItem(ResourceIds.itemSelectId).setVisible(true);
                menu.findItem(ResourceIds.deSelectId).setVisible(true);
                menu.findItem(ResourceIds.searchId).setVisible(false);
                return true; // Return true to collapse action view
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.formList, container, false);

        recyclerView = (RecyclerView) rootView
                .findViewById(ResourceIds.recyclerView);

        FragmentActivity context = getActivity();

        // Only the first section's controls of the parsed form are used.
        FormHolder form = GsonHelper.parseFormHolder(GsonHelper.readStream(context.getResources().openRawResource(RawIds.wellnessEntryForm)));
        adapter = new ControlAdapter2(context, inflater);
        adapter.setControls(form.form.sections.get(0).controls);
        Control departmntFilter = adapter.findControlById("EMPLOYEE_DEPARTMENT");
        // A non-null type string becomes an in-list filter on the department source, with
        // duplicates removed: for "A,B" the filter is Type in('A','B').
        String type = ModuleSyncManager.getInstance().getDepartmentType(departmntFilter.getId(), 27L);
        if (type != null) {
            departmntFilter.getSource().filter = "Type in('" + type.replace(",", "','") + "')";
            departmntFilter.getSource().distinct = true;
        }
        // Options are loaded before the controls are translated and before the change listener is
        // attached, and loading itself never sets modified.
        loadOptions();
        ControlTranslator.translateControls(adapter.getControls(), 27);
        adapter.setChangeListener3(this);

        recyclerView.setAdapter(adapter);
        // Pins rows 2 and 1 to the bottom and fits row 0 into the space above them
        recyclerView.setLayoutManager(new RecyclerView.LayoutManager(){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Lays out exactly adapter positions 2, 1 and 0, so the adapter must hold at least
                // three items. With a height of 1000, row 2 at 120 high spans 880 to 1000, and row
                // 1 at 200 high spans 680 to 880. Row 0 then fills from 15 to 665, inset 15 pixels
                // on every side.
                detachAndScrapAttachedViews(recycler);
                View fixedHeaderView = recycler.getViewForPosition(2);
                addView(fixedHeaderView);
                measureChildWithMargins(fixedHeaderView, 0, 0);
                int bottom = recyclerView.getMeasuredHeight();
                int top = bottom - fixedHeaderView.getMeasuredHeight();
                layoutDecorated(fixedHeaderView, 0, top, fixedHeaderView.getMeasuredWidth(), bottom);

                View fixedFooterView = recycler.getViewForPosition(1);
                addView(fixedFooterView);
                measureChildWithMargins(fixedFooterView, 0, 0);
                bottom = top;
                top = top - fixedFooterView.getMeasuredHeight();
                layoutDecorated(fixedFooterView, 0, top, fixedFooterView.getMeasuredWidth(), bottom);


                View scrolledView = recycler.getViewForPosition(0);
                addView(scrolledView);
                measureChildWithMargins(scrolledView, 0, 0);
                layoutDecorated(scrolledView, 15, 15,recyclerView.getMeasuredWidth()-15, top -15);
            }
        });
        recyclerView.setOnTouchListener(this);
        // The fragment instance, and with it the fields above, is kept across activity
        // re-creation.
        setRetainInstance(true);

        updateControlsEnabled();

        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.formBackground));
        enableBackArrow = true;
        setHasOptionsMenu(true);
        setupSearchView();
        updateTitleBar();
        return rootView;
    }

    /**
     * Save reads the selection from the control at tap time, and an empty selection shows a dialog
     * instead of saving. Select all and deselect broadcast true or false to the multi-select list.
     * Select all sets modified, while deselect clears it and so hides Save. Home confirms through
     * checkCancel2 only when modified; otherwise it goes straight back to the landing fragment.
     * When suppressed, home is passed to super, but true is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == ResourceIds.saveId) {
            selectedEmployees = adapter.findControlById("EMPLOYEES_LIST").getValuesList();
            noneSelected = selectedEmployees == null || selectedEmployees.isEmpty();
            if (noneSelected) {
                showMessage(LabelManager.getInstance().getLabel("msgPleaseSelectAtleastOneEmployee", 27));
            }
            else
                saveWellness();
        }
        else if (item.getItemId() == ResourceIds.itemSelectId) {
            Intent intent = new Intent("multi.select.list.all.changed");
            intent.putExtra("multi.select.list.all.changed", true);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            modified = true;
            invalidateOptionsMenu();
        }
        else if (item.getItemId() == ResourceIds.deSelectId) {
            Intent intent = new Intent("multi.select.list.all.changed");
            intent.putExtra("multi.select.list.all.changed", false);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            modified = false;
            invalidateOptionsMenu();
        }
        else if (item.getItemId() == android.R.id.home) {
            if (!suppressBackNavigation) {
                if (modified)
                    checkCancel2("wellness.landing.fragment");
                else
                    navigateBack("wellness.landing.fragment");
            }
            else
                super.onOptionsItemSelected(item);
        }
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Re-creates the three menu titles with the regular typeface. The Save title comes from
     * LabelManager in the save colour and is shown only while modified is true. All four items are
     * enabled or disabled by the same permission check as the form controls.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        StyledTypefaceSpan robotoItalicSpan = new StyledTypefaceSpan("", regularType);
        String title1 = menu.findItem(ResourceIds.searchId).getTitle().toString();

        SpannableString spannableString = new SpannableString(title1);
        spannableString.setSpan(robotoItalicSpan, 0, spannableString.length(), 0);

        menu.findItem(ResourceIds.searchId).setTitle(spannableString);

        title1 = menu.findItem(ResourceIds.deSelectId).getTitle().toString();

        spannableString = new SpannableString(title1);
        spannableString.setSpan(robotoItalicSpan, 0, spannableString.length(), 0);

        menu.findItem(ResourceIds.deSelectId).setTitle(spannableString);

        title1 = menu.findItem(ResourceIds.itemSelectId).getTitle().toString();

        spannableString = new SpannableString(title1);
        spannableString.setSpan(robotoItalicSpan, 0, spannableString.length(), 0);

        menu.findItem(ResourceIds.itemSelectId).setTitle(spannableString);


        menu.findItem(ResourceIds.saveId).setVisible(modified);
        title1 = LabelManager.getInstance().getLabel("lblSave", 9);

        spannableString = new SpannableString(title1);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.saveText)), 0, spannableString.length(), 0);
        spannableString.setSpan(robotoItalicSpan, 0, spannableString.length(), 0);

        menu.findItem(ResourceIds.saveId).setTitle(spannableString);

        Boolean writePermission = SecurityProvider.getInstance().hasPermission(270001L, 27L, 270001L);

        menu.findItem(ResourceIds.itemSelectId).setEnabled(writePermission);
        menu.findItem(ResourceIds.deSelectId).setEnabled(writePermission);
        menu.findItem(ResourceIds.searchId).setEnabled(writePermission);
        menu.findItem(ResourceIds.saveId).setEnabled(writePermission);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        scheduleFilter(query);
        // Returning false leaves the SearchView's default handling in place; both callbacks go
        // through the same debounce.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        scheduleFilter(query);
        return false;
    }
}
