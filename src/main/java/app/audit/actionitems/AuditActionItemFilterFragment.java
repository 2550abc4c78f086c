/*
 * Edits an ActionItemQuery through a form of controls built from a JSON definition, and passes the
 * edited query to a listener when the menu save item is tapped. onCreateView parses the form,
 * translates its controls, loads the current query into them with putFilterValues, and attaches a
 * ControlAdapter2 to the RecyclerView. Each control edit arrives in onControlChanged, which writes
 * the parsed value into the same query object and sets modified only when the value differs.
 * invalidateOptionsMenu then reruns onPrepareOptionsMenu, which shows the save item once modified
 * is true. setFilter must be called before the view is created, or onCreateView calls goBackStack
 * instead of building the form.
 */
package app.audit.actionitems;

import app.audit.ActionItemQuery;
import app.controls.adapter.ControlAdapter2;
import app.core.ModuleSyncManager;
import app.core.LabelManager;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditActionItemFilterFragment extends JsonFilterFragment implements ControlAdapter2.ControlChangeListener
{
    private static String TAG = "AuditActionItemFilterFr";
	/**
	 * The query being edited; setFilter keeps the caller's object itself, so each change made here
	 * alters that object in place, even before applyFilter is called.
	 */
	private ActionItemQuery filter;
	private FilterListener listener;
	/**
	 * Setting value read in onCreateView; the department control is shown for site audits only
	 * when it equals "Yes", ignoring case.
	 */
	private String showDepartment;
	private TextView titleView;

	
	/**
	 * Pushes each query field into its control by id, converting ids with AppUtils.longToString.
	 * Date bounds are written only for preset "1100" and only when non-null. It needs the adapter,
	 * so it runs after setControls.
	 */
	private void putFilterValues()
	{
		String presetCode = filter.getPresetCode();
		setControlValue("DATE_FILTER", presetCode);

		// custom date range preset
		if ("1100".equals(presetCode))
		{
			Date date = filter.getStartDate();
			if (date != null)
				setControlValue("DATE_FROM", AppUtils.longToString(date.getTime()));	
			
			date = filter.getEndDate();
			if (date != null)
				setControlValue("DATE_TO", AppUtils.longToString(date.getTime()));
		}
		
		setControlValue("ACTION_ITEM_STATUS", AppUtils.longToString(filter.getStatusId()));
		setControlValue("ACTION_VERIFICATION_STATUS", AppUtils.longToString(filter.getVerificationStatus()));
		setControlValue("AUDIT_TYPE", AppUtils.longToString(filter.getAuditType()));
		setControlValue("OWNER", AppUtils.longToString(filter.getOwnerId()));
		
		// Runs after OWNER is set, so with no audit type the owner just loaded is cleared again
		// from both the control and the query.
		updateOwnerVisibility();
		
		setControlValue("ACTION_ITEM_TYPE", AppUtils.longToString(filter.getActionTypeId()));
		setControlValue("PROGRAM_TYPE", AppUtils.longToString(filter.getProgramTypeId()));
		setControlValue("AUDIT_DEPARTMENT", AppUtils.longToString(filter.getDepartmentId()));

	}

	
	/**
	 * With a null or zero audit type, the OWNER control is hidden and both its value and the
	 * query's owner id become null. For example, audit type 0 with owner 42 ends with owner null.
	 * rebuildVisibleControls refreshes the displayed list after the hidden flag changes.
	 */
	private void updateOwnerVisibility()
	{
		if (filter.getAuditType() == null || filter.getAuditType() == 0)
		{
			adapter.findControlById("OWNER").setHidden(true);
			adapter.findControlById("OWNER").setValueId(null);
			filter.setOwnerId(null);
		}
		else
		{
			adapter.findControlById("OWNER").setHidden(false);			
		}
		adapter.rebuildVisibleControls();
		
		
	}

	/**
	 * A null argument is replaced with a fresh ActionItemQuery, so later code can use filter
	 * without null checks, provided this runs before onCreateView.
	 */
	public void setFilter(ActionItemQuery filter)
	{
		this.filter = (filter == null) ? new ActionItemQuery() : filter;
	}
	
	public void setListener2(FilterListener listener)
	{
		this.listener = listener;
	}



	/**
	 * Each case compares the parsed value with the query's current one using AppUtils.objectsEqual
	 * and writes only on a difference. Reselecting the same value therefore leaves modified false
	 * and the save item hidden.
	 */
	@Override
	public void onControlChanged(Control control) 
	{
		final String value = control.getValue();

		switch(control.getId())
		{
			case "DATE_FILTER":
				if (!AppUtils.objectsEqual(this.filter.getPresetCode(), value))
				{
					this.filter.setPresetCode(value);
					modified = true;
				}
				break;

			case "DATE_FROM":
				// Date controls carry epoch milliseconds as text, matching how putFilterValues
				// wrote them with longToString(date.getTime()).
				Date date = AppUtils.parseDateFromMillis(control.getValue());
				if (!AppUtils.objectsEqual(date, this.filter.getStartDate()))
				{
					this.filter.setStartDate(date);
					modified = true;
				}
				break;
				
			case "DATE_TO":
				date = AppUtils.parseDateFromMillis(control.getValue());
				if (!AppUtils.objectsEqual(date, this.filter.getEndDate()))
				{
					this.filter.setEndDate(date);
					modified = true;
				}
				break;

			case "ACTION_ITEM_STATUS":
			{
				Long statusId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getStatusId(), statusId))
				{
					this.filter.setStatusId(statusId);
					modified = true;
				}
				break;
			}
			
			case "ACTION_VERIFICATION_STATUS":
			{
				Long statusId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getVerificationStatus(), statusId))
				{
					this.filter.setVerificationStatus(statusId);
					modified = true;
				}
				break;
			}
			case "AUDIT_DEPARTMENT":
			{
				Long departmentId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getDepartmentId(), departmentId))
				{
					this.filter.setDepartmentId(departmentId);
					modified = true;
				}
			}
			break;
			
			
			case "AUDIT_TYPE":
			{
				Long newAuditTypeId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getAuditType(), newAuditTypeId))
				{
					this.filter.setAuditType(newAuditTypeId);
					
					// Runs only on an actual change, so switching to no audit type also clears the
					// owner id in the query.
					updateOwnerVisibility();
					modified = true;
				}
				// department filter only applies to site audits
				if (newAuditTypeId != null && newAuditTypeId.equals(AuditProgramEntity.TYPE_SITE) && showDepartment.equalsIgnoreCase("Yes")) {
					ArrayList<String> controlNameToShow = new ArrayList<>();
					controlNameToShow.add("AUDIT_DEPARTMENT");
					adapter.showControls(controlNameToShow);
					setControlValue("AUDIT_DEPARTMENT", AppUtils.longToString(filter.getDepartmentId()));
				}else{
					ArrayList<String> controlNameToHide = new ArrayList<>();
					controlNameToHide.add("AUDIT_DEPARTMENT");
					adapter.hideControls(controlNameToHide);
				}
			}
			break;

			
			case "OWNER":
				Long ownerId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getOwnerId(), ownerId))
				{
					this.filter.setOwnerId(ownerId);
					modified = true;
				}
				break;

			case "PROGRAM_TYPE":
				// ownerId here only holds the parsed program type id.
				ownerId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getProgramTypeId(), ownerId))
				{
					this.filter.setProgramTypeId(ownerId);
					modified = true;
				}
				break;

			case "ACTION_ITEM_TYPE":
				ownerId = AppUtils.toLongOrNull(value);
				if (!AppUtils.objectsEqual(this.filter.getActionTypeId(), ownerId))
				{
					this.filter.setActionTypeId(ownerId);
					modified = true;
				}
				break;



			default:
				Log.v(TAG, "OnControlFired doesn't handle event");
		}

		
		// Runs after every control event, handled or not, so the save item's visibility keeps
		// following modified.
		invalidateOptionsMenu();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) 
	{
		rootView = inflater.inflate(LayoutIds.filterFragment, container, false); 
        
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.resourceId2131362435);
        // Without a query nothing else is built: the fragment leaves through goBackStack and
        // returns the inflated layout with no adapter.
        if (filter == null) {
            // no filter passed
            goBackStack();
            return rootView;
        }
		FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.actionItemFilterForm)));
        // form definition parsed from JSON

		
        adapter = new ControlAdapter2(getActivity(), inflater);
        // Only the first section's controls are used.
        ArrayList<Control> controls = formHolder.form.sections.get(0).controls;
        controls = ControlTranslator.translateControls(controls, 11);
        adapter.setControls(controls);
        adapter.setChangeListener3(this);
        showDepartment = ModuleSyncManager.getInstance().getSettingValue("showDepartment", 11L);

        putFilterValues();
        
        
        recyclerView.setAdapter(adapter);
        initLayoutManager();
        
        recyclerView.setOnTouchListener(this);
        
        setHasOptionsMenu(true);
        
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.filterBackground));
        setTitle(LabelManager.getInstance().getLabel("lblFilter", Integer.valueOf(11)));
        
        setRetainInstance(true);
        enableBackArrow = true;
        
		titleView = (TextView)rootView.findViewById(ResourceIds.resourceId2131361943);
		titleView.setTypeface(regularType);
		
        return rootView;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(MenuIds.menu_form_pinned, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
    	// The save item hands the same query object to the listener, if one is set, and closes the
    	// fragment in either case.
    	if (menuItem.getItemId() == ResourceIds.resourceId2131362790)
    	{
			if (listener != null)
				listener.applyFilter(filter);
			goBackStack();
			return true;	
    	}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		SpannableString spannableTitle;

		// The save title gets the regular typeface across its full length. The item's visibility
		// follows modified, so save appears only after a real change.
		final StyledTypefaceSpan typefaceSpan = new StyledTypefaceSpan("", regularType);
		String title = LabelManager.getInstance().getLabel("lblSave", Integer.valueOf(9));
		spannableTitle = new SpannableString(title);
		spannableTitle.setSpan(typefaceSpan, 0, spannableTitle.length(), 0);
			
		menu.findItem(ResourceIds.resourceId2131362790).setTitle(spannableTitle);
		MenuItem menuItem = menu.findItem(ResourceIds.resourceId2131362790);
		if (menuItem != null)
			menuItem.setVisible(modified);

	}
	

	/**
	 * Callback registered through setListener2; it receives the edited query when save is tapped.
	 */
	interface FilterListener
	{
		void applyFilter(ActionItemQuery filter);
	}
}
