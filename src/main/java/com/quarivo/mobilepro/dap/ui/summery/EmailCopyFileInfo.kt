/*
 * Plain data holder describing one file: ids, owning control and form, repeater index, creator,
 * size, type and optional annotation.
 */
package com.quarivo.mobilepro.dap.ui.summery

data class EmailCopyFileInfo(val Annotation: String?, val ControlUid: String, val CreatedBy: Int, val FileId: String,
                             val FormId: String, val LocationId: Int, val Name: String, val ParentUid: String,
                             val RepeaterIndex: Int, val CreatedDate: String, val Size: Int,
                             val Type: String, val Uid: String)
