/*
 * Binding and clicks both go through the fragment that the adapter holds weakly. bindView stores
 * the cell for later clicks and works out masking from the control's mask flag and the fragment's
 * unmask check. It decodes a thumbnail only for an unmasked file that the repository accepts and
 * that exists locally. onClick then hands deletion or annotation editing back to that fragment.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapRepository2
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * One attached file of a section or repeater record: its name, annotation and, for pictures, a
 * thumbnail. Tapping it opens the annotation form; the delete button removes the file. A masked
 * file shows asterisks until it is unmasked.
 */
class FileUploadViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
    BaseViewHolder<DapCell.FileControl>(itemView, formDataRecyclerAdapter), View.OnClickListener, KoinComponent {

    private val title = itemView.findViewById<TextView>(R.id.title)!!
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)!!
    private val image = itemView.findViewById<ImageView>(R.id.image)!!
    private val deleteButton = itemView.findViewById<ImageButton>(R.id.delete)!!
    private val labels: DapTextResolver by inject()
    private val fileRepository: DapRepository2 by inject()
    private var cell: DapCell.FileControl? = null

    override fun bindView(item: DapCell.FileControl) {
        // onClick reads this stored cell, so a click before the first bind does nothing.
        cell = item
        // The fragment may already be gone. A null here keeps a masked control masked, because
        // only an explicit true from the fragment's check unmasks it.
        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        val masked = item.control.properties.mask.value &&
                fragment?.getFiledIsUnmaskedOrNotFileUpload(item) != true
        title.text = if (masked) "**********" else item.value.name
        subtitle.text = if (masked) "" else item.value.annotation ?: ""
        // A masked file or an empty annotation hides the subtitle, so no blank line is left under
        // the title.
        subtitle.visibility = if (subtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Holders are reused, so the image is cleared first. Otherwise a row whose file gets no
        // thumbnail would keep the previous file's picture.
        image.setImageDrawable(null)
        if (!masked && fileRepository.isFileSigned(item.value)) {
            fileRepository.getLocalFile(item.value)?.takeIf { it.exists() }?.let { file ->
                val options = BitmapFactory.Options().apply { inSampleSize = 8 }
                // inSampleSize 8 keeps every eighth pixel in each direction. A 4000x3000 photo
                // decodes to 500x375, which takes one sixty-fourth of the full bitmap's memory.
                image.setImageBitmap(BitmapFactory.decodeFile(file.path, options))
            }
        }
        // The row can be changed only when the cell is enabled and its control is not deprecated.
        // Otherwise the delete button is hidden and the row takes no taps.
        val editable = item.properties.enabled && !item.control.isDeprecated
        deleteButton.visibility = if (editable) View.VISIBLE else View.GONE
        deleteButton.contentDescription = labels.resolveText("Delete")
        deleteButton.setOnClickListener(this)
        // Passing null removes a listener left by an earlier bind of this reused holder.
        itemView.setOnClickListener(if (editable) this else null)
    }

    override fun onClick(v: View?) {
        // Nothing happens if no cell is bound yet or the fragment has been released.
        val item = cell ?: return
        val fragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment? ?: return
        // Any view other than the delete button is the row itself, which opens annotation editing.
        if (v == deleteButton) {
            fragment.deleteFile(item, false)
        } else {
            fragment.editFileAnnotation(item)
        }
    }
}
