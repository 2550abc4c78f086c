/*
 * Models each kind of row a form view can show as one variant of a sealed hierarchy. Variants
 * cover section and repeater headers, value and file controls, created/updated stamps, action item
 * groups and related document groups with their cards. Each variant is a data class, so equals and
 * hashCode are structural over its constructor properties, and two snapshots of the same row
 * compare equal. Control.action is the one var property.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders

import com.quarivo.mobilepro.dap.store.entities.metadata.ChangeableProperties
import com.quarivo.mobilepro.dap.store.entities.metadata.ControlWithDataHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControl
import com.quarivo.mobilepro.dap.store.entities.metadata.DapControlValue
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.metadata.DapRelatedDocument
import com.quarivo.mobilepro.dap.store.entities.metadata.DapSection
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.DapControlProperties
import java.util.ArrayList
import java.util.Date

/**
 * Sealed, so subclasses are limited to this package and module, and adding a variant makes every
 * exhaustive when expression over DapCell fail to compile until it handles the new case.
 */
sealed class DapCell {

    /**
     * filesCount and fileControlProperties are nullable but have no defaults, so callers must pass
     * null explicitly when the section has no file data.
     */
    data class SectionHeader(val section: DapSection, val isCollapsed: Boolean = false, val isDeprecated: Boolean = false,
                             val filesCount: Int?,
                             val fileControlProperties: ChangeableProperties?) : DapCell()

    data class RepeaterHeader(val section: DapSection, val isCollapsed: Boolean = false,
                              val isDeprecated: Boolean = false, val canAddRecords: Boolean = true) : DapCell()

    /**
     * Unlike in RepeaterHeader, isCollapsed has no default here and must be given for every record
     * header.
     */
    data class RepeaterRecordHeader(val position: Int, val subLabel: String, val repeaterUid: String, val isCollapsed: Boolean,
                       val canDeleteRecord: Boolean = true, val isDeprecated: Boolean = false, val filesCount: Int?,
                       val fileControlProperties: ChangeableProperties?) : DapCell()

    /**
     * action defaults to an empty string rather than null, and because it is a constructor
     * property, changing it after the cell is built also changes that cell's equals and hashCode.
     */
    data class Control(val control: DapControl, val value: DapControlValue, val properties: ChangeableProperties,
                       val repeaterUid: String? = null, val lastChanged: Date? = null, val lastChangedBy: Int? = null,
                       val position: Int? = null, val isRecordAlreadyCreated: Boolean = false, var action: String? = ""
                       ) : DapCell()

    /**
     * position has no default here, unlike in Control, so every file cell must be given one.
     */
    data class FileControl(val control: DapControl, val value: DapFileInfo, val properties: ChangeableProperties,
                           val position : Int, val repeaterUid: String? = null, val repeaterRecord: Int? = null,
                           val isRecordAlreadyCreated: Boolean = false) : DapCell()

    data class CreatedUpdated(val createdBy: Int?, val createdDate: Date?, val updatedBy: Int?,
                              val updatedDate: Date?) : DapCell()
    data class MultipleActionItemHeader(val control: DapControl, val controlUid: String, val controlLabel: String,
                                        val controlSubLabel: String, val properties: ChangeableProperties,
                                        val itemsCount: Int, val canAddActionItems: Boolean = true, val recordUid: String,
                                        val isDeprecated: Boolean = false
                                        ) : DapCell()

    /**
     * ArrayList equality compares elements, so cards with equal lists compare equal, and changing
     * the list in place changes the card's equality.
     */
    data class ActionItemCard(val controlUid: String, val position: Int,
                              val controlWithDataArray: ArrayList<ControlWithDataHolder>, val canDeleteActionItem: Boolean = true,
                              val canEditActionItem : Boolean = true) : DapCell()

    /**
     * The only header holding both DapControlProperties and ChangeableProperties; numbrOfRecord is
     * nullable while itemsCount must always be given.
     */
    data class RelatedDocumentsHeader(val controlUid: String, val controlLabel: String,
                                      val controSublLabel: String, val canAddRelatedDocuments: Boolean = true,
                                      val isDeprecated: Boolean = false, val repeaterUid: String? = null,
                                      val properties: DapControlProperties, val changeableProperties: ChangeableProperties,
                                      val enableRestriction : Boolean, val numbrOfRecord : Int?,val itemsCount: Int,
                                      val repeaterRecord : Int? = null
                                      ) : DapCell()

    /**
     * relatedDocumentDisplayColumnUids is compared by content in equals, like the list in
     * ActionItemCard.
     */
    data class RelatedDocumentCard(val controlUid: String, val position: Int,
                              val relatedDocumentInfo: DapRelatedDocument,val relatedDocumentDisplayColumnUids:  ArrayList<String>,
                              val canDeleteLinkToRelatedDocument: Boolean = true,
                                   val canEditNotes : Boolean = true,
                                   val repeaterUid: String? = null,
                                   val repeaterRecord: Int? = null,
                                   )
        : DapCell()


}
