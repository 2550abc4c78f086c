/*
 * Shows a searchable multi-select list of employees for one assignment and course, then passes the
 * chosen employee IDs on to UpdateOutcomeFragment. onCreateView builds the adapter from a form
 * read from a raw JSON resource and reads the two IDs from the arguments. onViewCreated attaches
 * the adapter and puts a custom search bar in the action bar, and onStart fills the list options
 * from LmsSyncManager. Selection changes come back through onControlChanged, which stores the IDs
 * and sets the modified flag; that flag drives the home icon, the Next item and the back
 * behaviour. Search text, select-all and deselect-all reach the list only as local broadcasts.
 */
package app.lms.outcome

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import app.core.AppContextHolder
import app.core.LabelManager
import app.core.ObjectCache
import app.controls.adapter.ControlAdapter2
import app.lms.sync.LmsSyncManager
import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.MenuIds
import app.util.AppUtils
import app.util.ControlTranslator
import app.util.GsonHelper
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.MultiSelectListWithIcon
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class EmployeesSelectFragment : JsonFilterFragment(), ControlAdapter2.ControlChangeListener,
    SearchView.OnQueryTextListener {
    /**
     * When true, a home press goes to the superclass handler instead of the cancel check or back
     * navigation; set through setLocked.
     */
    private var locked = false
    private var actionBar: ActionBar? = null
    private var searchView: SearchView? = null
    /**
     * Read from the arguments in onCreateView, used to load employees and forwarded to
     * UpdateOutcomeFragment; Bundle.getLong yields 0 for a missing key.
     */
    private var assignmentId: Long? = null
    private var courseId: Long? = null
    /**
     * Kept so onStart can put the search bar back after onStop has removed it from the action bar.
     */
    private var searchBarView: View? = null
    /**
     * One handler shared by every scheduled search, so each new query can cancel the pending one;
     * it is emptied in onDestroy.
     */
    private val searchHandler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView and recyclerView are fields of the superclass, filled here before onViewCreated
        // uses them.
        rootView = inflater.inflate(R.layout.fragment_progress_dialog1, container, false)
        recyclerView = rootView.findViewById(R.id.dialogs_recycler_view)

        // The list's form layout comes from the employee_select raw resource; parseFormHolder's
        // result is force-unwrapped when the sections are set, so a failed parse throws there.
        val rawJsonString =
            GsonHelper.readStream(activity!!.getResources().openRawResource(R.raw.employee_select))
        val jsonHolder = GsonHelper.parseFormHolder(rawJsonString)
        this.adapter = ControlAdapter2(activity!!, inflater)

        // arguments must be set before this fragment is shown, or the force-unwrap throws.
        assignmentId = arguments!!.getLong("AssignmentId")
        courseId = arguments!!.getLong("CourseId")

        adapter.setSections(jsonHolder!!.form.sections)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager and translated control labels are set before the adapter is attached
        // to the recycler view.
        this.initLayoutManager()
        ControlTranslator.translateControls(
            this.adapter.getControls(), 46
        )
        this.adapter.setChangeListener3(this)
        this.recyclerView.setAdapter(this.adapter)
        this.recyclerView.setOnTouchListener(this)
        setTitle(
            LabelManager.getInstance()
                .getLabel("lblEmployees", 46)
        )
        recyclerView.setBackgroundColor(
            ContextCompat.getColor(
                activity!!, ColorIds.list_background
            )
        )
        isEnableBackArrow = true
        enableBackArrow = true
        // setHasOptionsMenu makes the onCreateOptionsMenu and onPrepareOptionsMenu callbacks run;
        // setRetainInstance keeps these fields across configuration changes.
        this.setHasOptionsMenu(true)
        this.setRetainInstance(true)
        setupSearchActionBar()
        updateTitleBar()
    }

    /**
     * Replaces the action bar content with a white custom view holding a SearchView, and stores
     * that view for onStart and onStop.
     */
    private fun setupSearchActionBar() {
        actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val searchBarView = View.inflate(activity, R.layout.actionbar_search_view, null)
        actionBar!!.setCustomView(searchBarView)
        actionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        // This second call adds layout params so the search bar fills the action bar width.
        actionBar!!.setCustomView(
            searchBarView, ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        searchView = searchBarView.findViewById(R.id.searchView)
        // Iconified first and then expanded, so the field is shown open rather than as a search
        // icon.
        searchView!!.setIconified(true)
        searchView!!.onActionViewExpanded()
        // Drop the focus shortly after the search view has been set up
        Handler().postDelayed(Runnable { searchView!!.clearFocus() }, 300)
        searchView!!.setQueryHint(resources.getString(R.string.app_toolbar_actionbar_search_intro))
        // search_src_text is the EditText inside the appcompat SearchView, styled directly because
        // SearchView offers no typeface or colour setters.
        val searchEditText = searchView!!.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchEditText.setTypeface(regularType)
        searchView!!.setQueryHint(
            LabelManager.getInstance()
                .getLabel("lblSearch", 9)
        )
        // Every keystroke and submit from here goes through scheduleSearch.
        searchView!!.setOnQueryTextListener(this)
        searchEditText.setTextColor(Color.BLACK)
        searchEditText.setHintTextColor(Color.BLACK)
        actionBar!!.show()

        this.searchBarView = searchBarView
    }
    /**
     * Runs on each start: it reattaches the search bar, reloads the options and redraws the
     * toolbar.
     */
    override fun onStart() {
        super.onStart()
        actionBar!!.setCustomView(this.searchBarView)

        this.populateControls()
        this.refreshToolbar()
    }

    override fun onStop() {
        super.onStop()

        // Removes the search bar so it does not stay in the shared action bar while this fragment
        // is stopped.
        actionBar!!.setCustomView(null)
    }

    override fun onDestroy() {
        searchHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Sets the label title, restores the saved selection into the list control and then reloads
     * its options. On the first start selectedEmployeeIds is null, so no value is restored.
     */
    private fun populateControls() {
        val labelControl = adapter.findControlById("VIEW_SESSION_EMPLOYEES")
        if (labelControl != null) labelControl.title = LabelManager.getInstance()
            .getLabel("lblSelectEmployees", 46)

        setControlValue("VIEW_SESSION_EMPLOYEES_LIST", null, selectedEmployeeIds, null)

        loadEmployeeOptions()
    }

    /**
     * Option IDs (employee keys as strings) from the list control; null until the first change
     * arrives.
     */
    private var selectedEmployeeIds: ArrayList<String>? = null

    /**
     * Builds one Option per employee: the key as a string for id, the full name as title and the
     * icon from LmsSyncManager as value. With no employees the list gets an empty option set. The
     * force-unwrap throws if the form has no VIEW_SESSION_EMPLOYEES_LIST control.
     */
    private fun loadEmployeeOptions() {
        val entities = LmsSyncManager.instance.listEditableEmployees(assignmentId!!, courseId!!)
        val options = ArrayList<Option>(entities.size)
        for (entity in entities) {
            val option = Option()
            option.id = AppUtils.longToString(entity.employeePk)
            option.title = entity.fullName
            option.value = LmsSyncManager.instance.getEmployeeIcon(
                entity.employeePk
            )
            options.add(option)
        }
        val control = adapter.findControlById("VIEW_SESSION_EMPLOYEES_LIST")!!
        control.setOptions(options)
        // Without this notify the adapter would keep drawing the old options.
        adapter.notifyControlChangedById("VIEW_SESSION_EMPLOYEES_LIST")
    }

    /**
     * modified is true only for a non-empty selection; for example, unticking the last employee
     * gives an empty list, so modified turns false and Next is hidden on the next menu refresh.
     */
    override fun onControlChanged(control: Control) {
        if (control.getId() == "VIEW_SESSION_EMPLOYEES_LIST") {
            selectedEmployeeIds = control.valuesList
            this.modified = selectedEmployeeIds != null && !selectedEmployeeIds!!.isEmpty()
        } else {
            Log.v(logTag, "OnControlFired doesn't handle event")
        }
        this.refreshToolbar()
    }

    /**
     * Shows the modified or default home indicator, then invalidates the menu so
     * onPrepareOptionsMenu sets Next visibility again.
     */
    fun refreshToolbar() {
        val activity = activity as MainActivity
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (modified) {
            activity.supportActionBar!!
                .setHomeAsUpIndicator(DrawableRes.ic_home_modified)
        } else {
            activity.supportActionBar!!
                .setHomeAsUpIndicator(DrawableRes.ic_home_default)
        }
        activity.invalidateOptionsMenu()
    }

    /**
     * Select-all and deselect-all broadcast allChangedAction with a true or false extra and set
     * modified themselves instead of waiting for onControlChanged. Home checks for cancel when
     * modified and navigates back otherwise, unless locked. Every handled item returns true,
     * including home while locked, where the superclass result is dropped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_complete_lms) {
            openUpdateOutcome()
        } else if (id == R.id.menu_select_all) {
            val broadcast = Intent(MultiSelectListWithIcon.allChangedAction)
            broadcast.putExtra(MultiSelectListWithIcon.allChangedAction, true)
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(broadcast)
            this.modified = true
            invalidateOptionsMenu()
        } else if (id == R.id.menu_deselect_all) {
            val broadcast = Intent(MultiSelectListWithIcon.allChangedAction)
            broadcast.putExtra(MultiSelectListWithIcon.allChangedAction, false)
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(broadcast)
            this.modified = false
            invalidateOptionsMenu()
        } else if (id == android.R.id.home) {
            if (!locked) {
                if (this.modified) {
                    this.checkCancel2("lms.view.sessions.detail.fragment")
                } else {
                    this.navigateBack("lms.view.sessions.detail.fragment")
                }
            } else {
                super.onOptionsItemSelected(item)
            }
        } else {
            return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(
            MenuIds.employees_select, menu
        )

        // The search item from the menu resource stays hidden. Its expand listener hides select
        // and deselect all while it is expanded and shows them again on collapse.
        val searchItem = menu.findItem(R.id.menu_search_bar_dup)
        searchItem.isVisible = false
        // Hide the select/deselect actions while the search item is expanded
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                menu.findItem(R.id.menu_select_all).isVisible = false
                menu.findItem(R.id.menu_deselect_all).isVisible = false
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                menu.findItem(R.id.menu_select_all).isVisible = true
                menu.findItem(R.id.menu_deselect_all).isVisible = true
                return true
            }
        })
    }

    /**
     * Runs after each invalidateOptionsMenu: it sets the regular typeface on the select and
     * deselect titles and shows Next only when modified, with a coloured label title.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val s = SpannableString(menu.findItem(R.id.menu_deselect_all).title)
        s.setSpan(
            StyledTypefaceSpan(
                "", this.regularType
            ), 0, s.length, 0
        )
        menu.findItem(R.id.menu_deselect_all).title = s

        val s2 = SpannableString(menu.findItem(R.id.menu_select_all).title)
        s2.setSpan(
            StyledTypefaceSpan(
                "", this.regularType
            ), 0, s2.length, 0
        )
        menu.findItem(R.id.menu_select_all).title = s2

        val itemDone = menu.findItem(R.id.action_complete_lms)
        if (itemDone != null) {
            itemDone.setVisible(modified)

            val nextStr = LabelManager.getInstance()
                .getLabel("lblNext", 9)

            val ss = SpannableString(nextStr)
            val color = ContextCompat.getColor(
                activity!!, ColorIds.next_action_text
            )
            ss.setSpan(ForegroundColorSpan(color), 0, ss.length, 0)
            ss.setSpan(
                StyledTypefaceSpan(
                    "", this.regularType
                ), 0, ss.length, 0
            )
            itemDone.setTitle(ss)
            itemDone.setContentDescription("Next")
        }
    }

    /**
     * Broadcasts the title and a false bottom_bar extra on the main activity's toolbar update
     * action.
     */
    private fun updateTitleBar() {
        val broadCast = Intent("com.quarivo.mainactivity.updatetoolbar")
        broadCast.putExtra(
            "key_title", LabelManager.getInstance()
                .getLabel("lblEmployees", 46)
        )
        broadCast.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!)
            .sendBroadcast(broadCast)
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /**
     * Passes the selected IDs, both course keys and this screen's tag to a new
     * UpdateOutcomeFragment. The cached lms_update_outcome entry is removed before that fragment
     * opens. Tablets use the toolbar variant of the replace and refresh the menu; phones use a
     * plain replace.
     */
    private fun openUpdateOutcome() {
        val args = Bundle()
        args.putStringArrayList("EmployeeId", selectedEmployeeIds)
        args.putLong("AssignmentId", assignmentId!!)
        args.putLong("CourseId", courseId!!)
        args.putString("fromScreen", "lms.view.sessions.employees.select.fragment")

        val fragment = UpdateOutcomeFragment()
        ObjectCache.getInstance().remove("lms_update_outcome")
        fragment.setArguments(args)
        fragment.enableBackArrow = true

        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "lms.update.outcome.fragment", true)
            invalidateOptionsMenu()
        } else {
            replaceFragment(fragment, "lms.update.outcome.fragment", true)
        }
    }
    /**
     * Both query callbacks return false, which leaves the SearchView's own handling in place.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        scheduleSearch(query)
        return false
    }
    override fun onQueryTextChange(newText: String): Boolean {
        scheduleSearch(newText)
        return false
    }


    // Debounces typing: only the last query within the delay gets broadcast
    private fun scheduleSearch(query: String) {
        // For example, typing a, ab and abc with less than 500 ms between keys cancels the first
        // two posts, so only abc is broadcast, 500 ms after the last key.
        searchHandler.removeCallbacksAndMessages(null)
        searchHandler.postDelayed({ broadcastSearchQuery(query) }, SEARCH_DELAY_MS.toLong())
    }
    /**
     * The list filters itself when it receives the filterAction broadcast carrying the query as an
     * extra of the same name.
     */
    private fun broadcastSearchQuery(query: String) {
        val searchIntent = Intent(MultiSelectListWithIcon.filterAction)
        searchIntent.putExtra(MultiSelectListWithIcon.filterAction, query)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(searchIntent)
    }
    companion object {
        private const val logTag = "EmployeesSelectFragment"
        /**
         * Debounce delay in milliseconds, used by scheduleSearch.
         */
        private const val SEARCH_DELAY_MS = 500
    }
}
