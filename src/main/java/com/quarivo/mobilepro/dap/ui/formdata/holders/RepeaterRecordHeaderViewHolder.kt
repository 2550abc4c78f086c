/*
 * Renders the header row of one repeater record and routes its buttons to the form screen.
 * bindView stores the cell, configures the RepeaterRecordHeader view from it and registers this
 * holder as the view's delegate. Each button callback reads the stored cell's repeater uid and
 * record position and passes them to the FormDataFragment that the adapter holds weakly. If that
 * reference has been cleared, the press is dropped.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View

import delegates.RepeaterRecordHeaderDelegate

import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.dap.RepeaterRecordHeader

class RepeaterRecordHeaderViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
        BaseViewHolder<DapCell.RepeaterRecordHeader>(itemView, formDataRecyclerAdapter), RepeaterRecordHeaderDelegate {

    /**
     * Last bound cell; while it is null, every button handler does nothing.
     */
    private var cell: DapCell.RepeaterRecordHeader? = null

    override fun bindView(item: DapCell.RepeaterRecordHeader) {
        cell = item
        val header = itemView as RepeaterRecordHeader

        // Labels are one-based: position 2 with sub-label "A" gives " # 3 - A", and with an empty
        // sub-label just " # 3".
        if (item.subLabel.isEmpty()) {
            header.setLabel(" # ${item.position + 1}")
        } else {
            header.setLabel(" # ${item.position + 1} - ${item.subLabel}")
        }

        header.setCollapsed(item.isCollapsed)

        // Deprecated records never offer delete, even when deletion is allowed.
        header.setVisibleDeleteRecord(item.canDeleteRecord && !item.isDeprecated)

        // Elvis binds tighter than &&, so missing fileControlProperties counts as not visible.
        header.setVisibleFileUploadButtons(item.fileControlProperties?.visible ?: false && !item.isDeprecated)

        // Required files are missing when there is no count or the count is zero
        val showWarning: Boolean = item.fileControlProperties?.required ?: false &&
                (item.filesCount == null || item.filesCount == 0)
        header.updateIcons(showWarning, item.fileControlProperties?.enabled ?: false)

        header.setDelegate(this)
    }

    override fun attachButtonPressed(view: View?) {
        cell?.let {
            // File actions need fileControlProperties.enabled at press time, and missing
            // properties count as disabled.
            if (it.fileControlProperties?.enabled ?: false) {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                        ?.addImageFromGalleryToRepeaterRecord(it.repeaterUid, it.position)
            }
        }
    }

    /**
     * Unlike the file buttons, delete has no enabled check here, so the visibility set in bindView
     * is its only gate.
     */
    override fun deleteRecordButtonPressed(view: View?) {
        cell?.let {
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                    ?.deleteRecordFromRepeater(it.repeaterUid, it.position)
        }
    }

    /**
     * Requests the opposite of the collapsed state captured at the last bind.
     */
    override fun expandCollapseButtonPressed(view: View?) {
        cell?.let {
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                    ?.setCollapsedRepeaterRecord(it.repeaterUid, it.position, !it.isCollapsed)
        }
    }

    override fun micButtonPressed(view: View?) {
        cell?.let {
            if (it.fileControlProperties?.enabled ?: false) {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                        ?.addSoundRecordToRepeaterRecord(it.repeaterUid, it.position)
            }
        }
    }

    override fun photoButtonPressed(view: View?) {
        cell?.let {
            if (it.fileControlProperties?.enabled ?: false) {
                (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                        ?.addImageFromCameraToRepeaterRecord(it.repeaterUid, it.position)
            }
        }
    }
}
