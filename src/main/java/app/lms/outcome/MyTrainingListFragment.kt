/*
 * Shows the signed-in user's training outcomes in a RecyclerView and reloads them from
 * LmsSyncManager when sync, outbox, lookup or label broadcasts arrive. The list is narrowed by a
 * status string and an optional TrainingFilter. onViewCreated loads the first list and builds the
 * inner adapter. onResume registers the local broadcast receivers and onPause unregisters them, so
 * updates reach the screen only while it is resumed. Each row's action button goes through
 * onOutcomeClicked, which either opens the update-outcome screen or, when online, requests a
 * launch token and then starts LMSWebActivity with the course URL. After a link navigation, an
 * outcome id read from secure settings makes the matching row scroll into view and turn
 * highlighted.
 */
package app.lms.outcome

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import app.core.AppContextHolder
import app.core.BinaryOutboxManager
import app.core.HttpClient
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.ObjectCache
import app.core.OutboxManager
import app.core.SecurityProvider
import app.core.SecureSettings
import app.res2.LayoutIds
import app.res2.MenuIds
import app.lms.sync.LmsSyncManager
import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.ResourceIds
import app.util.AppUtils
import app.util.ControlTranslator
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.data.base.BaseLookupEntity
import com.quarivo.mobilepro.data.common.ModuleEntity
import com.quarivo.mobilepro.data.common.UserEntity
import com.quarivo.mobilepro.data.lms.MyTrainingAssignmentsEntity
import com.quarivo.mobilepro.data.lms.MyTrainingCoursesEntity
import com.quarivo.mobilepro.data.lms.MyTrainingEmployeesEntity
import com.quarivo.mobilepro.data.lms.MyTrainingOutComesEntity
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper
import com.quarivo.mobilepro.modules.lms.web.LMSWebActivity
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.BaseListFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MainFragment
import com.quarivo.mobilepro.ui.main.ToolbarController
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Date
import androidx.core.content.res.ResourcesCompat

/**
 * Fragment for displaying a list of My Training.
 */
class MyTrainingListFragment : BaseListFragment(), MyTrainingFilterFragment.MyTrainingFilterListener {
    /**
     * Layout inflated in onCreateView. onViewCreated looks up the progress bars, recycler view and
     * empty text inside this view, not inside its view parameter.
     */
    private var rootView: View? = null
    private lateinit var navigationHelper: ToolbarController
    /**
     * Criteria from the filter screen. Null means no filter, and loadEntities then uses the
     * per-user listing calls. onFilterApplied sets it. The reset-filter menu item and the
     * settings-updated broadcast clear it.
     */
    private var filter: TrainingFilter? = null

    /**
     * Every row bind overwrites this with the current user's employee record. openUpdateOutcome
     * reads its employeePk, so it holds whatever the most recent bind stored.
     */
    var employee: MyTrainingEmployeesEntity? = null
    /**
     * Status text set through setListFilter. loadEntities tests it with contains() against each
     * known status in a fixed order, so the first status found in the text decides the query.
     */
    private var listFilter: String? = ""
    /**
     * Outcome id, as text, of the row to scroll to and highlight. bindViewHolder compares it with
     * each row's id.toString(). It is set only when a link navigation is resolved, in
     * labelListReceiver or onResume.
     */
    var pendingOutcomeId: String? = null

    /**
     * The fragment's own list, which the receivers clear and refill. The adapter keeps a separate
     * copy, so a change here reaches the screen only after setEntities is called.
     */
    private var entities: ArrayList<MyTrainingOutComesEntity> = ArrayList()

    /**
     * Read again on every access, so onOutcomeClicked compares the button against the same label
     * text that bindViewHolder wrote for the Overdue case.
     */
    private val overdueLabel: String?
        get() =
            LabelManager.getInstance().getLabel("lblOverdue", 9)

    override fun onListItemClick(position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Callback from MyTrainingFilterFragment once the user applies a filter. The filter is stored
     * before refreshList runs, and refreshList is told whether a sync is running.
     */
    override fun onFilterApplied(filter: TrainingFilter?) {
        this.filter = filter
        refreshList(LmsSyncManager.isSyncing())
    }

    /**
     * Pull at the top of the list. The header switches to download mode before the sync call
     * starts, so the indicator is already showing when the request begins.
     */
    override fun onScrollUp() {
        syncMode = "download"
        val syncManager = LmsSyncManager.instance
        refreshHeader(LmsSyncManager.isSyncing(), "download")
        syncManager.syncMyTrainingsAfterLastOutcome()
    }

    /**
     * Pull at the bottom of the list. Same order as onScrollUp, but it starts the date-based sync
     * call instead.
     */
    override fun onScrollDown() {
        syncMode = "download"
        val syncManager = LmsSyncManager.instance
        refreshHeader(LmsSyncManager.isSyncing(), "download")
        syncManager.syncMyTrainingsFromDate()

    }

    /** Always returns to this fragment's entry on the back stack. */
    override fun navigateBack(tag: String?) {
        super.navigateBack(TAG)
    }

    /**
     * Public method that returns the sync event updated Entities list.
     * @return the sync Entities.
     */
    fun getEntities(): ArrayList<MyTrainingOutComesEntity> {
        // Returns the live list, not a copy, so a caller sees later clear-and-refill reloads.
        return entities
    }

    /** Loads the outcomes of the current user according to the selected list filter. */
    fun loadEntities(): ArrayList<MyTrainingOutComesEntity> {
        // Starts empty, but every branch below replaces it, so even an unmatched status produces
        // the filter-based query.
        var list: ArrayList<MyTrainingOutComesEntity> = ArrayList()
        val user: UserEntity? = SecurityProvider.getInstance().currentUser
        // Needs a signed-in user with an Id; the !! throws otherwise. Both onViewCreated and the
        // receivers reach this line.
        val userId: Long = user!!.Id!!
        // Copied to a local val so the null check holds through the whole branch chain.
        val selected = listFilter
        val lmsManager = LmsSyncManager.instance
        if (selected != null) {
            // Statuses are tested in this order: open, overdue, did-not-attend, incomplete,
            // complete, exempt, attend. With a filter set, open and overdue have their own
            // filtered queries, while the other five all use listMyTrainingOutcomesWithFilter. So
            // for those five the status only matters when no filter is set.
            if (selected.contains(lmsManager.getOpenStatus())) {
                val current = filter
                list = if (current != null) lmsManager.listOpenMyTrainingOutcomes(current)
                else lmsManager.listOpenMyTrainings(userId)
            } else if (selected.contains(lmsManager.getOverDueStatus())) {
                val current = filter
                list = if (current != null) lmsManager.listOverDueMyTrainingOutcomes(current)
                else lmsManager.listOverDueMyTrainings(userId)
            } else if (selected.contains(lmsManager.getDidNotAttendStatus())) {
                val current = filter
                // Without a filter, each of the last five statuses passes a type code to
                // listMyTrainingsByType: 0 here, then 50, 100, 30 and 101 for incomplete,
                // complete, exempt and attend.
                list = if (current != null) lmsManager.listMyTrainingOutcomesWithFilter(current)
                else lmsManager.listMyTrainingsByType(userId, 0L)
            } else if (selected.contains(lmsManager.getIncompleteStatus())) {
                val current = filter
                list = if (current != null) lmsManager.listMyTrainingOutcomesWithFilter(current)
                else lmsManager.listMyTrainingsByType(userId, 50L)
            } else if (selected.contains(lmsManager.getCompleteStatus())) {
                val current = filter
                list = if (current != null) lmsManager.listMyTrainingOutcomesWithFilter(current)
                else lmsManager.listMyTrainingsByType(userId, 100L)
            } else if (selected.contains(lmsManager.getExemptStatus())) {
                val current = filter
                list = if (current != null) lmsManager.listMyTrainingOutcomesWithFilter(current)
                else lmsManager.listMyTrainingsByType(userId, 30L)
            } else if (selected.contains(lmsManager.getAttendStatus())) {
                val current = filter
                list = if (current != null) lmsManager.listMyTrainingOutcomesWithFilter(current)
                else lmsManager.listMyTrainingsByType(userId, 101L)
            } else {
                // Status text that matches no known status falls back to the filter-only query,
                // which gets null when no filter is set.
                list = lmsManager.listMyTrainingOutcomesWithFilter(filter)
            }
        } else {
            // A null status takes the same filter-only path as an unmatched one.
            list = LmsSyncManager.instance.listMyTrainingOutcomesWithFilter(filter)
        }
        return list
    }

    /**
     * Extra keys for the icon-update broadcast sent by sendIconUpdate.
     */
    private var homeSelectedKey = "HOME_SELECTED"
    private var calendarSelectionKey = "CALENDAR_SELECTION"

    /**
     * Sends a local broadcast with the home-selected extra set to "true", and the
     * calendar-selection and HIDE_SCAN extras set to "false". All three values are strings, not
     * booleans.
     */
    private fun sendIconUpdate() {
        val startintent = Intent("com.quarivo.update.icon").apply {
            putExtra(homeSelectedKey, "true")
            putExtra(calendarSelectionKey, "false")
            putExtra("HIDE_SCAN", "false")
        }
        // The !! needs AppContextHolder to hold a context when this runs.
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!)
            .sendBroadcast(startintent)
    }

    /** Returns to the main screen when the given module is no longer available. */
    private fun showMainIfOutcomeMissing(moduleId: Int = 46) {
        // Called from moduleListReceiver. The default id 46 is the same id this screen passes for
        // its labels, settings and outbox counts. resetNavigation runs before MainFragment
        // replaces this screen.
        if (ModuleSyncManager.getInstance().getModuleById(moduleId.toLong()) == null) {
            (activity as MainActivity).resetNavigation()
            replaceFragment(MainFragment(), "Main", true)
        }
    }

    /**
     * Gives the filter screen this fragment as listener, plus the current filter and status (""
     * when none), so the result comes back through onFilterApplied. Tablets use the toolbar-aware
     * replace and turn on the back arrow for both fragments. Phones use setFragment. Both use the
     * same tag.
     */
    private fun openFilterScreen() {
        val frag = MyTrainingFilterFragment()
        frag.setListener(this@MyTrainingListFragment)
        frag.setFilter(filter)
        frag.setSelectedOutcome(listFilter ?: "")
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true
            frag.enableBackArrow = true
            replaceFragmentWithToolbar(frag, "lms.filter.fragment", true)
        } else {
            setFragment(frag, "lms.filter.fragment", true)
        }
    }

    /**
     * Broadcasts the title with the adapter's row count appended. For example, three rows and a
     * missing label give "My Training (3)". The adapter must already exist, which is true from
     * onViewCreated onward.
     */
    private fun updateTitleBar() {
        enableBackArrow = true
        title = LabelManager.getInstance().getLabel("lblMyTraining", 46) ?: "My Training"
        val refreshToolbar = Intent("com.quarivo.mainactivity.updatetoolbar").apply {
            putExtra("key_title", "$title (${adapter!!.itemCount})")
            putExtra("bottom_bar", true)
        }

        // Send the Intent to all listeners
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!)
            .sendBroadcast(refreshToolbar)
    }

    /**
     * Only inflates the layout. onViewCreated looks up the views through rootView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(LayoutIds.fragmentMyTrainingList, container, false)
        return rootView
    }

    /**
     * Rebuilds the menu from scratch each time. Sync is always visible and clear-filter is always
     * hidden. The My Training item follows the permission check, and reset-filter follows the
     * current filter.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear() // Clear all previous menu items
        super.onCreateOptionsMenu(menu, inflater)
        (activity as MainActivity?)!!.setDapFlow(true)
        inflater.inflate(MenuIds.myTrainingMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        menu.findItem(ResourceIds.actionSync).setVisible(true)
        menu.findItem(ResourceIds.actionClearFilter).setVisible(false)
        // Permission check with three ids passed as given. Its result alone decides whether the My
        // Training item is shown.
        val listSyncPermission: Boolean = SecurityProvider.getInstance().hasPermission(
            46026L,
            46L,
            46023L
        )
        // This typeface span is set on the inflated title. The title is replaced further down by
        // the label-based spanned title.
        val myTrainingItem = menu.findItem(ResourceIds.actionMyTraining)
        val spannable1 = SpannableString(myTrainingItem.title)
        spannable1.setSpan(
            StyledTypefaceSpan("", regularType), 0, spannable1.length, 0
        )
        myTrainingItem.setTitle(spannable1)
        menu.findItem(ResourceIds.actionMyTraining).setVisible(listSyncPermission)
        if (checkifDeviceIsTablet()) {
            menu.findItem(ResourceIds.actionMyTraining).setVisible(listSyncPermission)
        } else {
            // On phones the options menu is requested again here. On tablets only the visibility
            // set just above is repeated.
            this.setHasOptionsMenu(true)
        }
        // Set "My Training" with color and regular typeface
        val spannableTitle = SpannableString(LabelManager.getInstance().getLabel("lblMyTraining", 46))
        // The colour span and the regular-typeface span both cover the whole label text, from 0 to
        // its length, with flags 0.
        spannableTitle.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireActivity(),
                    ColorIds.myTrainingTitle
                )
            ), 0, spannableTitle.length, 0
        )
        spannableTitle.setSpan(
            StyledTypefaceSpan("", regularType), 0, spannableTitle.length, 0
        )
        menu.findItem(ResourceIds.actionMyTraining).setTitle(spannableTitle)
        ControlTranslator.translateMenu(menu)
        // A filter whose isAllPeriod() is true counts as no filter. The item is hidden both for
        // that filter and for null.
        menu.findItem(ResourceIds.actionResetFilter).setVisible(
            filter != null && !(filter?.isAllPeriod() ?: false)
        )
    }

    /**
     * Handled items return true. Any other item goes to the superclass, which returns its own
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ResourceIds.actionSync -> {
                // Starts the sync and redraws the current rows at once. The rows are reloaded only
                // when a list or outbox broadcast arrives.
                LmsSyncManager.startSync()
                adapter!!.notifyDataSetChanged()
            }
            android.R.id.home -> navigateBack(TAG)
            // Both home and the My Training item return to this fragment's back stack entry
            // through the fixed TAG.
            ResourceIds.actionMyTraining -> navigateBack(TAG)
            ResourceIds.actionFilterList -> openFilterScreen()
            ResourceIds.actionResetFilter -> {
                // Reset order: drop the filter, rebuild the menu so reset-filter hides, reload
                // with no filter, copy the list into the adapter, then refresh the title and the
                // list state.
                filter = null
                invalidateOptionsMenu()
                entities.clear()
                entities.addAll(loadEntities())
                (adapter as MyTrainingListAdapter).setEntities(entities)
                adapter!!.notifyDataSetChanged()
                updateTitleBar()
                refreshList(LmsSyncManager.isSyncing())
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Runs on every menu preparation, so the sync item's enabled state tracks connectivity and the
     * pending outbox counts at that moment.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val swipe2 = menu.findItem(ResourceIds.actionSync)
        val itemClearFilter = menu.findItem(ResourceIds.actionClearFilter)

        val spannable1 = SpannableString(itemClearFilter.title)
        spannable1.setSpan(
            StyledTypefaceSpan("", regularType), 0, spannable1.length, 0
        )
        itemClearFilter.setTitle(spannable1)
        if (swipe2 != null) {
            // Sync is enabled only when the device is online and both outboxes hold nothing for
            // module 46. For example, one pending binary item for the module disables it.
            val enabled = HttpClient.getInstance().isOnline &&
                    OutboxManager.getInstance().getPendingCountForModule(46) == 0 &&
                    BinaryOutboxManager.getInstance()
                        .countByModule(46) == 0


            swipe2.isEnabled = enabled
            val drawable = swipe2.icon
            if (drawable != null) {
                // mutate() gives this item its own drawable state, so changing the alpha does not
                // affect other users of the same drawable. An alpha of 127 out of 255 draws the
                // icon at about half opacity.
                val icon = drawable.mutate()
                icon?.alpha = if (enabled) 255 else 127
            }
        }
        // Both filter items take their text from labels fetched with id 9. Each gets a fixed
        // colour span over the whole text, replacing the inflated title.
        val filterItem = menu.findItem(ResourceIds.actionFilterList)
        // "Filter List"
        var spannable = SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9))
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#848E99")),  // Set text color
            0,
            spannable.length,
            0
        )
        filterItem.title = spannable
        val filterItem2 = menu.findItem(ResourceIds.actionResetFilter)
        // "Reset Filter"
        spannable =
            SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9))
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#1B838B")),  // Set text color
            0,
            spannable.length,
            0
        )
        filterItem2.title = spannable
    }

    /**
     * On tablets, every start calls setMainVisible(false) and setDapFlow(true) on the host
     * activity, not only the first start.
     */
    override fun onStart() {
        super.onStart()
        if (checkifDeviceIsTablet()) {
            (activity as MainActivity).setMainVisible(false)
            (activity as MainActivity).setDapFlow(true)
        }
    }

    /**
     * If the dialog exists, it is dismissed. Only when it does not exist are both progress bars
     * hidden, so one of the two actions runs, never both.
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

    /** Receiver to detect changes in the LMS Sync event list and update the Adapter. */
    private val listUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // This receiver is registered for both the list-updated and the lookups-updated actions.
        // Each broadcast rereads the whole list from the manager, copies it into the adapter, then
        // updates the title and list state before dismissing the progress dialog.
        override fun onReceive(context: Context, intent: Intent) {
            entities.clear()
            entities.addAll(loadEntities())
            (adapter as MyTrainingListAdapter).setEntities(entities)
            adapter!!.notifyDataSetChanged()
            updateTitleBar()
            refreshList(LmsSyncManager.isSyncing())
            progressDialog!!.dismiss()
        }
    }

    /**
     * Listens for module settings changes.
     */
    private val settingsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is compared ignoring case. Only this action clears the filter. The list
            // is not reloaded here, so the change shows on the next reload.
            if (intent.action.equals("com.quarivo.module.manager.notification.settings.updated", true)) {
                filter = null
            }
        }
    }

    /** Receiver to detect changes in the Outbox and update the Adapter. */
    private val outboxReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Rebuilds the menu first, so the sync item's enabled state follows the new outbox counts,
        // then reloads the rows. Unlike listUpdatedReceiver, it leaves the title and progress
        // dialog alone.
        override fun onReceive(context: Context, intent: Intent) {
            invalidateOptionsMenu()
            entities.clear()
            entities.addAll(loadEntities())
            (adapter as MyTrainingListAdapter).setEntities(entities)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Fires when the module list changes. It checks whether module 46 still exists and, if not,
     * leaves for the main screen.
     */
    private var moduleListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showMainIfOutcomeMissing()
        }
    }
    /**
     * Only asks for the menu to be rebuilt when a binary outbox sync starts.
     */
    private var syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            invalidateOptionsMenu()
        }
    }

    /**
     * After labels reload, rows and title are redrawn so they show the new label text. If a link
     * navigation is pending, it is handled here: the flag is cleared, the outcome id is stored for
     * highlighting, the navigation setting becomes "NO", and showLinkErrorDialog runs its
     * existence check. onResume handles the same steps when offline.
     */
    private val labelListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action.equals("com.quarivo.labelprovider.notification.list.updated", true)) {
                adapter!!.notifyDataSetChanged()
                updateTitleBar()
                if (BaseFragment.isNavigatedlinkForLMS) {
                    BaseFragment.isNavigatedlinkForLMS = false
                    pendingOutcomeId =
                        SecureSettings.getInstance().getKeyValue("lmsOutComeID")
                    SecureSettings.getInstance()
                        .setKeyValue("ISAvailableLMSNavigation", "NO")
                    adapter!!.notifyDataSetChanged()
                    updateTitleBar()
                    this@MyTrainingListFragment.showLinkErrorDialog()
                    if (progressDialog != null)
                        progressDialog!!.dismiss()
                }
            }
        }
    }
    /**
     * Each counter broadcast calls showDialogForLogOut, which onViewCreated also calls once.
     */
    private var counterReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showDialogForLogOut()
        }
    }
    /**
     * Offline, it shows a toast and returns an empty token without any request. Online, it shows
     * the dialog and sends an async GET to the server URL plus "/lms/sessions/VTAToken?OutcomeId="
     * and the id; outcome 42 gives ".../lms/sessions/VTAToken?OutcomeId=42". Both callbacks share
     * the captured token variable: onResponse fills it and onComplete uses it.
     */
    private fun requestLaunchToken(
        entityId: String,
        outcomeId: String
    ): String {

        val client = HttpClient.getInstance()
        var token = ""

        if (!client.isOnline) {
            val msg = LabelManager.getInstance().getLabel("lblLaunchTrainingNotSupported", 46)
            Toast.makeText(
                activity,
                msg,
                Toast.LENGTH_SHORT
            ).show()
            return token
        }


        // progressDialog is created in onViewCreated, so this needs the view to have been created
        // first.
        progressDialog!!.show()
        val url = String.format(
            "%s%s?%s=%s",
            AppConfig.getConfig().serverUrl,
            "/lms/sessions/VTAToken",
            "OutcomeId",
            outcomeId
        )
        Log.v(
            "Swipe2DeleteFragment",
            "url format $url"
        )

        client.get(
            url,
            object : HttpClient.DownloadCallback {
                override fun onComplete(
                    httpCode: Int,
                    responseData: String,
                    errMsg: String
                ) {
                    progressDialog!!.dismiss()
                    // The launch depends on onResponse having stored a non-empty token before
                    // onComplete runs. With any other HTTP code, only the dialog is dismissed.
                    if (httpCode == 200 && token.isNotEmpty()) {
                        launchLmsCourse(
                            entityId = entityId,
                            token = token
                        )
                    }
                }

                override fun onResponse(
                    httpCode: Int,
                    responseStream: InputStream,
                    errMsg: String
                ) {
                    Log.v(
                        BbsSyncHelper.syncTag, "VTA Token, begin response processing."
                    )

                    if (httpCode == 200) {
                        // Reads the whole body as text with the platform default charset. Nothing
                        // is trimmed, so the exact response text becomes the token.
                        token = InputStreamReader(responseStream).readText()
                        Log.v("Swipe2DeleteFragment", "token received")
                    }
                }
            }
        )
        return token
    }

    /**
     * Looks up the outcome again by entity id, then its course. The launch URL is the course's URL
     * with PrimeKey and PMAPKey (the outcome id) appended; a URL ending "?a=1", prime key P and id
     * 7 give "?a=1&PrimeKey=P&PMAPKey=7". The !! calls need the outcome, its course id and the
     * course to exist.
     */
    private fun launchLmsCourse(entityId: String, token: String){
        val lmsManager = LmsSyncManager.instance
        val event = lmsManager.getMyTrainingOutcomeByEntityId(entityId)
        val courseId = event?.courseId
        val course: MyTrainingCoursesEntity? = lmsManager.getMyTrainingCourseById(courseId!!)
        val bundle = Bundle().apply {
            putString(
                "LaunchURL", course!!.getLaunchURL() +
                        "&PrimeKey="+event!!.primeKey +
                        "&PMAPKey="+event.id
            )
        }

        val navActivity = (activity as MainActivity?)!!

        // Marked on the host activity before the web activity starts. The token and the outcome id
        // go in the same extras bundle as the URL.
        navActivity.setBackNavigationActive(true)
        bundle.putString("Token", token)
        bundle.putString(
            "OutComeId",
            event!!.id.toString()
        )

        val launchIntent = Intent(
            activity,
            LMSWebActivity::class.java
        )
        launchIntent.putExtras(bundle)
        startActivity(launchIntent)
    }


    /**
     * Finds the outcome's assignment, if it has one. If RestrictFutureLaunchOfCourses is on and
     * the assignment is scheduled after the start of today, the method returns quietly. Otherwise
     * it requests a token. A missing outcome sends id 0.
     */
    fun openOutcome(entityId: String) {
        val lmsManager = LmsSyncManager.instance
        val event = lmsManager.getMyTrainingOutcomeByEntityId(entityId)
        val outComeId = event?.id ?: 0L
        val assignmentId = event?.assignmentId

        var assignment: MyTrainingAssignmentsEntity? = null


        if (assignmentId != null) {
            assignment = lmsManager.getMyTrainingAssignmentById(assignmentId)
        }


        val restrictFutureCourse = ModuleSyncManager.getInstance().getBooleanSetting(
            "RestrictFutureLaunchOfCourses",
            46L,
            false
        )
        // The assignment must have a scheduled date here; the !! throws otherwise. A session at
        // 09:00 today also counts as after the start of today, so it is held back too.
        if (assignment != null && assignment.getScheduledTrainingDate()!!
                .after(AppUtils.getStartOfToday()) && restrictFutureCourse
        ) {
            return
        }
        requestLaunchToken(
            entityId,
            outComeId.toString()
        )
    }

    /**
     * Passes the employee key as a one-item string list, plus the outcome's assignment and course
     * ids. It needs the employee set by an earlier row bind, and an outcome with both ids. Any
     * cached update-outcome object is removed from ObjectCache before navigating.
     */
    fun openUpdateOutcome(entityId: String) {
        val lmsManager = LmsSyncManager.instance
        val event = lmsManager.getMyTrainingOutcomeByEntityId(entityId)

        val bundle = Bundle()
        bundle.putStringArrayList(
            "EmployeeId", arrayListOf(this@MyTrainingListFragment.employee?.employeePk!!.toString())
        )
        bundle.putLong("AssignmentId", event!!.assignmentId!!)

        bundle.putLong("CourseId", event.courseId!!)
        bundle.putString("fromScreen", "lms.my.training.list.fragment")

        val fragment = MyTrainingUpdateOutcomeFragment()
        fragment.arguments = bundle
        fragment.enableBackArrow = true
        ObjectCache.getInstance().remove("lms_update_outcome")

        // Tablets also rebuild the menu after the toolbar-aware replace. Phones only call
        // setFragment.
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true
            replaceFragmentWithToolbar(fragment, "lms.my.training.update.outcome.fragment", true)
            invalidateOptionsMenu()
        } else {
            setFragment(fragment, "lms.my.training.update.outcome.fragment", true)
        }
    }

    /**
     * The new status applies on the next loadEntities call. Setting it does not reload the list.
     */
    fun setListFilter(filter: String?) {
        listFilter = filter
    }


    /** Adapter for rendering list items in the recycler view. */
    inner class MyTrainingListAdapter(entities: ArrayList<MyTrainingOutComesEntity>) :
        BaseListFragment.SelectableAdapter() {
        /**
         * Label source for the field captions written on each bind.
         */
        private var textProvider: LabelManager = LabelManager.getInstance()

        /**
         * The adapter's own copy. The constructor and setEntities both copy, so later clears of
         * the fragment's list do not empty the rows.
         */
        private var entities: ArrayList<MyTrainingOutComesEntity> = ArrayList<MyTrainingOutComesEntity>()

        init {
            // Makes the recycler view visible while the adapter is being built. It needs
            // recyclerView to be set already, which onViewCreated does before constructing the
            // adapter.
            recyclerView!!.visibility = View.VISIBLE
            this.entities = ArrayList(entities)
        }

        /**
         * Rows are never selectable, so select below does nothing.
         */
        override fun canSelect(position: Int): Boolean {
            return false
        }

        override fun select(position: Int) {
        }

        /**
         * Every view type uses the same row layout. Only reuse differs per position.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyTrainingViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(LayoutIds.itemMyTraining, parent, false)

            return MyTrainingViewHolder(itemView)
        }


        /**
         * The cast holds because onCreateViewHolder creates only MyTrainingViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindViewHolder(holder as MyTrainingViewHolder, position)
        }

        override fun getItemCount(): Int {
            return entities.size
        }

        /**
         * Every position is its own view type, so RecyclerView never reuses a holder bound for one
         * row at another row. A reload can still bind a different outcome at the same position, so
         * binding first restores the views that earlier binds hid, dimmed or tinted.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /** Update the Entities and notify the Adapter that data has changed. */
        fun setEntities(entities: ArrayList<MyTrainingOutComesEntity>) {
            // Copies the list so later clears of the caller's list leave the rows intact, then
            // redraws and refreshes the title count.
            this.entities = ArrayList(entities)
            notifyDataSetChanged()
            updateTitleBar()
        }

        /**
         * First restores every view that later branches may hide, dim or recolour. Then it fills
         * captions, course title and description, score, progress and action button, dates, the
         * optional effectiveness, certified and recurrence rows, the highlight, the overdue icon
         * and the training type. The button text it writes also decides the action
         * onOutcomeClicked takes.
         */
        fun bindViewHolder(holder: MyTrainingViewHolder, position: Int) {
            // Controls whether the Launch and Resume buttons appear for courses that have a launch
            // URL.
            val enableLaunch = ModuleSyncManager.getInstance().getBooleanSetting(
                "EnableLMSLaunch",
                46L,
                false
            )
            val labelProvider = LabelManager.getInstance()
            // Reset block. Later branches only ever hide these views, so each bind starts from the
            // visible or inflated state before deciding again.
            holder.certifiedLabel.visibility = View.VISIBLE
            holder.certifiedValue.visibility = View.VISIBLE
            holder.recurrenceLabel.visibility = View.VISIBLE
            holder.recurrenceValue.visibility = View.VISIBLE
            holder.actionLayout.visibility = holder.defaultActionVisibility
            holder.progressBar.alpha = 1f
            // newDrawable gives each bind a fresh copy of the inflated background, which removes a
            // highlight or clicked colour left by an earlier bind. A layout without a background
            // gives null here.
            holder.container.background = holder.defaultBackground?.newDrawable()
            val assignmentId = entities[position].assignmentId
            var assignment: MyTrainingAssignmentsEntity? = null

            val lmsManager = LmsSyncManager.instance
            if (assignmentId != null) {
                assignment = lmsManager.getMyTrainingAssignmentById(assignmentId)
            }

            //set label names
            holder.completionDate.text = textProvider.getLabel("lblDateOfCompletion", 46) + ": "
            holder.dueDate.text = textProvider.getLabel("lblDueDate", 46) + ": "
            holder.session.text = textProvider.getLabel("lblSession", 46) + ": "

            val user = SecurityProvider.getInstance().currentUser
            // Needs a signed-in user with an Id; the !! throws otherwise.
            val employeeId: Long = user!!.Id!!

            // Looked up again on every row for the current user's id, and stored in the fragment
            // field that openUpdateOutcome reads.
            employee = lmsManager.getMyTrainingEmployeeById(employeeId)
            val courseId = entities[position].courseId
            // The outcome must have a course id, but the course record itself may be missing,
            // which leaves the title and description empty.
            val course = lmsManager.getMyTrainingCourseById(courseId!!)
            val coursename = course?.title
            // The outcome id, compared with pendingOutcomeId further down.
            val id = entities[position].id
            val courseId1 = entities[position].courseId
            val course1 = lmsManager.getMyTrainingCourseById(courseId1!!)

            // A null or empty course title shows as empty text.
            if (coursename != null && coursename != "" && coursename.isNotEmpty()) {
                holder.title.text = coursename
            } else {
                holder.title.text = ""
            }
            holder.title.typeface = boldType
            // No course, or a null or empty description, shows as empty text.
            if (course1 == null) {
                holder.description.text = ""
            } else if (course1.description != "") {
                if (course1.description != null && course1.description!!.isNotEmpty()) {
                    holder.description.text = course1.description
                } else {
                    holder.description.text = ""
                }
            } else {
                holder.description.text = ""
            }
            holder.description.typeface = regularType

            val event = entities[position]
            // A null valuation is written back as 0 on the entity itself, so that shared entity
            // keeps 0 after this bind.
            if (event.valuation == null) {
                event.valuation = 0L
            }
            val valuation = event.valuation
            val valuationProgress = valuation!!.toDouble()

            // Courses without a launch URL, or rows without a course, use the update flow. A
            // non-zero valuation shows Update. Zero shows Overdue when isNotAfterToday holds for
            // the grace expiry, and Update otherwise. Courses with a URL use launch progress
            // instead: 0 gives Launch, 1 to 99 gives Resume, and anything else hides the action
            // area.
            if (course1?.launchURL == null) {
                holder.score.text = valuation.toString()
                holder.progressBar.progress = valuation.toInt()
                if (event.valuation != null && event.valuation != 0L) {
                    holder.actionButton.text =
                        LabelManager.getInstance().getLabel("btnUpdate", 46)
                } else if (lmsManager.isNotAfterToday(assignment?.graceExpireDate)) {
                    holder.actionButton.text =
                        LabelManager.getInstance().getLabel("lblOverdue", 9)

                } else {
                    holder.actionButton.text =
                        LabelManager.getInstance().getLabel("btnUpdate", 46)

                }
                // Score text other than null, "0" or empty gets the complete colour. Everything
                // else gets the empty-score colour.
                if (event.score != null && event.score != "0"
                    && !event.score.equals("", true)
                ) {
                    holder.score.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.scoreComplete
                        )
                    )

                } else holder.score.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        ColorIds.scoreEmpty
                    )
                )
                holder.actionButton.typeface = regularType
                // When an outcome exists for this assignment, course and employee, its
                // canEditOutcome (which must be non-null) decides whether the action area shows.
                // Otherwise the reset visibility stays.
                if (employee != null && employee?.employeePk != null) {
                    val assignmentPk = event.assignmentId.toString()
                    val coursePk = event.courseId.toString()
                    val employeePk = employee?.employeePk!!.toString()
                    val outcome: MyTrainingOutComesEntity? =
                        lmsManager.getMyTrainingOutcomeByAssignmentCourseEmployee(
                            assignmentPk, coursePk,
                            employeePk
                        )
                    if (outcome != null) {
                        val status1 = outcome.canEditOutcome!!
                        holder.actionLayout.visibility =
                            if (status1) View.VISIBLE else View.GONE
                    }
                }
            } else {
                // Launch progress comes from the valuation, now never null.
                if (valuationProgress == 0.0) {
                    holder.score.text = valuation.toString()
                    holder.score.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.scoreEmpty
                        )
                    )
                    holder.progressBar.progress = valuation.toInt()
                    holder.actionButton.text = labelProvider.getLabel("btnLaunch", 46)
                    holder.actionLayout.visibility = if (enableLaunch)
                        View.VISIBLE else
                        View.GONE

                } else if (valuationProgress > 0.0 && valuationProgress < 100.0) {
                    holder.score.text = valuation.toString()
                    holder.score.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.scoreInProgress
                        )
                    )
                    holder.progressBar.progress = valuation.toInt()
                    holder.actionButton.text = labelProvider.getLabel("btnResume", 46)
                    holder.actionLayout.visibility = if (enableLaunch)
                        View.VISIBLE else
                        View.GONE
                } else {
                    holder.actionLayout.visibility = View.GONE
                    holder.score.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.scoreComplete
                        )
                    )
                }
                // A future-scheduled assignment is dimmed to half alpha when launches are
                // restricted. This is the same test openOutcome uses to refuse the launch, and the
                // reset at the top brings the alpha back to 1.
                val restrictFutureLaunch = ModuleSyncManager.getInstance().getBooleanSetting(
                    "RestrictFutureLaunchOfCourses",
                    46L,
                    false
                )
                if (assignment != null) {
                    val scheduledTrainingDate = assignment.scheduledTrainingDate!!
                    if (scheduledTrainingDate.after(AppUtils.getStartOfToday()) && restrictFutureLaunch) {
                        holder.progressBar.alpha = 0.5f
                    }
                }
            }
            // A row without an assignment shows an empty assignment name.
            if (assignment != null) {
                holder.courseName.text = assignment.name!!
            } else {
                holder.courseName.text = ""
            }
            holder.actionButton.typeface = regularType
            holder.courseName.typeface = boldType
            holder.session.typeface = regularType
            holder.completionDate.typeface = regularType
            holder.dueDate.typeface = regularType
            var scoreText: String = ""
            // This text replaces the valuation text set above. A score of "80" shows "80%", and a
            // null or empty score shows the NA label.
            scoreText = if (event.score != null && !event.score.equals("", true)) {
                "${event.score}%"
            } else {
                String.format(
                    "%s",
                    LabelManager.getInstance().getLabel("lblNA", 46)
                )
            }
            holder.score.text = scoreText
            // The icon is complete when the score text contains "100", such as "100", and
            // incomplete otherwise.
            holder.iconImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    if (event.score != null && event.score!!.contains("100")) DrawableRes.iconComplete else DrawableRes.iconIncomplete,
                    null
                )
            )
            holder.score.typeface = regularType
            // Cleared first, so a row without a grace expiry date shows nothing.
            holder.graceExpire.text = ""
            if (assignment?.graceExpireDate != null) {
                holder.graceExpire.text = String.format("%s", AppUtils.formatDateMedium(assignment.graceExpireDate))
            }
            holder.graceExpire.typeface = boldType
            holder.actualDate.text = ""
            // A missing actual date shows "-".
            if (event.actualDate != null) {
                holder.actualDate.text = String.format("%s", AppUtils.formatDateMedium(event.actualDate))
            } else {
                holder.actualDate.text = "-"
            }
            holder.actualDate.typeface = boldType

            // Show/Hide Effectiveness labels based on flag
            val enabledEffectiveness = ModuleSyncManager.getInstance().getBooleanSetting(
                "EnableTrainingEffectiveness",
                46L,
                false
            )
            // The effectiveness name is looked up only for a non-zero id. Otherwise the value is
            // left empty while the caption still shows.
            if (enabledEffectiveness) {
                holder.effectivenessLabel.visibility = View.VISIBLE
                holder.effectivenessValue.visibility = View.VISIBLE
                holder.effectivenessLabel.text =
                    labelProvider.getLabel("lblEffectiveness", 46) + ": "
                holder.effectivenessValue.text = if (event.trainingEffectivenessId != null && event.trainingEffectivenessId != 0L) {
                    lmsManager.getTrainingEffectivenessName(event.trainingEffectivenessId!!)
                } else {
                    ""
                }
            } else {
                holder.effectivenessLabel.visibility = View.GONE
                holder.effectivenessValue.visibility = View.GONE
            }
            holder.effectivenessLabel.typeface = regularType
            holder.effectivenessValue.typeface = boldType

            // Trained Certified
            val enabledTrainedCertified = ModuleSyncManager.getInstance().getBooleanSetting(
                "EnableTrainedCertified", 46L, false
            )
            val score = event.valuation
            // The certified row shows only when the setting is on and the valuation is exactly
            // 100. Otherwise it is hidden, and the reset at the top shows it again on the next
            // bind.
            if (enabledTrainedCertified && score != null && score == 100L) {
                holder.certifiedLabel.text = labelProvider.getLabel("lblTrainedCertified", 46) + ": "
                holder.certifiedValue.text = if (event.trainedCertifiedTypeId != null && event.trainedCertifiedTypeId != 0L) {
                    lmsManager.getLookupDescriptionById(event.trainedCertifiedTypeId!!)
                } else {
                    ""
                }
            } else {
                holder.certifiedLabel.visibility = View.GONE
                holder.certifiedValue.visibility = View.GONE
            }
            holder.certifiedLabel.typeface = regularType
            holder.certifiedValue.typeface = boldType

            if (assignment != null) {
                // A null or zero recurrence sequence hides both views. A sequence of 3 shows "3"
                // after the caption.
                if (assignment.recurrenceSequence != null && assignment.recurrenceSequence != 0L) {
                    holder.recurrenceLabel.text =
                        labelProvider.getLabel("lblRecurrenceSequence", 46) + ": "
                    holder.recurrenceValue.text = assignment.recurrenceSequence.toString()
                } else {
                    holder.recurrenceLabel.visibility = View.GONE
                    holder.recurrenceValue.visibility = View.GONE
                }
            }
            // Scroll to and highlight the outcome opened from a link
            if (pendingOutcomeId != null && pendingOutcomeId == id.toString()) {
                // Scrolls the matched row into view, offset by half the screen width in pixels
                // from the list's start edge.
                val linearLayoutManager: LinearLayoutManager =
                    recyclerView!!.getLayoutManager() as LinearLayoutManager
                val screenWidth = AppUtils.getScreenWidth(activity)

                linearLayoutManager.scrollToPositionWithOffset(position, screenWidth / 2)
                // The highlight colour replaces the background until the next bind restores the
                // inflated one.
                holder.container.setBackgroundColor(
                    ContextCompat.getColor(
                        context!!,
                        ColorIds.itemHighlighted
                    )
                )
            }
            holder.recurrenceLabel.typeface = regularType
            holder.recurrenceValue.typeface = boldType

            // The overdue icon shows only when the grace expiry is before the current moment. A
            // missing date hides it.
            if (assignment?.graceExpireDate != null) {
                holder.overdueIcon.visibility =
                    if (assignment.graceExpireDate!!.before(Date())) View.VISIBLE else View.GONE
            } else {
                holder.overdueIcon.visibility = View.GONE
            }

            val trainingTypeId = assignment?.trainingTypeId
            // Needs an assignment with a training type id; the !! throws otherwise. When no lookup
            // is found, the text is left as it was.
            val baseLookupEntity: BaseLookupEntity? = lmsManager.getTrainingTypeLookup(trainingTypeId!!)
            if (baseLookupEntity != null) {
                holder.trainingType.text = baseLookupEntity.Description
            }
            holder.trainingType.typeface = regularType
            // The listener is replaced on each bind, so it always captures the entity bound to
            // this row now.
            holder.actionButton.setOnClickListener { view: View ->
                onOutcomeClicked(
                    holder,
                    this@MyTrainingListFragment,
                    event,
                    view
                )
            }

        }
    }

    /**
     * ViewHolder class for representing the views associated with each event item in the list.
     */
    class MyTrainingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view is looked up once when the holder is created.
         */
        val container: ConstraintLayout = itemView.findViewById(ResourceIds.itemContainer)
        val title: TextView = itemView.findViewById(ResourceIds.itemTitle)
        val description: TextView = itemView.findViewById(ResourceIds.itemDescription)
        val session: TextView = itemView.findViewById(ResourceIds.itemSession)
        val courseName: TextView = itemView.findViewById(ResourceIds.itemCourseName)
        val completionDate: TextView = itemView.findViewById(ResourceIds.itemCompletionDate)
        val actualDate: TextView = itemView.findViewById(ResourceIds.itemActualDate)
        val dueDate: TextView = itemView.findViewById(ResourceIds.itemDueDate)
        val graceExpire: TextView = itemView.findViewById(ResourceIds.itemGraceExpire)
        val actionLayout: RelativeLayout = itemView.findViewById(ResourceIds.itemActionLayout)
        val progressBar: ProgressBar = itemView.findViewById(ResourceIds.itemProgressBar)
        val actionButton: TextView = itemView.findViewById(ResourceIds.itemActionButton)
        val score: TextView = itemView.findViewById(ResourceIds.itemScore)
        val iconImage: ImageView = itemView.findViewById(ResourceIds.itemIcon)

        // Effectiveness views
        val effectivenessLabel: TextView = itemView.findViewById(ResourceIds.itemEffectivenessLabel)
        val effectivenessValue: TextView = itemView.findViewById(ResourceIds.itemEffectivenessValue)

        val recurrenceLabel: TextView = itemView.findViewById(ResourceIds.itemRecurrenceLabel)
        val recurrenceValue: TextView = itemView.findViewById(ResourceIds.itemRecurrenceValue)

        val overdueIcon: ImageView = itemView.findViewById(ResourceIds.itemOverdueIcon)
        val trainingType: TextView = itemView.findViewById(ResourceIds.itemTrainingType)
        val certifiedLabel: TextView = itemView.findViewById(ResourceIds.itemCertifiedLabel)
        val certifiedValue: TextView = itemView.findViewById(ResourceIds.itemCertifiedValue)
        /**
         * Captured from the inflated views, before any bind changes them, so bindViewHolder can
         * restore the action visibility and create fresh backgrounds from the original constant
         * state.
         */
        val defaultActionVisibility: Int = actionLayout.visibility
        val defaultBackground = container.background?.constantState
    }

    /**
     * Button handler for the link error dialog. It only dismisses the dialog.
     */
    private fun dismissDialog(dialog: DialogInterface, d: Int) {
        dialog.dismiss()
    }
    /**
     * Shows a dialog that cannot be cancelled, with the link message and an OK button, only when
     * checkMyTrainingOutcomeExists returns -1 for the stored outcome id. Any other result shows
     * nothing.
     */
    fun showLinkErrorDialog() {
        val secureSettings = SecureSettings.getInstance()
        secureSettings.getKeyValue("lmsCourseID")
        val outcomeID = secureSettings.getKeyValue("lmsOutComeID")
        val lmsManager = LmsSyncManager.instance
        val outcomeCount = lmsManager.checkMyTrainingOutcomeExists(outcomeID)
        if (outcomeCount == -1) {
            val message = LabelManager.getInstance().getLabel("lblLMSLinkLinkMsg", 46)
            val label_ok = LabelManager.getInstance().getLabel("lblOk", 9)
            // Needs the fragment to be attached to an activity; the !! throws otherwise.
            val builder = AlertDialog.Builder(activity!!)
            builder.setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton(label_ok.toString()) { dialog: DialogInterface, id: Int ->
                    dismissDialog(dialog, id)
                }
            val alert = builder.create()
            alert.show()
        }

    }

    /**
     * Invoked once the fragment's view has been created. Binds the necessary UI
     * controls and sets up the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters here. Views and the layout manager are set before loading. The adapter,
        // whose init touches recyclerView, is built after that. progressDialog exists before the
        // link check below may show it.
        super.onViewCreated(view, savedInstanceState)
        navigationHelper = (activity as MainActivity).getToolbarController()
        topProgressBar = rootView?.findViewById<ProgressBar>(ResourceIds.topProgressBar)
        bottomProgressBar = rootView?.findViewById<ProgressBar>(ResourceIds.bottomProgressBar)
        recyclerView = rootView?.findViewById<RecyclerView>(ResourceIds.recyclerView)
        emptyText = rootView?.findViewById<TextView>(ResourceIds.emptyText)
        emptyText!!.typeface = regularType
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // entities now points to the freshly loaded list, and the adapter receives a copy of it.
        entities = loadEntities()
        adapter = MyTrainingListAdapter(entities)
        progressDialog = Dialog(activity!!)
        recyclerView!!.adapter = adapter
        val module: ModuleEntity? = ModuleSyncManager.getInstance().getModuleById(46L)
        // The subtitle uses the module's abbreviated name, or "LMS" when module 46 is not found.
        subtitle = if (module == null) "LMS" else module.AbbreviatedName
        title = LabelManager.getInstance().getLabel("lblMyTraining", 46) ?: "My Training"


        refreshHeader(
            LmsSyncManager.isSyncing(),
            "sync"
        )

        setupLayoutManager()
        sendIconUpdate()
        // Also called later by counterReceiver on each counter broadcast.
        showDialogForLogOut()
        this.setHasOptionsMenu(true)
        enableBackArrow = true

        if (checkifDeviceIsTablet()) {
            invalidateOptionsMenu()
            (activity as MainActivity?)!!.setMainVisible(false)
        }

        // For a link navigation while online, the dialog is shown and the labels are refreshed.
        // labelListReceiver finishes the link handling once the labels-updated broadcast arrives.
        // Offline, onResume does this work instead.
        if (BaseFragment.isNavigatedlinkForLMS && HttpClient.getInstance().isOnline) {
            if (progressDialog != null)
                progressDialog!!.show()
            LabelManager.getInstance().refreshLogin()
        }
        updateTitleBar()

    }

    /**
     * Receivers are registered only while the fragment is resumed. listUpdatedReceiver is
     * registered twice, once for the list action and once for the lookups action.
     */
    override fun onResume() {
        super.onResume()
        MainFragment.resumed = false
        refreshHeader(
            LmsSyncManager.isSyncing(),
            "sync"
        )
        val broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        broadcastManager.registerReceiver(
            labelListReceiver,
            IntentFilter("com.quarivo.labelprovider.notification.list.updated")
        )
        broadcastManager.registerReceiver(
            listUpdatedReceiver, IntentFilter(
                "com.quarivo.lmsmytraining.notification.listupdated"
            )
        )
        broadcastManager.registerReceiver(
            listUpdatedReceiver,
            IntentFilter("com.quarivo.lmsentity.notification.lookupsupdated")

        )
        broadcastManager.registerReceiver(
            outboxReceiver, IntentFilter(
                "com.quarivo.outbox.manager.notification.change"
            )
        )
        broadcastManager.registerReceiver(
            moduleListReceiver, IntentFilter(
                "com.quarivo.moduleprovider.notification.list.updated"
            )
        )
        broadcastManager.registerReceiver(
            syncReceiver,
            IntentFilter("com.quarivo.binaryoutboxmanager.startsync")
        )
        broadcastManager.registerReceiver(
            counterReceiver,
            IntentFilter("com.quarivo.mobilepro.counter")
        )
        broadcastManager.registerReceiver(
            settingsReceiver,
            IntentFilter("com.quarivo.module.manager.notification.settings.updated")
        )
        updateTitleBar()

        // Offline link navigation runs the same steps as labelListReceiver, because the label
        // refresh in onViewCreated only starts when online.
        if (BaseFragment.isNavigatedlinkForLMS && !HttpClient.getInstance().isOnline) {
            BaseFragment.isNavigatedlinkForLMS = false
            pendingOutcomeId =
                SecureSettings.getInstance().getKeyValue("lmsOutComeID")
            SecureSettings.getInstance()
                .setKeyValue("ISAvailableLMSNavigation", "NO")
            adapter!!.notifyDataSetChanged()
            updateTitleBar()
            showLinkErrorDialog()
            if (progressDialog != null)
                progressDialog!!.dismiss()
        }
    }


    /**
     * Unregisters the receivers that onResume registered, so no broadcast touches the adapter
     * while paused.
     */
    override fun onPause() {
        super.onPause()
        val broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        broadcastManager.unregisterReceiver(listUpdatedReceiver)
        broadcastManager.unregisterReceiver(outboxReceiver)
        broadcastManager.unregisterReceiver(outboxReceiver)
        broadcastManager.unregisterReceiver(moduleListReceiver)
        broadcastManager.unregisterReceiver(syncReceiver)
        broadcastManager.unregisterReceiver(counterReceiver)
        broadcastManager.unregisterReceiver(settingsReceiver)
        broadcastManager.unregisterReceiver(labelListReceiver)

        // Same rule as onStop.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        } else {
            topProgressBar?.visibility = View.GONE
            bottomProgressBar?.visibility = View.GONE
        }
    }


    /**
     * The same label as the Update button text, fetched fresh so the comparison in
     * onOutcomeClicked matches what was bound.
     */
    private fun getUpdateLabel(): String? {
        return LabelManager.getInstance().getLabel("btnUpdate", 46)
    }

    /** Opens the update screen for "Update"/"Overdue" buttons, otherwise launches the course. */
    private fun onOutcomeClicked(
        holder: MyTrainingViewHolder,
        fragment: MyTrainingListFragment,
        entity: MyTrainingOutComesEntity,
        view: View,
    ) {
        // The row first turns the clicked colour, which stays until it is rebound. The button text
        // then decides the action: text matching neither the Update nor the Overdue label launches
        // the course when online, or shows a toast offline. Update or Overdue opens the update
        // screen whatever the connectivity. An entity without an EntityId gets only the colour
        // change.
        holder.container.setBackgroundColor(
            ContextCompat.getColor(
                fragment.context!!,
                ColorIds.itemClicked
            )
        )
        // The view is the row's action button, whose text bindViewHolder set.
        val tv = view as TextView
        if (tv.text.toString() != fragment.getUpdateLabel() && tv.text.toString() != fragment.overdueLabel) {
            if (HttpClient.getInstance().isOnline) {
                val entityId = entity.EntityId
                if (entityId != null) {
                    fragment.openOutcome(entityId)
                }
            } else {
                Toast.makeText(
                    fragment.activity,
                    LabelManager.getInstance().getLabel("lblLaunchTrainingNotSupported", 46),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            val entityId = entity.EntityId
            if (entityId != null) {
                fragment.openUpdateOutcome(entityId)
            }
        }
    }


    /**
     * Holds the fixed back stack tag used by navigateBack and the menu handlers.
     */
    companion object {
        /** Back stack tag of this fragment. */
        private const val TAG = "lms.my.training.fragment"
    }


}
