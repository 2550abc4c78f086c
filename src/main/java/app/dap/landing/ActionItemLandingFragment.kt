/*
 * Shows a landing list of action-item entries for one form and opens the matching form-list,
 * form-creation or action-item screen when an entry is tapped. The form uid comes from the
 * "formUid" argument, and loadFormData asks FormDataViewModel for that form's content. When
 * content arrives, the toolbar is retitled, LandingItemBuilder builds the entries, and
 * FormListViewModel.liveData is observed to collect item names into `items`. Those names feed the
 * rebuilt landing list and become the sourceUids of every action-item screen opened here. Tablets
 * swap content in place with a toolbar while phones use replaceFragment with true, and local
 * broadcast receivers live only between onResume and onPause.
 */
package app.dap.landing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.bindings.ListWithProgressBinding
import app.calendar.CalendarActionItemRepository
import app.calendar.actionitem.ActionItemForm
import app.calendar.actionitem.ActionItemsFragment
import app.core.AppContextHolder
import app.core.HttpClient
import app.core.LabelManager
import app.dap.formlist.FormListFragment
import app.dap.formlist.FormListViewModel
import app.dap.formlist.OneShotValue
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapAction
import com.quarivo.mobilepro.dap.DapAnalytics
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

/**
 * Keeps the loaded form content and the latest item names as state. Later taps and list rebuilds
 * read both, so they must be refreshed through loadFormData rather than set directly.
 */
class ActionItemLandingFragment : BaseFragment(), KoinComponent
{

    // Set in onCreateView to the binding root and returned from it with !!, so it is non-null from
    // that point on.
    private var rootView: View? = null
    // Assigned in setupRecycler during onViewCreated. Clicks, autoSelectFirst, openTodoActionItems
    // and openCreateForm all touch it, so none of them may run before the view is created.
    private lateinit var landingAdapter: LandingAdapter
    // Last non-null content stored by applyFormContent. openTodoActionItems does nothing while
    // this is still null.
    private var formContent: DapFormContent? = null
    // Inflated in onCreateView. onViewCreated adjusts its list margins and onFormContentLoaded
    // hides its progress bar.
    lateinit var binding: ListWithProgressBinding

    private val labels: DapTextResolver by inject()

    // Activity-scoped under the "primary" qualifier, the same string openCreateForm passes to
    // FormDataFragment.
    val viewModel: FormDataViewModel by activityViewModel(qualifier = named("primary"))

    // Activity-scoped list model that loadFormData hands to viewModel, and whose liveData supplies
    // the names in `items`.
    val listViewModel: FormListViewModel by activityViewModel()

    private val logger: DapAnalytics by inject()

    // Names mapped from each listViewModel.liveData emission, replacing the whole list each time.
    // It stays empty until the first emission, which keeps MANAGE_ACTION_ITEM taps inert, and the
    // same list object is passed as sourceUids.
    private var items: MutableList<String> = mutableListOf()
    // One-shot guard for autoSelectFirst. After the first automatic open on a tablet it stays
    // false unless something outside resets it.
    var autoSelectPending = true

    // Any broadcast on "com.quarivo.app.counter" shows the logout dialog, whatever its extras
    // hold.
    private val counterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onLogoutReceived()
        }
    }

    private fun onLogoutReceived() {
        showDialogForLogOut()
    }

    companion object FACTORY {
        /**
         * Puts formUid into the arguments bundle, where getFormUid2 reads it back on every
         * loadFormData call.
         */
        fun newInstance(formUid: String): BaseFragment {
            val fragment = ActionItemLandingFragment()
            fragment.arguments = bundleOf("formUid" to formUid)
            return fragment
        }
    }

    private val connectivityReceiver = object : BroadcastReceiver()
    {
        // Any connectivity-change broadcast reloads the form. When HttpClient reports no
        // connection, the spinner is also cancelled with true.
        override fun onReceive(context: Context, intent: Intent)
        {
            loadFormData()

            if (!HttpClient.instance.isConnected())
                cancelSpinnerBackToHomeScreen(true)
        }
    }

    private fun updateLanding(
        formContent: DapFormContent?,
        formListItems: List<String>?,
        showDataActionItems: Boolean
    )
    {
        // The result comes back through a callback rather than a return value, so every landing
        // refresh ends in onLandingItemsLoaded.
        LandingItemBuilder.load(
            formContent,
            formListItems,
            showDataActionItems,
            ::onLandingItemsLoaded
        )
    }

    private fun onLandingItemsLoaded(landingPageItemList: List<LandingItem>)
    {
        // Posts the list to the UI thread before it reaches the adapter. If the fragment has no
        // activity, the list is dropped.
        activity?.runOnUiThread { setItemsOnUi(landingPageItemList) }
    }

    private fun setItemsOnUi(landingPageItemList: List<LandingItem>)
    {
        submitListItems(landingPageItemList)
    }

    private val leftPaneReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, message: Intent?)
        {
            // Any non-null intent with the left-pane action triggers a full reload; the extras are
            // not read.
            if (message != null)
            {
                loadFormData()
            }
        }
    }

    fun loadFormData()
    {
        // The uid and the list model must be set before the query, because the query callback
        // builds on them. The list model is held only through a WeakReference.
        viewModel.setDataUid(getFormUid2())
        viewModel.listViewModel = WeakReference(listViewModel)
        viewModel.queryFormDataWithContent(::onFormContentLoaded)
    }

    private fun onFormContentLoaded(formContent: DapFormContent?)
    {
        // For non-null content, the entries are drawn at once with an empty name list, then
        // observation starts so they can be rebuilt with real names. For null content, the title
        // is built from an empty string, the progress bar is hidden and the fragment navigates
        // back.
        if (formContent != null)
        {
            updateToolbar(formContent)
            updateLanding(formContent, arrayListOf(), true)

            applyFormContent(formContent)
        }
        else
        {
            updateToolbar(null)
            binding.progressBar.visibility = View.GONE
            navigateBack(null)
        }
    }


    private fun applyFormContent(u: DapFormContent?)
    {
        // A null argument leaves both the stored content and the observers untouched.
        if (u != null)
        {
            this.formContent = u

            observeItems(u)
        }
    }

    private fun observeItems(u: DapFormContent)
    {
        // Observers are cleared first because receivers can call loadFormData many times. Without
        // this, each reload would add another observer and onItemsFetched would run once per
        // stacked observer.
        listViewModel.liveData.removeObservers(viewLifecycleOwner)
        listViewModel.liveData.observe(viewLifecycleOwner){
            items = LandingItemBuilder.mapToNames(it)
            onItemsFetched(u)
        }

        // Raised only after the observer is attached.
        listViewModel.loadPending = true
    }

    private fun onItemsFetched(u: DapFormContent)
    {
        // Both branches end the same way: the landing list is rebuilt with the current names, then
        // autoSelectFirst runs. With no names there is nothing to download, so the rebuild happens
        // at once.
        if (items.isEmpty())
        {
            updateLanding(u, items, true)

            autoSelectFirst()
        }
        else
        {
            // For example, names ["a","b"] are passed to downloadItems, and onEmptyCheckDone runs
            // only when its callback fires.
            listViewModel.downloadItems(items) { onEmptyCheckDone(u) }
        }
    }

    private fun onEmptyCheckDone(u: DapFormContent)
    {
        updateLanding(u, items, true)

        autoSelectFirst()
    }

    private fun getFormUid2(): String
    {
        // Falls back to an empty string when the fragment was created without the "formUid"
        // argument.
        return arguments?.getString("formUid") ?: ""
    }

    private fun setupRecycler()
    {
        // Starts empty and is filled later by submitListItems. setTodoSelected reads isTablet,
        // which onViewCreated sets before calling this.
        landingAdapter = LandingAdapter(mutableListOf(), ::onLandingItemClick)

        binding.list.adapter = landingAdapter

        landingAdapter.setTodoSelected(isTablet)
    }

    private fun onLandingItemClick(landingItem: LandingItem)
    {
        // Every branch that opens a screen also starts a background calendar sync. CREATE leaves
        // selection to openCreateForm, and ids not listed are ignored.
        when (landingItem.id)
        {
            LandingItemId.CREATE -> {
                openCreateForm()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            LandingItemId.VIEW -> {
                landingAdapter.setSelectedItem(landingItem.id)

                openViewForm()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            LandingItemId.TODO -> {
                landingAdapter.setSelectedItem(landingItem.id)

                openTodoActionItems()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            // Ignored until at least one item name has been collected into `items`.
            LandingItemId.MANAGE_ACTION_ITEM -> if (items.isNotEmpty()) {
                landingAdapter.setSelectedItem(landingItem.id)
                openManageActionItems()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            // The four count-based entries ignore taps when their count is 0: no selection change,
            // no navigation and no sync.
            LandingItemId.MY_OPEN_ACTION_ITEM -> if (hasCount(landingItem)) {
                landingAdapter.setSelectedItem(landingItem.id)
                openMyOpenActionItems()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            LandingItemId.MY_OVER_DUE_ACTION_ITEM -> if (hasCount(landingItem)) {
                landingAdapter.setSelectedItem(landingItem.id)
                openMyOverdueActionItems()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            LandingItemId.OPEN_ASSIGNED_ACTION_ITEM -> if (hasCount(landingItem)) {
                landingAdapter.setSelectedItem(landingItem.id)
                openOpenAssignedActionItems()

                CalendarActionItemRepository.instance.syncInBackground()
            }
            LandingItemId.OVER_DUE_ASSIGNED_ACTION_ITEM -> if (hasCount(landingItem)) {
                landingAdapter.setSelectedItem(landingItem.id)
                openOverdueAssignedActionItems()

                CalendarActionItemRepository.instance.syncInBackground()
            }

            else -> {}
        }
    }

    // Clears the shared data uid and the FormSession state, then opens a fresh FormDataFragment
    // with an empty documentId. With isRelationCreation true, the form list is not opened and the
    // form is flagged as created from a related-data control.
    fun openCreateForm(isRelationCreation: Boolean = false)
    {
        landingAdapter.setSelectedItem(LandingItemId.CREATE)

        viewModel.setDataUid("")
        listViewModel.loadPending = true

        FormSession().setActive(false)

        FormSession().reset()

        val frag = FormDataFragment("primary")
        frag.openingFragment = true

        frag.documentId = ""

        // On tablets both fragments go through replaceFragmentWithToolbar with false, and the host
        // navigation target is set to an empty string.
        if(checkifDeviceIsTablet())//tablet
        {
            isEnableBackArrow = false
            frag.enableBackArrow = false
            frag.isEnableBackArrow = false
            (activity as? MainActivity)?.setLmsNavigationTarget("")

            val formList = FormListFragment()
            frag.enableBackArrow = true

            // Logged with listViewModel.formUid here, while openViewForm logs viewModel.formUid.
            logger.logEvent(DapAction.DapOpenDocumentList, listViewModel.formUid, "00000000-0000-0000-0000-000000000000")

            if (!isRelationCreation){
                replaceFragmentWithToolbar(
                    formList,
                    "dap.native.fragment",
                    false
                )
            }else{
                frag.setRecordCreateFromRelatedDataControl(true)
            }
            // On tablets the form list, when added, goes in before the form itself. Both use
            // replaceFragmentWithToolbar.
            replaceFragmentWithToolbar(
                frag,
                "Swipe2DeleteFragment",
                false
            )

            // Rebuilds the options menu so it reflects the back-arrow flags just changed.
            invalidateOptionsMenu()

        }
        else//phone
        {
            // On phones both fragments go through replaceFragment with true, the form list first
            // and then the form.
            val formList = FormListFragment()
            frag.enableBackArrow = true

            logger.logEvent(DapAction.DapOpenDocumentList, listViewModel.formUid, "00000000-0000-0000-0000-000000000000")

            if (!isRelationCreation){
                replaceFragment(
                    formList,
                    "dap.native.fragment",
                    true
                )
            }else{
                frag.setRecordCreateFromRelatedDataControl(true)
            }

            frag.enableBackArrow = true
            replaceFragment(
                frag,
                "Swipe2DeleteFragment",
                true
            )

        }
    }

    private fun setupToolbar()
    {
        // Every fragment starts with the back arrow on. The tablet branches of the openers later
        // switch it off.
        enableBackArrow = true

        invalidateOptionsMenu()
    }

    // On tablets the form list is opened once by default.
    private fun autoSelectFirst()
    {
        // Runs after each item fetch, but the flag is cleared before navigating. On a tablet only
        // the first fetch opens the form list; later reloads and phones do nothing here.
        if (isTablet && autoSelectPending)
        {
            autoSelectPending = false
            landingAdapter.setSelectedItem(LandingItemId.VIEW)
            openViewForm()
        }
    }

    private fun openManageActionItems()
    {
        // Each of the five action-item openers builds a fresh ActionItemsFragment with the same
        // module settings and standAlone false, differing only in the filter flags. This one also
        // shows the add button and the due-date filter.
        val actionItemsFragment = ActionItemsFragment()
        actionItemsFragment.standAlone = false
        actionItemsFragment.sourceModule = ActionItemForm.DAP_MODULE
        actionItemsFragment.moduleId = 75L
        actionItemsFragment.enableBackArrow = true
        actionItemsFragment.hideAddButton = false
        actionItemsFragment.showDueDateFilter = true
        actionItemsFragment.sourceUids = items

        // Tablet mode swaps content with the toolbar and sets a host navigation target; phones use
        // plain replaceFragment with true.
        if (checkifDeviceIsTablet())//tablet
        {
            actionItemsFragment.tabletMode = true
            enableBackArrow = false
            (activity as MainActivity).setLmsNavigationTarget("ActionItem_manage")

            replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", false)

            invalidateOptionsMenu()
        }
        else{//phone
            replaceFragment(actionItemsFragment, "capa.list.fragment", true)
        }
    }

    private fun openMyOpenActionItems()
    {
        val actionItemsFragment = ActionItemsFragment()
        actionItemsFragment.ownersOnly = true
        actionItemsFragment.hideAddButton = true
        actionItemsFragment.standAlone = false
        actionItemsFragment.sourceModule = ActionItemForm.DAP_MODULE
        actionItemsFragment.moduleId = 75L
        actionItemsFragment.enableBackArrow = true
        actionItemsFragment.useFilter = true
        actionItemsFragment.sourceUids = items

        if (checkifDeviceIsTablet())//tablet
        {
            enableBackArrow = false
            isEnableBackArrow = false
            actionItemsFragment.tabletMode = true
            (activity as MainActivity).setLmsNavigationTarget("myOpen_ActionItems")

            replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", false)

            invalidateOptionsMenu()
        }
        else{//phone
            replaceFragment(actionItemsFragment, "capa.list.fragment", true)
        }
    }

    private fun openOpenAssignedActionItems()
    {
        val actionItemsFragment = ActionItemsFragment()
        actionItemsFragment.assignedByOnly = true
        actionItemsFragment.standAlone = false
        actionItemsFragment.useFilter = true
        actionItemsFragment.sourceModule = ActionItemForm.DAP_MODULE
        actionItemsFragment.moduleId = 75L
        actionItemsFragment.enableBackArrow = true
        actionItemsFragment.sourceUids = items

        if (checkifDeviceIsTablet())//tablet
        {
            enableBackArrow = false
            isEnableBackArrow = false
            actionItemsFragment.tabletMode = true
            (activity as MainActivity).setLmsNavigationTarget("open_ActionItems_Assigned")

            replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", false)

            invalidateOptionsMenu()
        }
        else{//phone
            replaceFragment(actionItemsFragment, "capa.list.fragment", true)
        }
    }

    private fun openMyOverdueActionItems()
    {
        val actionItemsFragment = ActionItemsFragment()
        actionItemsFragment.overdueOnly = true
        actionItemsFragment.standAlone = false
        actionItemsFragment.hideAddButton = true
        actionItemsFragment.sourceModule = ActionItemForm.DAP_MODULE
        actionItemsFragment.moduleId = 75L
        actionItemsFragment.enableBackArrow = true
        actionItemsFragment.useFilter = true
        actionItemsFragment.showDueDateFilter = true
        actionItemsFragment.sourceUids = items

        if (checkifDeviceIsTablet())//tablet
        {
            enableBackArrow = false
            isEnableBackArrow = false
            actionItemsFragment.tabletMode = true
            (activity as MainActivity).setLmsNavigationTarget("my_overdue_Actionitems")

            replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", false)

            invalidateOptionsMenu()
        }
        else{//phone
            replaceFragment(actionItemsFragment, "capa.list.fragment", true)
        }
    }

    private fun openOverdueAssignedActionItems()
    {
        val actionItemsFragment = ActionItemsFragment()
        actionItemsFragment.pendingOnly = true
        actionItemsFragment.standAlone = false
        actionItemsFragment.sourceModule = ActionItemForm.DAP_MODULE
        actionItemsFragment.moduleId = 75L
        actionItemsFragment.enableBackArrow = true
        actionItemsFragment.hideAddButton = true
        actionItemsFragment.useFilter = true
        actionItemsFragment.sourceUids = items

        if (checkifDeviceIsTablet())//tablet
        {
            enableBackArrow = false
            isEnableBackArrow = false
            actionItemsFragment.tabletMode = true
            (activity as? MainActivity)?.setLmsNavigationTarget("overdue_ActionItems_Assigned")

            replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", false)

            invalidateOptionsMenu()
        }
        else{//phone
            replaceFragment(actionItemsFragment, "capa.list.fragment", true)
        }
    }

    private fun hasCount(landingItem: LandingItem): Boolean
    {
        // Only a positive count opens a list, so a count of 0 or any negative value returns false.
        return landingItem.count > 0
    }

    private fun openViewForm()
    {
        val listFragment: BaseFragment = FormListFragment()
        logger.logEvent(DapAction.DapOpenDocumentList, viewModel.formUid, "00000000-0000-0000-0000-000000000000")
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false
            isEnableBackArrow = false
            listFragment.isEnableBackArrow = false
            if(isNavigatedfromdeeplink){
                listFragment.isNavigatedfromdeeplink = true
            }
            (activity as? MainActivity)?.setLmsNavigationTarget("ViewFormAction")

            replaceFragmentWithToolbar(listFragment, "dap.native.fragment", false)

            invalidateOptionsMenu()
        }else{
            if(isNavigatedfromdeeplink){
                listFragment.isNavigatedfromdeeplink = true
            }
            listFragment.enableBackArrow = true
            replaceFragment(listFragment, "dap.native.fragment", true)
        }
    }

    private fun submitListItems(landingPageItemList: List<LandingItem>)
    {
        landingAdapter.updateItems(landingPageItemList)
    }

    private fun onLoadingFinished(f: OneShotValue)
    {
        // A null value from take() ends here with no change.
        val b = f.take() as Boolean?

        if (b != null)
        {
            val downloaded = b

            // The flag ends up equal to the delivered value: true leaves it true, while false sets
            // it back to false. Either way the spinner is cancelled with false.
            isLookUpdaownloadedFinished = true

            if (!downloaded)
            {
                isLookUpdaownloadedFinished = false
            }

            cancelSpinnerBackToHomeScreen(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        binding = ListWithProgressBinding.inflate(layoutInflater,container,false)

        rootView = binding.root
        return rootView!!
    }


    override fun onPause()
    {
        super.onPause()

        val context = activity

        if (context != null)
        {
            // Pairs with the registrations in onResume, so these receivers only fire while the
            // fragment is resumed.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(leftPaneReceiver)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(connectivityReceiver)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(counterReceiver)
        }
    }

    override fun onResume()
    {
        super.onResume()

        sendHomeUpdateBroadcast()

        val context = activity

        if (context != null)
        {
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(leftPaneReceiver, IntentFilter("com.quarivo.tab.leftpane.update.count_dap"))

            LocalBroadcastManager.getInstance(context).registerReceiver(counterReceiver, IntentFilter("com.quarivo.app.counter"))


            LocalBroadcastManager.getInstance(context)
                .registerReceiver(connectivityReceiver, IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"))

        }

        viewLifecycleOwner.let {
            listViewModel.selectionResultData.observe(it,
                Observer<OneShotValue> { t -> onLoadingFinished(t) })
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        isTablet = checkifDeviceIsTablet()

        if(isTablet) {
            // The cast assumes the list sits in a RelativeLayout. On tablets all four margins are
            // zeroed.
            val layoutParams = binding.list.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            binding.list.layoutParams = layoutParams
        }

        setupToolbar()

        setupRecycler()

        loadFormData()

        // A deep link selects VIEW and opens the form list right away, without waiting for the
        // item fetch.
        if(isNavigatedfromdeeplink){
            landingAdapter.setSelectedItem(LandingItemId.VIEW)
            openViewForm()
        }

        if(!isTablet){

            // Phones download lookups for listViewModel.formUid on the IO dispatcher, without
            // blocking view creation.
            GlobalScope.launch(Dispatchers.IO){
                downloadFormBasedLookups(listViewModel.formUid,false,true)
            }
        }
        showDialogForLogOut()

    }

    private fun openTodoActionItems()
    {
        val content = formContent
        val todoItems = landingAdapter.items.filter { it.id == LandingItemId.TODO }

        if (content != null && todoItems.isNotEmpty())
        {
            val todoMode = !todoItems.last().myTodoStatusVisibility
            updateLanding(content, items, todoMode)
        }
    }

    private fun sendHomeUpdateBroadcast()
    {
        val intent = Intent("com.quarivo.update.icon")
        intent.putExtra("HOME_SELECTED", "true")
        intent.putExtra("CALENDAR_SELECTION", "false")
        intent.putExtra("HIDE_SCAN", "false")
        LocalBroadcastManager.getInstance(AppContextHolder.instance.context!!).sendBroadcast(intent)
    }

    override fun showCancelableSpinner()
    {
        super.showCancelableSpinner()

        val cancel = cancelableDialog.findViewById<Button>(R.id.cancel)
        cancel.text = LabelManager.instance.getLabel("lblCancel", 9)
        cancel.visibility = View.VISIBLE
        cancelableDialog.show()

        cancel.setOnClickListener(::onCancelClicked)
    }

    private fun onCancelClicked(view: View) {
        // Cancels the spinner with true, then publishes OneShotValue(false) to selectionResult.
        // The click runs on the main thread, so setValue is allowed.
        cancelSpinnerBackToHomeScreen(true)

        listViewModel.selectionResult.setValue(OneShotValue(false))
    }

    private fun updateToolbar(formContent: DapFormContent?)
    {
        val toolbar = (activity as? AppCompatActivity)?.supportActionBar?.customView

        val searchShortcut : SearchView? = toolbar?.findViewById(R.id.search_view)

        searchShortcut?.visibility = View.GONE

        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra("ra_title", labels.resolveText(formContent?.title ?: ""))
        intent.putExtra("bottom_bar", true)

        AppContextHolder.instance.context?.let { context ->
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
