/*
 * Binds a related-document card in the form-data list by turning the item's display columns into
 * text rows, adding an "Add Notes" toggle with a notes input, and making the row container and a
 * delete button click targets. The rows come from the fragment's view model as a list of strings.
 * Note edits flow back into the item's relatedDocumentInfo and to the fragment. bindView resets
 * per-bind state (counters, the data-missing flag and the current cell) before rebuilding, and
 * onClick reads the cell and flag left by the latest bind.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout
import com.quarivo.mobilepro.ui.components.dap.SwipeRevealLayout
import app.core.AppContextHolder
import app.ui.bindings.RelatedDocumentCardItemBinding
import app.extensions.inflateView as findViewRecursively
import app.extensions.observeOnce
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.res2.ColorIds
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.ResourceIds

/**
 * The holder is its own click listener, so one onClick serves both the delete button and the
 * content container and tells them apart by reference.
 */
internal class RelatedDocumentCardViewHolder(
    val itemViewBinding: RelatedDocumentCardItemBinding,
    formDataRecyclerAdapter: FormDataRecyclerAdapter

) : BaseViewHolder<DapCell.RelatedDocumentCard>(itemViewBinding.root, formDataRecyclerAdapter),
    View.OnClickListener,
    KoinComponent {

    /**
     * Injected through Koin and read right away by the margin fields below, so it must resolve
     * when the holder is constructed.
     */
    private val context: Context by inject()
    /**
     * The scaled margin is truncated, so a density of 2.75 gives 2.75 * 8 = 22 px.
     */
    private val leftRightMargin = (context.resources.displayMetrics.density * 8).toInt()
    /**
     * Truncated the same way, so a density of 2.75 gives 2.75 * 3 = 8.25, stored as 8 px.
     */
    private val topBottomMargin = (context.resources.displayMetrics.density * 3).toInt()
    /**
     * Taken from the binding on every bind, so clicks and later lookups use the current views.
     */
    private var layoutToInsertSubviews: LinearLayout? = null
    private var layoutBackGround_Yellow_Color: LinearLayout? = null
    /**
     * Guards row creation so the value list is added at most once per bind; bindView resets it to
     * 0.
     */
    private var textCount = 0
    private var deleteButton: ImageButton? = null
    /**
     * Guards the "Add Notes" row the same way and is also reset on each bind.
     */
    private var noteCount = 0
    /**
     * Flipped by the "Add Notes" row; bindView does not reset it, so it carries over when this
     * holder is rebound.
     */
    private var notesVisibility = View.GONE
    /**
     * The latest bound item, read later by onClick and by the notes text watcher.
     */
    var cell: DapCell.RelatedDocumentCard? = null
    /**
     * Set when any value matches the data-missing text, then passed along when the container is
     * clicked.
     */
    private var isDataMissing: Boolean = false

    private val labels: DapTextResolver by inject()

    /**
     * observeForever needs no lifecycle owner, so the observer is attached for as long as the live
     * event lives; nothing is attached if the fragment reference is already cleared.
     */
    init {
        (itemView as SwipeRevealLayout).run {
            // Close the swipe menu whenever the form is scrolled
            val scrollObserver = Observer<Boolean> {
                close(true)
            }
            (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.run {
                scrollLiveEvent
            }?.observeForever(scrollObserver)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindView(item: DapCell.RelatedDocumentCard) {
        this.cell = item
        with(itemViewBinding) {
            layoutToInsertSubviews = subviewContainer
            layoutBackGround_Yellow_Color = backgroundYellow

            this@RelatedDocumentCardViewHolder.deleteButton = this.deleteButton
        }
        // Clearing the container and counters lets a recycled holder rebuild the card from empty.
        layoutToInsertSubviews?.removeAllViews()
        textCount = 0
        noteCount = 0
        isDataMissing = false

        val typeface = Typeface.createFromAsset(
            AppContextHolder.instance.context?.assets,
            "fonts/gilroy-regular.otf"
        )
        (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.run {
            viewModel
        }?.getRelatedDocumentInfoAsArrayLiveData(item.relatedDocumentDisplayColumnUids, item.relatedDocumentInfo)?.observeOnce { data ->

            if (textCount == 0) {
                // Marking the counter first means only the first delivery of data builds rows.
                textCount++
                data.forEachIndexed { idx, value ->
                    layoutBackGround_Yellow_Color?.setBackgroundResource(0)
                    itemViewBinding.noteIcon?.visibility = View.GONE
                    if (value.isNotBlank()) {
                        val textView = TextView(context)
                        // The first value acts as the heading, so ["A", "B"] gives 16sp for A and
                        // 12sp for B.
                        textView.setTextSize(
                            if (idx == 0) {
                                16f
                            } else {
                                12f
                            }
                        )
                        // The unsynced marker is never shown as text; it highlights the card and
                        // shows the note icon instead.
                        if (value != "unSyncedRecord") {
                            textView.text = value
                            textView.typeface = typeface
                            // Matching ignores case and accepts either the resolved label or the
                            // literal fallback text.
                            if (value.equals(labels.resolveText("Data Missing"), true) || value.equals("Data Missing ..", true)) {
                                textView.setTextColor(Color.parseColor("#D32E17"))
                                isDataMissing = true
                            }
                            val lp = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            lp.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin)
                            textView.layoutParams = lp
                            layoutToInsertSubviews?.addView(textView)
                        } else {
                            // Record not synced yet: highlight the card instead of showing the marker text
                            layoutBackGround_Yellow_Color?.setBackgroundResource(ColorIds.unsyncedBackground)
                            itemViewBinding.noteIcon.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Everything about the notes input below runs only when this lookup finds the field.
            val noteField = layoutToInsertSubviews?.findViewRecursively(LayoutIds.notesField, false)

            if (noteField != null) {
                val noteEditText = noteField.findViewById<CustomTextInputLayout>(ResourceIds.notesInputLayout)

                // The field starts hidden when there are no notes, and the toggle row can show it
                // later.
                val noteVisibility = if (item.relatedDocumentInfo.notes.isNullOrBlank()) View.GONE else View.VISIBLE
                noteField.visibility = noteVisibility
                noteEditText.hint = labels.resolveText("Notes")
                val textInputEditText = noteEditText.editText as? UnderlinedTextInput
                textInputEditText?.run {

                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {}
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
                        // The fragment is notified only for non-empty text that differs from the
                        // stored notes, and the text is stored afterwards in every case. So the
                        // setText call below, which repeats the stored notes, triggers no edit,
                        // while clearing the field stores "" without notifying.
                        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                            cell?.run {
                                sequence.toString().let {
                                    if (it != "" && it != relatedDocumentInfo.notes.toString()) {
                                        with(formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?) {
                                            this?.editNotesInRelatedDocument(this@run, it, false)
                                        }
                                    }

                                    relatedDocumentInfo.notes = it
                                }
                            }
                        }
                    })
                    setMaxLines(5)
                    setText(item.relatedDocumentInfo.notes)
                    // The length filter and the counter both use 2000, so the counter never goes
                    // past its maximum.
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2000))
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    noteEditText.counterMaxLength = 2000
                    noteEditText.isCounterEnabled = true
                    // Read-only notes stay visible but cannot be edited.
                    noteEditText.isEnabled = item.canEditNotes
                }
            }

            // Built once per bind and placed just above the notes field, which is added right
            // after it.
            TextView(this.context).apply {
                if (noteCount == 0) {
                    noteCount++
                    text = "+ ${labels.resolveText("Add Notes")}"
                    textSize = 16f
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The top margin reuses the larger horizontal value, which leaves more space
                    // above this row than below it.
                    lp.setMargins(leftRightMargin, leftRightMargin, leftRightMargin, topBottomMargin)
                    layoutParams = lp

                    // Without edit rights the row is still shown but does nothing when tapped.
                    if (item.canEditNotes) {
                        setOnClickListener {
                            // Toggle the notes field
                            notesVisibility = if (notesVisibility == View.VISIBLE) { View.GONE } else  { View.VISIBLE }
                            noteField?.visibility = notesVisibility
                        }
                    }
                    layoutToInsertSubviews?.addView(this)
                    layoutToInsertSubviews?.addView(noteField)
                }

            }
        }

        val swipeLayout = itemView as SwipeRevealLayout
        // Locks swiping when the link to the document cannot be deleted.
        swipeLayout.setLocked(!item.canDeleteLinkToRelatedDocument)

        (itemView.findViewById<LinearLayout>(ResourceIds.cardContent)).apply {
            setBackgroundResource(DrawableRes.cardBackground)
            // Losing focus closes any open swipe menu.
            onFocusChangeListener = View.OnFocusChangeListener { _, it ->
                if (!it) {
                    swipeLayout.close(true)
                }
            }
        }
        // The delete button is always wired, but the container is wired only when deletion is
        // allowed.
        deleteButton?.run { setOnClickListener(this@RelatedDocumentCardViewHolder) }
        if (item.canDeleteLinkToRelatedDocument) {
            layoutToInsertSubviews?.run {
                setOnClickListener(this@RelatedDocumentCardViewHolder)
            }
        }
    }

    /**
     * Compares by reference against the views captured at the last bind and ignores any other
     * view. Nothing happens if no cell is bound or the fragment is gone.
     */
    override fun onClick(v: View?) {
        when (v) {
            deleteButton -> {
                cell?.run { (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.deleteRelatedDocument(this) }
            }
            layoutToInsertSubviews -> {
                cell?.run { (formDataRecyclerAdapter.weakFragment.get() as FormDataFragment?)?.downloadChildFormLookupsIfAvailable(
                    this,
                    this@RelatedDocumentCardViewHolder.isDataMissing
                ) }
            }
        }
    }
}
