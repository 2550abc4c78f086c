/*
 * A single-choice picker screen: the caller fills allOptions, selectedIds, title and
 * showHighlight, and onCreateView turns them into a searchable list with the current choice shown
 * as one removable chip. onCreateView marks the preselected options, builds the adapter over
 * visibleOptions, draws the chip and puts a search field in the action bar. Tapping an active row
 * replaces the choice. Closing the chip fades it out and then clears that choice. Typing in the
 * search field narrows visibleOptions. On the home action the chosen ids and changedControlId are
 * handed to MainActivity.
 */
package app.filter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.core.LabelManager
import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.ResourceIds
import app.res2.StringRes
import app.res2.StyleRes
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.quarivo.mobilepro.PmapApplication
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.SingleSelectFilterable
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import logging.Logger
import res.IdRes

class OptionFilterFragment : BaseFragment() {

    var viewModel: FormDataViewModel? = null
    private var actionBar: ActionBar? = null
    private var searchView: SearchView? = null
    var showHighlight = false

    var chipGroup: ChipGroup? = null
        private set
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null

    private var adapter: OptionAdapter? = null
    private var rootView: View? = null
    private var iconTypeface: Typeface? = null

    /**
     * The full option list. When no search filter is applied, visibleOptions is this same list
     * object, so selection flags set on these options show up in the adapter directly.
     */
    var allOptions = ArrayList<Option>()
    /**
     * The list the adapter currently shows. Click positions index into this list, not into
     * allOptions.
     */
    var visibleOptions = ArrayList<Option>()
        private set
    var selectedOptions = ArrayList<Option>()
        private set
    /**
     * Ids of the chosen options. This is what is passed to MainActivity.setLocationItems on the
     * home action.
     */
    var selectedIds: ArrayList<String>  = ArrayList()
    @JvmField var title: String? = ""
    var changedControlId: String = ""
    /**
     * Prepended to every chip label, for both active and inactive options.
     */
    private val prefix = " "

    /**
     * Fades the tapped chip over 250 ms. The chip is removed and the selection cleared only when
     * the animation ends, in ChipRemoveListener, so the view stays visible while it fades.
     */
    private val closeClickListener = View.OnClickListener { view ->
        val fadeOut: Animation = AlphaAnimation(1f, 0f).apply {
            duration = 250
            setAnimationListener(ChipRemoveListener(this@OptionFilterFragment, view))
        }
        view.startAnimation(fadeOut)
    }

    /**
     * Finishes closing a chip once its fade ends. It removes the chip view, drops its id from both
     * selection lists, unflags the matching option and redraws the list.
     */
    private class ChipRemoveListener(
        private val fragment: OptionFilterFragment,
        private val chipView: View
    ) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {

            fragment.chipGroup?.removeView(chipView)

            SingleSelectFilterable.clearOnNextClick = true

            // The chip tag holds the option id set in renderSelectedChips, so tags are compared
            // against ids here.
            fragment.selectedIds.removeIf { it == chipView.tag }
            fragment.selectedOptions.removeIf {chipView.tag == it.id }
            // Every inactive option is dropped from allOptions whenever any chip closes. If no
            // filter is active, visibleOptions is the same list, so those rows also leave the
            // screen.
            fragment.allOptions.removeIf { !it.IsActive }

            for( option in fragment.allOptions) {
                if(chipView.tag == option.id)
                    option.setisSelected(false)
            }

            fragment.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Appends to selectedOptions without clearing it first. Ids with no matching option are
     * skipped.
     */
    private fun collectSelectedOptions() {
        for (opt in selectedIds) {
            // A selected id matches the first option whose id equals it, in list order.
            val v = allOptions.firstOrNull({ it.id == opt })
            if (v != null) {
                selectedOptions!!.add(v)
            }
        }
    }


    /**
     * Matches by case-insensitive substring of the title; for example, the query "ab" keeps
     * "Cabin". A null title throws here. Every title contains the empty string, so an empty query
     * yields a full copy; the first branch is taken only when allOptions itself is empty.
     */
    private fun filterOptions(query: String) {
        val filteredList = ArrayList<Option>()
        for (u in allOptions) {
            if (u.title!!.toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(u)
            }
        }
        if (filteredList.isEmpty() && query == "") {
            visibleOptions = allOptions
        } else {
            visibleOptions = filteredList
        }

        adapter?.updateItems(visibleOptions)
    }

    /**
     * Rebuilds the chip row from selectedOptions. Each chip is as wide as the screen, and its tag
     * is the option id, which ChipRemoveListener uses to find what to clear.
     */
    private fun renderSelectedChips() {
        chipGroup?.removeAllViews()

        for (opt in selectedOptions!!) {
            val chip = Chip(context)
            val chipDrawable = context?.let { ChipDrawable.createFromAttributes(it, null, 0, StyleRes.chip_style) }

            chip.setOnCloseIconClickListener(closeClickListener)
            chip.setTextEndPadding(28f)
            chip.setTextStartPadding(36f)
            chip.typeface = regularType

            // Inactive options are shown struck through in grey
            chip.text = if (opt.IsActive)
                "$prefix${opt.title}"
            else
                Html.fromHtml("<strike><font color='#757575'> $prefix${opt.title}</font></strike>")
            chip.setTextColor(Color.WHITE)

            if (chipDrawable != null) {
                chip.setChipDrawable(chipDrawable)
            }

            // Sets the chip's width to the full display width in pixels.
            chip.setWidth(resources.displayMetrics.widthPixels)
            chip.tag = opt.id

            // Only a single chip is shown at a time
            if (chipGroup!!.childCount > 0) {
                chipGroup?.removeAllViews()
            }

            chipGroup?.addView(chip)
        }
    }

    /**
     * Points visibleOptions at allOptions and gives that same list to the adapter. A row tap then
     * updates the flags the adapter reads.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)

        visibleOptions = allOptions
        adapter = OptionAdapter(visibleOptions)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.addItemDecoration(DividerItemDecoration(context, 1))
        recyclerView?.addOnItemTouchListener(RecyclerItemClickListener(activity, recyclerView!!, object : RecyclerItemClickListener.OnItemClickListener {
            @SuppressLint("RestrictedApi")
            override fun onItemClick(view: View?, position: Int) {

                val  menuTxt : TextView = view!!.findViewById(ResourceIds.text1)
                menuTxt.typeface = regularType

                // Uses the same list the adapter was last given, so the position matches the
                // filtered rows.
                val selectedOption =  visibleOptions[position]

                // Taps on inactive options are ignored, so they can never become the choice.
                if(!selectedOption.IsActive)
                    return

                // Enforces one choice. For example, with A chosen and B tapped, A's flag is
                // cleared, both lists are emptied, and then B is added and flagged.
                if(selectedOptions!!.size > 0){
                    selectedOptions!![0]!!.setisSelected(false)
                    selectedOptions.clear()
                    selectedIds.clear()
                }
                if(selectedIds.size >0) {
                    selectedIds.clear()
                }
                selectedOptions.add(selectedOption)

                selectedIds!!.add(selectedOption.id!!)
                selectedOption!!.setisSelected(true)
                adapter?.notifyDataSetChanged()
                renderSelectedChips()

            }
            override fun onLongItemClick(view: View?, position: Int) {}
        }))

        recyclerView?.adapter = adapter
    }

    /**
     * Replaces the action bar content with a custom search layout on a white background. Query
     * changes are wired to filterOptions.
     */
    private fun setupSearchView() {
        actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        val customView = View.inflate(activity, LayoutIds.searchActionBar, null)
        actionBar?.setCustomView(customView)
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)

        val layoutParams = ActionBar.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        actionBar?.setCustomView(customView, layoutParams)

        searchView = customView.findViewById<View>(ResourceIds.action_search) as SearchView
        searchView?.isIconified = true
        searchView?.onActionViewExpanded()
        hideSoftKeyboard()

        // Clears focus 300 ms after the search view is expanded.
        Handler().postDelayed({
            searchView?.clearFocus()
        }, 300)

        searchView?.queryHint = resources.getString(StringRes.search_hint)

        val searchText = searchView!!.findViewById<EditText>(IdRes.searchEditText)
        searchText.typeface = regularType
        // Replaces the resource hint set above with a hint looked up through LabelManager.
        searchView?.queryHint = LabelManager.getInstance().getLabel("lblSearch",9)
        searchText.setTextColor(Color.parseColor("#FF8E8E93"))
        searchText.setHintTextColor(Color.parseColor("#FF8E8E93"))

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: String): Boolean {
                filterOptions(newText)
                if (newText.isEmpty()) {
                    hideSoftKeyboard()
                }
                Logger.log("onQueryTextChange %s", newText)
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                filterOptions(query)
                hideSoftKeyboard()
                Logger.log("onQueryTextSubmit %s", query)
                return false
            }
        })

        actionBar?.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(MenuIds.optionFilter, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(LayoutIds.fragmentOptionFilter, container, false)

        setTitle2("")
        setHasOptionsMenu(true)
        invalidateOptionsMenu()
        iconTypeface = Typeface.createFromAsset(activity!!.assets, "fonts/MaterialIcons-Regular.ttf");

        chipGroup = rootView?.findViewById(ResourceIds.chip_group)
        titleView = rootView?.findViewById<TextView>(ResourceIds.text_title)

        // showHighlight must be set before the view is created to take effect.
        if(showHighlight)
            titleView?.setBackgroundResource(DrawableRes.highlightBackground)


        titleView?.text = title
        recyclerView = rootView?.findViewById(ResourceIds.recycler_view)

        // Runs before setupRecyclerView and renderSelectedChips, which both depend on
        // selectedOptions and on the flags set by the loop below.
        collectSelectedOptions()
        // Marks each option whose id appears in selectedIds. This checks every option against
        // every id.
        for (option in allOptions!!) {
            for (selectedId in selectedIds!!) {
                if (selectedId == option.id)
                    option.setisSelected(true)
            }
        }

        setupRecyclerView()

        renderSelectedChips()
        setupSearchView()


        return rootView
    }

    /**
     * Only when the back arrow is enabled, the home item is pressed and viewModel is set are the
     * current ids and changedControlId pushed to MainActivity. The default handling runs in every
     * case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (enableBackArrow) {
            when (item.itemId) {
                android.R.id.home -> if (viewModel != null) {
                    (activity as MainActivity).setLocationItems(selectedIds)
                    (activity as MainActivity).setPreviousTitle(changedControlId)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds a reference to the list it is given, not a copy. updateItems swaps that reference and
     * redraws every row.
     */
    class OptionAdapter(mList: List<Option>) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {
        private var items: List<Option> = mList

        fun updateItems(filterllist: List<Option>) {
            items = filterllist
            notifyDataSetChanged()
        }

        class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = itemView.findViewById(ResourceIds.text1)
            val subtitleView: TextView = itemView.findViewById(ResourceIds.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.itemOption, parent, false)
            return OptionViewHolder(view!!)
        }

        override fun getItemCount(): Int = items.size

        /**
         * Colors the title and subtitle by IsActive. The subtitle appears only when it is
         * non-null. A check icon on the right of the title reflects the option's selected flag.
         */
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = items[position]
            val context = AppContextHolder.getInstance().getContext()
            // The typeface is loaded from assets each time a row is bound.
            val regularTypeface = Typeface.createFromAsset(context?.assets, "fonts/gilroy-regular.otf")
            holder.titleView.typeface = regularTypeface
            holder.subtitleView.typeface = regularTypeface
            // Reset for every bind, because a recycled holder may still show a previous row's
            // subtitle.
            holder.subtitleView.visibility = View.GONE
            if (!option.IsActive) {
                holder.titleView.text = option.title
                holder.titleView.setTextColor(PmapApplication.getInstance().resources.getColor(ColorIds.inactiveText))
                option.subtitle?.let {
                    holder.subtitleView.visibility = View.VISIBLE
                    holder.subtitleView.text = it
                    holder.subtitleView.setTextColor(PmapApplication.getInstance().resources.getColor(ColorIds.inactiveText))
                }
            } else {
                holder.titleView.text = option.title
                holder.titleView.setTextColor(PmapApplication.getInstance().resources.getColor(ColorIds.activeText))
                option.subtitle?.let {
                    holder.subtitleView.visibility = View.VISIBLE
                    holder.subtitleView.text = it
                    holder.subtitleView.setTextColor(PmapApplication.getInstance().resources.getColor(ColorIds.activeText))
                }
            }

            if (option.getisSelected()) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.selectedCheck, 0)
            } else {
                // Clears any check icon left on a recycled holder.
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }
}
