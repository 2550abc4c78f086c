/*
 * Shows hierarchical lookup records as an expandable tree in the activity's container, loading
 * them from either the custom or the system lookup store. In onViewCreated, a tree cached in
 * ListViewModel is reused only for the same Uid. Otherwise records are read on the IO dispatcher,
 * optionally narrowed by applyFilterOnDataSource, parsed from JSON into TreeViewData, pruned by
 * removeInactiveData, and linked into TreeNode objects by depth and parent id. The steps share
 * mutable fields (lookups, lookupsAllChildParents, parentArray, count), and onViewCreated reads
 * the public configuration fields, so those must be set before the view is created. A local
 * broadcast, registered only between onResume and onPause, and the home menu item both navigate
 * back.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.dap.store.entities.metadata.AndroidTreeView
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeNode
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewData
import com.quarivo.mobilepro.dap.store.entities.metadata.TreeViewItemData
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import app.form.CustomLookupDao
import app.form.LookupDao
import app.form.LookupsMetaDataDao
import app.extensions.isNumeric
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import logging.Logger
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.quarivo.mobilepro.dap.ui.formdata.ListViewModel
import app.util.AppUtils

class TreeVIewControl : BaseFragment(), KoinComponent {

    /**
     * Ancestor budget for recursive: removeInactiveData sets it to an item's depth plus one, and
     * recursive decrements it once for each ancestor it records.
     */
    private var count = 0
    private lateinit var fragmentView: View
    var isCustomDataSource = false
    /**
     * Raw JSON strings of the lookup records; a filter walk that reaches depth 0 replaces this
     * with lookupsAllChildParents.
     */
    lateinit var lookups: List<String>
    private lateinit var lookupsCopy: List<String>
    /**
     * Item fetched most recently by getAllParentAndChildIds; each nested call overwrites it.
     */
    lateinit var lookupsValue: TreeViewItemData
    private lateinit var treeviewData: TreeViewItemData
    var dataSourceName = ""
    var displayedValue = ""
    /**
     * When empty, applyFilterOnDataSource returns at once and every fetched record is used.
     */
    var FilterString = ""
    /**
     * Records whose Id equals this value are left out of the tree, and a cached tree is reused
     * only when its stored Uid matches.
     */
    var Uid = ""
    /**
     * An inactive item with this id still survives removeInactiveData.
     */
    var SelectionId = ""
    var DependancyValue: String = ""
    var DependancyFiled: String = ""
    var Repeater_Position: String = ""
    var DependancySource: String = ""
    var Hierarchy_ids: String = ""
    val dapFormLookupDao: LookupDao by inject()
    val dapFormCustomLookupDao2: CustomLookupDao by inject()
    val dapLookUpMetadataDao: LookupsMetaDataDao by inject()
    val repository: FormStore by inject()
    /**
     * Accumulates record JSON for filter matches and their ancestors. Nothing here clears it, so
     * it grows with every record processed.
     */
    var lookupsAllChildParents = arrayListOf<String>()
    /**
     * Ids of inactive, unselected items; they are only collected here.
     */
    private var childArray = arrayListOf<String>()
    /**
     * Ids reached by recursive; removeInactiveData keeps only items whose id appears here.
     */
    private var parentArray = arrayListOf<String>()
    /**
     * Every item parsed in this load, kept before pruning; removeInactiveData reads from it while
     * it rebuilds the working list.
     */
    private var dataArray = arrayListOf<TreeViewData>()
    /**
     * System-source items are merged here and deduplicated using TreeViewData equality.
     */
    private var dataArraySystem = arrayListOf<TreeViewData>()
    var lookupsList: List<TreeViewItemData> = ArrayList()
    var metadata: String? = ""
    var dataType: String = ""
    /**
     * Maps an active record id to its depth text. Entries persist across records, so every later
     * record visits all earlier matches again.
     */
    private val hashMapFilter = HashMap<String, String>()
    /**
     * Id of every filter match, handed to AndroidTreeView.
     */
    private var parentFilterArray = arrayListOf<String>()

    /**
     * Bound to the back-button broadcast only while the fragment is resumed (see onResume and
     * onPause).
     */
    private val onTreeViewClickEventBackButton: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            navigateBack(null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentView = inflater.inflate(R.layout.tree_view_screen, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up on the activity rather than on this fragment's view; if it is missing, the
        // tree view is built but never attached.
        val containerView: ViewGroup? = activity?.findViewById<LinearLayout>(R.id.container)

        val viewModel = ViewModelProviders.of(this).get(ListViewModel::class.java)
        var root1: TreeNode? = ListViewModel.getTreeNode()
        // A cached tree only belongs to the control it was built for
        if (ListViewModel.getTreeUid() != Uid) {
            ListViewModel().setTreeNode(null)
            root1 = null
        }

        val root = TreeNode.root()
        // A fresh tree is built only when no usable cached tree exists.
        if ((root1 == null)) {

            val mSelectedItems = arrayListOf<TreeViewData>()
            try {
                // runBlocking holds the calling thread until the IO job finishes, so the tree is
                // complete before onViewCreated continues.
                runBlocking {
                    val job = async(Dispatchers.IO) {
                        lookups = if (isCustomDataSource) {
                            dapFormCustomLookupDao2.queryDataByName(
                                dataSourceName,
                                ""
                            )
                        } else {
                            dapFormLookupDao.getDataByType(dataSourceName, "")
                        }
                        // This may reassign lookups, and the loop below reads the property again,
                        // so it iterates over the filtered list when a filter walk has finished.
                        applyFilterOnDataSource(lookups)
                        lookups.forEach {
                            val data1: Map<String, Any> = Gson().fromJson(
                                it,
                                object : TypeToken<Map<String, Any>>() {}.type
                            )
                            // Gson reads numbers as Double, so an Id of 12 arrives as "12.0"; an
                            // empty type name strips the suffix, giving "12".
                            val id = formatValueBasedOnDataType("", data1["Id"].toString()).toString()
                            if (id != Uid && id.isNotEmpty()) {
                                // Depth defaults to 0 when it is missing or non-numeric. A missing
                                // ParentId becomes "0". IsActive accepts "true" or Gson's 1.0.
                                // IsExpanded accepts only "true".
                                mSelectedItems.add(
                                    TreeViewData(
                                        formatValueBasedOnDataType("", data1["Depth"].toString())
                                            ?.toIntOrNull() ?: 0,
                                        if (data1["Name"] == null) "" else data1["Name"].toString(),
                                        id,
                                        if (data1["ParentId"] == null) "0" else formatValueBasedOnDataType(
                                            "",
                                            data1["ParentId"].toString()
                                        ).toString(),
                                        data1["IsActive"].toString() == "true" || data1["IsActive"].toString() == "1.0",
                                        data1["IsExpanded"].toString() == "true",
                                    )
                                )
                            }
                        }
                    }
                    job.await()
                }
            } catch (ex: Exception) {
                // Any failure in loading or parsing is logged, and whatever mSelectedItems holds
                // so far is still used.
                Logger.log("Ex2" + ex)
            }
            // For system sources the list is replaced by the distinct contents of dataArraySystem,
            // which persists for this fragment instance.
            if (!isCustomDataSource && mSelectedItems.size != 0) {
                dataArraySystem.addAll(mSelectedItems)

                mSelectedItems.clear()
                mSelectedItems.addAll(dataArraySystem.distinct())
            }

            // dataArray takes the unpruned list because removeInactiveData reads dataArray and
            // refills mSelectedItems in place.
            dataArray.addAll(mSelectedItems)
            removeInactiveData(mSelectedItems, SelectionId)
            // Only depth-0 items become top-level nodes; the others hang beneath them.
            root.addChildren(LoadInitialNodes(mSelectedItems))
        }
        var androidTreeView: AndroidTreeView
        // Both branches attach the view the same way and differ only in which root they pass.
        if (root1 != null) {
            androidTreeView = AndroidTreeView(
                context = context as MainActivity,
                rootAll = root1,
                Uid,
                SelectionId,
                Repeater_Position,
                parentFilterArray
            )
            containerView?.addView(androidTreeView.view)
        } else {
            androidTreeView =
                AndroidTreeView(context as MainActivity, root,
                    Uid,
                    SelectionId,
                    Repeater_Position,
                    parentFilterArray)
            containerView?.addView(androidTreeView.view)
        }

        root.setClickListener { _, _ ->
        }
        setHasOptionsMenu(true)
        try {
            // Any exception from invalidateOptionsMenu2 is ignored, so view creation still
            // completes.
            invalidateOptionsMenu2()
        } catch (ex: Exception) {
        }

    }

    // Collects the lookups matching the filter together with all of their parents
    internal suspend fun applyFilterOnDataSource(lookupsCopy: List<String>) {
        try {
            // FilterString only decides whether this step runs; records are then selected by
            // IsActive and never compared with it.
            if (FilterString == "") return
            this.lookupsCopy = lookupsCopy
            lookupsCopy.toMutableList().clear()
            this.lookupsCopy.forEach {
                try {
                    val mapType = object : TypeToken<Map<String, Any>>() {}.type
                    val listRecordData: Map<String, Any> =
                        Gson().fromJson(it, object : TypeToken<Map<String, Any>>() {}.type)
                    // Custom sources keep ids as strings; system sources convert them to whole
                    // numbers.
                    if (isCustomDataSource) {
                        // Gson reads a numeric Depth as 2.0, so it is turned back into "2" here.
                        val depthText = formatValueBasedOnDataType("", listRecordData["Depth"].toString()).toString()
                        val id = listRecordData["Id"].toString()
                        val isActive = listRecordData["IsActive"].toString()
                        var depth = "0"
                        if (depthText != "null" && depthText.isNotEmpty()) depth = depthText
                        if (isActive == "true") hashMapFilter[id] = depth
                        // For each entry, the record's JSON is added and its id is remembered. A
                        // depth of 0 replaces lookups at once; any other depth starts the upward
                        // walk.
                        for (entry in hashMapFilter.entries) {
                            dapFormCustomLookupDao2.getLookup(entry.key, dataSourceName)?.data?.let { data ->
                                lookupsAllChildParents.add(data)
                            }
                            parentFilterArray.add(entry.key)
                            if (entry.value.toInt() != 0) {
                                recursiveCallForFilter(entry.key, entry.value.toInt(), isCustomDataSource)
                            } else lookups = lookupsAllChildParents
                        }
                    } else {
                        val depthValue = listRecordData["Depth"].toString().toDoubleOrNull()
                        val id = listRecordData["Id"].toString().toDoubleOrNull()
                        val isActive = listRecordData["IsActive"].toString()
                        // "%.0f" turns 12.0 into "12"; a null Double formats as the text "null".
                        val idText = String.format("%.0f", id)
                        // A missing or non-numeric Depth gives "null" here, which the next check
                        // turns into depth "0".
                        val depthText = String.format("%.0f", depthValue)
                        var depth = "0"
                        if (depthText != "null" && depthText.isNotEmpty()) depth = depthText
                        if (isActive == "1.0" || isActive == "true") hashMapFilter[idText] = depth
                        for (entry in hashMapFilter.entries) {
                            // An active record without a numeric Id leaves the key "null", which
                            // throws here, and the inner catch skips the rest of this record.
                            dapFormLookupDao.findByIdAndType(entry.key.toInt(), dataSourceName)?.data?.let { data ->
                                lookupsAllChildParents.add(data)
                            }
                            parentFilterArray.add(entry.key)
                            if (entry.value.toInt() != 0) {
                                recursiveCallForFilter(entry.key, entry.value.toInt(), isCustomDataSource)
                            } else lookups = lookupsAllChildParents
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the metadata JSON and finds the DataSourceTypes entry whose Uid (custom) or Value
     * (system) equals dataSource, ignoring case. Within it, finds the field whose Value equals
     * fieldValue exactly and returns its DataType. For example,
     * {"DataSourceTypes":[{"Value":"Regions","Fields":[{"Value":"Name","DataType":"String"}]}]}
     * with "regions", "Name" and false returns "String". No match, malformed JSON or a missing key
     * all return "".
     */
    internal fun checkandGetTheDataTypeFromMetaData(
        metadata: String,
        dataSource: String?,
        fieldValue: String?,
        isCustom: Boolean
    ): String {
        try {
            val dataSourceTypes = JSONObject(metadata).getJSONArray("DataSourceTypes")
            for (i in 0 until dataSourceTypes.length()) {
                val dataSourceType = dataSourceTypes.getJSONObject(i)
                // Custom data sources are matched by Uid, system ones by Value
                val key = if (isCustom) "Uid" else "Value"
                if (dataSourceType.getString(key).toLowerCase().equals(dataSource?.toLowerCase())) {
                    val fields = dataSourceType.getJSONArray("Fields")
                    for (j in 0 until fields.length()) {
                        val field = fields.getJSONObject(j)
                        if (field.getString("Value").equals(fieldValue)) {
                            return field.getString("DataType")
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
        return ""
    }

    /**
     * "Date" defers to AppUtils. "Boolean" maps a numeric value starting with 1 to "True" and any
     * other number to "False", and capitalises text such as "true". Any other type strips a
     * trailing ".0", so "2.0" becomes "2", while "2.5" and null pass through unchanged.
     */
    internal fun formatValueBasedOnDataType(item: String, value: String?): String? {
        if (item == "Date") {
            return AppUtils.formatIsoTimestamp(value)
        }
        if (item == "Boolean") {
            return if (value.toString().isNumeric()) {
                if (value!!.startsWith("1")) "True" else "False"
            } else value?.capitalize()
        }
        return if (value?.endsWith(".0") == true) {
            value.removeSuffix(".0")
        } else {
            value
        }
    }

    // Builds the "/"-separated id path from the root down to the given item
    internal fun getAllParentAndChildIds(
        Id: Int,
        IdString: String,
        DataSource: String,
        displayField: String,
        DataSourceType: Boolean
    ): String {
        // Each level fetches one item, appends it to lookupsList and recurses to its parent; only
        // the outermost call's string is used. For item 7 with parent 3, whose parent is "0", the
        // list becomes [7, 3] and the result is "3/7". lookupsList is not reset here, so items
        // left from an earlier call also end up in the path. A missing item makes the !! throw,
        // and that level returns "".
        return try {
            val builder = StringBuilder()
            runBlocking {
                val job = async(Dispatchers.IO) {
                    lookupsValue = if (DataSourceType) {
                        dapFormCustomLookupDao2.getTreeViewItem(IdString, DataSource, displayField)!!
                    } else {
                        dapFormLookupDao.getTreeViewItem(Id, DataSource, displayField)!!
                    }
                    lookupsList = lookupsList.plus(lookupsValue)
                }
                job.await()
            }
            // The walk stops at a null parent, at parent "0", or at an item that names itself as
            // its own parent.
            while (lookupsValue.parentId != null && lookupsValue.parentId != "0" &&
                lookupsValue.id.toString() != lookupsValue.parentId
            ) {
                // Custom sources look up the parent by its string id and pass 0 as the numeric id.
                if (DataSourceType) {
                    getAllParentAndChildIds(0, lookupsValue.parentId.toString(), DataSource, displayField, DataSourceType)
                    break
                }
                getAllParentAndChildIds(lookupsValue.parentId!!.toInt(), "", DataSource, displayField, DataSourceType)
                // The call above walked to the root, or failed on a missing parent.
                break
            }
            for (i in lookupsList.size - 1 downTo 0) {
                builder.append("${lookupsList[i].id}/")
            }
            // Drops the trailing slash left by the loop.
            builder.substring(0, builder.length - 1)
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * True only when the path has at least two ids: "3/7" gives true, while "7" and "" give false.
     */
    internal fun getHierarichyExpandStatus(hierarchyIds: String): Boolean {
        var isExpanded = false
        try {
            if (hierarchyIds != "" && hierarchyIds.split(KEY_SPLIT_SLASH).size > 1) {
                isExpanded = true
            }
        } catch (ex: Exception) {
        }
        return isExpanded
    }

    // Walks up the parent chain, collecting lookup data until depth 0 is reached
    private suspend fun recursiveCallForFilter(item: String, depth: Int, isCustom: Boolean) {
        // Worked example: a match at depth 2 fetches itself, adds its data and calls with its
        // parent and depth 2. The parent adds its data and passes depth 1 to the grandparent,
        // which adds its data and passes depth 0. The final call then ends the walk. The match
        // itself was already added by applyFilterOnDataSource, so it appears twice.
        try {
            if (!isCustom) {
                treeviewData = dapFormLookupDao.getTreeViewItem(
                    item.toInt(),
                    dataSourceName,
                    displayedValue
                )!!
            } else {
                treeviewData = dapFormCustomLookupDao2.getTreeViewItem(
                    item,
                    dataSourceName,
                    displayedValue
                )!!
            }

            // The item is fetched before this check, so a failed fetch ends the walk even at depth
            // 0, leaving lookups unchanged.
            if (depth == 0 ||
                depth.toString() == "null" || depth.toString().isEmpty()
            ) {
                lookups = lookupsAllChildParents
                return
            }

            // The current record is appended before the walk climbs, so the list holds the item
            // first and its ancestors after it.
            if (!isCustom) {
                dapFormLookupDao.findByIdAndType(
                    item.toInt(),
                    dataSourceName
                )?.data?.let {
                    lookupsAllChildParents.add(
                        it
                    )
                }
            } else {
                dapFormCustomLookupDao2.getLookup(
                    item,
                    dataSourceName
                )?.data?.let {
                    lookupsAllChildParents.add(
                        it
                    )
                }

            }

            var parentItem = treeviewData.parentId.toString()
            var depth = treeviewData.depth
            if (parentItem != "null" && parentItem != "0" && parentItem.isNotEmpty()) {

            } else {
                parentItem = treeviewData.id.toString()
            }
            if (depth.toString() != "null" && depth.toString()
                    .isNotEmpty()
            ) {

            } else {
                depth = 0
            }
            // The depth passed on is the current item's own depth, not its parent's, so the walk
            // stops one call after the depth-0 item has been added. A root (no parent, or parent
            // id 0) passes its own id, so that last call fetches the root again. If the fetch
            // fails the exception is swallowed and lookups keeps its old value.
            recursiveCallForFilter(parentItem, depth, isCustom)
        } catch (ex: Exception) {
        }

    }

    /**
     * Each active item, and the selected one, walks up its parent chain through recursive, and
     * every id reached goes into parentArray. Inactive items go to childArray. The list is then
     * rebuilt in dataArray order, keeping only ids in parentArray. With A at depth 0 and active, B
     * under A and inactive, and C under B and active, all three survive because C's chain passes
     * through B. If C were inactive, B and C would both be dropped.
     */
    private fun removeInactiveData(treeViewItems: ArrayList<TreeViewData>, selectedId: String) {
        try {
            dataArray.forEachIndexed { index, it ->
                if (!(it.isActive) && it.id != selectedId) {
                    childArray.add(it.id)
                } else {
                    count = it.depth + 1
                    recursive(it.id, treeViewItems)

                }
            }
            treeViewItems.clear()

            // distinct lets each kept item be added once, even if it was reached from several
            // descendants.
            val parentIds = parentArray.distinct().asReversed()
            dataArray.forEach { item ->
                parentIds.forEach { parentID ->
                    if (parentID == item.id) {
                        treeViewItems.add(item)
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    /**
     * Collects the items at depth index whose parent id matches, and recurses with index + 1 for
     * their children. An item whose depth is not its parent's depth plus one is never attached. A
     * leaf gets null children instead of an empty list.
     */
    private fun LoadChildrenNodes(
        treeViewItemsData: List<TreeViewData>,
        index: Int,
        parentId: String,
        parent: TreeNode?
    ): List<TreeNode> {
        val newList: MutableList<TreeNode> = ArrayList()


        for (treeViewData in treeViewItemsData) {
            val (depth, name, id, parentID, isActive, isExpanded) = treeViewData
            if (index == depth && parentID == parentId) {
                val treeNode = TreeNode(depth, name, id, parentID, isActive, isExpanded)
                treeNode.parent = parent
                var childrens: List<TreeNode>
                childrens = LoadChildrenNodes(
                    treeViewItemsData,
                    index + 1,
                    id,
                    treeNode
                )
                treeNode.children = childrens
                if (childrens.isEmpty()) treeNode.children = null
                newList.add(treeNode)
            }
        }


        return newList


    }

    /**
     * Roots are chosen by depth 0 alone, whatever their ParentId holds. Unlike child nodes, they
     * are given no parent reference.
     */
    fun LoadInitialNodes(dataList: List<TreeViewData>): List<TreeNode> {
        val newList: MutableList<TreeNode> = ArrayList()

        for (treeViewData in dataList) {
            var (depth, name, id, parentId, isActive, isExpanded) = treeViewData
            if (depth == 0) {

                val parent = TreeNode(
                    depth, name, id,
                    parentId, isActive, isExpanded
                )
                depth = depth + 1
                var childrens: List<TreeNode>
                childrens = LoadChildrenNodes(
                    dataList,
                    depth,
                    id,
                    parent
                )


                parent.children = childrens
                if (childrens.isEmpty()) {
                    parent.children = null
                }
                newList.add(parent)
            }
        }


        return newList
    }

    /**
     * Matches ids in itemList and follows each match to its parent. The chain ends when no item
     * has the requested id, for example parent "0" above a root, or once count has dropped below
     * zero.
     */
    private fun recursive(parentId: String?, itemList: ArrayList<TreeViewData>
    ) {
        try {
            itemList.forEach { it ->
                if (parentId == it.id && (count > 0 || count == 0)) {
                    count -= 1
                    parentArray.add(it.id)
                    recursive(it.parentId, itemList)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun navigateBack(data: String?) {
        super.navigateBack(data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item != null) {
            // Every selected item is disabled before it is handled; only home is handled here, and
            // the rest go to the superclass.
            item.setEnabled(false)
            when (item.itemId) {

                android.R.id.home
                -> {
                    navigateBack(null)
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

    }

    override fun onResume() {
        // activity!! throws if the fragment is detached. The receiver stays registered until
        // onPause unregisters it.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            onTreeViewClickEventBackButton, IntentFilter("com.quarivo.mobilepro.TreeView.Back.Button")
        )
        super.onResume()

    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(
            onTreeViewClickEventBackButton
        )
        super.onPause()
    }

    companion object {
        /**
         * Path separator used by getHierarichyExpandStatus to count the ids in a hierarchy string.
         */
        private const val KEY_SPLIT_SLASH = "/"
    }
}
