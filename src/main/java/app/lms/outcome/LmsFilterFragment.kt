/*
 * Edits an LmsFilter through a form whose controls come from a raw JSON resource, then hands the
 * edited filter to a listener. A caller calls setFilter and setListener before the view is
 * created. onCreateView builds a ControlAdapter2 from the form, registers this fragment as its
 * change listener and copies the filter's fields into the controls. Each control change writes
 * back into the same filter object and raises modified, which onPrepareOptionsMenu uses to show or
 * hide the save action. Saving passes the filter to the listener and pops the fragment off the
 * back stack.
 */
package app.lms.outcome

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.controls.adapter.ControlAdapter2
import app.core.LabelManager
import app.lms.sync.LmsFilter
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity

internal class LmsFilterFragment : JsonFilterFragment(), ControlAdapter2.ControlChangeListener {
    private val TAG = "LMSFilterFragment"

    /**
     * Holds the caller's own LmsFilter reference, since setFilter does not copy it, so every edit
     * in onControlChanged mutates that object even before save is pressed.
     */
    private var filter: LmsFilter? = null
    /**
     * Assigned in fillControls and dereferenced with !! in the SCORE_ID branch, so a score change
     * relies on fillControls having run first.
     */
    private var scoreControl: Control? = null

    interface LmsFilterListener {
        fun onFilterApplied(filter: LmsFilter?)
    }

    private var listener: LmsFilterListener? = null

    /**
     * Copies filter fields into the controls by control id. Dates that are null or 0 are skipped,
     * so those date controls keep their form defaults. Text fields are written unconditionally.
     * Must run after the adapter has its controls, because it looks up SCORE_ID.
     */
    private fun fillControls() {
        if (filter!!.trainingStartDate != null && !(filter!!.trainingStartDate == 0L))
            setStringValue("TRAINING_START_DATE", app.util.AppUtils.longToString(filter!!.trainingStartDate))
        if (filter!!.trainingEndDate != null && !(filter!!.trainingEndDate == 0L))
            setStringValue("TRAINING_END_DATE", app.util.AppUtils.longToString(filter!!.trainingEndDate))
        if (filter!!.trainingDueDate != null && !(filter!!.trainingDueDate == 0L))
            setStringValue("TRAINING_DUE_DATE", app.util.AppUtils.longToString(filter!!.trainingDueDate))
        setStringValue("SESSION_NAME", filter!!.sessionName)
        setStringValue("COURSE_NAME", filter!!.courseName)
        setStringValue("EMPLOYEE_NAME_FILTER", filter!!.employeeName)
        setStringValue("INSTRUCTOR_NAME", filter!!.instructorName)
        // The numeric progress id is written as a string, and onControlChanged parses it back with
        // toLongOrNull.
        setStringValue("OUTCOME_PROGRESS_NAME", app.util.AppUtils.longToString(filter!!.outcomeProgressId))
        // The !! requires the form resource to contain a SCORE_ID control. The payload is set
        // before the score value is written into that control.
        scoreControl = adapter.findControlById("SCORE_ID")
        scoreControl!!.payload = "number_decimal"
        setStringValue("SCORE_ID", filter!!.scoreId)
    }

    /**
     * Sends a local broadcast, not a direct activity call, asking the host to set its toolbar
     * title from the lblSessionFilter label and to hide the bottom bar.
     */
    private fun updateTitleBar() {
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra("key_title", app.core.LabelManager.getInstance().getLabel("lblSessionFilter", 46))
        intent.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(app.core.AppContextHolder.getInstance().context!!).sendBroadcast(intent)
    }

    /**
     * A null argument is replaced by an empty LmsFilter. Once setFilter has been called,
     * onCreateView never takes its early exit; that exit is reached only if setFilter was never
     * called.
     */
    fun setFilter(filter: LmsFilter?) {
        this.filter = filter ?: LmsFilter()
    }

    fun setListener(listener: LmsFilterListener?) {
        this.listener = listener
    }

    /**
     * Each branch compares the control's new valueId with the stored field, writes only on a
     * difference and then sets modified. invalidateOptionsMenu runs after every event, changed or
     * not, so the save action's visibility is re-evaluated each time.
     */
    override fun onControlChanged(control: Control) {
        val valueId = control.valueId
        when (control.id) {
            "SESSION_NAME" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.sessionName, valueId)) {
                filter!!.sessionName = valueId
                modified = true
            }
            "COURSE_NAME" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.courseNameFilter, valueId)) {
                filter!!.courseName = valueId
                filter!!.courseNameFilter = valueId
                modified = true
            }
            "EMPLOYEE_NAME_FILTER" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.employeeNameFilter, valueId)) {
                filter!!.employeeName = valueId
                filter!!.employeeNameFilter = valueId
                modified = true
            }
            "INSTRUCTOR_NAME" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.instructorName, valueId)) {
                // Stores the trimmed name; the instructor lookup below also uses the trimmed text.
                filter!!.instructorName = valueId?.trim()
                // Resolve the typed name to an instructor id, "0" when no instructor matches
                val instructor = app.lms.sync.LmsSyncManager.instance.getInstructorByName(valueId.toString().trim())
                if (instructor != null) {
                    filter!!.instructorId = instructor.id.toString()
                } else {
                    filter!!.instructorId = "0"
                }
                modified = true
            }
            "TRAINING_START_DATE" -> {
                // The parsed date is passed through getStartOfDayMillis before the comparison, so
                // the filter keeps and compares only the normalized value.
                val startDate = app.util.AppUtils.getStartOfDayMillis(app.util.AppUtils.parseDateFromMillis(valueId))
                if (!app.util.AppUtils.objectsEqual(filter!!.trainingStartDate, startDate)) {
                    filter!!.trainingStartDate = startDate
                    modified = true
                }
            }
            "TRAINING_END_DATE" -> {
                val endDate = app.util.AppUtils.getStartOfDayMillis(app.util.AppUtils.parseDateFromMillis(valueId))
                if (!app.util.AppUtils.objectsEqual(filter!!.trainingEndDate, endDate)) {
                    filter!!.trainingEndDate = endDate
                    modified = true
                }
            }
            "TRAINING_DUE_DATE" -> {
                val dueDate = app.util.AppUtils.getStartOfDayMillis(app.util.AppUtils.parseDateFromMillis(valueId))
                if (!app.util.AppUtils.objectsEqual(filter!!.trainingDueDate, dueDate)) {
                    filter!!.trainingDueDate = dueDate
                    modified = true
                }
            }
            "OUTCOME_PROGRESS_NAME" -> {
                // A non-numeric or empty value gives null, and objectsEqual then compares that
                // null with the stored id.
                val progressId = app.util.AppUtils.toLongOrNull(valueId)
                if (!app.util.AppUtils.objectsEqual(filter!!.outcomeProgressId, progressId)) {
                    filter!!.outcomeProgressId = progressId
                    modified = true
                }
            }
            "SCORE_ID" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.scoreId, valueId)) {
                // Marks the score control through payload5 whenever the score value differs from
                // the stored one.
                scoreControl!!.payload5 = "true"
                filter!!.scoreId = valueId
                modified = true
            }
            else -> Log.v(TAG, "OnControlFired doesn't handle event")
        }
        invalidateOptionsMenu()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_wf_list, container, false)
        recyclerView =
            rootView.findViewById<View>(R.id.scrollableListView) as RecyclerView
        // Without a filter there is nothing to edit, so the fragment pops itself and returns the
        // bare layout.
        if (filter == null) {
            goBackStack()
            return rootView
        }

        // Only the controls of the form's first section are used; the !! on holder requires the
        // resource to parse.
        val iStream =
            activity!!.resources.openRawResource(R.raw.lms_filter_form)
        val holder =
            app.util.GsonHelper.parseFormHolder(app.util.GsonHelper.readStream(iStream))
        adapter =
            ControlAdapter2(activity!!, inflater)
        adapter.setControls(app.util.ControlTranslator.translateControls(holder!!.form.sections[0].controls, 46))
        // The change listener is registered and suppressChanges is set before fillControls writes
        // the initial values into the controls.
        adapter.setChangeListener3(this)
        adapter.suppressChanges = true
        fillControls()

        recyclerView.adapter = adapter
        initLayoutManager()
        recyclerView.setOnTouchListener(this)
        setHasOptionsMenu(true)
        updateTitleBar()
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.filter_background))
        // Keeps this fragment instance, together with its filter, listener and modified state,
        // across configuration changes.
        retainInstance = true
        enableBackArrow = true
        invalidateOptionsMenu()
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The listener is notified only if one is set, and on tablets the main pane is hidden
            // afterwards. The fragment is popped either way, so a missing listener discards the
            // edits silently.
            R.id.actionSave -> {
                if (listener != null) {
                    listener!!.onFilterApplied(filter)
                    if (checkifDeviceIsTablet()) {
                        (activity as MainActivity?)!!.setMainVisible(false)
                    }
                }
                goBackStack()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The save title is restyled twice. First the existing title gets a typeface span. Then, when
     * the item is found, it is replaced by the lblSave label with the menu_save_text colour and a
     * typeface span, and its visibility is set from modified.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val regularTf = regularType
        val FONT_SIZE = StyledTypefaceSpan(
            "",
            regularTf
        )
        // This assumes actionSave exists; the null check below comes too late to protect this line.
        var s = menu.findItem(R.id.actionSave).title.toString()
        var ss = SpannableString(s)
        ss.setSpan(FONT_SIZE, 0, ss.length, 0)
        menu.findItem(R.id.actionSave).title = ss

        val item = menu.findItem(R.id.actionSave)
        if (item != null) {
            item.isVisible = modified
            s = LabelManager.getInstance().getLabel("lblSave", 9)
            ss = SpannableString(s)
            ss.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(activity!!, R.color.menu_save_text)
                ), 0, ss.length, 0
            )
            val FONT_COLOR = StyledTypefaceSpan(
                "",
                regularType
            )
            ss.setSpan(FONT_COLOR, 0, ss.length, 0)
            item.title = ss
        }
    }
}
