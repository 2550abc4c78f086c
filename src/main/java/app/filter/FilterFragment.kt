/*
 * Shows a searchable multi-select list of MultiSelect.Item options, with the current selection
 * shown as removable chips above it, and hands the chosen ids to MainActivity when the home button
 * is pressed. Callers fill items through setAllItems, along with selectedIds, screenTitle,
 * changedControlId and the related fields, before onCreateView runs. onCreateView then flags the
 * preselected items and builds the list, the chips and a search bar in the action bar. Row taps
 * and chip close clicks both edit the shared selectedIds, selectedItems and each item's isFlagged,
 * then refresh the adapter. Closing a chip can also drop entries from items: inactive ones, and
 * for some control ids the ones the repository denies permission for.
 */
package app.filter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.quarivo.mobilepro.PmapApplication
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import com.quarivo.mobilepro.data.calendar.ActionItemPrimaryOwnersEntity
import com.quarivo.mobilepro.data.calendar.ActionItemVerifiedUsersEntity
import com.quarivo.mobilepro.data.calendar.ActionItemVerifyOwnersEntity
import com.quarivo.mobilepro.modules.bbs.BBSManager
import com.quarivo.mobilepro.ui.components.MultiSelect
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity

import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ResourceIds
import app.res2.StringRes
import app.res2.StyleRes

import app.calendar.CalendarActionItemRepository as ActionItemRepository
import app.core.AppContextHolder
import app.core.LabelManager
import logging.Logger
import app.util.AppUtils

@SuppressLint("NewApi")
class FilterFragment : BaseFragment() {
    var formDataViewModel: FormDataViewModel? = null
    var actionBar: ActionBar? = null
    private var searchView: SearchView? = null

    /**
     * Read once in onCreateView: when true, the title gets the highlighted background.
     */
    var highlighted: Boolean = false

    private var chipGroup: ChipGroup? = null
    private var tvTitle: TextView? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: ItemAdapter? = null

    private var iconTypeface: Typeface? = null
    /**
     * Full option list. It is also pruned by the chip close handler, so it can shrink while the
     * screen is open.
     */
    var items: ArrayList<MultiSelect.Item> = ArrayList<MultiSelect.Item>()
    /**
     * Rows the adapter currently shows. A tapped row's position indexes this list, so it must
     * always be the same list the adapter holds.
     */
    var filterlist: ArrayList<MultiSelect.Item> = ArrayList<MultiSelect.Item>()
        private set
    /**
     * Rebuilt from selectedIds in onCreateView, then kept in step with selectedIds by row taps and
     * chip closes.
     */
    val selectedItems: ArrayList<MultiSelect.Item> = ArrayList()
    /**
     * Chosen ids, passed to MainActivity.setDapItems when the home button is pressed.
     */
    var selectedIds: ArrayList<String> = ArrayList<String>()
    var screenTitle: String? = ""
    /**
     * Picks which pruning branch runs when a chip is closed, and is passed to
     * MainActivity.setCurrentTitle on home.
     */
    var changedControlId: String = ""
    var userId: String? = ""
    /**
     * Passed with each owner or user Id to hasPermissionForSubType when a chip is closed.
     */
    var UserKey: String? = ""
    /**
     * Ids in this list and the next two are checked against the repository for the matching
     * control id. Entries without permission are removed from items.
     */
    var FieldValue1List: ArrayList<ActionItemPrimaryOwnersEntity> = ArrayList()
    var FieldValue2List: ArrayList<ActionItemVerifiedUsersEntity> = ArrayList()
    var FieldValue3List: ArrayList<ActionItemVerifyOwnersEntity> = ArrayList()
    private val separatorSpace = " "

    companion object

    /** The options to pick from: the MultiSelect.Item rows of the list the screens opening the picker hand over. */
    fun setAllItems(allItems: ArrayList<*>) {
        // filterIsInstance builds a new list, so later removals from items leave the caller's list
        // intact. The item objects are shared, so changes to isFlagged are visible to the caller.
        items = ArrayList(allItems.filterIsInstance<MultiSelect.Item>())
    }

    private var rootView: View? = null


    /**
     * Rebuilds the list from selectedIds, and ids with no matching item are skipped. If an id
     * occurs twice in items, only the first match is used.
     */
    private fun collectSelectedItems() {
        // Populate selectedItems from selectedIds
        selectedItems.clear()
        // Walks selectedIds in order, so chips appear in selection order. An id listed twice adds
        // the same item twice, which rebuildChips collapses with distinct.
        for (id in selectedIds) {
            val item = items.firstOrNull { it.id == id }
            if (item != null) {
                selectedItems.add(item)
            }
        }
    }

    /**
     * Case-insensitive substring match on title. For example, the query "an" keeps "Anna" and
     * "Daniel" but not "Lee".
     */
    private fun filterList(query: String) {
        var filteredList = ArrayList<MultiSelect.Item>()
        for (item in items) {
            val displayName = item.title
            if (displayName.lowercase().contains(query.lowercase())) {
                filteredList.add(item)
            }
        }
        // An empty query matches every title, so this branch only applies when items is empty.
        // filterlist then becomes items itself rather than a copy.
        if (filteredList.isEmpty() && query == "") {
            filteredList = items
        }
        this.filterlist = filteredList
        // Keeps filterlist and the adapter's list identical, which the tap handler relies on.
        adapter?.updateItems(filteredList)
    }

    /**
     * Discards all chips and recreates them from selectedItems. It is called from onCreateView and
     * after every row tap.
     */
    private fun rebuildChips() {
        chipGroup?.removeAllViews()
        // Each selected item gets one chip, duplicates are skipped
        for (item in selectedItems.distinct()) {
            val chip = Chip(context)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics)
            chip.setCloseIconResource(DrawableRes.ic_chip_close)
            chip.isCloseIconEnabled = true
            // Each chip gets its own drawable built from chip_style. It is applied only at the
            // end, after text and typeface are set.
            val chipDrawable =
                ChipDrawable.createFromAttributes(context!!, null, 0, StyleRes.chip_style)
            // Uses the chip's tag, which holds the item id, to undo that selection everywhere.
            chip.setOnCloseIconClickListener { closedChip ->
                chipGroup?.removeView(
                    closedChip
                )
                // removeIf drops every occurrence of the id, not just the first.
                selectedIds.removeIf({ j: String -> j == closedChip.tag })
                val itemnew: MultiSelect.Item? = items.firstOrNull { it.id == closedChip.tag }
                if (itemnew != null) {
                    // An inactive item disappears from the list once its chip is closed. Row taps
                    // ignore inactive items, so it could not be chosen again anyway.
                    if (!itemnew.isActive) {
                        items.remove(itemnew)
                    }
                }

                selectedItems.removeIf({ j: MultiSelect.Item -> j.id == closedChip.tag })
                for (item1 in items) {
                    // Clears the flag so the check mark goes away when the adapter rebinds.
                    if (closedChip.tag == item1.id) item1.isFlagged = false
                }

                // For this control, the entry whose id equals userId is removed from items when
                // BBSManager finds no user for that id with type 478.
                if (changedControlId == "OBSERVER_ID_USER") {
                    if (BBSManager.getInstance()
                            .findUserByIdAndType(AppUtils.parseLong(userId), 478L) == null
                    ) {
                        val itemlocal: MultiSelect.Item? = items.firstOrNull { it.id == userId }
                        if (itemlocal != null) {
                            items.remove(itemlocal)
                        }
                    }
                }

                // Checks every primary owner in FieldValue1List, not only the closed chip's item,
                // and removes each one lacking permission for UserKey.
                if (changedControlId == "txtNames_Owner") {
                    for (primaryOwner in FieldValue1List) {
                        if (!ActionItemRepository.getInstance()
                                .hasPermissionForSubType(primaryOwner.Id, UserKey)
                        ) {

                            val itemlocal: MultiSelect.Item? =
                                items.firstOrNull { it.id == primaryOwner.Id.toString() }
                            if (itemlocal != null) {
                                items.remove(itemlocal)
                            }
                        }
                    }
                }

                // Same pruning as above, applied to FieldValue2List.
                if (changedControlId == "txtNames_VerifiedBy") {
                    for (verifiedUser in FieldValue2List) {
                        if (!ActionItemRepository.getInstance()
                                .hasPermissionForSubType(verifiedUser.Id, UserKey)
                        ) {

                            val itemlocal: MultiSelect.Item? =
                                items.firstOrNull { it.id == verifiedUser.Id.toString() }
                            if (itemlocal != null) {
                                items.remove(itemlocal)
                            }
                        }
                    }
                }

                // Same pruning as above, applied to FieldValue3List.
                if (changedControlId == "txtNames_VerifyUser") {
                    for (verifyOwner in FieldValue3List) {
                        if (!ActionItemRepository.getInstance()
                                .hasPermissionForSubType(verifyOwner.Id, UserKey)
                        ) {

                            val itemlocal: MultiSelect.Item? =
                                items.firstOrNull { it.id == verifyOwner.Id.toString() }
                            if (itemlocal != null) {
                                items.remove(itemlocal)
                            }
                        }
                    }
                }

                 // Rebinds all rows. The adapter shows items' removals only while filterlist is
                 // still the items list itself.
                 adapter?.notifyDataSetChanged()
            }
            chip.typeface = this.regularType

            // Active items show as a space plus the title, so "Lee" becomes " Lee".
            if (item.isActive) {
                chip.text = separatorSpace + item.title
            } else {
                // Inactive items get a strike-through paint flag as well as an HTML strike in
                // grey, with two leading spaces before the title.
                chip.paintFlags = chip.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                chip.text = Html.fromHtml(
                    "<strike><font color=\'#757575\'>" + " " + separatorSpace +
                            item.title + "</font></strike>"
                );
            }

            chip.setTextColor(Color.WHITE)
            chip.setChipDrawable(chipDrawable)
            // The tag links the chip back to its item for the close handler.
            chip.tag = item.id
            chipGroup?.addView(chip)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)

        // Assigns the same list object as items, not a copy. Removals from items therefore show in
        // the adapter until a search replaces filterlist with a filtered copy.
        this.filterlist = items

        adapter = ItemAdapter(filterlist)


        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()

        recyclerView?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView?.addOnItemTouchListener(
            RecyclerItemClickListener(
                getActivity(),
                recyclerView!!,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        val tvItem = view?.findViewById<View>(ResourceIds.tv_item_name) as TextView
                        // The position is looked up in filterlist, so a search must update
                        // filterlist and the adapter together.
                        val item: MultiSelect.Item = filterlist[position]

                        // ENSURE INACTIVE ITEMS CANNOT BE CLICKED OR SELECTED
                        if (!item.isActive) {
                            return
                        }
                        // Toggles the item. Tapping an unselected item adds it to selectedItems
                        // and selectedIds and flags it; tapping it again undoes all three.
                        if (selectedItems.contains(item)) {
                            item.isFlagged = false
                            selectedIds.remove(item.id)
                            selectedItems.remove(item)
                            // Changes the check mark right away. The rebind that follows sets it
                            // again from isFlagged.
                            tvItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        } else {
                            selectedItems.add(item)
                            item.isFlagged = true
                            selectedIds.add(item.id)
                            tvItem.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, DrawableRes.ic_check, 0
                            )
                        }

                        // Every row is rebound and every chip rebuilt, so the list and the chips
                        // stay in step.
                        adapter?.notifyDataSetChanged()
                        rebuildChips()
                    }

                    // Long presses are ignored.
                    override fun onLongItemClick(view: View?, position: Int) {}
                })
        )
        recyclerView?.adapter = adapter

    }

    /**
     * Replaces the action bar content with a custom search layout. The activity must be an
     * AppCompatActivity, since the cast result is dereferenced with !!.
     */
    private fun setupSearchBar() {
        val activity = activity as AppCompatActivity?
        actionBar = activity!!.getSupportActionBar()
        actionBar?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        val actionBarLayoutView: View =
            View.inflate(activity, LayoutIds.action_bar_search, null)
        actionBar?.setCustomView(actionBarLayoutView) //set your layout
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM) //show the content without back button


        //now set layout params for your layout.
        val layoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.WRAP_CONTENT
        ) //default fill parent

        // Sets the custom view a second time, now with full width and wrap-content height
        // parameters.
        actionBar?.setCustomView(actionBarLayoutView, layoutParams)

        val mSearchView: SearchView =
            actionBarLayoutView.findViewById<View>(ResourceIds.search_view) as SearchView
        this.searchView = mSearchView
        // Opens the field expanded, then hides the keyboard and clears focus 300 ms later, so the
        // screen opens without the keyboard showing.
        searchView?.setIconified(true);
        searchView?.onActionViewExpanded();
        hideSoftKeyboard()
        Handler().postDelayed({ searchView?.clearFocus() }, 300)
        searchView?.setQueryHint(this.getResources().getString(StringRes.search_hint))

        // Reaches the SearchView's inner EditText through the appcompat id to set its font and
        // colours.
        val searchEditText: EditText =
            searchView?.findViewById<EditText>(androidx.appcompat.R.id.search_src_text) as EditText
        searchEditText.setTypeface(regularType);
        
        // Set the hint text with localization
        searchView?.setQueryHint(LabelManager.getInstance().getLabel("lblSearch", 9))

        // searchtext color
        val white = Color.parseColor("#FF8E8E93")
        searchEditText.setTextColor(white)
        searchEditText.setHintTextColor(white)

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Refilters on every keystroke. Returning false leaves the SearchView's default
            // handling in place.
            override fun onQueryTextChange(query: String): Boolean {
                filterList(query)
                // Hide keyboard on input text cleared
                if (query.isEmpty()) {
                    hideSoftKeyboard()
                }
                Logger.log("onQueryTextChange %s", query)
                return false
            }


            // Applies the same filter on submit, then hides the keyboard.
            override fun onQueryTextSubmit(query: String): Boolean {
                filterList(query)
                // Hide keyboard on submit search
                hideSoftKeyboard()
                Logger.log("onQueryTextSubmit %s", query)
                return false
            }
        })

        // ensure search bar is visible again for this screen
        actionBar?.show()
    }

    /**
     * Sends a local broadcast with an empty title and bottom_bar set to false, for whatever
     * receiver listens for this action. It needs AppContextHolder to hold a context, since that
     * value is dereferenced with !!.
     */
    private fun updateTitleBar() {
        val i = Intent("com.quarivo.mainactivity.updatetoolbar")
        i.putExtra("key_title", "")
        i.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()!!)
            .sendBroadcast(i)
    }

    /**
     * Adds the menu_filter items on top of those from the base class.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(MenuIds.menu_filter, menu);
    }

    /**
     * Expects items, selectedIds and the other fields to be set beforehand. It fills
     * selectedItems, flags matches, builds the list and chips, then sets up the toolbar and search
     * bar.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutIds.fragment_filter, container, false)



        setHasOptionsMenu(true)
        invalidateOptionsMenu()

        iconTypeface = Typeface.createFromAsset(activity!!.assets, "fonts/MaterialIcons-Regular.ttf")

        chipGroup = rootView?.findViewById(ResourceIds.chip_group)
        tvTitle = rootView?.findViewById(ResourceIds.tv_title)
        if ((highlighted == true) && (tvTitle != null)) {
            tvTitle?.setBackgroundResource(DrawableRes.bg_title_highlighted)
        }
        tvTitle?.setText(screenTitle)
        tvTitle?.setTypeface(regularType);
        recyclerView = rootView?.findViewById(ResourceIds.recycler_view)

        // Flags every item whose id appears in selectedIds, so the first bind already shows the
        // check marks.
        collectSelectedItems()
        for (item in items) {
            for (selectedId in selectedIds) {
                if (selectedId == item.id) {
                    item.isFlagged = true
                }
            }
        }

        setupRecyclerView()
        rebuildChips()
        updateTitleBar()
        setupSearchBar()

        isEnableBackArrow = true
        invalidateOptionsMenu()
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // On home, when the back arrow is enabled, the live selectedIds list and
            // changedControlId go to MainActivity before the default handling runs.
            android.R.id.home ->
                if (enableBackArrow) {
                    (getActivity() as MainActivity?)!!.setDapItems(selectedIds)
                    (getActivity() as MainActivity?)!!.setCurrentTitle(changedControlId)
                    setTitle2("")
                }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps a reference to the list it is given, not a copy. Changes to that list show after a
     * notify.
     */
    class ItemAdapter(mList: List<MultiSelect.Item>) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        private var items: List<MultiSelect.Item> = mList

        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView = itemView.findViewById(ResourceIds.tv_item_name)
            val detailView: TextView = itemView.findViewById(ResourceIds.tv_item_detail)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.item_filter, parent, false)
            return ItemViewHolder(view)
        }

        /**
         * Recycled rows are reused, so each branch sets both the colour and the check mark state.
         * This keeps a reused row from showing the previous item's look.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]

            // Loads the typeface from assets again on every bind.
            val typeface = Typeface.createFromAsset(
                AppContextHolder.getInstance().getContext()?.getAssets(),
                "fonts/gilroy-regular.otf"
            )
            holder.nameView.setTypeface(typeface)
            holder.detailView.setTypeface(typeface);

            holder.nameView.text = item.title
            // Inactive items get the inactive colour on both lines; active items get the active
            // colour.
            if (item.isActive == false) {
                holder.nameView.setTextColor(
                    PmapApplication
                        .getInstance().getResources().getColor(ColorIds.inactive_text)
                )
                holder.detailView.setTextColor(
                    PmapApplication
                        .getInstance().getResources().getColor(ColorIds.inactive_text)
                )
            } else {
                holder.nameView.setTextColor(PmapApplication.getInstance().resources.getColor(ColorIds.active_text))
                holder.detailView.setTextColor(PmapApplication.getInstance().resources.getColor(ColorIds.active_text))
            }
            // The detail line shows only when the subtitle is neither null nor empty; otherwise it
            // is set to GONE.
            if (item.subtitle != null && item.subtitle != "") {
                holder.detailView.setVisibility(View.VISIBLE)
                holder.detailView.text = item.subtitle
            } else {
                holder.detailView.setVisibility(View.GONE)
            }

            if (item.isFlagged == true) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0, DrawableRes.ic_check,0)
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0)
            }
        }

        override fun getItemCount() = items.size

        /**
         * Swaps in the new list and redraws every row.
         */
        fun updateItems(filterllist: List<MultiSelect.Item>) {
            items = filterllist
            notifyDataSetChanged()
        }

    }

}
