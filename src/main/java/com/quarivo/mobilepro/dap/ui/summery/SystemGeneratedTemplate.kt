/*
 * Holds one template record: header, footer and optional body definitions, flags for which
 * sections are system defined, badges, and created, updated and deleted audit values.
 */
package com.quarivo.mobilepro.dap.ui.summery

/**
 * Equality, hashing and copy cover every property. BodyDefinition is the only nullable field. Each
 * property typed Any, such as DeletedBy, is still non-null and must be given a value.
 */
data class SystemGeneratedTemplate(
    val Badges: List<Badge>,
    val BodyDefinition: String?,
    val ConsumerId: Int,
    val CreatedBy: Int,
    val CreatedByFullName: Any,
    val CreatedByUserName: Any,
    val CreatedDate: String,
    val DeletedBy: Any,
    val DeletedDate: Any,
    val FooterDefinition: String,
    val HeaderDefinition: String,
    val HideHiddenControl: Boolean,
    val IsActive: Boolean,
    val IsBodySystemDefined: Boolean,
    val IsFooterSystemDefined: Boolean,
    val IsHeaderSystemDefined: Boolean,
    val LastCached: String,
    val Name: String,
    val SystemTemplateUid: Any,
    val Uid: String,
    val UpdatedBy: Any,
    val UpdatedByFullName: Any,
    val UpdatedByUserName: Any,
    val UpdatedDate: Any
)
