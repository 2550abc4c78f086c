/*
 * Shows the records of the current form as a list and routes to the create, filter, change-view,
 * info and summary screens, with separate layouts for phones and tablets. onCreateView builds the
 * list and its FormListAdapter, then acts on pending navigation flags kept on BarcodeFragment
 * (reload, new form, pending record). It also handles a deep-link start, which may fetch a missing
 * record before opening its summary, and finally starts a lookup download. Records arrive from
 * viewModel.liveData and pass through applyRecords into the adapter. Lookup completions arrive as
 * OneShotValue events on selectionResultData. onResume registers the connectivity and counter
 * receivers and onPause unregisters them.
 */
package app.dap.formlist

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ResourceIds
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryFragment
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.DapAction
import com.quarivo.mobilepro.dap.DapAnalytics
import app.dap.landing.ActionItemLandingFragment
import app.core.AppContextHolder
import app.core.HttpClient
import app.core.LabelManager
import app.core.SecureSettings
import app.form.FormContentDao
import com.quarivo.mobilepro.ui.main.BaseListFragment
import com.quarivo.mobilepro.ui.main.MainFragment
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment
import logging.Logger
import app.util.StyledTypefaceSpan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import unnamed.FormDataPreferences

/**
 * The class implements (String) -> Unit so that it can serve directly as the adapter's callback;
 * those calls run invoke.
 */
class FormListFragment : BaseListFragment(), KoinComponent, (String) -> Unit {

    /**
     * Koin's activityViewModel scopes this view model to the hosting activity. Other fragments in
     * the same activity that request it this way share formUid, dataUid, formData and the record
     * stream.
     */
    val viewModel: FormListViewModel by activityViewModel()

    private val labels: DapTextResolver by inject()
    private val logger: DapAnalytics by inject()
    private val repository : FormContentDao by inject()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuIds.i, menu)
        super.onCreateOptionsMenu(menu,inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.d0, container, false)
        title = "Dap"
        itemSpacing = 100
        isFormSummery = false

        // recyclerView must be assigned here before setupLayoutManager and setupSwipeAndTouch work
        // on it below.
        topProgressBar = view.findViewById(ResourceIds.D3)
        bottomProgressBar = view.findViewById(ResourceIds.E3)
        countText = view.findViewById(ResourceIds.C3)
        countText.typeface = regularType
        recyclerView = view.findViewById(ResourceIds.F3)
        emptyText = view.findViewById(ResourceIds.emptyText)

        adapter = FormListAdapter(requireContext())
        (adapter as FormListAdapter).callback = this
        progressDialog = Dialog(requireContext())
        recyclerView.adapter = adapter
        setupLayoutManager()
        setupSwipeAndTouch(recyclerView)

        setHasOptionsMenu(true)

        // A bare class name in an expression refers to BarcodeFragment's companion object, not to
        // an instance. Its pending flags carry navigation requests into this screen.
        val barcodeFragment=BarcodeFragment
        Log.v("TAGDATA",barcodeFragment.isReloadPending().toString())
        // A pending reload runs a clean-and-sync through onScrollDown only when the device is
        // online. The flag is cleared in both branches, so the request is not repeated the next
        // time the view is created.
        if (barcodeFragment.isReloadPending()) {
            if(HttpClient.getInstance().isConnected()) {
                onScrollDown()
                barcodeFragment.setReloadPending(false)
            } else barcodeFragment.setReloadPending(false)
        }

        // Subscribes to the record stream for as long as this view exists. applyRecords decides
        // which emissions actually reach the list.
        loadData()

        enableBackArrow = true

        if (barcodeFragment.isNewFormPending()){
            barcodeFragment.setNavigationHandled(true)
            isLookUpdaownloadedFinished = false
            // Only an explicit false status forces a download, and a null status counts as already
            // downloaded. Example: online, form status true, commonLookups status false: the
            // download runs and the form opens when the completion event arrives. When offline,
            // the form opens at once.
            if (HttpClient.getInstance().isConnected() && (getFormBasedLookupsDownloadStatus(barcodeFragment.getPendingFormUid()) == false || getFormBasedLookupsDownloadStatus("commonLookups") == false)){
                downloadFormBasedLookups(barcodeFragment.getPendingFormUid(),false)
                // onResume adds its own take() observer to the same selectionResultData, so a
                // completion event may be consumed there instead of here.
                viewModel.selectionResultData.observe(viewLifecycleOwner, Observer {
                    // The event is acted on only when take returns a value, so a
                    // redelivered event does not open the form again.
                    it.take() ?. let {
                        // This call passes false, while the cancel button and connection loss pass
                        // true.
                        cancelSpinnerBackToHomeScreen(false)
                        openNewForm()
                    }
                })
            }
            else{
                openNewForm()
            }
        }
        // A pending record skips the list and opens that record's summary, marking the navigation
        // as handled just like the new-form case does.
        if (barcodeFragment.isRecordPending()){
            barcodeFragment.setNavigationHandled(true)
            openFormSummaryById(barcodeFragment.getPendingRecordUid())
        }
        // On tablets, the value "YES" stored under ISAvailableDAPNavigation turns on the deep-link
        // path below, even without a deep link.
        if (checkifDeviceIsTablet()) {
            val lastSelectedHomeOption = SecureSettings.getInstance().getKeyValue("ISAvailableDAPNavigation")
            if (lastSelectedHomeOption != null && lastSelectedHomeOption == "YES") {
                isNavigatedfromdeeplink = true
            }
        }

        if (isNavigatedfromdeeplink) {
            // Dispatchers.Main without immediate dispatch posts this block, so it runs only after
            // onCreateView has returned and the view exists.
            GlobalScope.launch(Dispatchers.Main) {
                val formNotavailable = SecureSettings.getInstance().getKeyValue("formUid_NotAvailable")
                // Trace with no stored recordUid: recordId is null, so isRecordAvailable is null.
                // Null is not true, so the branch is entered. The second getKeyValue is also null,
                // so let skips and nothing is fetched.
                if (formNotavailable != "YES") {
                    val recordId = SecureSettings.getInstance().getKeyValue("recordUid")
                    val isRecordAvailable = recordId?.let { viewModel.isFormDataPresent(it) }
                    if (isRecordAvailable != true) {
                        SecureSettings.getInstance().getKeyValue("recordUid")?.let {
                            val activity = getActivity()
                            // loadSingleRecord gets the activity and fetches the record by uid;
                            // its result is kept in isDownloadUnsyncRecord.
                            isDownloadUnsyncRecord = viewModel.loadSingleRecord(it, activity)
                        }
                    }
                }

                // Load Summary Page
                val recordUid = SecureSettings.getInstance().getKeyValue("recordUid")
                // Both device branches set dataUid on the view model and on the fragment only when
                // a uid is stored. Only a tablet hosting ActionItemLandingFragment uses the
                // toolbar replacement and hides the summary's back button.
                if (checkifDeviceIsTablet()) {
                    val currentFragment=fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
                    val fragment= FormSummeryFragment("dap_form_summery_view_model")
                    if (recordUid != null) {
                        viewModel.dataUid = recordUid
                        fragment.dataUid=recordUid
                    }
                    fragment.isNavigatedfromdeeplink=true
                    if(currentFragment is ActionItemLandingFragment){
                        fragment.disableBackButton=true
                        replaceFragmentWithToolbar(fragment,FormSummeryFragment::class.java.name,true)
                    }
                    else{
                        replaceFragment(fragment,FormSummeryFragment::class.java.name,true)
                    }

                }else{
                    val fragment= FormSummeryFragment("dap_form_summery_view_model")
                    if (recordUid != null) {
                        viewModel.dataUid = recordUid
                        fragment.dataUid=recordUid
                    }
                    fragment.isNavigatedfromdeeplink=true
                    replaceFragment(fragment,FormSummeryFragment::class.java.name,true)
                }

            }
        }

        SecureSettings.getInstance().resetRelatedData()
        // The same call runs again each time the counter broadcast arrives; see counterReceiver.
        showDialogForLogOut()

        // The lookup download starts here only when none of the navigation paths above has taken
        // over. onResume also starts one on every resume.
        if (!isNavigatedfromdeeplink && !barcodeFragment.isRecordPending() && !barcodeFragment.isNewFormPending()){
            Logger.log("downloadFormBased lookups" + isNavigatedfromdeeplink.toString())
            downloadFormBasedLookups(viewModel.formUid, false,true)
        }
        return view
    }

    /**
     * Handled items return true and unknown ids go to super. The sync item's progress dialog is
     * closed by applyRecords or by connectionReceiver when the connection drops.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ResourceIds.u5 -> openFilter()
            ResourceIds.t5 -> openChangeView()
            ResourceIds.v5 -> openInfo()
            ResourceIds.s5 -> openNewForm()
            ResourceIds.x5 -> resetFilter()
            ResourceIds.y5 -> {
                showCenterProgressDialog()
                viewModel.syncFormMetadata() }
            android.R.id.home -> goBackHome() // ActionBar back button
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    /**
     * Pairs with onResume: both receivers registered there are removed here, whatever state they
     * are in.
     */
    override fun onPause() {
        super.onPause()
        unRegisterReceivers()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.findItem(ResourceIds.x5)?.let {
            it.title = labels.resolveText("Reset filter")
            // resetFilter sets formData to null, so this item disappears on the next menu
            // preparation after a reset.
            it.isVisible = viewModel.formData != null
        }
        val filterMenuTitle = SpannableString(labels.resolveText("Filter"))
        // Each title is wrapped in a span covering index 0 to its full length, so the whole label
        // is drawn with regularType.
        filterMenuTitle.setSpan( StyledTypefaceSpan("" ,  regularType),0, filterMenuTitle.length, 0)
        val changeViewsMenuTitle = SpannableString( labels.resolveText( "Change views"))
        changeViewsMenuTitle.setSpan( StyledTypefaceSpan("" , regularType),0,changeViewsMenuTitle.length,0)
        val infoMenuTitle = SpannableString(labels.resolveText("Info"))
        infoMenuTitle.setSpan( StyledTypefaceSpan("" , regularType),0, infoMenuTitle.length,0)

        menu.findItem(ResourceIds.u5)?.title = filterMenuTitle
        menu.findItem(ResourceIds.t5)?.title = changeViewsMenuTitle
        menu.findItem(ResourceIds.v5)?.title = infoMenuTitle

        // The add item's visibility is set in two steps. canCreateData decides it now, and the
        // coroutine below can later hide it but never shows it.
        menu.findItem(ResourceIds.s5)?.isVisible = viewModel.canCreateData()

        // connectionReceiver invalidates the menu on every connectivity broadcast, so this check
        // runs again when the connection changes.
        menu.findItem(ResourceIds.y5)?.isVisible = HttpClient.getInstance().isConnected()

        // Hide the add item while the form has no content yet
        GlobalScope.launch(Dispatchers.Main) {
            val formuid=viewModel.formUid
            val isdispayaddvisible=viewModel.hasFormContent(formuid)
            // Any result other than true, including null, hides the item. Example: canCreateData
            // true but hasFormContent returns false, so the item shows briefly and is then hidden.
            if(isdispayaddvisible != true){
                menu.findItem(ResourceIds.s5)?.isVisible = false
            }
        }

    }

    /**
     * registerConnectionUpdateReceiver also unregisters counterReceiver, which is why
     * counterReceiver is registered again at the very end of this method.
     */
    override fun onResume() {
        updateTitleBar()
        viewModel.refreshView()
        registerConnectionUpdateReceiver()
        super.onResume()
        sendHomeUpdateBroadcast()
        MainFragment.isActive = false
        requireView().isFocusableInTouchMode = true
        // Only phones get this key listener. A back key going up calls goBackHome and consumes the
        // event, while every other key or key-down returns false and is passed on.
        if (!checkifDeviceIsTablet()){
            requireView().requestFocus()
            requireView().setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            goBackHome()
                            return@setOnKeyListener true
                        }
                    }
                }
                false
            }
        }

        // When a completion event is taken, the list is refreshed, the lookups are marked finished
        // and the spinner is closed, with true as the second argument.
        viewModel.selectionResultData.observe(viewLifecycleOwner, Observer {
            it.take() ?. let {
                viewModel.refreshView()
                isLookUpdaownloadedFinished = true
                cancelSpinnerBackToHomeScreen(false, true)
            }
        })

        // Like launch above, this block is posted and runs after onResume returns.
        GlobalScope.async(Dispatchers.Main){
            downloadFormBasedLookups(viewModel.formUid, false,true)
        }
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(counterReceiver, IntentFilter("com.quarivo.mobilepro.counter"))
    }

    // Register for connection update broadcasts
    fun registerConnectionUpdateReceiver() {
        // Does nothing while the fragment is detached. Unregistering first keeps repeated resumes
        // from stacking registrations, and any exception during registration is ignored.
        activity?.let {
            try{
                val localBroadcastManager = LocalBroadcastManager.getInstance(it)
                unRegisterReceivers()
                localBroadcastManager.registerReceiver(connectionReceiver,
                    IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"))
            }catch (ex:Exception){}

        }
    }

    /**
     * Both receivers are removed in a single try, so an exception from the first call skips the
     * second.
     */
    private fun unRegisterReceivers() {
        activity?.let {
            try {
                val localBroadcastManager = LocalBroadcastManager.getInstance(it)
                localBroadcastManager.unregisterReceiver(connectionReceiver)
                localBroadcastManager.unregisterReceiver(counterReceiver)
            } catch (ex: Exception) {}
        }
    }

    /**
     * Scrolling up pages back through older records. Scrolling down runs the same clean-and-sync
     * that a pending reload triggers in onCreateView.
     */
    override fun onScrollUp() {
        viewModel.loadPreviousPage()
    }

    override fun onScrollDown() {
        viewModel.cleanAndSyncFormData()
    }

    override fun onListItemClick(position: Int) {
        // position indexes the items most recently set by applyRecords.
        openFormDetails((adapter as FormListAdapter).items[position])
    }

    override fun deleteUnsaved() {
        super.deleteUnsaved()
        // Logs after the base cleanup has run, then flushes the logger.
        logger.logEvent(DapAction.DapCloseDocumentList, viewModel.formUid, "00000000-0000-0000-0000-000000000000")
        logger.flush()
    }

    override fun showCancelableSpinner() {
        super.showCancelableSpinner()
        // The base call must build cancelableDialog before this lookup runs. The button is shown
        // with the lblCancel label.
        val progressBar :Button= cancelableDialog.findViewById(ResourceIds.O4)
        progressBar.visibility = View.VISIBLE
        progressBar.text= LabelManager.getInstance().getLabel("lblCancel", 9)
        cancelableDialog.show()
        progressBar.setOnClickListener {
            // A tap goes home and posts OneShotValue(false) with postValue, which LiveData
            // delivers later on the main thread.
            cancelSpinnerBackToHomeScreen(true)
            viewModel.selectionResult.postValue(OneShotValue(false))
        }
    }

    override fun showCenterProgressDialog() {
        if(bottomProgressBar != null && topProgressBar != null && progressDialog != null) {
            bottomProgressBar?.visibility = View.GONE
            topProgressBar?.visibility = View.GONE
            // Both edge progress bars are hidden first. setCancelable(false) keeps the back key
            // from closing the dialog, so only code can dismiss it.
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog.setContentView(LayoutIds.V1)
            progressDialog.setCancelable(false)

            progressDialog.show()
        }
    }

    // Deletes the record with the given uid
    override fun invoke(uid: String) {
        viewModel.removeRecord(uid)
        // The delete event is logged for the current form after removeRecord has been requested.
        logger.logEvent(DapAction.DapDeleteDocument, viewModel.formUid, "00000000-0000-0000-0000-000000000000")
    }

    private fun openNewForm() {
        // An empty dataUid together with the new-record flag marks a fresh record. Filter mode is
        // switched off and the stored form preferences are cleared before the data screen opens.
        viewModel.dataUid = ""
        viewModel.setNewRecord(true)
        FormDataPreferences().setFilterMode(false)
        FormDataPreferences().clear()
        val fragment= FormDataFragment("primary")
        fragment.openingFragment=true
        fragment.documentId=""
        if(checkifDeviceIsTablet()){
            val currentFragment=fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
            // On a tablet hosting ActionItemLandingFragment, the landing fragment's openCreateForm
            // is used and the fragment built above is not shown.
            if(currentFragment is ActionItemLandingFragment){
                currentFragment.openCreateForm()
            }
            else{
                replaceFragment(fragment,"Swipe2DeleteFragment",true)
            }
        }
        else{
            replaceFragment(fragment,"Swipe2DeleteFragment",true)
        }
    }

    private fun openChangeView() {
        // openChangeView, openFilter and openInfo differ only in the mode argument passed to
        // FormDataFragment. openFilter alone clears the preferences and turns filter mode on; the
        // other two turn both modes off.
        val preferences = FormDataPreferences()
        preferences.setFilterMode(false)
        preferences.setSelectionMode(false)
        val currentFragment=fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
        val fragment= FormDataFragment("change")
        if(checkifDeviceIsTablet()&& currentFragment is ActionItemLandingFragment){
            replaceFragmentWithToolbar(fragment,"Swipe2DeleteFragment",true)
        }
        else{
            replaceFragment(fragment,"Swipe2DeleteFragment",true)
        }
    }

    private fun openFilter() {
        FormDataPreferences().clear()
        val preferences = FormDataPreferences()
        preferences.setFilterMode(true)
        preferences.setSelectionMode(false)
        val currentFragment=fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
        val fragment= FormDataFragment("filter")
        if(checkifDeviceIsTablet()&& currentFragment is ActionItemLandingFragment){
            replaceFragmentWithToolbar(fragment,"Swipe2DeleteFragment",true)
        }
        else{
            replaceFragment(fragment,"Swipe2DeleteFragment",true)
        }
    }

    private fun openInfo() {
        val preferences = FormDataPreferences()
        preferences.setFilterMode(false)
        preferences.setSelectionMode(false)
        val currentFragment=fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
        val fragment= FormDataFragment("info")
        if(checkifDeviceIsTablet()&& currentFragment is ActionItemLandingFragment){
            replaceFragmentWithToolbar(fragment,"Swipe2DeleteFragment",true)
        }else{
            replaceFragment(fragment,"Swipe2DeleteFragment",true)
        }
    }

    private fun openFormDetails(item: FormListItemBase) {

        // The item's title is what serves as the record uid here.
        val recordUid = item.title

        val fragment= FormSummeryFragment("dap_form_summery_view_model")
        // All three branches set the same uid on the view model and the fragment. Only a tablet
        // hosting ActionItemLandingFragment uses the toolbar replacement.
        if(checkifDeviceIsTablet()){
            val currentFragment=fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
            if(currentFragment is ActionItemLandingFragment){
                viewModel.dataUid = recordUid
                fragment.dataUid=recordUid
                replaceFragmentWithToolbar(fragment,FormSummeryFragment::class.java.name,true)
            }
            else{
               viewModel.dataUid = recordUid
                fragment.dataUid=recordUid
                replaceFragment(fragment,FormSummeryFragment::class.java.name,true)

            }
        }else{
            viewModel.dataUid = recordUid
            fragment.dataUid=recordUid
            replaceFragment(fragment, FormSummeryFragment::class.java.name,true)
        }
    }

    /**
     * Unlike openFormDetails, this always uses plain replaceFragment on every device type.
     */
    fun openFormSummaryById(recordUid: String){
        val fragment= FormSummeryFragment("dap_form_summery_view_model")
        viewModel.dataUid = recordUid
        fragment.dataUid = recordUid
        replaceFragment(fragment, FormSummeryFragment::class.java.name,true)
    }

    private fun loadData() {
        // Updates hop to the UI thread through the activity. If the fragment is detached when an
        // update arrives, that update is dropped.
        viewModel.liveData.observe(viewLifecycleOwner, Observer { records ->
            activity?.runOnUiThread { applyRecords(records) }
        })
    }

    private fun applyRecords(records: List<FormListItemBase>?) {
        // The condition groups as (non-empty and last item belongs to the current form) or empty.
        // Example: formUid F1 with a last item from F2 is ignored. A form for which isFormEnabled
        // returns false shows an empty list, while null counts as enabled.
        if (records!!.isNotEmpty() && records.last().formUid == viewModel.formUid || records.isEmpty()) {
            if (viewModel.isFormEnabled(viewModel.formUid) == false)
                (adapter as FormListAdapter).items = listOf()
            else
                (adapter as FormListAdapter).items = records
            adapter.notifyDataSetChanged()
            invalidateOptionsMenu()
            updateTitleBar()
            refreshHeader(false, "")

         }
        // Runs for ignored emissions too, so any center progress dialog closes on every update.
        progressDialog.dismiss()
    }


    private fun resetFilter(){
        // Clearing formData drops the filter, hides the reset item at the next menu preparation
        // and refreshes the list.
        viewModel.formData = null
        val preferences = FormDataPreferences()
        preferences.setFilterMode(false)
        preferences.setSelectionMode(false)
        viewModel.refreshView()
    }

    private fun sendHomeUpdateBroadcast() {
        val bottomBarIntent = Intent("com.quarivo.update.icon")
        // The extras are sent as the strings "true" and "false", not as booleans, so receivers
        // must read them as strings.
        bottomBarIntent.putExtra("HOME_SELECTED", "true")
        bottomBarIntent.putExtra("CALENDAR_SELECTION", "false")
        bottomBarIntent.putExtra("HIDE_SCAN", "false")
        val context = AppContextHolder.getInstance()
            .getContext()
        LocalBroadcastManager.getInstance(context!!)
            .sendBroadcast(bottomBarIntent)
    }

    private fun updateTitleBar() {
        val appbar=activity as AppCompatActivity?
        val actionBar = appbar?.supportActionBar

        val formNameSearchView: SearchView? =
            actionBar?.customView?.findViewById(ResourceIds.Qd)
        formNameSearchView?.visibility = View.GONE
        val bottomBarIntent = Intent("com.quarivo.mainactivity.updatetoolbar")
        // The count comes from the adapter's current items and is 0 when the adapter is not a
        // FormListAdapter. Example: 12 items gives "Name (12)". onResume calls this before new
        // data arrives, and applyRecords calls it again after replacing the items.
        val count: Int = (adapter as? FormListAdapter)?.items?.size ?: 0
        bottomBarIntent.putExtra("ra_title", "${labels.resolveText(viewModel.getFormName())} ($count)")
        bottomBarIntent.putExtra("bottom_bar", true)
        val context = AppContextHolder.getInstance()
            .getContext()
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(bottomBarIntent)
        }
    }

    private var counterReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // Each counter broadcast reruns showDialogForLogOut while the fragment is resumed.
        override fun onReceive(context: Context, intent: Intent) {
            showDialogForLogOut()
        }
    }

    // Leaves the screen when the connection is lost
    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The menu is rebuilt on every connectivity broadcast. The dialog is closed and the
            // screen is left with true only when the connection is down.
            invalidateOptionsMenu()
            if (!HttpClient.getInstance().isConnected()) {
                progressDialog.dismiss()
                cancelSpinnerBackToHomeScreen(true)
            }
        }
    }
}
