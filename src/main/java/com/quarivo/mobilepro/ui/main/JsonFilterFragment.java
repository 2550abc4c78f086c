/*
 * Fills and updates the controls of a filter screen that lists them in a RecyclerView through a
 * ControlAdapter2 holding a flat control list. Value setters end in setControlValue, which finds
 * the control by id, runs applyControlValue and then asks the adapter to refresh just that row.
 * addDocumentInfo and updateDateRangeVisibility change the list itself and rebuild the visible
 * controls instead. A touch on the list hides the soft keyboard and moves focus to focusTarget,
 * which must be set before touches arrive. Label texts are read from LabelManager once, when the
 * instance is constructed.
 */
package com.quarivo.mobilepro.ui.main;

import app.res2.LayoutIds;
import app.res2.MenuIds;

import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.base.BaseSyncEntity;
import com.quarivo.mobilepro.model.Action;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Source;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.LabelManager;
import app.core.LanguageManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Works on a flat control list from ControlAdapter2 rather than on sections. Value changes
 * follow the same rules as in the form fragment.
 */
public class JsonFilterFragment extends BaseFragment implements View.OnTouchListener
{
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected View rootView;
    /**
     * Receives focus in onTouch after the keyboard is hidden; it must be non-null by the first
     * touch on the list, or onTouch throws.
     */
    public View focusTarget;
    public ControlAdapter2 adapter;
    protected ImageView iconView;

    protected TextView headerView;
    protected TextView footerView;

    /**
     * These labels are resolved once in field initializers, so they keep the text read at
     * construction unless reassigned.
     */
    protected String requiredMessage = LabelManager.getInstance().getLabel("lblThisFieldIsRequired", 9);
    protected String yesLabel = LabelManager.getInstance().getLabel("lblYes", 9);
    protected String noLabel = LabelManager.getInstance().getLabel("lblNo", 9);
    protected String cancelActionLabel = LabelManager.getInstance().getLabel("lblCancelAction", 9);
    protected String cancelMessage = LabelManager.getInstance().getLabel("lblCancelMsg", 9);

    protected String createdByLabel = LabelManager.getInstance().getLabel("lblCreatedBy", 9);
    protected String updatedByLabel = LabelManager.getInstance().getLabel("lblUpdatedBy", 9);
    protected String onLabel = LabelManager.getInstance().getLabel("lblOn", 9);

    /**
     * Options are reloaded first, with val and multiples passed to the loader: a source with a
     * non-empty subtitle uses loadOptions, any other static source uses loadOptionsSimple, and a
     * dynamic source or no source keeps its options. The value is then set. A null multiples or
     * required leaves the current value list or required flag unchanged.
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
        // Actions returned by the value change are handed to the adapter before the value list and
        // required flag are set; a null result means there is nothing to run.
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
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Only touches on the list itself hide the keyboard; returning false leaves the touch
        // unconsumed, so the RecyclerView still scrolls and handles it.
        if (view == recyclerView)
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            focusTarget.requestFocus();
        }
        return false;
    }

    /**
     * Does nothing for an unsaved entity. For a saved one it appends a document-info control
     * holding a created line and, when UpdatedBy is set, an updated line.
     */
    public void addDocumentInfo(BaseSyncEntity entity)
    {
        if (entity.Saved)
        {
            ArrayList<Control> controls = adapter.getControls();

            Control control = new Control();
            control.setType(LayoutIds.item_document_info);
            ArrayList<String> li = new ArrayList<String>(2);
            // The four parts are joined with single spaces: createdByLabel, CreatedByName, onLabel
            // and the date text from formatDateLabel, which also gets the current language and the
            // Today and Yesterday labels.
            String createdLabel = String.format("%s %s %s %s", createdByLabel, entity.CreatedByName, onLabel, AppUtils.formatDateLabel(entity.CreatedAt, LanguageManager.getInstance().getCurrentLanguage(), LabelManager.getInstance().getLabel("lblToday", 9), LabelManager.getInstance().getLabel("lblYesterday", 9)));
            li.add(createdLabel);
            if (entity.UpdatedBy != null)
            {
                String updatedLabel = String.format("%s %s %s %s", updatedByLabel, entity.UpdatedByName, onLabel, AppUtils.formatDateLabel(entity.UpdatedAt, LanguageManager.getInstance().getCurrentLanguage(), LabelManager.getInstance().getLabel("lblToday", 9), LabelManager.getInstance().getLabel("lblYesterday", 9)));
                li.add(updatedLabel);
            }
            control.setValuesList(li);
            control.setId("DocumentInfoCreatedUpdated");
            controls.add(control);
            // The list was changed directly rather than through a single-row notify, so the
            // visible controls must be rebuilt for the new row to appear.
            adapter.rebuildVisibleControls();
        }
    }

    /**
     * An unknown id only logs and returns, leaving everything unchanged. Otherwise the value is
     * applied and only that control's row is refreshed.
     */
    protected void setControlValue(String controlId, String value, ArrayList valueList, Boolean flag)
    {
        Control control = adapter.findControlById(controlId);
        if (control == null)
        {
            Log.d("JSONFragment", "Can't get control by ID " + controlId);
            return;
        }
        applyControlValue(value, valueList, flag, control);
        adapter.notifyControlChangedById(controlId);
    }

    protected void setControlValue(String controlId, String value)
    {
        setControlValue(controlId, value, null, null);
    }

    /**
     * The value is passed through as given, and flag reaches applyControlValue as the required
     * flag.
     */
    protected void setBooleanValue(String controlId, String value, Boolean flag)
    {
        setControlValue(controlId, value, null, flag);
    }
    /**
     * The Long becomes text through AppUtils.longToString and is then stored like any string
     * value.
     */
    protected void setLongValue(String controlId, Long value)
    {
        setStringValue(controlId, AppUtils.longToString(value));
    }

    protected void setStringValue(String controlId, String value)
    {
        setControlValue(controlId, value, null, null);
    }

    protected void setStringListField(String controlId, String value, ArrayList valueList)
    {
        setControlValue(controlId, value, valueList, null);
    }

    protected void setStringListValue(String controlId, String value, ArrayList valueList)
    {
        setStringListField(controlId, value, valueList);
    }
    protected void setLongFieldValue(String controlId, Long value)
    {
        setStringValue(controlId, AppUtils.longToString(value));
    }
    /**
     * The value is passed as null, so setValueAndGetActions receives null while the list is set.
     */
    protected void setListValue(String controlId, ArrayList valueList)
    {
        setControlValue(controlId, null, valueList, null);
    }

    protected void setDateValue(String controlId, Date date)
    {
        setDateValueWithFlag(controlId, date, null);
    }

    /**
     * A date is stored as the text longToString makes from its getTime() milliseconds. A null date
     * sets a null value, and required is still applied in both cases.
     */
    protected void setDateValueWithFlag(String controlId, Date date, Boolean required)
    {
        if (date != null) setControlValue(controlId, AppUtils.longToString(date.getTime()), null, required);
        else setControlValue(controlId, null, null, required);
    }
    /**
     * Options and the value list are replaced only when options is non-null; with null options the
     * row is refreshed but the control is unchanged. No source reload and no actions run here,
     * unlike setControlValue.
     */
    protected void setOptionsWithValues(String controlId, ArrayList options, ArrayList values)
    {
        Control control = adapter.findControlById(controlId);
        if (control == null)
        {
            Log.d("JSONFragment", "Can't get control by ID " + controlId);
        }
        else
        {
            if (options != null)
            {
                control.setOptions(options);
                control.setValuesList(values);
            }
            adapter.notifyControlChangedById(controlId);
        }
    }
    /**
     * Same as setOptionsWithValues, but a single value id is selected instead of a value list.
     */
    protected void setOptionsWithValueId(String controlId, ArrayList options, String valueId)
    {
        Control control = adapter.findControlById(controlId);
        if (control == null) Log.d("JSONFragment", "Can't get control by ID " + controlId);
        else
        {
            if (options != null)
            {
                control.setOptions(options);
                control.setValueId(valueId);
            }
            adapter.notifyControlChangedById(controlId);
        }
    }

    /**
     * Loads the options of a control from its source, keeping the row with the given id even when
     * it is inactive. A control without a source, or with a dynamic one, keeps its options.
     */
    protected void populateDropdown(String controlId, long value)
    {
        Control control = adapter.findControlById(controlId);
        if (control == null)
        {
            Log.d("JSONFragment", "Can't get control by ID " + controlId);
            return;
        }
        Source src = control.getSource();
        if (src != null && !src.isDynamic())
        {
            // The id becomes its decimal text, e.g. 42 gives "42", and is passed as the value to
            // keep, with no multiples.
            String keep = String.valueOf(value);
            if (src.subtitle != null && !src.subtitle.equalsIgnoreCase(""))
                control.setOptions(BbsSyncHelper.loadOptions(src, keep, null));
            else control.setOptions(BbsSyncHelper.loadOptionsSimple(src, keep, null));
        }
        // The row is refreshed even when the options were left unchanged.
        adapter.notifyControlChangedById(controlId);
    }

    /**
     * recyclerView must already be assigned before this is called.
     */
    protected void initLayoutManager()
    {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void goBackStack()
    {
        // getActivity() is null once the fragment is detached; keyboard hiding is then skipped,
        // but back navigation still runs.
        Activity activity = getActivity();
        if (activity != null)
        {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        }
        super.goBackStack();
    }

    // the date range fields are only shown for the option "1100"
    protected void updateDateRangeVisibility(String value)
    {
        // A null value does not match, so it also hides both fields.
        boolean hidden = !"1100".equals(value);

        // DATE_FROM and DATE_TO must both exist in the adapter, because the lookups are used
        // without a null check.
        Control fromField = adapter.findControlById("DATE_FROM");
        fromField.setHidden(hidden);

        Control toField = adapter.findControlById("DATE_TO");
        toField.setHidden(hidden);

        // Hidden fields lose their selected value, so a hidden range keeps no leftover dates.
        if (hidden)
        {
            fromField.setValueId(null);
            toField.setValueId(null);
        }
        // The hidden flags only take effect in the list after the visible controls are rebuilt.
        adapter.rebuildVisibleControls();
    }
}
