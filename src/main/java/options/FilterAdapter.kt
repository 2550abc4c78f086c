/*
 * Lists every PhotoFilter constant in enum order and labels each cell from the constant's name.
 * The tapped constant goes to the Listener given at construction; the adapter keeps no selection
 * of its own.
 */
package options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarivo.mobilepro.R
import ja.burhanrashid52.photoeditor.PhotoFilter
import java.util.Locale

/** The photo editor's filter row: one cell per filter; a tap reports that filter. */
class FilterAdapter(private val listener: Listener) : RecyclerView.Adapter<FilterAdapter.FilterHolder>() {

    interface Listener {
        fun onFilterSelected(filterType: PhotoFilter?)
    }

    /**
     * values() is read once, and the same array is indexed both when binding and when clicking, so
     * a label and its reported filter always match.
     */
    private val filters = PhotoFilter.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder =
        FilterHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_editor_filter, parent, false))

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        // BLACK_WHITE -> "Black white"
        holder.label.text = filters[position].name.replace('_', ' ').lowercase(Locale.ROOT)
            .replaceFirstChar { it.titlecase(Locale.ROOT) }
    }

    override fun getItemCount(): Int = filters.size

    inner class FilterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.filterLabel)!!

        init {
            view.setOnClickListener {
                val position = bindingAdapterPosition
                // A tapped holder with no adapter position, as while its row is being removed,
                // reports nothing.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onFilterSelected(filters[position])
                }
            }
        }
    }
}
