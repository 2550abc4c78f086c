/*
 * Shows the LMS landing panel, with a view sessions item, a my training item, a badge of pending
 * trainings and a collapsible training row, and opens the matching list fragment when an item is
 * tapped. onResume registers seven local broadcast receivers and onPause unregisters them, so the
 * badge, title, labels and module check refresh only while the fragment is resumed. onCreateView
 * must run before anything else, because every helper and receiver reads the lateinit binding. On
 * tablets the chosen list goes to the first pane with a toolbar and the selected item is
 * highlighted; on phones the list replaces the content and highlighting is skipped. The Unit
 * properties myTrainingFragment, viewSessionsFragment and actionItems act as commands: reading one
 * runs its getter.
 */
package app.lms.outcome

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.lms.sync.LmsSyncManager
import app.ui.bindings.LmsLandingBinding
import com.quarivo.mobilepro.data.common.ModuleEntity
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MainFragment
import app.core.AppContextHolder
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.SecurityProvider
import app.res2.ColorIds
import app.res2.DrawableRes
import androidx.core.content.ContextCompat

class LmsLandingFragment : JsonFilterFragment() {


    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException,
     * and that includes a receiver or helper that runs too soon.
     */
    lateinit var fragmentLmsLandingBinding: LmsLandingBinding
    /**
     * Root view of the binding, which onCreateView returns to the fragment manager.
     */
    lateinit var LmsLandingView: View
    /**
     * Collapse state of the my training row, flipped only by hideButton1. It starts true because
     * the row begins expanded.
     */
    private var sectionVisible = true
    /**
     * Tag of the action item opened last. The fragment getters and lmsOutcomeReceiver set it to a
     * layout tag before they call highlightActionItem.
     */
    private var currentActionItemTag: String = ""

    /**
     * Key of the extra that sendIconUpdateBroadcast sets to the string "true"; the calendar key
     * below gets "false".
     */
    private var homeSelectedExtraKey = "HOME_SELECTED"
    private var calendarSelectionExtraKey = "CALENDAR_SELECTION"
    /**
     * Catches the toolbar-update action that updateTitleBar itself sends, so while the fragment is
     * resumed every title refresh also recounts the badge.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            updateBadgeCount()
        }
    }
    /**
     * On the counter action it calls showDialogForLogOut, the same call made at the end of
     * onViewCreated.
     */
    private var logOutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showDialogForLogOut()
        }
    }
    /**
     * Handles left-pane count updates. It refreshes the badge for any non-null intent and changes
     * the highlight only for a saved outcome.
     */
    private val lmsOutcomeReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                // The highlight moves to view sessions only when the LMS_OUTCOME_SAVED extra
                // exists and matches the compared value, ignoring case. In every other case only
                // the badge is recounted.
                if (intent.getStringExtra("LMS_OUTCOME_SAVED") != null && intent.getStringExtra("LMS_OUTCOME_SAVED").equals(
                        "",
                        ignoreCase = true
                    )
                ) {
                    currentActionItemTag = "viewSessionLMSActionItemLinearLayout"
                    highlightActionItem(currentActionItemTag)
                }
                updateBadgeCount()
            }
        }
    }
    /**
     * When the module list changes, the title is rebuilt from the module record, and the fragment
     * leaves if its module is gone.
     */
    private val moduleListReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            updateTitleBar()
            checkModuleAvailability()
        }
    }
    /**
     * Assumes the host is MainActivity, because the cast throws otherwise. It replays the
     * activity's current navigation through selectActionItem, which acts only on tablets, and then
     * recounts the badge.
     */
    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                selectActionItem((activity as MainActivity).getCurrentNavigation())
                updateBadgeCount()
            }
        }
    }
    private val myTrainingReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent?
        ) {
            updateBadgeCount()
        }
    }
    /**
     * The filter already matches this action. The check below repeats it, ignoring case, before
     * the title and labels are rebuilt.
     */
    private val labelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action != null && intent.action.equals(
                    "com.quarivo.labelprovider.notification.list.updated",
                    ignoreCase = true
                )
            ) {
                updateTitleBar()
            }
        }
    }


    //UI refresh

    /**
     * This method is used to set the LMS module panel title.
     */
    private fun updateTitleBar() {
        // On a tablet the title is always "LMS". On a phone it is module 46's Name, and "LMS" when
        // that module is not found; for example a module named "Training" gives the title
        // "Training".
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        val module = ModuleSyncManager.getInstance().getModuleById(46)
        if (checkifDeviceIsTablet()) {
            intent.putExtra("key_title", "LMS")
        } else {
            intent.putExtra(
                "key_title", if (module != null) {
                    module.Name
                } else "LMS"
            )
        }
        val labelManager = LabelManager.getInstance()

        // Update the labels of title from the LabelManager.
        fragmentLmsLandingBinding.lblViewSessionsHomeTextView.text =
            labelManager.getLabel("lblViewSessions", 46)
        fragmentLmsLandingBinding.tvtrainingLabelTextView.text =
            labelManager.getLabel("lblMyTraining", 46)
        // The !! throws if the holder has no context at this point.
        val context = AppContextHolder.getInstance().context!!
        // refreshReceiver listens for this same action while registered, so sending it also
        // recounts the badge.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    // Goes back to the main screen when the module is no longer available.
    private fun checkModuleAvailability(moduleId: Int = 46) {
        // The default 46 is the same module id that updateTitleBar reads.
        val module: ModuleEntity? = ModuleSyncManager.getInstance().getModuleById(moduleId.toLong())
        // A missing module means the panel has nothing to show, so the back stack is cleared and
        // MainFragment becomes the content.
        if (module == null) {
            (activity as MainActivity).popAllFragments()
            replaceFragment(MainFragment(), "Main", true)
        }
    }

    // On tablets, opens the action item the main activity navigates to.
    private fun selectActionItem(navigation: String?) {
        // Phones ignore the navigation. On tablets, a null value or any other value does nothing,
        // and the match ignores case. performClick runs the same listener as a tap, so the
        // confirmation dialog can still appear.
        if (checkifDeviceIsTablet()) {
            if (navigation != null && navigation.equals("MY_TRAININGS_ACTION_ITEMS", ignoreCase = true)) {
                fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.performClick()
            } else if (navigation != null && navigation.equals("VIEW_SESSIONS_ACTION_ITEMS", ignoreCase = true)) {
                fragmentLmsLandingBinding.viewSessionLMSActionItemLinearLayout.performClick()
            }
        }
    }

    // Used to show the pending counts of the trainings.
    private fun updateBadgeCount() {
        // countPendingItems runs twice when the total is positive and queries three lists each
        // time. With 2 open, 1 overdue and 3 type 50 trainings the badge reads "6". INVISIBLE
        // keeps the badge's layout space when the total is zero.
        if ((countPendingItems() > 0)) {
            fragmentLmsLandingBinding.notificationTextView.text = countPendingItems().toString()
            fragmentLmsLandingBinding.notificationTextView.typeface = regularType
            fragmentLmsLandingBinding.BadgeCountLinearLayout.visibility = View.VISIBLE
        } else {
            fragmentLmsLandingBinding.BadgeCountLinearLayout.visibility = View.INVISIBLE
        }
    }

    // Used to count the open, overdue and type 50 trainings of the current user.
    private fun countPendingItems(): Int {
        // Get user
        val securityProvider = SecurityProvider.getInstance()
        // Both !! throw a NullPointerException when no user is signed in or the user has no Id.
        val user = securityProvider.currentUser!!
        val userId: Long = user.Id!!
        // Filter the list based on the user
        val outcomeResult = LmsSyncManager.instance.listOpenMyTrainings(userId)
        val assignedResult = LmsSyncManager.instance.listOverDueMyTrainings(userId)
        val participationResult = LmsSyncManager.instance.listMyTrainingsByType(userId, 50L)
        // The three sizes are simply added, so a training that appears in more than one list is
        // counted once for each list.
        return outcomeResult.size + participationResult.size + assignedResult.size
    }

    // Used to broadcast the icon update.
    private fun sendIconUpdateBroadcast() {
        // The extras are the strings "true" and "false", not booleans, so a receiver has to read
        // them with getStringExtra.
        val updateIntent = Intent("com.quarivo.update.icon")
        updateIntent.putExtra(this.homeSelectedExtraKey, "true")
        updateIntent.putExtra(this.calendarSelectionExtraKey, "false")
        updateIntent.putExtra("HIDE_SCAN", "false")
        val context = AppContextHolder.getInstance().context!!
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        } catch (e: Exception) {
            return
        }

    }

    /**
     * Clears every item, so no options menu shows even though onViewCreated calls
     * setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // hide menu
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentLmsLandingBinding = LmsLandingBinding.inflate(inflater, container, false)
        LmsLandingView = fragmentLmsLandingBinding.root
        return LmsLandingView

    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // Each activity!! throws if the fragment is already detached. These seven calls undo the
        // seven registrations made in onResume.
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(moduleListReceiver)
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(lmsOutcomeReceiver)
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(refreshReceiver)
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(locationReceiver)
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(myTrainingReceiver)
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(logOutReceiver)
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(labelReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Resets a static flag that MainFragment shares across instances.
        MainFragment.resumed = false
        // LocalBroadcastManager.getInstance works from the application context, so these receivers
        // get the broadcasts sent through AppContextHolder's context in this class.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            moduleListReceiver,
            IntentFilter("com.quarivo.moduleprovider.notification.list.updated")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            lmsOutcomeReceiver,
            IntentFilter("com.quarivo.tab.leftpane.update.count")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            refreshReceiver,
            IntentFilter("com.quarivo.mainactivity.updatetoolbar")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            locationReceiver,
            IntentFilter("com.quarivo.locationprovider.notification.listupdated")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            myTrainingReceiver,
            IntentFilter("com.quarivo.lmsmytraining.notification.listupdated")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            logOutReceiver,
            IntentFilter("com.quarivo.mobilepro.counter")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            labelReceiver,
            IntentFilter("com.quarivo.labelprovider.notification.list.updated")
        )
        // Registration runs first so that the toolbar broadcast sent here reaches refreshReceiver,
        // which means each resume also recounts the badge.
        updateTitleBar()
        updateMenuVisibility()

        // Reading the property opens My Training when the shared BaseFragment flag is set. The
        // flag is not cleared here, so every resume opens it again while the flag stays true.
        if (BaseFragment.isNavigatedlinkForLMS) myTrainingFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sessions row is always shown. The my training row's visibility comes from the
        // sessions toggle and from updateMenuVisibility.
        fragmentLmsLandingBinding.viewSessionLMSActionItemLinearLayout.visibility = View.VISIBLE

        // With no LMS navigation open, the sessions list opens at once and the activity records
        // the target. Otherwise a confirmation dialog asks first, and on tablets the main pane is
        // hidden after the user confirms.
        fragmentLmsLandingBinding.viewSessionLMSActionItemLinearLayout.setOnClickListener {

            if (!(activity as MainActivity).hasLmsNavigationOpen()) {

                viewSessionsFragment
                (activity as MainActivity).setNavigationTarget(
                    "VIEW_SESSIONS_ACTION_ITEMS"
                )
            } else {
                // Show the pop up in confirmation...
                val onClickListener =
                    DialogInterface.OnClickListener { dialog, clickedButton ->
                        if (clickedButton == DialogInterface.BUTTON_POSITIVE) {

                            // View session fragment called...
                            viewSessionsFragment

                            // If the application is running on Tablet
                            if (checkifDeviceIsTablet()) {
                                (activity as MainActivity).setMainVisible(false)
                            }
                        }
                    }

                // Showing it by default or user configured messages.
                val builder = android.app.AlertDialog.Builder(activity)
                // For each of the four texts the fragment's own label field is used when it is
                // non-null, and otherwise the LabelManager label from module 9. Both buttons share
                // one listener, but only BUTTON_POSITIVE acts, so the negative button just
                // dismisses the dialog.
                builder.setTitle(cancelActionLabel ?: LabelManager.getInstance()
                    .getLabel("lblCancelAction", 9))
                    .setMessage(cancelMessage ?: LabelManager.getInstance()
                        .getLabel("lblCancelMsg", 9))
                    .setPositiveButton(yesLabel ?: LabelManager.getInstance()
                        .getLabel("lblYes", 9), onClickListener)
                    .setNegativeButton(noLabel ?: LabelManager.getInstance()
                        .getLabel("lblNo", 9), onClickListener).show()
            }
        }

        // Toggle for collapsing: the first tap hides the my training row with GONE and swaps the
        // icon, and the next tap restores both.
        fragmentLmsLandingBinding.hideButton1.setOnClickListener { v ->


            if (sectionVisible) {

                sectionVisible = false

                fragmentLmsLandingBinding.hideButton1.setImageResource(DrawableRes.triangle2)

                fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.visibility = View.GONE

                //Change Content Description
                fragmentLmsLandingBinding.hideButton1.contentDescription = "Hide"
            } else {
                sectionVisible = true

                fragmentLmsLandingBinding.hideButton1.setImageResource(DrawableRes.sectionExpanded)

                //Change Content Description
                fragmentLmsLandingBinding.hideButton1.contentDescription = "Show"

                fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.visibility = View.VISIBLE
            }
        }

        // Follows the same flow as the sessions item, but opens My Training and records
        // MY_TRAININGS_ACTION_ITEMS as the navigation target.
        fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.setOnClickListener {

            if (!(activity as MainActivity).hasLmsNavigationOpen()) {
                // Reading the property opens the training list.
                myTrainingFragment
                (activity as MainActivity).setNavigationTarget(
                    "MY_TRAININGS_ACTION_ITEMS"
                )
            } else {
                // Show the pop up in confirmation...
                val onClickListener =
                    DialogInterface.OnClickListener { dialog, clickedButton ->
                        if (clickedButton == DialogInterface.BUTTON_POSITIVE) {
                            // My training fragment called...
                            myTrainingFragment

                            // If the application is running on Tablet
                            if (checkifDeviceIsTablet()) {
                                (activity as MainActivity).setMainVisible(false)
                            }
                        }
                    }

                // Showing it by default or user configured messages.
                val builder = android.app.AlertDialog.Builder(activity)
                builder.setTitle(cancelActionLabel ?: LabelManager.getInstance()
                    .getLabel("lblCancelAction", 9))
                    .setMessage(cancelMessage ?: LabelManager.getInstance()
                        .getLabel("lblCancelMsg", 9))
                    .setPositiveButton(yesLabel ?: LabelManager.getInstance()
                        .getLabel("lblYes", 9), onClickListener)
                    .setNegativeButton(noLabel ?: LabelManager.getInstance()
                        .getLabel("lblNo", 9), onClickListener).show()
            }
        }

        // Update the badges count...
        updateBadgeCount()

        // Tells listeners that home is selected, the calendar is not, and scan stays visible, all
        // as string extras.
        sendIconUpdateBroadcast()
        // Update the labels from the label manager...
        fragmentLmsLandingBinding.lblViewSessionsHomeTextView.text = LabelManager.getInstance()
            .getLabel("lblViewSessions", 46)
        fragmentLmsLandingBinding.tvtrainingLabelTextView.text = LabelManager.getInstance()
            .getLabel("lblMyTraining", 46)
        // The title label comes from module 9, while the two item labels come from module 46.
        fragmentLmsLandingBinding.tvTitle.text = LabelManager.getInstance()
            .getLabel("lblMytodo", 9)

        // Set Regular font for View Session and My training...
        fragmentLmsLandingBinding.lblViewSessionsHomeTextView.setTypeface(regularType)
        fragmentLmsLandingBinding.tvtrainingLabelTextView.setTypeface(regularType)

        // Set Light font for Todo
        fragmentLmsLandingBinding.tvTitle.setTypeface(lightType)

        // Enable back arrow
        isEnableBackArrow = true

        // Set title
        setTitle2("")

        // Besides sending the toolbar broadcast, this sets the two item labels again, this time
        // through the same path the label receiver uses.
        updateTitleBar()

        // Highlight Action Item...
        highlightActionItem("")

        // Set action item target...
        (activity as MainActivity).setLmsNavigationTarget("viewSessionLMSActionItemLinearLayout")

        // Needed so onCreateOptionsMenu is called, and that call then clears the menu.
        setHasOptionsMenu(true)

        // A tablet opens the sessions list in the first pane at once and shows no back arrow. A
        // phone stays on this landing view with a back arrow.
        if (checkifDeviceIsTablet()) {
            // Disable the back icon...
            enableBackArrow = false

            // The IMS flow is switched off only while the activity reports a visible fragment.
            if ((activity as MainActivity).hasVisibleFragment()) {
                (activity as MainActivity).setImsFlowActive(false)
            }
            // Reading actionItems opens view sessions, which also highlights it.
            actionItems

        } else {
            enableBackArrow = true
        }

        //Handle menu visibility according to the permission...
        updateMenuVisibility()

        // Runs in every onViewCreated, in addition to the run triggered by the counter broadcast.
        showDialogForLogOut()
    }

    //Used to show the page according to the user permission.
    private fun updateMenuVisibility() {

        // Show all actions if user has the permission
        if (SecurityProvider.getInstance().hasPermission(46026L, 46L, 46023L)) {
            // The permission check with the ids 46026, 46 and 46023 shows the training arrow, the
            // action items layout and the my training row. Without it the arrow turns INVISIBLE
            // and the two layouts GONE. onResume calls this again, so a changed permission takes
            // effect when the user comes back.
            fragmentLmsLandingBinding.myTrainingArrow.setVisibility(View.VISIBLE)
            fragmentLmsLandingBinding.actionItemsLayout.setVisibility(View.VISIBLE)
            fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.setVisibility(View.VISIBLE)
        } else {
            fragmentLmsLandingBinding.myTrainingArrow.setVisibility(View.INVISIBLE)
            fragmentLmsLandingBinding.actionItemsLayout.setVisibility(View.GONE)
            fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.setVisibility(View.GONE)
        }
    }

    // Show the my training fragment.
    private val myTrainingFragment: Unit
        get() {
            // A getter with side effects. Each read records and highlights the training tag, then
            // builds a new MyTrainingFragment with its own back arrow and turns this fragment's
            // back arrow off.
            currentActionItemTag = "myTrainingLMSActionItemLinearLayout"
            highlightActionItem(currentActionItemTag)
            val myTrainingFragment: BaseFragment = MyTrainingFragment()
            myTrainingFragment.enableBackArrow = true
            isEnableBackArrow = false
            // A tablet records the LMS target, shows the list with a toolbar and invalidates the
            // menu. A phone only replaces the content under the same fragment tag.
            if (checkifDeviceIsTablet()) {
                // Update the destination target to myTraining.
                (activity as MainActivity).setLmsNavigationTarget("myTrainingLMSActionItemLinearLayout")

                // Show it on the first pane.
                replaceFragmentWithToolbar(myTrainingFragment, "lms.my.training.fragment", true)

                // When the application is in Tablet then invalidate the menu option.
                invalidateOptionsMenu()
            } else {

                // Show the content on the second pane.
                replaceFragment(myTrainingFragment, "lms.my.training.fragment", true)
            }
        }

    /**
     * An alias of viewSessionsFragment. It is read once, on tablet setup in onViewCreated.
     */
    private val actionItems: Unit
        get() {
            viewSessionsFragment
        }

    // Show sessions view sessions fragment...
    private val viewSessionsFragment: Unit
        get() {
            // Works like myTrainingFragment but uses the sessions tag and creates a new
            // ViewSessionsListFragment on each read.
            currentActionItemTag = "viewSessionLMSActionItemLinearLayout"
            highlightActionItem(currentActionItemTag)
            val viewSessionsListFragment: BaseFragment = ViewSessionsListFragment()
            viewSessionsListFragment.enableBackArrow = true
            isEnableBackArrow = false
            if (checkifDeviceIsTablet()) {
                // Update the destination target to view sessions.
                (activity as MainActivity).setLmsNavigationTarget("viewSessionLMSActionItemLinearLayout")

                // Show it on the first pane.
                replaceFragmentWithToolbar(viewSessionsListFragment, "lms.view.sessions.list.fragment", true)

                // When the application is in Tablet then invalidate the menu option.
                invalidateOptionsMenu()
            } else {

                // Set the fragment on the second pane.
                replaceFragment(viewSessionsListFragment, "lms.view.sessions.list.fragment", true)
            }
        }

    //this is used to highlight the selected action item.
    fun highlightActionItem(ActionPerformOn: String) {
        // Ignore for mobile...
        if (checkifDeviceIsTablet()) {
            // The selected row gets the highlight background, a visible arrow, and a label and
            // icon in the light color, while the other row gets the reverse. Any other tag, such
            // as the blank one passed in onViewCreated, gives both rows the light background and
            // text-colored labels, and leaves only the training arrow visible.
            when {
                ActionPerformOn == "viewSessionLMSActionItemLinearLayout" -> {
                    //  views view sessions...
                    fragmentLmsLandingBinding.viewSessionLMSActionItemLinearLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemHighlight
                        )
                    )
                    fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemLight
                        )
                    )
                    // The binding types viewSessionArrow as nullable, so this !! throws if the
                    // inflated layout has no such view.
                    fragmentLmsLandingBinding.viewSessionArrow!!.visibility = View.VISIBLE
                    fragmentLmsLandingBinding.myTrainingArrow.visibility = View.INVISIBLE
                    fragmentLmsLandingBinding.lblViewSessionsHomeTextView.setTextColor(
                        ContextCompat.getColor(activity!!, ColorIds.actionItemLight)
                    )
                    fragmentLmsLandingBinding.tvtrainingLabelTextView.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemText
                        )
                    )
                    fragmentLmsLandingBinding.viewSessionImageView.setColorFilter(
                        ContextCompat.getColor(activity!!, ColorIds.actionItemLight)
                    )
                    fragmentLmsLandingBinding.myTrainingImageView.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemHighlight
                        )
                    )
                }
                // Mirrors the sessions case, with the two rows' roles swapped.
                ActionPerformOn == "myTrainingLMSActionItemLinearLayout" -> {
                    fragmentLmsLandingBinding.viewSessionLMSActionItemLinearLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemLight
                        )
                    )
                    fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemHighlight
                        )
                    )
                    fragmentLmsLandingBinding.viewSessionArrow!!.visibility = View.INVISIBLE
                    fragmentLmsLandingBinding.myTrainingArrow.visibility = View.VISIBLE
                    fragmentLmsLandingBinding.lblViewSessionsHomeTextView.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemText
                        )
                    )
                    fragmentLmsLandingBinding.tvtrainingLabelTextView.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemLight
                        )
                    )
                    fragmentLmsLandingBinding.viewSessionImageView.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemText
                        )
                    )
                    fragmentLmsLandingBinding.myTrainingImageView.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemLight
                        )
                    )
                }
                else -> {
                    // Neither item is selected here. Both backgrounds stay light, while the
                    // training icon keeps the highlight color and its arrow stays visible.
                    fragmentLmsLandingBinding.viewSessionLMSActionItemLinearLayout.setBackgroundColor(ContextCompat.getColor(activity!!, ColorIds.actionItemLight))
                    fragmentLmsLandingBinding.myTrainingLMSActionItemLinearLayout.setBackgroundColor(ContextCompat.getColor(activity!!, ColorIds.actionItemLight))
                    fragmentLmsLandingBinding.viewSessionArrow!!.visibility = View.INVISIBLE
                    fragmentLmsLandingBinding.myTrainingArrow.visibility = View.VISIBLE
                    fragmentLmsLandingBinding.lblViewSessionsHomeTextView.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemText
                        )
                    )
                    fragmentLmsLandingBinding.tvtrainingLabelTextView.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemText
                        )
                    )
                    fragmentLmsLandingBinding.viewSessionImageView.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemText
                        )
                    )
                    fragmentLmsLandingBinding.myTrainingImageView.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            ColorIds.actionItemHighlight
                        )
                    )
                }
            }
        }
    }
}
