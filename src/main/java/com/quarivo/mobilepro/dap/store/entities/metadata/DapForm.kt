/*
 * Holds one form's metadata, permissions and audit fields; every property is mutable and has a
 * default, so an empty instance can be built first and filled in later.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

import java.util.Date

/**
 * Only constructor properties count in equals, hashCode, toString and copy, so isDeleted is
 * ignored by them and copy resets it to false.
 */
data class DapForm(
    var uid: String = "",
    var title: String = "",
    var code: String = "",
    var hash: String = "",
    var listTitle: String = "",
    var isReadonly: Boolean = false,
    var icon: String = "",
    var iconType: String = "",
    var userPermissions: UserPermissions = UserPermissions(),
    var createdBy: Int = 0,
    var createdByUserName: String? = null,
    var createdByFullName: String? = null,
    var createdDate: Date = Date(0),
    var updatedBy: Int? = null,
    var updatedByUserName: String? = null,
    var updatedByFullName: String? = null,
    var updatedDate: Date? = null,
    var deletedBy: Int? = null,
    var deletedDate: Date? = null,
    var naturalIndex: Int? = 0,
    var moduleId: Int? = null,
    var IsSystemApp: Boolean? = null
) {
    /** Set by the server on forms it has removed; such forms are deleted locally. */
    var isDeleted: Boolean = false
}
