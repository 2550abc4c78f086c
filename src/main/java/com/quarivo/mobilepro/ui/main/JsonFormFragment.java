/*
 * Builds an editable form from sections of controls shown in a RecyclerView through a
 * ControlAdapter. onCreateView registers this fragment as the adapter's value resolver and change
 * listener, whose callbacks here return null and do nothing. Values reach controls along two
 * paths: setters taking a Control call applyControlValue directly with no row refresh, while
 * setters taking an id go through updateControl, which looks the control up, applies the value and
 * refreshes that row. Controls can also be built from named templates and appended to a section,
 * and a document-info section can be added last. applyControlAccess and canEditIncidentReport
 * decide editing from incident permissions, report state and the attachment count.
 */
package com.quarivo.mobilepro.ui.main;

import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter;

import app.util.AppUtils;
import app.util.TimeValue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Action;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.model.Source;
import com.quarivo.mobilepro.model.Template;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.LanguageManager;

import app.incident2.IncidentDataManager;

import incident.ui.IncidentAttachmentsFragment;

import java.util.ArrayList;
import java.util.Date;

public class JsonFormFragment extends BaseFragment implements View.OnTouchListener, ControlAdapter.ValueResolver, ControlAdapter.ControlChangeListener
{
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	protected ControlAdapter adapter;
	protected View rootView;
	/**
	 * Read as a list of Template by the template lookups; while it is null they return null.
	 */
	protected ArrayList templates;

	protected String requiredMessage = LabelManager.getInstance().getLabel("lblThisFieldIsRequired", 9);
	protected String yesLabel = LabelManager.getInstance().getLabel("lblYes", 9);
	protected String noLabel = LabelManager.getInstance().getLabel("lblNo", 9);
	protected String cancelActionLabel = LabelManager.getInstance().getLabel("lblCancelAction", 9);
	protected String cancelMessage = LabelManager.getInstance().getLabel("lblCancelMsg", 9);

	protected String createdByLabel = LabelManager.getInstance().getLabel("lblCreatedBy", 9);
	protected String updatedByLabel = LabelManager.getInstance().getLabel("lblUpdatedBy", 9);
	protected String onLabel = LabelManager.getInstance().getLabel("lblOn", 9);
	/**
	 * When false, canEditIncidentReport returns false whatever the report's state.
	 */
	protected boolean editable = true;

	/**
	 * Options are reloaded from a static source before the value is set, choosing loadOptions when
	 * the subtitle is non-empty and loadOptionsSimple otherwise. Returned actions go to the
	 * adapter, and null multiples or required leave those settings as they were.
	 */
	private void applyControlValue(String val, ArrayList multiples, Boolean required, Control control)
	{
		Source src = control.getSource();

		if (src != null)
		{
			if (!src.isDynamic())
			{
				if (src.subtitle != null && !src.subtitle.equalsIgnoreCase(""))
					control.setOptions(BbsSyncHelper.loadOptions(src, val, multiples));
				else control.setOptions(BbsSyncHelper.loadOptionsSimple(src, val, multiples));
			}
		}
		ArrayList<Action> actions = control.setValueAndGetActions(val);
		if (actions != null) adapter.handleActions(actions);
		if (multiples != null) control.setValuesList(multiples);
		if (required != null) control.setRequired(required);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		 menuInflater.inflate(MenuIds.menu_form, menu);
		 super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false, so the container only supplies layout parameters.
		rootView = inflater.inflate(LayoutIds.fragment_json_form, container, false);
		recyclerView = rootView.findViewById(ResourceIds.recycler_view);
		adapter = new ControlAdapter(getActivity(), inflater);

		adapter.setValueResolver(this);
		adapter.setChangeListener2(this);

		recyclerView.setAdapter(adapter);

		// Must run after recyclerView is found, because it sets the layout manager on it.
		setupLayoutManager();
		recyclerView.setOnTouchListener(this);

		// Retaining the instance keeps the fragment and its fields across configuration changes
		// instead of recreating it.
		setRetainInstance(true);
		return rootView;
	}

	/**
	 * Every value id resolves to null here.
	 */
	@Override
	public String resolveValue(String valueId)
	{
		return null;
	}

	/**
	 * Left empty, so a change reported by the adapter triggers nothing in this class.
	 */
	@Override
	public void onControlChanged(Control control)
	{

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (view == recyclerView)
		{
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
			// Focus moves to the root view so that no input field keeps it.
			rootView.requestFocus();
		}
		return false;
	}

    /**
     * Does nothing for an unsaved entity or when there are no sections. Otherwise it reuses the
     * last section when its id is DocumentInfo and appends a new one when it is not. E.g. sections
     * [A, B] become [A, B, DocumentInfo], and a later call adds a second control to that same last
     * section.
     */
    public void addDocumentInfo(BaseSyncEntity entity)
    {
        if (entity.Saved)
        {
			ArrayList<Section> sections = adapter.getSections();
            if (sections.size() <= 0) return;

            Control control = new Control();
            control.setType(LayoutIds.item_document_info);
            ArrayList<String> li = new ArrayList<String>(2);
            String createdLabel = String.format("%s %s %s %s", createdByLabel, entity.CreatedByName, onLabel, AppUtils.formatDateLabel(entity.CreatedAt, LanguageManager.getInstance().getCurrentLanguage(), LabelManager.getInstance().getLabel("lblToday", 9), LabelManager.getInstance().getLabel("lblYesterday", 9)));
            li.add(createdLabel);
            if (entity.UpdatedBy != null)
            {
                String updatedLabel = String.format("%s %s %s %s", updatedByLabel, entity.UpdatedByName, onLabel, AppUtils.formatDateLabel(entity.UpdatedAt, LanguageManager.getInstance().getCurrentLanguage(), LabelManager.getInstance().getLabel("lblToday", 9), LabelManager.getInstance().getLabel("lblYesterday", 9)));
                li.add(updatedLabel);
            }
            control.setValuesList(li);
            control.setId("DocumentInfoCreatedUpdated");

            Section section = sections.get(sections.size() - 1);
            if (!AppUtils.equalsOrBothEmpty(section.id, "DocumentInfo"))
            {
                section = new Section();
                section.id = "DocumentInfo";
                sections.add(section);
            }
            // A freshly created section has no controls list yet, so one is created before adding.
            if (section.controls == null) section.controls = new ArrayList();
            section.controls.add(control);
			// The sections were changed in place, so the adapter rebuilds its items to show the
			// new row.
			adapter.rebuildItems();
        }
    }

	/**
	 * Returns false when the fragment is not editable or CanEditComplete is set. Otherwise any
	 * counted attachment blocks editing. With zero attachments, an unsaved report is editable, and
	 * a saved one is editable only if DetailReportStatus is not 1000 and
	 * IncidentDataManager.canEditComplete is false. E.g. a saved report with status 1000 and no
	 * attachments gives false.
	 */
	public boolean canEditIncidentReport(IncidentReportEntity incidentReport)
	{
		if (!editable) return false;
		if (incidentReport.CanEditComplete) return false;
		Long pendingAttachmentCount = AttachmentProvider.getInstance().countByOwnerEntityId(incidentReport.EntityId);
		if (!incidentReport.Saved && pendingAttachmentCount == 0) return true;
		return incidentReport.Saved && incidentReport.DetailReportStatus != 1000 && pendingAttachmentCount == 0 && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId);
	}

	/**
	 * Builds a new Control from the first template whose name equals templateId, where both empty
	 * also counts as equal, and gives it controlId. Returns null when there are no templates or no
	 * match.
	 */
	protected Control createTemplateControlCopy(String templateId, String controlId)
	{
		if (templates == null) return null;
		for (Template template : (ArrayList<Template>) templates)
		{
			if (templates == null) continue;

			if (AppUtils.equalsOrBothEmpty(template.name, templateId))
			{
				Control control = new Control(template.content);
				control.setId(controlId);
				return control;
			}
		}
		return null;
	}

	/**
	 * Same lookup and result as createTemplateControlCopy.
	 */
	protected Control createTemplateControl(String templateId, String controlId)
	{
		if (templates == null) return null;
		for (Template template : (ArrayList<Template>) templates)
		{
			if (templates == null) continue;

			if (AppUtils.equalsOrBothEmpty(template.name, templateId))
			{
				Control control = new Control(template.content);
				control.setId(controlId);
				return control;
			}
		}
		return null;
	}

	/**
	 * Adds the control to the first section whose id matches and hands the sections back to the
	 * adapter so it shows the change. Returns null, adding nothing, when the template or the
	 * section is not found. The matching section's controls list must be non-null.
	 */
	protected Control addControlToSection(String templateId, String controlId, String sectionId)
	{
			Control control = createTemplateControl(templateId, controlId);
			if (control != null)
			{
				ArrayList<Section> sections = adapter.getSections();
				for (Section section : sections)
				{
					if (AppUtils.equalsOrBothEmpty(sectionId, section.id))
					{
						section.controls.add(control);
						adapter.setSections(sections);
						return control;
					}
				}
			}
			return null;
	}
	
	public void openAttachments(IncidentReportEntity incidentReport)
	{
		IncidentAttachmentsFragment fragment = new IncidentAttachmentsFragment();
		fragment.incidentReport = incidentReport;
        // The static attachment list is emptied before the attachments screen opens, so it does
        // not start with earlier entries.
        AttachmentFragment.attachmentList.clear();
        // Tablets open the screen through replaceFragmentWithToolbar, other devices through
        // setFragment, both with the same tag.
        if (checkifDeviceIsTablet()) replaceFragmentWithToolbar(fragment, "incident.module.attachment.fragment", true);
        else setFragment(fragment, "incident.module.attachment.fragment", true);
    }

	protected void setupLayoutManager()
	{
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
	}

	/**
	 * These Control-based setters apply the value without refreshing any row, so the caller must
	 * notify the adapter. A null time becomes an empty string here.
	 */
	protected void setTimeValue(Control control, TimeValue value)
	{
		String strVal = value != null ? value.toString() : "";
		applyControlValue(strVal, null, null, control);
	}

	protected void setBooleanValue(Control control, Boolean value)
	{
		String strVal = AppUtils.booleanToYesNo(value);
		applyControlValue(strVal, null, null, control);
	}

	protected void setLongValue(Control control, Long value)
	{
		String strVal = AppUtils.longToString(value);
		applyControlValue(strVal, null, null, control);
	}

	protected void setStringValue(Control control, String value)
	{
		applyControlValue(value, null, null, control);
	}

	protected void setListValue(Control control, ArrayList values)
	{
		applyControlValue(null, values, null, control);
	}

	protected void setDateValue(Control control, Date value)
	{
		// A null date gives an empty string here, whereas updateDateControlWith passes null.
		String strVal = value != null ? AppUtils.longToString(Long.valueOf(value.getTime())) : "";
		applyControlValue(strVal, null, null, control);
	}

	// The same setters by control id: the control is looked up through the adapter, then the
	// row is refreshed.
	protected void setTimeValue(String controlId, TimeValue value)
	{
		updateTimeControl(controlId, value);
	}

	protected void setBooleanValue(String controlId, Boolean value)
	{
		updateBooleanControl(controlId, value);
	}

	protected void setLongValue(String controlId, Long value)
	{
		updateLongControl(controlId, value);
	}

	protected void setStringValue(String controlId, String value)
	{
		updateStringControl(controlId, value);
	}

	protected void setListValue(String controlId, ArrayList values)
	{
		updateListControl(controlId, values);
	}

	protected void setDateValue(String controlId, Date value)
	{
		updateDateControl(controlId, value);
	}

	/**
	 * The permissions are queried even when control is null, and refreshDynamicOptions always
	 * runs.
	 */
	protected void applyControlAccess(Control control, String incidentReportId, long incidentTypeId, IncidentReportEntity incidentReport, UserEntity currentUser)
	{
		boolean viewPermission = IncidentDataManager.getInstance().canViewIncident(incidentReportId, incidentTypeId);
		boolean editPermission = IncidentDataManager.getInstance().canEditIncident(incidentReportId, incidentTypeId);

		if (control != null)
		{
			// A user who is known not to be the report's creator gets editing only when CanUpdate
			// is set and editPermission allows it. Without CanUpdate the control is disabled, and
			// its editable flag is left as it was.
			if (currentUser != null && incidentReport != null && incidentReport.CreatedBy != null && !AppUtils.objectsEqual(currentUser.Id, incidentReport.CreatedBy))
			{
				if (incidentReport.CanUpdate)
				{
					control.setEnabled(editPermission);
					control.setEditable(editPermission);
				}
				else control.setEnabled(false);
			}
			else
			{
				// The creator, or a case where the user, report or creator is unknown, follows
				// editPermission directly.
				control.setEnabled(editPermission);
				control.setEditable(editPermission);
			}
			// mask the value when the user may not view it
			if (!viewPermission && control.getValueId() != null) control.payload = "password";
		}
		adapter.refreshDynamicOptions();
	}

	protected Control updateTimeControl(String controlId, TimeValue value)
	{
		// A null time is stored as an empty string rather than null.
		if (value != null) return updateStringControl(controlId, value.toString());
		return updateStringControl(controlId, "");
	}

	protected Control updateBooleanControl(String controlId, Boolean value)
	{
		String valueStr = AppUtils.booleanToYesNo(value);
		return updateStringControl(controlId, valueStr);
	}

	protected Control updateLongControl(String controlId, Long value)
	{
		String valueStr = AppUtils.longToString(value);
		return updateStringControl(controlId, valueStr);
	}

	protected Control updateStringControl(String controlId, String value)
	{
		return updateControl(controlId, value, null, null);
	}

	/**
	 * Returns the updated control, or null after logging when the id is not found. Only that
	 * control's row is refreshed.
	 */
	protected Control updateControl(String controlId, String value, ArrayList values, Boolean required)
	{
		Control control = adapter.findControl(controlId);
		if (control == null)
		{
			Log.d("JSONFragment", "Can't get control by ID " + controlId);
			return null;
		}
		applyControlValue(value, values, required, control);
		adapter.notifyControlChangedById(controlId);
		return control;
	}

	protected Control updateListControl(String controlId, ArrayList values)
	{
		return updateControl(controlId, null, values, null);
	}

	protected Control updateDateControl(String controlId, Date date)
	{
		return updateDateControlWith(controlId, date, null);
	}

	protected Control updateDateControlWith(String controlId, Date date, Boolean required)
	{
		// A null date stores a null value; required is applied in both branches.
		if (date != null) return updateControl(controlId, AppUtils.longToString(date.getTime()), null, required);
		return updateControl(controlId, null, null, required);
	}

	/**
	 * Replaces the options and selects selectedVal only when options is non-null. The row is
	 * refreshed in both cases, and no source reload or actions run.
	 */
	protected Control updateOptionsControl(String controlId, ArrayList options, String selectedVal)
	{
		Control control = adapter.findControl(controlId);
		if (control == null)
		{
			Log.d("JSONFragment", "Can't get control by ID " + controlId);
			return null;
		}
		if (options != null)
		{
			control.setOptions(options);
			control.setValueId(selectedVal);
		}
		adapter.notifyControlChangedById(controlId);
		return control;
	}

	@Override
	protected void goBackStack()
	{
		// When detached, getActivity() is null and keyboard hiding is skipped, but back navigation
		// still runs.
		Activity activity = getActivity();
		if (activity != null)
		{
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(recyclerView .getWindowToken(), 0);
		}
		super.goBackStack();
	}
}
