/*
 * A FrameLayout that lists options in a child RecyclerView, each row showing an icon decoded from
 * Base64 data, a title and a check mark, and records the ids of checked options in selectedID.
 * setOptions feeds filteredOptions, which the inner adapter reads for every row; a row click
 * toggles one id, while local broadcasts either filter rows by title or check or clear every
 * visible row. Each selection change calls multiSelectListListener, and clicks also retint the
 * background. The adapter exists only after onFinishInflate finds the recyclerView child, and the
 * broadcast receivers are registered only between attach and detach.
 */
package com.quarivo.mobilepro.ui.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.res.AttrIds
import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.ResourceIds
import com.quarivo.mobilepro.model.Option
import java.util.Locale

class MultiSelectListWithIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Keeps the given list itself, not a copy, so later row clicks add to and remove from the
     * caller's list in place.
     */
    fun setItems(items: ArrayList<String>?) {
        selectedID = items
    }

    private var filteredOptions: ArrayList<Option>? = null
    // Unfiltered copy of the options, kept while a filter is applied
    private var allOptions: ArrayList<Option>? = null
    fun setOptions(options: ArrayList<Option>) {
        // Dropping the snapshot makes the next filter broadcast take its snapshot from this new
        // list rather than from earlier options.
        allOptions = null
        filteredOptions = options
        adapter?.notifyDataSetChanged()
    }

    var selectedID: ArrayList<String>? = null

    private var adapter: ItemAdapter? = null

    var multiSelectListListener: OnSelectionChangedListener? = null

    lateinit var controlId: String

    private var defaultColor = 0
    /**
     * mutate() gives this view its own drawable state, so the color filter does not tint other
     * views sharing the same background; it needs a non-null background.
     */
    fun refreshBackgroundColor() {
        val oss = background.mutate()
        oss.setColorFilter(if (selectedID != null && selectedID!!.isNotEmpty()) resources.getColor(ColorIds.primary) else defaultColor, PorterDuff.Mode.SRC_IN)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout must contain a RecyclerView with this id, otherwise the !! throws during
        // inflation.
        val recyclerView: RecyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ItemAdapter()
        recyclerView.adapter = adapter
        defaultColor = resources.getColor(ColorIds.primary)
        // defaultColor is still 0 until the line above runs, so the first tint is applied only
        // here.
        refreshBackgroundColor()
    }

    private var checkDrawable: Drawable? = null

    private fun loadCheckDrawable(context: Context) {
        checkDrawable = context.resources.getDrawable(checkIconRes)
        // When the drawable is null, the safe call is skipped and only a log line is written, so
        // checked rows show no icon.
        checkDrawable?.setColorFilter(context.resources.getColor(ColorIds.checkTint), PorterDuff.Mode.SRC_IN) ?: Log.v(TAG, "Adapter can't find drawable")
    }

    val options: ArrayList<Option>?
        get() = filteredOptions

    private inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>(), View.OnClickListener {
        private val inflater: LayoutInflater
        private val stripeColor: Int
        /**
         * The adapter itself is every row's click listener and finds the clicked option from the
         * row's tags.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val v = inflater.inflate(LayoutIds.item, parent, false)
            v.setOnClickListener(this)
            return ItemViewHolder(v)
        }

        override fun getItemCount(): Int {
            return if (filteredOptions == null) 0 else filteredOptions!!.size
        }

        override fun getItemViewType(position: Int): Int {
            // Returns one constant, so all rows share a single view type and any holder can be
            // reused for any position.
            return android.R.layout.simple_list_item_1
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder, position)
        }

        fun bindItem(holder: ItemViewHolder, i: Int) {
            val option = filteredOptions!![i]

            val value = option.value
            if (value != null) {
                // Option.value holds Base64 image bytes; rows without a value get the placeholder
                // icon.
                val decodedString = Base64.decode(value, Base64.DEFAULT)
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                holder.iconView.setImageDrawable(BitmapDrawable(resources, decodedByte))
            } else {
                holder.iconView.setImageDrawable(resources.getDrawable(DrawableRes.placeholderIcon))
            }
            holder.titleView.text = option.title
            // The option id goes on the title view, where onClick reads it back.
            holder.titleView.setTag(ResourceIds.optionIdTag, option.id)
            val activated = selectedID != null && selectedID!!.contains(option.id)
            // The click handler reads the checked state from the item view
            holder.itemView.setTag(ResourceIds.checkedTag, activated)
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (activated) checkDrawable else null, null)
            if (activated) holder.statusView.contentDescription = "Check" else holder.statusView.contentDescription = "UnCheck"
            // Odd positions get the stripe color and even ones stay transparent, so row 3 is
            // striped and row 4 is not.
            holder.titleView.setBackgroundColor(if (i % 2 != 0) stripeColor else 0)
        }

        override fun onClick(v: View) {
            // The id comes from the tag that bindItem set, so it matches the option currently
            // bound to this row even after recycling.
            val id = v.findViewById<View>(ResourceIds.title)!!.getTag(ResourceIds.optionIdTag) as String
            val checked = v.getTag(ResourceIds.checkedTag)
            // A missing tag counts as unchecked, so the click checks the row.
            if (checked != null && checked as Boolean) {
                v.setTag(ResourceIds.checkedTag, false)
                (v.findViewById<View>(ResourceIds.status) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                (v.findViewById<View>(ResourceIds.status) as TextView).contentDescription = "UnCheck"
                if (selectedID != null) selectedID!!.remove(id)
            } else {
                v.setTag(ResourceIds.checkedTag, true)
                (v.findViewById<View>(ResourceIds.status) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null)
                (v.findViewById<View>(ResourceIds.status) as TextView).contentDescription = "Check"
                if (selectedID != null) {
                    // The contains check keeps an id from being added twice if it was already
                    // selected.
                    if (!selectedID!!.contains(id)) selectedID!!.add(id)
                } else {
                    // A null selection becomes a new list holding just this id.
                    selectedID = ArrayList(1)
                    selectedID!!.add(id)
                }
            }
            // The listener runs after selectedID is updated, so it sees the new selection, and the
            // background retint follows it.
            if (multiSelectListListener != null) multiSelectListListener!!.onSelectionChanged(this@MultiSelectListWithIcon)
            refreshBackgroundColor()
        }

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            stripeColor = resources.getColor(ColorIds.stripe)
        }
    }

    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val titleView: TextView
        val statusView: TextView

        init {
            // The font is loaded from assets through the application context holder each time a
            // holder is created.
            val context = AppContextHolder.getInstance().context
            val typeface = Typeface.createFromAsset(context?.assets, "fonts/gilroy-regular.otf")
            iconView = itemView.findViewById<View>(ResourceIds.icon) as ImageView
            titleView = itemView.findViewById<View>(ResourceIds.title) as TextView
            titleView.setTypeface(typeface)
            statusView = itemView.findViewById<View>(ResourceIds.status) as TextView
            statusView.setTypeface(typeface)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both receivers listen only while the view is attached, and onDetachedFromWindow
        // unregisters them.
        LocalBroadcastManager.getInstance(context).registerReceiver(allChangedReceiver, IntentFilter(allChangedAction))
        LocalBroadcastManager.getInstance(context).registerReceiver(filterReceiver, IntentFilter(filterAction))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(allChangedReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(filterReceiver)
    }

    private val allChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (filteredOptions == null) return
            // The boolean extra is stored under the action string itself; true checks every
            // visible option and false clears the whole selection to null.
            val checked = intent.getBooleanExtra(allChangedAction, false)
            if (checked) {
                selectedID = ArrayList(filteredOptions!!.size)
                // Only the currently filtered options are selected, so with a filter active,
                // hidden options stay unselected.
                for (c in filteredOptions!!) selectedID!!.add(c.id!!)
            } else selectedID = null
            adapter!!.notifyDataSetChanged()
            if (multiSelectListListener != null) multiSelectListListener!!.onSelectionChanged(this@MultiSelectListWithIcon)
        }
    }
    private val filterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (filteredOptions == null) return
            // The filter text is read from an extra keyed by the action string and lowercased with
            // the default locale, matching how titles are lowercased below.
            val s = intent.getStringExtra(filterAction)?.lowercase(Locale.getDefault())
            if (s.isNullOrEmpty() && allOptions != null) filteredOptions = ArrayList(allOptions!!)
            // The first filter saves the full list in allOptions, and every later filter works
            // from that snapshot.
            if (allOptions == null) allOptions = ArrayList(filteredOptions!!)
            filteredOptions!!.clear()
            // Keeps each option whose lowercased title contains the text; "ap" over "Apple",
            // "Grape" and "Kiwi" keeps the first two.
            for (c in allOptions!!) if (s != null) {
                if (c.title!!.lowercase(Locale.getDefault()).contains(s)) filteredOptions!!.add(c)
            }
            (adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
        }
    }

    /**
     * Called with this view after a row click or an all-changed broadcast changes the selection.
     */
    interface OnSelectionChangedListener {
        fun onSelectionChanged(multiSelectList: MultiSelectListWithIcon?)
    }

    companion object {
        private const val TAG = "MultiSelectListd"
        /**
         * These strings serve both as broadcast actions and as the keys of their extras.
         */
        val filterAction = "multi.select.list.filter.by"
        val allChangedAction = "multi.select.list.all.changed"
        private val checkIconRes = DrawableRes.checkIcon
        private val checkedStateSet = intArrayOf(AttrIds.checkedState)
    }

    /**
     * One extra slot is reserved and the checked state is always merged in, so the drawable state
     * includes it whatever is selected.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        mergeDrawableStates(drawableState, checkedStateSet)
        return drawableState
    }

    /**
     * This init block runs after the property initializers above it, including checkDrawable =
     * null; moving it earlier would let that initializer erase the loaded drawable.
     */
    init {
        loadCheckDrawable(context!!)
    }
}
