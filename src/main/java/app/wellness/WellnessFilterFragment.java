/*
 * Edits a WellnessFilter handed over through setFilter, which must be called before the view is
 * created or the fragment pops itself at once. onCreateView builds the form from a raw JSON
 * resource, translates it and copies the filter's fields into the controls. Each control change
 * writes into the same filter object, but only when the value really differs, and then sets
 * modified. Save appears only while modified is true. Tapping it passes the filter to the
 * listener, when there is one, and leaves the screen.
 */
package app.wellness;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import app.core.AppContextHolder;
import app.core.LabelManager;

import app.wellness2.WellnessFilter;

import android.content.Intent;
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

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.Date;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WellnessFilterFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener {
    /**
     * May be null; Save then only leaves the screen and nothing is reported.
     */
    private FilterListener listener;
    /**
     * Edited in place, so the listener receives the same instance that was passed to setFilter.
     */
    private WellnessFilter filter;

    /**
     * The from and to dates are restored only when the date filter holds the code "1100", and only
     * when each is set; they go into the controls as millisecond strings. The numeric health
     * fields are turned into strings for their controls.
     */
    private void loadFilterValues() {
        String dateFilterValue = filter.getDateFilter();
        setStringValue("DATE_FILTER", dateFilterValue);
        if ("1100".equals(dateFilterValue)) {
            Date from = filter.getDateFrom();
            if (from != null) {
                setStringValue("DATE_FROM", AppUtils.longToString(from.getTime()));
            }
            Date to = filter.getDateTo();
            if (to != null) {
                setStringValue("DATE_TO", AppUtils.longToString(to.getTime()));
            }
        }

        setStringValue("EMPLOYEE", filter.getEmployee());
        setStringValue("SUPERVISOR", filter.getSupervisor());
        setStringValue("EMPLOYEE_PRESENT", filter.getEmployeePresent());
        setStringValue("HEALTH_CONCERN", AppUtils.longToString(filter.getHealthConcern()));
        setStringValue("HEALTH_CARE_STATUS", AppUtils.longToString(filter.getHealthCareStatus()));
        setStringValue("SAFETY_CONCERN", filter.getSafetyConcern());
    }


    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", LabelManager.getInstance().getLabel("lblWellnessFilter", 27));
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }


    public void setFilter(WellnessFilter value) {
        // A null argument becomes an empty filter, so onCreateView still builds the form.
        filter = value == null ? new WellnessFilter() : value;
    }

    public void setListener9(FilterListener value) {
        listener = value;
    }


    /**
     * String fields are compared with equalsOrBothEmpty, so switching between null and "" does not
     * count as a change. Dates are parsed from milliseconds and numeric fields with toLongOrNull
     * before the comparison. modified is only ever set to true here, never cleared.
     */
    @Override
    public void onControlChanged(Control control) {
        String value = control.getValue();
        String changedControlId = control.getId();
        switch (changedControlId) {
            case "DATE_FROM":
                // The same variable is reused by the DATE_TO case below, since switch cases share
                // one scope.
                Date currentDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(currentDate, filter.getDateFrom())) {
                    filter.setDateFrom(currentDate);
                    modified = true;
                }
                break;
            case "DATE_TO":
                currentDate = AppUtils.parseDateFromMillis(control.getValue());
                if (!AppUtils.objectsEqual(currentDate, filter.getDateTo())) {
                    filter.setDateTo(currentDate);
                    modified = true;
                }
                break;
            case "DATE_FILTER":
                String valueId = value;
                if (!AppUtils.objectsEqual(filter.getDateFilter(), valueId)) {
                    filter.setDateFilter(valueId);
                    modified = true;
                }
                break;
            case "EMPLOYEE":
                String employee = value;
                if (!AppUtils.equalsOrBothEmpty(filter.getEmployee(), employee)) {
                    filter.setEmployee(employee);
                    modified = true;
                }
                break;
            case "SUPERVISOR":
                String supervisor = value;
                if (!AppUtils.equalsOrBothEmpty(filter.getSupervisor(), supervisor)) {
                    filter.setSupervisor(supervisor);
                    modified = true;
                }
                break;
            case "EMPLOYEE_PRESENT":
                String employeePresent = value;
                if (!AppUtils.equalsOrBothEmpty(filter.getEmployeePresent(), employeePresent)) {
                    filter.setEmployeePresent(employeePresent);
                    modified = true;
                }
                break;
            case "HEALTH_CARE_STATUS":
                Long healthcareStatus = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(filter.getHealthCareStatus(), healthcareStatus)) {
                    filter.setHealthCareStatus(healthcareStatus);
                    modified = true;
                }
                break;
            case "HEALTH_CONCERN":
                Long healthConern = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(filter.getHealthConcern(), healthConern)) {
                    filter.setHealthConcern(healthConern);
                    modified = true;
                }
                break;
            case "SAFETY_CONCERN":
                String safetyConcern = value;
                if (!AppUtils.equalsOrBothEmpty(filter.getSafetyConcern(), safetyConcern)) {
                    filter.setSafetyConcern(safetyConcern);
                    modified = true;
                }
                break;

            default:
                Log.v("WellnessFilterFragment", "OnControlFired doesn't handle event");
        }
        invalidateOptionsMenu();
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface FilterListener {
        void onFilterChanged(WellnessFilter filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.formList, container, false);

         recyclerView = (RecyclerView) rootView
                .findViewById(ResourceIds.recyclerView);
        // Without a filter the fragment pops itself and returns the bare layout, with no adapter
        // attached.
        if (filter == null) {
            goBackStack();
            return rootView;
        }
        FragmentActivity context = getActivity();
        FormHolder form = GsonHelper.parseFormHolder(GsonHelper.readStream(context.getResources().openRawResource(RawIds.wellnessFilterForm)));
        adapter = new ControlAdapter2(context, inflater);
        // Unlike the entry form, translation happens before the controls are handed to the
        // adapter.
        adapter.setControls(ControlTranslator.translateControls(form.form.sections.get(0).controls, 27));
        adapter.setChangeListener3(this);
        loadFilterValues();
        recyclerView.setAdapter(adapter);
        initLayoutManager();
        recyclerView.setOnTouchListener(this);

        setHasOptionsMenu(true);
        updateTitleBar();
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.formBackground));
        setRetainInstance(true);
        enableBackArrow = true;
        invalidateOptionsMenu();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The filter goes to the listener before the back stack is popped, and the main pane is
        // hidden on tablets only when a listener exists. goBackStack runs either way.
        if (item.getItemId() == ResourceIds.actionSave) {
            if (listener != null) {
                listener.onFilterChanged(filter);
                if (checkifDeviceIsTablet())
                    ((MainActivity) getActivity()).setMainVisible(false);
            }
            goBackStack();
        }
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        StyledTypefaceSpan robotoItalicSpan = new StyledTypefaceSpan("", regularType);
        String title1 = LabelManager.getInstance().getLabel("lblSave", 9);

        SpannableString spannableString = new SpannableString(title1);
        spannableString.setSpan(robotoItalicSpan, 0, spannableString.length(), 0);

        menu.findItem(ResourceIds.actionSave).setTitle(spannableString);

        MenuItem m = menu.findItem(ResourceIds.actionSave);
        // Save stays hidden until some control has actually changed the filter.
        if (m != null)
            m.setVisible(modified);

    }

}
