/*
 * Shows a filtered list of outcome sessions in a RecyclerView, loaded from LmsSyncManager through
 * listOutcomesWithFilter(filter). The fragment owns the current filter; applying a filter,
 * resetting it or a settings broadcast changes it, and each reload refills sessions from the same
 * query and hands a copy to the adapter through setEntities. Receivers registered in onResume and
 * unregistered in onPause reload the list, rebuild the menu, return home when the module
 * disappears or show the logout dialog. The menu offers sync, filter, reset and my training, with
 * tablets and phones using different navigation calls. The adapter looks up assignment, course,
 * instructors and completion for each row at bind time.
 */
package app.lms.outcome

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.core.BinaryOutboxManager
import app.core.HttpClient
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.OutboxManager
import app.core.SecurityProvider
import app.lms.sync.LmsFilter
import app.lms.sync.LmsSyncManager
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ResourceIds
import app.util.AppUtils
import app.util.ControlTranslator
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.data.lms.AssignmentsEntity
import com.quarivo.mobilepro.data.lms.CoursesEntity
import com.quarivo.mobilepro.data.lms.InstructorsEntity
import com.quarivo.mobilepro.data.lms.OutComesEntity
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.BaseListFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MainFragment
import com.quarivo.mobilepro.ui.main.ToolbarController

class ViewSessionsListFragment : BaseListFragment(), LmsFilterFragment.LmsFilterListener {

    /**
     * Fragment-side list that onListItemClick indexes by adapter position, so it must stay in the
     * same order as the adapter's copy; every reload in this class refills both from the same
     * query.
     */
    var sessions: ArrayList<OutComesEntity> = ArrayList()
        private set
    /**
     * Null passes no filter to the query; the reset item is shown only when this is non-null and
     * not the default filter.
     */
    private var filter: LmsFilter? = null
    private var rootView: View? = null

    /**
     * Extra keys for the icon broadcast sent from onViewCreated.
     */
    private val homeSelectedKey = "HOME_SELECTED"
    private val calendarSelectedKey = "CALENDAR_SELECTION"

    /**
     * Registered for two actions in onResume, so either a list update or a lookups update reloads
     * the rows. clear and addAll keep the same sessions object, and setEntities replaces the
     * adapter's copy before updateTitleBar reads itemCount, so the toolbar count matches the new
     * rows.
     */
    private val lmsListUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sessions.clear()
            sessions.addAll(LmsSyncManager.instance.listOutcomesWithFilter(filter))
            (adapter as ViewSessionsAdapter).setEntities(sessions)
            adapter.notifyDataSetChanged()
            updateTitleBar()
            refreshList(LmsSyncManager.isSyncRequired())
        }
    }

    private val settingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action match ignores case. Only the filter is cleared here; the list is not
            // re-queried until the next reload, which then runs unfiltered.
            if (intent.action.equals("com.quarivo.module.manager.notification.settings.updated", true)) {
                filter = null
            }
        }
    }

    /**
     * Invalidating the menu first makes onPrepareOptionsMenu recheck the outbox counts that decide
     * whether sync is enabled. The rows are reloaded with the current filter, but the title is not
     * updated here.
     */
    private val outboxReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            invalidateOptionsMenu()
            sessions.clear()
            sessions.addAll(LmsSyncManager.instance.listOutcomesWithFilter(filter))
            (adapter as ViewSessionsAdapter).setEntities(sessions)
            adapter.notifyDataSetChanged()
        }
    }

    private var mainController: ToolbarController? = null


    // Returns to the main screen when the module is no longer available.
    private fun navigateHomeIfMissing(moduleId: Int = 46) {
        if (ModuleSyncManager.getInstance().getModuleById(moduleId.toLong()) == null) {
            (activity as MainActivity).popAllFragments()
            replaceFragment(MainFragment(), "Main", true)
        }
    }

    /**
     * Fires on the module list update broadcast and checks whether module 46 still exists.
     */
    private var listUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            navigateHomeIfMissing()
        }
    }

    /**
     * Rebuilding the menu when a binary outbox sync starts lets onPrepareOptionsMenu disable sync
     * while binary items are pending.
     */
    private var syncStartedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            invalidateOptionsMenu()
        }
    }

    /**
     * Shows the logout dialog on the counter broadcast; onViewCreated also calls it once directly.
     */
    private var counterReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showDialogForLogOut()
        }
    }
    /**
     * The flags go out as the strings "true" and "false", not as booleans, so a receiver has to
     * read them as string extras.
     */
    private fun sendUpdateIconBroadcast() {
        val intent = Intent("com.quarivo.update.icon")
        intent.putExtra(homeSelectedKey, "true")
        intent.putExtra(calendarSelectedKey, "false")
        intent.putExtra("HIDE_SCAN", "false")
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!).sendBroadcast(intent)
    }

    /**
     * The fragment gets this as its listener, so onFilterApplied is called back. It also gets the
     * current filter so it opens with the existing selections.
     */
    private fun showFilterFragment() {
        val filterFragment = LmsFilterFragment()
        filterFragment.setListener(this)
        filterFragment.setFilter(filter)
        // On tablets the filter opens through replaceFragmentWithToolbar with a back arrow. On phones it uses
        // setFragment.
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true
            filterFragment.enableBackArrow = true
            replaceFragmentWithToolbar(filterFragment, "lms.filter.fragment", true)
        } else {
            setFragment(filterFragment, "lms.filter.fragment", true)
        }
    }

    /**
     * Builds the title from title and the adapter's item count; for example a title of "View
     * Sessions" with 12 rows sends "View Sessions (12)". It reads adapter with !!, so it can only
     * run once onViewCreated has created the adapter. On tablets it also hides the main view and
     * turns off the back arrow; on phones the back arrow is turned on.
     */
    private fun updateTitleBar() {
        if (checkifDeviceIsTablet()) {
            (activity as MainActivity).setMainVisible(false)
            (activity as MainActivity).setDapFlow(true)
            enableBackArrow = false
        } else {
            enableBackArrow = true
        }
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra("key_title", title + " (" + this.adapter!!.itemCount + ")")
        intent.putExtra("bottom_bar", true)
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!).sendBroadcast(intent)
    }

    /**
     * The header switches to download mode before the sync manager fetches programs after the last
     * outcome.
     */
    override fun onScrollUp() {
        syncMode = "download"
        refreshHeader(LmsSyncManager.isSyncRequired(), "download")
        LmsSyncManager.instance.syncProgramsAfterLastOutcome()
    }

    /**
     * Same header change as onScrollUp, but the download is the date-based sync.
     */
    override fun onScrollDown() {
        syncMode = "download"
        refreshHeader(LmsSyncManager.isSyncRequired(), "download")
        LmsSyncManager.instance.syncProgramsFromDate()
    }

    /**
     * A negative position, such as RecyclerView's -1 for no position, is ignored. The row's
     * assignmentId and courseId must be non-null because they are unwrapped with !!, while
     * InstructorId is passed as a possibly null string.
     */
    override fun onListItemClick(position: Int) {
        if (position < 0) return
        val bundle = Bundle()
        bundle.putLong("AssignmentId", sessions[position].assignmentId!!)
        bundle.putLong("CourseId", sessions[position].courseId!!)
        bundle.putString("InstructorId", sessions[position].instructorId)
        val fragment = SessionDetailsFragment()
        enableBackArrow = true
        fragment.arguments = bundle
        // On tablets, details open through replaceFragmentWithToolbar with the back arrow enabled. On phones
        // they open through replaceFragment.
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true
            replaceFragmentWithToolbar(fragment, "lms.view.sessions.detail.fragment", true)
        } else {
            replaceFragment(fragment, "lms.view.sessions.detail.fragment", true)
        }
    }

    /**
     * Stores the new filter and calls refreshList; the rows are not re-queried here.
     */
    override fun onFilterApplied(filter: LmsFilter?) {
        this.filter = filter
        refreshList(LmsSyncManager.isSyncRequired())
    }

    /**
     * Clearing first removes items left by other fragments before this menu is inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(MenuIds.menu_view_sessions, menu)
        super.onCreateOptionsMenu(menu, inflater)
        val hasPermission: Boolean = SecurityProvider.getInstance()
                .hasPermission(46026L, 46L, 46023L)
        menu.findItem(ResourceIds.action_my_training).run {
            val spannable = SpannableString(title)
            spannable.setSpan(StyledTypefaceSpan("", regularType), 0, spannable.length, 0)
            title = spannable
        }
        // My training is visible only with the permission, and the tablet branch below hides it on
        // tablets whatever the permission is.
        menu.findItem(ResourceIds.action_my_training).isVisible = hasPermission
        if (checkifDeviceIsTablet()) {
            menu.findItem(ResourceIds.action_my_training).isVisible = false
        } else {
            setHasOptionsMenu(true)
        }
        // The view sessions item takes its label from the label manager and gets a fixed color and
        // the regular typeface.
        menu.findItem(ResourceIds.action_view_sessions).run {
            val spannable = SpannableString(LabelManager.getInstance().getLabel("lblViewSessions", 46))
            val color = "#1B838B"
            spannable.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, spannable.length, 0)
            spannable.setSpan(StyledTypefaceSpan("", regularType), 0, spannable.length, 0)
            title = spannable
        }
        ControlTranslator.translateMenu(menu)
        // Example: with a null filter the reset item is hidden; with a non-default filter it is
        // shown.
        menu.findItem(ResourceIds.action_reset_filter).isVisible = filter != null && !filter!!.isDefault()
        invalidateOptionsMenu()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(LayoutIds.fragment_view_sessions_list, container, false)
        return rootView
    }

    /**
     * Each handled id falls through to return true; anything else goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == ResourceIds.action_sync) {
            // Sets sync mode and refreshes the header before starting the lookup sync and then the
            // program sync.
            syncRequested = true
            syncMode = "sync"
            refreshHeader(LmsSyncManager.isSyncRequired(), syncMode)
            LmsSyncManager.syncLookups()
            LmsSyncManager.syncPrograms()
            adapter.notifyDataSetChanged()
        } else if (id == ResourceIds.action_my_training) {
            val fragment: BaseFragment = MyTrainingFragment()
            fragment.enableBackArrow = true
            if (checkifDeviceIsTablet()) {
                // On tablets the third argument is false and the menu is rebuilt; phones pass
                // true.
                replaceFragmentWithToolbar(fragment, "lms.my.training.fragment", false)
                invalidateOptionsMenu()
            } else {
                replaceFragment(fragment, "lms.my.training.fragment", true)
            }
        } else if (id == android.R.id.home) {
            navigateBack("lms.landing.fragment")
        } else if (id == ResourceIds.action_filter) {
            showFilterFragment()
        } else if (id == ResourceIds.action_reset_filter) {
            // Clears the filter, rebuilds the menu so the reset item hides, then reloads the rows
            // unfiltered in the same order as lmsListUpdatedReceiver.
            filter = null
            invalidateOptionsMenu()
            sessions.clear()
            sessions.addAll(LmsSyncManager.instance.listOutcomesWithFilter(filter))
            (adapter as ViewSessionsAdapter).setEntities(sessions)
            adapter.notifyDataSetChanged()
            updateTitleBar()
            refreshList(LmsSyncManager.isSyncRequired())
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Unregisters the receivers registered in onResume so none of them fire while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).run {
            unregisterReceiver(lmsListUpdatedReceiver)
            unregisterReceiver(outboxReceiver)
            unregisterReceiver(outboxReceiver)
            unregisterReceiver(listUpdatedReceiver)
            unregisterReceiver(syncStartedReceiver)
            unregisterReceiver(counterReceiver)
            unregisterReceiver(settingsReceiver)
        }
        // The dialog if it exists, else both bars.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        } else {
            topProgressBar?.visibility = View.GONE
            bottomProgressBar?.visibility = View.GONE
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(ResourceIds.action_sync)?.run {
            val moduleId = 46
            // Sync is enabled only while online and while module 46 has no pending outbox items
            // and no binary outbox items. For example, online with 2 pending items, it is disabled
            // and drawn at alpha 127.
            val enabled = HttpClient.getInstance().isOnline() &&
                    OutboxManager.getInstance().getPendingCountForModule(moduleId) == 0 &&
                    BinaryOutboxManager.getInstance().countByModule(moduleId) == 0
            isEnabled = enabled
            // mutate keeps the alpha change from reaching other users of the same drawable.
            icon?.mutate()?.alpha = if (enabled) 255 else 127
        }
        // The filter and reset titles are recolored each time the menu is prepared, using labels
        // looked up with 9 instead of 46.
        menu.findItem(ResourceIds.action_filter).run {
            val spannable = SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9))
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#848E99")), 0, spannable.length, 0)
            title = spannable
        }
        menu.findItem(ResourceIds.action_reset_filter).run {
            val spannable = SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9))
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spannable.length, 0)
            title = spannable
        }
    }

    override fun onResume() {
        super.onResume()
        MainFragment.resumed = false
        // The header is refreshed in sync mode before the receivers start, and updateTitleBar runs
        // last.
        refreshHeader(LmsSyncManager.isSyncRequired(), "sync")
        LocalBroadcastManager.getInstance(activity!!).run {
            registerReceiver(lmsListUpdatedReceiver, IntentFilter("com.quarivo.lmstraining.notification.listupdated"))
            registerReceiver(lmsListUpdatedReceiver, IntentFilter("com.quarivo.lmsentity.notification.lookupsupdated"))
            registerReceiver(outboxReceiver, IntentFilter("com.quarivo.outbox.manager.notification.change"))
            registerReceiver(listUpdatedReceiver, IntentFilter("com.quarivo.moduleprovider.notification.list.updated"))
            registerReceiver(syncStartedReceiver, IntentFilter("com.quarivo.binaryoutboxmanager.startsync"))
            registerReceiver(counterReceiver, IntentFilter("com.quarivo.mobilepro.counter"))
            registerReceiver(settingsReceiver, IntentFilter("com.quarivo.module.manager.notification.settings.updated"))
        }
        updateTitleBar()
    }

    /**
     * Hides the progress UI the same way as onPause before the superclass stops.
     */
    override fun onStop() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        } else {
            topProgressBar?.visibility = View.GONE
            bottomProgressBar?.visibility = View.GONE
        }
        super.onStop()
    }

    /**
     * Order matters: recyclerView must be found before ViewSessionsAdapter is built because its
     * init unwraps recyclerView, and the adapter must exist before updateTitleBar reads its count.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainController = (activity as MainActivity).getViewModel()
        topProgressBar = rootView?.findViewById<ProgressBar>(ResourceIds.top_progress_bar)
        bottomProgressBar = rootView?.findViewById<ProgressBar>(ResourceIds.bottom_progress_bar)
        recyclerView = rootView?.findViewById<RecyclerView>(ResourceIds.sessions_recycler_view)
        val emptyTextView = rootView?.findViewById<TextView>(ResourceIds.empty_text)
        emptyText = emptyTextView
        emptyTextView!!.typeface = regularType
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // sessions takes the query result, and the adapter makes its own copy of it.
        sessions = LmsSyncManager.instance.listOutcomesWithFilter(filter)
        adapter = ViewSessionsAdapter(sessions)
        progressDialog = Dialog(activity!!)
        recyclerView!!.adapter = adapter
        // Uses the module's abbreviated name, or "LMS" when module 46 is missing.
        subtitle = ModuleSyncManager.getInstance().getModuleById(46).let { if (it == null) "LMS" else it.AbbreviatedName }
        // Falls back to "View Sessions" when the label lookup returns null.
        title = LabelManager.getInstance().getLabel("lblViewSessions", 46) ?: "View Sessions"
        (activity as MainActivity).setBackStackPending(true)
        refreshHeader(LmsSyncManager.isSyncRequired(), "sync")
        setupLayoutManager()
        setupSwipeAndTouch(recyclerView!!)
        sendUpdateIconBroadcast()
        showDialogForLogOut()
        updateTitleBar()
    }

    /**
     * Looks up every row view once per holder, so binding only sets text, typefaces, icons and
     * visibility.
     */
    class ViewSessionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val assignmentNameView: TextView = view.findViewById(ResourceIds.assignment_name)
        val courseLabelView: TextView = view.findViewById(ResourceIds.course_label)
        val courseTitleView: TextView = view.findViewById(ResourceIds.course_title)
        val instructorNameView: TextView = view.findViewById(ResourceIds.instructor_name)
        val dateView: TextView = view.findViewById(ResourceIds.start_date)
        val instructorLabelView: TextView = view.findViewById(ResourceIds.instructor_label)
        val startLabelView: TextView = view.findViewById(ResourceIds.start_label)
        val countView: TextView = view.findViewById(ResourceIds.employee_count)
        val statusIcon: ImageView = view.findViewById(ResourceIds.status_icon)
        val completionView: TextView = view.findViewById(ResourceIds.completion_label)
        val percentView: TextView = view.findViewById(ResourceIds.completion_percent)
        val recurrenceLabelView: TextView = view.findViewById(ResourceIds.recurrence_label)
        val recurrenceValueView: TextView = view.findViewById(ResourceIds.recurrence_value)
    }

    /**
     * Inner class so it can reach the fragment's recyclerView, typefaces and updateTitleBar. Rows
     * cannot be selected and select does nothing.
     */
    inner class ViewSessionsAdapter(private var entities: ArrayList<OutComesEntity>) : SelectableAdapter() {

        private val strings: LabelManager = LabelManager.getInstance()

        init {
            recyclerView!!.visibility = View.VISIBLE
            // Copying means later clear and addAll calls on the fragment's sessions do not change
            // the rows until setEntities is called.
            this.entities = ArrayList(entities)
        }

        override fun canSelect(position: Int) = false

        // Shows the current user's name when assigned, otherwise the resolved names, plus the count of other instructors.
        fun resolveInstructorNames(instructorIds: String?, userId: String): String? {
            val ids = instructorIds?.split(",")
            var result: String? = ""
            if (!ids.isNullOrEmpty()) {
                val entity: InstructorsEntity? = LmsSyncManager.instance.getInstructorByUserId(userId)
                result = if (entity != null && ids.contains(entity.id.toString())) {
                    entity.userName.toString()
                } else {
                    LmsSyncManager.instance.getInstructorNameByIds(instructorIds!!)
                }
                if (ids.size > 1) {
                    result = result.plus(" (" + (ids.size - 1) + ")")
                }
            }
            return result
        }

        /**
         * The static label text and typefaces are set once per holder because they do not change
         * from row to row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewSessionsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_view_session, parent, false)

            val holder = ViewSessionsViewHolder(view)

            holder.instructorLabelView.text = "${strings.getLabel("lblInstructor", 46)}: "
            holder.courseLabelView.text = "${strings.getLabel("lblCourse", 46)}: "
            holder.startLabelView.text = "${strings.getLabel("lblStart", 46)}: "
            holder.completionView.text = "${strings.getLabel("lblCompletion", 46)}: "

            holder.completionView.typeface = regularType
            holder.startLabelView.typeface = regularType
            holder.instructorLabelView.typeface = regularType
            holder.courseLabelView.typeface = regularType

            return holder
        }

        /**
         * Every lookup runs on each bind against the sync manager, using the row's ids; courseId
         * is unwrapped with !! and must be present.
         */
        fun bindSession(holder: ViewSessionsViewHolder, position: Int) {
            val assignment: AssignmentsEntity?
            val course: CoursesEntity?
            val percentText: String
            val instructorNames: String?

            assignment = entities[position].assignmentId?.let { LmsSyncManager.instance.getAssignmentById(it) }
            holder.assignmentNameView
                .text = assignment?.name
            course = LmsSyncManager.instance.getCourseById(entities[position].courseId!!)
            val courseTitle = course?.title
            // A null or empty course title shows as blank.
            if (courseTitle != "" && !courseTitle.isNullOrEmpty()) {
                holder.courseTitleView.text = courseTitle
            } else {
                holder.courseTitleView.text = ""
            }
            // The current user must be set, since its Id is unwrapped to find the user's
            // instructor entry.
            instructorNames = resolveInstructorNames(entities[position].instructorId, SecurityProvider.getInstance().currentUser!!.Id.toString())

            holder.instructorNameView.text = instructorNames

            if (assignment?.scheduledTrainingDate != null) {
                holder.dateView.text =
                    String.format("%s", AppUtils.formatDateMedium(assignment.scheduledTrainingDate!!))
            }
            // employeeCount must be non-null. The status icon compares completed outcomes with it:
            // 0 completed means not started, even when the count is also 0; equal means completed;
            // anything else means in progress. For example, 4 of 10 shows in progress.
            entities[position].employeeCount!!.toInt().let { count ->
                holder.countView.text = count.toString()
                holder.countView.typeface = regularType
                val completedIconForList = LmsSyncManager.instance.countCompletedOutcomes(
                    entities[position].assignmentId!!.toString(),
                    entities[position].courseId!!.toString()
                )
                if (completedIconForList == 0) {
                    holder.statusIcon.setImageResource(DrawableRes.ic_session_not_started)
                } else if (completedIconForList == count) {
                    holder.statusIcon.setImageResource(DrawableRes.ic_session_completed)
                } else {
                    holder.statusIcon.setImageResource(DrawableRes.ic_session_in_progress)
                }
            }
            // Adds a percent sign to the manager's value; for example, 40 becomes "40%".
            percentText = String.format(
                "%s%s",
                LmsSyncManager.instance.getCompletionPercentage(
                    entities[position].assignmentId!!,
                    entities[position].courseId!!
                ).toString(),
                "%"
            )

            holder.percentView.text = percentText

            holder.dateView.typeface = boldType
            holder.assignmentNameView.typeface = boldType
            holder.courseTitleView.typeface = boldType
            holder.instructorNameView.typeface = boldType
            holder.percentView.typeface = boldType
            if (assignment != null) {
                // The recurrence row is shown only for a non-null, non-zero sequence; when the
                // assignment itself is null, the visibility and typefaces of those views are left
                // unchanged.
                if (assignment.recurrenceSequence != null && assignment.recurrenceSequence != 0L) {
                    holder.run {
                        recurrenceLabelView.visibility = View.VISIBLE
                        recurrenceValueView.visibility = View.VISIBLE
                        recurrenceLabelView.text =
                            "${strings.getLabel("lblRecurrenceSequence", 46)}: "
                        recurrenceValueView.text = assignment.recurrenceSequence.toString()
                    }
                } else {
                    holder.recurrenceLabelView.visibility = View.GONE
                    holder.recurrenceValueView.visibility = View.GONE
                }
                holder.recurrenceValueView.typeface = boldType
                holder.recurrenceLabelView.typeface = regularType
            }
        }

        /**
         * Every holder comes from onCreateViewHolder, so the cast always gets a
         * ViewSessionsViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindSession(holder as ViewSessionsViewHolder, position)
        }

        override fun getItemCount() = entities.size

        override fun select(position: Int) {

        }

        override fun getItemViewType(position: Int) = position

        /**
         * Replaces the rows with a copy, notifies the RecyclerView, and updates the toolbar so its
         * count matches.
         */
        fun setEntities(entities: ArrayList<OutComesEntity>) {
            this.entities = ArrayList(entities)
            notifyDataSetChanged()
            updateTitleBar()
        }
    }
}
