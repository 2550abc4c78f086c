/*
 * Mutable holder of a user id, module permissions and group ids.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class TokenPermissions(
    var userId: Int?,
    var modulePermissions: List<ModulePermission>?,
    var groups: List<Int>?
)
