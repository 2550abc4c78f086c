/*
 * Renders the app summary block of a form: a bold title plus one vertical name and value pair for
 * each summary item. Each call to generateView clears the holder's earlier children first, so
 * rebinding a reused holder does not stack duplicates. Both fonts are loaded from app assets
 * through the global context holder.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.graphics.Typeface
import android.text.Html
import android.text.SpannedString
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.core.AppContextHolder
import app.res2.ResourceIds
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryWrapper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SummeryViewHolder(private val viewItem: View) : BaseSummeryViewHolder(viewItem),
    KoinComponent {

    /**
     * Both views are found once, when the holder is built, so the inflated layout must contain
     * these ids.
     */
    private val tvSummeryTitle: TextView = viewItem.findViewById(ResourceIds.id_summery_title)
    private val llSummeryItemHolder: LinearLayout =
        viewItem.findViewById(ResourceIds.id_summery_item_holder)

    private val labels: DapTextResolver by inject()

    /**
     * The name uses the regular font and the value uses the bold font, with the value parsed as
     * HTML.
     */
    private fun createAppSummaryView(it: FormSummeryItem): LinearLayout {
        val viewContext = viewItem.context
        val llSummeryItemContainer = LinearLayout(viewItem.context)
        llSummeryItemContainer.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        llSummeryItemContainer.orientation = LinearLayout.VERTICAL

        // Fonts are loaded on every call, so each item creates two new Typeface objects.
        val regularFontTypeFsce = Typeface.createFromAsset(
            AppContextHolder.getInstance().context?.assets,
            "fonts/gilroy-regular.otf"
        )

        val boldFontTypeFace = Typeface.createFromAsset(
            AppContextHolder.getInstance().context?.assets,
            "fonts/gilroy-bold.otf"
        )


        val tvSummeryItemName = TextView(viewContext)
        tvSummeryItemName.text = it.name
        tvSummeryItemName.typeface = regularFontTypeFsce

        val tvSummeryItemValue = TextView(viewContext)
        tvSummeryItemValue.typeface = boldFontTypeFace
        // Markup in the value is rendered as styling rather than shown as literal tags.
        tvSummeryItemValue.text = SpannedString.valueOf(Html.fromHtml(it.value))

        llSummeryItemContainer.addView(tvSummeryItemName)
        llSummeryItemContainer.addView(tvSummeryItemValue)

        // The value's layout params exist only after addView, since the LinearLayout assigns them
        // there; this is what makes the cast valid. The 8dp margin is converted to pixels, e.g.
        // 16px at density 2.0.
        val params = tvSummeryItemValue.layoutParams as LinearLayout.LayoutParams
        params.bottomMargin = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 8f, tvSummeryItemValue.resources.displayMetrics).toInt()
        tvSummeryItemValue.layoutParams = params

        return llSummeryItemContainer
    }

    fun generateView(appSummary: FormSummeryWrapper) {

        val mBoldTypeFace = Typeface.createFromAsset(
            AppContextHolder.getInstance().context?.assets,
            "fonts/gilroy-bold.otf"
        )
        // The title key goes through the resolver, so the shown text is whatever the resolver
        // returns for it.
        tvSummeryTitle.text = labels.resolveText("App Summery")
        tvSummeryTitle.typeface = mBoldTypeFace

        llSummeryItemHolder.removeAllViews()

        appSummary.list.forEach {
            llSummeryItemHolder.addView(createAppSummaryView(it))
        }
    }
}
