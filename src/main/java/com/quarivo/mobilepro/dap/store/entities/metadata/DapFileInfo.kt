/*
 * Holds one file record's metadata as a mutable value object: identifiers, descriptive fields,
 * parent and control uids, audit stamps and repeater placement.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import java.util.Date

/**
 * Every parameter has a default, so an instance can be built with no arguments; equality and copy
 * cover all fields, and most nullable strings start empty rather than null.
 */
data class DapFileInfo(
    var uid: String = "",
    var fileId: String = "",

    var name: String? = "",
    var size: Int = 0,
    var location: String? = "",
    var link: String? = null,
    var type: String? = "",

    var source: String = "",
    var parentUid: String = "",
    var controlUid: String = "",

    var destination: Int = 0,

    var isPublic: Boolean? = false,
    var annotation: String? = "",

    var createdBy: Int? = null,
    var createdDate: Date? = null,
    var updatedBy: Int? = null,
    var updatedDate: Date? = null,

    var repeaterRecord: Boolean = false,
    var repeaterUid: String? = "",
    var repeaterPosition: Int = 0,

    var new: Boolean? = false
)
