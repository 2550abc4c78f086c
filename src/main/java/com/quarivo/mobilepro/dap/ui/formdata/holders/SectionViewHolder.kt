/*
 * Renders a form section's header row and routes its file-upload buttons to the form screen.
 * bindView stores the cell, builds a colored title, sets file-button visibility and the
 * missing-files warning, and registers this holder as the view's delegate. setSectionPosition must
 * run before bindView for the separator to match the current position, because bindView reads it
 * only then. The attach, mic and photo callbacks pass the section uid to the FormDataFragment that
 * the adapter holds weakly, and expand/collapse does nothing for sections.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.view.View

import app.extensions.colorText
import delegates.SectionHeaderDelegate

import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.dap.SectionHeader

import org.koin.core.component.KoinComponent

class SectionViewHolder(itemView: View, formDataRecyclerAdapter: FormDataRecyclerAdapter) :
        BaseViewHolder<DapCell.SectionHeader>(itemView, formDataRecyclerAdapter), SectionHeaderDelegate, KoinComponent {

    /**
     * Resolved from Koin lazily, on the first bind whose title value is non-null.
     */
    private val labels: DapTextResolver by lazy { getKoin().get<DapTextResolver>() }
    private var cell: DapCell.SectionHeader? = null
    /**
     * Only whether this is above zero matters; it decides the separator.
     */
    private var sectionPosition = 0

    override fun bindView(item: DapCell.SectionHeader) {
        cell = item
        val header = itemView as SectionHeader
        // Deprecated sections get a red title and others the normal grey. A null title value
        // yields an empty label without calling the resolver.
        val text: CharSequence = if (item.isDeprecated) {
            item.section.properties.title.value
                    ?.let { labels.resolveText(it) }
                    ?.colorText("#D32E17") ?: ""
        } else {
            item.section.properties.title.value
                    ?.let { labels.resolveText(it) }
                    ?.colorText("#FF4D575E") ?: ""
        }
        header.setLabel(text)

        // Elvis binds tighter than &&, so missing fileControlProperties hides the buttons, and
        // deprecated sections never show them.
        header.setVisibleFileUploadButtons(item.fileControlProperties?.visible ?: false && !item.isDeprecated)
        // Required files are missing when there is no count or the count is zero
        val showWarning =
                item.fileControlProperties?.required ?: false &&
                        (item.filesCount == null || item.filesCount == 0)
        header.updateIcons(showWarning, item.fileControlProperties?.enabled ?: false)

        header.setDelegate(this)

        showHideSectionSeparator(header)
    }

    private fun showHideSectionSeparator(header: SectionHeader) {
        // Position 0, or any lower value, hides the separator, so none appears above the first
        // section header.
        if (sectionPosition > 0) {
            header.setSeparatorVisibility(View.VISIBLE)
        } else {
            header.setSeparatorVisibility(View.GONE)
        }
    }

    /**
     * Takes effect only on the next bindView, since the separator is set there.
     */
    fun setSectionPosition(sectionPosition: Int) {
        this.sectionPosition = sectionPosition
    }

    override fun attachButtonPressed(view: View?) {
        // Nothing happens unless a cell is bound, its section has a uid and its file controls are
        // enabled. The mic and photo handlers apply the same guards.
        val sectionKey = cell?.section?.uid
        if (sectionKey != null) {
            cell?.let {
                if (it.fileControlProperties?.enabled ?: false) {
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                            ?.addImageFromGalleryToSection(sectionKey)
                }
            }
        }
    }

    /**
     * Sections cannot be collapsed from this header, so the press is ignored.
     */
    override fun expandCollapseButtonPressed(view: View?) {
        // Nothing to do here
    }

    override fun micButtonPressed(view: View?) {
        val sectionKey = cell?.section?.uid
        if (sectionKey != null) {
            cell?.let {
                if (it.fileControlProperties?.enabled ?: false) {
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                            ?.addSoundRecordToSection(sectionKey)
                }
            }
        }
    }

    override fun photoButtonPressed(view: View?) {
        val sectionKey = cell?.section?.uid
        if (sectionKey != null) {
            cell?.let {
                if (it.fileControlProperties?.enabled ?: false) {
                    (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)
                            ?.addImageFromCameraToSection(sectionKey)
                }
            }
        }
    }

}
