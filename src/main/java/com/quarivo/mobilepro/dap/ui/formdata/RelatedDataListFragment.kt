/*
 * Shows a searchable list of related records for one form, lets the user select records, and hands
 * the selection back to the screen that opened it through the activity-scoped ParametersViewModel.
 * onViewCreated attaches the recycler adapter, starts observing the view model's uid list, and
 * applies the parent's request parameters, which end in a first queryList call. Every uid list the
 * view model emits refreshes the title, the Save item and the adapter, and may start a single
 * child-form sync. Search text is kept in queryData. The Apply button runs either a local query or
 * a remote search, depending on HttpClient.instance.isOnline. A local broadcast receiver,
 * registered in onResume and unregistered in onPause, reacts to the remote result by reloading the
 * local list or searching again.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.AppContextHolder
import app.core.HttpClient
import app.core.LabelManager
import app.form.FormContentDao
import app.res2.ColorIds
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ResourceIds
import app.res2.StringRes
import app.ui.bindings.SectionListBinding
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.PmapApplication
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.ui.main.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

class RelatedDataListFragment: BaseFragment(){

    /**
     * Set in onCreateView; every method that touches views relies on it, so none of them may run
     * before onCreateView.
     */
    lateinit var dapFragmentRelatedDataListBinding: SectionListBinding
    /**
     * Scoped to the activity so this fragment and the fragment that opened it share request and
     * response LiveData, keyed by viewModel.uid.
     */
    private val parametersViewModel: ParametersViewModel by activityViewModel()
    val viewModel: RelatedDataListViewModel by viewModel()
    private lateinit var fragmentView: View
    /**
     * Built together with the fragment and attached to the RecyclerView in onViewCreated; it holds
     * the fragment only through a weak reference.
     */
    private val recyclerAdapter: RelatedDataListRecyclerAdapter = RelatedDataListRecyclerAdapter(WeakReference(this))
    /**
     * Used by the Apply button and the receiver's "newForm" branch; the sync in loadData and
     * checkAvailableForm use formContentDao instead.
     */
    val dapFormContentDao: FormContentDao by inject()
    var searchView: SearchView? = null
    var actionBar: ActionBar? = null
    /**
     * Maps each control's dataSource value to "true" or "false" in string form and is passed to
     * searchRelatedData. It is written from IO coroutines under dataSourceMutex, and entries are
     * only added or overwritten, so keys from earlier searches stay in the map.
     */
    val arrayDataSource = HashMap<String, String>()
    /**
     * Replaced by a new Dialog each time loadData receives a uid list, and null until the first
     * one arrives.
     */
    internal var dialog: Dialog? = null
    /**
     * Raised after the first successful syncChildForm call, so the sync in loadData runs at most
     * once per fragment instance.
     */
    internal var count: Int = 0
    /**
     * Lower-cased latest search text, read later by the Apply button and by the broadcast receiver
     * when they re-query.
     */
    internal var queryData: String = ""
    /**
     * Makes the count check and its increment one step, so two quick list emissions cannot both
     * see count == 0 and both sync.
     */
    private val syncMutex = Mutex()
    /**
     * Serialises building arrayDataSource and the remote search that reads it, between the Apply
     * button and the receiver.
     */
    private val dataSourceMutex = Mutex()
    private val labels: DapTextResolver by inject()
    internal val formContentDao: FormContentDao by inject()


    /**
     * Handles results of the remote related-data search. An intent with no "response" extra, or a
     * null intent, yields "Not available", which is non-empty and falls into the else branch, so
     * the local list is still re-queried. Only an empty string skips all handling.
     */
    private val getRecordNotificationResponse =  object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            val response = intent?.getStringExtra("response") ?: "Not available"
            if (response.isNotEmpty()){
                when {
                    // Reloads the local list with the current search text; when the new list is
                    // emitted, setRecycleViewDataHolder dismisses the loading dialog.
                    response == "success" -> {
                        try {
                            viewModel.queryList(queryData)
                            hideSoftKeyboard()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    // Reloads the local list, then dismisDialog shows "No Records" if the dialog
                    // is still visible after 500 ms.
                    response == "error" -> {
                        try {
                            hideSoftKeyboard()
                            viewModel.queryList(queryData)
                            dismisDialog()

                        }catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                    // Rebuilds the data-source map from the form's controls and runs the remote
                    // search again with the same columns and search text.
                    response == "newForm" -> {

                        CoroutineScope(Dispatchers.IO).launch {
                            dataSourceMutex.withLock {


                            // Runs on an IO thread inside dataSourceMutex; if no form content is
                            // stored, the map is left as it was but the search below still runs.
                            val contentForm = dapFormContentDao.getFormContentByUid(viewModel.formUid)
                            if (contentForm != null) {
                                contentForm.sections?.forEach { section_ ->
                                    section_.controls.forEach { control_ ->

                                        val flag = if (control_?.properties?.useCustomDataSource?.value == true) false else true

                                        // Example: useCustomDataSource true gives flag false,
                                        // while false or null gives true. A control with no
                                        // dataSource value gives the key "null", which passes the
                                        // emptiness check.
                                        val key = control_?.properties?.dataSource?.value.toString()


                                        if (key.isNotEmpty()) {

                                            arrayDataSource.put(key, flag.toString())

                                        }
                                    }
                                }

                            }


                            // A null dialog makes this comparison false, so show is only posted
                            // when a dialog exists and is hidden; it is posted to Main because
                            // this block runs on IO.
                            if (dialog?.isShowing == false) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    dialog?.show()
                                }
                            }

                            // Called from the IO thread while the lock is held; its result comes
                            // back later as another broadcast to this receiver.
                            viewModel.searchRelatedData(viewModel.columnUids, viewModel.formUid, queryData, activity, arrayDataSource, viewModel.searchColumnUids)
                            }
                        }
                    }
                    else -> {
                        try {
                            hideSoftKeyboard()
                            viewModel.queryList(queryData)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }

            }
        }

    }



    /**
     * Collapses and styles the toolbar search view, then wires its text listener and the Apply
     * button; it is called once from onViewCreated.
     */
    private fun addSearchViewListener() {

        try {
            dapFragmentRelatedDataListBinding.toolbar.searchView.setIconified(true)
            dapFragmentRelatedDataListBinding.toolbar.searchView.onActionViewCollapsed()
            hideSoftKeyboard()
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here; focus is cleared 300 ms after collapsing.
            Handler().postDelayed({
                dapFragmentRelatedDataListBinding.toolbar.searchView.clearFocus()
            }, 300)
            dapFragmentRelatedDataListBinding.toolbar.searchView.setQueryHint(resources.getString(StringRes.search_hint))
            // Reaches the search view's inner text field through the AppCompat id; a failed cast
            // throws and is caught below, skipping the rest of the setup.
            var searchPlate = dapFragmentRelatedDataListBinding.toolbar.searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text) as EditText
            searchPlate.setTypeface(regularType)

            dapFragmentRelatedDataListBinding.toolbar.searchView.queryHint = LabelManager.instance.getLabel("lblSearch", 9)

            val textColor = Color.parseColor("#FF8E8E93")

            searchPlate.setTextColor(textColor)
            searchPlate.setHintTextColor(textColor)

            val applySearchView = dapFragmentRelatedDataListBinding.toolbar.searchView

            if (applySearchView != null) {
                applySearchView.setVisibility(View.VISIBLE)
                applySearchView.setQuery("", true)

                applySearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Only tints the Apply button: for example "ab" gives the idle colours and
                    // "abc" the active ones. Only clearing the text reloads the full list; any
                    // other text waits for Apply.
                    override fun onQueryTextChange(query: String): Boolean {
                        queryData = query.toLowerCase()
                        if(queryData.length > 2) {

                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setBackgroundColor(applySearchView.resources.getColor(ColorIds.colorActiveBackground))
                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setTextColor( applySearchView.resources.getColor(ColorIds.colorOnActiveText))

                        }else{
                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setBackgroundColor(applySearchView.resources.getColor(ColorIds.colorIdleBackground))
                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setTextColor( applySearchView.resources.getColor(ColorIds.colorOnActiveText))
                         }

                        if (query.isEmpty() ) {
                            viewModel.queryList(query)
                            hideSoftKeyboard()
                        }
                        return false
                    }

                    // Same as text change except that a query of three characters or fewer uses
                    // the submit background. Returning false leaves the default SearchView
                    // handling in place.
                    override fun onQueryTextSubmit(query: String): Boolean {

                        queryData = query.toLowerCase()

                        if(queryData.length > 2) {

                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setBackgroundColor(applySearchView.resources.getColor(ColorIds.colorActiveBackground))
                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setTextColor( applySearchView.resources.getColor(ColorIds.colorOnActiveText))

                        }else{

                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setBackgroundColor(applySearchView.resources.getColor(ColorIds.colorSubmitBackground))
                            dapFragmentRelatedDataListBinding.toolbar.applyButton.setTextColor( applySearchView.resources.getColor(ColorIds.colorOnActiveText))
                         }

                        if (query.isEmpty() ) {
                            viewModel.queryList(query)
                            hideSoftKeyboard()
                        }

                        return false
                    }
                })
            }

            dapFragmentRelatedDataListBinding.toolbar.applyButton.text = labels.resolveText("Apply")
            dapFragmentRelatedDataListBinding.toolbar.applyButton.typeface = regularType
            // Acts only when the stored query has more than two characters, and hides the list
            // until a new one is delivered.
            dapFragmentRelatedDataListBinding.toolbar.applyButton.setOnClickListener {
                // Perform search
                if(queryData.length > 2){
                    dapFragmentRelatedDataListBinding.list.visibility = View.GONE
                    // Offline, the search runs only against local data.
                    if (!HttpClient.instance.isOnline) {
                        viewModel.queryList(queryData)
                        hideSoftKeyboard()
                     } else {

                       // Online, the dialog is shown on the main thread first; the form lookup and
                       // the search then run on IO inside dataSourceMutex.
                       dialog?.show()
                        CoroutineScope(Dispatchers.IO).launch {
                            dataSourceMutex.withLock {
                            val contentForm = dapFormContentDao.getFormContentByUid(viewModel.formUid)
                            if (contentForm != null) {
                                contentForm.sections?.forEach { section_ ->
                                    section_.controls.forEach { control_ ->

                                        val flag =  !( control_?.properties?.useCustomDataSource?.value ?: false)
                                        val key =  control_?.properties?.dataSource?.value.toString()

                                        if(key.isNotEmpty()) {
                                            arrayDataSource[key] = flag.toString()
                                        }
                                    }
                                }

                            }

                            // Suspends this IO coroutine until checkAvailableForm reports whether
                            // the form content is stored locally.
                            val checkForm = checkAvailableForm(viewModel.formUid).await()

                            if (checkForm) {
                                hideSoftKeyboard()
                               // The results come back as a broadcast that
                               // getRecordNotificationResponse handles.
                               viewModel.searchRelatedData(viewModel.columnUids, viewModel.formUid, queryData, activity, arrayDataSource, viewModel.searchColumnUids)
                            } else {
                                hideSoftKeyboard()
                                // Without local form content the remote search is skipped; the
                                // list is reloaded locally and dismisDialog then shows "No
                                // Records".
                                viewModel.queryList(queryData)
                                dismisDialog()
                            }
                            }
                        }
                    }

                }


            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }
    /**
     * Waits 500 ms on the main thread. Only if the dialog is still showing then, it dismisses it
     * and shows the "No Records" title, so a list delivered during the wait prevents the message.
     */
    internal fun dismisDialog(){

        CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            if (dialog != null &&
                    dialog?.isShowing == true) {

                dialog?.dismiss()

                if (dapFragmentRelatedDataListBinding.title != null) {
                    dapFragmentRelatedDataListBinding.title.setText(labels.resolveText("No Records"))
                    dapFragmentRelatedDataListBinding.title.visibility = View.VISIBLE
                    hideSoftKeyboard()

                }
            }
        }
    }
    /**
     * Each emission sets the title to formTitle plus the count, for example "Orders (3)",
     * broadcasts it, updates the Save item and feeds the adapter.
     */
    private fun loadData() {
        viewModel.listOfUidsLiveData.observe(viewLifecycleOwner ) {listUid->
            viewModel.title = viewModel.formTitle + " (" + listUid.size +")"
            updateTitleBar()
            refreshBar()
            setRecycleViewDataHolder(listUid)

            // The sync runs on IO, only while online, only once, and only when the user may update
            // the form.
            CoroutineScope(Dispatchers.IO).launch {
                syncMutex.withLock {

                if (HttpClient.instance.isOnline && count == 0) {
                    val contentForm = formContentDao.getFormContentByUid(viewModel.formUid)
                    if (contentForm != null) {
                        if (contentForm.userPermissions?.canUpdateForm == true) {
                            viewModel.syncChildForm(viewModel.formUid)
                            count++
                        }
                    }
                }
                }
            }

            // Runs after setRecycleViewDataHolder, so that call dismissed the previous dialog. The
            // new one is built here but shown only later by Apply or the receiver.
            showDialog()

        }

    }

    private fun removeSearchViewListener() {
       try {
            if (searchView != null) {
                searchView?.setVisibility(View.GONE)
                searchView?.setQuery("", true)

                searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(query: String): Boolean {
                        viewModel.queryList(query)
                        if (query.isEmpty() ) {
                            hideSoftKeyboard()
                        }
                        return false
                    }

                    override fun onQueryTextSubmit(query: String): Boolean {
                        viewModel.queryList(query)
                        hideSoftKeyboard()
                        return false
                    }
                })
            }
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * While the RecyclerView is computing a layout, the whole call is posted to the next main-loop
     * turn and repeated there. The title and dialog updates run on each pass, but setDataHolder
     * runs only when no layout is in progress.
     */
    private fun setRecycleViewDataHolder(listUid : java.util.ArrayList<String>) {

        if (!dapFragmentRelatedDataListBinding.list.isComputingLayout) {
            recyclerAdapter.notifyDataSetChanged()
        }
        // An empty list shows "No Records"; otherwise the title is hidden and the list is shown
        // again after Apply hid it.
        if (listUid.size == 0) {

            dapFragmentRelatedDataListBinding.title.setText(labels.resolveText("No Records"))
            dapFragmentRelatedDataListBinding.title.visibility = View.VISIBLE
            dialog?.dismiss()
            hideSoftKeyboard()

        }else{

            dapFragmentRelatedDataListBinding.title.visibility = View.GONE
            dapFragmentRelatedDataListBinding.list.visibility = View.VISIBLE
            dialog?.dismiss()
            hideSoftKeyboard()

         }

        if (dapFragmentRelatedDataListBinding.list.isComputingLayout) {
            Handler().post {
                setRecycleViewDataHolder(listUid)
            }
        } else {
            recyclerAdapter.setDataHolder(listUid)
        }
    }

    /**
     * Sends viewModel.save() to the parent's response LiveData, clears the shared parameters for
     * this uid, then navigates back. setValue must run on the main thread, as it does from a menu
     * callback.
     */
    private fun setReturnParametersAndClose() {

        val responseLiveData = parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)
        responseLiveData?.setValue(viewModel.save())
        parametersViewModel.clearParameters(viewModel.uid)
        navigateBack(null)
    }

    /**
     * Builds a non-cancelable transparent loading dialog with a visible Cancel button that
     * dismisses it. Failures such as requireActivity on a detached fragment are printed and leave
     * the previous dialog reference in place.
     */
    private fun showDialog() {
        try{

            dialog = Dialog(requireActivity())
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(LayoutIds.loadingDialog)

            val btnCancel = dialog!!.findViewById<Button>(ResourceIds.btnCancel)

            btnCancel.text = LabelManager.instance.getLabel("lblCancel", 9)
            btnCancel.typeface = regularType
            btnCancel.visibility = View.VISIBLE

            btnCancel.setOnClickListener {
                dialog!!.dismiss()
            }

            dialog!!.setCancelable(false)

        }catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }

    }

    /**
     * The toolbar title is updated through a local broadcast carrying the title and a hidden
     * bottom bar; nothing is sent while AppContextHolder has no context.
     */
    private fun updateTitleBar() {

        val context = AppContextHolder.instance.context

        if (context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.quarivo.mainactivity.updatetoolbar").apply {
                        putExtra("ra_title", viewModel.title)
                        putExtra("bottom_bar", false)

                    })

        }

    }

    /**
     * Runs in its own IO scope, not tied to the fragment's lifecycle, and yields true when form
     * content for the uid is stored locally.
     */
    fun checkAvailableForm(formUid: String): Deferred<Boolean>
            = CoroutineScope(Dispatchers.IO).async{
        val dao = formContentDao
        return@async dao.getFormContentByUid(formUid) != null
    }

    /**
     * Gives the parent null instead of a saved selection and clears the shared parameters; it does
     * not navigate by itself.
     */
    override fun deleteUnsaved() {

        val responseLiveData = parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)
        responseLiveData?.setValue(null)
        parametersViewModel.clearParameters(viewModel.uid)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuIds.relatedDataMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dapFragmentRelatedDataListBinding = SectionListBinding.inflate(inflater, container, false)
        fragmentView = dapFragmentRelatedDataListBinding.root

        return fragmentView
    }

    override fun onDestroy() {
        removeSearchViewListener()
        super.onDestroy()
    }

    /**
     * The tapped item is disabled before dispatch. Save returns the selection; Up asks for
     * confirmation through checkCancel when records are selected, or otherwise discards and goes
     * back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.isEnabled = false

        when (item.itemId) {
            ResourceIds.actionSave -> setReturnParametersAndClose()
            android.R.id.home -> {
                if(modified) {
                    checkCancel()
                } else {
                    deleteUnsaved()
                    navigateBack(null)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }



    /**
     * Paired with the registration in onResume, so search results are handled only while the
     * fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.requireActivity()).unregisterReceiver(getRecordNotificationResponse)
    }

    /**
     * Save is made visible only while records are selected, and its title gets the active colour
     * and regular typeface across the whole label. activity!! throws if the fragment is detached.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if(modified) {
            menu.findItem(ResourceIds.actionSave).isVisible = true
            val item = LabelManager.instance.getLabel("lblSave", 9)
            val s = SpannableString(item)
            val color = androidx.core.content.ContextCompat.getColor(activity!!, ColorIds.colorActiveBackground)
            s.setSpan(ForegroundColorSpan(color), 0, s.length, 0)
            s.setSpan(StyledTypefaceSpan("", regularType), 0, s.length, 0)
            menu.findItem(ResourceIds.actionSave).setTitle(s)

        }

    }

    /**
     * Listens for the related-data response action that the remote search results arrive on.
     */
    override fun onResume() {
        updateTitleBar()
        super.onResume()

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.requireActivity()).apply{
            registerReceiver(getRecordNotificationResponse, IntentFilter("com.quarivo.dap.api.single.record.response.call.related.data"))
        }

    }

    /**
     * The adapter and layout manager are set before loadData registers its observer, and the
     * observer exists before updateDataWithContent triggers queryList, so the first list is not
     * missed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dapFragmentRelatedDataListBinding.list.adapter = recyclerAdapter

        val layoutManager = LinearLayoutManager(activity)
        dapFragmentRelatedDataListBinding.list.layoutManager = layoutManager
        loadData()

        this.enableBackArrow = true
        updateDataWithContent()
        addSearchViewListener()

    }

    /**
     * Called on every list emission, so the Save item follows the current selection count.
     */
    fun refreshBar(){
        // Marks the fragment as modified while at least one record is selected
        modified = viewModel.selectedUids.size > 0
        invalidateOptionsMenu()
    }

    /**
     * Applies the parent's request once it is delivered. Only a RelatedDataRequestHolder is used,
     * and its excludeUids must be an ArrayList for the cast to succeed.
     */
    fun updateDataWithContent() {
        val requestLiveData = parametersViewModel.getParentRequestParameterLiveData(viewModel.uid)

        requestLiveData?.observe(viewLifecycleOwner ) { request ->

            if (request is Parameter.RelatedDataRequestHolder) {

                viewModel.formUid = request.formUid

                viewModel.excludeUids = request.excludeUids as ArrayList<String>

                viewModel.columnUids = request.displayColumns
                viewModel.searchColumnUids = request.searchColumns

                viewModel.inputParameter = request
                viewModel.recordSectionCount = request.countOfRecords

                // With no argument this loads the list without search text, using the form,
                // columns and exclusions just set.
                viewModel.queryList()
            }

        }
    }
 }
