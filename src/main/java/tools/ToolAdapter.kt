/*
 * Shows six fixed tool cells, each bound from a string resource and paired with a ToolType. The
 * tapped tool is passed to the listener. Labels and tools sit in one list, so position alone links
 * a cell to its tool.
 */
package tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarivo.mobilepro.R
import options.ToolType

/** The photo editor's tool row: brush, text, eraser, filter, emoji and sticker; a tap reports the tool. */
class ToolAdapter(private val listener: ToolAdapterListener) : RecyclerView.Adapter<ToolAdapter.ToolHolder>() {

    /**
     * The pairs follow the ToolType declaration order; the enum is not iterated, so a new tool
     * appears only once a pair is added here.
     */
    private val tools = listOf(
        R.string.label_brush to ToolType.BRUSH,
        R.string.label_text to ToolType.TEXT,
        R.string.label_eraser to ToolType.ERASER,
        R.string.label_filter to ToolType.FILTER,
        R.string.label_emoji to ToolType.EMOJI,
        R.string.label_sticker to ToolType.STICKER
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder =
        ToolHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_editor_tool, parent, false))

    override fun onBindViewHolder(holder: ToolHolder, position: Int) {
        holder.label.setText(tools[position].first)
    }

    override fun getItemCount(): Int = tools.size

    inner class ToolHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.toolLabel)!!

        init {
            view.setOnClickListener {
                val position = bindingAdapterPosition
                // A tap on a holder that has no bound position, as during a layout change, is
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onToolSelected(tools[position].second)
                }
            }
        }
    }
}
