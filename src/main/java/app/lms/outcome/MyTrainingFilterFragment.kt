/*
 * Edits a TrainingFilter through a form loaded from a raw JSON resource and returns it to a
 * listener when the user saves. Callers set the filter, the listener and optionally a selected
 * outcome before the view is created. onCreateView loads the controls and applies the outcome
 * preset. Only then does it register for changes and copy the filter into the controls, so a
 * preset valuation shows up in the form. Control changes write back into the same filter instance
 * and set modified, which decides whether onPrepareOptionsMenu shows the save action.
 */
package app.lms.outcome

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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
import app.lms.sync.LmsSyncManager
import logging.Logger
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity

internal class MyTrainingFilterFragment : JsonFilterFragment(), ControlAdapter2.ControlChangeListener {
    private val TAG = "MyTrainingFilterFragment"

    /**
     * The caller's TrainingFilter, held by reference and edited in place by onControlChanged.
     */
    private var filter: TrainingFilter? = null
    private var scoreControl: Control? = null

    interface MyTrainingFilterListener {
        fun onFilterApplied(filter: TrainingFilter?)
    }

    private var listener: MyTrainingFilterListener? = null
    /**
     * An empty string means no outcome was preselected; applyOutcomeFilter then leaves the form
     * unchanged.
     */
    private var selectedOutcome : String = ""
    /**
     * Checks selectedOutcome against LmsSyncManager's status strings with contains, in a fixed
     * order, so the first matching status wins. Overdue or open hides the progress control.
     * Did-not-attend, incomplete, complete and exempt preset valuation to 0, 50, 100 and 30; any
     * other non-empty text sets 101. For example, an outcome matching only completeStatus sets
     * valuation to 100, and fillControls then writes "100" into OUTCOME_PROGRESS_NAME.
     */
    private fun applyOutcomeFilter() {
        if (!selectedOutcome.equals("")) {
            // A preselected outcome either hides the progress control or presets its valuation
            var toBeHidden = arrayListOf<String>()
            if (selectedOutcome.contains(LmsSyncManager.instance.overDueStatus)) {
                toBeHidden.add("OUTCOME_PROGRESS_NAME")
            } else if (selectedOutcome.contains(LmsSyncManager.instance.openStatus)) {
                toBeHidden.add("OUTCOME_PROGRESS_NAME")
            } else if (selectedOutcome.contains(LmsSyncManager.instance.didNotAttendStatus)) {
                // The safe call makes every valuation preset a no-op when no filter is set.
                filter?.valuation = 0L
            } else if (selectedOutcome.contains(LmsSyncManager.instance.incompleteStatus)) {
                filter?.valuation = 50L
            } else if (selectedOutcome.contains(LmsSyncManager.instance.completeStatus)) {
                filter?.valuation = 100L
            } else if (selectedOutcome.contains(LmsSyncManager.instance.exemptStatus)) {
                filter?.valuation = 30L
            } else {
                filter?.valuation = 101L
            }
            // The progress control is disabled for every non-empty outcome, including the overdue
            // and open cases where it is also hidden.
            val valControl = adapter.findControlById("OUTCOME_PROGRESS_NAME")
            if (valControl!=null) {
                valControl.setEnabled(false);
            }
            // In the valuation cases the list is empty, so hideControls receives nothing to hide.
            adapter.hideControls(toBeHidden)
        }
    }

    /**
     * Unlike the session filter, this is guarded against a null filter. TRAINING_START_DATE,
     * TRAINING_END_DATE and TRAINING_DUE_DATE map to scheduledTrainingDate,
     * scheduledTrainingEndDate and graceExpireDate. Dates that are null or 0 are skipped.
     */
    private fun fillControls() {
        if (filter != null) {
            if (filter!!.scheduledTrainingDate != null && !(filter!!.scheduledTrainingDate == 0L))
                setStringValue("TRAINING_START_DATE", app.util.AppUtils.longToString(filter!!.scheduledTrainingDate))
            if (filter!!.scheduledTrainingEndDate != null && !(filter!!.scheduledTrainingEndDate == 0L))
                setStringValue("TRAINING_END_DATE", app.util.AppUtils.longToString(filter!!.scheduledTrainingEndDate))
            if (filter!!.graceExpireDate != null && !(filter!!.graceExpireDate == 0L))
                setStringValue("TRAINING_DUE_DATE", app.util.AppUtils.longToString(filter!!.graceExpireDate))
            setStringValue("SESSION_NAME", filter!!.name)
            setStringValue("COURSE_NAME", filter!!.courseTitle)
            setStringValue("OUTCOME_PROGRESS_NAME", app.util.AppUtils.longToString(filter!!.valuation))
            // The !! requires a SCORE_ID control in the form; onControlChanged later relies on
            // scoreControl being set here.
            scoreControl = adapter.findControlById("SCORE_ID")
            scoreControl!!.payload = "number_decimal"
            setStringValue("SCORE_ID", filter!!.score)
        }
    }

    /**
     * Asks the host activity, through a local broadcast, to show the lblMyTrainingFilter label as
     * its title and to hide the bottom bar.
     */
    private fun updateTitleBar() {
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra("key_title", app.core.LabelManager.getInstance().getLabel("lblMyTrainingFilter", 46))
        intent.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(app.core.AppContextHolder.getInstance().context!!).sendBroadcast(intent)
    }

    /**
     * Takes effect only if called before onCreateView, because applyOutcomeFilter reads the value
     * only there.
     */
    fun setSelectedOutcome(status: String ) {
        selectedOutcome = status
    }
    /**
     * A null argument becomes an empty TrainingFilter, so the early exit in onCreateView happens
     * only when setFilter was never called.
     */
    fun setFilter(filter: TrainingFilter?) {
        this.filter = filter ?: TrainingFilter()
    }

    fun setListener(listener: MyTrainingFilterListener?) {
        this.listener = listener
    }

    /**
     * Works like the session filter, but without employee or instructor fields. A field is written
     * and modified is set only when the value differs from the stored one, and the menu is
     * invalidated after every event.
     */
    override fun onControlChanged(control: Control) {
        val valueId = control.valueId
        when (control.id) {
            "SESSION_NAME" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.name, valueId)) {
                filter!!.name = valueId
                modified = true
            }
            "COURSE_NAME" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.courseTitle, valueId)) {
                filter!!.courseTitle = valueId
                modified = true
            }
            "TRAINING_START_DATE" -> {
                // The parsed date is normalized through getStartOfDayMillis before being compared
                // with the stored value.
                val startDate = app.util.AppUtils.getStartOfDayMillis(app.util.AppUtils.parseDateFromMillis(valueId))
                if (!app.util.AppUtils.objectsEqual(filter!!.scheduledTrainingDate, startDate)) {
                    filter!!.scheduledTrainingDate = startDate
                    modified = true
                }
            }
            "TRAINING_END_DATE" -> {
                val endDate = app.util.AppUtils.getStartOfDayMillis(app.util.AppUtils.parseDateFromMillis(valueId))
                if (!app.util.AppUtils.objectsEqual(filter!!.scheduledTrainingEndDate, endDate)) {
                    filter!!.scheduledTrainingEndDate = endDate
                    modified = true
                }
            }
            "TRAINING_DUE_DATE" -> {
                val dueDate = app.util.AppUtils.getStartOfDayMillis(app.util.AppUtils.parseDateFromMillis(valueId))
                if (!app.util.AppUtils.objectsEqual(filter!!.graceExpireDate, dueDate)) {
                    filter!!.graceExpireDate = dueDate
                    modified = true
                }
            }
            "OUTCOME_PROGRESS_NAME" -> {
                // Lets the user override a preset valuation, unless applyOutcomeFilter disabled or
                // hid this control.
                val progressId = app.util.AppUtils.toLongOrNull(valueId)
                if (!app.util.AppUtils.objectsEqual(filter!!.valuation, progressId)) {
                    filter!!.valuation = progressId
                    modified = true
                }
            }
            "SCORE_ID" -> if (!app.util.AppUtils.equalsOrBothEmpty(filter!!.score, valueId)) {
                // Flags the score control through payload5 whenever the score differs from the
                // stored one; this depends on fillControls having assigned scoreControl.
                scoreControl!!.payload5 = "true"
                filter!!.score = valueId
                modified = true
            }
            else -> Logger.log("OnControlFired doesn't handle event")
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
        // With no filter the fragment pops itself at once and returns the bare layout.
        if (filter == null) {
            goBackStack()
            return rootView
        }

        val iStream =
            activity!!.resources.openRawResource(R.raw.my_training_filter_form)
        val holder =
            app.util.GsonHelper.parseFormHolder(app.util.GsonHelper.readStream(iStream))
        adapter =
            ControlAdapter2(activity!!, inflater)
        adapter.setControls(app.util.ControlTranslator.translateControls(holder!!.form.sections[0].controls, 46))
        // Must follow setControls, because it looks up and hides controls in the adapter. It must
        // precede fillControls so that the preset valuation is written into the progress control.
        applyOutcomeFilter()
        adapter.setChangeListener3(this)
        adapter.suppressChanges = true
        fillControls()

        recyclerView.adapter = adapter
        initLayoutManager()
        recyclerView.setOnTouchListener(this)
        setHasOptionsMenu(true)
        updateTitleBar()
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.filter_background))
        // Retains the fragment, with its filter, selected outcome and modified flag, across
        // configuration changes.
        retainInstance = true
        enableBackArrow = true
        invalidateOptionsMenu()
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Notifies the listener only when one is set and hides the main pane on tablets. The
            // fragment is popped in every case, so without a listener the edits are not reported
            // anywhere.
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
     * The save item ends up titled with the lblSave label in the menu_save_text colour and the
     * regular typeface, and it is visible only after a change has set modified.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val regularTf = regularType
        val FONT_SIZE = StyledTypefaceSpan(
            "",
            regularTf
        )
        // This assumes actionSave exists; the null check below comes after this dereference.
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
