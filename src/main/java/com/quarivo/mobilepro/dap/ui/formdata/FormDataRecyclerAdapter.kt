/*
 * Shows a form as a RecyclerView list of DapCell rows, one view holder per row kind. Assigning
 * dataHolder keeps the previous list, runs DiffUtil between the two and dispatches the resulting
 * inserts, removals, moves and changes to this adapter. The diff callback reads the fragment's
 * view model for the last edited control and reads validationErrors to decide which rows are
 * rebound. getItemViewType turns each cell into an integer type, onCreateViewHolder turns that
 * type into a holder with its layout, and onBindViewHolder casts the cell to match the holder's
 * class. Because the diff runs inside the setter, validationErrors must be updated before
 * dataHolder is assigned for the diff to see the new errors.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.extensions.inflate
import app.res2.LayoutIds
import app.ui.bindings.CreatedUpdatedItemBinding
import app.ui.bindings.RelatedDocumentCardItemBinding
import app.ui.bindings.SummaryBinding
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.entities.metadata.ValidationError
import com.quarivo.mobilepro.dap.ui.formdata.holders.BaseViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.CreatedUpdatedViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.dap.ui.formdata.holders.DateTimeViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DropdownViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.EmbeddedImageViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.FileUploadViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.LabelViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.MultipleActionItemHeaderViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.MultipleViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.NumericViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.QrCodeViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.RelatedDocumentCardViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.RelatedDocumentsHeaderViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.RepeaterHeaderViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.RepeaterRecordHeaderViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.SectionViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.SegmentedViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.SignatureViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.SingleAutoCompleteViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.TextViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.TimeViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.ToggleViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.TreeViewPlaceHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.UnsupportedControlViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.VideoViewHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference

/**
 * The fragment is held weakly, so once it is collected weakFragment.get() returns null and the
 * diff skips its last-edited-control check. Every holder is built with a reference to this
 * adapter.
 */
class FormDataRecyclerAdapter(val weakFragment: WeakReference<FormDataFragment>) : RecyclerView.Adapter<BaseViewHolder<*>>(), KoinComponent {

    /**
     * Supplied by Koin's inject delegate, which resolves it lazily on first read.
     */
    private val labels: DapTextResolver by inject()

    /**
     * Values 0 to 19 are types for Control cells and come from the controlType string. Values from
     * 101 upward are row types chosen from the cell's own subclass. Any value without a branch in
     * onCreateViewHolder gets the unsupported-control row.
     */
    companion object {
        const val TYPE_SINGLE_AUTO_COMPLETE = 0
        const val TYPE_TEXT_BOX = 1
        const val TYPE_LABEL = 2
        const val TYPE_NUMERIC = 3
        const val TYPE_DATE = 4
        const val TYPE_TEXT_AREA = 5
        // TYPE_SECTION and TYPE_CREATED_UPDATED_INFO have no controlType string, so they can only
        // come from a SectionHeader or CreatedUpdated cell.
        const val TYPE_SECTION = 6
        const val TYPE_CREATED_UPDATED_INFO = 7
        const val TYPE_TIME = 8
        const val TYPE_SEGMENTED = 9
        const val TYPE_MULTI_AUTO_COMPLETE = 10
        const val TYPE_MULTIPLE_CHOICE = 11
        const val TYPE_DROP_DOWN_LIST = 12
        const val TYPE_TOGGLE = 13
        const val TYPE_EMBEDDED_IMAGE = 14
        const val TYPE_QR_CODE = 15
        // Rendered by TextViewHolder with the same layout as TYPE_TEXT_BOX. The holder receives
        // the view type, so it can tell the two apart.
        const val TYPE_SYSTEM_GENERATED_ID = 16
        const val TYPE_VIDEO = 17
        const val TYPE_SIGNATURE = 18
        const val TYPE_TREE_VIEW = 19

        const val TYPE_REPEATER_HEADER = 101
        const val TYPE_REPEATER_RECORD_HEADER = 102
        const val TYPE_FILE_UPLOAD = 103
        const val TYPE_MULTIPLE_ACTION_ITEM_HEADER = 104
        const val TYPE_ACTION_ITEM_CARD = 105
        const val TYPE_RELATED_DOCUMENTS_HEADER = 106
        const val TYPE_RELATED_DOCUMENT_CARD = 107

        // Negative, so it cannot collide with either range of real types.
        const val TYPE_UNKNOWN = -999

        // Matches the exact, case-sensitive string. For example, "QRCode" gives 15, but "QrCode"
        // or "qrcode" gives TYPE_UNKNOWN and is drawn as an unsupported control.
        fun getItemViewType(controlType: String): Int {
            return when (controlType) {
                "SingleAutoComplete" -> TYPE_SINGLE_AUTO_COMPLETE
                "TextBox" -> TYPE_TEXT_BOX
                "Label" -> TYPE_LABEL
                "Numeric" -> TYPE_NUMERIC
                "Date" -> TYPE_DATE
                "TextArea" -> TYPE_TEXT_AREA
                "Time" -> TYPE_TIME
                "Segmented" -> TYPE_SEGMENTED
                "MultiAutoComplete" -> TYPE_MULTI_AUTO_COMPLETE
                "MultipleChoice" -> TYPE_MULTIPLE_CHOICE
                "DropDownList" -> TYPE_DROP_DOWN_LIST
                "Toggle" -> TYPE_TOGGLE
                "EmbeddedImage" -> TYPE_EMBEDDED_IMAGE
                "QRCode" -> TYPE_QR_CODE
                "SystemGeneratedID" -> TYPE_SYSTEM_GENERATED_ID
                "Video" -> TYPE_VIDEO
                "Signature" -> TYPE_SIGNATURE
                "TreeView" -> TYPE_TREE_VIEW

                else -> TYPE_UNKNOWN
            }
        }
    }

    /**
     * A null value means there are no errors. The diff reads this list through getValidationError,
     * so replace it before assigning dataHolder.
     */
    var validationErrors: ArrayList<ValidationError>? = null

    /**
     * The list shown before the latest assignment, kept only so the diff can compare against it.
     * It starts empty, so the first assignment reports every row as inserted.
     */
    private var oldDataHolder = arrayListOf<DapCell>()

    /**
     * Assign a new list to trigger a diff. Adding to or removing from the current list in place
     * bypasses this setter, so the RecyclerView is not told about the change.
     */
    var dataHolder = arrayListOf<DapCell>()
        set(value) {
            // The old list is saved before the field is replaced because the callback reads both
            // properties while diffing.
            oldDataHolder = field
            field = value
            // The whole diff is computed on the calling thread, and only afterwards are the
            // updates sent to the adapter.
            val diff = DiffUtil.calculateDiff(diffCallback)
            diff.dispatchUpdatesTo(this)
        }

    private val diffCallback = object : DiffUtil.Callback() {
        // Cells of different subclasses are never the same item. Two Controls match only when both
        // uid and position are equal, so the same control in another repeater record is a
        // different item. repeaterUid is not compared. Two non-Control cells of the same subclass
        // always match, for example any two SectionHeaders.
        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val oldItem = oldDataHolder[oldPosition]
            val newItem = dataHolder[newPosition]
            if (oldItem::class.java != newItem::class.java) {
                return false
            }
            if (oldItem is DapCell.Control && newItem is DapCell.Control) {
                return if (oldItem.control.uid == newItem.control.uid &&
                    oldItem.position == newItem.position
                ) {
                    true
                } else {
                    false
                }
            }
            return true
        }

        // The checks run in order, and the first rule that applies decides the result. First, the
        // last edited control compares only its value: it is rebound only if the value changed.
        // Next, a Control with a validation error is always rebound. Then every listed cell kind
        // is always rebound. Only cells outside that list, such as CreatedUpdated, reach the
        // equality check.
        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val newItem = dataHolder[newPosition]
            val oldItem = oldDataHolder[oldPosition]
            // If the fragment or its view model is gone, cid, repUid and position are all null. A
            // control uid never equals null, so the edited-control branch is skipped.
            val holder = weakFragment.get()
            val currentEditedControlIdentifier = holder?.viewModel?.lastEditedControlIdentifier
            val cid = currentEditedControlIdentifier?.controlUid
            val repUid = currentEditedControlIdentifier?.repeaterUid
            val position = holder?.viewModel?.lastEditedRepeaterPosition
            if (newItem is DapCell.Control && oldItem is DapCell.Control) {
                // A null repeaterUid or position acts as a wildcard. For example, with cid "A",
                // repUid null and position null, every Control with uid "A" is compared by value,
                // in any repeater or record. With repUid "R" and position 2, only the "A" in
                // record 2 of "R" is compared by value.
                if (newItem.control.uid == cid
                    && ((newItem.repeaterUid == repUid && repUid != null) || repUid == null)
                    && ((newItem.position == position && position != null) || position == null)
                ) {
                    return oldItem.value.value == newItem.value.value
                }
            }
            //if no values are changed and if there are no validations, ignore
            // Also, If anybody fails validation and dataHolder's is changed, always refresh list
            if (newItem is DapCell.Control &&
                getValidationError(
                    controlUid = newItem.control.uid,
                    repeaterUid = newItem.repeaterUid,
                    position = newItem.position
                ) != null
            ) {
                return false
            }
            //always forced refresh : file control, action item card, multiple action item header, other headers
            if (newItem is DapCell.FileControl ||
                newItem is DapCell.ActionItemCard ||
                newItem is DapCell.RelatedDocumentCard ||
                newItem is DapCell.MultipleActionItemHeader ||
                newItem is DapCell.RelatedDocumentsHeader ||
                newItem is DapCell.Control ||
                newItem is DapCell.SectionHeader ||
                newItem is DapCell.RepeaterRecordHeader ||
                newItem is DapCell.RepeaterHeader
            ) {
                return false
            }
            // Relies on DapCell's equals implementation.
            return oldDataHolder[oldPosition] == newItem
        }

        override fun getOldListSize(): Int {
            return oldDataHolder.size
        }

        override fun getNewListSize(): Int {
            return dataHolder.size
        }
    }

    /**
     * An index outside the list returns without binding anything. Each cast depends on
     * onCreateViewHolder pairing the holder class with the cell kind; a mismatch throws
     * ClassCastException. An UnsupportedControlViewHolder matches no branch and is left unbound.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val data = dataHolder.getOrNull(position) ?: return
        if (holder is SectionViewHolder) {
            // Section and repeater headers are the only holders given their adapter position, and
            // it is set before bindView runs.
            holder.setSectionPosition(position)
            holder.bindView(data as DapCell.SectionHeader)
        } else if (holder is DateTimeViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is TimeViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is LabelViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is TextViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is NumericViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is SingleAutoCompleteViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is CreatedUpdatedViewHolder) {
            holder.bindView(data as DapCell.CreatedUpdated)
        } else if (holder is SegmentedViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is MultipleViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is DropdownViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is ToggleViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is EmbeddedImageViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is QrCodeViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is VideoViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is SignatureViewHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is TreeViewPlaceHolder) {
            holder.bindView(data as DapCell.Control)
        } else if (holder is RepeaterHeaderViewHolder) {
            holder.setSectionPosition(position)
            holder.bindView(data as DapCell.RepeaterHeader)
        } else if (holder is RepeaterRecordHeaderViewHolder) {
            holder.bindView(data as DapCell.RepeaterRecordHeader)
        } else if (holder is FileUploadViewHolder) {
            holder.bindView(data as DapCell.FileControl)
        } else if (holder is MultipleActionItemHeaderViewHolder) {
            holder.bindView(data as DapCell.MultipleActionItemHeader)
        } else if (holder is RelatedDocumentsHeaderViewHolder) {
            holder.bindView(data as DapCell.RelatedDocumentsHeader)
        } else if (holder is RelatedDocumentCardViewHolder) {
            holder.bindView(data as DapCell.RelatedDocumentCard)
        }
    }

    /**
     * Label, created/updated and related-document-card rows are built from generated view
     * bindings. The other rows inflate a layout id. One layout, dap_multi_view_item, is shared by
     * text box, system-generated ID, numeric and tree view rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_SINGLE_AUTO_COMPLETE ->
                SingleAutoCompleteViewHolder(parent.inflate(LayoutIds.dap_singleauto_complete), this)
            // The last argument is false here, while TYPE_TREE_VIEW passes true to
            // TreeViewPlaceHolder with the same layout.
            TYPE_TEXT_BOX, TYPE_SYSTEM_GENERATED_ID ->
                TextViewHolder(parent.inflate(LayoutIds.dap_multi_view_item), viewType, this, false)
            TYPE_LABEL ->
                LabelViewHolder(
                    SummaryBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    ),
                    this
                )
            TYPE_NUMERIC ->
                NumericViewHolder(parent.inflate(LayoutIds.dap_multi_view_item), this)
            TYPE_DATE ->
                DateTimeViewHolder(parent.inflate(LayoutIds.dap_date_view), this)
            TYPE_TEXT_AREA ->
                TextViewHolder(parent.inflate(LayoutIds.dap_multi_view_text_area_item), viewType, this, false)
            TYPE_SECTION ->
                SectionViewHolder(parent.inflate(LayoutIds.section_header_item_view), this)
            TYPE_CREATED_UPDATED_INFO ->
                CreatedUpdatedViewHolder(
                    CreatedUpdatedItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ),
                    this
                )
            TYPE_TIME ->
                TimeViewHolder(parent.inflate(LayoutIds.dap_time_view), this)
            TYPE_SEGMENTED ->
                SegmentedViewHolder(parent.inflate(LayoutIds.dap_segmented_view), this)
            // MultipleViewHolder serves both multi-autocomplete and multiple-choice rows, each
            // with its own layout.
            TYPE_MULTI_AUTO_COMPLETE ->
                MultipleViewHolder(parent.inflate(LayoutIds.dap_multi_auto_complete_view), this)
            TYPE_MULTIPLE_CHOICE ->
                MultipleViewHolder(parent.inflate(LayoutIds.dap_multiple_choice_view), this)
            TYPE_DROP_DOWN_LIST ->
                DropdownViewHolder(parent.inflate(LayoutIds.dap_drop_down_list), this)
            TYPE_TOGGLE ->
                ToggleViewHolder(parent.inflate(LayoutIds.dap_toggle), this)
            TYPE_EMBEDDED_IMAGE ->
                EmbeddedImageViewHolder(parent.inflate(LayoutIds.dap_embedded_image_view), this)
            TYPE_QR_CODE ->
                QrCodeViewHolder(parent.inflate(LayoutIds.dap_qrcode_view), this)
            TYPE_VIDEO ->
                VideoViewHolder(parent.inflate(LayoutIds.dap_video_view), this)
            TYPE_SIGNATURE ->
                SignatureViewHolder(parent.inflate(LayoutIds.dap_signature), this)
            TYPE_TREE_VIEW ->
                TreeViewPlaceHolder(parent.inflate(LayoutIds.dap_multi_view_item), viewType, this, true)
            TYPE_FILE_UPLOAD ->
                FileUploadViewHolder(parent.inflate(LayoutIds.dap_file_upload), this)
            TYPE_MULTIPLE_ACTION_ITEM_HEADER ->
                MultipleActionItemHeaderViewHolder(parent.inflate(LayoutIds.dap_multiple_action_item_header), this)
            TYPE_RELATED_DOCUMENTS_HEADER ->
                RelatedDocumentsHeaderViewHolder(parent.inflate(LayoutIds.dap_related_documents_header), this)
            TYPE_RELATED_DOCUMENT_CARD ->
                RelatedDocumentCardViewHolder(
                    RelatedDocumentCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    this
                )
            TYPE_REPEATER_HEADER ->
                RepeaterHeaderViewHolder(parent.inflate(LayoutIds.dap_repeater_header), this)
            TYPE_REPEATER_RECORD_HEADER ->
                RepeaterRecordHeaderViewHolder(
                    parent.inflate(LayoutIds.dap_repeater_record_header), this
                )
            else ->
                UnsupportedControlViewHolder(parent.inflate(LayoutIds.adapter_unsupported_control), this)
        }
    }

    /**
     * The holder is unbound when its view is recycled, so state from one row is released before
     * the holder is bound to another cell.
     */
    override fun onViewRecycled(holder: BaseViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.unbindView()
    }

    override fun getItemCount(): Int {
        return dataHolder.size
    }

    /**
     * Non-control cells are typed by subclass, and Control cells by their controlType string. Any
     * other subclass, or an index past the end of the list, gives TYPE_UNKNOWN.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val data = dataHolder.getOrNull(position)) {
            is DapCell.SectionHeader -> TYPE_SECTION
            is DapCell.RepeaterHeader -> TYPE_REPEATER_HEADER
            is DapCell.RepeaterRecordHeader -> TYPE_REPEATER_RECORD_HEADER
            is DapCell.CreatedUpdated -> TYPE_CREATED_UPDATED_INFO
            is DapCell.FileControl -> TYPE_FILE_UPLOAD
            is DapCell.Control -> Companion.getItemViewType(data.control.controlType)
            is DapCell.MultipleActionItemHeader -> TYPE_MULTIPLE_ACTION_ITEM_HEADER
            is DapCell.RelatedDocumentsHeader -> TYPE_RELATED_DOCUMENTS_HEADER
            is DapCell.RelatedDocumentCard -> TYPE_RELATED_DOCUMENT_CARD
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * Returns the message of the first error whose uid, repeaterUid and position all equal the
     * arguments, using exact equality including nulls. For example, an error with ("A", "R", 2)
     * matches a call with ("A", "R", 2) but not ("A", null, 2). The result is null when the list
     * is null or nothing matches.
     */
    fun getValidationError(
        controlUid: String, repeaterUid: String? = null, position: Int?
    ): String? {
        return validationErrors?.firstOrNull {
            it.uid == controlUid
                && it.repeaterUid == repeaterUid && it.position == position
        }?.errorMessage
    }
}
