/*
 * Feeds a RecyclerView with form items in two view types: plain DefaultFormListItem rows and card
 * rows for everything else. getItemViewType picks the code, onCreateViewHolder inflates the
 * matching holder, and bindHolder casts the item to the type that holder expects. Selection goes
 * through canSelect and then select, which hands the item's title to callback. The items list is
 * replaced by assignment, and nothing here tells the RecyclerView that it changed.
 */
package app.dap.formlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutIds
import app.ui.bindings.DetailCardBinding
import com.quarivo.mobilepro.ui.main.BaseListFragment

class FormListAdapter(
    private val context: Context
) : BaseListFragment.SelectableAdapter() {

    var items: List<FormListItemBase> = emptyList()

    /**
     * getItemViewType and onCreateViewHolder must agree on these two codes; onCreateViewHolder
     * sends any code other than formViewType to the default holder.
     */
    private val formViewType: Int = 29
    private val defaultViewType: Int = 30

    var callback: (String) -> Unit = {}

    override fun getItemCount() = items.size

    override fun canSelect(position: Int): Boolean {
        // Items that are not visible refuse selection, so select is only reached for visible ones.
        return items[position].isVisible}

    override fun select(position: Int) {
        val item = items[position]
        // The callback gets the title, not the position, so items with the same title look the
        // same to the listener.
        callback(item.title)
    }

    fun bindHolder(
        viewHolder: BaseViewHolder2,
        position: Int,
    ) {
        // The casts rely on the pairing made in getItemViewType: DefaultFormListItem goes to
        // DefaultFormViewHolder, and every other item goes to FormViewHolder. A holder of any
        // other type is left unbound.
        when (viewHolder) {
            is FormViewHolder -> viewHolder.bind(items[position] as FormListItem)
            is DefaultFormViewHolder -> viewHolder.bind(items[position] as DefaultFormListItem)
        }
    }

    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is DefaultFormListItem -> defaultViewType
            else -> formViewType
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as BaseViewHolder2, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 {
        return when(viewType){
            formViewType -> {
                // attachToRoot is false because RecyclerView attaches item views itself.
                val binding = DetailCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                FormViewHolder(binding)
            }
            else -> {
                // Unlike the card branch, this one inflates with the adapter's context, not the
                // parent's.
                val view = LayoutInflater.from(context).inflate(LayoutIds.formListViewitem, parent, false)
                DefaultFormViewHolder(view)
            }
        }
    }
}
