/*
 * Base RecyclerView holder for summary cards, typed by the item each subclass binds. It offers two
 * helpers. One maps a control's type and format to Android input-type flags. The other asks the
 * adapter's fragment view model for lookup rows and turns them into Option lists tagged with the
 * control uid. Options arrive through LiveData, so callers observe them rather than read them at
 * once.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.text.InputType
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView

import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import com.quarivo.mobilepro.dap.store.entities.metadata.DapDependencyHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.formdata.holders.OptionsWithUid
import com.quarivo.mobilepro.model.Option

import java.util.ArrayList

abstract class CardBaseViewHolder<T>(itemView: View, val adapter: DapSummaryCardAdapter) : RecyclerView.ViewHolder(itemView) {
    /**
     * The base flags come from controlType alone. controlFormat then either adds a flag to them
     * or, for integer and phonenumber, replaces them. Example: TextArea with format decimal gives
     * the multi-line text class plus the decimal flag.
     */
    fun fetchInputType(item: DapControl): Int {
        val type = if (item.controlType == "TextArea") {
            InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
        } else if (item.controlType == "Numeric") {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        } else {
            InputType.TYPE_CLASS_TEXT
        }
        return when (item.properties.controlFormat.value) {
            "decimal",
            "currency",
            "percentage" -> {
                type or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            "integer" -> {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            "email" -> {
                type or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            "password" -> {
                type or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            "url" -> {
                type or InputType.TYPE_TEXT_VARIATION_URI
            }
            "phonenumber" -> {
                InputType.TYPE_CLASS_PHONE
            }
            else -> {
                type
            }
        }
    }

    fun getOptionsFor(cell: DapCell.Control, isMultiCheckBox: Boolean = false): LiveData<OptionsWithUid> {
        // If the fragment reference is missing or cleared, the method returns an empty
        // MutableLiveData that never emits, so observers get no options.
        val fragment = adapter.weakFragment?.get() as FormSummeryFragment? ?: return MutableLiveData()

        // Only controls flagged hasDependency pass a holder with the parent control, parent field,
        // own uid, data source field, repeater uid and position. Other controls pass null to the
        // lookup.
        val dependencyHolder = if (cell.control.properties.hasDependency.value) {
            DapDependencyHolder(cell.control.properties.parentControl.value.orEmpty(), cell.control.properties.parentControlField.value.orEmpty(),
                    cell.control.uid, cell.control.properties.dataSourceField.value.orEmpty(), "", cell.repeaterUid,
                    cell.position)
        } else {
            null
        }

        return if (cell.control.properties.useCustomDataSource.value) {
            // Single quotes are escaped by doubling them
            var dataSource = cell.control.properties.dataSource.value.orEmpty().let {
                // Quotes are doubled only when the text starts with one, and then every quote is
                // doubled: 'A' becomes ''A''.
                if (it.startsWith("'")) {
                    it.replace("'", "''")
                } else {
                    it
                }
            }
            fragment.formDataViewModel.getCustomLookups2(
                    dataSource,
                    cell.control.properties.dataSourceDisplayField.value.orEmpty(),
                    cell.control.properties.dataSourceAdditionalDisplayField.value.orEmpty(),
                    dependencyHolder, cell.control.properties.dataSourceFilter.value,
                    cell.value.value).map { dapFormCustomLookup ->
                val options = ArrayList<Option>(dapFormCustomLookup.size)
                // Custom lookup rows keep their uid as both id and value, and every row is kept,
                // including inactive ones.
                dapFormCustomLookup.forEach {
                    val option = Option()
                    option.id = it.uid
                    option.value = option.id
                    option.title = it.value
                    option.IsActive = it.isActive
                    options.add(option)
                }
                OptionsWithUid(cell.control.uid, options)
            }
        } else {
            // Single quotes are escaped by doubling them
            var dataSource = cell.control.properties.dataSource.value.orEmpty().let {
                if (it.startsWith("'")) {
                    it.replace("'", "''")
                } else {
                    it
                }
            }
            fragment.formDataViewModel.getLookups(dataSource,
                    cell.control.properties.dataSourceDisplayField.value.orEmpty(),
                    cell.control.properties.dataSourceAdditionalDisplayField.value.orEmpty(), isMultiCheckBox,
                    dependencyHolder, cell.control.properties.dataSourceFilter.value, cell.value.value)
                    .map { dapLookups ->
                        val options = ArrayList<Option>(dapLookups.size)
                        // Null rows are dropped. The numeric id becomes a string used for both id
                        // and value, and isActive counts as active only when it equals 1.
                        dapLookups.filterNotNull().forEach {
                            val option = Option()
                            option.id = it.id.toString()
                            option.value = option.id
                            option.title = it.value
                            option.IsActive = it.isActive == 1
                            // Rows whose value is null or empty are skipped, so the list can be
                            // shorter than the source.
                            if (it.value?.isEmpty() == false) {
                                options.add(option)
                            }
                        }
                        OptionsWithUid(cell.control.uid, options)
                    }
        }
    }

    /**
     * Subclasses fill the item view here. unbindView below is an empty default that subclasses may
     * override.
     */
    abstract fun bindView(item: T)
    open fun unbindView() {}
}
