/*
 * Binds a summary card offering three actions (Copy, Export to PDF, Email me a copy) from an
 * AppSummeryActions value. Each bind first hides every view and resets fonts and resolved labels.
 * It then shows the actions whose show flags are set, and the card with its title if at least one
 * was shown. Enabled state and background colour follow the online, synced and duplicate flags,
 * and for offline records a coroutine may later disable Copy. Every shown action passes the tapped
 * view to onItemClick, and bindGeneration lets a late lookup from an earlier bind be ignored.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.AppContextHolder
import app.form.FormContentDao
import app.res2.ColorIds
import app.res2.ResourceIds
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.AppSummeryActions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * onItemClick goes to the base holder and is also attached to each action that gets shown, so the
 * receiver gets the tapped text view itself.
 */
class ActionsCardViewHolder(viewItem: View, val onItemClick: (View) -> Unit
    ) : BaseSummeryViewHolder(viewItem, onItemClick), KoinComponent {
    private val tvExportToPDF: TextView = viewItem.findViewById(ResourceIds.tvExportToPDF)
    private val tvDuplicate: TextView = viewItem.findViewById(ResourceIds.tvDuplicate)
    private val tvEmailMeACopy: TextView = viewItem.findViewById(ResourceIds.tvEmailMeACopy)
    private val tvActionsTitle: TextView = viewItem.findViewById(ResourceIds.tvActions)
    private val actionsCardView: LinearLayout = viewItem.findViewById(ResourceIds.actionsCardView)
    private val labels: DapTextResolver by inject()
    private val dapFormContentDao: FormContentDao by inject()
    /**
     * Bumped on every bind and captured by the offline lookup; if the holder is rebound in the
     * meantime (captured 3, counter now 4), that lookup's result is ignored.
     */
    private var bindGeneration = 0

    fun bindViews(formSummeryActions: AppSummeryActions?) {
        // The font is created from the assets again on every bind rather than kept.
        val labelsFont = Typeface.createFromAsset(AppContextHolder.instance.context?.assets, "fonts/gilroy-bold.otf")
        val generation = ++bindGeneration
        // Holders are recycled, so everything is hidden first; otherwise a card shown for an
        // earlier item would stay visible for an item whose flags are all false.
        actionsCardView.visibility = View.GONE
        tvActionsTitle.visibility = View.GONE
        tvActionsTitle.typeface = labelsFont

        tvDuplicate.visibility = View.GONE
        tvDuplicate.text = labels.resolveText("Copy")
        tvDuplicate.typeface= labelsFont

        tvExportToPDF.visibility = View.GONE
        tvExportToPDF.typeface = labelsFont
        tvExportToPDF.text = labels.resolveText("Export to PDF")

        tvEmailMeACopy.typeface = labelsFont
        tvEmailMeACopy.visibility = View.GONE
        tvEmailMeACopy.text = labels.resolveText("Email me a copy")


        tvActionsTitle.text = labels.resolveText("Actions")
        // Stays true when formSummeryActions is null or none of the three show flags is set, which
        // leaves card and title hidden.
        var gone = true
        // With a null value this block is skipped, so the enabled state and colours from a
        // previous bind stay on the hidden views.
        formSummeryActions?.apply {
            if(formSummeryActions.showDuplicateRecord) {
                gone = false
                tvDuplicate.setOnClickListener {
                    onItemClick(it)
                }
                tvDuplicate.visibility = View.VISIBLE
            }

            if(formSummeryActions.showExportToPdf) {
                gone = false
                tvExportToPDF.setOnClickListener {
                    onItemClick(it)
                }
                tvExportToPDF.visibility = View.VISIBLE
            }

            if(formSummeryActions.showEmailMecopy) {
                gone = false
                tvEmailMeACopy.setOnClickListener {
                    onItemClick(it)
                }
                tvEmailMeACopy.visibility = View.VISIBLE
            }

            if(!gone) {
                actionsCardView.visibility = View.VISIBLE
                tvActionsTitle.visibility = View.VISIBLE
            }

            // Email and Export share one rule: enabled only when online and isRecordIsSynced is
            // exactly true, so online with isRecordIsSynced null disables both.
            if(formSummeryActions.isOnline && formSummeryActions.isRecordIsSynced == true) {
                tvEmailMeACopy.isEnabled = true
                tvEmailMeACopy.setBackgroundColor(ContextCompat.getColor(
                    tvEmailMeACopy.context,
                    ColorIds.actionEnabled
                ))
            }else{
                tvEmailMeACopy.isEnabled = false
                tvEmailMeACopy.setBackgroundColor(ContextCompat.getColor(
                    tvEmailMeACopy.context,
                    ColorIds.actionDisabled
                ))
            }

            if(formSummeryActions.isOnline && formSummeryActions.isRecordIsSynced == true) {
                tvExportToPDF.isEnabled = true
                tvExportToPDF.setBackgroundColor(ContextCompat.getColor(
                    tvEmailMeACopy.context,
                    ColorIds.actionEnabled
                ))
            }else{
                tvExportToPDF.isEnabled = false
                tvExportToPDF.setBackgroundColor(ContextCompat.getColor(
                    tvEmailMeACopy.context,
                    ColorIds.actionDisabled
                ))
            }

            // Here Copy depends only on canCreteDuplicate; being offline does not disable it
            // unless the lookup below finds unique controls.
            if(!formSummeryActions.canCreteDuplicate) {
                tvDuplicate.isEnabled = false
                tvDuplicate.setBackgroundColor(ContextCompat.getColor(
                    tvDuplicate.context,
                    ColorIds.actionDisabled
                ))
            }else {
                tvDuplicate.isEnabled = true
                tvDuplicate.setBackgroundColor(ContextCompat.getColor(
                    tvDuplicate.context,
                    ColorIds.actionEnabled
                ))
            }

            // Offline records with unique controls cannot be duplicated
            if(!formSummeryActions.isOnline) {
                // Runs after bindViews returns, on the main thread, so the Copy state set above
                // can be overridden later; the result is dropped if the holder was rebound by
                // then.
                GlobalScope.launch(Dispatchers.Main) {
                    // A null result, or a null uniqueConfig or uniqueControls, leaves Copy as set
                    // above.
                    val res = dapFormContentDao.getFormContentByUid(formSummeryActions.formUid)
                    if (generation != bindGeneration) return@launch
                    // apply runs for any non-null uniqueControls, whatever it holds, so their mere
                    // presence disables Copy.
                    res?.uniqueConfig?.uniqueControls?.apply {
                        tvDuplicate.isEnabled = false
                        tvDuplicate.setBackgroundColor(
                            ContextCompat.getColor(
                                tvDuplicate.context,
                                ColorIds.actionDisabled
                            )
                        )
                    }
                }
            }

        }
    }

}
