/*
 * Unlike the form row, masking here depends only on the control's mask flag, with no per-file
 * unmask. The card is display only: it hides the seek bar and actions area and sets no click
 * handling.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.graphics.BitmapFactory
import android.view.View
import app.ui.bindings.AuditCardBinding
import com.quarivo.mobilepro.dap.DapRepository2
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Summary card of one attached file: its name, its annotation and, for a stored picture, a
 * thumbnail. A masked control shows asterisks and no thumbnail.
 */
class CardFileUploadViewHolder(private val itemViewBinding: AuditCardBinding, adapter: DapSummaryCardAdapter) :
    CardBaseViewHolder<DapCell.FileControl>(itemViewBinding.root, adapter), KoinComponent {

    private val fileRepository: DapRepository2 by inject()

    override fun bindView(item: DapCell.FileControl) {
        val masked = item.control.properties.mask.value
        itemViewBinding.title.text = if (masked) "**********" else item.value.name
        itemViewBinding.subtitle.text = if (masked) "" else item.value.annotation ?: ""
        itemViewBinding.subtitle.visibility = if (itemViewBinding.subtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // This card uses neither the seek bar nor the actions area of the shared layout, so both
        // are hidden on every bind.
        itemViewBinding.seekBar.visibility = View.GONE
        itemViewBinding.actions.visibility = View.GONE
        // Cleared because the holder is reused. A card whose file gets no thumbnail must not show
        // the last one.
        itemViewBinding.icon.setImageDrawable(null)
        if (!masked && fileRepository.isFileSigned(item.value)) {
            fileRepository.getLocalFile(item.value)?.takeIf { it.exists() }?.let { file ->
                val options = BitmapFactory.Options().apply { inSampleSize = 8 }
                // Decoded at one eighth of the width and height, so a 4000x3000 picture becomes
                // 500x375.
                itemViewBinding.icon.setImageBitmap(BitmapFactory.decodeFile(file.path, options))
            }
        }
    }
}
