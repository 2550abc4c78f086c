/*
 * Fills a form row with "created by" and "updated by" lines for a record. Each bind first clears
 * both texts. If the adapter's fragment is still alive, it then asks the fragment's view model for
 * each user's name and observes the result on the fragment's view lifecycle. When a name arrives,
 * it writes a localized sentence with a short date. A bind counter stamps each request, so results
 * that arrive for an item bound earlier are dropped.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.graphics.Typeface
import app.core.AppContextHolder
import app.ui.bindings.CreatedUpdatedItemBinding
import app.util.AppUtils
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.data.common.LanguageEntity
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Hold a [CreatedUpdatedItemBinding].
 */
class CreatedUpdatedViewHolder(
    val itemViewBinding: CreatedUpdatedItemBinding,
    formDataRecyclerAdapter: FormDataRecyclerAdapter
) : BaseViewHolder<DapCell.CreatedUpdated>(itemViewBinding.root, formDataRecyclerAdapter), KoinComponent {

    /**
     * Both are injected through Koin on first use; the language decides how dates are formatted.
     */
    private val language by inject<LanguageEntity>()
    private val labels by inject<DapTextResolver>()

    // Counts binds so that lookups started for an earlier item leave the texts alone.
    private var bindCount = 0

    /**
     * Bind a common cell into [CreatedUpdatedViewHolder] elements.
     */
    override fun bindView(item: DapCell.CreatedUpdated) {
        val createdByText = itemViewBinding.createdByText
        val updatedByText = itemViewBinding.updatedByText
        // This stamp is captured by both observers. For example, if bind 3's name arrives after
        // the holder was rebound as bind 4, the check 3 != 4 leaves the texts alone.
        val bindId = ++bindCount

        val boldTypeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext()?.assets, "fonts/gilroy-regularitalic.otf")
        createdByText.typeface = boldTypeface
        updatedByText.typeface = boldTypeface

        // The texts are cleared before the lookups start, so a recycled row does not show the
        // previous item's text while the names are pending.
        createdByText.text = ""
        updatedByText.text = ""

        // The fragment is held weakly; if it is gone, no lookups run and both texts stay empty.
        val formDataFragment = formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?
        if (formDataFragment != null) {
            // A null creator id skips the lookup entirely, so the created line stays blank.
            val createdBy = item.createdBy?.toInt()
            if (createdBy != null) {
                formDataFragment.viewModel.getUsername(createdBy).observe(formDataFragment.viewLifecycleOwner, {
                    if (bindId != bindCount) return@observe
                    // The date is formatted only once the name arrives, with the "Today" and
                    // "Yesterday" labels already resolved.
                    val createdDate = AppUtils.formatDateTimeShort(item.createdDate, language, labels.resolveText("Today"), labels.resolveText("Yesterday"))
                    createdByText.text = "${labels.resolveText("Created By")} $it ${labels.resolveText("on")} $createdDate"
                })
            }
            val updatedBy = item.updatedBy?.toInt()
            if (updatedBy != null) {
                formDataFragment.viewModel.getUsername(updatedBy).observe(formDataFragment.viewLifecycleOwner, {
                    if (bindId != bindCount) return@observe
                    val updatedDate = AppUtils.formatDateTimeShort(item.updatedDate, language, labels.resolveText("Today"), labels.resolveText("Yesterday"))
                    updatedByText.text = "${labels.resolveText("Updated By")} $it ${labels.resolveText("on")} $updatedDate"
                })
            }
        }
    }
}
