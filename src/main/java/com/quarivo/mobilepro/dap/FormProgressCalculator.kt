/*
 * Counts how many fillable items in a form's cell list are filled, then passes the pair (total,
 * filled) to a callback. startCounting hands the cells to a small thread pool. Each task launches
 * an IO coroutine that walks the cells in order and adds to total for every item that takes part,
 * and to filled for those that hold a value. Lookup-backed controls are checked against the
 * CustomLookupDao on the main dispatcher. Related-documents headers ask FormContentDao for
 * permissions, and action-item headers query the calendar repository. Each call gets its own
 * runnable and counters, so runs share no counts.
 */
package com.quarivo.mobilepro.dap

import app.calendar.CalendarActionItemRepository
import app.form.CustomLookupDao
import app.form.FormContentDao
import logging.Logger
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell.Control
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell.MultipleActionItemHeader
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell.RelatedDocumentsHeader
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell.RepeaterRecordHeader
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell.SectionHeader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The listener receives (total, filled) once per startCounting call, after every cell has been
 * looked at.
 */
class FormProgressCalculator(
    private val iProgressUpdateListener: (Int, Int) -> Unit
) : KoinComponent {

    /**
     * Built on first use by startCounting. run() returns as soon as it has launched its coroutine,
     * so the pool threads are busy only briefly, and the counting itself runs on Dispatchers.IO.
     */
    private val executor: ExecutorService by lazy(::createExecutor)
    /**
     * Injected by Koin and used only to check whether a control's value exists in the lookup data.
     */
    private val repository: CustomLookupDao by inject()

    /**
     * Every call builds a new runnable over the given list. Results from calls that overlap can
     * reach the listener in either order.
     */
    fun startCounting(controls: List<DapCell>, formContentDao: FormContentDao) {
        executor.execute(ProgressCountRunnable(iProgressUpdateListener, controls, formContentDao))
    }

    /**
     * Returns true only when the header is non-null, a form content is found for the linked form's
     * uid, and its permissions allow updating. Every other case gives false.
     */
    suspend fun canUpdateForm(header: RelatedDocumentsHeader?, formContentDao: FormContentDao): Boolean {
        return if (header == null) {
            false
        } else {
            val linkedForm = header.properties.linkedForm
            formContentDao.getFormContentByUid(linkedForm?.value.toString())?.userPermissions?.canUpdateForm == true
        }
    }

    private fun createExecutor() = Executors.newFixedThreadPool(EXECUTOR_SIZE)

    private inner class ProgressCountRunnable(
        private val listener: (Int, Int) -> Unit,
        private val controls: List<DapCell>,
        private val formContentDao: FormContentDao
    ) : Runnable {
        // Both counters are reset at the start of the coroutine, so each run begins from zero.
        private var total: Int = 0
        private var filled: Int = 0

        override fun run() {
            // The scope is created per run and not stored. The work happens on the IO dispatcher,
            // while run() itself returns at once.
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                total = 0
                filled = 0
                controls.forEach {
                    when (it) {
                        is SectionHeader -> {
                            // A section header counts only when it has a file control that is
                            // enabled and visible. It is filled when filesCount is above zero, and
                            // a null filesCount is treated as zero.
                            val fileControlProperties = it.fileControlProperties
                            if (fileControlProperties != null && fileControlProperties.enabled && fileControlProperties.visible) {
                                total++
                                if ((it.filesCount ?: 0) > 0) {
                                    filled++
                                }
                            }
                        }
                        is Control -> {
                            // Turns the control type into the adapter's view-type number, and the
                            // branches below choose their case by that number.
                            val controlType = FormDataRecyclerAdapter.getItemViewType(it.control.controlType)
                            val properties = it.properties
                            // view type 13 holds a boolean value
                            if (properties.visible && properties.enabled && controlType == 13) {
                                // Only a value that is exactly true counts as filled. False, null
                                // or any non-Boolean value leaves it unfilled.
                                total++
                                if ((it.value.value as? Boolean) == true) {
                                    filled++
                                }
                            } else if (properties.visible && properties.enabled && controlType != 2
                                && controlType != 17
                                && controlType != 14
                                && controlType != 16
                            ) {
                                // Visible, enabled controls of any view type other than 2, 14, 16
                                // and 17 count toward total.
                                total++
                                var finalValue: Any? = it.value.value
                                val useCustomDataSource = it.control.properties.useCustomDataSource
                                // view types whose value must still be found in the lookup data
                                val isRequiredToCheck = controlType == 0
                                        || controlType == 19
                                        || controlType in 9..12
                                // For these view types the raw value counts as filled only if the
                                // lookup holds a matching record.
                                if (isRequiredToCheck) {
                                    var count = 0
                                    // The lookups run on Dispatchers.Main, and the IO coroutine is
                                    // suspended until they finish.
                                    withContext(Dispatchers.Main) {

                                        val value: Any? = finalValue
                                        if (value !is List<*>) {
                                            // useCustomDataSource decides whether the value is
                                            // matched by uid or by id.
                                            count = if (useCustomDataSource.value) {
                                                repository.countByUid(value.toString())
                                            } else {
                                                repository.countById(value.toString())
                                            }
                                        } else {

                                            // An empty list leaves count at 0, so the value is
                                            // cleared below and the control stays unfilled.
                                            if (value.isEmpty()) {
                                                return@withContext
                                            }

                                            // The loop stops at the first item with a match. For
                                            // example, with ["a","b"] where only "b" matches,
                                            // count goes 0 then 1 and the list is kept.
                                            for (item in value) {
                                                count = if (useCustomDataSource.value) {
                                                    repository.countByUid(item.toString())
                                                } else {
                                                    repository.countById(item.toString())
                                                }
                                                if (count > 0) {
                                                    return@withContext
                                                }
                                            }
                                        }
                                    }
                                    // When no lookup record matched, the control is treated as
                                    // empty.
                                    if (count == 0) {
                                        finalValue = null
                                    }
                                    Logger.debug("ControlValue-3 ${it.value.controlUid}")
                                }

                                Logger.debug("ControlValue-2 $finalValue")
                                // The filled rules are: null is never filled, a list is filled
                                // when non-empty, and anything else is filled when its trimmed
                                // text is not blank. So "  " is unfilled and 0 is filled.
                                if (finalValue == null) {
                                } else if (finalValue is List<*>) {
                                    if (finalValue.size > 0) {
                                        filled++
                                    }
                                } else if (("" != finalValue.toString().trim())) {
                                    filled++
                                }

                            }
                        }
                        is RepeaterRecordHeader -> {
                            val fileControlProperties = it.fileControlProperties
                            if (fileControlProperties != null && fileControlProperties.visible && fileControlProperties.enabled) {
                                total++
                                if ((it.filesCount ?: 0) > 0) {
                                    filled++
                                }
                            }
                        }
                        is RelatedDocumentsHeader -> {
                            // Both permission lookups run for every related-documents header,
                            // whatever its flags say.
                            val canUpdateForm = canUpdateForm(it, formContentDao)
                            val canReadForm = it.checkCanReadForm(formContentDao)
                            val changeableProperties = it.changeableProperties
                            // The snapshot lets filled rise only when this header actually added
                            // to total, which keeps filled from exceeding total.
                            val totalBefore = total
                            if (it.canAddRelatedDocuments && changeableProperties.enabled && changeableProperties.visible) {
                                // "Both" and "Search" need read permission, while "Add" needs
                                // update permission. Any other control type adds nothing.
                                if (it.properties.controlType?.value == "Both" && canReadForm) {
                                    total++
                                } else if (it.properties.controlType?.value == "Add" && canUpdateForm) {
                                    total++
                                } else if (it.properties.controlType?.value == "Search" && canReadForm) {
                                    total++
                                }
                            }
                            if (total > totalBefore && it.itemsCount > 0) {
                                filled++
                            }
                        }
                        is MultipleActionItemHeader -> {
                            val properties = it.properties
                            if (properties.visible && properties.enabled) {
                                // The header counts as filled when the calendar repository holds
                                // at least one action item for this record uid and control uid.
                                total++
                                if (CalendarActionItemRepository.getInstance()
                                        .countActionItemsByControlIdAndType(it.recordUid, it.controlUid).toInt() > 0
                                ) {
                                    filled++
                                }
                            }
                        }
                        else -> {}
                    }
                }

                // Called once per run, from the IO coroutine's thread rather than the main thread.
                listener.invoke(total, filled)
            }
        }
    }

    companion object {
        /**
         * Number of threads in the pool behind startCounting.
         */
        private const val EXECUTOR_SIZE = 2
    }
}
