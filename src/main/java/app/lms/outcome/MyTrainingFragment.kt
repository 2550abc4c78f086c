/*
 * Shows the signed-in user's training outcomes as a summary screen built from a JSON form
 * resource. onViewCreated builds the form, fills seven per-status outcome lists from
 * LmsSyncManager, then renders either a summary block (counts, pie chart, status tiles) or an
 * empty-state message. The seven list fields are the shared state: loadActions, bindActionsSummary
 * and onControlChanged each refill them, and counts, the title and click routing read them. Taps
 * and control changes open a filtered MyTrainingListFragment. Local broadcasts, registered in
 * onResume and removed in onPause, reload the lists, reset caches or refresh the options menu.
 */
package app.lms.outcome

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppContextHolder
import app.core.BinaryOutboxManager
import app.core.HttpClient
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.OutboxManager
import app.core.SecurityProvider
import app.lms.sync.LmsSyncManager
import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.RawIds
import app.res2.ResourceIds
import swipe.GestureItemTouchListener
import swipe.ItemClickListener
import app.util.ControlTranslator
import app.util.GsonHelper
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.data.lms.MyTrainingEmployeesEntity
import com.quarivo.mobilepro.data.lms.MyTrainingOutComesEntity
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.model.FormHolder
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.JsonFormFragment
import com.quarivo.mobilepro.ui.main.MainActivity

/**
 * Form screen built on JsonFormFragment. The adapter, recyclerView, layoutManager, templates and
 * regularType used throughout are inherited rather than declared here.
 */
class MyTrainingFragment : JsonFormFragment() {

    private val className = MyTrainingFragment::class.java.simpleName
    /**
     * Stays null until loadLabels runs in onViewCreated. Every labels!! access, such as in
     * buildSummaryView and bindActionsSummary, depends on that call coming first.
     */
    private var labels: LabelManager? = null
    /**
     * Only loadActions assigns this. When it is null, the summary's employee line renders through
     * the safe calls as "null - null".
     */
    private var employee: MyTrainingEmployeesEntity? = null
    private var progressDialog: Dialog? = null
    /**
     * Passed as the viewAll flag to rebuildSummary. It starts false.
     */
    private var pending = false
    /**
     * Removed from a control id to get the entity id for showTrainingDetails and launchTraining,
     * so "session123" becomes "123".
     */
    val sessionKey = "session"
    private val separator = ": "
    /**
     * One list per outcome status. Reloads replace these references rather than mutating the
     * lists, so a list obtained through a getter keeps old contents after the next reload.
     */
    private var openActions = ArrayList<MyTrainingOutComesEntity>()
    private var overdueActions = ArrayList<MyTrainingOutComesEntity>()
    private var didNotAttendActions = ArrayList<MyTrainingOutComesEntity>()
    private var incompleteActions = ArrayList<MyTrainingOutComesEntity>()
    private var completeActions = ArrayList<MyTrainingOutComesEntity>()
    private var attendedActions = ArrayList<MyTrainingOutComesEntity>()
    private var exemptActions = ArrayList<MyTrainingOutComesEntity>()

    private fun loadLabels() {
        labels = LabelManager.getInstance()
    }

    /**
     * Titles, counts and backgrounds for the seven status tiles, which onControlChanged turns into
     * list navigation. findControl results are used through safe calls, so a tile missing from the
     * form is skipped rather than failing.
     */
    private fun bindActionsSummary() {
        adapter.findSection("SECTION_ACTION_LIST_MY_TRAINING_SUMMARY")
        val actionsLabel = adapter.findControl("ACTIONS_LABEL")
        val viewAllHeader = adapter.findControl("VIEW_ALL_HEADER")
        val overdue = adapter.findControl("txtOverdueActionsList")
        val open = adapter.findControl("txtOpenActionsList")
        val dna = adapter.findControl("txtDidNotAttendActionsList")
        val attended = adapter.findControl("txtAttendActionsList")
        val exempt = adapter.findControl("txtExemptActionsList")
        val complete = adapter.findControl("txtCompleteActionsList")
        val incomplete = adapter.findControl("txtIncompleteActionsList")
        viewAllHeader?.setValue(viewAllHeader!!.id, LabelManager.getInstance().getLabel("lblViewAll", 46))

        actionsLabel?.setValue(actionsLabel!!.id, LabelManager.getInstance().getLabel("lblActions", 46))
        overdue?.title = labels!!.getLabel("lblOverdue", 46)
        open?.title = labels!!.getLabel("lblOpen", 46)
        incomplete?.title = labels!!.getLabel("lblIncomplete", 46)
        dna?.title = labels!!.getLabel("lblDidNotAttend", 46)
        complete?.title = labels!!.getLabel("lblComplete", 46)
        exempt?.title = labels!!.getLabel("lblExempt", 46)
        attended?.title = labels!!.getLabel("lblAttended", 46)
        val user = SecurityProvider.getInstance().getCurrentUser()
        val userId = user.Id
        // Refetches all seven lists, skipping the employee, so the tile counts match the store at
        // bind time rather than the last loadActions.
        openActions = LmsSyncManager.instance.listOpenMyTrainings(userId)
        overdueActions = LmsSyncManager.instance.listOverDueMyTrainings(userId)
        // The type codes 0, 50, 100, 30 and 101 feed the did-not-attend, incomplete, complete,
        // exempt and attended lists. The same codes appear in loadActions and onControlChanged and
        // must stay identical there, or tiles and summary counts disagree.
        didNotAttendActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 0L)
        incompleteActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 50L)
        completeActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 100L)
        exemptActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 30L)
        attendedActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 101L)

        // Update action counts
        overdue?.setActionCount(overdueActions.size.toString())
        open?.setActionCount(openActions.size.toString())
        dna?.setActionCount(didNotAttendActions.size.toString())
        attended?.setActionCount(attendedActions.size.toString())
        exempt?.setActionCount(exemptActions.size.toString())
        complete?.setActionCount(completeActions.size.toString())
        incomplete?.setActionCount(incompleteActions.size.toString())
        overdue?.view_background = resources.getDrawable(DrawableRes.overdue_actions_background, null)
        open?.view_background = resources.getDrawable(DrawableRes.open_actions_background, null)
        dna?.view_background = resources.getDrawable(DrawableRes.did_not_attend_actions_background, null)
        attended?.view_background = resources.getDrawable(DrawableRes.attended_actions_background, null)
        exempt?.view_background = resources.getDrawable(DrawableRes.exempt_actions_background, null)
        complete?.view_background = resources.getDrawable(DrawableRes.complete_actions_background, null)
        incomplete?.view_background = resources.getDrawable(DrawableRes.incomplete_actions_background, null)

        val attendedTextControl = adapter.findControl("ATTENDED_INDICATOR")
        // The setting defaults to false. While it is false, both the attended tile and the
        // attended indicator are hidden.
        val considerAttended = ModuleSyncManager.getInstance().getBooleanSetting("ConsiderAttendedOutcomeStatus", 46L, false)
        if (considerAttended) {
            attended?.hidden = false
            attendedTextControl?.hidden = false
        } else {
            attended?.hidden = true
            attendedTextControl?.hidden = true
        }
        // Rebuilds after the hidden flags change so the visible item list reflects them, then
        // refreshes dynamic options.
        adapter.rebuildItems()
        adapter.refreshDynamicOptions()
    }

    /**
     * Pushes the training list with a status filter. The view-all and navigation-link paths pass
     * an empty string; onControlChanged passes a status value from LmsSyncManager. Tablets use the
     * toolbar variant of the replacement.
     */
    private fun openActionList(filter: String) {
        val actionsListFragment = MyTrainingListFragment()
        actionsListFragment.enableBackArrow = true
        actionsListFragment.setListFilter(filter)
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(actionsListFragment, "lms.my.training.list.fragment", true)
        } else {
            replaceFragment(actionsListFragment, "lms.my.training.list.fragment", true)
        }
    }

    /**
     * Used from onViewCreated when the total outcome count is zero. It adds the no-records layout
     * into the summary section, then hides every listed section, including the tile and header
     * sections.
     */
    private fun showEmptyState() {
        val no_record_layout = addControlToSection("NO_RECORD_LAYOUT", "SECTION_ACTION_MY_TRAINING_SUMMARY", "SECTION_ACTION_MY_TRAINING_SUMMARY")
        no_record_layout.setValue("NO_RECORDS_STRING", LabelManager.getInstance().getLabel("lblNoRecords", 9))
        val allSections = arrayListOf(
            "SECTION_OVERDUE",
            "SECTION_OPEN",
            "SECTION_INCOMPLETE",
            "SECTION_DID_NOT_ATTEND",
            "SECTION_COMPLETE",
            "SECTION_EXEMPT",
            "SECTION_ATTENDED",
            "SECTION_ACTION_LIST_MY_TRAINING_SUMMARY",
            "SECTION_ACTION_HEADER"
        )
        adapter.hideControls(allSections)
        adapter.getVisibleItems()
        adapter.refreshDynamicOptions()
    }

    /**
     * The attended indicator's visibility follows the ConsiderAttendedOutcomeStatus setting. The
     * attended section itself gets the string flag "YES" on each call. The adapter is then rebuilt
     * and notified for that section. Runs from onViewCreated, buildSummaryView, onResume and
     * onPause.
     */
    private fun updateAttendedSection() {
        val section = adapter.findSection(SectionType.SECTION_ATTENDED.name)
        val textControl = adapter.findControl("ATTENDED_INDICATOR")
        val considerAttended = ModuleSyncManager.getInstance().getBooleanSetting("ConsiderAttendedOutcomeStatus", 46L, false)
        textControl?.hidden = !considerAttended
        section.hidden = "YES"
        adapter.rebuildItems()
        adapter.notifyControlChanged(SectionType.SECTION_ATTENDED.name)
    }

    /**
     * Public entry that forwards to buildSummaryView. It is used by the click handler and the
     * list-updated receiver.
     */
    fun rebuildSummary(viewAll: Boolean) {
        buildSummaryView(viewAll)
    }

    /**
     * Runs the lookups sync before the my-trainings sync. Triggered by the back-button broadcast.
     */
    private fun resetCaches() {
        LmsSyncManager.syncLookups()
        LmsSyncManager.syncMyTrainings()
    }

    fun launchTraining(entityId: String) {

    }

    fun showTrainingDetails(entityId: String) {

    }

    /**
     * Constant names must equal the ids of the section controls. The click handler maps a control
     * id with valueOf, and any other id throws IllegalArgumentException, which is caught there.
     */
    enum class SectionType {
        SECTION_OPEN,
        SECTION_INCOMPLETE,
        SECTION_COMPLETE,
        SECTION_OVERDUE,
        SECTION_DID_NOT_ATTEND,
        SECTION_EXEMPT,
        SECTION_ATTENDED
    }

    /**
     * The only loader that also sets employee, so it must run before buildSummaryView for the
     * employee line to have data.
     */
    private fun loadActions() {
        val user = SecurityProvider.getInstance().getCurrentUser()
        val userId = user.Id
        openActions = LmsSyncManager.instance.listOpenMyTrainings(userId)
        overdueActions = LmsSyncManager.instance.listOverDueMyTrainings(userId)
        didNotAttendActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 0L)
        incompleteActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 50L)
        completeActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 100L)
        exemptActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 30L)
        attendedActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 101L)
        employee = LmsSyncManager.instance.getMyTrainingEmployeeByUserId(userId)
    }

    private fun handleSection(actions: ArrayList<MyTrainingOutComesEntity>, sectionName: SectionType, viewAll: Boolean) {

    }

    /**
     * Each getter returns the current list reference, which the next reload replaces.
     */
    fun getOpenList(): ArrayList<MyTrainingOutComesEntity> = openActions
    fun getOverdueList(): ArrayList<MyTrainingOutComesEntity> = overdueActions
    fun getDidNotAttendList(): ArrayList<MyTrainingOutComesEntity> = didNotAttendActions
    fun getIncompleteList(): ArrayList<MyTrainingOutComesEntity> = incompleteActions
    fun getCompleteList(): ArrayList<MyTrainingOutComesEntity> = completeActions
    fun getExemptList(): ArrayList<MyTrainingOutComesEntity> = exemptActions
    fun getAttendedList(): ArrayList<MyTrainingOutComesEntity> = attendedActions

    /**
     * Clears the summary section before adding controls, so repeated rebuilds do not stack
     * duplicate separators or summary layouts. It then adds a separator and the summary layout.
     * That layout gets the employee line, hidden view-all and hint elements, seven labelled
     * indicator counts and the pie chart.
     */
    private fun buildSummaryView(viewAll: Boolean) {
        adapter.clearSectionControls("SECTION_ACTION_MY_TRAINING_SUMMARY")

        val summarySection = adapter.findSection("SECTION_ACTION_MY_TRAINING_SUMMARY")
        adapter.setNotifyEnabled(true)

        val verticalSeparator = Control()
        verticalSeparator.type = LayoutIds.vertical_separator
        verticalSeparator.id = verticalSeparator.toString() + "SUMMARY_VIEW_TOP_SEPERATOR"
        summarySection.controls.add(verticalSeparator)

        val layoutControl = addControlToSection("SUMMARY_VIEW", "SECTION_ACTION_MY_TRAINING_SUMMARY", "SECTION_ACTION_MY_TRAINING_SUMMARY")
        layoutControl.setValue("EMPLOYEE_ID_NAME", "${employee?.fullName} - ${employee?.userId}")
        layoutControl.setVisibility("VIEW_ALL", false)
        layoutControl.setVisibility("HINT_TEXT_TO_DISPLAY", false)
        layoutControl.setIndicatorCount(layoutControl, "OVERDUE_INDICATOR", overdueActions.size.toString(), labels!!.getLabel("lblOverdue", 46), ColorIds.overdue_indicator)
        layoutControl.setIndicatorCount(layoutControl, "OPEN_INDICATOR", openActions.size.toString(), labels!!.getLabel("lblOpen", 46), ColorIds.open_indicator)
        layoutControl.setIndicatorCount(layoutControl, "INCOMPLETE_INDICATOR", incompleteActions.size.toString(), labels!!.getLabel("lblIncomplete", 46), ColorIds.incomplete_indicator)
        layoutControl.setIndicatorCount(layoutControl, "DID_NOT_ATTEND_INDICATOR", didNotAttendActions.size.toString(), labels!!.getLabel("lblDidNotAttend", 46), ColorIds.did_not_attend_indicator)
        layoutControl.setIndicatorCount(layoutControl, "COMPLETE_INDICATOR", completeActions.size.toString(), labels!!.getLabel("lblComplete", 46), ColorIds.complete_indicator)
        layoutControl.setIndicatorCount(layoutControl, "EXEMPT_INDICATOR", exemptActions.size.toString(), labels!!.getLabel("lblExempt", 46), ColorIds.exempt_indicator)
        layoutControl.setIndicatorCount(layoutControl, "ATTENDED_INDICATOR", attendedActions.size.toString(), labels!!.getLabel("lblAttended", 46), ColorIds.attended_indicator)
        // The chart values are comma-separated in the order open, incomplete, complete, overdue,
        // did-not-attend, exempt, attended, which differs from the indicator order above. For
        // example, counts 2, 0, 5, 1, 0, 0, 3 give "2,0,5,1,0,0,3".
        layoutControl.setPieChart(layoutControl, "CIRCULAR_GRAPH_VIEW", "${openActions.size},${incompleteActions.size},${completeActions.size},${overdueActions.size},${didNotAttendActions.size},${exemptActions.size},${attendedActions.size}")
        // activity!! throws if the fragment is no longer attached when the summary is rebuilt.
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, ColorIds.summary_background))
        updateAttendedSection()
    }

    /**
     * Sum of all seven lists. Zero selects the empty state in onViewCreated and makes
     * listUpdatedReceiver leave the screen unchanged.
     */
    private fun getTotalActionCountValue(): Int {
        val actions = openActions.size + overdueActions.size + didNotAttendActions.size + incompleteActions.size + completeActions.size + exemptActions.size + attendedActions.size
        return actions
    }

    /**
     * Creates a dialog with a white window background and the progress layout.
     * setCancelable(false) keeps the back key from dismissing it.
     */
    private fun setupProgressbar() {
        progressDialog = Dialog(activity!!)
        if (progressDialog?.window != null) {
            progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        progressDialog?.setContentView(LayoutIds.progress_dialog)
        progressDialog?.setCancelable(false)
    }

    /**
     * Registered for two actions in onResume. It reloads the lists, and only when the new total is
     * above zero does it rebuild the summary, rebind the tiles and resend the title. With a zero
     * total, nothing on screen changes.
     */
    private val listUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "lmsUpdated")
            loadActions()
            loadActions()
            if (getTotalActionCountValue() > 0) {
                rebuildSummary(pending)
                bindActionsSummary()
                updateTitleBar()
            }
        }
    }

    /**
     * Reacts to the back-button broadcast by starting both syncs through resetCaches.
     */
    private val backReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            resetCaches()
        }
    }

    companion object {
        private const val TAG = "MyTrainingFragment"
    }

    /**
     * Counts only open, incomplete and overdue outcomes. For example, 2 open, 1 incomplete, 3
     * overdue and 5 complete give 6.
     */
    private fun getTitleCount(): Int {
        val count = openActions.size + incompleteActions.size + overdueActions.size
        return count
    }

    /**
     * Falls back to "My Training" when the label lookup returns null. It sends the title with the
     * count, for example "My Training (6)", plus bottom_bar=true as a local broadcast for the
     * activity's toolbar. The context comes from AppContextHolder rather than the fragment.
     */
    private fun updateTitleBar() {
        val myTrainings = LabelManager.getInstance().getLabel("lblMyTraining", 46)
        val myTrainingTitle: String = if (myTrainings != null) {
            myTrainings
        } else {
            "My Training"
        }
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra("key_title", "$myTrainingTitle (${getTitleCount()})")
        intent.putExtra("bottom_bar", true)
        val context: Context = AppContextHolder.getInstance().getContext()
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun getUpdateButtonText(): String {
        // labels!! throws if this runs before loadLabels. The result is compared with the action
        // button's text to choose details over launch.
        return labels!!.getLabel("btnUpdate", 46);
    }

    private fun getViewAllText(): String {
        // Formatting a null label with "%s" yields "null". The result is compared with the tapped
        // header text to decide whether to open the full list.
        return String.format("%s", labels?.getLabel("lblViewAll", 46));
    }

    /**
     * Text longer than maxLines * 40 characters keeps its first 80 characters, adds "..." and a
     * coloured " View More" HTML suffix. Otherwise it returns an empty spannable. With maxLines 2,
     * a 150-character text exceeds 80 and is cut; a 60-character text yields "".
     */
    private fun buildPreviewText(string: String, maxLines: Int): Spanned {
        if (string.length > (maxLines * 40)) {
            var html = string.substring(0, 2 * 40)
            html += "..."
            return Html.fromHtml(html + "<font color='#2b87cf'> View More</font>", Html.FROM_HTML_MODE_LEGACY)
        } else {
            return SpannableString("")
        }
    }

    /**
     * Handles taps on recycler items. The tapped index must fall within the visible items, and the
     * item is treated as a Control. The summary section rebuilds the summary; the header layout
     * opens the unfiltered list when its text equals the view-all label. Everything else goes
     * through description, action-button or section handling.
     */
    fun registerListeners() {
        recyclerView.addOnItemTouchListener(GestureItemTouchListener(activity, object : ItemClickListener {
            override fun onItemClick(view: View, index: Int) {
                val visibleItems = adapter.getVisibleItems()
                var control: Control
                if (index in 0 until visibleItems.size) {
                    try {
                        control = visibleItems[index] as Control
                        if (control.id == "SECTION_ACTION_MY_TRAINING_SUMMARY") {
                            rebuildSummary(pending)
                        } else if (control.id == "SESSION_ACTIONS_HEADER_LAYOUT") {
                            val value = (view as TextView).text.toString()
                            if (value == getViewAllText()) {
                                openActionList("")
                            }
                        } else {
                            // viewAll is true only when the control's icon is exactly
                            // "collapse_all". A null or different icon leaves it false.
                            var viewAll = false
                            val icon: String? = control.icon
                            if (icon != null) {
                                if (icon == "collapse_all") {
                                    viewAll = true
                                }
                            } else {
                                viewAll = false
                            }

                            try {
                                // Toggles the description. A collapsed (2-line) view expands to
                                // 100 lines with the full payload when the payload is longer than
                                // the shown text without its "... View More" suffix. An expanded
                                // view collapses back to the 80-character preview from
                                // buildPreviewText.
                                if (view.id == ResourceIds.description_text) {
                                    val textView: TextView = view as TextView
                                    textView.typeface = regularType
                                    val originalText = textView.text.toString()
                                    if (textView.maxLines == 2 && "${control.payload}".length > originalText.replace("... View More", "").length) {
                                        textView.maxLines = 100
                                        textView.text = "${control.payload}"
                                    } else if (textView.maxLines == 100) {
                                        textView.maxLines = 2
                                        textView.text = buildPreviewText("${control.payload}", 2)
                                    }
                                }

                                // When the button text equals the update label, this shows
                                // details. Otherwise it launches the training, but only while
                                // HttpClient reports a connection; offline, a toast shows the
                                // not-supported label instead.
                                if (view.id == ResourceIds.action_button) {
                                    val title = (view as TextView).text.toString()
                                    if (title == getUpdateButtonText()) {
                                        showTrainingDetails(control.id.replace(sessionKey, ""))
                                    } else {
                                        if (HttpClient.getInstance().isConnected()) {
                                            launchTraining(control.id.replace(sessionKey, ""))
                                        } else {
                                            val toast = Toast.makeText(activity, LabelManager.getInstance().getLabel("lblLaunchTrainingNotSupported", 46), Toast.LENGTH_SHORT)
                                            toast.show()
                                        }
                                    }
                                } else {
                                    // valueOf throws for ids that are not SectionType names. The
                                    // inner catch swallows that, so such taps do nothing further.
                                    val sectionType = SectionType.valueOf(control.id)
                                    if (sectionType == SectionType.SECTION_OPEN) {
                                        handleSection(getOpenList(), sectionType, viewAll)
                                    } else if (sectionType == SectionType.SECTION_INCOMPLETE) {
                                        handleSection(getIncompleteList(), sectionType, viewAll)
                                    } else if (sectionType == SectionType.SECTION_COMPLETE) {
                                        handleSection(getCompleteList(), sectionType, viewAll)
                                    } else if (sectionType == SectionType.SECTION_OVERDUE) {
                                        handleSection(getOverdueList(), sectionType, viewAll)
                                    } else if (sectionType == SectionType.SECTION_DID_NOT_ATTEND) {
                                        handleSection(getDidNotAttendList(), sectionType, viewAll)
                                    } else if (sectionType == SectionType.SECTION_ATTENDED) {
                                        handleSection(getAttendedList(), sectionType, viewAll)
                                    } else if (sectionType == SectionType.SECTION_EXEMPT) {
                                        handleSection(getExemptList(), sectionType, viewAll)
                                    }
                                }
                            } catch (e: IllegalArgumentException) {
                                // The control id is not a section name
                            }
                        }
                    } catch (e: Exception) {
                        // Any other failure, such as a cast of the item or view, is printed and
                        // not rethrown, so a bad tap cannot crash the screen.
                        e.printStackTrace()
                    }
                }
            }

            // Raw touch events go to the fragment's onTouch, which is also the recycler's touch
            // listener.
            override fun onItemTouch(view: View, e: MotionEvent) {
                onTouch(view, e)
            }
        }))
    }

    /**
     * Refetches all seven lists so the emptiness checks below use current data. A tile opens the
     * filtered list only when its list is non-empty, using the matching status value from
     * LmsSyncManager as the filter. Unknown ids are only logged. The menu, the changed control and
     * dynamic options are refreshed afterwards in every case.
     */
    override fun onControlChanged(control: Control) {
        val user = SecurityProvider.getInstance().getCurrentUser()
        val userId = user.Id
        openActions = LmsSyncManager.instance.listOpenMyTrainings(userId)
        overdueActions = LmsSyncManager.instance.listOverDueMyTrainings(userId)
        didNotAttendActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 0L)
        incompleteActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 50L)
        completeActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 100L)
        exemptActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 30L)
        attendedActions = LmsSyncManager.instance.listMyTrainingsByType(userId, 101L)

        when (control.id) {
            "txtOverdueActionsList" -> if (overdueActions.size > 0) openActionList(LmsSyncManager.instance.getOverDueStatus())
            "txtCompleteActionsList" -> if (completeActions.size > 0) openActionList(LmsSyncManager.instance.getCompleteStatus())
            "txtExemptActionsList" -> if (exemptActions.size > 0) openActionList(LmsSyncManager.instance.getExemptStatus())
            "txtDidNotAttendActionsList" -> if (didNotAttendActions.size > 0) openActionList(LmsSyncManager.instance.getDidNotAttendStatus())
            "txtAttendActionsList" -> if (attendedActions.size > 0) openActionList(LmsSyncManager.instance.getAttendStatus())
            "txtOpenActionsList" -> if (openActions.size > 0) openActionList(LmsSyncManager.instance.getOpenStatus())
            "txtIncompleteActionsList" -> if (incompleteActions.size > 0) openActionList(LmsSyncManager.instance.getIncompleteStatus())
            else -> Log.v(TAG, "OnControlFired doesn't handle event")
        }

        invalidateOptionsMenu()
        adapter.notifyControlChanged(control.id)
        adapter.refreshDynamicOptions()
    }

    /**
     * Clears and inflates the menu. On tablets the sessions and my-training items are hidden, and
     * the two unused items are hidden on every device. After the super call, refresh is made
     * visible. The sessions title gets the regular typeface; the my-training title also gets a
     * fixed foreground colour. Translation runs after the titles are set.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(MenuIds.lms_training_menu, menu)
        if (checkifDeviceIsTablet()) {
            menu.findItem(ResourceIds.menu_view_sessions).isVisible = false
            menu.findItem(ResourceIds.menu_my_training).isVisible = false
        }
        menu.findItem(ResourceIds.menu_unused_primary).isVisible = false
        menu.findItem(ResourceIds.menu_unused_secondary).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
        menu.findItem(ResourceIds.menu_refresh).isVisible = true
        val sessionsItem = menu.findItem(ResourceIds.menu_view_sessions)
        var sessionTitle = SpannableString(LabelManager.getInstance().getLabel("lblViewSessions", 46))
        sessionTitle.setSpan(StyledTypefaceSpan("", regularType), 0, sessionTitle.length, 0)
        sessionsItem.title = sessionTitle
        val myTrainingItem = menu.findItem(ResourceIds.menu_my_training)
        var myTrainingTitle = SpannableString(LabelManager.getInstance().getLabel("lblMyTraining", 46))
        myTrainingTitle.setSpan(ForegroundColorSpan(Color.parseColor("#1B838B")), 0, myTrainingTitle.length, 0)
        myTrainingTitle.setSpan(StyledTypefaceSpan("", regularType), 0, myTrainingTitle.length, 0)
        myTrainingItem.title = myTrainingTitle
        ControlTranslator.translateMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when {
            id == ResourceIds.menu_refresh -> {
                // Starts a my-trainings sync and immediately notifies the adapter of a data
                // change.
                LmsSyncManager.syncMyTrainings()
                adapter.notifyDataSetChanged()
                return true
            }
            id == ResourceIds.menu_view_sessions -> {
                val program_fragment: BaseFragment = ViewSessionsListFragment()
                program_fragment.enableBackArrow = true
                // Tablets use the toolbar replacement with false as the third argument and refresh
                // the menu; phones pass true.
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(program_fragment, "lms.view.sessions.list.fragment", false)
                    invalidateOptionsMenu()
                } else {
                    replaceFragment(program_fragment, "lms.view.sessions.list.fragment", true)
                }
                return true
            }
            id == android.R.id.home -> {
                navigateBack("lms.landing.fragment")
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Unregisters the three receivers added in onResume. LocalBroadcastManager.unregisterReceiver
     * removes every filter registered for a receiver, so listUpdatedReceiver's two registrations
     * go with one call.
     */
    override fun onPause() {
        super.onPause()
        updateAttendedSection()
        val manager = LocalBroadcastManager.getInstance(activity!!)
        manager.unregisterReceiver(listUpdatedReceiver)
        manager.unregisterReceiver(backReceiver)
        manager.unregisterReceiver(toolbarReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val refreshItem = menu.findItem(ResourceIds.menu_refresh)
        if (refreshItem != null) {
            // Refresh is enabled only when connected, with no pending outbox entries and no binary
            // outbox entries for id 46.
            val isEnabled = (HttpClient.getInstance().isConnected()
                    && OutboxManager.getInstance().getPendingCountForModule(46) == 0
                    && BinaryOutboxManager.getInstance().countByModule(46) == 0)
            refreshItem.setEnabled(isEnabled)
            val icon = refreshItem.icon
            // mutate() keeps the alpha change from reaching other users of the same drawable. The
            // icon is full opacity (255) when enabled and about half (127) when disabled.
            icon?.mutate()?.setAlpha(if (isEnabled) 255 else 127)
        }
    }

    /**
     * Outbox change broadcasts trigger invalidateOptionsMenu, so onPrepareOptionsMenu recomputes
     * the refresh item's enabled state from the outbox counts.
     */
    private val toolbarReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            invalidateOptionsMenu()
        }
    }

    override fun onResume() {
        super.onResume()
        updateAttendedSection()
        val manager = LocalBroadcastManager.getInstance(activity!!)
        // listUpdatedReceiver is registered twice, once for list updates and once for lookup
        // updates, so either broadcast reloads the lists.
        manager.registerReceiver(listUpdatedReceiver, IntentFilter("com.quarivo.lmsmytraining.notification.listupdated"))
        manager.registerReceiver(listUpdatedReceiver, IntentFilter("com.quarivo.lmsentity.notification.lookupsupdated"))
        manager.registerReceiver(backReceiver, IntentFilter("com.quarivo.lmsentity.notification.back.button"))
        manager.registerReceiver(toolbarReceiver, IntentFilter("com.quarivo.outbox.manager.notification.change"))
        // When the shared navigation-link flag is set, the unfiltered training list opens
        // immediately on resume.
        if (BaseFragment.isNavigatedlinkForLMS) {
            openActionList("")
        }
    }

    /**
     * Requests the options menu and sets back-arrow flags. On tablets it also calls MainActivity
     * methods, and that cast throws if the host activity is of another type.
     */
    override fun onStart() {
        super.onStart()
        setHasOptionsMenu(true)
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false
            isEnableBackArrow = false
            (activity as MainActivity).setMainVisible(false)
            (activity as MainActivity).setDapFlow(true)
        } else {
            isEnableBackArrow = true
        }
        invalidateOptionsMenu()
    }


    /**
     * The order matters. The form is parsed and labels are loaded before translation and before
     * any labels!! use. The adapter and layout manager are attached before the data load. The
     * summary or empty state is chosen from the loaded total. Listeners, the attended section, the
     * title broadcast and the progress dialog come last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity!!
        // Reads the form JSON from a raw resource and parses it into the sections and templates
        // that drive every control id used in this class.
        val json: String = GsonHelper.readStream(activity.resources.openRawResource(RawIds.form_lms_my_training))
        val holder: FormHolder = GsonHelper.parseFormHolder(json)
        adapter.setSections(holder.form.sections)
        templates = holder.form.templates
        loadLabels()
        ControlTranslator.translateSections(adapter.getSections(), 46)
        adapter.setChangeListener2(this)
        recyclerView.setAdapter(adapter)
        setupLayoutManager()
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.summary_background))
        recyclerView!!.setOnTouchListener(this)
        loadActions()
        if (getTotalActionCountValue() > 0) {
            buildSummaryView(false)
            bindActionsSummary()
        } else {
            showEmptyState()
        }
        registerListeners()
        updateAttendedSection()
        updateTitleBar()
        setupProgressbar()
    }
}
