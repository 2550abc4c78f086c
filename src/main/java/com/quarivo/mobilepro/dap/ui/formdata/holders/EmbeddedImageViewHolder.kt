/*
 * Binds an embedded image control: the label, coloured when deprecated, the sub-label and the
 * image URL. The URL comes from the url property, or it is built from the attachment property when
 * url is null or empty.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.dap.EmbeddedImage
import app.core.AppConfig
import app.extensions.colorText
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.quarivo.mobilepro.R
import java.util.Locale

class EmbeddedImageViewHolder(
    itemView: View,
    formDataRecyclerAdapter: FormDataRecyclerAdapter
) : ControlViewHolder(
    itemView,
    formDataRecyclerAdapter
), KoinComponent {
    override fun bindView(item: DapCell.Control) {
        this.cell = item
        initGuideNote(labelProvider)

        if (cell!!.control.properties.iconContent?.value?.isNotBlank() == true) {
            initStaticIcon()
        }

        cell?.let { itc ->
            val p = itc.control.properties
            (controlView as? EmbeddedImage)?.apply {
                label = if (item.control.isDeprecated) {
                    p.label.value?.let {
                        val text = labelProvider.resolveText(it)
                        if (text != null) {
                            text.colorText("#D32E17")
                        } else {
                            null
                        }
                    }
                } else {
                    p.label.value?.let { labelProvider.resolveText(it) }
                } ?: ""
                subLabel = p.subLabel.value?.let { labelProvider.resolveText(it) } ?: ""
                // An empty url string counts as missing, so the attachment path is used instead.
                url = p.url.value?.takeIf { it.isNotEmpty() } ?: getAttachmentUrl(p.attachment.value)
            }
        }
    }

    /**
     * Builds serverUrl/files/view/tenantId/attachment. For example, tenant Id 7 and attachment
     * "a.png" give ".../files/view/7/a.png". Locale.US keeps the digits of %d in ASCII on any
     * device locale. A null tenant Id or attachment is written as "null".
     */
    private fun getAttachmentUrl(s: String?): String {
        return String.format(
            Locale.US,
            "%s/%d/%s",
            "${AppConfig.instance.serverUrl}/files/view",
            AppConfig.instance.tenant?.Id,
            s
        )
    }

    private val labelProvider: DapTextResolver by inject()

    init {
        controlView = itemView.findViewById<EmbeddedImage?>(R.id.control_value)
    }
}
