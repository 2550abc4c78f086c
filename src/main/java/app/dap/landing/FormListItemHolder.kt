/*
 * Binds one landing entry to its row: icon, title in a font from the app's assets, a count badge,
 * and the selected look. A selected row shows the indicator and sets its container margins to
 * zero. The highlight background and icon tint are applied only when the row is selected and its
 * id also equals selectedItemID. In every other case the background is reset and the tint is
 * cleared, so recycled rows lose the styling of earlier binds.
 */
package app.dap.landing

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.res2.ColorIds
import app.res2.ResourceIds

class FormListItemHolder(itemView: View) : LandingViewHolder(itemView) {
    private val icon = itemView.findViewById<ImageView>(ResourceIds.landingIcon)
    private val titleView = itemView.findViewById<TextView>(ResourceIds.landingTitle)
    private val badge = itemView.findViewById<View>(ResourceIds.badge)
    private val countView = itemView.findViewById<TextView>(ResourceIds.landingValue)
    private val container = itemView.findViewById<LinearLayout>(ResourceIds.landingContainer)
    private val indicator = itemView.findViewById<View>(ResourceIds.indicator)

    override fun bind(
        data: LandingItem,
        position: Int,
        selectedItemID: LandingItemId,
        selected: Boolean,
    ) =
        with(data) {
            val context = AppContextHolder.getInstance().getContext()
            // The typeface is created from the asset on every bind call; nothing here keeps it
            // between calls.
            val robotoTypeface =
                Typeface.createFromAsset(context?.assets, "fonts/gilroy-regular.otf")

            // The qualifier is needed because inside with(data) a bare icon would refer to data's
            // icon, not this holder's ImageView.
            this@FormListItemHolder.icon.setImageResource(data.icon)
            titleView.setText(title)
            titleView.typeface = robotoTypeface

            // A count of 0 or below hides the badge, but INVISIBLE keeps its space in the layout.
            if (count > 0) {
                badge.visibility = View.VISIBLE
            } else {
                badge.visibility = View.INVISIBLE
            }
            // The count text is written even when the badge is hidden.
            countView.text = count.toString()

            if (selected) {
                // The cast requires the container to be the row's root view laid out directly by
                // the RecyclerView.
                val params = container.layoutParams as RecyclerView.LayoutParams
                params.setMargins(0, 0, 0, 0)
                indicator.visibility = View.VISIBLE
            } else {
                indicator.visibility = View.INVISIBLE
            }
            // For example, selected true with a different id shows the indicator but keeps the
            // default background and an untinted icon.
            if (selected && data.id == selectedItemID) {

                container.setBackgroundColor(
                    ContextCompat.getColor(
                        container.context,
                        ColorIds.selectedBackground
                    )
                )
                // The icon is tinted with the default background colour so it contrasts with the
                // selected background.
                this@FormListItemHolder.icon.setColorFilter(
                    ContextCompat.getColor(
                        this@FormListItemHolder.icon.context,
                        ColorIds.defaultBackground
                    )
                )
            } else {
                container.setBackgroundColor(
                    ContextCompat.getColor(
                        container.context,
                        ColorIds.defaultBackground
                    )
                )
                // Clearing the filter removes a tint left on a recycled holder by an earlier
                // selected bind.
                this@FormListItemHolder.icon.clearColorFilter()
                this@FormListItemHolder.icon.colorFilter = null
            }
        }
}
