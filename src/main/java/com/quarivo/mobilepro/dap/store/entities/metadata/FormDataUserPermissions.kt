/*
 * Holds delete and update permission flags plus copyOfCanUpdateData, all false by default.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata

data class FormDataUserPermissions(
    var canDeleteData: Boolean = false,
    var canUpdateData: Boolean = false,
    var copyOfCanUpdateData: Boolean = false
)
